package io.github.lorlevio.solitaire.ui.dialog;

import e.s;

import io.github.lorlevio.solitaire.layout.SoundManager;
import io.github.lorlevio.solitaire.assets.SoundEffect;

public abstract class BaseDialog extends c.e.a.a.b.a_2 implements f.h.b_2 {
    private e.x.b.a_2<s> dismissCallback;
    private e.x.b.a_2<s> hideCallback;

    public abstract void performAction();

    /**
     * Order: click sound, then the subclass action, then the dismiss callback if one is set.
     */
    public void handleClick() {
        SoundManager.INSTANCE.getInstance().playSound(SoundEffect.CLICK);
        performAction();
        if (dismissCallback != null) {
            dismissCallback.b();
        }
    }

    /**
     * The base version only runs the hide callback. Overrides call it first.
     */
    public void hide(c.a.a.x.a.a_2 action) {
        if (hideCallback != null) {
            hideCallback.b();
        }
    }

    public final void setDismissCallback(e.x.b.a_2<s> callback) {
        dismissCallback = callback;
    }

    @Override
    public <T extends c.a.a.x.a.b_2> T h(T actor) {
        return f.h.b_2.a_2.a(this, actor);
    }
}
