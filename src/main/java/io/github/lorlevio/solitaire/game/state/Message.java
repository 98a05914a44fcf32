package io.github.lorlevio.solitaire.game.state;

public abstract class Message {
    private final int sequence;

    public final int getSequence() {
        return this.sequence;
    }

    public Message(int sequence) {
        this.sequence = sequence;
    }

    // Default-argument constructor: set bits in mask select the default values.
    public Message(int sequence, int mask, kotlin.jvm.internal.DefaultConstructorMarker marker) {
        // An omitted sequence becomes -1, whereas Event uses 0.
        this((mask & 1) != 0 ? -1 : sequence);
    }
}
