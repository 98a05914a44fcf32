/*
 * Records a reset as type code 5 together with a score and writes both to EventPB, so unlike the
 * deal and undo events the score survives conversion and copying.
 */
package io.github.lorlevio.solitaire.game.state;

import io.github.lorlevio.solitaire.logic.model.proto.EventPB;

public final class ResetEvent extends Event {
    private final int type;

    @Override
    public Event copy() {
        // Passing the current score along keeps it in the copy, including a value set later
        // through setScore.
        return new ResetEvent (this.getScore());
    }

    @Override
    public EventPB toProto() {
        EventPB.Builder builder = EventPB.newBuilder();
        builder.setType3(getType());
        builder.setScore2(getScore());
        return builder.build();
    }

    @Override
    public String toString() {
        return "ResetEvent";
    }

    public int getType() {
        return this.type;
    }

    public ResetEvent(int score) {
        super(score);
        this.type = 5;
    }

    // Default-argument constructor: set bits in mask select the default values.
    public ResetEvent(int score, int mask, kotlin.jvm.internal.DefaultConstructorMarker marker) {
        // Bit 1 defaults the score to 0.
        this((mask & 1) != 0 ? 0 : score);
    }
}
