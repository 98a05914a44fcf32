/*
 * A modal new-game dialog drawn over the stage. It has a dimming overlay and a panel with a header
 * band, title, close button, three-card and hard-mode toggle rows, and a start button. The init
 * block builds and styles each actor and registers it through storeActor, and it loads both
 * switches from stored preferences and writes them back on every toggle. show records the stage's
 * outside keyboard and scroll focus, stretches the dialog over the stage and takes focus, and
 * layout positions the actors from CardLayout metrics. hide returns that focus and either removes
 * the dialog at once or blocks touches while a closing action runs before removing it.
 */
package io.github.lorlevio.solitaire.ui.dialog

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.Preferences
import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.math.Interpolation
import com.badlogic.gdx.scenes.scene2d.Action
import com.badlogic.gdx.scenes.scene2d.Actor
import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.InputListener
import com.badlogic.gdx.scenes.scene2d.Stage
import com.badlogic.gdx.scenes.scene2d.actions.Actions
import com.badlogic.gdx.scenes.scene2d.ui.Image
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.scenes.scene2d.ui.Skin
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable
import com.badlogic.gdx.utils.Align
import io.github.lorlevio.solitaire.game.GameManager
import io.github.lorlevio.solitaire.layout.CardLayout
import io.github.lorlevio.solitaire.layout.rendering.ShaderDrawable
import io.github.lorlevio.solitaire.assets.Language
import io.github.lorlevio.solitaire.assets.Localizer
import io.github.lorlevio.solitaire.assets.TextKey
import io.github.lorlevio.solitaire.assets.GameConfigKt.isPersian
import io.github.lorlevio.solitaire.ui.ScalableMenuButton
import io.github.lorlevio.solitaire.ui.ToggleListener
import io.github.lorlevio.solitaire.ui.ToggleSwitch
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener
import ktx.assets.async.AssetStorage
import ktx.scene2d.KImageButton
import ktx.scene2d.Scene2DSkin
import ktx.preferences.set
import kotlin.math.min

internal class MainMenu(private val assets: AssetStorage, skin: Skin) : BaseDialog() {

    /**
     * Set in show only when the focused actor lies outside this dialog. In hide it is dropped if
     * it has since left the stage, and otherwise handed back.
     */
    private var savedKeyboardFocus: Actor? = null
    private var savedScrollFocus: Actor? = null
    /**
     * Shared preference store where the two switch states persist under the keys "tree_cards" and
     * "hard_mode".
     */
    private val prefs: Preferences = Gdx.app.getPreferences("solitaire-prefs")
    /**
     * A single instance is kept so that show can remove exactly the capture listener that hide
     * added.
     */
    private val inputBlocker: InputBlocker = InputBlocker()
    /**
     * Covers the whole stage behind the panel. A click on it goes to handleClick, the same as the
     * close button.
     */
    private val overlay: Image = Image(Scene2DSkin.defaultSkin.getRegion("blank"))
    private val menuBackground: Image
    private val headerBar: Image
    private val headerLowerHalf: Image
    private val closeButton: KImageButton
    private val titleLabel: Label
    private val threeCardsLabel: Label
    private val threeCardsSwitch: ToggleSwitch
    private val hardModeLabel: Label
    private val hardModeSwitch: ToggleSwitch
    private val startButton: ScalableMenuButton

    /**
     * Worked example: card scale 1, topMargin 60 and a 400x600 stage give menuWidth = min(300,
     * 360) = 300 and menuHeight = 330. They also give x = 50, y = 135, gap = 30, rowHeight = 60,
     * switchHeight = 30 and a close button about 47 units square.
     */
    override fun layout() {
        val cardScale = CardLayout.instance.scale
        // The 0.9 factor keeps a 10% margin on narrow stages, where 300 scaled units would not
        // fit.
        val menuWidth = min(300 * cardScale, prefWidth * 0.9f)
        // Rows are spaced in row heights down from the top. The header band is 1 row, hard mode
        // sits at 2, three cards at 3 and start at 4.5, which leaves 1 row below the start
        // button.
        val menuHeight: Float = CardLayout.instance.topMargin * 5.5f
        val x = (prefWidth - menuWidth) / 2
        val y = (prefHeight - menuHeight) / 2
        val halfWidth = menuWidth / 2
        val gap = menuWidth * 0.1f
        val closeButtonSize = CardLayout.instance.topMargin * 0.786f
        val rowHeight = CardLayout.instance.topMargin
        val switchHeight: Float = CardLayout.instance.topMargin * 0.5f
        overlay.setSize(prefWidth, prefHeight)
        menuBackground.setSize(menuWidth, menuHeight)
        headerBar.setSize(menuWidth, rowHeight)
        headerLowerHalf.setSize(menuWidth, rowHeight / 2f)
        closeButton.setSize(closeButtonSize, closeButtonSize)
        threeCardsSwitch.prefHeight = switchHeight
        hardModeSwitch.prefHeight = switchHeight
        // Preferred heights are set before layout() so each switch lays out at its new height.
        threeCardsSwitch.layout()
        hardModeSwitch.layout()
        // Labels are sized to their preferred size first because the mirrored branch reads width
        // and height to right-align them.
        titleLabel.setSize(titleLabel.prefWidth, titleLabel.prefHeight)
        threeCardsLabel.setSize(threeCardsLabel.prefWidth, threeCardsLabel.prefHeight)
        hardModeLabel.setSize(hardModeLabel.prefWidth, hardModeLabel.prefHeight)
        startButton.layout()
        overlay.setPosition(0f, 0f)
        menuBackground.setPosition(x, y)
        headerBar.setPosition(x, y + menuHeight - rowHeight)
        // This sits at the same y as headerBar but is half as tall, so a plain region covers the
        // lower half of the header band.
        headerLowerHalf.setPosition(x, y + menuHeight - rowHeight)
        // The close button is right-aligned with a 0.2 row-height margin and centred vertically in
        // the header band.
        closeButton.setPosition(
            x + menuWidth - rowHeight * 0.2f - closeButtonSize,
            y + menuHeight - rowHeight + (rowHeight - closeButtonSize) / 2
        )
        titleLabel.setPosition(
            x + halfWidth - titleLabel.prefWidth / 2,
            y + menuHeight - rowHeight / 2 - titleLabel.prefHeight / 2
        )
        // When isPersian is set, the rows are mirrored: labels go right-aligned and switches go
        // on the left. Otherwise labels are on the left and switches on the right.
        if (isPersian()) {
            // With the example numbers, the panel top is 465, so this label centres at 465 - 60 -
            // 120 = 285. The hard-mode row centres at 345.
            threeCardsLabel.setPosition(
                x + (menuWidth - gap) - threeCardsLabel.width,
                y + menuHeight - rowHeight - 2 * rowHeight - threeCardsLabel.height / 2
            )
            // Each switch is centred vertically on its label's centre rather than on the row line,
            // so labels of different heights still line up with their switch.
            threeCardsSwitch.setPosition(
                x + gap,
                threeCardsLabel.y + threeCardsLabel.height / 2 - switchHeight / 2
            )
            hardModeLabel.setPosition(
                x + (menuWidth - gap) - hardModeLabel.width,
                y + menuHeight - rowHeight - rowHeight - hardModeLabel.height / 2
            )
            hardModeSwitch.setPosition(
                x + gap,
                hardModeLabel.y + hardModeLabel.height / 2 - switchHeight / 2
            )
        } else {
            threeCardsLabel.setPosition(
                x + gap,
                y + menuHeight - rowHeight - 2 * rowHeight - threeCardsLabel.height / 2
            )
            // The switch's right edge sits gap inside the panel edge, using prefWidth because the
            // switch is not given an explicit width here.
            threeCardsSwitch.setPosition(
                x + (menuWidth - gap) - threeCardsSwitch.prefWidth,
                threeCardsLabel.y + threeCardsLabel.height / 2 - switchHeight / 2
            )
            hardModeLabel.setPosition(
                x + gap,
                y + menuHeight - rowHeight - rowHeight - hardModeLabel.height / 2
            )
            hardModeSwitch.setPosition(
                x + (menuWidth - gap) - hardModeSwitch.prefWidth,
                hardModeLabel.y + hardModeLabel.height / 2 - switchHeight / 2
            )
        }
        // In the example the button centres at 465 - 270 = 195, which is one row of 60 above the
        // panel bottom at 135.
        startButton.setPosition(
            x + halfWidth - startButton.prefWidth / 2,
            y + menuHeight - rowHeight - 3.5f * rowHeight - startButton.prefHeight / 2
        )
    }

    /**
     * Hides through the animated path, so touches stay blocked for the 0.2 second fade.
     */
    override fun performAction() {
        hide(Actions.fadeOut(.2f, Interpolation.fade))
    }

    /**
     * Routes a click on the close button to the dialog's handleClick. The stored actor is not
     * read.
     */
    class CloseClickListener(private val actor: Actor, private val menu: MainMenu) :
        ClickListener() {
        override fun clicked(event: InputEvent, x: Float, y: Float) {
            menu.handleClick()
        }
    }

    /**
     * Same routing as CloseClickListener, for clicks on the dimmed area outside the panel.
     */
    class OverlayClickListener(private val actor: Actor, private val menu: MainMenu) :
        ClickListener() {
        override fun clicked(event: InputEvent, x: Float, y: Float) {
            menu.handleClick()
        }
    }

    /** Prevents clicks from passing through the dialog.  */
    internal class InputBlocker : InputListener() {
        /**
         * Because it is installed as a capture listener on the dialog, it runs before any child
         * sees the touch. Cancelling stops the event there, and returning false means this
         * listener takes no touch focus.
         */
        override fun touchDown(
            event: InputEvent,
            x: Float,
            y: Float,
            pointer: Int,
            button: Int
        ): Boolean {
            event.cancel()
            return false
        }
    }

    /**
     * The order matters: focus is given back before the closing action starts, so other actors can
     * take input even while the dialog is still fading.
     */
    override fun hide(action: Action?) {
        // Hands keyboard and scroll focus back to the actors that had it before the dialog was shown
        fun restorePreviousUIState() {
            stage?.let {
                // A saved actor that has left the stage is forgotten, so focus becomes null
                // instead of pointing at a detached actor.
                if (savedKeyboardFocus?.stage == null) savedKeyboardFocus = null
                // Focus is only restored if nothing holds it or the dialog still does. Focus that
                // moved to another actor meanwhile is left alone.
                if (it.keyboardFocus == null || it.keyboardFocus.isDescendantOf(this)) it.setKeyboardFocus(
                    savedKeyboardFocus
                )
                if (savedScrollFocus?.stage == null) savedScrollFocus = null
                if (it.scrollFocus == null || it.scrollFocus.isDescendantOf(this)) it.setScrollFocus(
                    savedScrollFocus
                )
            }
        }

        super.hide(action)
        restorePreviousUIState()
        if (action != null) {
            addCaptureListener(inputBlocker) //Block touches while the hide action runs
            // The blocker is a capture listener, hence true in removeListener. It comes off only
            // after the action finishes, and the dialog is then removed from its parent.
            addAction(
                Actions.sequence(
                    action,
                    Actions.removeListener(inputBlocker, true),
                    Actions.removeActor()
                )
            )
        } else {
            // With no action the dialog leaves the stage immediately, as the start button's
            // handler needs before starting a game.
            remove()
        }
    }

    fun getAssets() = assets

    fun getPrefs() = prefs

    /**
     * Starts fully transparent and fades in over 0.2 seconds.
     */
    fun show(stage: Stage) {
        show(
            stage,
            Actions.sequence(
                Actions.alpha(0f),
                Actions.fadeIn(.2f, Interpolation.fade)
            )
        )
    }

    // Shows the dialog on the given stage, remembering the previous keyboard and scroll focus
    fun show(stage: Stage, action: Action?) {
        // The dialog takes the full stage size, so the overlay fills the screen and layout centres
        // the panel within it.
        prefWidth = stage.width
        prefHeight = stage.height
        // Clearing actions and the blocker cancels a hide sequence that may still be running.
        // Otherwise a re-shown dialog could be removed or stay unclickable once that sequence
        // finished.
        clearActions()
        removeCaptureListener(inputBlocker)
        savedKeyboardFocus = null
        // Focus already inside the dialog is not saved, so hide never restores focus to the dialog
        // itself.
        stage.keyboardFocus?.let { if (!it.isDescendantOf(this)) savedKeyboardFocus = it }
        savedScrollFocus = null
        stage.scrollFocus?.let { if (!it.isDescendantOf(this)) savedScrollFocus = it }
        stage.addActor(this)
        pack()
        // Touches in progress on other actors are cancelled so they stop receiving drags once the
        // dialog covers them.
        stage.cancelTouchFocus()
        stage.setKeyboardFocus(this)
        stage.setScrollFocus(this)
        if (action != null) addAction(action)
    }

    init {
        storeActor(overlay)
        overlay.color = Color.valueOf("#00000080")
        overlay.addListener(OverlayClickListener(overlay, this))
        menuBackground = Image(Scene2DSkin.defaultSkin.getRegion("menu_bg"))
        storeActor(menuBackground)
        menuBackground.color = Color.valueOf("#00324d")
        headerBar = Image(Scene2DSkin.defaultSkin.getRegion("menu_bg"))
        storeActor(headerBar)
        headerBar.color = Color.valueOf("#0071a5")
        headerLowerHalf = Image(Scene2DSkin.defaultSkin.getRegion("blank"))
        storeActor(headerLowerHalf)
        headerLowerHalf.color = Color.valueOf("#0071a5")
        closeButton = KImageButton(Scene2DSkin.defaultSkin, "close")
        storeActor(closeButton)
        //Tint the close button and give it a pressed state
        val up = closeButton.style.up
        // Only a TextureRegionDrawable is tinted. Other drawable types keep the skin's look.
        if (up is TextureRegionDrawable) {
            closeButton.style.up = up.tint(Color.valueOf("#FEFEFE"))
        }
        // A pressed state is built only when the skin style lacks one. The cast needs up to be a
        // SpriteDrawable, which tint produces from a TextureRegionDrawable.
        if (closeButton.style.down == null) {
            closeButton.style.down = ShaderDrawable(
                closeButton.style.up as SpriteDrawable,
                skin.getSprite("ic_pressed").apply {
                    color = Color.valueOf("#FFFFFF30")
                }
            )
        }
        closeButton.addListener(CloseClickListener(closeButton, this))

        titleLabel = Label(
            Localizer.get(assets.get(Language.LANG.bundle), TextKey.new_game),
            Scene2DSkin.defaultSkin,
            "default"
        )
        storeActor(titleLabel)
        // Label text scales by the layout's cornerRadius, so text size tracks the card metrics.
        titleLabel.setFontScale(CardLayout.instance.cornerRadius)
        titleLabel.setAlignment(Align.center)
        threeCardsLabel = Label(
            Localizer.get(assets.get(Language.LANG.bundle), TextKey.three_cards),
            Scene2DSkin.defaultSkin,
            "default"
        )
        storeActor(threeCardsLabel)
        threeCardsLabel.setFontScale(CardLayout.instance.cornerRadius)
        threeCardsLabel.setAlignment(Align.center)
        threeCardsSwitch = ToggleSwitch(Scene2DSkin.defaultSkin)
        storeActor(threeCardsSwitch)
        threeCardsSwitch.setAssets(assets)
        // Each toggle is written and flushed immediately, so the choice is already stored when a
        // game starts.
        threeCardsSwitch.setListener(object : ToggleListener {
                override fun onStateChanged(state: Boolean) {
                    prefs["tree_cards"] = state
                    prefs.flush()
                }
            })
        // The switch starts from the stored value, or off when the key has never been written.
        threeCardsSwitch.setOn(prefs.getBoolean("tree_cards", false))

        hardModeLabel =
            Label(Localizer.get(assets.get(Language.LANG.bundle), TextKey.hard_mode), Scene2DSkin.defaultSkin, "default")
        storeActor(hardModeLabel)
        hardModeLabel.setFontScale(CardLayout.instance.cornerRadius)
        hardModeLabel.setAlignment(Align.center)
        hardModeSwitch = ToggleSwitch(Scene2DSkin.defaultSkin)
        storeActor(hardModeSwitch)
        hardModeSwitch.setAssets(assets)
        // Same persistence as the three-card switch, under the "hard_mode" key.
        hardModeSwitch.setListener(object : ToggleListener {
                override fun onStateChanged(state: Boolean) {
                    prefs["hard_mode"] = state
                    prefs.flush()
                }
            })
        hardModeSwitch.setOn(prefs.getBoolean("hard_mode", false))

        startButton = ScalableMenuButton(
            Localizer.get(assets.get(Language.LANG.bundle), TextKey.start), "#0071a5", 0.8f, Scene2DSkin.defaultSkin
        ).apply {
                // The dialog is removed without animation before GameManager starts the game.
                setOnClick(object : io.github.lorlevio.solitaire.ui.Action {
                    override fun invoke() {
                        this@MainMenu.hide(null)
                        GameManager.obtain().startGame()
                    }
                })
                // Horizontal padding is 5 or 6 units per card scale, depending on isPersian.
                setPaddingX((if (isPersian()) 5 else 6) * CardLayout.instance.scale)
            }
        storeActor(startButton)
        // Turning off transform makes the group draw its children without applying its own
        // transform, so any scale or rotation set on the dialog has no effect on drawing.
        setTransform(false)
    }
}
