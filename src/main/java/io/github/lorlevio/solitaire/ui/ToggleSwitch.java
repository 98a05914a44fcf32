/*
 * Draws a sliding on/off switch from a track image and a knob image, all sized from the group's
 * preferred height. A click plays a sound and calls animateToggle with the opposite state. That
 * method tweens the colours and the knob position over 0.1 s, and only at the end commits the
 * state through setOn, which recolours and notifies the listener. The animating flag links
 * layout() and animateToggle: layout() leaves the knob alone mid-slide, and animateToggle ignores
 * new requests until the current slide ends.
 */
package io.github.lorlevio.solitaire.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.ParallelAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.kotcrab.vis.ui.layout.FloatingGroup;

import kotlin.jvm.internal.DefaultConstructorMarker;

import ktx.actors.ActionsKt;
import ktx.assets.async.AssetStorage;
import ktx.scene2d.KGroup;
import ktx.scene2d.Scene2DSkin;

import io.github.lorlevio.solitaire.layout.SoundManager;
import io.github.lorlevio.solitaire.assets.SoundEffect;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

public final class ToggleSwitch extends FloatingGroup implements KGroup {

    private final Preferences prefs = Gdx.app.getPreferences("solitaire-prefs");
    private final Color knobOnColor = Color.valueOf("#FFFFFF");
    private final Color knobOffColor = Color.valueOf("#FFFFFF");
    private final Color trackOnColor = Color.valueOf("#0071a5");
    private final Color trackOffColor = Color.valueOf("#00111a");
    private final Image track;
    private final Image knob;
    private AssetStorage assets;

    private ToggleListener listener;
    /**
     * Committed state, changed only by setOn, so during a slide it still holds the old value.
     */
    private boolean on;
    /**
     * True from the start of a slide until its final run step; blocks overlapping slides and keeps
     * layout() from moving the knob.
     */
    private boolean animating;

    public ToggleSwitch(Skin skin) {
        setTransform(false);
        // The track is stored before the knob so the knob is drawn on top of it.
        this.track = storeActor(new Image(Scene2DSkin.INSTANCE.getDefaultSkin().getDrawable("toggle_bg")));

        this.knob = storeActor(new Image(Scene2DSkin.INSTANCE.getDefaultSkin().getDrawable("ic_pressed")));

        addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                SoundManager.Companion.getInstance().playSound(SoundEffect.CLICK);
                // isOn() still reports the old state while sliding, and the animating guard drops
                // any click made before the slide ends.
                animateToggle(!isOn());
            }
        });
    }

    public ToggleSwitch() {
        this(null, 1, null);
    }

    // Default-argument bridge: bit 0 of the mask selects the default skin.
    public ToggleSwitch(Skin skin, int mask, DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? Scene2DSkin.INSTANCE.getDefaultSkin() : skin);
    }

    /**
     * Runs as the last step of the knob's sequence: commits the state, clears the flag and
     * invalidates so the next layout rests the knob at its end position; finishTurningOff does the
     * same for the off slide.
     */
    private static final void finishTurningOn(ToggleSwitch toggle, boolean state) {
        toggle.setOn(state);
        toggle.animating = false;
        toggle.invalidate();
    }

    private static final void finishTurningOff(ToggleSwitch toggle, boolean state) {
        toggle.setOn(state);
        toggle.animating = false;
        toggle.invalidate();
    }

    @Override
    public void layout() {
        // Everything scales from the preferred height: height 40 gives margin 2, width 80, a 36 ×
        // 36 knob, and knob x 2 when off or 80 − 36 − 2 = 42 when on, with y 2 in both cases.
        float height = getPrefHeight();
        float margin = height * 0.05f;

        setPrefWidth(height * 2.0f);

        this.knob.setSize(height - (2 * margin), height - (2 * margin));

        this.track.setSize(getPrefWidth(), getPrefHeight());

        // Skipped while sliding so a layout pass cannot jump the knob ahead of its moveTo action.
        if (!this.animating) {
            if (this.on) {
                this.knob.setPosition((getPrefWidth() - this.knob.getWidth()) - margin, margin);
            } else {
                this.knob.setPosition(margin, margin);
            }
        }

        this.track.setPosition(0.0f, 0.0f);
    }

    public final boolean isOn() {
        return this.on;
    }

    public final void setAssets(AssetStorage assets) {
        this.assets = assets;
    }

    public final void setListener(ToggleListener listener) {
        this.listener = listener;
    }

    /**
     * Colours change instantly, with no tween, and the listener is told on every call, even when
     * the value is unchanged; knob position is left to layout().
     */
    public final void setOn(boolean on) {
        if (on) {
            this.track.setColor(this.trackOnColor);
            this.knob.setColor(this.knobOnColor);
        } else {
            this.track.setColor(this.trackOffColor);
            this.knob.setColor(this.knobOffColor);
        }
        this.on = on;
        if (this.listener != null) {
            this.listener.onStateChanged(on);
        }
    }

    @Override
    public <T extends Actor> T storeActor(T actor) {
        return KGroup.DefaultImpls.storeActor(this, actor);
    }

    public final void animateToggle(boolean target) {
        if (this.animating) {
            return;
        }
        this.animating = true;
        // Same margin formula as layout(), so the slide ends exactly where layout would place the
        // knob.
        float margin = getPrefHeight() * 0.05f;
        if (target) {
            ActionsKt.plusAssign(this.track, Actions.color(this.trackOnColor, 0.1f));

            Action colorAction = Actions.color(this.knobOnColor, 0.1f);
            // Same on-position as layout(): right edge minus knob width minus margin, keeping the
            // current y.
            Action moveAction = Actions.moveTo(getPrefWidth() - this.knob.getWidth() - margin, this.knob.getY(), 0.1f);
            ParallelAction parallelAction = Actions.parallel(colorAction, moveAction);
            Runnable updateState = () -> finishTurningOn(this, target);
            // The state is committed only after colour and move both finish, so the listener hears
            // of the change at the end of the slide, not at the click.
            Action sequenceAction = ActionsKt.then(parallelAction, Actions.run(updateState));

            ActionsKt.plusAssign(this.knob, sequenceAction);
        } else {
            ActionsKt.plusAssign(this.track, Actions.color(this.trackOffColor, 0.1f));

            Action colorAction = Actions.color(this.knobOffColor, 0.1f);
            Action moveAction = Actions.moveTo(margin, this.knob.getY(), 0.1f);
            ParallelAction parallelAction = Actions.parallel(colorAction, moveAction);
            Runnable updateState = () -> finishTurningOff(this, target);
            Action sequenceAction = ActionsKt.then(parallelAction, Actions.run(updateState));

            ActionsKt.plusAssign(this.knob, sequenceAction);
        }
    }
}
