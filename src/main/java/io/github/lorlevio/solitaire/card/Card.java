/*
 * Builds one playing card as a scene2d group of stacked images pulled from a skin by suit and rank
 * names: a dark translucent background, a frame, a back, two suit marks and a rank mark. layout()
 * sizes and places every child from the preferred size that setCardSize stores. setFaceUp switches
 * between showing the back and showing the marks. Cards compare and hash by suit and rank only,
 * and the highlight and flying flags are plain state for other code to read. CardTint picks the
 * rank mark's color from the suit value.
 */
package io.github.lorlevio.solitaire.card;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.kotcrab.vis.ui.layout.FloatingGroup;
import io.github.lorlevio.solitaire.game.state.CardState.Rank;
import kotlin.jvm.internal.DefaultConstructorMarker;
import ktx.scene2d.KGroup;
import ktx.scene2d.Scene2DSkin;

public final class Card extends FloatingGroup implements KGroup {

    /**
     * One shared instance; colorFor builds a fresh Color on each call, so a caller may change the
     * result without touching other cards.
     */
    public final static CardTint TINT_FACTORY = new CardTint(null);

    private final Suit suit;
    private final Rank rank;

    private final Image background;
    private final Image frame;
    private final Image cardBack;
    private final Image suitTop;
    private final Image suitBottom;
    private final Image rankLabel;

    /**
     * Only stored here; setting it changes no child's look.
     */
    private boolean isHighlighted;
    // Set while the card takes part in the win animation; GameManager draws flying, visible cards
    // into its frame buffer.
    private boolean flying;

    public Card(Suit suit, Rank rank, Skin skin) {
        this.suit = suit;
        this.rank = rank;
        setTransform(false);
        setCardSize(100);
        // Starts far below and left of the origin until other code places it.
        setPosition(-1000, -1000);

        // Children are added in this order and later ones draw over earlier ones: background,
        // frame, back, suit marks, rank mark.
        background = storeActor(new Image(skin.getDrawable("card_front")));
        background.setColor(Color.valueOf("#444444EE"));

        frame = storeActor(new Image(skin.getDrawable("card_front")));

        cardBack = storeActor(new Image(skin.getDrawable("card_back_1")));

        // Both suit marks use the drawable named exactly like the enum constant, e.g. clubs.
        suitTop = storeActor(new Image(skin.getDrawable(suit.name())));
        suitBottom = storeActor(new Image(skin.getDrawable(suit.name())));
        // Rank drawables are named n_ followed by the rank value.
        rankLabel = storeActor(new Image(skin.getDrawable("n_" + rank.getValue())));
        rankLabel.setColor(TINT_FACTORY.colorFor(getSuit()));
    }

    // Falls back to the default skin when none is given
    public Card(Suit suit, Rank rank, Skin skin, int mask, DefaultConstructorMarker marker) {
        // Only bit value 4 of mask decides: when set, the passed skin is not used even if
        // present; marker is never read.
        this(suit, rank, (mask & 4) != 0 ? Scene2DSkin.INSTANCE.getDefaultSkin() : skin);
    }

    public final Suit getSuit() {
        return suit;
    }

    public final Rank getRank() {
        return rank;
    }

    @Override
    public void layout() {
        float cardWidth = getPrefWidth();
        float cardHeight = getPrefHeight();
        // After setCardSize(100): width 100, height 151.3, margin 5.
        float margin = cardWidth * 0.05f;

        // The background is one unit larger on each side and stays at the group origin, while the
        // frame sits at (1, 1), so a one-unit rim of background shows around the frame; at size
        // 100 the background is 102 by 153.3.
        background.setSize(cardWidth + 2 * 1f, cardHeight + 2 * 1f);
        frame.setSize(cardWidth, cardHeight);
        cardBack.setSize(cardWidth - 2 * margin, cardHeight - 2 * margin);

        frame.setPosition(1, 1);
        cardBack.setPosition(margin + 1, margin + 1);

        // Height left after both margins, the top band of 0.26 of the height and a 0.05 gap; at
        // height 151.3 this is about 94.4, against an available width of 90.
        float availableHeight = cardHeight - 2 * margin - 0.26f * cardHeight - 0.05f * cardHeight;
        float availableWidth = cardWidth - 2 * margin;

        // A region reporting zero for getWidth() gives an infinite or NaN ratio here, not an
        // exception.
        float suitRatio = suitBottom.getHeight() / suitBottom.getWidth();
        // The corner suit mark aims at the band height, but its width is capped so it keeps the
        // shape of the center box; for a square image at size 100 the target width 39.3 exceeds
        // the cap of about 37.5, so both sides become 37.5.
        float suitHeightTarget = 0.26f * cardHeight;
        float suitWidthTarget = suitHeightTarget / suitRatio;
        float suitWidthMax = suitHeightTarget / (availableHeight / availableWidth);
        if (suitWidthTarget > suitWidthMax) {
            suitWidthTarget = suitWidthMax;
            suitHeightTarget = suitWidthTarget * suitRatio;
        }

        suitBottom.setSize(suitWidthTarget, suitHeightTarget);
        // Reads getWidth() and getHeight() back after the sizing just above, so these two calls must
        // stay in this order.
        suitBottom.setPosition(1 + cardWidth - suitBottom.getWidth() - margin, 1 + cardHeight - (cardHeight * 0.26f / 2f) - suitBottom.getHeight() / 2f - margin);

        // Like the suit marks, the ratio is read from the current size; each setSize here keeps
        // the same height-to-width shape, so later layout passes read the ratio the drawable gave
        // at first.
        float rankRatio = rankLabel.getHeight() / rankLabel.getWidth();
        rankLabel.setSize((cardHeight * 0.26f) / rankRatio, 0.26f * cardHeight);
        // Top-left corner inside the margin, opposite the suit mark at the top right.
        rankLabel.setPosition(1 + margin, 1 + cardHeight - rankLabel.getHeight() - margin);

        // Fit the large suit image into the space left below the corner marks
        float centerRatio = suitTop.getHeight() / suitTop.getWidth();
        float centerWidth = availableHeight / centerRatio;
        // Fits the image into the availableWidth by availableHeight box while keeping its shape:
        // if full height would make it too wide, height shrinks to match the width; otherwise the
        // width narrows.
        if (centerWidth > availableWidth) {
            availableHeight = availableWidth * centerRatio;
        } else {
            availableWidth = centerWidth;
        }
        suitTop.setSize(availableWidth, availableHeight);
        // Centered horizontally and resting on the bottom margin.
        suitTop.setPosition(1 + cardWidth / 2 - suitTop.getWidth() / 2, margin + 1);
    }

    public final boolean isHighlighted() {
        return isHighlighted;
    }

    public final void setHighlighted(boolean highlighted) {
        isHighlighted = highlighted;
    }

    public final boolean getFlying() {
        return flying;
    }

    public final void setFlying(boolean flying) {
        this.flying = flying;
    }

    /**
     * Height is always 1.513 times width, e.g. 100 gives 151.3; layout() reads both values.
     */
    public final void setCardSize(float size) {
        setPrefWidth(size);
        setPrefHeight(1.513f * size);
    }

    @Override
    public <T extends Actor> T storeActor(T actor) {
        return KGroup.DefaultImpls.storeActor(this, actor);
    }

    /**
     * The back is drawn above the frame but under the marks, so hiding the marks while showing the
     * back leaves a plain back.
     */
    public final void setFaceUp(boolean faceUp) {
        if (faceUp) {
            cardBack.setVisible(false);
            suitTop.setVisible(true);
            suitBottom.setVisible(true);
            rankLabel.setVisible(true);
        } else {
            cardBack.setVisible(true);
            suitTop.setVisible(false);
            suitBottom.setVisible(false);
            rankLabel.setVisible(false);
        }
    }

    @Override
    public boolean equals(Object o) {
        // Two instances with the same suit and rank are equal even if built from different
        // skins.
        if (!(o instanceof Card)) return false;
        Card other = (Card) o;
        return other.suit == suit && other.rank == rank;
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals, so equal cards get equal hashes.
        return 31 * suit.hashCode() + rank.hashCode();
    }

    @Override
    public String toString() {
        return "card: (" + suit + ", " + rank + ")";
    }

    public static final class CardTint {
        private CardTint() {
        }

        public CardTint(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Values 1 and 3 give black, 2 and 4 give red, and any other value, such as nop's 0, falls
         * to red.
         */
        public final Color colorFor(Suit suit) {
            switch (suit.getValue()) {
                case 1:
                case 3:
                    return Color.valueOf("#000000");
                case 2:
                case 4:
                    return Color.valueOf("#ed1c24");
                default:
                    return Color.valueOf("#ed1c24");
            }
        }
    }
}
