package io.github.lorlevio.solitaire.assets

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.assets.AssetDescriptor
import ktx.assets.async.AssetStorage
import kotlinx.coroutines.withContext

suspend fun loadAllAssets(assetStorage: AssetStorage) {
    getAllAssets().forEach { assetStorage.load(it) }
}

suspend fun copyEasyGamesToLocal(assetStorage: AssetStorage) {
    // Both copies run in the context returned by assetStorage.asyncContext, not the caller's.
    withContext<Unit>(assetStorage.asyncContext) {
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
    val asset = Gdx.files.internal(path)
    val localFile = Gdx.files.local(path)
    // Copies when the local file does not exist or its length() differs from the bundled asset's, so a
    // matching local copy is not rewritten.
    if (!localFile.exists() || localFile.length() != asset.length()) {
        asset.copyTo(localFile)
    }
}

fun copyAsset(path: String) = copyAssetIfChanged(path)
