package io.github.lorlevio.solitaire.ui

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.Preferences
import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.ui.Image
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.scenes.scene2d.ui.Skin
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable
import f.h.a_2
import f.h.b_2
import f.h.e_2
import f.h.g
import io.github.lorlevio.solitaire.GameCallbacks
import io.github.lorlevio.solitaire.layout.CardLayout
import io.github.lorlevio.solitaire.layout.SoundManager
import io.github.lorlevio.solitaire.assets.SoundEffect
import io.github.lorlevio.solitaire.game.assets.isSfxMuted
import io.github.lorlevio.solitaire.layout.rendering.ShaderDrawable
import io.github.lorlevio.solitaire.ui.dialog.GameMenu
import io.github.lorlevio.solitaire.ui.dialog.MainMenu
import io.github.lorlevio.solitaire.ui.dialog.SettingsScreen
import io.github.lorlevio.solitaire.game.ui.input.ClickAdapter
import io.github.lorlevio.solitaire.game.GameManager

class GameToolbar(atlas: Skin = e_2.a()) : c.e.a.a.b.a_2(), b_2 {
    var game: GameCallbacks? = null
    lateinit var stage: f.c.b.e_2
    private val background: Image
    private val menuButton: a_2
    private val settingsButton: a_2
    val undoButton: a_2
    val newButton: a_2
    val timerLabel: Label
    val scoreLabel: Label
    val prefs: Preferences =
        Gdx.app.getPreferences("solitaire-prefs")

    init {
        val backgroundDrawable = e_2.a().p("blank")
        background = h(Image(backgroundDrawable))
        background.e0(Color.valueOf("#013311"))
        menuButton = a_2(e_2.a(), "menu")
        h(menuButton)
        // The tint is applied only to region drawables; any other drawable keeps its skin colour.
        if (menuButton.k1().a is TextureRegionDrawable) {
            menuButton.k1().a = (menuButton.k1().a as TextureRegionDrawable).s(Color.valueOf("#FEFEFE"))
        }
        // The pressed overlay is built only when the style has none, so a skin-defined pressed
        // drawable is kept.
        if (menuButton.k1().b == null) {
            menuButton.k1().b =
                ShaderDrawable(
                    menuButton.k1().a as SpriteDrawable,
                    atlas.B("ic_pressed").apply { B(Color.valueOf("#FFFFFF30")) }
                )
        }
        menuButton.o(object :
            ClickAdapter() {
            override fun clicked(event: InputEvent, x: Float, y: Float) {
                // Clicks are ignored while a card is being dragged or the game is busy.
                if (!GameManager.obtain().isDragging && !GameManager.obtain().isBusy) {
                    SoundManager.obtain().play(SoundEffect.CLICK)
                    // The dialog is looked up by name, so a second click while it is open does not
                    // stack another copy.
                    val currentMenu = menuButton.K().f0().F0("menuDialog")
                    if (currentMenu != null) return
                    val menu = GameMenu(stage, game, e_2.a())
                    g.a.h(menu)
                    menu.setDismissCallback(MenuDismissAction)
                    // The name must be set before the dialog is shown, or the lookup above cannot
                    // find it.
                    menu.h0("menuDialog")
                    menu.show(menuButton.K())
                    // pause2 here is balanced by resume2 in the dismiss action registered above.
                    GameManager.obtain().pause2()
                }
            }
        })
        settingsButton = a_2(e_2.a(), "settings")
        h(settingsButton)
        if (settingsButton.k1().a is TextureRegionDrawable) {
            settingsButton.k1().a = (settingsButton.k1().a as TextureRegionDrawable).s(Color.valueOf("#FEFEFE"))
        }
        if (settingsButton.k1().b == null) {
            settingsButton.k1().b =
                ShaderDrawable(
                    settingsButton.k1().a as SpriteDrawable,
                    atlas.B("ic_pressed").apply { B(Color.valueOf("#FFFFFF30")) }
                )
        }
        settingsButton.o(object :
            ClickAdapter() {
            override fun clicked(event: InputEvent, x: Float, y: Float) {
                if (!GameManager.obtain().isDragging && !GameManager.obtain().isBusy) {
                    SoundManager.obtain().play(SoundEffect.CLICK)
                    val currentMenu = settingsButton.K().f0().F0("settingsDialog")
                    if (currentMenu != null) return
                    val menu = SettingsScreen(stage, game, this@GameToolbar, e_2.a())
                    g.a.h(menu)
                    menu.setDismissCallback(SettingsDismissAction)
                    menu.h0("settingsDialog")
                    menu.attachWithFade(settingsButton.K())
                    GameManager.obtain().pause2()
                }
            }
        })
        undoButton = a_2(e_2.a(), "undo")
        h(undoButton)
        if (undoButton.k1().a is TextureRegionDrawable) {
            undoButton.k1().a = (undoButton.k1().a as TextureRegionDrawable).s(Color.valueOf("#FEFEFE"))
        }
        if (undoButton.k1().b == null) {
            undoButton.k1().b =
                ShaderDrawable(
                    undoButton.k1().a as SpriteDrawable,
                    atlas.B("ic_pressed").apply { B(Color.valueOf("#FFFFFF30")) }
                )
        }
        // This assumes the up drawable is a SpriteDrawable; any other type fails the cast.
        if (undoButton.k1().e == null) {
            undoButton.k1().e = (undoButton.k1().a as SpriteDrawable).r(Color.valueOf("#FFFFFF50"))
        }
        undoButton.o(object : ClickAdapter() {
            override fun clicked(event: InputEvent, x: Float, y: Float) {
                // Undo is also refused when undoButton.n1() holds; the click sound plays only
                // after the undo request.
                if (GameManager.obtain().isDragging || GameManager.obtain().isBusy || undoButton.n1()) return
                GameManager.obtain().requestUndo()
                SoundManager.obtain().play(SoundEffect.CLICK)
            }
        })
        newButton = a_2(e_2.a(), "new")
        h(newButton)
        if (newButton.k1().a is TextureRegionDrawable) {
            newButton.k1().a = (newButton.k1().a as TextureRegionDrawable).s(Color.valueOf("#FEFEFE"))
        }
        if (newButton.k1().b == null) {
            newButton.k1().b =
                ShaderDrawable(
                    newButton.k1().a as SpriteDrawable,
                    atlas.B("ic_pressed").apply { B(Color.valueOf("#FFFFFF30")) }
                )
        }
        newButton.o(object : ClickAdapter() {
            override fun clicked(event: InputEvent, x: Float, y: Float) {
                if (!GameManager.obtain().isDragging && !GameManager.obtain().isBusy) {
                    val currentMenu = newButton.K().f0().F0("newGameDialog")
                    if (currentMenu == null) {
                        val menu = MainMenu(stage, e_2.a())
                        g.a.h(menu)
                        menu.setDismissCallback(NewGameDismissAction)
                        menu.h0("newGameDialog")
                        menu.replaceAnimated(newButton.K())
                        GameManager.obtain().pause2()
                    }
                    // The click sound plays even when the dialog is already open.
                    SoundManager.obtain().play(SoundEffect.CLICK)
                }
            }
        })
        timerLabel = Label("", e_2.a(), "default")
        h(timerLabel)
        timerLabel.e0(Color.valueOf("#FEFEFE"))
        timerLabel.D0(CardLayout.padding)
        // A missing preference key means the label is shown.
        timerLabel.p0(if (prefs.d("show_timer")) prefs.b("show_timer") else true)
        scoreLabel = Label("", e_2.a(), "default")
        h(scoreLabel)
        scoreLabel.e0(Color.valueOf("#FEFEFE"))
        scoreLabel.D0(CardLayout.padding)
        scoreLabel.p0(if (prefs.d("show_scores")) prefs.b("show_scores") else true)
        N0(false)
    }

    override fun Q0() {
        val w = c()
        val h = d()
        // Button size and gap scale with toolbar height; with h = 100, buttons are 78.6 square,
        // the gap is 20 and y = (100 - 78.6) / 2 = 10.7, so they sit vertically centred.
        val buttonSize = 0.786f * h
        background.l0(w, h)
        menuButton.l0(buttonSize, buttonSize)
        undoButton.l0(buttonSize, buttonSize)
        newButton.l0(buttonSize, buttonSize)
        settingsButton.l0(buttonSize, buttonSize)
        timerLabel.l0(timerLabel.c(), timerLabel.d())
        scoreLabel.l0(scoreLabel.c(), scoreLabel.d())
        background.j0(0f, 0f)
        val gap = 0.2f * h
        val y = (h - buttonSize) / 2f
        menuButton.j0(gap, y)
        settingsButton.j0(w - gap - buttonSize, y)
        newButton.j0(w - 2 * gap - 2 * buttonSize, y)
        // Right-hand buttons step leftwards by one gap plus one button each; with w = 800 and h =
        // 100, settings is at 701.4, new at 602.8 and undo at 504.2.
        val x = w - 3 * gap - 3 * buttonSize
        undoButton.j0(x, y)
        // When isSfxMuted is set, the labels are right-aligned against the button group; otherwise
        // they start just right of the menu button.
        if (isSfxMuted) {
            // labels are placed to the left of the right-hand buttons
            val timerX = if (undoButton.U()) x - 4 * gap else w - gap - buttonSize - 2 * gap
            timerLabel.j0(timerX - timerLabel.M(), h / 2f - timerLabel.C() / 2f)
            // The score sits left of the timer, shifting by the timer's width plus two gaps only
            // when timerLabel.U() holds.
            scoreLabel.j0(
                timerX - scoreLabel.M() - (if (timerLabel.U()) 2 * gap + timerLabel.M() else 0f),
                h / 2f - timerLabel.C() / 2f
            )
        } else {
            val hCenter = h / 2f
            // The timer starts five gaps plus one button from the left edge; with h = 100 that is
            // 178.6.
            timerLabel.j0(buttonSize + gap + 4 * gap, hCenter - timerLabel.C() / 2f)
            scoreLabel.j0(
                timerLabel.N() + (if (timerLabel.U()) timerLabel.M() + 2 * gap else 0f),
                hCenter - timerLabel.C() / 2f
            )
        }
    }

    /**
     * Each dismiss action resumes the game paused when its dialog opened.
     */
    private object MenuDismissAction : Function0<Unit> {
        fun dismiss() {
            GameManager.obtain().resume2()
        }

        override fun invoke() {
            dismiss()
        }
    }

    private object SettingsDismissAction : Function0<Unit> {
        fun dismiss() {
            GameManager.obtain().resume2()
        }

        override fun invoke() {
            dismiss()
        }
    }

    private object NewGameDismissAction : Function0<Unit> {
        fun dismiss() {
            GameManager.obtain().resume2()
        }

        override fun invoke() {
            dismiss()
        }
    }

}
