package io.github.lorlevio.solitaire.ui;

import c.a.a.p;
import c.a.a.x.a.k.m;

import f.h.b_2;

import io.github.lorlevio.solitaire.layout.SoundManager;
import io.github.lorlevio.solitaire.assets.SoundEffect;
import io.github.lorlevio.solitaire.game.ui.listener.ClickAdapter;

/**
 * Two-state switch made of a track and a knob. A click plays the click sound and animates toward
 * the opposite of the current state.
 */
public final class ToggleSwitch extends c.e.a.a.b.a_2 implements b_2 {

    private final p prefs = c.a.a.h.a.m("solitaire-prefs");
    private final c.a.a.v.b_2 knobOnColor = c.a.a.v.b_2.l("#FFFFFF");
    private final c.a.a.v.b_2 knobOffColor = c.a.a.v.b_2.l("#FFFFFF");
    private final c.a.a.v.b_2 trackOnColor = c.a.a.v.b_2.l("#0071a5");
    private final c.a.a.v.b_2 trackOffColor = c.a.a.v.b_2.l("#00111a");
    private final c.a.a.x.a.k.e_2 track;
    private final c.a.a.x.a.k.e_2 knob;
    private f.c.b.e_2 screen;

    private ToggleListener listener;
    private boolean on;
    private boolean animating;

    public ToggleSwitch(m skin) {
        N0(false);

        m skin1 = f.h.e_2.c.a();

        this.track = h(new c.a.a.x.a.k.e_2(skin1.p("toggle_bg")));

        m skin2 = f.h.e_2.c.a();

        this.knob = h(new c.a.a.x.a.k.e_2(skin2.p("ic_pressed")));

        o(new ClickAdapter() {
            @Override
            public void l(c.a.a.x.a.f_2 event, float x, float y) {
                ToggleSwitch toggle = ToggleSwitch.this;
                SoundManager.INSTANCE.getInstance().playSound(SoundEffect.CLICK);
                toggle.animateToggle(!toggle.isOn());
            }
        });
    }

    public ToggleSwitch() {
        this(null, 1, null);
    }

    // Default-argument bridge: bit 0 of the mask selects the default skin.
    public ToggleSwitch(m skin, int mask, e.x.c.g marker) {
        this((mask & 1) != 0 ? f.h.e_2.c.a() : skin);
    }

    /**
     * Runs only after the knob's colour and move actions finish. The state and listener change at
     * the end, and clearing animating lets the next click through.
     */
    private static final void finishShowing(ToggleSwitch toggle, boolean state) {
        toggle.setOn(state);
        toggle.animating = false;
        toggle.P0();
    }

    private static final void finishHiding(ToggleSwitch toggle, boolean state) {
        toggle.setOn(state);
        toggle.animating = false;
        toggle.P0();
    }

    @Override
    public void Q0() {
        float height = d();
        // The margin is 5% of the height. For example, a height of 40 gives a margin of 2 and a 36
        // by 36 knob inset by 2 on each side.
        float margin = height * 0.05f;

        T0(height * 2.0f);

        this.knob.l0(height - (2 * margin), height - (2 * margin));

        this.track.l0(c(), d());

        // While a move is running, the knob's position is left to the action so layout does not
        // snap it mid-slide.
        if (!this.animating) {
            if (this.on) {
                this.knob.j0((c() - this.knob.M()) - margin, margin);
            } else {
                this.knob.j0(margin, margin);
            }
        }

        this.track.j0(0.0f, 0.0f);
    }

    public final boolean isOn() {
        return this.on;
    }

    public final void setScreen(f.c.b.e_2 screen) {
        this.screen = screen;
    }

    public final void setListener(ToggleListener listener) {
        this.listener = listener;
    }

    /**
     * Colours change instantly with no animation. The listener is notified on every call, even
     * when the state is unchanged.
     */
    public final void setOn(boolean on) {
        if (on) {
            this.track.e0(this.trackOnColor);
            this.knob.e0(this.knobOnColor);
        } else {
            this.track.e0(this.trackOffColor);
            this.knob.e0(this.knobOffColor);
        }
        this.on = on;
        ToggleListener toggleListener = this.listener;
        if (toggleListener != null) {
            toggleListener.onStateChanged(on);
        }
    }

    @Override
    public <T extends c.a.a.x.a.b_2> T h(T actor) {
        return b_2.a_2.a(this, actor);
    }

    public final void animateToggle(boolean target) {
        // A request made during an animation is dropped, not queued.
        if (this.animating) {
            return;
        }
        this.animating = true;
        // Same margin formula as Q0, so the slide ends exactly where layout would place the knob.
        float margin = d() * 0.05f;
        if (target) {
            c.a.a.x.a.a_2 fadeAction = c.a.a.x.a.j.a_2.d(this.trackOnColor, 0.1f);
            f.a.a_2.a(this.track, fadeAction);

            c.a.a.x.a.a_2 colorAction = c.a.a.x.a.j.a_2.d(this.knobOnColor, 0.1f);
            // Same on-position as Q0: right edge minus knob width minus margin, keeping the
            // current y.
            c.a.a.x.a.a_2 moveAction = c.a.a.x.a.j.a_2.i(c() - this.knob.M() - margin, this.knob.P(), 0.1f);
            c.a.a.x.a.j.g parallelAction = c.a.a.x.a.j.a_2.k(colorAction, moveAction);
            Runnable updateState = () -> finishShowing(ToggleSwitch.this, target);
            c.a.a.x.a.a_2 sequenceAction = f.a.a_2.b(parallelAction, c.a.a.x.a.j.a_2.n(updateState));

            f.a.a_2.a(this.knob, sequenceAction);
        } else {
            c.a.a.x.a.a_2 fadeAction = c.a.a.x.a.j.a_2.d(this.trackOffColor, 0.1f);
            f.a.a_2.a(this.track, fadeAction);

            c.a.a.x.a.a_2 colorAction = c.a.a.x.a.j.a_2.d(this.knobOffColor, 0.1f);
            c.a.a.x.a.a_2 moveAction = c.a.a.x.a.j.a_2.i(margin, this.knob.P(), 0.1f);
            c.a.a.x.a.j.g parallelAction = c.a.a.x.a.j.a_2.k(colorAction, moveAction);
            Runnable updateState = () -> finishHiding(ToggleSwitch.this, target);
            c.a.a.x.a.a_2 sequenceAction = f.a.a_2.b(parallelAction, c.a.a.x.a.j.a_2.n(updateState));

            f.a.a_2.a(this.knob, sequenceAction);
        }
    }
}
