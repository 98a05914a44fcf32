/*
 * Shows a modal in-game menu over the stage: a dimmed full-screen overlay, a dark panel whose
 * header holds a sound toggle, the title and a close button, and a vertical list of localized text
 * buttons. show() sizes the dialog to the stage, remembers any keyboard and scroll focus held
 * outside it, adds it to the stage and takes focus; hide() hands that focus back and, when
 * animated, blocks touches until the fade ends and then removes the dialog. The item list is built
 * lazily in createItems, turned into buttons by init and stacked by layout(). The sound buttons
 * persist a "sound" flag in preferences, and most item actions close the menu with hide(null)
 * before handing off to the host or the game manager.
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
import ktx.preferences.set
import io.github.lorlevio.solitaire.GameCallbacks
import io.github.lorlevio.solitaire.game.GameManager
import io.github.lorlevio.solitaire.layout.SoundManager
import io.github.lorlevio.solitaire.layout.CardLayout
import io.github.lorlevio.solitaire.assets.Language
import io.github.lorlevio.solitaire.assets.SoundEffect
import io.github.lorlevio.solitaire.assets.TextKey
import io.github.lorlevio.solitaire.assets.GameConfigKt.isPersian
import io.github.lorlevio.solitaire.assets.Localizer
import io.github.lorlevio.solitaire.layout.rendering.ShaderDrawable
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener
import io.github.lorlevio.solitaire.ui.ScalableMenuButton
import java.util.Locale
import kotlin.math.min
import ktx.assets.async.AssetStorage
import ktx.scene2d.KImageButton
import ktx.scene2d.Scene2DSkin
import ktx.scene2d.scene2d

class GameMenu(
    private val assets: AssetStorage,
    private var host: GameCallbacks?,
    atlas: Skin
) : BaseDialog() {

    /**
     * Places every child by hand inside a stage-sized area given by prefWidth and prefHeight,
     * which show() sets to the stage size. The panel's height is one header band plus one more
     * topMargin, plus the label heights, plus a gap of 0.2 topMargin between labels. For example,
     * with topMargin 50 and four labels 40 high, height = 100 + 160 + 30 = 290.
     */
    override fun layout() {

        val width = min(300 * CardLayout.instance.scale, this.prefWidth * 0.9F)

        var height = 2 * CardLayout.instance.topMargin

        for (item in items) {
            // The label is laid out before prefHeight is read so the height reflects its current
            // content; the placement loop below repeats this for the same reason.
            item.label.layout()
            height += item.label.prefHeight
        }

        height += (items.size - 1) * (CardLayout.instance.topMargin * 0.2F)

        val left = (this.prefWidth - width) / 2f
        val bottom = (this.prefHeight - height) / 2f

        val buttonSize = CardLayout.instance.topMargin * 0.786F

        overlay.setSize(this.prefWidth, this.prefHeight)
        menuBackground.setSize(width, height)
        // headerBar and headerLowerHalf share one origin, so the plain rectangle paints over the
        // lower half of the header band in the same colour.
        headerBar.setSize(width, CardLayout.instance.topMargin)
        headerLowerHalf.setSize(width, CardLayout.instance.topMargin / 2f)

        soundOnButton.setSize(buttonSize, buttonSize)
        soundOffButton.setSize(buttonSize, buttonSize)
        closeButton.setSize(buttonSize, buttonSize)
        titleLabel.setSize(titleLabel.prefWidth, titleLabel.prefHeight)

        overlay.setPosition(0.0F, 0.0F)
        menuBackground.setPosition(left, bottom)
        headerBar.setPosition(left, bottom + height - CardLayout.instance.topMargin)
        headerLowerHalf.setPosition(left, bottom + height - CardLayout.instance.topMargin)

        // Both sound buttons take the same spot at the header's left inset; their visibility flags
        // keep only one of them on screen. The y offset centres a button of 0.786 topMargin inside
        // the header band.
        soundOffButton.setPosition(left + CardLayout.instance.topMargin * 0.2F, bottom + height - CardLayout.instance.topMargin + (CardLayout.instance.topMargin - buttonSize) / 2f)
        soundOnButton.setPosition(left + CardLayout.instance.topMargin * 0.2F, bottom + height - CardLayout.instance.topMargin + (CardLayout.instance.topMargin - buttonSize) / 2f)
        closeButton.setPosition(left + width - CardLayout.instance.topMargin * 0.2F - buttonSize, bottom + height - CardLayout.instance.topMargin + (CardLayout.instance.topMargin - buttonSize) / 2f)

        titleLabel.setPosition(
            left + width / 2f - titleLabel.width / 2f,
            bottom + height - CardLayout.instance.topMargin / 2f - titleLabel.height / 2f
        )

        // Each label is centred on y, and y then drops by the label's height plus the gap. With
        // the numbers above, the first label spans 170..210 above the panel bottom, the last spans
        // 20..60, and the header occupies 240..290.
        var y = bottom + height - 2 * CardLayout.instance.topMargin

        for ((i, item) in items.withIndex()) {

            item.label.layout()

            val labelHeight = item.label.prefHeight

            item.label.setPosition(
                left + width / 2f - item.label.prefWidth / 2f,
                y - labelHeight / 2f
            )

            y -= labelHeight

            if (i < items.size - 1) {
                y -= CardLayout.instance.topMargin * 0.2F
            }
        }
    }

    /**
     * Holds the persisted "sound" flag read by the sound buttons. This property must stay above
     * those buttons because their initializers read it during construction.
     */
    val prefs: Preferences = Gdx.app.getPreferences("solitaire-prefs")

    // Swallows touches while the hide animation is running
    class InputCancelListener : InputListener() {
        // Cancelling stops the touch from reaching the dialog's children, and returning false
        // means no further touch events are requested for it.
        override fun touchDown(event: InputEvent, x: Float, y: Float, pointer: Int, button: Int): Boolean {
            event.cancel()
            return false
        }
    }

    private val touchCancel = InputCancelListener()

    /**
     * Closes the menu with a 0.2 s fade, so it goes through the animated branch of hide().
     */
    override fun performAction() {
        hide(
            Actions.fadeOut(
                0.2f,
                Interpolation.fade
            )
        )
    }

    private var savedKeyboardFocus: Actor? = null
    private var savedScrollFocus: Actor? = null

    /**
     * Saved focus whose actor has left the stage is dropped. Focus is restored only when the
     * stage's current focus is empty or inside this dialog, so focus that moved to another actor
     * while the menu was open is left alone. Without an action the dialog is removed at once;
     * otherwise the touch blocker stays until the fade ends, and the sequence then removes the
     * blocker (true selects the capture listener) and the actor.
     */
    override fun hide(action: Action?) {
        super.hide(action)
        stage?.let { stage ->
            savedKeyboardFocus?.takeIf { it.stage == null }?.let { savedKeyboardFocus = null }
            val keyboardFocus = stage.keyboardFocus
            if (keyboardFocus == null || keyboardFocus.isDescendantOf(this)) {
                stage.setKeyboardFocus(savedKeyboardFocus)
            }
            savedScrollFocus?.takeIf { it.stage == null }?.let { savedScrollFocus = null }
            val scrollFocus = stage.scrollFocus
            if (scrollFocus == null || scrollFocus.isDescendantOf(this)) {
                stage.setScrollFocus(savedScrollFocus)
            }
        }
        action?.let {
            addCaptureListener(touchCancel)
            addAction(
                Actions.sequence(
                    it,
                    Actions.removeListener(touchCancel, true),
                    Actions.removeActor()
                )
            )
        } ?: remove()
    }

    fun show(stage: Stage) {
        show(stage, Actions.sequence(Actions.alpha(0.0F), Actions.fadeIn(0.2F, Interpolation.fade)))
    }

    /**
     * clearActions and removeCaptureListener cancel a pending hide sequence, including its
     * removeActor step, so reopening during a fade-out leaves the menu on stage and responsive.
     * Focus is saved only when it belongs to an actor outside this dialog, and cancelTouchFocus
     * stops touches already in progress elsewhere before the menu takes keyboard and scroll focus.
     */
    fun show(stage: Stage, action: Action?) {
        setPrefHeight(stage.height)
        setPrefWidth(stage.width)
        clearActions()
        removeCaptureListener(touchCancel)
        savedKeyboardFocus = null
        val keyboardFocus = stage.keyboardFocus
        if (keyboardFocus != null && !keyboardFocus.isDescendantOf(this)) {
            savedKeyboardFocus = keyboardFocus
        }
        savedScrollFocus = null
        val scrollFocus = stage.scrollFocus
        if (scrollFocus != null && !scrollFocus.isDescendantOf(this)) {
            savedScrollFocus = scrollFocus
        }
        stage.addActor(this)
        pack()
        stage.cancelTouchFocus()
        stage.setKeyboardFocus(this)
        stage.setScrollFocus(this)
        if (action != null) {
            addAction(action)
        }
    }

    /**
     * Half-transparent black layer that fills the whole stage; a click on it goes to handleClick,
     * the same path as the close button.
     */
    private val overlay = Image(Scene2DSkin.defaultSkin.getDrawable("blank")).apply {
        setColor(Color.valueOf("#00000080"))
        addListener(
            object : ClickListener() {
                override fun clicked(event: InputEvent?, x: Float, y: Float) {
                    handleClick()
                }
            }
        )
    }.also { storeActor(it) }

    private val menuBackground = Image(Scene2DSkin.defaultSkin.getDrawable("menu_bg")).apply {
        setColor(Color.valueOf("#00324d"))
    }.also { storeActor(it) }

    private val headerBar = Image(Scene2DSkin.defaultSkin.getDrawable("menu_bg")).apply {
        setColor(Color.valueOf("#0071a5"))
    }.also { storeActor(it) }

    private val headerLowerHalf = Image(Scene2DSkin.defaultSkin.getDrawable("blank")).apply {
        setColor(Color.valueOf("#0071a5"))
    }.also { storeActor(it) }

    inner class CloseListener(actor: Actor, val menu: GameMenu) : ClickListener() {
        override fun clicked(event: InputEvent?, x: Float, y: Float) {
            menu.handleClick()
        }
    }

    /**
     * A TextureRegionDrawable's tint yields a SpriteDrawable, which the cast in the down-state
     * branch relies on. The pressed state overlays the faint ic_pressed sprite on the up image
     * only when the skin style has no down drawable of its own.
     */
    private val closeButton = KImageButton(Scene2DSkin.defaultSkin, "close").apply {

        if (style.up is TextureRegionDrawable) style.up = (style.up as TextureRegionDrawable).tint(Color.valueOf("#FEFEFE"))

        if (style.down == null) style.down = ShaderDrawable(
            style.up as SpriteDrawable,
            atlas.getSprite("ic_pressed").apply { setColor(Color.valueOf("#FFFFFF30")) })

        addListener(this@GameMenu.CloseListener(this, this@GameMenu))

    }.also {
        storeActor(it)
    }

    inner class SoundOnListener(actor: Actor) : ClickListener() {

        val button: KImageButton = actor as KImageButton

        /**
         * Clicking the visible "on" icon turns sound off: the flag is written and flushed so it
         * survives a restart, and then the two icons swap visibility.
         */
        override fun clicked(event: InputEvent?, x: Float, y: Float) {
            prefs.set("sound", false)
            prefs.flush()
            button.isVisible = false
            soundOffButton.isVisible = true
        }
    }

    private val soundOnButton = KImageButton(Scene2DSkin.defaultSkin, "sound_on").apply {

        if (style.up is TextureRegionDrawable) style.up = (style.up as TextureRegionDrawable).tint(Color.valueOf("#FEFEFE"))

        if (style.down == null) style.down = ShaderDrawable(
            style.up as SpriteDrawable,
            atlas.getSprite("ic_pressed").apply { setColor(Color.valueOf("#FFFFFF30")) })

        // A missing "sound" key counts as on. soundOffButton below uses the negation of the same
        // expression, so exactly one of the pair starts visible.
        isVisible = this@GameMenu.prefs.contains("sound").let { if (it) this@GameMenu.prefs.getBoolean("sound") else true }

        addListener(this@GameMenu.SoundOnListener(this))
    }.also {
        storeActor(it)
    }

    fun getSoundOnButton() = soundOnButton

    inner class SoundOffListener(actor: Actor) : ClickListener() {

        val button: KImageButton = actor as KImageButton

        /**
         * The click sound goes through playSoundForced, and it is played before the flag is
         * switched back on.
         */
        override fun clicked(event: InputEvent?, x: Float, y: Float) {
            SoundManager.Companion.getInstance().playSoundForced(SoundEffect.CLICK)
            prefs.set("sound", true)
            prefs.flush()
            button.isVisible = false
            soundOnButton.isVisible = true
        }
    }

    fun getSoundOffButton() = soundOffButton

    private val soundOffButton = KImageButton(Scene2DSkin.defaultSkin, "sound_off").apply {

        if (style.up is TextureRegionDrawable) style.up = (style.up as TextureRegionDrawable).tint(Color.valueOf("#FEFEFE"))

        if (style.down == null) style.down = ShaderDrawable(
            style.up as SpriteDrawable,
            atlas.getSprite("ic_pressed").apply { setColor(Color.valueOf("#FFFFFF30")) })

        isVisible = !this@GameMenu.prefs.contains("sound").let { if (it) this@GameMenu.prefs.getBoolean("sound") else true }

        addListener(this@GameMenu.SoundOffListener(this))

    }.also {
        storeActor(it)
    }

    inner class ItemClickHandler(private val item: MenuItem) : io.github.lorlevio.solitaire.ui.Action {
        /**
         * Plays the click sound first; an item without an action only plays the sound.
         */
        override fun invoke() {
            SoundManager.Companion.getInstance().playSound(SoundEffect.CLICK)
            item.action?.invoke()
        }
    }

    private val titleLabel = Label(
        Localizer.get(
            assets.get(Language.LANG.bundle),
            TextKey.menu
        ).uppercase(Locale.getDefault()),
        Scene2DSkin.defaultSkin,
        "default"
    ).apply {
        setFontScale(CardLayout.instance.cornerRadius)
        setAlignment(Align.center)
    }.also {
        storeActor(it)
    }

    /**
     * The lookup by name keeps a second new-game dialog from opening while one is already on the
     * stage. The game menu is hidden whether or not a new dialog was shown.
     */
    inner class NewGameAction(private val menu: GameMenu) : () -> Unit {
        override fun invoke() {
            if (menu.stage.root.findActor<Actor>("newGameDialog") == null)
                MainMenu(assets, Scene2DSkin.defaultSkin).apply {
                    scene2d.storeActor(this)
                    // The game menu is removed with hide(null), which skips its own resume, so
                    // closing this menu resumes the game paused when the game menu opened.
                    setDismissCallback { GameManager.obtain().resume() }
                    name = "newGameDialog"
                }.show(menu.stage)
            menu.hide(null)
        }
    }

    /**
     * Hides the menu before restarting, with no fade.
     */
    inner class RestartAction(private val menu: GameMenu) : () -> Unit {
        override fun invoke() {
            menu.hide(null)
            GameManager.obtain().restartGame()
        }
    }

    inner class PreviousGamesAction(private val menu: GameMenu) : () -> Unit {
        override fun invoke() {
            // When host is null nothing opens, but the menu still closes. ResumeAfterPreviousGames
            // is handed over to resume the game once that screen is dismissed.
            host?.showPreviousGames(ResumeAfterPreviousGames)
            menu.hide(null)
        }
    }

    object ResumeAfterPreviousGames : () -> Unit {
        override fun invoke() {
            SoundManager.Companion.getInstance().playSound(SoundEffect.CLICK)
            GameManager.obtain().resume()
        }
    }

    inner class ShareAction(private val menu: GameMenu) : () -> Unit {
        /**
         * Only asks the host to share, passing the localized prompt; the menu stays open.
         */
        override fun invoke() {
            host?.share(Localizer.get(menu.assets.get(Language.LANG.bundle), TextKey.share_via))
        }
    }

    inner class RulesAction(private val menu: GameMenu) : () -> Unit {
        override fun invoke() {
            // Rules are shown only for the Persian language, which is also the only case where
            // createItems adds this entry; the menu closes in either case.
            if (isPersian()) {
                host?.showRules(ResumeAfterRules)
            }
            menu.hide(null)
        }
    }

    object ResumeAfterRules : () -> Unit {
        override fun invoke() {
            SoundManager.Companion.getInstance().playSound(SoundEffect.CLICK)
            GameManager.obtain().resume()
        }
    }

    /**
     * Builds the list in display order, and the horizontal padding of some entries depends on the
     * language.
     */
    private fun createItems() = arrayListOf<MenuItem>().apply {

        add(MenuItem("new_game").apply {
            titleKey = TextKey.new_game
            kind = MenuItem.ItemKind.TEXT
            padding = 10 * CardLayout.instance.scale
            action = NewGameAction(this@GameMenu)
        })

        add(MenuItem("restart_game").apply {
            titleKey = TextKey.restart_game
            kind = MenuItem.ItemKind.TEXT
            padding = (if (isPersian()) 15f else 8f) * CardLayout.instance.scale
            action = RestartAction(this@GameMenu)
        })

        add(MenuItem("previous_games").apply {
            titleKey = TextKey.previous_games
            kind = MenuItem.ItemKind.TEXT
            padding = if (isPersian()) CardLayout.instance.scale * 10 else 8 * CardLayout.instance.scale
            action = PreviousGamesAction(this@GameMenu)
        })

        add(MenuItem("share").apply {
            titleKey = TextKey.share
            kind = MenuItem.ItemKind.TEXT
            padding = 10 * CardLayout.instance.scale
            action = ShareAction(this@GameMenu)
        })

        // The rules entry goes right before the last one
        if (isPersian()) MenuItem("rules").apply {
            titleKey = TextKey.rules
            kind = MenuItem.ItemKind.TEXT
            padding = (if (isPersian()) 28 else 20) * CardLayout.instance.scale
            action = RulesAction(this@GameMenu)
        }.let { add(lastIndex, it) }
    }

    /**
     * First read by init, which creates a label for each item; layout() depends on those labels
     * existing.
     */
    val items by lazy {
        createItems()
    }

    fun getHost() = host

    fun getAssets() = assets

    /**
     * A plain description of one entry: padding and kind are read by init, action is called by
     * ItemClickHandler, and label is filled in by init.
     */
    class MenuItem(private val name: String) {
        var padding = 0f
        var action: (() -> Unit)? = null
        lateinit var titleKey: TextKey
        lateinit var kind: ItemKind
        /**
         * Assigned only for TEXT items in init; every item built by createItems is TEXT, so each
         * one gets a label.
         */
        lateinit var label: FloatingGroup

        enum class ItemKind { TEXT, TEXT_WITH_ICON }
    }

    /**
     * Runs after every property initializer above, so the overlay, panel, header, buttons and
     * title are created before the item buttons.
     */
    init {

        // The group draws without its own transform matrix. That is cheaper, but the children do
        // not follow any scale or rotation set on the dialog.
        setTransform(false)

        for (item in items) {
            when (item.kind) {
                MenuItem.ItemKind.TEXT -> {
                    val button = ScalableMenuButton(
                        Localizer.get(
                            assets.get(Language.LANG.bundle),
                            item.titleKey
                        ),
                        "#0071a5",
                        0.8F,
                        Scene2DSkin.defaultSkin
                    )
                    storeActor(button)
                    button.setPaddingX(item.padding)
                    // Vertical padding is 5 in Persian and 6 otherwise, in units of the layout
                    // scale; the horizontal padding comes from the item.
                    button.setPaddingY((if (isPersian()) 5 else 6) * CardLayout.instance.scale)
                    button.setOnClick(ItemClickHandler(item))
                    item.label = button
                }
                else -> {
                }
            }
        }
    }
}
