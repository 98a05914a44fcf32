package io.github.lorlevio.solitaire.ui.dialog;

import c.a.a.p;
import c.a.a.x.a.g;
import c.a.a.x.a.k.h;
import c.a.a.x.a.k.m;

import e.s;

import io.github.lorlevio.solitaire.layout.CardLayout;
import io.github.lorlevio.solitaire.layout.SoundManager;
import io.github.lorlevio.solitaire.assets.GameConfigKt;
import io.github.lorlevio.solitaire.assets.Language;
import io.github.lorlevio.solitaire.assets.Localizer;
import io.github.lorlevio.solitaire.assets.SoundEffect;
import io.github.lorlevio.solitaire.assets.TextKey;
import io.github.lorlevio.solitaire.game.ui.listener.ClickAdapter;
import io.github.lorlevio.solitaire.ui.MenuButton;

/**
 * Confirmation dialog. Yes plays the sound, removes the dialog at once and calls c.a.a.h.a.l().
 * No, or a tap on the dimmed backdrop, closes it with a fade.
 */
public final class ExitDialog extends BaseDialog {
    private final p prefs = c.a.a.h.a.m("solitaire-prefs");
    private final c.a.a.x.a.k.e_2 backdrop;
    private final c.a.a.x.a.k.e_2 panelBackground;
    private final c.a.a.x.a.k.e_2 panelBorder;
    private final h title;
    private final MenuButton yesButton;
    private final MenuButton noButton;
    private final f.c.b.e_2 screen;
    private g blockTouchListener;
    private c.a.a.x.a.b_2 savedKeyboardFocus;
    private c.a.a.x.a.b_2 savedScrollFocus;

    public ExitDialog(f.c.b.e_2 screen, m skin) {
        this.screen = screen;
        // Stops touch events from reaching other actors while the dialog is on stage.
        this.blockTouchListener = new g() {
            @Override
            public boolean i(c.a.a.x.a.f_2 event, float x, float y, int pointer, int button) {
                event.b();
                return false;
            }
        };

        m skin1 = f.h.e_2.c.a();
        c.a.a.x.a.k.e_2 blank = h(new c.a.a.x.a.k.e_2(skin1.p("blank")));
        blank.e0(c.a.a.v.b_2.l("#00000080"));
        // A backdrop tap takes the same path as the No button.
        blank.o(new ClickAdapter() {
            @Override
            public void l(c.a.a.x.a.f_2 event, float x, float y) {
                ExitDialog.this.handleClick();
            }
        });
        backdrop = blank;

        m skin2 = f.h.e_2.c.a();

        c.a.a.x.a.k.e_2 menuBg = h(new c.a.a.x.a.k.e_2(skin2.p("menu_bg")));
        menuBg.e0(c.a.a.v.b_2.l("#FFFFFF"));
        panelBackground = menuBg;

        m skin3 = f.h.e_2.c.a();

        c.a.a.x.a.k.e_2 borderBg = h(new c.a.a.x.a.k.e_2(skin3.p("menu_bg")));
        borderBg.e0(c.a.a.v.b_2.l("#00324d"));
        panelBorder = borderBg;

        String title1 = Localizer.localize(screen.x(Language.LANG.getBundle()), TextKey.sure_exit);

        m skin4 = f.h.e_2.c.a();

        h label = this.h(new h(title1, skin4, "default"));
        label.D0(CardLayout.INSTANCE.getCornerRadius());
        label.B0(1);
        title = label;

        String text = Localizer.localize(screen.x(Language.LANG.getBundle()), TextKey.yes);

        m skin5 = f.h.e_2.c.a();

        MenuButton yes = this.h(new MenuButton(text, "#0071a5", 0.8f, skin5));
        yes.setOnClick(new e.x.b.a_2<s>() {
            @Override
            public s b() {
                SoundManager.INSTANCE.getInstance().playSound(SoundEffect.CLICK);
                // A null action takes hide's immediate path, with no fade.
                hide(null);
                c.a.a.h.a.l();
                return s.a;
            }
        });
        yesButton = yes;

        String text2 = Localizer.localize(screen.x(Language.LANG.getBundle()), TextKey.no);

        m skin6 = f.h.e_2.c.a();

        MenuButton no = this.h(new MenuButton(text2, "#0071a5", 0.8f, skin6));
        no.setOnClick(new e.x.b.a_2<s>() {
            @Override
            public s b() {
                handleClick();
                return s.a;
            }
        });
        noButton = no;

        N0(false);
    }

    @Override
    public void Q0() {
        CardLayout cardLayout = CardLayout.INSTANCE;
        // Panel width is 250 × scale, capped at 90% of c(). For example, scale 2 with c() = 400
        // gives min(500, 360) = 360.
        float min = Math.min(250 * cardLayout.getScale(), c() * 0.9f);
        // 3.5 top margins tall: the title sits 1 margin below the panel top, and the buttons sit
        // 2.5 margins below it.
        float panelHeight = 3.5f * cardLayout.getTopMargin();
        float panelX = (c() - min) / 2.0f;
        float panelY = (d() - panelHeight) / 2.0f;
        float border = 1.5f * cardLayout.getScale();
        float topMargin = cardLayout.getTopMargin();

        this.backdrop.l0(c(), d());
        this.panelBackground.l0(min, panelHeight);
        // The dark layer is inset by border on every side, so the white panel shows as a rim.
        // Scale 2 gives a 3-unit rim.
        this.panelBorder.l0(min - (2 * border), panelHeight - (2 * border));
        this.title.l0(this.title.c(), this.title.d());

        // Each button is 37% of the panel width, centred at 25% (No) and 75% (Yes) of it.
        float buttonWidth = 0.37f * min;
        this.yesButton.T0(buttonWidth);
        // Button height is 44 × scale when isSfxMuted() is true, otherwise 40 × scale.
        this.yesButton.S0((GameConfigKt.isSfxMuted() ? 44 : 40) * cardLayout.getScale());
        this.noButton.T0(buttonWidth);
        this.noButton.S0((GameConfigKt.isSfxMuted() ? 44 : 40) * cardLayout.getScale());

        // Buttons are laid out after sizing and before their sizes are read for positioning below.
        this.yesButton.Q0();
        this.noButton.Q0();

        this.backdrop.j0(0.0f, 0.0f);
        this.panelBackground.j0(panelX, panelY);
        this.panelBorder.j0(panelX + border, border + panelY);
        this.title.j0((panelX + (min / 2.0f)) - (this.title.M() / 2.0f), (panelY + panelHeight) - (1 * topMargin) - (this.title.C() / 2.0f));

        float yesX = (panelX + (0.75f * min)) - (this.yesButton.c() / 2.0f);
        float buttonCenterY = (panelY + panelHeight) - (topMargin * 2.5f);
        this.yesButton.j0(yesX, buttonCenterY - (this.yesButton.d() / 2.0f));
        this.noButton.j0((panelX + (min * 0.25f)) - (this.noButton.c() / 2.0f), buttonCenterY - (this.noButton.d() / 2.0f));
    }

    @Override
    public void performAction() {
        hide(c.a.a.x.a.j.a_2.h(0.2f, com.badlogic.gdx.math.e_2.e));
    }

    @Override
    public void hide(c.a.a.x.a.a_2 action) {
        super.hide(action);
        c.a.a.x.a.h stage = K();
        if (stage != null) {
            // A saved actor whose K() is now null is dropped instead of being restored.
            if (this.savedKeyboardFocus != null && this.savedKeyboardFocus.K() == null) {
                this.savedKeyboardFocus = null;
            }
            c.a.a.x.a.b_2 currentFocus = stage.e0();
            // Focus is handed back only when nothing holds it or the holder answers T(this). Focus
            // moved elsewhere meanwhile is kept.
            if (currentFocus == null || currentFocus.T(this)) {
                stage.p0(this.savedKeyboardFocus);
            }
            if (this.savedScrollFocus != null && this.savedScrollFocus.K() == null) {
                this.savedScrollFocus = null;
            }
            c.a.a.x.a.b_2 scrollFocus = stage.g0();
            if (scrollFocus == null || scrollFocus.T(this)) {
                stage.q0(this.savedScrollFocus);
            }
        }
        // With no action, removal is immediate. Otherwise the given action runs first, and the
        // touch blocker and removal steps follow in one sequence.
        if (action == null) {
            Z();
            return;
        }
        n(this.blockTouchListener);
        m(c.a.a.x.a.j.a_2.p(action, c.a.a.x.a.j.a_2.m(this.blockTouchListener, true), c.a.a.x.a.j.a_2.l()));
    }

    public final void show(c.a.a.x.a.h stage) {
        // Starts from the transparent action, then fades in over 0.2 seconds.
        c.a.a.x.a.a_2 transparent = c.a.a.x.a.j.a_2.b(0.0f);
        c.a.a.x.a.a_2 fadeIn = c.a.a.x.a.j.a_2.g(0.2f, com.badlogic.gdx.math.e_2.e);
        c.a.a.x.a.a_2 sequence = c.a.a.x.a.j.a_2.o(transparent, fadeIn);
        attachTo(stage, sequence);
    }

    public final void attachTo(c.a.a.x.a.h stage, c.a.a.x.a.a_2 action) {
        q();
        b0(this.blockTouchListener);
        // Cleared on each attach so an actor saved in an earlier showing is never restored. Actors
        // answering T(this) are not saved.
        this.savedKeyboardFocus = null;
        c.a.a.x.a.b_2 keyboardFocus = stage.e0();
        if (keyboardFocus != null && !keyboardFocus.T(this)) {
            this.savedKeyboardFocus = keyboardFocus;
        }
        this.savedScrollFocus = null;
        c.a.a.x.a.b_2 scrollFocus = stage.g0();
        if (scrollFocus != null && !scrollFocus.T(this)) {
            this.savedScrollFocus = scrollFocus;
        }
        stage.B(this);
        R0();
        stage.G();
        // The dialog holds keyboard and scroll focus while shown, and hide returns them to the
        // saved actors.
        stage.p0(this);
        stage.q0(this);
        if (action != null) {
            m(action);
        }
        // Sized from the stage on every attach, so each showing matches the current stage.
        T0(stage.i0());
        S0(stage.d0());
    }
}
