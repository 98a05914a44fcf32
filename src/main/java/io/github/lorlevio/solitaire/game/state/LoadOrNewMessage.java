package io.github.lorlevio.solitaire.game.state;

public final class LoadOrNewMessage extends Message {
    private final boolean threeCards;
    private final boolean randomDeal;
    private final boolean keepScore;

    public final boolean isKeepScore() {
        return keepScore;
    }

    public final boolean isRandomDeal() {
        return randomDeal;
    }

    public final boolean isThreeCards() {
        return threeCards;
    }

    @Override
    public String toString() {
        return "LoadOrNewMessage";
    }

    public LoadOrNewMessage(boolean threeCards, boolean randomDeal, boolean keepScore) {
        // Mask 1 makes the sequence -1; the 0 passed is ignored.
        super(0, 1, null);
        this.threeCards = threeCards;
        this.randomDeal = randomDeal;
        this.keepScore = keepScore;
    }

    // Default-argument constructor: set bits in mask select the default values.
    public LoadOrNewMessage(boolean threeCards, boolean randomDeal, boolean keepScore, int mask, kotlin.jvm.internal.DefaultConstructorMarker marker) {
        // Only keepScore can be defaulted, by bit 4 as the third parameter, and then becomes true.
        // threeCards and randomDeal are always required.
        this(threeCards, randomDeal, (mask & 4) != 0 ? true : keepScore);
    }
}
