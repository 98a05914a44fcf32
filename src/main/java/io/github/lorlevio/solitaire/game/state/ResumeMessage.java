package io.github.lorlevio.solitaire.game.state;

public final class ResumeMessage extends Message {
    @Override
    public String toString() {
        return "ResumeMessage";
    }

    public ResumeMessage() {
        // Mask 1 sets the sequence to -1; the 0 has no effect.
        super(0, 1, null);
    }
}
