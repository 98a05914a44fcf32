package io.github.lorlevio.solitaire.assets;

import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;

public enum FontType {
    SHABNAM("shabnam-bold.fnt", TextureAtlasType.UI),
    ROBOTO("roboto.fnt", TextureAtlasType.UI);

    private final AssetDescriptor<BitmapFont> font;

    /**
     * Only the font descriptor is kept; the other arguments just feed createFont.
     */
    private FontType(String fileName, TextureAtlasType textureAtlasType, boolean flip, boolean genMipMaps, Texture.TextureFilter minFilter, Texture.TextureFilter magFilter, String folder, AssetDescriptor<BitmapFont> font) {
        this.font = font;
    }

    private FontType(String fileName, TextureAtlasType textureAtlasType) {
        // Defaults are no flip, no mipmap generation, MipMapLinearLinear min, Linear mag and
        // folder "gfx", e.g. "gfx/roboto.fnt".
        this(fileName, textureAtlasType, false, false, Texture.TextureFilter.MipMapLinearLinear, Texture.TextureFilter.Linear, "gfx");
    }

    private FontType(String fileName, TextureAtlasType textureAtlasType, boolean flip, boolean genMipMaps, Texture.TextureFilter minFilter, Texture.TextureFilter magFilter, String folder) {
        // The descriptor is built once per constant when the enum initializes.
        this(fileName, textureAtlasType, flip, genMipMaps, minFilter, magFilter, folder,
                createFont(fileName, textureAtlasType, flip, genMipMaps, minFilter, magFilter, folder));
    }

    // Builds the font descriptor, linking it to the atlas file when one is given
    private static AssetDescriptor<BitmapFont> createFont(String fileName, TextureAtlasType textureAtlasType, boolean flip, boolean genMipMaps, Texture.TextureFilter minFilter, Texture.TextureFilter magFilter, String folder) {
        com.badlogic.gdx.assets.loaders.BitmapFontLoader.BitmapFontParameter parameter = new com.badlogic.gdx.assets.loaders.BitmapFontLoader.BitmapFontParameter();
        // Fonts share the atlas descriptor's fileName, so the atlas is referenced, not built again.
        parameter.atlasName = textureAtlasType != null ? textureAtlasType.getAtlas().fileName : null;
        parameter.flip = flip;
        parameter.genMipMaps = genMipMaps;
        parameter.minFilter = minFilter;
        parameter.magFilter = magFilter;
        return new AssetDescriptor<>(folder + '/' + fileName, BitmapFont.class, parameter);
    }

    public final AssetDescriptor<BitmapFont> getFont() {
        return this.font;
    }
}
