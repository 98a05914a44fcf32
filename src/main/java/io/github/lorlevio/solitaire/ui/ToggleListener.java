/*
 * Callback for a two-state control; it receives the new state after each committed change.
 */
package io.github.lorlevio.solitaire.ui;

public interface ToggleListener {
    void onStateChanged(boolean enabled);
}
