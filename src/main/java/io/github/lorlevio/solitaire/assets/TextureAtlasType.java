package io.github.lorlevio.solitaire.assets;

import c.a.a.r.a_2;
import com.badlogic.gdx.graphics.g2d.l;

public enum TextureAtlasType {
    UI("ui.atlas");

    private final a_2<l> atlas;

    private TextureAtlasType(String fileName, boolean marginBottomUp, String folder, a_2<l> atlas) {
        this.atlas = atlas;
    }

    private TextureAtlasType(String fileName) {
        // Defaults are marginBottomUp false and folder "gfx", giving "gfx/ui.atlas".
        this(fileName, false, "gfx");
    }

    private TextureAtlasType(String fileName, boolean marginBottomUp, String folder) {
        // FontType reads this descriptor, so it is built before the fonts.
        this(fileName, marginBottomUp, folder, new a_2<>(folder + '/' + fileName, l.class));
    }

    public final a_2<l> getAtlas() {
        return this.atlas;
    }
}
