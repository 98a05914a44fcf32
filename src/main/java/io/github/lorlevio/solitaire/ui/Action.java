/*
 * One no-argument callback, run by ScalableMenuButton when clicked.
 */
package io.github.lorlevio.solitaire.ui;

public interface Action {
    void invoke();
}
