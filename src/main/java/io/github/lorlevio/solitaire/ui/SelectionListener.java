/*
 * Receives the level name that LevelSelector reports from selectIndex, including at the end of
 * each slide.
 */
package io.github.lorlevio.solitaire.ui;

public interface SelectionListener {
    void onSelect(String level);
}
