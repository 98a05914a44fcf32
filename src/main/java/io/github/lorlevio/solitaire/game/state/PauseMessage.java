package io.github.lorlevio.solitaire.game.state;

public final class PauseMessage extends Message {
    @Override
    public String toString() {
        return "PauseMessage";
    }

    public PauseMessage() {
        // Mask 1 makes the sequence -1; the 0 passed is ignored.
        super(0, 1, null);
    }
}
