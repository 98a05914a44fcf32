package io.github.lorlevio.solitaire.game.state;

public abstract class Message {
    private final int score;

    public final int getScore() {
        return this.score;
    }

    public Message(int score) {
        this.score = score;
    }

    // Default-argument constructor: set bits in mask select the default values.
    public Message(int score, int mask, kotlin.jvm.internal.DefaultConstructorMarker marker) {
        // An omitted score becomes -1, whereas Event uses 0.
        this((mask & 1) != 0 ? -1 : score);
    }
}
