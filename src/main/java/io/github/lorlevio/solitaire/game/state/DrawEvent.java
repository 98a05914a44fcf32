/*
 * Records how many cards were drawn, as type code 2, and writes the type and the count to EventPB;
 * its score starts at 0 and is not written.
 */
package io.github.lorlevio.solitaire.game.state;

import io.github.lorlevio.solitaire.logic.model.proto.EventPB;

public final class DrawEvent extends Event {
    private final int numCards;
    private final int type;

    public final int getNumCards() {
        return this.numCards;
    }

    @Override
    public Event copy() {
        // The copy is rebuilt from numCards alone, so its score is 0 whatever setScore did to this
        // event.
        return new DrawEvent(this.numCards);
    }

    @Override
    public EventPB toProto() {
        EventPB.Builder builder = EventPB.newBuilder();
        builder.setType3(getType());
        builder.setNumCards2(getNumCards());

        return builder.build();
    }

    @Override
    public String toString() {
        return "DrawEvent";
    }

    public int getType() {
        return this.type;
    }

    public DrawEvent(int numCards) {
        super(0, 1, null);
        this.numCards = numCards;
        this.type = 2;
    }
}
