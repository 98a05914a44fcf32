/*
 * Holds the descriptor for a localisation bundle, built once per constant when the enum loads; the
 * short constructor chains to the three-argument one, which builds the descriptor for the
 * four-argument one to store.
 */
package io.github.lorlevio.solitaire.assets;

import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.utils.I18NBundle;

import java.util.Locale;

public enum Language {
    LANG("lang");

    private final AssetDescriptor<I18NBundle> bundle;

    private Language(String fileName, Locale locale, String folder, AssetDescriptor<I18NBundle> bundle) {
        this.bundle = bundle;
    }

    private Language(String fileName) {
        this(fileName, null, "i18n");
    }

    private Language(String fileName, Locale locale, String folder) {
        // The path is folder, slash, file name, so LANG gets "i18n/lang".
        this(fileName, locale, folder, new AssetDescriptor<>(folder + '/' + fileName, I18NBundle.class, new com.badlogic.gdx.assets.loaders.I18NBundleLoader.I18NBundleParameter(locale)));
    }

    public final AssetDescriptor<I18NBundle> getBundle() {
        return this.bundle;
    }
}
