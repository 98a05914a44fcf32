package io.github.lorlevio.solitaire.game.state;

public final class NewGameMessage extends Message {
    private final boolean shuffled;
    private final boolean keepScore;
    private final boolean autoSave;
    /**
     * Stored and returned as the same array, so any change by sender or reader shows through this
     * message.
     */
    private final byte[] deck;

    public final byte[] getDeck() {
        return this.deck;
    }

    public final boolean isKeepScore() {
        return this.keepScore;
    }

    public final boolean isAutoSave() {
        return this.autoSave;
    }

    public final boolean isShuffled() {
        return this.shuffled;
    }

    @Override
    public String toString() {
        return "NewGameMessage";
    }

    public NewGameMessage(boolean shuffled, boolean keepScore, boolean autoSave, byte[] deck) {
        // Mask 1 makes the score -1, not the 0 passed.
        super(0, 1, null);
        this.shuffled = shuffled;
        this.keepScore = keepScore;
        this.autoSave = autoSave;
        this.deck = deck;
    }

    // Default-argument constructor: set bits in mask select the default values.
    public NewGameMessage(boolean shuffled, boolean keepScore, boolean autoSave, byte[] deck, int mask, kotlin.jvm.internal.DefaultConstructorMarker marker) {
        // Bit 4 forces autoSave to true and bit 8 sets deck to null; shuffled and keepScore have
        // no defaults.
        this(shuffled, keepScore, (mask & 4) != 0 ? true : autoSave, (mask & 8) != 0 ? null : deck);
    }
}
