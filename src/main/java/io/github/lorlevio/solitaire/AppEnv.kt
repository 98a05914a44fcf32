/*
 * Runs the libGDX side of the app: create() sets up ktx coroutines, one SpriteBatch and one
 * AssetStorage, then shows GameScreen, which reaches them through the accessors. The accessors
 * fail until create() has run. On desktop, callbacks is null.
 */
package io.github.lorlevio.solitaire

import com.badlogic.gdx.graphics.g2d.SpriteBatch
import io.github.lorlevio.solitaire.layout.logging.GameScreen
import ktx.app.KtxGame
import ktx.app.KtxScreen
import ktx.assets.async.AssetStorage
import ktx.async.KtxAsync

/** The libGDX application: owns the batch, the assets and the host's callbacks, and shows the table. */
class AppEnv(private val callbacks: GameCallbacks?) : KtxGame<KtxScreen>() {
    private lateinit var batch: SpriteBatch
    private lateinit var assetStorage: AssetStorage

    fun batch(): SpriteBatch = batch

    fun assets(): AssetStorage = assetStorage

    fun gameCallbacks(): GameCallbacks? = callbacks

    override fun create() {
        // Must run on the rendering thread before any ktx coroutine or asset load is started.
        KtxAsync.initiate()
        batch = SpriteBatch()
        assetStorage = AssetStorage()
        addScreen(GameScreen(this))
        setScreen<GameScreen>()
    }

    override fun dispose() {
        // KtxGame's dispose releases the screens first, so none of them still uses the batch or
        // assets when those are freed.
        super.dispose()
        batch.dispose()
        assetStorage.dispose()
    }
}
