package io.github.lorlevio.solitaire.card;

import c.a.a.x.a.k.m;

/**
 * Face-up card widget for one suit and rank; equality ignores everything but those two.
 */
public final class Card extends c.e.a.a.b.a_2 implements f.h.b_2 {

    public final static CardTint TINT_FACTORY = new CardTint(null);

    private final Suit suit;
    private final Rank rank;

    private final c.a.a.x.a.k.e_2 background;
    private final c.a.a.x.a.k.e_2 frame;
    private final c.a.a.x.a.k.e_2 cardBack;
    private final c.a.a.x.a.k.e_2 suitTop;
    private final c.a.a.x.a.k.e_2 suitBottom;
    private final c.a.a.x.a.k.e_2 rankLabel;

    private boolean isHighlighted;

    public Card(Suit suit, Rank rank, m atlas) {
        this.suit = suit;
        this.rank = rank;
        N0(false);
        // Size 100 gives 100 and 151.3, the same 1.513 ratio setCardSize always applies.
        setCardSize(100);
        j0(-1000, -1000);

        background = (c.a.a.x.a.k.e_2) h(new c.a.a.x.a.k.e_2(atlas.p("card_front")));
        background.e0(c.a.a.v.b_2.l("#444444EE"));

        frame = (c.a.a.x.a.k.e_2) h(new c.a.a.x.a.k.e_2(atlas.p("card_front")));

        cardBack = (c.a.a.x.a.k.e_2) h(new c.a.a.x.a.k.e_2(atlas.p("card_back_1")));

        suitTop = (c.a.a.x.a.k.e_2) h(new c.a.a.x.a.k.e_2(atlas.p(suit.name())));
        suitBottom = (c.a.a.x.a.k.e_2) h(new c.a.a.x.a.k.e_2(atlas.p(suit.name())));
        rankLabel = (c.a.a.x.a.k.e_2) h(new c.a.a.x.a.k.e_2(atlas.p("n_" + rank.getValue())));
        // Clubs and spades get black, every other suit value gets red.
        rankLabel.e0(TINT_FACTORY.colorFor(getSuit()));
    }

    // Falls back to the default skin when no atlas is given
    public Card(Suit suit, Rank rank, m atlas, int mask, e.x.c.g marker) {
        // Only bit value 4 of mask decides: when set, the passed atlas is not used even if
        // present; marker is never read.
        this(suit, rank, (mask & 4) != 0 ? f.h.e_2.c.a() : atlas);
    }

    public final Suit getSuit() {
        return suit;
    }

    public final Rank getRank() {
        return rank;
    }

    @Override
    public void Q0() {
        float cardWidth = c();
        float cardHeight = d();
        // Margin is 5% of the width, e.g. 5 for a 100-wide card.
        float margin = cardWidth * 0.05f;

        // Background is 2 larger than frame each way; the +1 offsets used below for every other
        // part keep them inside that one-unit rim.
        background.l0(cardWidth + 2 * 1f, cardHeight + 2 * 1f);
        frame.l0(cardWidth, cardHeight);
        cardBack.l0(cardWidth - 2 * margin, cardHeight - 2 * margin);

        frame.j0(1, 1);
        cardBack.j0(margin + 1, margin + 1);

        // For 100 x 151.3 with margin 5: 151.3 - 10 - 39.338 - 7.565 = 94.397 high, and 90 wide on
        // the next line.
        float availableHeight = cardHeight - 2 * margin - 0.26f * cardHeight - 0.05f * cardHeight;
        float availableWidth = cardWidth - 2 * margin;

        // A region reporting zero for M() gives an infinite or NaN ratio here, not an exception.
        float suitRatio = suitBottom.C() / suitBottom.M();
        float suitHeightTarget = 0.26f * cardHeight;
        float suitWidthTarget = suitHeightTarget / suitRatio;
        // Caps the corner suit so its shape is no wider than the proportions of the available box
        // allow; height is then recomputed to keep the image ratio.
        float suitWidthMax = suitHeightTarget / (availableHeight / availableWidth);
        if (suitWidthTarget > suitWidthMax) {
            suitWidthTarget = suitWidthMax;
            suitHeightTarget = suitWidthTarget * suitRatio;
        }

        suitBottom.l0(suitWidthTarget, suitHeightTarget);
        // Reads M() and C() back after the sizing just above, so these two calls must stay in this
        // order.
        suitBottom.j0(1 + cardWidth - suitBottom.M() - margin, 1 + cardHeight - (cardHeight * 0.26f / 2f) - suitBottom.C() / 2f - margin);

        float rankRatio = rankLabel.C() / rankLabel.M();
        // Rank height is always 0.26 of the card height, with no width cap unlike the corner suit.
        rankLabel.l0((cardHeight * 0.26f) / rankRatio, 0.26f * cardHeight);
        rankLabel.j0(1 + margin, 1 + cardHeight - rankLabel.C() - margin);

        // Fit the large suit image into the space left below the corner marks
        float centerRatio = suitTop.C() / suitTop.M();
        // For a square image (ratio 1) on a 100-wide card: 94.397 > 90, so height drops to 90 and
        // width stays 90.
        float centerWidth = availableHeight / centerRatio;
        if (centerWidth > availableWidth) {
            availableHeight = availableWidth * centerRatio;
        } else {
            availableWidth = centerWidth;
        }
        suitTop.l0(availableWidth, availableHeight);
        // Centered using the width set just above, so sizing must come first.
        suitTop.j0(1 + cardWidth / 2 - suitTop.M() / 2, margin + 1);
    }

    public final boolean isHighlighted() {
        return isHighlighted;
    }

    public final void setHighlighted(boolean highlighted) {
        isHighlighted = highlighted;
    }

    public final void setCardSize(float size) {
        T0(size);
        // Card and CardBack share this 1.513 ratio; change both together.
        S0(1.513f * size);
    }

    @Override
    public <T extends c.a.a.x.a.b_2> T h(T t) {
        return f.h.b_2.a_2.a(this, t);
    }

    public final void setFaceUp(boolean faceUp) {
        // Only back and the three face parts swap; background and frame stay as they are in both
        // states.
        if (faceUp) {
            cardBack.p0(false);
            suitTop.p0(true);
            suitBottom.p0(true);
            rankLabel.p0(true);
        } else {
            cardBack.p0(true);
            suitTop.p0(false);
            suitBottom.p0(false);
            rankLabel.p0(false);
        }
    }

    @Override
    public boolean equals(Object o) {
        // Two instances with the same suit and rank are equal even if built from different
        // atlases.
        if (!(o instanceof Card)) return false;
        Card other = (Card) o;
        return other.suit == suit && other.rank == rank;
    }

    @Override
    public int hashCode() {
        // Uses only suit and rank, in step with equals.
        return 31 * suit.hashCode() + rank.hashCode();
    }

    @Override
    public String toString() {
        return "card: (" + suit + ", " + rank + ")";
    }

    public static final class CardTint {
        private CardTint() {
        }

        public CardTint(e.x.c.g marker) {
            this();
        }

        public final c.a.a.v.b_2 colorFor(Suit suit) {
            // Suit nop (0) and any other value fall to the default red.
            switch (suit.getValue()) {
                case 1:
                case 3:
                    return c.a.a.v.b_2.l("#000000");
                case 2:
                case 4:
                    return c.a.a.v.b_2.l("#ed1c24");
                default:
                    return c.a.a.v.b_2.l("#ed1c24");
            }
        }
    }
}
