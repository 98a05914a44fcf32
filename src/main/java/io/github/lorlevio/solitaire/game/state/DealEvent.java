/*
 * Marks a deal as event type code 1 with score 0; its proto holds only the type.
 */
package io.github.lorlevio.solitaire.game.state;

import io.github.lorlevio.solitaire.logic.model.proto.EventPB;

public final class DealEvent extends Event {
    private final int type;

    @Override
    public Event copy() {
        return new DealEvent ();
    }

    @Override
    public EventPB toProto() {
        EventPB.Builder builder = EventPB.newBuilder();
        builder.setType3(getType());
        return builder.build();
    }

    @Override
    public String toString() {
        return "DealEvent";
    }

    public int getType() {
        return this.type;
    }

    public DealEvent() {
        // Mask 1 selects the Event score default, so the 0 is ignored and the score is 0.
        super(0, 1, null);
        this.type = 1;
    }
}
