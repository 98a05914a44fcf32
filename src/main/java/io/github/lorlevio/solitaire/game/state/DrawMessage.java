package io.github.lorlevio.solitaire.game.state;

public final class DrawMessage extends Message {
    @Override
    public String toString() {
        return "DrawMessage";
    }

    public DrawMessage(int sequence) {
        super(sequence);
    }

    // Default-argument constructor: set bits in mask select the default values.
    public DrawMessage(int sequence, int mask, kotlin.jvm.internal.DefaultConstructorMarker marker) {
        // Bit 1 defaults sequence to -1, the Message default.
        this((mask & 1) != 0 ? -1 : sequence);
    }
}
