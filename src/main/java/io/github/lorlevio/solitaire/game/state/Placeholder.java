/*
 * Declares an empty class with no fields or methods.
 */
package io.github.lorlevio.solitaire.game.state;

public class Placeholder {}
