/*
 * Builds the top bar of the solitaire screen: a background strip, four icon buttons (menu,
 * settings, new, undo), and timer and score labels, all placed by hand in layout from the group's
 * preferred size. Each button gets a tinted up image and, where its skin style lacks them, a
 * pressed overlay, plus a faded disabled image for undo only. Clicks check GameManager's win and
 * autoplay flags first. Menu, settings and new each open one named dialog, pause the game, and
 * register a dismiss action that resumes it, while undo forwards straight to
 * GameManager.requestUndo. Label visibility comes from stored preferences, and layout reads that
 * visibility to close the gaps.
 */
package io.github.lorlevio.solitaire.ui

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.Preferences
import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.scenes.scene2d.Actor
import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.ui.Image
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.scenes.scene2d.ui.Skin
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable
import com.kotcrab.vis.ui.layout.FloatingGroup
import ktx.assets.async.AssetStorage
import ktx.scene2d.KGroup
import ktx.scene2d.KImageButton
import ktx.scene2d.Scene2DSkin
import ktx.scene2d.scene2d
import io.github.lorlevio.solitaire.GameCallbacks
import io.github.lorlevio.solitaire.layout.CardLayout
import io.github.lorlevio.solitaire.layout.SoundManager
import io.github.lorlevio.solitaire.assets.SoundEffect
import io.github.lorlevio.solitaire.assets.GameConfigKt
import io.github.lorlevio.solitaire.layout.rendering.ShaderDrawable
import io.github.lorlevio.solitaire.ui.dialog.GameMenu
import io.github.lorlevio.solitaire.ui.dialog.MainMenu
import io.github.lorlevio.solitaire.ui.dialog.SettingsScreen
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener
import io.github.lorlevio.solitaire.game.GameManager

/**
 * atlas supplies only the pressed-overlay sprite; every button style and both labels use
 * Scene2DSkin.defaultSkin whatever is passed here.
 */
class GameToolbar(atlas: Skin = Scene2DSkin.defaultSkin) : FloatingGroup(), KGroup {
    /**
     * Nullable callbacks handed unchanged to the menu and settings dialogs.
     */
    var game: GameCallbacks? = null
    /**
     * Must be assigned before any menu, settings or new click, because those handlers read it to
     * build dialogs; reading it unset throws UninitializedPropertyAccessException.
     */
    lateinit var assets: AssetStorage
    private val background: Image
    private val menuButton: KImageButton
    private val settingsButton: KImageButton
    val undoButton: KImageButton
    val newButton: KImageButton
    val timerLabel: Label
    val scoreLabel: Label
    /**
     * Read in init for the show_timer and show_scores flags, so Gdx.app must already exist when
     * the toolbar is constructed.
     */
    val prefs: Preferences =
        Gdx.app.getPreferences("solitaire-prefs")

    init {
        // Added first so scene2d draws it beneath every button and label added after it.
        background = storeActor(Image(Scene2DSkin.defaultSkin.getDrawable("blank")))
        background.setColor(Color.valueOf("#013311"))
        menuButton = KImageButton(Scene2DSkin.defaultSkin, "menu")
        storeActor(menuButton)
        // libGDX's TextureRegionDrawable.tint returns a SpriteDrawable, which is what lets the
        // SpriteDrawable cast in the pressed style below succeed.
        if (menuButton.style.up is TextureRegionDrawable) {
            menuButton.style.up = (menuButton.style.up as TextureRegionDrawable).tint(Color.valueOf("#FEFEFE"))
        }
        // The pressed look is built only when the skin style left down unset, layering the
        // ic_pressed sprite over the up image through ShaderDrawable.
        if (menuButton.style.down == null) {
            menuButton.style.down =
                ShaderDrawable(
                    menuButton.style.up as SpriteDrawable,
                    atlas.getSprite("ic_pressed").apply { setColor(Color.valueOf("#FFFFFF30")) }
                )
        }
        menuButton.addListener(object :
            ClickListener() {
            override fun clicked(event: InputEvent, x: Float, y: Float) {
                // Clicks are ignored in win mode or while the game plays itself.
                if (!GameManager.obtain().isWinMode && !GameManager.obtain().isAutoPlaying) {
                    SoundManager.Companion.getInstance().playSound(SoundEffect.CLICK)
                    // Looking up the name assigned further down keeps a second tap from stacking
                    // another menu dialog while one is open; the click sound has already played by
                    // this point.
                    val currentMenu = menuButton.stage.root.findActor<Actor>("menuDialog")
                    if (currentMenu != null) return
                    val menu = GameMenu(assets, game, Scene2DSkin.defaultSkin)
                    scene2d.storeActor(menu)
                    menu.setDismissCallback(MenuDismissAction)
                    menu.setName("menuDialog")
                    menu.show(menuButton.stage)
                    // pause here is balanced by resume in the dismiss action registered above.
                    GameManager.obtain().pause()
                }
            }
        })
        settingsButton = KImageButton(Scene2DSkin.defaultSkin, "settings")
        storeActor(settingsButton)
        if (settingsButton.style.up is TextureRegionDrawable) {
            settingsButton.style.up = (settingsButton.style.up as TextureRegionDrawable).tint(Color.valueOf("#FEFEFE"))
        }
        if (settingsButton.style.down == null) {
            settingsButton.style.down =
                ShaderDrawable(
                    settingsButton.style.up as SpriteDrawable,
                    atlas.getSprite("ic_pressed").apply { setColor(Color.valueOf("#FFFFFF30")) }
                )
        }
        settingsButton.addListener(object :
            ClickListener() {
            override fun clicked(event: InputEvent, x: Float, y: Float) {
                if (!GameManager.obtain().isWinMode && !GameManager.obtain().isAutoPlaying) {
                    SoundManager.Companion.getInstance().playSound(SoundEffect.CLICK)
                    val currentMenu = settingsButton.stage.root.findActor<Actor>("settingsDialog")
                    if (currentMenu != null) return
                    // Unlike the menu dialog, this one receives the toolbar itself and is attached
                    // with a fade rather than shown.
                    val menu = SettingsScreen(assets, game, this@GameToolbar, Scene2DSkin.defaultSkin)
                    scene2d.storeActor(menu)
                    menu.setDismissCallback(SettingsDismissAction)
                    menu.setName("settingsDialog")
                    menu.attachWithFade(settingsButton.stage)
                    GameManager.obtain().pause()
                }
            }
        })
        undoButton = KImageButton(Scene2DSkin.defaultSkin, "undo")
        storeActor(undoButton)
        if (undoButton.style.up is TextureRegionDrawable) {
            undoButton.style.up = (undoButton.style.up as TextureRegionDrawable).tint(Color.valueOf("#FEFEFE"))
        }
        if (undoButton.style.down == null) {
            undoButton.style.down =
                ShaderDrawable(
                    undoButton.style.up as SpriteDrawable,
                    atlas.getSprite("ic_pressed").apply { setColor(Color.valueOf("#FFFFFF30")) }
                )
        }
        // A disabled image derived from the up image lets the button draw faded while isDisabled
        // is true.
        if (undoButton.style.disabled == null) {
            undoButton.style.disabled = (undoButton.style.up as SpriteDrawable).tint(Color.valueOf("#FFFFFF50"))
        }
        undoButton.addListener(object : ClickListener() {
            override fun clicked(event: InputEvent, x: Float, y: Float) {
                // Undo is also refused when undoButton.isDisabled holds; the click sound plays only
                // after the undo request.
                if (GameManager.obtain().isWinMode || GameManager.obtain().isAutoPlaying || undoButton.isDisabled) return
                GameManager.obtain().requestUndo()
                SoundManager.Companion.getInstance().playSound(SoundEffect.CLICK)
            }
        })
        newButton = KImageButton(Scene2DSkin.defaultSkin, "new")
        storeActor(newButton)
        if (newButton.style.up is TextureRegionDrawable) {
            newButton.style.up = (newButton.style.up as TextureRegionDrawable).tint(Color.valueOf("#FEFEFE"))
        }
        if (newButton.style.down == null) {
            newButton.style.down =
                ShaderDrawable(
                    newButton.style.up as SpriteDrawable,
                    atlas.getSprite("ic_pressed").apply { setColor(Color.valueOf("#FFFFFF30")) }
                )
        }
        newButton.addListener(object : ClickListener() {
            override fun clicked(event: InputEvent, x: Float, y: Float) {
                if (!GameManager.obtain().isWinMode && !GameManager.obtain().isAutoPlaying) {
                    // When the new-game dialog is already open, nothing opens and nothing is
                    // paused, but the click sound below still plays.
                    val currentMenu = newButton.stage.root.findActor<Actor>("newGameDialog")
                    if (currentMenu == null) {
                        val menu = MainMenu(assets, Scene2DSkin.defaultSkin)
                        scene2d.storeActor(menu)
                        menu.setDismissCallback(NewGameDismissAction)
                        menu.setName("newGameDialog")
                        menu.show(newButton.stage)
                        GameManager.obtain().pause()
                    }
                    SoundManager.Companion.getInstance().playSound(SoundEffect.CLICK)
                }
            }
        })
        timerLabel = Label("", Scene2DSkin.defaultSkin, "default")
        storeActor(timerLabel)
        timerLabel.setColor(Color.valueOf("#FEFEFE"))
        timerLabel.setFontScale(CardLayout.instance.padding)
        // A missing key defaults to visible; show_scores below follows the same rule.
        timerLabel.setVisible(if (prefs.contains("show_timer")) prefs.getBoolean("show_timer") else true)
        scoreLabel = Label("", Scene2DSkin.defaultSkin, "default")
        storeActor(scoreLabel)
        scoreLabel.setColor(Color.valueOf("#FEFEFE"))
        scoreLabel.setFontScale(CardLayout.instance.padding)
        scoreLabel.setVisible(if (prefs.contains("show_scores")) prefs.getBoolean("show_scores") else true)
        // With transform off, children draw without the group's scale or rotation matrix, so the
        // positions set in layout are plain offsets from the group.
        setTransform(false)
    }

    /**
     * Places every child on each layout pass using prefWidth and prefHeight rather than the actual
     * size. Example with h = 100 and w = 1000: buttonSize = 78.6, gap = 20, y = 10.7; menu sits at
     * x 20, settings at 901.4, new at 802.8 and undo at 704.2, each one buttonSize + gap further
     * left.
     */
    override fun layout() {
        val w = prefWidth
        val h = prefHeight
        val buttonSize = 0.786f * h
        background.setSize(w, h)
        menuButton.setSize(buttonSize, buttonSize)
        undoButton.setSize(buttonSize, buttonSize)
        newButton.setSize(buttonSize, buttonSize)
        settingsButton.setSize(buttonSize, buttonSize)
        // Labels are sized to their current text, so a longer timer or score string moves the
        // score on the next layout.
        timerLabel.setSize(timerLabel.prefWidth, timerLabel.prefHeight)
        scoreLabel.setSize(scoreLabel.prefWidth, scoreLabel.prefHeight)
        background.setPosition(0f, 0f)
        val gap = 0.2f * h
        val y = (h - buttonSize) / 2f
        menuButton.setPosition(gap, y)
        settingsButton.setPosition(w - gap - buttonSize, y)
        newButton.setPosition(w - 2 * gap - 2 * buttonSize, y)
        val undoX = w - 3 * gap - 3 * buttonSize
        undoButton.setPosition(undoX, y)
        // When isPersian is set, the labels are right-aligned against the button group; otherwise
        // they start just right of the menu button.
        if (GameConfigKt.isPersian()) {
            // labels are placed to the left of the right-hand buttons
            val timerX = if (undoButton.isVisible) undoX - 4 * gap else w - gap - buttonSize - 2 * gap
            // timerX is the timer's right edge: with undo visible and the numbers above, 704.2 −
            // 80 = 624.2, and the label extends leftward by its own width.
            timerLabel.setPosition(timerX - timerLabel.width, h / 2f - timerLabel.height / 2f)
            // The score sits left of the timer, shifting by the timer's width plus two gaps only
            // when timerLabel.isVisible holds.
            scoreLabel.setPosition(
                timerX - scoreLabel.width - (if (timerLabel.isVisible) 2 * gap + timerLabel.width else 0f),
                h / 2f - timerLabel.height / 2f
            )
        } else {
            val hCenter = h / 2f
            // In the example the timer starts at 78.6 + 100 = 178.6, five gaps past the menu
            // button's width; the score follows after the timer's width plus 40, or starts at
            // 178.6 when the timer is hidden.
            timerLabel.setPosition(buttonSize + gap + 4 * gap, hCenter - timerLabel.height / 2f)
            scoreLabel.setPosition(
                timerLabel.x + (if (timerLabel.isVisible) timerLabel.width + 2 * gap else 0f),
                hCenter - timerLabel.height / 2f
            )
        }
    }

    /**
     * Singleton callback that only resumes GameManager, balancing the pause issued when the menu
     * opened; invoke forwards to dismiss.
     */
    private object MenuDismissAction : Function0<Unit> {
        fun dismiss() {
            GameManager.obtain().resume()
        }

        override fun invoke() {
            dismiss()
        }
    }

    /**
     * Same resume-on-dismiss behavior as MenuDismissAction, paired with the pause in the settings
     * click handler.
     */
    private object SettingsDismissAction : Function0<Unit> {
        fun dismiss() {
            GameManager.obtain().resume()
        }

        override fun invoke() {
            dismiss()
        }
    }

    /**
     * Resumes the game after the new-game dialog closes, paired with the pause that happens only
     * when that dialog was actually opened.
     */
    private object NewGameDismissAction : Function0<Unit> {
        fun dismiss() {
            GameManager.obtain().resume()
        }

        override fun invoke() {
            dismiss()
        }
    }

}
