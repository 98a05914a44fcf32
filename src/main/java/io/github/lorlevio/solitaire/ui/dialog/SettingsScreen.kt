/*
 * Shows a settings dialog over the stage. It dims the whole screen and draws a centred panel whose
 * header holds a sound on/off pair, a title and a close button, followed by six preference rows
 * that are each either a toggle switch or a selector. Each row reads its starting value from the
 * shared "solitaire-prefs" Preferences. On change it stores and flushes the new value, then calls
 * the row's handler, which applies it to the toolbar, CardLayout, GameManager or the callbacks.
 * attach saves any focus held outside the dialog and takes focus itself; hide gives that focus
 * back and swallows touches until the fade-out finishes and the dialog is removed.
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
import com.kotcrab.vis.ui.layout.FloatingGroup
import io.github.lorlevio.solitaire.GameCallbacks
import io.github.lorlevio.solitaire.layout.CardLayout
import io.github.lorlevio.solitaire.layout.SoundManager
import io.github.lorlevio.solitaire.layout.rendering.ShaderDrawable
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener
import io.github.lorlevio.solitaire.ui.GameToolbar
import io.github.lorlevio.solitaire.ui.LevelSelector
import io.github.lorlevio.solitaire.ui.SelectionListener
import io.github.lorlevio.solitaire.ui.ToggleListener
import io.github.lorlevio.solitaire.ui.ToggleSwitch
import io.github.lorlevio.solitaire.assets.Language
import io.github.lorlevio.solitaire.assets.Localizer
import io.github.lorlevio.solitaire.assets.SoundEffect
import io.github.lorlevio.solitaire.assets.TextKey
import io.github.lorlevio.solitaire.assets.GameConfigKt.isPersian
import io.github.lorlevio.solitaire.assets.GameConfigKt.setTapToMove
import io.github.lorlevio.solitaire.game.GameManager
import ktx.assets.async.AssetStorage
import ktx.preferences.set
import ktx.scene2d.KImageButton
import ktx.scene2d.Scene2DSkin
import kotlin.math.min

/**
 * The passed skin is used only for tinting buttons and for the pressed sprite; the header and rows
 * are built from Scene2DSkin.defaultSkin. The callbacks object is used only for orientation
 * changes and may be null.
 */
class SettingsScreen(
    val assets: AssetStorage,
    var listener: GameCallbacks?,
    val toolbar: GameToolbar,
    skin: Skin
) : BaseDialog() {

    /**
     * Holds one row's description. label, type, prefKey and defaultValue are filled in when the
     * list is built, while labelActor and control are set later by buildRow, so reading those two
     * earlier throws UninitializedPropertyAccessException.
     */
    class SettingItem(private val name: String) {
        enum class ItemType {
            TOGGLE,
            SPINNER
        }

        lateinit var label: TextKey
        lateinit var type: ItemType
        /**
         * Only SPINNER rows set this; buildRow dereferences it with !! for that type.
         */
        var options: ArrayList<String>? = null
        lateinit var prefKey: String
        /**
         * A Boolean for TOGGLE rows and a String for SPINNER rows; buildRow casts it to match the
         * type when the preference key is absent.
         */
        lateinit var defaultValue: Any
        lateinit var control: FloatingGroup
        /**
         * Receives the new value after it has already been stored and flushed.
         */
        var onChange: ((Any?) -> Unit)? = null
        lateinit var labelActor: Label
    }

    private val dimBackground: Image
    private val menuBackground: Image
    private val headerBar: Image
    private val headerLowerHalf: Image
    private val closeButton: KImageButton
    val soundOnButton: KImageButton
    val soundOffButton: KImageButton
    private val titleLabel: Label
    /**
     * An actor outside this dialog that held keyboard focus when attach ran; hide hands focus back
     * to it.
     */
    private var savedKeyboardFocus: Actor? = null
    private var savedScrollFocus: Actor? = null
    /**
     * Shared with the sound button listeners, which write the "sound" key directly.
     */
    val prefs: Preferences = Gdx.app.getPreferences("solitaire-prefs")

    // Swallows touches while the dialog is being hidden.
    private var touchBlocker: InputListener = CancelTouchListener()

    /**
     * First accessed in init, so the rows exist before any layout. List order is the top-to-bottom
     * row order, and each handler is a bound reference to a private method at the end of the
     * class.
     */
    val items: ArrayList<SettingItem> by lazy {
        java.util.ArrayList<SettingItem>(6).also { result ->
            val toggleType = SettingItem.ItemType.TOGGLE
            val scoreItem = SettingItem(
                "score",
            ).also {
                it.label = TextKey.show_score
                it.type = toggleType
                it.prefKey = "show_scores"
                it.defaultValue = true
                it.onChange = this::showScore
            }
            result.add(scoreItem)
            val timerItem = SettingItem(
                "timer",
            ).also {
                it.label = TextKey.show_timer
                it.type = toggleType
                it.prefKey = "show_timer"
                it.defaultValue = true
                it.onChange = this::showTimer
            }
            result.add(timerItem)
            val tapItem = SettingItem(
                "tap_to_move",
            ).also {
                it.label = TextKey.tap_to_move
                it.type = toggleType
                it.prefKey = "tap_to_move"
                it.defaultValue = true
                it.onChange = this::tapToMove
            }
            result.add(tapItem)
            val handedItem = SettingItem(
                "left_handed",
            ).also {
                it.label = TextKey.left_handed_layout
                it.type = toggleType
                it.prefKey = "left_handed_layout"
                it.defaultValue = false
                it.onChange = this::leftHandedLayout
            }
            result.add(handedItem)
            val spinnerType = SettingItem.ItemType.SPINNER

            val rotationItem = SettingItem(
                "orientation",
            ).also {
                it.label = TextKey.orientation
                it.type = spinnerType
                it.options = arrayListOf("ic_auto_rotate", "ic_portrait", "ic_landscape")
                it.prefKey = "orientation"
                it.defaultValue = "ic_auto_rotate"
                it.onChange = this::orientation
            }
            result.add(rotationItem)
            val layoutItem = SettingItem(
                "landscape_layout",
            ).also {
                it.label = TextKey.landscape_layout
                it.type = spinnerType
                it.options = arrayListOf("ic_landscape_layout_1", "ic_landscape_layout_2")
                it.prefKey = "landscape_layout"
                it.defaultValue = "ic_landscape_layout_2"
                it.onChange = this::landscapeLayout
            }
            result.add(layoutItem)
        }
    }

    /**
     * The sound on and sound off buttons share one position in layout, and only one is visible at
     * a time, chosen by the stored "sound" flag.
     */
    init {
        val defaultSkin = Scene2DSkin.defaultSkin
        dimBackground = Image(defaultSkin.getDrawable("blank"))
        storeActor(dimBackground)
        dimBackground.color = Color.valueOf("#00000080")
        // A click anywhere on the full-screen dim layer goes to handleClick, the same call the
        // close button makes.
        dimBackground.addListener(BackgroundClickListener(dimBackground, this))
        menuBackground = Image(defaultSkin.getDrawable("menu_bg"))
        storeActor(menuBackground)
        menuBackground.color = Color.valueOf("#00324d")
        headerBar = Image(defaultSkin.getDrawable("menu_bg"))
        storeActor(headerBar)
        headerBar.color = Color.valueOf("#0071a5")
        headerLowerHalf = Image(defaultSkin.getDrawable("blank"))
        storeActor(headerLowerHalf)
        headerLowerHalf.color = Color.valueOf("#0071a5")
        closeButton = KImageButton(defaultSkin, "close")
        storeActor(closeButton)
        tintButton(closeButton, "#FEFEFE", skin)
        closeButton.addListener(CloseClickListener(closeButton, this))
        soundOnButton = KImageButton(defaultSkin, "sound_on")
        storeActor(soundOnButton)
        tintButton(soundOnButton, "#FEFEFE", skin)
        soundOnButton.isVisible = readSoundPref()
        soundOnButton.addListener(SoundOnClickListener(soundOnButton, this))
        soundOffButton = KImageButton(defaultSkin, "sound_off")
        storeActor(soundOffButton)
        tintButton(soundOffButton, "#FEFEFE", skin)
        soundOffButton.isVisible = !readSoundPref()
        soundOffButton.addListener(SoundOffClickListener(soundOffButton, this))
        titleLabel = Label(Localizer.get(assets.get(Language.LANG.bundle), TextKey.settings), defaultSkin, "default")
        storeActor(titleLabel)
        // The title and row labels scale their font by CardLayout's cornerRadius value.
        titleLabel.setFontScale(CardLayout.instance.cornerRadius)
        titleLabel.setAlignment(Align.center)
        // Children are drawn without applying this group's own transform.
        setTransform(false)
        for (item in items) {
            buildRow(item, defaultSkin)
        }
    }

    // Tints the up drawable and adds a pressed overlay when the style has none.
    private fun tintButton(button: KImageButton, colorStr: String, skin: Skin) {
        val upValue = button.style.up
        if (upValue is TextureRegionDrawable) {
            button.style.up = upValue.tint(Color.valueOf(colorStr))
        }
        // ShaderDrawable needs a SpriteDrawable. libGDX's TextureRegionDrawable.tint returns one,
        // so after the branch above the cast holds; an up drawable of any other kind would make it
        // throw ClassCastException.
        if (button.style.down == null) {
            val upDrawable = button.style.up as SpriteDrawable
            button.style.down = ShaderDrawable(upDrawable, skin.getSprite("ic_pressed").apply { setColor(Color.valueOf("#FFFFFF30")) })
        }
    }

    private fun readSoundPref(): Boolean {
        // Sound counts as on when the key has never been stored.
        return prefs.getBoolean("sound", true)
    }

    /**
     * Creates the label and the control for one row, sets the control's starting value from the
     * stored preference or the row's default, and wires the control's callback to store, flush,
     * then call onChange.
     */
    private fun buildRow(item: SettingItem, skin: Skin) {
        val text = Localizer.get(assets.get(Language.LANG.bundle), item.label)
        val label = Label(text, skin, "default")
        storeActor(label)
        label.setFontScale(CardLayout.instance.cornerRadius)
        item.labelActor = label
        when (item.type) {
            SettingItem.ItemType.TOGGLE -> {
                val toggle = ToggleSwitch(skin)
                storeActor(toggle)
                toggle.setAssets(assets)
                // contains is checked first so that a missing key yields the row's own default
                // rather than getBoolean's false.
                val value = if (prefs.contains(item.prefKey)) prefs.getBoolean(item.prefKey) else item.defaultValue as Boolean
                toggle.setOn(value)
                toggle.setListener(object : ToggleListener {
                    override fun onStateChanged(on: Boolean) {
                        prefs[item.prefKey] = on
                        prefs.flush()
                        item.onChange?.invoke(on)
                    }
                })
                item.control = toggle
            }
            SettingItem.ItemType.SPINNER -> {
                val options = item.options!!
                val select = LevelSelector(options, skin)
                storeActor(select)
                select.setAssets(assets)
                val current = if (prefs.contains(item.prefKey)) prefs.getString(item.prefKey) else item.defaultValue as String
                val index = options.indexOf(current)
                // A stored string that is not among the options gives -1, so selectIndex is
                // skipped and the selector keeps its own initial selection.
                if (index != -1) {
                    select.selectIndex(index)
                }
                select.setCallback(object : SelectionListener {
                    override fun onSelect(value: String) {
                        // The value is saved and flushed before onChange runs, so the handler acts
                        // on an already stored value.
                        prefs[item.prefKey] = value
                        prefs.flush()
                        item.onChange?.invoke(value)
                    }
                })
                item.control = select
            }
        }
    }

    override fun layout() {
        // The panel is at most 300 units wide and never wider than 90% of the stage width.
        // Example: scale 2 and prefWidth 500 give min(600, 450) = 450, and dialogX is (500 − 450)
        // / 2 = 25.
        val unit = CardLayout.instance.scale
        val dialogWidth = min(300 * unit, prefWidth * 0.9f)
        var sumHeight = 0.0f
        // Total height is a 1.6 unit-height band for the header, plus every row's label height,
        // plus one gap between each pair of rows. Example: topMargin 100, six 40 px labels, gap
        // 50 gives 160 + 240 + 250 = 650.
        sumHeight += CardLayout.instance.topMargin * 1.6f
        for (item in items) {
            sumHeight += when (item.type) {
                SettingItem.ItemType.TOGGLE, SettingItem.ItemType.SPINNER -> item.labelActor.prefHeight
            }
        }
        // Persian text uses a tighter row gap. With topMargin 100 the gap is 40 rather than 50.
        val gap = if (isPersian()) CardLayout.instance.topMargin * 0.4f else CardLayout.instance.topMargin * 0.5f
        // Six rows give five gaps, matching the layout loop, which adds a gap after every row but
        // the last.
        sumHeight += (items.size - 1) * gap
        val dialogX = (prefWidth - dialogWidth) / 2.0f
        // Centres the panel vertically; the result goes negative when the rows are taller than the
        // stage.
        val dialogY = (prefHeight - sumHeight) / 2.0f
        val sidePadding = CardLayout.instance.scale * 10
        val buttonSize = CardLayout.instance.topMargin * 0.786f
        dimBackground.setSize(prefWidth, prefHeight)
        menuBackground.setSize(dialogWidth, sumHeight)
        headerBar.setSize(dialogWidth, CardLayout.instance.topMargin)
        headerLowerHalf.setSize(dialogWidth, CardLayout.instance.topMargin / 2.0f)
        soundOnButton.setSize(buttonSize, buttonSize)
        soundOffButton.setSize(buttonSize, buttonSize)
        closeButton.setSize(buttonSize, buttonSize)
        titleLabel.setSize(titleLabel.prefWidth, titleLabel.prefHeight)
        dimBackground.setPosition(0.0f, 0.0f)
        menuBackground.setPosition(dialogX, dialogY)
        headerBar.setPosition(dialogX, dialogY + sumHeight - CardLayout.instance.topMargin)
        // This strip starts at the header's bottom edge and covers the lower half of the header
        // bar, where it meets the panel body.
        headerLowerHalf.setPosition(dialogX, dialogY + sumHeight - CardLayout.instance.topMargin)
        val buttonPadding = (CardLayout.instance.topMargin * 0.2f)
        // The button is centred in the header band. Example: topMargin 100 gives buttonSize 78.6,
        // so it sits 10.7 above the header's bottom edge.
        soundOffButton.setPosition(dialogX + buttonPadding, dialogY + sumHeight - CardLayout.instance.topMargin + (CardLayout.instance.topMargin - buttonSize) / 2)
        soundOnButton.setPosition(dialogX + buttonPadding, dialogY + sumHeight - CardLayout.instance.topMargin + (CardLayout.instance.topMargin - buttonSize) / 2)
        closeButton.setPosition(dialogX + dialogWidth - buttonPadding - buttonSize, dialogY + sumHeight - CardLayout.instance.topMargin + (CardLayout.instance.topMargin - buttonSize) / 2)
        // Centred horizontally in the panel, and vertically on the header's midline at half of
        // topMargin below the top.
        titleLabel.setPosition(dialogWidth / 2.0f + dialogX - titleLabel.width / 2.0f, dialogY + sumHeight - CardLayout.instance.topMargin / 2.0f - titleLabel.height / 2.0f)
        // Distance of the current row's center from the dialog's top edge.
        var itemOffset = CardLayout.instance.topMargin * 1.6f
        var index = 0
        for (item in items) {
            val label = item.labelActor
            label.setSize(label.prefWidth, label.prefHeight)
            val control = item.control
            if (item.type == SettingItem.ItemType.TOGGLE) {
                // Toggles are half of topMargin tall and selectors a full topMargin.
                // control.layout() then rearranges the control's children to that height before it
                // is positioned.
                control.prefHeight = CardLayout.instance.topMargin * 0.5f
            } else {
                control.prefHeight = CardLayout.instance.topMargin * 1.0f
            }
            control.layout()
            itemOffset += when (item.type) {
                SettingItem.ItemType.TOGGLE, SettingItem.ItemType.SPINNER -> {
                    val rowHeight = label.height
                    // rowCenter is read before this row's height is added. Example with dialogY 0,
                    // sumHeight 650, topMargin 100, 40 px labels and a gap of 50: the first centre
                    // is at 650 − 160 = 490, and the second at 650 − (160 + 40 + 50) = 400.
                    val rowCenter = dialogY + sumHeight - itemOffset
                    // In Persian the row is mirrored: the label hugs the right padding and the
                    // control sits at the left padding.
                    if (isPersian()) {
                        label.setPosition(dialogX + dialogWidth - sidePadding - label.width, rowCenter - label.height / 2.0f)
                        val controlHeight = when (item.type) {
                            SettingItem.ItemType.TOGGLE -> control.prefHeight
                            SettingItem.ItemType.SPINNER -> control.prefHeight
                        }
                        control.setPosition(dialogX + sidePadding, rowCenter - controlHeight / 2.0f)
                    } else {
                        label.setPosition(dialogX + sidePadding, rowCenter - label.height / 2.0f)
                        when (item.type) {
                            SettingItem.ItemType.TOGGLE, SettingItem.ItemType.SPINNER -> {
                                // Otherwise the label hugs the left padding and the control's
                                // right edge meets the right padding, using its preferred width.
                                control.setPosition(dialogX + dialogWidth - sidePadding - control.prefWidth, rowCenter - control.prefHeight / 2.0f)
                            }
                        }
                    }
                    rowHeight
                }
            }
            if (index < items.size - 1) itemOffset += gap
            index++
        }
    }

    override fun performAction() {
        // Fades the dialog out over 0.2 seconds; hide removes it once the fade ends.
        this.hide(Actions.fadeOut(0.2f, Interpolation.fade))
    }

    override fun hide(action: Action?) {
        super.hide(action)
        val currentStage = stage
        if (currentStage != null) {
            // A saved actor that has since left the stage is dropped rather than given focus.
            if (savedKeyboardFocus != null && savedKeyboardFocus!!.stage == null) {
                savedKeyboardFocus = null
            }
            val keyboardFocus = currentStage.keyboardFocus
            // Focus is handed back only when nothing holds it or the dialog itself does, so focus
            // moved to another actor in the meantime is kept.
            if (keyboardFocus == null || keyboardFocus.isDescendantOf(this)) {
                currentStage.setKeyboardFocus(savedKeyboardFocus)
            }
            if (savedScrollFocus != null && savedScrollFocus!!.stage == null) {
                savedScrollFocus = null
            }
            val scrollFocus = currentStage.scrollFocus
            if (scrollFocus == null || scrollFocus.isDescendantOf(this)) {
                currentStage.setScrollFocus(savedScrollFocus)
            }
        }
        // While the fade runs, touchBlocker captures and cancels touches on the dialog. The
        // sequence then removes the blocker and the dialog in that order; with no action the
        // dialog is removed at once.
        if (action != null) {
            addCaptureListener(touchBlocker)
            addAction(Actions.sequence(action, Actions.removeListener(touchBlocker, true), Actions.removeActor()))
        } else {
            remove()
        }
    }

    fun attachWithFade(stage: Stage) {
        this.attach(stage, Actions.sequence(Actions.alpha(0.0f), Actions.fadeIn(0.2f, Interpolation.fade)))
    }

    /**
     * Matches the stage size. It clears any actions still running, such as a fade-out from hide
     * that would otherwise remove the dialog, and clears the touch blocker, so attaching during a
     * hide works.
     */
    fun attach(stage: Stage, action: Action?) {
        prefWidth = stage.width
        prefHeight = stage.height
        clearActions()
        removeCaptureListener(touchBlocker)
        savedKeyboardFocus = null
        val keyboardFocus = stage.keyboardFocus
        // Only focus held outside this dialog is saved, so hide never restores focus to one of the
        // dialog's own children.
        if (keyboardFocus != null && !keyboardFocus.isDescendantOf(this)) {
            savedKeyboardFocus = keyboardFocus
        }
        savedScrollFocus = null
        val scrollFocus = stage.scrollFocus
        if (scrollFocus != null && !scrollFocus.isDescendantOf(this)) {
            savedScrollFocus = scrollFocus
        }
        stage.addActor(this)
        // Forces layout before the first draw, because sizes and positions are only set in layout.
        validate()
        // Stops touches already in progress on other actors, then points keyboard and scroll input
        // at this dialog.
        stage.cancelTouchFocus()
        stage.setKeyboardFocus(this)
        stage.setScrollFocus(this)
        if (action != null) {
            addAction(action)
        }
    }

    internal class CancelTouchListener : InputListener() {
        /**
         * Used as a capture listener, so a touch-down anywhere in the dialog is cancelled before
         * its children see it. Returning false takes no touch focus.
         */
        override fun touchDown(event: InputEvent?, x: Float, y: Float, pointer: Int, button: Int): Boolean {
            event!!.cancel()
            return false
        }
    }

    internal class CloseClickListener(private val target: Actor, private val screen: SettingsScreen) : ClickListener() {
        override fun clicked(event: InputEvent?, x: Float, y: Float) {
            screen.handleClick()
        }
    }

    // Turns sound off and swaps in the "sound off" button.
    internal class SoundOnClickListener(private val target: KImageButton, private val screen: SettingsScreen) : ClickListener() {
        override fun clicked(event: InputEvent?, x: Float, y: Float) {
            val prefs = screen.prefs
            prefs["sound"] = false
            prefs.flush()
            // target is this button itself. It hides, and the off button, placed at the same spot
            // by layout, appears in its place.
            target.isVisible = false
            screen.soundOffButton.isVisible = true
        }
    }

    // Turns sound on and swaps in the "sound on" button.
    internal class SoundOffClickListener(private val target: KImageButton, private val screen: SettingsScreen) : ClickListener() {
        override fun clicked(event: InputEvent?, x: Float, y: Float) {
            // Runs before "sound" is stored as true, using the forced variant of the call.
            SoundManager.Companion.getInstance().playSoundForced(SoundEffect.CLICK)
            val prefs = screen.prefs
            prefs["sound"] = true
            prefs.flush()
            target.isVisible = false
            screen.soundOnButton.isVisible = true
        }
    }

    internal class BackgroundClickListener(private val target: Actor, private val screen: SettingsScreen) : ClickListener() {
        override fun clicked(event: InputEvent?, x: Float, y: Float) {
            screen.handleClick()
        }
    }

    private fun showScore(value: Any?) {
        // The toolbar is laid out again so it reflects the label's new visibility.
        toolbar.scoreLabel.isVisible = (value as Boolean)
        toolbar.layout()
    }

    private fun showTimer(value: Any?) {
        toolbar.timerLabel.isVisible = (value as Boolean)
        toolbar.layout()
    }

    private fun tapToMove(value: Any?) {
        // Receives the Boolean from the toggle and passes it on unchanged.
        setTapToMove(value as Boolean)
    }

    private fun leftHandedLayout(value: Any?) {
        // After the handedness changes, GameManager is updated with the stage size. This reads the
        // dialog's stage, so it needs the dialog to be attached when the toggle fires.
        CardLayout.instance.setHand(if (value as Boolean) CardLayout.Handedness.LEFT_HAND else CardLayout.Handedness.RIGHT_HAND)
        GameManager.obtain().update(stage.width, stage.height)
    }

    private fun orientation(value: Any?) {
        // Forwards the option name as is; nothing happens when no callbacks object is set.
        listener?.setOrientation(value as String)
    }

    private fun landscapeLayout(value: Any?) {
        val selected = value as String
        // Unknown option names fall back to mode 1, the same as "ic_landscape_layout_1".
        val mode = when (selected) {
            "ic_landscape_layout_1" -> 1
            "ic_landscape_layout_2" -> 2
            else -> 1
        }
        CardLayout.instance.setMode(mode)
        GameManager.obtain().update(stage.width, stage.height)
    }
}
