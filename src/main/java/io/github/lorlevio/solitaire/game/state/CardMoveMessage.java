/*
 * Carries a card together with a sequence number; the card reference is stored as given, without
 * copying.
 */
package io.github.lorlevio.solitaire.game.state;

public final class CardMoveMessage extends Message {
    private final CardState card;

    public final CardState getCard() {
        return this.card;
    }

    @Override
    public String toString() {
        return "CardMoveMessage";
    }

    public CardMoveMessage(CardState card, int sequence) {
        super(sequence);
        this.card = card;
    }

    // Default-argument constructor: set bits in mask select the default values.
    public CardMoveMessage(CardState card, int sequence, int mask, kotlin.jvm.internal.DefaultConstructorMarker marker) {
        // Bit 2 selects the sequence default, so the sequence becomes -1, as in Message, while the
        // card is kept.
        this(card, (mask & 2) != 0 ? -1 : sequence);
    }
}
