package io.github.lorlevio.solitaire.game.state;

public final class ResetMessage extends Message {
    @Override
    public String toString() {
        return "ResetMessage";
    }

    public ResetMessage(int sequence) {
        super(sequence);
    }

    // Default-argument constructor: set bits in mask select the default values.
    public ResetMessage(int sequence, int mask, kotlin.jvm.internal.DefaultConstructorMarker marker) {
        // Bit 1 defaults sequence to -1, the Message default.
        this((mask & 1) != 0 ? -1 : sequence);
    }
}
