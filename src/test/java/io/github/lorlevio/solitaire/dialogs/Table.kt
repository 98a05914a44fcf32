package io.github.lorlevio.solitaire.dialogs

import com.badlogic.gdx.ApplicationListener
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.Input
import com.badlogic.gdx.InputProcessor
import com.badlogic.gdx.backends.headless.HeadlessApplication
import com.badlogic.gdx.backends.headless.mock.graphics.MockGraphics
import com.badlogic.gdx.backends.headless.mock.input.MockInput
import com.badlogic.gdx.math.Vector2
import com.badlogic.gdx.scenes.scene2d.Actor
import com.badlogic.gdx.scenes.scene2d.Group
import com.badlogic.gdx.scenes.scene2d.Stage
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton
import com.badlogic.gdx.scenes.scene2d.utils.Layout
import io.github.lorlevio.solitaire.AppEnv
import io.github.lorlevio.solitaire.GameCallbacks
import io.github.lorlevio.solitaire.Headless
import io.github.lorlevio.solitaire.card.CardDeck.getCards
import io.github.lorlevio.solitaire.game2.LogicManager
import io.github.lorlevio.solitaire.layout.logging.GameScreen
import io.github.lorlevio.solitaire.ui.GameToolbar
import io.github.lorlevio.solitaire.ui.dialog.BaseDialog
import ktx.scene2d.Scene2DSkin
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The whole table, headless, at density 2 (a phone's; the stand-in screen reports 0, which sizes
 * every dialog at zero), with a host that records its calls, and the player's taps and keys.
 */
class Table(var width: Int = 720, var height: Int = 1280) {
    val calls = CopyOnWriteArrayList<String>()
    var onDone: (() -> Unit)? = null
    var disposed = false
    lateinit var app: HeadlessApplication
    private var keys: InputProcessor? = null

    val host = object : GameCallbacks {
        override fun onStateUpdated(id: String, epochSec: Int, config: ByteArray) {}
        override fun onGameWon(id: String, epochSec: Int, durationSec: Int, score: Int, moves: Int, config: ByteArray, onDone: () -> Unit) {
            calls += "won"
            onDone()
        }
        override fun requestPause(onDone: () -> Unit) = onDone()
        override fun onMusicState(callback: (Boolean) -> Unit) = callback(false)
        override fun share(text: String) { calls += "share:$text" }
        override fun showRules(onDone: () -> Unit) { calls += "rules"; this@Table.onDone = onDone }
        override fun showPreviousGames(onDone: () -> Unit) { calls += "previous"; this@Table.onDone = onDone }
        override fun setOrientation(orientation: String) { calls += "orientation:$orientation" }
    }
    val env = AppEnv(host)

    /** Starts a fresh random deal (hard mode, no save) and waits until its cards are on the table. */
    fun start(): Table {
        app = Headless.start(object : ApplicationListener by env {
            override fun create() {
                Gdx.graphics = object : MockGraphics() {
                    override fun getWidth() = this@Table.width
                    override fun getHeight() = this@Table.height
                    override fun getBackBufferWidth() = this@Table.width
                    override fun getBackBufferHeight() = this@Table.height
                    override fun getDensity() = 2f
                    override fun getDeltaTime() = 1 / 60f
                }
                Gdx.input = object : MockInput() {
                    override fun setInputProcessor(processor: InputProcessor?) { keys = processor }
                }
                Gdx.app.getPreferences("solitaire-prefs").clear()
                Gdx.app.getPreferences("solitaire-prefs").putBoolean("hard_mode", true).flush()
                Gdx.files.local("save.bin").delete()
                env.create()
            }

            override fun dispose() {
                disposed = true
                env.dispose()
            }
        }, width, height)
        Headless.await { getCards().size == 52 && LogicManager.getInstance().getState() != null }
        resize(width, height)
        Headless.await { getCards().count { it.isVisible } == 52 }
        return this
    }

    fun resize(w: Int, h: Int) {
        width = w
        height = h
        Headless.onGdx { env.resize(w, h) }
    }

    val stage: Stage get() = (env.shownScreen as GameScreen).stage
    val toolbar: GameToolbar get() = stage.root.findActor("toolbar")
    val paused get() = LogicManager.getInstance().getState()!!.isCompleted

    fun dialog(name: String): BaseDialog? = Headless.onGdx { stage.root.findActor<BaseDialog>(name) }

    /** The image button of [group] made with the skin style [style] ("menu", "close", "sound_on"...). */
    fun button(group: Group, style: String): ImageButton = group.children.filterIsInstance<ImageButton>()
        .first { it.style === Scene2DSkin.defaultSkin.get(style, ImageButton.ImageButtonStyle::class.java) }

    /** A finger down and up on the middle of [actor] (widgets that only set their preferred size count it). */
    fun tap(actor: Actor) = Headless.onGdx {
        val w = if (actor is Layout) maxOf(actor.width, actor.prefWidth) else actor.width
        val h = if (actor is Layout) maxOf(actor.height, actor.prefHeight) else actor.height
        val p = actor.localToStageCoordinates(Vector2(w / 2, h / 2))
        touch(p.x, p.y)
    }

    /** A finger down and up at a point of the stage. */
    fun touch(x: Float, y: Float) {
        val s = stage.stageToScreenCoordinates(Vector2(x, y))
        stage.touchDown(s.x.toInt(), s.y.toInt(), 0, Input.Buttons.LEFT)
        stage.touchUp(s.x.toInt(), s.y.toInt(), 0, Input.Buttons.LEFT)
    }

    /** A tap on the dimmed backdrop, in the screen's bottom-left corner, outside every panel. */
    fun tapBackdrop() = Headless.onGdx { touch(5f, 5f) }

    /** The phone's BACK key (ESC on a desktop) as the game screen's input gets it. */
    fun back() = Headless.onGdx { keys!!.keyDown(Input.Keys.BACK); keys!!.keyUp(Input.Keys.BACK) }

    /** Waits until [name] is off the stage (a dialog fades out for 0.2 s). */
    fun awaitClosed(name: String) = Headless.await { stage.root.findActor<Actor>(name) == null }

    /** Stops the app and leaves the preferences as a fresh install has them, for the next test class. */
    fun stop() {
        Gdx.app.getPreferences("solitaire-prefs").clear()
        Gdx.app.getPreferences("solitaire-prefs").flush()
        Headless.stop(app)
    }
}
