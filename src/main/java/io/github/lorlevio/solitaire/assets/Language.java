package io.github.lorlevio.solitaire.assets;

import c.a.a.r.a_2;
import com.badlogic.gdx.utils.k;

import java.util.Locale;

public enum Language {
    LANG("lang");

    private final a_2<k> bundle;

    private Language(String fileName, Locale locale, String folder, a_2<k> bundle) {
        this.bundle = bundle;
    }

    private Language(String fileName) {
        // Locale stays null and the path is "i18n/lang".
        this(fileName, null, "i18n");
    }

    private Language(String fileName, Locale locale, String folder) {
        // Each constant builds its descriptor once at enum initialization.
        this(fileName, locale, folder, new a_2<>(folder + '/' + fileName, k.class, new c.a.a.r.d.f_2.a_2(locale)));
    }

    public final a_2<k> getBundle() {
        return this.bundle;
    }
}
