/*
 * Suits with the int values that Card.CardTint switches on to pick a color.
 */
package io.github.lorlevio.solitaire.card;

public enum Suit {
    nop(0),
    clubs(1),
    diamonds(2),
    spades(3),
    hearts(4);

    private final int value;

    Suit(int value) {
        this.value = value;
    }

    public final int getValue() {
        return value;
    }
}
