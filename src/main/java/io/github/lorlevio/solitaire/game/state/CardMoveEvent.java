/*
 * Records one card move together with a score, as event type code 3, and turns it into an EventPB
 * that carries the type, the card and the score.
 */
package io.github.lorlevio.solitaire.game.state;

import io.github.lorlevio.solitaire.logic.model.proto.EventPB;

public final class CardMoveEvent extends Event {
    private final CardState card;
    private final int type;

    public final CardState getCard() {
        return this.card;
    }

    @Override
    public Event copy() {
        // The card is copied field by field, so changing the copy's card leaves this event's card
        // untouched, and the score set at this moment carries over.
        return new CardMoveEvent(this.card.copy(), this.getScore());
    }

    @Override
    public EventPB toProto() {
        EventPB.Builder builder = EventPB.newBuilder();
        builder.setType3(getType());
        builder.setCard2(getCard().toProto());
        builder.setScore2(getScore());
        return builder.build();
    }

    @Override
    public String toString() {
        return "CardMoveEvent";
    }

    public int getType() {
        return this.type;
    }

    public CardMoveEvent(CardState card, int score) {
        super(score);
        this.card = card;
        this.type = 3;
    }

    // Default-argument constructor: set bits in mask select the default values.
    public CardMoveEvent(CardState card, int score, int mask, kotlin.jvm.internal.DefaultConstructorMarker marker) {
        // Bit 2 belongs to the score parameter, so setting it gives score 0, while the card is
        // always taken as passed.
        this(card, (mask & 2) != 0 ? 0 : score);
    }
}
