/*
 * Builds and runs the solitaire table screen: it installs keyboard handling, loads assets
 * asynchronously, builds the UI skin, creates the cards, card backs and named buttons on the
 * stage, and then starts GameManager. After setup, rendering, pause, resume and resize are mostly
 * handed to the GameManager singleton. The screen shares global state with other code through
 * singletons (GameManager, CardLayout, SoundManager) and the card lists from getCards() and
 * getCardBacks(). Order matters: resize does nothing until show's coroutine has filled both card
 * lists, and dispose saves through GameManager before clearing its instance.
 */
package io.github.lorlevio.solitaire.layout.logging

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.Input
import com.badlogic.gdx.InputAdapter
import com.badlogic.gdx.InputMultiplexer
import com.badlogic.gdx.Preferences
import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.Pixmap
import com.badlogic.gdx.graphics.g2d.BitmapFont
import com.badlogic.gdx.graphics.g2d.Sprite
import com.badlogic.gdx.graphics.g2d.SpriteBatch
import com.badlogic.gdx.graphics.glutils.FrameBuffer
import com.badlogic.gdx.math.Matrix4
import com.badlogic.gdx.scenes.scene2d.Group
import com.badlogic.gdx.scenes.scene2d.Stage
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton
import com.badlogic.gdx.scenes.scene2d.ui.Skin
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.utils.ScreenUtils
import com.badlogic.gdx.utils.viewport.ScreenViewport
import com.kotcrab.vis.ui.VisUI
import io.github.lorlevio.solitaire.AppEnv
import io.github.lorlevio.solitaire.GameCallbacks
import io.github.lorlevio.solitaire.ai.SimpleMoveFinder
import io.github.lorlevio.solitaire.game.GameManager
import io.github.lorlevio.solitaire.game2.LogicManager
import io.github.lorlevio.solitaire.layout.CardLayout
import io.github.lorlevio.solitaire.layout.SoundManager
import io.github.lorlevio.solitaire.card.Card
import io.github.lorlevio.solitaire.card.CardActor
import io.github.lorlevio.solitaire.card.CardBack
import io.github.lorlevio.solitaire.game.state.CardState.Rank
import io.github.lorlevio.solitaire.card.Suit
import io.github.lorlevio.solitaire.card.CardBackDeck.getCardBacks
import io.github.lorlevio.solitaire.card.CardDeck.getCards
import io.github.lorlevio.solitaire.ui.GameToolbar
import io.github.lorlevio.solitaire.ui.ScalableMenuButton
import io.github.lorlevio.solitaire.ui.ToggleButton
import io.github.lorlevio.solitaire.ui.dialog.BaseDialog
import io.github.lorlevio.solitaire.ui.dialog.ExitDialog
import io.github.lorlevio.solitaire.assets.FontType
import io.github.lorlevio.solitaire.assets.Language
import io.github.lorlevio.solitaire.assets.SoundEffect
import io.github.lorlevio.solitaire.assets.TextKey
import io.github.lorlevio.solitaire.assets.TextureAtlasType
import io.github.lorlevio.solitaire.assets.copyEasyGamesToLocal
import io.github.lorlevio.solitaire.assets.GameConfigKt.getScreens
import io.github.lorlevio.solitaire.assets.GameConfigKt.isPersian
import io.github.lorlevio.solitaire.assets.loadAllAssets
import io.github.lorlevio.solitaire.assets.GameConfigKt.setTapToMove
import io.github.lorlevio.solitaire.assets.GameConfigKt.setPersian
import io.github.lorlevio.solitaire.assets.Localizer
import ktx.app.KtxScreen
import ktx.assets.async.AssetStorage
import ktx.async.KtxAsync
import ktx.scene2d.Scene2DSkin
import ktx.style.color
import kotlinx.coroutines.launch

class GameScreen(
    private val game: AppEnv,
    batch: SpriteBatch = game.batch(),
    val assets: AssetStorage = game.assets(),
    val listener: GameCallbacks? = game.gameCallbacks()
) : KtxScreen {
    /**
     * Settings read in show (hand, landscape layout, tap to move, rules flag) come from this one
     * preferences store.
     */
    val prefs: Preferences = Gdx.app.getPreferences("solitaire-prefs")

    /**
     * The stage is built on first access, and that access also replaces Gdx.input.inputProcessor.
     * The multiplexer offers each event to the stage first, and the key adapter only sees keys the
     * stage did not consume.
     */
    val stage: Stage by lazy {
        Stage(ScreenViewport(), batch).also { newStage ->
            val multiplexer = InputMultiplexer()
            multiplexer.addProcessor(newStage)
            multiplexer.addProcessor(object : InputAdapter() {
                override fun keyUp(keycode: Int): Boolean {
                    // Back on Android and Escape on desktop share one path.
                    if (keycode == Input.Keys.BACK || keycode == Input.Keys.ESCAPE) {
                        val manager = GameManager.obtain()
                        if (manager.isWinMode) {
                            // Back in win mode is a touch at (0, 0) with pointer 0, which ends the
                            // win, instead of closing a dialog.
                            manager.getTouchListener().touchDown(null, 0f, 0f, 0, 0)
                            return true
                        } else if (manager.isAutoPlaying) {
                            // The key is consumed while the game plays itself, so no dialog opens or
                            // closes mid-animation.
                            return true
                        } else {
                            // A key press closes at most one dialog: the first dialog named after
                            // an entry of getScreens() plus "Dialog" that has no open sub-dialogs.
                            // If none qualifies, the exit dialog opens instead.
                            var closedAny = false
                            for (screen in getScreens()) {
                                val dialog = newStage.root.findActor<BaseDialog>(screen + "Dialog")
                                if (dialog != null && dialog.subDialogs.isEmpty()) {

                                    // close

                                    dialog.handleClick()

                                    closedAny = true
                                    break
                                }
                            }
                            if (!closedAny) {

                                // exit

                                SoundManager.Companion.getInstance().playSound(SoundEffect.CLICK)
                                // The exit dialog pauses the game while it is shown, and its
                                // dismiss callback resumes it.
                                val exitDialog = ExitDialog(assets, Scene2DSkin.defaultSkin)
                                exitDialog.setDismissCallback {
                                    GameManager.obtain().resume()
                                }
                                exitDialog.setName("exitGameDialog")
                                exitDialog.show(newStage)
                                GameManager.obtain().pause()
                            }
                        }
                    } else if (keycode == Input.Keys.ENTER) {
                        // Enter draws from the stock only when no dialog is open. In win mode or
                        // during auto play, the key is swallowed.
                        GameManager.obtain().also { manager ->
                            if (manager.isWinMode || manager.isAutoPlaying) {
                                return true
                            }
                            if (!manager.isDialogOpen()) {
                                manager.requestDraw()
                            }
                        }
                    } else if (keycode == Input.Keys.DEL) {
                        // Delete requests an undo with no dialog check. Only win mode and auto
                        // play block it.
                        GameManager.obtain().also { manager ->
                            if (manager.isWinMode || manager.isAutoPlaying) {
                                return true
                            }
                            manager.requestUndo()
                        }
                    }

                    // Every path that does not return early, including handled Back, Enter and
                    // Delete presses, returns false, so the key is not marked as consumed.
                    return false
                }
            })
            Gdx.input.inputProcessor = multiplexer
        }
    }

    /**
     * These are set only by resize, once its guard passes, and are then passed to
     * GameManager.update.
     */
    private var screenWidth: Float = 0f
    private var screenHeight: Float = 0f
    /**
     * This batch is separate from the one the stage uses, and dispose frees it.
     */
    val spriteBatch: SpriteBatch = SpriteBatch()
    var frameBuffer: FrameBuffer? = null
        private set
    var projectionMatrix: Matrix4? = null
        private set
    /**
     * Set to true only when an existing buffer is disposed for recreation. Nothing in this class
     * resets it.
     */
    var fboRecreating = false
    /**
     * This is the table colour. render clears with it, and its string form is passed to the
     * auto-win button.
     */
    val clearColor = Color(0x015b1eff)

    /**
     * Recreates the off-screen buffer at the current backbuffer size, in RGBA8888 with no depth
     * attachment, and disposes any previous buffer first.
     */
    fun initFrameBuffer() {
        frameBuffer?.let {
            fboRecreating = true
            it.dispose()
        }
        val width = Gdx.graphics.getWidth()
        val height = Gdx.graphics.getHeight()
        GameScreenLog.getLogger().debug { "initFrameBuffer(): making fbo width = $width, height = $height" }
        frameBuffer = FrameBuffer(Pixmap.Format.RGBA8888, width, height, false)
        // y-flipped projection for drawing into the frame buffer
        projectionMatrix = Matrix4().apply {
            // With y at height and a negative height, the y axis is flipped. For a 1080-pixel-high
            // screen, y runs from 1080 at the bottom down to 0.
            setToOrtho2D(0f, height.toFloat(), frameBuffer!!.width.toFloat(), -height.toFloat())
        }
    }

    /**
     * The synchronous part sets up layout and preferences. The rest runs in a coroutine, so the
     * stage stays empty for the first frames until loading ends.
     */
    override fun show() {
        GameScreenLog.getLogger().debug { "show()" }
        // Catching Back keeps the platform from acting on it, so the key adapter above receives
        // it.
        Gdx.input.setCatchKey(Input.Keys.BACK, true)
        CardLayout.instance.also { layout ->
            layout.setScale(Gdx.graphics.getDensity())

            // left handed

            layout.setHand(if (prefs.contains("left_handed_layout")) (if (prefs.getBoolean("left_handed_layout")) CardLayout.Handedness.LEFT_HAND else CardLayout.Handedness.RIGHT_HAND) else CardLayout.Handedness.RIGHT_HAND)

            // landscape layout

            val landscapeLayout: String =
                if (prefs.contains("landscape_layout")) prefs.getString("landscape_layout") else "ic_landscape_layout_2"
            // Only the exact value "ic_landscape_layout_2", which is also the default for a
            // missing key, gives mode 2. Any other stored string gives mode 1.
            if (landscapeLayout != "ic_landscape_layout_1" && landscapeLayout == "ic_landscape_layout_2") {
                layout.setMode(2)
            } else {
                layout.setMode(1)
            }

            // tap to move

            setTapToMove(if (prefs.contains("tap_to_move")) prefs.getBoolean("tap_to_move") else true)

            // The first layout uses the full window size before any asset is loaded.
            layout.updateLayout(Gdx.graphics.getWidth().toFloat(), Gdx.graphics.getHeight().toFloat())

            KtxAsync.launch {

                // Each step is awaited in turn: easy games are copied, then every asset is loaded
                // before anything below reads assets[...].
                copyEasyGamesToLocal(assets)

                // load assets

                loadAllAssets(assets)

                // When the locale language is "fa", isPersian() is true. Below, that flag picks
                // the shabnam font and the show-rules path.
                setPersian(assets[Language.LANG.bundle].locale.language == "fa")

                // skin

                Skin().also { skin ->
                    skin.addRegions(assets[TextureAtlasType.UI.atlas])

                    // The copy is taken before the original is resized. With scale 2,
                    // menu_button_bg becomes 0.2 square while menu_bg becomes 0.4.
                    skin.getSprite("menu_bg").also { menuBackground ->
                        Sprite(menuBackground).also { menuButtonBackground ->
                            menuButtonBackground.setSize(
                                layout.scale * 0.1f,
                                layout.scale * 0.1f
                            )
                            skin.add("menu_button_bg", menuButtonBackground, Sprite::class.java)
                        }
                        menuBackground.setSize(
                            layout.scale * 0.2f,
                            layout.scale * 0.2f
                        )
                    }

                    skin.color("white", 1f, 1f, 1f, 1f)

                    skin.add("shabnam", assets[FontType.SHABNAM.font], BitmapFont::class.java)
                    skin.add("roboto", assets[FontType.ROBOTO.font], BitmapFont::class.java)

                    // Each name becomes an ImageButton style whose up drawable is the region "ic_"
                    // plus that name, so every one of these regions must exist in the UI atlas.
                    arrayOf(
                        "close",
                        "settings",
                        "share",
                        "sound_off",
                        "sound_on",
                        "undo",
                        "reset",
                        "new",
                        "menu"
                    ).forEach {
                        skin.add(it, ImageButton.ImageButtonStyle().also { style ->
                            style.up = skin.getDrawable("ic_" + it)
                        })
                    }

                    // These are separate styles over the same icons as "new" and "undo", used by
                    // the toggle buttons below.
                    skin.add("new2", ImageButton.ImageButtonStyle().also { style ->
                        style.up = skin.getDrawable("ic_new")
                    })

                    skin.add("undo2", ImageButton.ImageButtonStyle().also { style ->
                        style.up = skin.getDrawable("ic_undo")
                    })

                    // Labels pick the Persian font only when the locale check above set isPersian.
                    skin.add("default", Label.LabelStyle().also { style ->
                        style.font = if (isPersian()) skin.get("shabnam", BitmapFont::class.java) else skin.get(
                            "roboto", BitmapFont::class.java)
                        style.fontColor = skin.getColor("white")
                    })

                    // This must be set before the cards are built, because each Card and every
                    // widget below takes Scene2DSkin.defaultSkin.
                    Scene2DSkin.defaultSkin = skin

                    VisUI.load(skin)
                }

                // cards

                getCards().clear()
                // Both indices start at 1, so the first entry of each enum is skipped: 4 suits ×
                // 13 ranks gives 52 cards.
                for (suitIndex in 1..4) {
                    for (rankIndex in 1..13) {
                        getCards().add(Card(Suit.values()[suitIndex], Rank.values()[rankIndex], Scene2DSkin.defaultSkin))
                    }
                }

                getCardBacks().clear()
                repeat(4) {
                    getCardBacks().add(CardBack())
                }

                // toolbar

                val toolbar = GameToolbar(Scene2DSkin.defaultSkin)
                // Actors are found later by name, so these names ("toolbar", "reset", "cardphs",
                // "cards", "new", "undo", "auto-win") are part of the screen's contract.
                stage.addActor(toolbar)
                toolbar.setVisible(false)
                toolbar.setName("toolbar")
                toolbar.game = listener
                toolbar.assets = assets

                val resetButton = CardActor(Scene2DSkin.defaultSkin)
                stage.addActor(resetButton)
                resetButton.setName("reset")

                val cardPlaceholders = Group()
                stage.addActor(cardPlaceholders)
                cardPlaceholders.setTransform(false)
                cardPlaceholders.setName("cardphs")

                // placeholders are added to the group's stage, not to the group itself
                for (cardBack in getCardBacks()) {
                    cardPlaceholders.stage.addActor(cardBack)
                }

                val cardsGroup = Group()
                stage.addActor(cardsGroup)
                cardsGroup.setTransform(false)
                cardsGroup.setName("cards")

                // Cards are drawn in list order, so later cards in getCards() start on top.
                for (card in getCards()) {
                    cardsGroup.addActor(card)
                }

                // new

                ToggleButton(
                    Localizer.get(assets[Language.LANG.bundle], TextKey.`new`),
                    "new2", Scene2DSkin.defaultSkin
                ).also {
                    stage.addActor(it)
                    it.name = "new"
                    it.setVisible(false)
                }

                // undo

                ToggleButton(
                    Localizer.get(assets[Language.LANG.bundle], TextKey.undo),
                    "undo2", Scene2DSkin.defaultSkin
                ).also {
                    stage.addActor(it)
                    it.name = "undo"
                    it.setVisible(false)
                }

                // auto win button

                ScalableMenuButton(
                    Localizer.get(assets[Language.LANG.bundle], TextKey.auto_win),
                    clearColor.toString(), 0.8f, Scene2DSkin.defaultSkin
                ).also {
                    stage.addActor(it)
                    it.name = "auto-win"
                    it.setVisible(false)
                    // Padding scales with screen density: with scale 3 it is 30.
                    it.setPaddingX(10 * layout.scale)
                }

                // game manager

                GameManager.init(this@GameScreen)

                // sound

                SoundManager.Companion.setEngine(assets)

                if (isPersian()) {
                    // The rules are shown once, on first run or while the flag is still true. The
                    // game loads from the pause callback, and the flag is flushed false right
                    // away. With no host to show them, the game loads at once.
                    if (!prefs.contains("show_rules") || prefs.getBoolean("show_rules")) {
                        listener?.requestPause {
                            GameManager.obtain().loadOrNewGame()
                        } ?: GameManager.obtain().loadOrNewGame()
                        // The flag is flushed as false right after the load is scheduled, whatever
                        // the host does with the pause request.
                        prefs.putBoolean("show_rules", false)
                        prefs.flush()
                    } else {
                        GameManager.obtain().loadOrNewGame()
                    }
                } else {
                    GameManager.obtain().loadOrNewGame()
                }

                GameScreenLog.getLogger().debug { "density = " + layout.scale }
            }
        }
    }

    /**
     * GameManager renders after the stage, so its drawing lands on top of the stage's actors. The
     * clear also clears the depth buffer.
     */
    override fun render(delta: Float) {
        ScreenUtils.clear(clearColor.r, clearColor.g, clearColor.b, 1f, true)

        // draw stage

        stage.act()
        stage.draw()

        // game

        GameManager.obtain().render(delta)
    }

    override fun dispose() {
        GameScreenLog.getLogger().debug { "dispose()" }
        // Any exception skips the remaining steps and is discarded. requestSave runs on the
        // instance before clearInstance removes it.
        try {
            // The frame buffer may be null if initFrameBuffer never ran. The safe call skips it.
            spriteBatch.dispose()
            frameBuffer?.dispose()
            GameManager.obtain().requestSave()
            // Clearing the singletons after saving means the next GameManager.obtain() cannot see
            // this screen's game.
            GameManager.Companion.clearInstance()
            SoundManager.Companion.clearInstance()
            VisUI.dispose()

            // clear cards

            getCards().clear()
            getCardBacks().clear()

            // logic manager

            LogicManager.clearInstance()

            // solution finder

            SimpleMoveFinder.clearInstance()

            // stage

            stage.dispose()
            // Removing the processor stops the key adapter from reaching a disposed stage.
            Gdx.input.inputProcessor = null
        } catch (ignored: Exception) {
        }
    }

    /**
     * The game resumes only if the host reports that music is not playing and no dialog is open.
     * With no listener, resume does nothing here.
     */
    override fun resume() {
        GameScreenLog.getLogger().debug { "resume()" }
        listener?.onMusicState { isPlaying ->
            if (!isPlaying && !GameManager.obtain().isDialogOpen()) {
                GameManager.obtain().resume()
            }
        }
    }

    override fun pause() {
        GameScreenLog.getLogger().debug { "pause()" }
        // Pausing goes straight to GameManager with no dialog or listener check.
        GameManager.obtain().pause()
    }

    override fun resize(width: Int, height: Int) {
        GameScreenLog.getLogger().debug { "resize($width, $height) rotation: " + Gdx.input.getRotation() }
        // A minimized window reports zero size. Before show's coroutine has filled the card lists,
        // resizing is skipped, so the first real layout comes from a resize after loading.
        if (width == 0 || height == 0 || getCards().size == 0 || getCardBacks().size == 0) {
            return
        }
        screenWidth = width.toFloat()
        screenHeight = height.toFloat()
        GameManager.obtain().update(screenWidth, screenHeight)
        // The viewport update recentres the camera, so stage coordinates start at the bottom-left
        // of the new size.
        stage.viewport.update(width, height, true)
    }

    /**
     * Hiding only logs. Cleanup happens in dispose.
     */
    override fun hide() {
        GameScreenLog.getLogger().debug { "hide()" }
    }
}
