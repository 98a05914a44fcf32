package io.github.lorlevio.solitaire.game.state;

public final class NewGameMessage extends Message {
    private final boolean threeCards;
    private final boolean randomDeal;
    private final boolean keepScore;
    /**
     * Stored and returned as the same array, so any change by sender or reader shows through this
     * message.
     */
    private final byte[] deck;

    public final byte[] getDeck() {
        return this.deck;
    }

    public final boolean isRandomDeal() {
        return this.randomDeal;
    }

    public final boolean isKeepScore() {
        return this.keepScore;
    }

    public final boolean isThreeCards() {
        return this.threeCards;
    }

    @Override
    public String toString() {
        return "NewGameMessage";
    }

    public NewGameMessage(boolean threeCards, boolean randomDeal, boolean keepScore, byte[] deck) {
        // Mask 1 makes the sequence -1, not the 0 passed.
        super(0, 1, null);
        this.threeCards = threeCards;
        this.randomDeal = randomDeal;
        this.keepScore = keepScore;
        this.deck = deck;
    }

    // Default-argument constructor: set bits in mask select the default values.
    public NewGameMessage(boolean threeCards, boolean randomDeal, boolean keepScore, byte[] deck, int mask, kotlin.jvm.internal.DefaultConstructorMarker marker) {
        // Bit 4 forces keepScore to true and bit 8 sets deck to null; threeCards and randomDeal have
        // no defaults.
        this(threeCards, randomDeal, (mask & 4) != 0 ? true : keepScore, (mask & 8) != 0 ? null : deck);
    }
}
