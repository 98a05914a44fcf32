package io.github.lorlevio.solitaire.layout;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.math.Rectangle;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.collections.CollectionsKt;
import kotlin.ranges.IntProgression;

import io.github.lorlevio.solitaire.assets.GameConfigKt;
import io.github.lorlevio.solitaire.assets.GeometryUtilsKt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Computes card and row positions for the entire game based on
 * screen dimensions and board mode.
 *
 * <p>Call {@link #updateLayout(float, float)} on resize, then query positions
 * via {@link #getCachedPosition(int, int, int, int)}.</p>
 */
public final class CardLayout {

    /** Which hand the layout is arranged for. */
    public enum Handedness {
        RIGHT_HAND,
        LEFT_HAND
    }

    /** The singleton instance. */
    public static final CardLayout instance = new CardLayout();

    // Layout state fields
    private float scale;
    private float cardWidth;
    private float cardHeight;
    private float gap;
    private float rowGap;
    private float padding;
    private float cornerRadius;
    private float stackOffset;
    private float topMargin;
    private float bottomMargin;
    private float width;
    private float screenWidth;
    private float screenHeight;
    private boolean landscape;
    private float fullWidth;
    private float usableHeight;
    private float rowWidth;
    private float availableHeight;
    private float leftOffset;
    private float topOffset;
    private float handOffset;

    private int mode = 1;

    private Handedness hand = Handedness.RIGHT_HAND;

    private CardLayout() {}

    /**
     * Sets the layout mode. Landscape screens use the wide layout only when
     * the mode is not 1.
     *
     * @param mode the layout mode
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * Sets the handedness of the layout.
     *
     * @param hand the handedness
     */
    public void setHand(Handedness hand) {
        this.hand = hand;
    }

    /**
     * Sets the UI scale factor.
     *
     * @param scale the scale value
     */
    public void setScale(float scale) {
        this.scale = scale;
    }

    /**
     * Gets the UI scale factor.
     *
     * @return the scale value
     */
    public float getScale() {
        return scale;
    }

    /**
     * Gets the card width computed by the last {@link #updateLayout(float, float)} call.
     *
     * @return the card width
     */
    public float getCardWidth() {
        return cardWidth;
    }

    /**
     * Gets the card height computed by the last {@link #updateLayout(float, float)} call.
     *
     * @return the card height
     */
    public float getCardHeight() {
        return cardHeight;
    }

    /**
     * Gets the top margin.
     *
     * @return the top margin
     */
    public float getTopMargin() {
        return topMargin;
    }

    /**
     * Gets the bottom margin.
     *
     * @return the bottom margin
     */
    public float getBottomMargin() {
        return bottomMargin;
    }

    /**
     * Gets whether the last layout computation was for a landscape screen.
     *
     * @return {@code true} if landscape
     */
    public boolean isLandscape() {
        return landscape;
    }

    /**
     * Gets the stack offset.
     *
     * @return the stack offset
     */
    public float getStackOffset() {
        return stackOffset;
    }

    /**
     * Gets the padding.
     *
     * @return the padding
     */
    public float getPadding() {
        return padding;
    }

    /**
     * Gets the corner radius.
     *
     * @return the corner radius
     */
    public float getCornerRadius() {
        return cornerRadius;
    }

    /**
     * Gets the layout width (full screen width).
     *
     * @return the width
     */
    public float getWidth() {
        return width;
    }

    /**
     * Gets the screen width passed to the last {@link #updateLayout(float, float)}.
     *
     * @return the screen width
     */
    public float getScreenWidth() {
        return screenWidth;
    }

    /**
     * Gets the table height: the screen height left between the top and bottom margins.
     *
     * @return the table height
     */
    public float getTableHeight() {
        return usableHeight;
    }

    /**
     * Key packs index, slot, count and pivot in base 100, e.g. index 3, slot 5, count 8, pivot 2
     * gives 3_050_802. Keys stay unique only while slot, count and pivot are below 100. Static,
     * and rebuilt by every updateLayout.
     */
    private static final HashMap<Integer, Pair<Float, Float>> cache = new HashMap<>();

    /**
     * Updates all layout fields for the given screen dimensions.
     * Must be called before any position queries.
     *
     * @param w screen width
     * @param h screen height
     */
    public synchronized void updateLayout(float w, float h) {
        if (com.badlogic.gdx.Gdx.app.getLogLevel() >= Application.LOG_DEBUG) {
            com.badlogic.gdx.Gdx.app.debug(LayoutLog.getLogger().getDebugTag(), "update() : w = " + w + ", h = " + h);
        }
        screenWidth = w;
        screenHeight = h;

        // Every metric here scales with scale, so setScale must come first; with the default 0 the
        // margins and offsets are all zero.
        padding = 0.5f * scale;
        this.cornerRadius = padding * 1.4f;
        this.width = w;

        this.topMargin = 50f * scale;
        // A square screen counts as landscape.
        if (h > w) {
            this.bottomMargin = 100f * scale;
            this.landscape = false;
        } else {
            this.bottomMargin = 0f;
            this.landscape = true;
        }
        this.stackOffset = 60 * scale;
        fullWidth = w;
        usableHeight = h - topMargin - bottomMargin;
        rowWidth = w;
        availableHeight = usableHeight;

        // Wide layout: 13 card widths across. Mode 1 forces the narrow layout even on a landscape
        // screen.
        if (landscape && mode != 1) {
            float widthBasedCardWidth = w / 13.6f;
            float widthBasedCardHeight = widthBasedCardWidth * 1.513f;

            // For a positive usableHeight, foundationFitHeight is the smaller, since 4.5 > 3.97.
            float tableauFitHeight = usableHeight / 3.97f;
            float foundationFitHeight = usableHeight / 4.5f;
            float heightBasedCardHeight = Math.min(tableauFitHeight, foundationFitHeight);
            float heightBasedCardWidth = heightBasedCardHeight / 1.513f;

            // Cards keep a 1.513 height-to-width ratio. The width-based size wins unless it is too
            // tall, e.g. w = 1360 gives 100 x 151.3.
            if (widthBasedCardHeight > heightBasedCardHeight) {
                cardWidth = heightBasedCardWidth;
                cardHeight = heightBasedCardHeight;
            } else {
                cardWidth = widthBasedCardWidth;
                cardHeight = widthBasedCardHeight;
            }
            gap = (rowWidth - 13f * cardWidth) / 6f;

            float tableauRowGap = (availableHeight - 3.77f * cardHeight) / 2f;
            float foundationRowGap = (availableHeight - 4f * cardHeight) / 5f;

            // The gaps are capped at 10% of the card size. They can go negative when the cards
            // leave no room.
            rowGap = Math.min(tableauRowGap, foundationRowGap);
            gap = Math.min(gap, cardWidth * .1f);
            rowGap = Math.min(rowGap, cardHeight * .1f);

            // Recomputed from the capped gap so that leftOffset centres the row actually drawn.
            rowWidth = 13f * cardWidth + 6f * gap;

            // Splits the width left after 9 cards and 6 gaps into four parts, used as margins for
            // the side columns.
            handOffset = (rowWidth - 9f * cardWidth - 6f * gap) / 4f;
            leftOffset = (fullWidth - rowWidth) / 2f;
            // availableHeight is unchanged in this branch, so this is 0.
            topOffset = usableHeight - availableHeight;
        } else {
            // Seven columns with eight gaps, e.g. w = 780 gives cardWidth 100, gap (780 - 700) / 8
            // = 10.
            float widthBasedCardWidth = w / 7.8f;
            float widthBasedCardHeight = widthBasedCardWidth * 1.513f;
            float heightBasedCardHeight = usableHeight / 5.07f;
            float heightBasedCardWidth = heightBasedCardHeight / 1.513f;
            if (widthBasedCardHeight > heightBasedCardHeight) {
                cardWidth = heightBasedCardWidth;
                cardHeight = heightBasedCardHeight;
            } else {
                cardWidth = widthBasedCardWidth;
                cardHeight = widthBasedCardHeight;
            }

            gap = (w - 7f * cardWidth) / 8f;
            rowGap = (availableHeight - 4.77f * cardHeight) / 3f;

            rowGap = Math.min(rowGap, cardHeight * .1f);
            gap = Math.min(gap, cardWidth * .1f);

            rowWidth = 7f * cardWidth + 8f * gap;
            // Shrunk to the height actually used, so a landscape screen centres the board
            // vertically; portrait stays at the top.
            availableHeight = 3f * rowGap + 4.77f * cardHeight;

            leftOffset = (fullWidth - rowWidth) / 2f;
            topOffset = landscape ? (usableHeight - availableHeight) / 2f : usableHeight - availableHeight;
        }

        // Build cache
        cache.clear();
        // Positions are precomputed only for these ranges. getCachedPosition returns null outside
        // them, and also when computeBasePosition returned null, since a HashMap stores null
        // values. The waste index is checked first, so it wins even if a range contains it.
        for (int index = 0; index < 12; index++) {
            if (index == GameConfigKt.getWasteIndex()) {
                for (int slot = 0; slot <= 3; slot++) {
                    for (int count = 0; count <= 3; count++) {
                        int pivot = 0;
                        cache.put(1_000_000 * index + 10_000 * slot + 100 * count + pivot, computeScreenPosition(index, slot, count, pivot));
                    }
                }
                continue;
            }
            IntProgression tableauRange = GameConfigKt.getTableauRange();
            if (tableauRange.getFirst() <= index && index <= tableauRange.getLast()) {
                for (int slot = 0; slot <= 18; slot++) {
                    for (int count = 0; count <= 19; count++) {
                        for (int pivot = 0; pivot <= 6; pivot++) {
                            cache.put(1_000_000 * index + 10_000 * slot + 100 * count + pivot, computeScreenPosition(index, slot, count, pivot));
                        }
                    }
                }
                continue;
            }
            IntProgression foundationRange = GameConfigKt.getFoundationRange();
            if (foundationRange.getFirst() <= index && index <= foundationRange.getLast()) {
                for (int slot = 0; slot <= 12; slot++) {
                    for (int count = 0; count <= 13; count++) {
                        int pivot = 0;
                        cache.put(1_000_000 * index + 10_000 * slot + 100 * count + pivot, computeScreenPosition(index, slot, count, pivot));
                    }
                }
            }
        }
    }

    /**
     * Returns the cached screen-space position for a card.
     *
     * @param index pile index
     * @param slot  position within the pile
     * @param count pile size
     * @param pivot pivot index
     * @return the position as a pair, or {@code null} if not cached
     */
    public synchronized Pair<Float, Float> getCachedPosition(int index, int slot, int count, int pivot) {
        return cache.get(1_000_000 * index + 10_000 * slot + 100 * count + pivot);
    }

    /**
     * bottomMargin is added to y because y grows upward: the top row sits at availableHeight -
     * rowGap - cardHeight.
     */
    private Pair<Float, Float> computeScreenPosition(int index, int slot, int count, int pivot) {
        Pair<Float, Float> position = computeBasePosition(index, slot, count, pivot);
        if (position == null) return null;
        return TuplesKt.to(leftOffset + GeometryUtilsKt.getFirstFloat(position), topOffset + GeometryUtilsKt.getSecondFloat(position) + bottomMargin);
    }

    /**
     * Reads mode, hand and the metrics, but only updateLayout calls it. So setMode, setHand and
     * setScale take effect at the next updateLayout.
     */
    private Pair<Float, Float> computeBasePosition(int index, int slot, int count, int pivot) {
        if (landscape && mode != 1) {
            if (index == GameConfigKt.getWasteIndex()) {
                float x;
                float y = 0f;
                // Centres a block of two cards, one rowGap and a 0.66-card fan.
                float rowTop = (availableHeight - 2f * cardHeight - rowGap - cardHeight * .66f) / 2f;
                if (hand == Handedness.LEFT_HAND) {
                    x = handOffset;
                } else {
                    x = rowWidth - handOffset - cardWidth;
                }
                // A slot above 3, or a count outside the listed cases, leaves y at 0.
                switch (slot) {
                    case 0: {
                        y = rowTop;
                        break;
                    }
                    case 1: {
                        if (count == 1) {
                            y = rowTop + cardHeight + rowGap;
                        } else if (count == 2) {
                            y = rowTop + cardHeight + rowGap + cardHeight * 0.33f;
                        } else if (count == 3) {
                            y = rowTop + cardHeight + rowGap + cardHeight * 0.66f;
                        }
                        break;
                    }
                    case 2: {
                        if (count == 2) {
                            y = rowTop + cardHeight + rowGap;
                        } else if (count == 3) {
                            y = rowTop + cardHeight + rowGap + cardHeight * 0.33f;
                        }
                        break;
                    }
                    case 3: {
                        y = rowTop + cardHeight + rowGap;
                        break;
                    }
                }
                return TuplesKt.to(x, y);
            }
            IntProgression tableauRange = GameConfigKt.getTableauRange();
            if (tableauRange.getFirst() <= index && index <= tableauRange.getLast()) {
                // The first pile starts right of the side column and its two handOffset margins;
                // each later pile adds gap + cardWidth.
                float x = 2f * handOffset + cardWidth + gap * (index - 1) + (index - 1) * cardWidth;
                float y;
                if (slot <= pivot) {
                    float rowTop = availableHeight - 1f * rowGap;
                    y = rowTop - slot * .1f * cardHeight - cardHeight;
                } else {
                    // Cards after the pivot fan by at most 0.31 card heights, less when the pile
                    // would overflow. E.g. availableHeight 600, rowGap 15, cardHeight 150, pivot
                    // 2, count 10 gives 390 / 1050 = 0.37, so 0.31. With count == pivot + 1 the
                    // divisor is zero. Float division then gives infinity, not an exception, so a
                    // positive numerator keeps 0.31.
                    float fittingFanStep = (availableHeight - 2 * rowGap - cardHeight - pivot * .1f * cardHeight) / (cardHeight * (count - pivot - 1));
                    float fanStep = Math.min(0.31f, fittingFanStep);
                    float rowTop = availableHeight - 1f * rowGap - pivot * .1f * cardHeight;
                    y = rowTop - (slot - pivot) * fanStep * cardHeight - cardHeight;
                }
                return TuplesKt.to(x, y);
            }
            IntProgression foundationRange = GameConfigKt.getFoundationRange();
            if (foundationRange.getFirst() <= index && index <= foundationRange.getLast()) {
                float x;
                float y;
                if (hand == Handedness.RIGHT_HAND) {
                    x = handOffset;
                } else {
                    x = rowWidth - handOffset - cardWidth;
                }
                // Four rows of cardHeight + rowGap are centred vertically, and index 11 takes the
                // lowest offset.
                y = (availableHeight - 4f * cardHeight - 3f * rowGap) / 2f + (foundationRange.getLast() - index) * (cardHeight + rowGap);
                return TuplesKt.to(x, y);
            }
            return null;
        } else {
            if (index == GameConfigKt.getWasteIndex()) {
                float x = 0f;
                float y = availableHeight - rowGap - cardHeight;
                // The right hand fans the start pile by count; the left hand uses fixed slots.
                if (hand == Handedness.RIGHT_HAND) {
                    // distance from the right edge, mirrored below
                    switch (slot) {
                        case 0: {
                            x = gap;
                            break;
                        }
                        case 1: {
                            if (count == 1) {
                                x = cardWidth + 2 * gap;
                            } else if (count == 2) {
                                x = 2 * gap + cardWidth + cardWidth * 0.33f;
                            } else if (count == 3) {
                                x = 2 * gap + cardWidth + cardWidth * 0.66f;
                            }
                            break;
                        }
                        case 2: {
                            if (count == 2) {
                                x = cardWidth + 2 * gap;
                            } else if (count == 3) {
                                x = 2 * gap + cardWidth + cardWidth * 0.33f;
                            }
                            break;
                        }
                        case 3: {
                            x = cardWidth + 2 * gap;
                            break;
                        }
                    }
                    return TuplesKt.to(rowWidth - x - cardWidth, y);
                }
                switch (slot) {
                    case 0: {
                        x = gap;
                        break;
                    }
                    case 1: {
                        x = cardWidth + 2 * gap;
                        break;
                    }
                    case 2: {
                        x = 2 * gap + cardWidth + cardWidth * 0.33f;
                        break;
                    }
                    case 3: {
                        x = 2 * gap + cardWidth + cardWidth * 0.66f;
                        break;
                    }
                }
                return TuplesKt.to(x, y);
            }
            IntProgression tableauRange = GameConfigKt.getTableauRange();
            if (tableauRange.getFirst() <= index && index <= tableauRange.getLast()) {
                if (slot <= pivot) {
                    // Index 1 lands at x = gap. Each later pile adds gap + cardWidth.
                    float x = index * gap + (index - 1) * cardWidth;
                    float rowTop = availableHeight - 2f * rowGap - cardHeight;
                    float y = rowTop - slot * .1f * cardHeight - cardHeight;
                    return TuplesKt.to(x, y);
                } else {
                    float fittingFanStep = (availableHeight - 3 * rowGap - 2 * cardHeight - pivot * .1f * cardHeight) / (cardHeight * (count - pivot - 1));
                    float fanStep = Math.min(0.31f, fittingFanStep);
                    float x = index * gap + (index - 1) * cardWidth;
                    float rowTop = availableHeight - 2f * rowGap - cardHeight - pivot * .1f * cardHeight;
                    float y = rowTop - (slot - pivot) * fanStep * cardHeight - cardHeight;
                    return TuplesKt.to(x, y);
                }
            }
            IntProgression foundationRange = GameConfigKt.getFoundationRange();
            if (foundationRange.getFirst() <= index && index <= foundationRange.getLast()) {
                float x;
                if (hand == Handedness.RIGHT_HAND) {
                    // piles run left to right after the first gap
                    int offset = index - foundationRange.getFirst();
                    // This reduces to (offset + 1) * gap + offset * cardWidth, e.g. cardWidth 100,
                    // gap 10, index 10 gives 220.
                    x = -cardWidth - (-gap - (offset + 1) * cardWidth - offset * gap);
                } else {
                    // Mirrors the right-hand order, so index 8 takes the column farthest from the
                    // right edge.
                    int offset = 3 - (index - foundationRange.getFirst());
                    x = rowWidth - gap - (offset + 1) * cardWidth - offset * gap;
                }
                float y = availableHeight - rowGap - cardHeight;
                return TuplesKt.to(x, y);
            }
            return null;
        }
    }

    /**
     * Returns an array of indices into {@code rects} sorted by decreasing
     * overlap area with {@code cardRect}. Indices without overlap are left out.
     *
     * @param cardRect the card's position
     * @param rects    the candidate positions
     * @return sorted array of indices (most overlap first)
     */
    public int[] sortByOverlap(Pair<Float, Float> cardRect, Pair<Float, Float>[] rects) {
        // Every candidate is sized with the current card size, so the result depends on the last
        // updateLayout.
        Rectangle card = new Rectangle(GeometryUtilsKt.getFirstFloat(cardRect), GeometryUtilsKt.getSecondFloat(cardRect), cardWidth, cardHeight);

        // rects must hold at least 12 entries; only the first 12 are read.
        float[] areas = new float[12];
        List<Integer> indices = new ArrayList<>();

        for (int i = 0; i < 12; i++) {
            Pair<Float, Float> candidatePosition = rects[i];
            Rectangle candidate = new Rectangle();
            candidate.x = GeometryUtilsKt.getFirstFloat(candidatePosition);
            candidate.y = GeometryUtilsKt.getSecondFloat(candidatePosition);
            candidate.width = this.getCardWidth();
            candidate.height = this.getCardHeight();
            Rectangle overlap = GeometryUtilsKt.intersect(card, candidate);
            areas[i] = overlap == null ? 0.0f : overlap.area();
        }

        for (int i = 0; i < 12; i++) {
            if (areas[i] > 0) indices.add(i);
        }

        // Sorted by descending overlap area. Candidates with zero area were dropped above.
        return CollectionsKt.toIntArray(CollectionsKt.sortedWith(indices, (first, second) -> Float.compare(areas[second], areas[first])));
    }
}
