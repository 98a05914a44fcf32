/*
 * Runs the game headlessly as a JUnit rule for UI tests, driven through the same entry points a
 * player's input reaches. before() swaps in mock graphics and input whose size and density come
 * from this object, wipes preferences and the save, and waits until a deal lies on the table.
 * Tests read the logic's state only through copies and use settle() to wait until every card actor
 * rests where CardLayout places it. touch, tap, drag and key each run on the app's thread through
 * Headless.onGdx, and host callbacks land in calls and onDone for the test to check or finish.
 */
package io.github.lorlevio.solitaire

import com.badlogic.gdx.ApplicationListener
import com.badlogic.gdx.ApplicationLogger
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.Input
import com.badlogic.gdx.InputProcessor
import com.badlogic.gdx.Preferences
import com.badlogic.gdx.backends.headless.HeadlessApplication
import com.badlogic.gdx.backends.headless.mock.graphics.MockGraphics
import com.badlogic.gdx.backends.headless.mock.input.MockInput
import com.badlogic.gdx.math.Vector2
import com.badlogic.gdx.scenes.scene2d.Actor
import com.badlogic.gdx.scenes.scene2d.Group
import com.badlogic.gdx.scenes.scene2d.Stage
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton
import com.badlogic.gdx.scenes.scene2d.utils.Layout
import io.github.lorlevio.solitaire.card.Card
import io.github.lorlevio.solitaire.card.CardDeck.getCard
import io.github.lorlevio.solitaire.card.CardDeck.getCards
import io.github.lorlevio.solitaire.game.GameManager
import io.github.lorlevio.solitaire.game.state.CardState
import io.github.lorlevio.solitaire.game.state.GameState
import io.github.lorlevio.solitaire.game2.LogicManager
import io.github.lorlevio.solitaire.layout.CardLayout
import io.github.lorlevio.solitaire.layout.logging.GameScreen
import io.github.lorlevio.solitaire.ui.GameToolbar
import io.github.lorlevio.solitaire.ui.dialog.BaseDialog
import ktx.scene2d.Scene2DSkin
import org.junit.rules.ExternalResource
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The whole table, headless, at a phone's density (2; the stand-in screen reports 0, which sizes
 * every dialog at zero), played with touches and keys; a JUnit rule that starts it before and
 * stops it after. The host (none when [hosted] is false, as on the desktop) records its calls in
 * [calls] and keeps the onDone of the rules and the previous games for the test to call; [log]
 * keeps the debug lines, which name each sound played.
 */
class Player(hosted: Boolean = true) : ExternalResource() {
    /**
     * Read on every call by the mock graphics created in before(), so resize() changes what the
     * game sees by setting these first.
     */
    var width = 720
    var height = 1280
    /**
     * Copy-on-write lists, because the host callbacks and the logger append on the app's thread
     * while the test thread reads.
     */
    val calls = CopyOnWriteArrayList<String>()
    val log = CopyOnWriteArrayList<String>()
    /**
     * Holds the onDone of the last rules or previous-games request; the screen stays paused until
     * a test calls it on the app's thread.
     */
    var onDone: (() -> Unit)? = null
    /**
     * Set on the app's thread by dispose() and read from the test thread, hence volatile.
     */
    @Volatile var disposed = false
    /**
     * Whatever processor the game last handed to Gdx.input.setInputProcessor; it stays null until
     * the game sets one, so key() before that fails on the !!.
     */
    private var keys: InputProcessor? = null
    private lateinit var app: HeadlessApplication

    private val host = object : GameCallbacks {
        override fun onStateUpdated(id: String, epochSec: Int, deal: ByteArray) {}
        // Records the score and calls onDone at once, so the game goes on after a win as if the
        // host had already shown its dialog.
        override fun onGameWon(id: String, epochSec: Int, durationSec: Int, score: Int, moves: Int, deal: ByteArray, onDone: () -> Unit) {
            calls += "won:$score"
            onDone()
        }
        // A pause request is granted at once, and the host never claims music is playing.
        override fun requestPause(onDone: () -> Unit) = onDone()
        override fun onMusicState(callback: (Boolean) -> Unit) = callback(false)
        override fun share(text: String) { calls += "share:$text" }
        // Unlike the win, rules and previous games keep their onDone instead of calling it, which
        // leaves the game paused until the test resumes it.
        override fun showRules(onDone: () -> Unit) { calls += "rules"; this@Player.onDone = onDone }
        override fun showPreviousGames(onDone: () -> Unit) { calls += "previous"; this@Player.onDone = onDone }
        override fun setOrientation(orientation: String) { calls += "orientation:$orientation" }
    }
    /**
     * With a null host the game runs with no platform callbacks, so calls stays empty.
     */
    val env = AppEnv(if (hosted) host else null)
    /**
     * Read through Gdx.app, so it only works while the app runs.
     */
    val prefs: Preferences get() = Gdx.app.getPreferences("solitaire-prefs")

    /** Starts the app on a random deal (hard mode, no save), with sound and tap-to-move on, right-handed. */
    override fun before() {
        // Delegates every listener call to env except create and dispose, which are wrapped to
        // install mocks and flags around the game's own.
        app = Headless.start(object : ApplicationListener by env {
            override fun create() {
                // Installed before env.create() so the game measures this size and density from
                // its first frame; 1/60 s per frame fixes the animation step.
                Gdx.graphics = object : MockGraphics() {
                    override fun getWidth() = this@Player.width
                    override fun getHeight() = this@Player.height
                    override fun getBackBufferWidth() = this@Player.width
                    override fun getBackBufferHeight() = this@Player.height
                    override fun getDensity() = 2f
                    override fun getDeltaTime() = 1 / 60f
                }
                Gdx.input = object : MockInput() {
                    // Captures the processor rather than registering it anywhere, so input reaches
                    // the game only through key() and the stage calls in touch().
                    override fun setInputProcessor(processor: InputProcessor?) { keys = processor }
                }
                Gdx.app.applicationLogger = object : ApplicationLogger {
                    override fun log(tag: String, message: String) {}
                    override fun log(tag: String, message: String, exception: Throwable) {}
                    override fun error(tag: String, message: String) = System.err.println("$tag: $message")
                    override fun error(tag: String, message: String, exception: Throwable) = exception.printStackTrace()
                    // Debug messages are the only log lines kept, since the class comment ties
                    // sound plays to them.
                    override fun debug(tag: String, message: String) { log += message }
                    override fun debug(tag: String, message: String, exception: Throwable) {}
                }
                // Without debug level the debug lines above would not be emitted at all.
                Gdx.app.logLevel = com.badlogic.gdx.Application.LOG_DEBUG
                // Cleared and set before env.create() so the game starts from fresh-install
                // preferences plus hard mode, and with no save file to resume.
                prefs.clear()
                prefs.putBoolean("hard_mode", true).flush()
                Gdx.files.local("save.bin").delete()
                env.create()
            }

            override fun dispose() {
                disposed = true
                env.dispose()
            }
        }, width, height)
        // Waits for all 52 card actors and a dealt logic state before the test touches anything.
        Headless.await { getCards().size == 52 && LogicManager.getInstance().getState() != null }
        // Runs one resize and settle so the cards rest in their places before the first test acts.
        resize(width, height)
    }

    /** Stops the app and leaves the preferences as a fresh install has them, for the next test class. */
    override fun after() {
        // Clearing alone only changes the preferences in memory; the flush writes the empty set
        // out.
        prefs.clear()
        prefs.flush()
        Headless.stop(app)
    }

    fun resize(w: Int, h: Int) {
        width = w
        height = h
        // env.resize runs on the app's thread, and settle() then waits for the cards to move to
        // their new places.
        Headless.onGdx { env.resize(w, h) }
        settle()
    }

    /**
     * The cast fails unless the game screen is the one shown.
     */
    val stage: Stage get() = (env.shownScreen as GameScreen).stage
    /** A copy of the logic's state (taken again if the logic's thread changed it meanwhile). */
    val state: GameState get() = generateSequence { runCatching { LogicManager.getInstance().getState()!!.copy() }.getOrNull() }.first()
    /**
     * True while the state's isCompleted flag is set; the dialog tests read it as the game being
     * paused behind a menu.
     */
    val paused get() = state.isCompleted
    /** [name] on the stage, looked up where the caller runs (on the app's thread inside its blocks). */
    fun actor(name: String): Actor? = stage.root.findActor(name)
    val toolbar get() = actor("toolbar") as GameToolbar
    /** The dialog [name], looked up on the app's thread (a closing one leaves the stage meanwhile). */
    fun dialog(name: String) = Headless.onGdx { actor(name) as BaseDialog? }

    /** Waits until [name] is off the stage (a dialog fades out for 0.2 s). */
    fun awaitClosed(name: String) = Headless.await { actor(name) == null }

    /** The image button of [group] made with the skin style [style] ("menu", "close", "sound_on"...). */
    fun button(group: Group, style: String): ImageButton = group.children.filterIsInstance<ImageButton>()
        .first { it.style === Scene2DSkin.defaultSkin.get(style, ImageButton.ImageButtonStyle::class.java) }

    /** Deals [deal] (a stored deal's bytes) as a replayed game and waits until it lies on the table. */
    fun deal(deal: ByteArray, threeCards: Boolean = false) {
        // The last argument passed to startGame is false here, unlike the threeCards flag taken
        // from the caller.
        Headless.onGdx { GameManager.obtain().startGame(deal, threeCards, false) }
        // 24 cards in the stock means the 28 of the seven columns (1 + 2 + ... + 7) are dealt, out
        // of 52.
        Headless.await { state.encodeInitialCards().contentEquals(deal) && state.dealCards.size == 24 }
        settle()
    }

    /** Where the layout puts [c] in [s]. */
    fun place(s: GameState, c: CardState): Pair<Float, Float> = CardLayout.instance.getCachedPosition(
        c.positionX, c.positionY, s.getNumCardsInX(c.positionX), s.getNumHiddenCardsIn(c.positionX)
    )

    fun card(c: CardState): Card = getCard(c.suit.value, c.rank.value)

    /** Waits until every card of the logic's state lies, face up or down, where the layout puts it. */
    fun settle() = Headless.await {
        val s = state
        s.cards.all { c ->
            val card = card(c)
            // Needs the card shown, done with its actions and at exactly the computed float
            // position; any card still sliding keeps the wait going.
            card.isVisible && !card.hasActions() && card.x to card.y == place(s, c)
        }
    }

    /** A finger down and up at a stage point, with an optional move in between to [to], then [moved]. */
    fun touch(x: Float, y: Float, to: Pair<Float, Float>? = null, moved: () -> Unit = {}) = Headless.onGdx {
        // stageToScreenCoordinates converts the vector in place, flipping y because screen y grows
        // downwards, and the stage's touch methods take screen pixels.
        val s = stage.stageToScreenCoordinates(Vector2(x, y))
        stage.touchDown(s.x.toInt(), s.y.toInt(), 0, Input.Buttons.LEFT)
        val end = if (to == null) s else stage.stageToScreenCoordinates(Vector2(to.first, to.second))
        if (to != null) {
            // Two drag events, the first halfway; for a start at x 100 and an end at 301 the first
            // lands at (100 + 301) / 2 = 200 after the int division.
            stage.touchDragged((s.x + end.x).toInt() / 2, (s.y + end.y).toInt() / 2, 0)
            stage.touchDragged(end.x.toInt(), end.y.toInt(), 0)
            // Runs while the finger is still down, so a test can inspect the table during the
            // drag.
            moved()
        }
        // Lifts where the finger ended, so a plain tap goes down and up at one point.
        stage.touchUp(end.x.toInt(), end.y.toInt(), 0, Input.Buttons.LEFT)
    }

    /** A tap on the middle of [actor] (widgets that only set their preferred size count it). */
    fun tap(actor: Actor) {
        val p = Headless.onGdx {
            // Widgets not laid out yet can have zero size; a label with width 0 and prefWidth 80
            // is tapped 40 to the right of its origin.
            val w = if (actor is Layout) maxOf(actor.width, actor.prefWidth) else actor.width
            val h = if (actor is Layout) maxOf(actor.height, actor.prefHeight) else actor.height
            actor.localToStageCoordinates(Vector2(w / 2, h / 2))
        }
        touch(p.x, p.y)
    }

    /** A tap on the dimmed backdrop, in the screen's bottom-left corner, outside every panel. */
    fun tapBackdrop() = touch(5f, 5f)

    /**
     * Drags [c] by the top strip that a card lying on it leaves visible and drops it on the top card
     * of [pile]; [moved] runs before the finger lifts.
     */
    fun drag(c: CardState, pile: Int, moved: () -> Unit = {}) {
        // One state copy serves both positions, so the start and end points come from the same
        // moment.
        val s = state
        val from = place(s, c)
        val top = s.columns[pile]
        // An empty column has no top card, so the drop aims at the column's first slot with no
        // cards counted in it.
        val to = if (top == null) CardLayout.instance.getCachedPosition(pile, 0, 0, 0) else place(s, top)
        // Stage y grows upwards, so 0.95 of the height lands near the card's top edge: with a
        // 100-high card at y 300 the finger grabs at 395.
        val dy = CardLayout.instance.cardHeight * 0.95f
        val dx = CardLayout.instance.cardWidth / 2
        touch(from.first + dx, from.second + dy, to.first + dx to to.second + dy, moved)
    }

    /** A key pressed and released as the game screen's input gets it (BACK: the phone's, ESC on a desktop). */
    fun key(keycode: Int) = Headless.onGdx { keys!!.keyDown(keycode); keys!!.keyUp(keycode) }
}
