/*
 * Handles a click on a level cell's image: it plays the click sound, then asks the selector to
 * slide its cursor to this cell's index, which the selector ignores if the cell is already
 * selected or a slide is running.
 */
package io.github.lorlevio.solitaire.ui;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;

import io.github.lorlevio.solitaire.layout.SoundManager;
import io.github.lorlevio.solitaire.assets.SoundEffect;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

// Cell click listener
public final class CellClickListener extends ClickListener {
    final Actor actor;
    final LevelSelector selector;
    final int index;

    public CellClickListener(Actor actor, LevelSelector selector, int index) {
        this.actor = actor;
        this.selector = selector;
        this.index = index;
    }

    @Override
    public void clicked(InputEvent event, float x, float y) {
        SoundManager.Companion.getInstance().playSound(SoundEffect.CLICK);
        this.selector.slideTo(this.index);
    }
}
