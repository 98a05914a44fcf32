package io.github.lorlevio.solitaire.game.state;

public final class RestartGameMessage extends Message {
    @Override
    public String toString() {
        return "RestartGameMessage";
    }

    public RestartGameMessage() {
        // Mask 1 makes the sequence -1, whatever the first argument.
        super(0, 1, null);
    }
}
