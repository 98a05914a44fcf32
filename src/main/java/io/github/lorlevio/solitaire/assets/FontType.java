package io.github.lorlevio.solitaire.assets;

import c.a.a.r.a_2;
import c.a.a.v.m;
import com.badlogic.gdx.graphics.g2d.b_2;

public enum FontType {
    SHABNAM("shabnam-bold.fnt", TextureAtlasType.UI),
    ROBOTO("roboto.fnt", TextureAtlasType.UI);

    private final a_2<b_2> font;

    /**
     * Only the font descriptor is kept; the other arguments just feed createFont.
     */
    private FontType(String fileName, TextureAtlasType textureAtlasType, boolean useIntegerPositions, boolean flip, m.b_2 minFilter, m.b_2 magFilter, String folder, a_2<b_2> font) {
        this.font = font;
    }

    private FontType(String fileName, TextureAtlasType textureAtlasType) {
        // Defaults are no integer positions, no flip, MipMapLinearLinear min, Linear mag and
        // folder "gfx", e.g. "gfx/roboto.fnt".
        this(fileName, textureAtlasType, false, false, m.b_2.MipMapLinearLinear, m.b_2.Linear, "gfx");
    }

    private FontType(String fileName, TextureAtlasType textureAtlasType, boolean useIntegerPositions, boolean flip, m.b_2 minFilter, m.b_2 magFilter, String folder) {
        // The descriptor is built once per constant when the enum initializes.
        this(fileName, textureAtlasType, useIntegerPositions, flip, minFilter, magFilter, folder,
                createFont(fileName, textureAtlasType, useIntegerPositions, flip, minFilter, magFilter, folder));
    }

    // Builds the font descriptor, linking it to the atlas file when one is given
    private static a_2<b_2> createFont(String fileName, TextureAtlasType textureAtlasType, boolean useIntegerPositions, boolean flip, m.b_2 minFilter, m.b_2 magFilter, String folder) {
        c.a.a.r.d.c_2.a_2 parameter = new c.a.a.r.d.c_2.a_2();
        // Fonts share the atlas descriptor's a field, so the atlas is referenced, not built again.
        parameter.g = textureAtlasType != null ? textureAtlasType.getAtlas().a : null;
        parameter.b = useIntegerPositions;
        parameter.c_4 = flip;
        parameter.d = minFilter;
        parameter.e = magFilter;
        return new a_2<>(folder + '/' + fileName, b_2.class, parameter);
    }

    public final a_2<b_2> getFont() {
        return this.font;
    }
}
