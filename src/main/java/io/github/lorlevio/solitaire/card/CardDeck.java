/*
 * Holds a static list of cards read by 1-based suit and rank, 13 per suit in suit-major order:
 * suit 2, rank 1 reads index 13.
 */
package io.github.lorlevio.solitaire.card;

import java.util.ArrayList;

import ktx.log.Logger;

public final class CardDeck {
    private static final Logger LOGGER = new Logger(Card.class.getName(), "DEBUG", "INFO", "ERROR");
    private static final ArrayList<Card> CARDS = new ArrayList<>();

    public static Card getCard(int suitIndex, int rankIndex) {
        return CARDS.get((suitIndex - 1) * 13 + (rankIndex - 1));
    }

    public static ArrayList<Card> getCards() {
        return CARDS;
    }
}
