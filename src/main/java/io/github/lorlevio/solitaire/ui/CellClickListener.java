package io.github.lorlevio.solitaire.ui;

import c.a.a.x.a.b_2;

import io.github.lorlevio.solitaire.layout.SoundManager;
import io.github.lorlevio.solitaire.assets.SoundEffect;
import io.github.lorlevio.solitaire.game.view.input.ClickAdapter;

// Cell click listener
public final class CellClickListener extends ClickAdapter {
    final b_2 actor;
    final LevelSelector selector;
    final int index;

    public CellClickListener(b_2 actor, LevelSelector selector, int index) {
        this.actor = actor;
        this.selector = selector;
        this.index = index;
    }

    @Override
    public void l(c.a.a.x.a.f_2 event, float x, float y) {
        // The cast result is unused, but it still throws ClassCastException if actor is not an
        // e_2.
        c.a.a.x.a.k.e_2 thisImage = (c.a.a.x.a.k.e_2) this.actor;
        SoundManager.Companion.getInstance().playSound(SoundEffect.CLICK);
        // Sound plays even when slideTo drops the click for being the current index or arriving
        // mid-slide.
        this.selector.slideTo(this.index);
    }
}
