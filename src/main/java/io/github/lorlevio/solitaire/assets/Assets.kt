package io.github.lorlevio.solitaire.assets

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.assets.AssetDescriptor
import f.c.b.e_2
import kotlinx.coroutines.withContext

suspend fun loadAllAssets(assetStorage: e_2) {
    getAllAssets().forEach { assetStorage.O(it) }
}

suspend fun copyEasyGamesToLocal(assetStorage: e_2) {
    // Both copies run in the context returned by assetStorage.B(), not the caller's.
    withContext<Unit>(assetStorage.B()) {
        copyAsset("misc/easy-one.bin")
        copyAsset("misc/easy-three.bin")
    }
}

fun getAllAssets(): ArrayList<AssetDescriptor<*>> {
    val assets = arrayListOf<AssetDescriptor<*>>()
    // The descriptor list is built in a fixed order: atlases, fonts, language bundles, then
    // sounds.
    assets.addAll(TextureAtlasType.values().map(TextureAtlasType::getAtlas))
    assets.addAll(FontType.values().map(FontType::getFont))
    assets.addAll(Language.values().map(Language::getBundle))
    assets.addAll(SoundEffect.values().map(SoundEffect::getSound))
    return assets
}

private fun copyAssetIfChanged(path: String) {
    val asset = Gdx.files.b(path)
    val localFile = Gdx.files.d(path)
    // Copies when the local file fails g() or its k() differs from the bundled asset's, so a
    // matching local copy is not rewritten.
    if (!localFile.g() || localFile.k() != asset.k()) {
        asset.d(localFile)
    }
}

fun copyAsset(path: String) = copyAssetIfChanged(path)
