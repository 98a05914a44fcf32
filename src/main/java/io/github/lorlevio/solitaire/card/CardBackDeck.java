/*
 * Holds a static list of card backs, read by 1-based number (getCardBack(1) reads index 0) or
 * handed out as the live list.
 */
package io.github.lorlevio.solitaire.card;

import java.util.ArrayList;

import ktx.log.Logger;

public final class CardBackDeck {
    private static final Logger LOGGER = new Logger(CardBack.class.getName(), "DEBUG", "INFO", "ERROR");
    private static final ArrayList<CardBack> CARD_BACKS = new ArrayList<>();

    public static final CardBack getCardBack(int number) {
        return CARD_BACKS.get(number - 1);
    }

    public static final ArrayList<CardBack> getCardBacks() {
        return CARD_BACKS;
    }
}
