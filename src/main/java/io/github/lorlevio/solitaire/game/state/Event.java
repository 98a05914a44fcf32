/*
 * Base event holding a mutable score; subclasses fix a type code from 1 to 5, and fromProto maps
 * each code back to the matching subclass.
 */
package io.github.lorlevio.solitaire.game.state;

import io.github.lorlevio.solitaire.logic.model.proto.EventPB;

public class Event {
    private int score;

    public Event copy() {
        return new Event(this.score);
    }

    /**
     * Builds a new event from the proto's type and leaves this instance unchanged; for an unknown
     * type the receiver itself is returned.
     */
    public final Event fromProto(EventPB proto) {
        switch (proto.getType()) {
            case 1:
                return new DealEvent();
            case 5:
                return new ResetEvent(proto.getScore());
            case 2:
                return new DrawEvent(proto.getNumCards());
            case 3:
                return new CardMoveEvent(new CardState().fromProto(proto.getCard()), proto.getScore());
            case 4:
                return new UndoEvent();
            default:
                return this;
        }
    }

    public EventPB toProto() {
        // The base kind writes no fields, so it yields the empty default message.
        return EventPB.getDefaultInstance();
    }

    public final int getScore() {
        return this.score;
    }

    public final void setScore(int score) {
        this.score = score;
    }

    public Event(int score) {
        this.score = score;
    }

    // Default-argument constructor: set bits in mask select the default values.
    public Event(int score, int mask, kotlin.jvm.internal.DefaultConstructorMarker marker) {
        // Bit 1 defaults the score to 0.
        this((mask & 1) != 0 ? 0 : score);
    }

    public Event() {
        this(0, 1, null);
    }
}
