/*
 * Gives each texture atlas a descriptor built once per constant from its file name under the gfx
 * folder; fonts take this descriptor's file name as their atlas name.
 */
package io.github.lorlevio.solitaire.assets;

import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;

public enum TextureAtlasType {
    UI("ui.atlas");

    private final AssetDescriptor<TextureAtlas> atlas;

    private TextureAtlasType(String fileName, boolean marginBottomUp, String folder, AssetDescriptor<TextureAtlas> atlas) {
        this.atlas = atlas;
    }

    private TextureAtlasType(String fileName) {
        this(fileName, false, "gfx");
    }

    private TextureAtlasType(String fileName, boolean marginBottomUp, String folder) {
        // UI resolves to "gfx/ui.atlas", loaded with no parameters.
        this(fileName, marginBottomUp, folder, new AssetDescriptor<>(folder + '/' + fileName, TextureAtlas.class));
    }

    public final AssetDescriptor<TextureAtlas> getAtlas() {
        return this.atlas;
    }
}
