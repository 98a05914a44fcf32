/*
 * Base for overlay dialogs: handleClick plays a click sound, runs the subclass's performAction,
 * then the dismiss callback if one is set. hide here only runs the hide callback; subclasses
 * override it to take themselves off the stage.
 */
package io.github.lorlevio.solitaire.ui.dialog;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.kotcrab.vis.ui.layout.FloatingGroup;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import ktx.scene2d.KGroup;

import io.github.lorlevio.solitaire.layout.SoundManager;
import io.github.lorlevio.solitaire.assets.SoundEffect;

public abstract class BaseDialog extends FloatingGroup implements KGroup {
    private Function0<Unit> dismissCallback;
    private Function0<Unit> hideCallback;

    public abstract void performAction();

    /**
     * The dismiss callback runs only after performAction has been started.
     */
    public void handleClick() {
        SoundManager.Companion.getInstance().playSound(SoundEffect.CLICK);
        performAction();
        if (dismissCallback != null) {
            dismissCallback.invoke();
        }
    }

    /**
     * The action argument is unused here; overriding subclasses act on it.
     */
    public void hide(Action action) {
        if (hideCallback != null) {
            hideCallback.invoke();
        }
    }

    public final void setDismissCallback(Function0<Unit> callback) {
        dismissCallback = callback;
    }

    /**
     * The dialogs open inside this one: the children that are themselves dialogs. The dialog's own
     * widgets do not count, so the list is empty when no child dialog is open.
     */
    public final List<BaseDialog> getSubDialogs() {
        List<BaseDialog> open = new ArrayList<>();
        // Only direct children are checked, so dialogs nested deeper are not returned.
        for (Actor child : getChildren()) {
            if (child instanceof BaseDialog) {
                open.add((BaseDialog) child);
            }
        }
        return open;
    }

    @Override
    public <T extends Actor> T storeActor(T actor) {
        return KGroup.DefaultImpls.storeActor(this, actor);
    }
}
