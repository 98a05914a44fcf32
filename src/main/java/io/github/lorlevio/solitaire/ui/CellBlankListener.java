package io.github.lorlevio.solitaire.ui;

import c.a.a.x.a.b_2;

import io.github.lorlevio.solitaire.layout.SoundManager;
import io.github.lorlevio.solitaire.assets.SoundEffect;
import io.github.lorlevio.solitaire.game.view.input.ClickAdapter;

// Click listener for the overlay area of a cell
public final class CellBlankListener extends ClickAdapter {
    final b_2 actor;
    final LevelSelector selector;
    final int index;

    public CellBlankListener(b_2 actor, LevelSelector selector, int index) {
        this.actor = actor;
        this.selector = selector;
        this.index = index;
    }

    @Override
    public void l(c.a.a.x.a.f_2 event, float x, float y) {
        // Unused cast; it throws ClassCastException if actor is not an e_2.
        c.a.a.x.a.k.e_2 thisImage = (c.a.a.x.a.k.e_2) this.actor;
        SoundManager.Companion.getInstance().playSound(SoundEffect.CLICK);
        // Same index as the cell image listener, so clicking the image or its overlay acts the
        // same.
        this.selector.slideTo(this.index);
    }
}
