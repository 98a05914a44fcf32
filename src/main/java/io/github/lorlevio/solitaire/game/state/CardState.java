/*
 * Holds one card's mutable position, suit, rank and face-up flag, and converts it to and from
 * CardPB. When reading back, the enum numeric values serve as array indexes: toProto writes
 * getValue(), and fromProto indexes values() with it. A new instance starts at (0, 0), face down,
 * with suit and rank nop.
 */
package io.github.lorlevio.solitaire.game.state;

import io.github.lorlevio.solitaire.logic.model.proto.CardPB;

public final class CardState {

    public final CardState copy() {
        // Builds a fresh instance through the setters, so the copy shares no mutable state with
        // this card.
        CardState c = new CardState();
        c.setPositionX(getPositionX());
        c.setPositionY(getPositionY());
        c.setSuit(getSuit());
        c.setRank(getRank());
        c.setFaceUp(isFaceUp());
        return c;
    }

    /**
     * Overwrites this instance in place and returns it, which allows new
     * CardState().fromProto(proto) in one expression. A type or value outside the enum's range
     * throws ArrayIndexOutOfBoundsException.
     */
    public final CardState fromProto(CardPB proto) {
        this.positionX = proto.getX();
        this.positionY = proto.getY();
        // Example: diamonds is written as 2, and values()[2] is diamonds again; this holds only
        // while each constant's value equals its declaration position.
        this.suit = Suit.values()[proto.getType()];
        this.rank = Rank.values()[proto.getValue()];
        this.faceUp = proto.getShow();
        return this;
    }

    /**
     * Suit codes run from 0 to 4, with nop as the unset default; reordering the constants changes
     * what fromProto reads.
     */
    public enum Suit {
        // beware that the order matters
        nop(0),
        clubs(1),
        diamonds(2),
        spades(3),
        hearts(4);

        private final int value;

        public final int getValue() {
            return this.value;
        }

        private Suit(int value) {
            this.value = value;
        }


    }

    /**
     * Ranks run from nop at 0 to king at 13, and each value equals its position, as fromProto
     * needs.
     */
    public enum Rank {
        // beware that the order matters!
        nop(0),
        ace(1),
        two(2),
        three(3),
        four(4),
        five(5),
        six(6),
        seven(7),
        eight(8),
        nine(9),
        ten(10),
        jack(11),
        queen(12),
        king(13);

        private final int value;

        public final int getValue() {
            return this.value;
        }

        private Rank(int value) {
            this.value = value;
        }

    }

    private int positionX;
    private int positionY;
    private boolean faceUp;

    public final boolean isFaceUp() {
        return this.faceUp;
    }

    public final Suit getSuit() {
        return this.suit;
    }

    private Suit suit = Suit.nop;
    public final Rank getRank() {
        return this.rank;
    }

    private Rank rank = Rank.nop;

    @Override
    public boolean equals(Object other) {
        // Two cards are equal only when all five fields match, so the same suit and rank at
        // another position, or flipped, is not equal.
        if (!(other instanceof CardState)) return false;
        CardState otherState = (CardState) other;
        return otherState.suit == this.suit && otherState.rank == this.rank
                && otherState.positionX == this.positionX
                && otherState.positionY == this.positionY && otherState.faceUp == this.faceUp;
    }

    @Override
    public int hashCode() {
        // Combines exactly the fields that equals compares, so equal cards get equal hashes.
        return (((this.positionX * 31 + this.positionY) * 31 + this.suit.hashCode()) * 31 + this.rank.hashCode()) * 31
                + Boolean.hashCode(this.faceUp);
    }

    public final int getPositionX() {
        return this.positionX;
    }

    public final int getPositionY() {
        return this.positionY;
    }

    public final CardPB toProto() {
        CardPB.Builder builder = CardPB.newBuilder();
        builder.setX(getPositionX());
        builder.setY(getPositionY());
        builder.setType(getSuit().getValue());
        builder.setValue(getRank().getValue());
        builder.setShow(isFaceUp());

        return builder.build();
    }

    public final void setFaceUp(boolean faceUp) {
        this.faceUp = faceUp;
    }

    public final void setSuit(Suit suit) {
        this.suit = suit;
    }

    public final void setRank(Rank rank) {
        this.rank = rank;
    }

    public final void setPositionX(int positionX) {
        this.positionX = positionX;
    }

    public final void setPositionY(int positionY) {
        this.positionY = positionY;
    }


    @Override
    public String toString() {
        return "card: (" + this.suit + ", " + this.rank + ") position:(" + this.positionX + ", " + this.positionY + ") show: " + this.faceUp;
    }
}
