package io.github.lorlevio.solitaire.ui.dialog

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.Preferences
import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.math.Interpolation
import io.github.lorlevio.solitaire.ui.Action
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
import f.g.b
import io.github.lorlevio.solitaire.GameCallbacks
import io.github.lorlevio.solitaire.game.GameController
import io.github.lorlevio.solitaire.ui.Audio
import io.github.lorlevio.solitaire.ui.Dimens
import io.github.lorlevio.solitaire.ui.assets.Setting
import io.github.lorlevio.solitaire.assets.SoundEffect
import io.github.lorlevio.solitaire.assets.TextKey
import io.github.lorlevio.solitaire.ui.assets.isRulesEnabled
import io.github.lorlevio.solitaire.ui.assets.translate
import io.github.lorlevio.solitaire.ui.drawable.PressedDrawable
import io.github.lorlevio.solitaire.ui.view.listener.TapListener
import io.github.lorlevio.solitaire.ui.view.widget.MenuButton
import io.github.lorlevio.solitaire.ui.view.widget.MenuClickHandler
import java.util.Locale
import kotlin.math.min

class GameMenu(
    private val game: f.c.b.e,
    private var host: GameCallbacks?,
    atlas: Skin
) : BaseDialog() {

    override fun layout() {

        // Panel width is 300 dp, capped at 90% of the dialog width so it fits narrow screens.
        val width = min(300 * Dimens.density(), this.width * 0.9F)

        // Two rows are reserved: the header row plus one row split between the space above and
        // below the items.
        var height = 2 * Dimens.rowHeight()

        // Labels must be laid out first so their heights are final before the panel height is
        // summed.
        for (i in items) {
            i.label.layout()
            height += i.label.height
        }

        // A gap of 0.2 row goes between neighbouring items, so n items add n-1 gaps. With a 50 px
        // row and four 40 px labels: 100 + 160 + 3 * 10 = 290 px.
        height += (items.size - 1) * (Dimens.rowHeight() * 0.2F)

        val left = (this.width - width) / 2f
        val bottom = (this.height - height) / 2f

        // Header buttons are 0.786 row square and are centred vertically in the header row. With a
        // 56 px row, each button is 44 px and sits 6 px above the header's bottom edge.
        val buttonSize = Dimens.rowHeight() * 0.786F

        // The overlay covers the whole dialog so taps outside the panel reach its dismiss
        // listener.
        overlay.setSize(this.width, this.height)
        menuBackground.setSize(width, height)
        menuBorder.setSize(width, Dimens.rowHeight())
        panelBackground.setSize(width, Dimens.rowHeight() / 2f)

        soundOnButton.setSize(buttonSize, buttonSize)
        soundOffButton.setSize(buttonSize, buttonSize)
        closeButton.setSize(buttonSize, buttonSize)
        titleLabel.setSize(titleLabel.width, titleLabel.height)

        overlay.setPosition(0.0F, 0.0F)
        menuBackground.setPosition(left, bottom)
        menuBorder.setPosition(left, bottom + height - Dimens.rowHeight())
        panelBackground.setPosition(left, bottom + height - Dimens.rowHeight())

        // The on and off buttons share one spot, and the sound listeners keep exactly one of them
        // visible.
        soundOffButton.setPosition(left + Dimens.rowHeight() * 0.2F, bottom + height - Dimens.rowHeight() + (Dimens.rowHeight() - buttonSize) / 2f)
        soundOnButton.setPosition(left + Dimens.rowHeight() * 0.2F, bottom + height - Dimens.rowHeight() + (Dimens.rowHeight() - buttonSize) / 2f)
        closeButton.setPosition(left + width - Dimens.rowHeight() * 0.2F - buttonSize, bottom + height - Dimens.rowHeight() + (Dimens.rowHeight() - buttonSize) / 2f)

        titleLabel.setPosition(
            left + width / 2f - titleLabel.width / 2f,
            bottom + height - Dimens.rowHeight() / 2f - titleLabel.height / 2f
        )

        // The first item is centred one row below the header.
        var y = bottom + height - 2 * Dimens.rowHeight()

        for ((i, item) in items.withIndex()) {

            item.label.layout()

            val l = item.label.height

            // The label's bottom is placed half its height below y, which centres the label on y.
            item.label.setPosition(
                left + width / 2f - item.label.width / 2f,
                y - l / 2f
            )

            y -= l

            if (i < items.size - 1) {
                y -= Dimens.rowHeight() * 0.2F
            }
        }
    }

    /**
     * This must be declared before the sound buttons, because their initializers read it and
     * property initializers run in declaration order.
     */
    val prefs: Preferences = Gdx.app.getPreferences("solitaire-prefs")

    // Swallows touches while the hide animation is running
    class InputCancelListener : InputListener() {
        // Cancelling stops the touch from reaching the menu's children while it fades out.
        override fun touchDown(event: InputEvent, x: Float, y: Float, pointer: Int, button: Int): Boolean {
            event.cancel()
            return false
        }
    }

    private val touchCancel = InputCancelListener()

    override fun hide() {
        hide(
            Actions.fadeOut(
                0.2f,
                Interpolation.fade
            )
        )
    }

    private var savedTop: Actor? = null
    private var savedBottom: Actor? = null

    /**
     * Focus is handed back only if it is empty or still inside this menu, so focus another actor
     * has taken meanwhile is kept. A saved actor that has left the stage is dropped rather than
     * restored.
     */
    override fun hide(action: Action?) {
        super.hide(action)
        stage?.let { stage ->
            savedTop?.takeIf { it.stage == null }?.let { savedTop = null }
            val top = stage.keyboardFocus
            if (top == null || top.isDescendantOf(this)) {
                stage.setKeyboardFocus(savedTop)
            }
            savedBottom?.takeIf { it.stage == null }?.let { savedBottom = null }
            val bottom = stage.scrollFocus
            if (bottom == null || bottom.isDescendantOf(this)) {
                stage.setScrollFocus(savedBottom)
            }
        }
        // With an animation, touches are swallowed until it ends, and then the listener and this
        // actor are removed. Without one, the menu is removed at once.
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

    fun show(stage: Stage, action: Action?) {
        setStageHeight(stage.height)
        setStageWidth(stage.width)
        // This cancels a pending hide sequence, whose removeActor would otherwise detach the menu
        // right after it is shown again.
        clearActions()
        removeCaptureListener(touchCancel)
        savedTop = null
        val top = stage.keyboardFocus
        // Focus is saved only when it lies outside this menu, so hide never restores focus to the
        // menu's own children.
        if (top != null && !top.isDescendantOf(this)) {
            savedTop = top
        }
        savedBottom = null
        val bottom = stage.scrollFocus
        if (bottom != null && !bottom.isDescendantOf(this)) {
            savedBottom = bottom
        }
        stage.addActor(this)
        pack()
        // Touches already in progress on actors under the menu are cancelled before the menu takes
        // keyboard and scroll focus.
        stage.cancelTouchFocus()
        stage.setKeyboardFocus(this)
        stage.setScrollFocus(this)
        if (action != null) {
            addAction(action)
        }
    }

    private val overlay = Image(f.h.e.c.a().p("blank")).apply {
        // Alpha 0x80 dims the game to about half brightness.
        setColor(Color.valueOf("#00000080"))
        addListener(
            object : TapListener() {
                override fun clicked(event: InputEvent?, x: Float, y: Float) {
                    this@GameMenu.dismiss()
                }
            }
        )
    }.also { addChild(it) }

    private val menuBackground = Image(f.h.e.c.a().p("menu_bg")).apply {
        setColor(Color.valueOf("#00324d"))
    }.also { addChild(it) }

    private val menuBorder = Image(f.h.e.c.a().p("menu_bg")).apply {
        setColor(Color.valueOf("#0071a5"))
    }.also { addChild(it) }

    private val panelBackground = Image(f.h.e.c.a().p("blank")).apply {
        setColor(Color.valueOf("#0071a5"))
    }.also { addChild(it) }

    inner class CloseListener(actor: Actor, val menu: GameMenu) : TapListener() {
        override fun clicked(event: InputEvent?, x: Float, y: Float) {
            menu.dismiss()
        }
    }

    private val closeButton = f.h.a(f.h.e.c.a(), "close").apply {

        // TextureRegionDrawable.tint returns a SpriteDrawable, which the cast in the pressed
        // drawable relies on.
        if (style.up is TextureRegionDrawable) style.up = (style.up as TextureRegionDrawable).tint(Color.valueOf("#FEFEFE"))

        if (style.down == null) style.down = PressedDrawable(
            style.up as SpriteDrawable,
            atlas.getSprite("ic_pressed").apply { setColor(Color.valueOf("#FFFFFF30")) })

        addListener(CloseListener(this, this@GameMenu))

    }.also {
        addChild(it)
    }

    inner class SoundOnListener(actor: Actor) : TapListener() {

        val button: f.h.a = actor as f.h.a

        override fun clicked(event: InputEvent?, x: Float, y: Float) {
            // The new value is flushed right away so the setting survives the app being killed.
            prefs.b("sound", false)
            prefs.flush()
            button.isVisible = false
            soundOffButton.isVisible = true
        }
    }

    private val soundOnButton = f.h.a(f.h.e.c.a(), "sound_on").apply {

        if (style.up is TextureRegionDrawable) style.up = (style.up as TextureRegionDrawable).tint(Color.valueOf("#FEFEFE"))

        if (style.down == null) style.down = PressedDrawable(
            style.up as SpriteDrawable,
            atlas.getSprite("ic_pressed").apply { setColor(Color.valueOf("#FFFFFF30")) })

        // A missing "sound" key counts as sound on.
        isVisible = prefs.contains("sound").let { if (it) prefs.getBoolean("sound") else true }

        addListener(SoundOnListener(this))
    }.also {
        addChild(it)
    }

    fun getSoundOnButton() = soundOnButton

    inner class SoundOffListener(actor: Actor) : TapListener() {

        val button: f.h.a = actor as f.h.a

        override fun clicked(event: InputEvent?, x: Float, y: Float) {
            // The click plays before the preference is switched back on.
            Audio.player().playAlways(SoundEffect.CLICK)
            prefs.b("sound", true)
            prefs.flush()
            button.isVisible = false
            soundOnButton.isVisible = true
        }
    }

    fun getSoundOffButton() = soundOffButton

    private val soundOffButton = f.h.a(f.h.e.c.a(), "sound_off").apply {

        if (style.up is TextureRegionDrawable) style.up = (style.up as TextureRegionDrawable).tint(Color.valueOf("#FEFEFE"))

        if (style.down == null) style.down = PressedDrawable(
            style.up as SpriteDrawable,
            atlas.getSprite("ic_pressed").apply { setColor(Color.valueOf("#FFFFFF30")) })

        isVisible = !prefs.contains("sound").let { if (it) prefs.getBoolean("sound") else true }

        addListener(SoundOffListener(this))

    }.also {
        addChild(it)
    }

    inner class ItemClickHandler(private val item: MenuItem) : MenuClickHandler {
        override fun onClick() {
            Audio.player().play(SoundEffect.CLICK)
            if (item.action != null) item.action!!.invoke()
        }
    }

    private val titleLabel = Label(
        translate(
            game.x(Setting.LANG.key()),
            TextKey.menu
        ).uppercase(Locale.getDefault()),
        f.h.e.c.a(),
        "default"
    ).apply {
        D0(Dimens.fontScale())
        // 1 is Align.center in libGDX.
        setAlignment(1)
    }.also {
        addChild(it)
    }

    inner class NewGameAction(private val menu: GameMenu) : () -> Unit {
        override fun invoke() {
            // The name lookup keeps a second tap from stacking a duplicate dialog. The name is set
            // before show, so the next lookup finds it.
            if (menu.stage.root.findActor<Actor>("newGameDialog") == null)
                NewGameDialog(game, f.h.e.c.a()).apply {
                    f.h.g.a.h(this)
                    name = "newGameDialog"
                }.show(menu.stage)
            menu.hide(null)
        }
    }

    inner class RestartAction(private val menu: GameMenu) : () -> Unit {
        override fun invoke() {
            // The menu is removed before the restart begins.
            menu.hide(null)
            GameController.current().restart()
        }
    }

    inner class PreviousGamesAction(private val menu: GameMenu) : () -> Unit {
        override fun invoke() {
            this@GameMenu.host?.showPreviousGames(PreviousGamesTracker)
            menu.hide(null)
        }
    }

    /**
     * The host runs this on return from the previous-games screen, and it resumes the paused game.
     */
    object PreviousGamesTracker : () -> Unit {
        override fun invoke() {
            Audio.player().play(SoundEffect.CLICK)
            GameController.current().resume()
        }
    }

    inner class ShareAction(private val menu: GameMenu) : () -> Unit {
        override fun invoke() {
            host?.share(translate(menu.game.x(Setting.LANG.key()), TextKey.share_via))
        }
    }

    inner class RulesAction(private val menu: GameMenu) : () -> Unit {
        override fun invoke() {
            if (isRulesEnabled()) {
                host?.showRules(RulesTracker)
            }
            menu.hide(null)
        }
    }

    object RulesTracker : () -> Unit {
        override fun invoke() {
            Audio.player().play(SoundEffect.CLICK)
            GameController.current().resume()
        }
    }

    private fun createItems() = arrayListOf<MenuItem>().apply {

        add(MenuItem("new_game").apply {
            titleKey = TextKey.new_game
            kind = MenuItem.ItemKind.TEXT
            padding = 10 * Dimens.density()
            action = NewGameAction(this@GameMenu)
        })

        add(MenuItem("restart_game").apply {
            titleKey = TextKey.restart_game
            kind = MenuItem.ItemKind.TEXT
            padding = (if (isRulesEnabled()) 15f else 8f) * Dimens.density()
            action = RestartAction(this@GameMenu)
        })

        add(MenuItem("previous_games").apply {
            titleKey = TextKey.previous_games
            kind = MenuItem.ItemKind.TEXT
            // When the rules entry is present, items get wider horizontal padding, and their
            // vertical padding drops from 6 to 5 dp.
            padding = if (isRulesEnabled()) Dimens.density() * 10 else 8 * Dimens.density()
            action = PreviousGamesAction(this@GameMenu)
        })

        add(MenuItem("share").apply {
            titleKey = TextKey.share
            kind = MenuItem.ItemKind.TEXT
            padding = 10 * Dimens.density()
            action = ShareAction(this@GameMenu)
        })

        // The rules entry goes right before the last one
        if (isRulesEnabled()) MenuItem("rules").apply {
            titleKey = TextKey.rules
            kind = MenuItem.ItemKind.TEXT
            padding = (if (isRulesEnabled()) 28 else 20) * Dimens.density()
            action = RulesAction(this@GameMenu)
        }.let { add(lastIndex, it) }
    }

    /**
     * The list is built lazily at first use in init, after all the actions it references can be
     * created.
     */
    val items by lazy {
        createItems()
    }

    fun getHost() = host

    fun getGame() = game

    /**
     * Every item must be TEXT: only TEXT items get a label, and layout reads the label of every
     * item.
     */
    class MenuItem(private val name: String) {
        var padding = 0f
        var action: (() -> Unit)? = null
        lateinit var titleKey: TextKey
        lateinit var kind: ItemKind
        lateinit var label: c.e.a.a.b.a

        enum class ItemKind { TEXT, TEXT_WITH_ICON }
    }

    init {

        // Without transform, children draw without a matrix flush, so scaling or rotating this
        // group has no effect.
        setTransform(false)

        // Items are added after the header widgets, so they draw above them.
        for (i in items) {
            when (i.kind) {
                MenuItem.ItemKind.TEXT -> {
                    val item = MenuButton(
                        translate(
                            game.x(Setting.LANG.key()),
                            i.titleKey
                        ),
                        "#0071a5",
                        0.8F,
                        f.h.e.c.a()
                    )
                    addChild(item)
                    item.padHorizontal(i.padding)
                    item.padVertical((if (isRulesEnabled()) 5 else 6) * Dimens.density())
                    item.onClick(ItemClickHandler(i))
                    i.label = item
                }
                else -> {
                }
            }
        }
    }
}
