/*
 * Keeps one solitaire deal as mutable card objects: a table holding each card by suit and rank,
 * ordered lists for all cards, the stock, the waste and the initial order, a position map, the top
 * card of every pile, and hidden-card counts per tableau column. A game starts from newGame,
 * loadGame or a proto load, and deal then lays out the tableau. drawCards, moveCard and
 * recycleWaste change the layout; each bumps sequence and pushes an Event that undo later pops to
 * reverse both the change and its score. All these structures must agree, and checkState verifies
 * that before save writes a proto to save.bin or a load returns the state. solve plays a copy
 * forward with the move finder to test whether the deal can be finished.
 */
package io.github.lorlevio.solitaire.game.state;

import io.github.lorlevio.solitaire.ai.MoveFinder;
import io.github.lorlevio.solitaire.ai.SimpleMoveFinder;
import io.github.lorlevio.solitaire.assets.GameConfigKt;
import io.github.lorlevio.solitaire.logic.model.proto.CardPB;
import io.github.lorlevio.solitaire.logic.model.proto.EventPB;
import io.github.lorlevio.solitaire.logic.model.proto.GamePB;
import io.github.lorlevio.solitaire.logic.model.proto.StatePB;
import io.github.lorlevio.solitaire.util.HexUtils;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.google.protobuf.ByteString;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.random.Random;
import kotlin.ranges.IntProgression;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Objects;

public final class GameState {
    /**
     * Number of cards one draw takes from the stock. The count is also what toProto writes as the
     * draw mode, and fromProto maps 3 back to THREE_CARDS and any other value to ONE_CARD.
     */
    public enum DrawMode {
        THREE_CARDS(3), ONE_CARD(1);
        private final int count;

        DrawMode(int count) {
            this.count = count;
        }

        public final int getCount() {
            return this.count;
        }
    }

    /**
     * Static helpers for the single save slot, save.bin in local storage, which save writes.
     */
    public static final class Companion {
        private Companion() {
        }

        public /* synthetic */ Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final boolean hasSaveFile() {
            return Gdx.files.local("save.bin").exists();
        }

        /**
         * Deletes save.bin (callers use it to clear the saved game) and returns whether a file
         * was deleted.
         */
        public final boolean deleteSaveFile() {
            return Gdx.files.local("save.bin").delete();
        }
    }

    public static final Companion Companion = new Companion(null);
    private long elapsedTime;
    /**
     * Must equal the sum of the events' scores, which checkState enforces; updateScore keeps it
     * from going below zero.
     */
    private int score;
    private boolean completed;
    private Event lastEvent;
    /**
     * When false, save writes nothing.
     */
    private final boolean autoSave;
    /**
     * Starts at -1 until a game is set up. Each mutating action and each undo adds one, and equals
     * compares it.
     */
    private int sequence;
    private DrawMode drawMode;
    /**
     * All cards of the deal. The list order is also a stacking order: bringToFront moves a card to
     * the end, and deal walks this list from the back.
     */
    private final ArrayList<CardState> cards;
    /**
     * Order right after the shuffle or load. restart replays it and computeGameId hashes it.
     */
    private final ArrayList<CardState> initialCards;
    /**
     * The stock, face down at (0, 0). The last element is the top card, which is drawn next and
     * mirrored at positions key 0.
     */
    private final ArrayList<CardState> dealCards;
    /**
     * The waste in draw order. Its last element is the visible top, and at most three tail cards
     * occupy slots 1 to 3 in positions.
     */
    private final ArrayList<CardState> drawnCards;
    private String gameId;
    /**
     * Card at each spot, keyed x * 100 + y. Key 0 is the stock top, keys 1 to 3 are the visible
     * waste slots, and 302 is column 3, row 2. Vacated keys are often set to null rather than
     * removed, so readers must handle null values.
     */
    private HashMap<Integer, CardState> positions;
    /**
     * Top card of each pile indexed by x, or null when the pile is empty; getNumCardsInX derives
     * pile sizes from these tops.
     */
    private CardState[] columns;
    /**
     * Face-down card count per tableau column, always read and written at index x - 1.
     */
    private final Integer[] numHiddenCards;
    /**
     * Owns the single instance of each card, keyed suit value * 100 + rank value, so suit 2 rank 5
     * is key 205. The lists, columns and positions all hold instances looked up here.
     */
    private HashMap<Integer, CardState> cardsByTypeValue;
    /**
     * Undo stack; each entry carries the score change it actually caused.
     */
    private final ArrayList<Event> events;

    /**
     * Passes mask 1, which makes the three-argument constructor set autoSave to true, so a state
     * built this way saves.
     */
    public GameState() {
        this(false, 1, null);
    }

    /**
     * Starts with empty piles and sequence -1. A game exists only after newGame, loadGame,
     * fromProto or one of the load methods.
     */
    public GameState(boolean autoSave) {
        this.autoSave = autoSave;
        this.sequence = -1;
        this.drawMode = DrawMode.ONE_CARD;
        this.gameId = "";
        this.cards = new ArrayList<>();
        this.initialCards = new ArrayList<>();
        this.dealCards = new ArrayList<>();
        this.drawnCards = new ArrayList<>();
        this.columns = new CardState[12];
        this.numHiddenCards = new Integer[]{0, 0, 0, 0, 0, 0, 0};
        this.positions = new HashMap<>();
        this.cardsByTypeValue = new HashMap<>();
        this.events = new ArrayList<>();
    }

    /**
     * Bit 1 of mask replaces the given autoSave with true; with that bit clear the argument is
     * kept.
     */
    public GameState(boolean autoSave, int mask, DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? true : autoSave);
    }

    /**
     * Size of pile x, derived from its top card rather than by counting. For the waste it is the
     * top's y, 1 to 3, which is only the visible count. For the tableau it is top y + 1, so a top
     * at y 4 gives 5 and an empty column gives 0. For a foundation it is the top's rank value, so
     * a pile topped by a 4 holds 4 cards. An empty waste or foundation yields 0, and any other x
     * yields -1. moveCard and undo use the result as the next free y.
     */
    public final int getNumCardsInX(int x) {
        if (x == GameConfigKt.getWasteIndex()) {
            CardState wasteTop = this.columns[GameConfigKt.getWasteIndex()];
            if (wasteTop != null) {
                return wasteTop.getPositionY();
            }
        } else {
            IntProgression tableau = GameConfigKt.getTableauRange();
            if (tableau.getFirst() <= x && x <= tableau.getLast()) {
                CardState tableauTop = this.columns[x];
                return (tableauTop != null ? tableauTop.getPositionY() : -1) + 1;
            }
            IntProgression foundation = GameConfigKt.getFoundationRange();
            if (!(foundation.getFirst() <= x && x <= foundation.getLast())) {
                return -1;
            }
            CardState foundationTop = this.columns[x];
            if (foundationTop != null && foundationTop.getRank() != null) {
                return foundationTop.getRank().getValue();
            }
        }
        return 0;
    }

    /**
     * Returns the live array; copy writes into another state's counts through this getter.
     */
    public final Integer[] getNumHiddenCards() {
        return this.numHiddenCards;
    }

    /**
     * Tableau counts come from numHiddenCards. The waste and the foundations never hold hidden
     * cards, and any other x gives -1.
     */
    public final int getNumHiddenCardsIn(int x) {
        if (x == GameConfigKt.getWasteIndex()) {
            return 0;
        }
        IntProgression tableau = GameConfigKt.getTableauRange();
        if (tableau.getFirst() <= x && x <= tableau.getLast()) {
            return this.numHiddenCards[x - 1];
        }
        IntProgression foundation = GameConfigKt.getFoundationRange();
        if (foundation.getFirst() <= x && x <= foundation.getLast()) {
            return 0;
        }
        return -1;
    }

    public final boolean isCompleted() {
        return this.completed;
    }

    /**
     * Returns the live map, so callers see and can change the real positions.
     */
    public final HashMap<Integer, CardState> getPositions() {
        return this.positions;
    }

    public final int getScore() {
        return this.score;
    }

    public final int getSequence() {
        return this.sequence;
    }

    public final long getElapsedTime() {
        return this.elapsedTime;
    }

    public final HashMap<Integer, CardState> getCardsByTypeValue() {
        return this.cardsByTypeValue;
    }

    /**
     * Returns the first broken invariant as an Exception instead of throwing, or null when the
     * state is consistent. Loading rejects a state that fails here, and save skips writing it.
     */
    public final Exception checkState() {
        // Every card needs a nonzero suit and rank and must be the very instance stored under its
        // key, because every other structure is filled by that lookup.
        for (CardState card : this.cards) {
            if (card.getRank().getValue() == 0 || card.getSuit().getValue() == 0) {
                return new Exception("card.value or type = 0");
            }
            if (!Objects.equals(getCardByTypeValue(card.getSuit().getValue(), card.getRank().getValue()), card)) {
                return new Exception("getCardByTypeValue(card.type.t, card.value.v) != card : "
                        + getCardByTypeValue(card.getSuit().getValue(), card.getRank().getValue()) + " != " + card);
            }
        }
        // Each foundation must read ace, 2, 3 and upward in a single suit from y 0.
        int numCardsInFoundations = 0;
        IntProgression foundation = GameConfigKt.getFoundationRange();
        int x = foundation.getFirst();
        int lastFoundationX = foundation.getLast();
        if (x <= lastFoundationX) {
            while (true) {
                int expectedValue = 1;
                CardState prev = null;
                int suit = -1;
                int numCardsInX = 0;
                for (int y = 0; getPosition(x, y) != null; y++) {
                    CardState card = getPosition(x, y);
                    numCardsInX++;
                    numCardsInFoundations++;
                    if (suit == -1) {
                        if (card.getRank() != CardState.Rank.ace) {
                            return new Exception("first card of cp must be ace");
                        }
                        suit = card.getSuit().getValue();
                    } else if (card.getSuit().getValue() != suit) {
                        return new Exception("c.type.t != t : " + card.getSuit().getValue() + " != " + suit);
                    }
                    if (card.getRank().getValue() != expectedValue) {
                        return new Exception("c.value.v != v : " + card.getRank().getValue() + " != " + expectedValue);
                    }
                    expectedValue++;
                    prev = card;
                }
                // The walk's last card must be the top held in columns, and the size derived from
                // that top must match the number walked.
                if (!Objects.equals(this.columns[x], prev)) {
                    return new Exception("FOUNDATION: next card is null (this one is the last card) but columns["
                            + x + "] != c: " + this.columns[x] + " != " + prev);
                }
                if (getNumCardsInX(x) != numCardsInX) {
                    return new Exception("getNumCardsInX(" + x + ") != " + numCardsInX);
                }
                if (x == lastFoundationX) {
                    break;
                }
                x++;
            }
        }
        // Stock cards must be face down at (0, 0). Key 0 must hold the stock's last card, or null
        // when the stock is empty.
        for (CardState card : this.dealCards) {
            if (card.isFaceUp()) {
                return new Exception("deal cards must have show = false: " + card);
            }
            if (card.getPositionX() != 0) {
                return new Exception("deal cards must have x = 0: " + card);
            }
            if (card.getPositionY() != 0) {
                return new Exception("deal cards must have y = 0: " + card);
            }
        }
        if (!Objects.equals(this.positions.get(0), CollectionsKt.lastOrNull(this.dealCards))) {
            return new Exception("positions[0] != dealCards.lastOrNull(): " + this.positions.get(0)
                    + " != " + CollectionsKt.lastOrNull(this.dealCards));
        }
        // Stock and waste are counted by list size for the final total check.
        int numCardsInStockAndWaste = this.dealCards.size() + this.drawnCards.size();
        // Any filled waste slot i must hold a face-up card at x 0, y i, and at least i cards must
        // have been drawn.
        for (int i = 1; i <= 3; i++) {
            if (this.positions.get(i) != null) {
                if (this.drawnCards.size() < i) {
                    return new Exception("position[" + i + "] != null && drawnCards.size < " + i);
                }
                if (this.positions.get(i).getPositionX() != 0) {
                    return new Exception("positions[i].x != 0 : " + this.positions.get(i));
                }
                if (this.positions.get(i).getPositionY() != i) {
                    return new Exception("positions[i].y != " + i + " : " + this.positions.get(i));
                }
                if (!this.positions.get(i).isFaceUp()) {
                    return new Exception("positions[i].show = false : " + this.positions.get(i));
                }
            }
        }
        // The visible count names the top waste slot: count 2 means slot 2 holds the top. That
        // card must equal both the last of drawnCards and columns at the waste index, and an empty
        // waste requires drawnCards to be empty.
        int numVisibleWasteCards = getNumCardsInX(GameConfigKt.getWasteIndex());
        if (numVisibleWasteCards != 0) {
            if (numVisibleWasteCards != 1) {
                if (numVisibleWasteCards != 2) {
                    if (numVisibleWasteCards == 3 && (this.drawnCards.size() < 3 || !Objects.equals(CollectionsKt.last(this.drawnCards), this.positions.get(3)) || !Objects.equals(this.positions.get(3), this.columns[GameConfigKt.getWasteIndex()]))) {
                        return new Exception("nc0 == 3 && drawnCards.size < 3 || drawnCards.last() != positions[3] || positions[3] != columns[WASTE]");
                    }
                } else if (this.drawnCards.size() < 2 || !Objects.equals(CollectionsKt.last(this.drawnCards), this.positions.get(2)) || !Objects.equals(this.positions.get(2), this.columns[GameConfigKt.getWasteIndex()])) {
                    return new Exception("nc0 == 2 && drawnCards.size < 2 || drawnCards.last() != positions[2] || positions[2] != columns[WASTE]");
                }
            } else if (this.drawnCards.size() < 1 || !Objects.equals(CollectionsKt.last(this.drawnCards), this.positions.get(1)) || !Objects.equals(this.positions.get(1), this.columns[GameConfigKt.getWasteIndex()])) {
                return new Exception("nc0 == 1 && drawnCards.size < 1 || drawnCards.last() != positions[1] || drawnCards.last() != columns[WASTE]");
            }
        } else if (!this.drawnCards.isEmpty()) {
            return new Exception("nc0 == 0 && drawnCards.isNotEmpty()");
        }
        // In a tableau column, face-down cards must come before face-up ones. Each face-up card
        // and the one on it must differ in suit value parity and descend by one rank, as with suit
        // 1 rank 9 under suit 2 rank 8. The last card found must be columns[x].
        int numCardsInTableau = 0;
        IntProgression tableau = GameConfigKt.getTableauRange();
        int tableauX = tableau.getFirst();
        int lastTableauX = tableau.getLast();
        if (tableauX <= lastTableauX) {
            while (true) {
                int numCardsInX = 0;
                boolean seenFaceUp = false;
                int y = 0;
                while (true) {
                    int nextY = y + 1;
                    CardState card = getPosition(tableauX, y);
                    if (card == null) {
                        break;
                    }
                    numCardsInX++;
                    numCardsInTableau++;
                    if (seenFaceUp && !card.isFaceUp()) {
                        return new Exception("showflag = true && c.show = false");
                    }
                    if (card.isFaceUp()) {
                        seenFaceUp = true;
                    }
                    CardState nextCard = getPosition(tableauX, nextY);
                    if (nextCard != null) {
                        if (card.isFaceUp()) {
                            // This is the same parity rule that canMoveCardTo and findDropColumn
                            // apply.
                            if (nextCard.getSuit().getValue() % 2 == card.getSuit().getValue() % 2) {
                                return new Exception("colors are wrong in x = " + tableauX + "  c2.type.t %2 == c.type.t %2");
                            }
                            if (nextCard.getRank().getValue() != card.getRank().getValue() - 1) {
                                return new Exception("values are wrong in x = " + tableauX + "  c2.type.t %2 == c.type.t %2");
                            }
                        }
                    } else if (!Objects.equals(this.columns[tableauX], card)) {
                        return new Exception("TABLEAU: next card is null (this one is the last card) but columns["
                                + tableauX + "] != c: " + this.columns[tableauX] + " != " + card);
                    }
                    y = nextY;
                }
                if (getNumCardsInX(tableauX) != numCardsInX) {
                    return new Exception("getNumCardsInX(" + tableauX + ") != " + numCardsInX);
                }
                if (tableauX == lastTableauX) {
                    break;
                }
                tableauX++;
            }
        }
        // The four area counts must add up to cards.size(), so a card missing from every area
        // changes the total and shows here.
        if (this.cards.size() != numCardsInStockAndWaste + numCardsInFoundations + numCardsInTableau) {
            return new Exception("cards.size != (numCardsIn0 + numCardsInCp + numCardsInMiddle): " + this.cards.size()
                    + " != (" + numCardsInStockAndWaste + " + " + numCardsInFoundations + " + " + numCardsInTableau + ")");
        }
        // This holds as long as each event keeps the clamped change that updateScore returned.
        int sum = 0;
        for (Event event : this.events) {
            sum += event.getScore();
        }
        if (sum != this.score) {
            return new Exception("score is wrong.. it must be " + sum + " not " + this.score);
        }
        if (Gdx.app.getLogLevel() >= Application.LOG_DEBUG) {
            Gdx.app.debug(GameStateLog.getLogger().getDebugTag(), "state is OK");
        }
        return null;
    }

    /**
     * Solving is tried only once a game has events and no column 1 to 7 starts with a face-down
     * card. Because checkState requires face-down cards to come before face-up ones, that means no
     * hidden card is left in those columns.
     */
    public final boolean canSolve() {
        if (this.events.isEmpty()) {
            return false;
        }
        int x = 0;
        do {
            x++;
            CardState card = getPosition(x, 0);
            if (card != null && !card.isFaceUp()) {
                return false;
            }
        } while (x != 7);
        return solve();
    }

    /**
     * Rebuilds the state in place from a saved proto and returns this. The card table is filled
     * first because every list, column and position entry is resolved by looking up suit and rank
     * in it, which keeps one instance per card. Null positions were never written, so their keys
     * stay absent. The game id is recomputed from the restored initial order and draw mode.
     */
    public final GameState fromProto(StatePB sp) {
        this.sequence = sp.getSeq();
        this.drawMode = sp.getDrawMode() == 3 ? DrawMode.THREE_CARDS : DrawMode.ONE_CARD;
        this.score = sp.getScore();
        this.cardsByTypeValue.clear();
        for (Integer key : sp.getTypeValuesMap().keySet()) {
            this.cardsByTypeValue.put(key, new CardState().fromProto(sp.getTypeValuesMap().get(key)));
        }
        this.cards.clear();
        for (CardPB card : sp.getCardsList()) {
            this.cards.add(getCardByTypeValue(card.getType(), card.getValue()));
        }
        this.initialCards.clear();
        for (CardPB card : sp.getInitCardsList()) {
            this.initialCards.add(getCardByTypeValue(card.getType(), card.getValue()));
        }
        this.drawnCards.clear();
        for (CardPB card : sp.getDrawnCardsList()) {
            this.drawnCards.add(getCardByTypeValue(card.getType(), card.getValue()));
        }
        this.dealCards.clear();
        for (CardPB card : sp.getDealCardsList()) {
            this.dealCards.add(getCardByTypeValue(card.getType(), card.getValue()));
        }
        // Empty piles are not stored, so a pile left from an earlier game must not stay.
        Arrays.fill(this.columns, null);
        for (Integer x : sp.getColumnsMap().keySet()) {
            CardPB top = sp.getColumnsMap().get(x);
            if (top != null) {
                this.columns[x.intValue()] = getCardByTypeValue(top.getType(), top.getValue());
            }
        }
        int i = 0;
        // Entries are written from index 0 in order; slots the proto does not list keep their
        // previous values.
        for (Integer numHidden : sp.getNumHiddenCardsList()) {
            this.numHiddenCards[i] = numHidden;
            i++;
        }
        this.positions.clear();
        for (Integer key : sp.getPositionsMap().keySet()) {
            CardPB card = sp.getPositionsMap().get(key);
            this.positions.put(key, getCardByTypeValue(card.getType(), card.getValue()));
        }
        this.lastEvent = sp.hasEvent() ? new Event().fromProto(sp.getEvent()) : null;
        this.events.clear();
        for (EventPB event : sp.getEventsList()) {
            this.events.add(new Event().fromProto(event));
        }
        this.elapsedTime = sp.getElapsedTime();
        if (Gdx.app.getLogLevel() >= Application.LOG_DEBUG) {
            Gdx.app.debug(GameStateLog.getLogger().getDebugTag(), "elapsedTime = " + sp.getElapsedTime());
        }
        this.gameId = computeGameId();
        return this;
    }

    /**
     * Plays a copy forward with the simple move finder, so this state is untouched. A card move is
     * applied only when canMoveCardTo agrees, and a win is checked after it; draw and recycle
     * messages are applied when legal. It gives up when a suggested card is missing, when the
     * finder proposes undo, or once more than 10 recycles have been done, which bounds the loop
     * for deals that go nowhere.
     */
    public final boolean solve() {
        GameState clone = copy();
        int numRecycles = 0;
        while (true) {
            Message message = SimpleMoveFinder.Companion.getInstance().nextMove(clone, false);
            if (message instanceof CardMoveMessage) {
                CardMoveMessage move = (CardMoveMessage) message;
                CardState real = clone.getCardByTypeValue(move.getCard().getSuit().getValue(), move.getCard().getRank().getValue());
                if (real == null) {
                    return false;
                }
                // The message's card carries the destination column in its x, not the card's
                // current place.
                int x = move.getCard().getPositionX();
                if (clone.canMoveCardTo(real, x)) {
                    clone.moveCard(real, x);
                }
                if (clone.isWon()) {
                    return true;
                }
            } else if (message instanceof DrawMessage) {
                if (clone.hasDealCards()) {
                    clone.drawCards();
                }
            } else if (message instanceof ResetMessage) {
                if (numRecycles > 10) {
                    return false;
                }
                if (clone.canRecycle()) {
                    clone.recycleWaste();
                    numRecycles++;
                }
            } else if (message instanceof UndoMessage) {
                return false;
            }
        }
    }

    /**
     * Parses a saved state into this object and returns this only when checkState passes,
     * otherwise null. Parse and lookup exceptions are logged and also give null.
     */
    public final GameState load(FileHandle file) {
        if (Gdx.app.getLogLevel() >= Application.LOG_DEBUG) {
            Gdx.app.debug(GameStateLog.getLogger().getDebugTag(), "load()");
        }
        try {
            fromProto(StatePB.parseFrom(file.readBytes()));
            if (Gdx.app.getLogLevel() >= Application.LOG_DEBUG) {
                Gdx.app.debug(GameStateLog.getLogger().getDebugTag(), "loaded game: " + getGameId());
            }
            if (checkState() == null) {
                return this;
            }
        } catch (Exception ex) {
            if (Gdx.app.getLogLevel() >= Application.LOG_ERROR) {
                Gdx.app.error(GameStateLog.getLogger().getErrorTag(), "load error", ex);
            }
        }
        return null;
    }

    /**
     * Wraps raw deal bytes as the data2 field of a GamePB and loads them as a fresh, undealt game.
     * Returns this when checkState passes and null otherwise.
     */
    public final GameState loadData(byte[] data) {
        if (Gdx.app.getLogLevel() >= Application.LOG_DEBUG) {
            Gdx.app.debug(GameStateLog.getLogger().getDebugTag(), "loadData()");
        }
        try {
            loadGame(GamePB.newBuilder().setData2(ByteString.copyFrom(data)).build());
            if (checkState() == null) {
                return this;
            }
        } catch (Exception ex) {
            if (Gdx.app.getLogLevel() >= Application.LOG_ERROR) {
                Gdx.app.error(GameStateLog.getLogger().getErrorTag(), "load error", ex);
            }
        }
        return null;
    }

    /**
     * Picks one of numGames deal records at random, loads it as a fresh undealt game, and returns
     * this only if checkState passes. numGames must be positive: nextInt throws otherwise, and the
     * handler then returns null.
     */
    public final GameState loadFromFile(RandomAccessFile file, int numGames) {
        if (Gdx.app.getLogLevel() >= Application.LOG_DEBUG) {
            Gdx.app.debug(GameStateLog.getLogger().getDebugTag(), "loadEasy()");
        }
        try {
            // each record is 56 bytes, after a 2-byte header
            long pos = (long) Random.Default.nextInt(numGames) * 56 + 2;
            file.seek(pos);
            byte[] bytes = new byte[54];
            file.read(bytes, 0, 54);
            if (Gdx.app.getLogLevel() >= Application.LOG_DEBUG) {
                Gdx.app.debug(GameStateLog.getLogger().getDebugTag(), "loadEasy(): reading 54 bytes from position " + pos + ", numGames = " + numGames);
            }
            loadGame(GamePB.parseFrom(bytes));
            file.close();
            if (checkState() == null) {
                return this;
            }
        } catch (Exception ex) {
            if (Gdx.app.getLogLevel() >= Application.LOG_ERROR) {
                Gdx.app.error(GameStateLog.getLogger().getErrorTag(), "load error", ex);
            }
        }
        return null;
    }

    /**
     * Moves card, together with every card stacked on it in a tableau, to pile x, then scores the
     * move and records a CardMoveEvent for undo. It returns null only when the waste state does
     * not match; solve calls canMoveCardTo first. Scores are: waste to foundation 15, waste to
     * tableau 5, tableau to tableau 5 when a hidden card is turned up and 0 otherwise, tableau to
     * foundation that amount plus 10, and foundation to tableau -10.
     */
    public final GameState moveCard(CardState card, int x) {
        int toScore = 0;
        if (Gdx.app.getLogLevel() >= Application.LOG_DEBUG) {
            Gdx.app.debug(GameStateLog.getLogger().getDebugTag(), "moveCardToX()");
        }
        this.sequence++;
        int fromX = card.getPositionX();
        int fromY = card.getPositionY();
        // The copy keeps the card's starting x and y, which undo reads to send it back.
        CardState clone = card.copy();
        // the event remembers whether the card below was already face up
        boolean belowShown = false;
        IntProgression tableau = GameConfigKt.getTableauRange();
        if (tableau.getFirst() <= fromX && fromX <= tableau.getLast()) {
            CardState below = getPosition(card.getPositionX(), card.getPositionY() - 1);
            belowShown = below != null && below.isFaceUp();
        }
        clone.setFaceUp(belowShown);
        Event event = new CardMoveEvent(clone, 0);
        this.lastEvent = event;
        this.events.add(event);
        if (Gdx.app.getLogLevel() >= Application.LOG_DEBUG) {
            Gdx.app.debug(GameStateLog.getLogger().getDebugTag(), "card.x =" + card.getPositionX() + " card.y = " + card.getPositionY());
        }
        // Reveal bonus for leaving a tableau column; it drops to 0 below when nothing is revealed.
        int revealScore = 5;
        IntProgression foundation = GameConfigKt.getFoundationRange();
        if (fromX == GameConfigKt.getWasteIndex()) {
            if (Gdx.app.getLogLevel() >= Application.LOG_DEBUG) {
                Gdx.app.debug(GameStateLog.getLogger().getDebugTag(), getDrawnCards().toString());
            }
            // Slot 0 is the stock, whose cards cannot be moved.
            if (fromY == 0) {
                if (Gdx.app.getLogLevel() >= Application.LOG_ERROR) {
                    Gdx.app.error(GameStateLog.getLogger().getErrorTag(), "fromY = 0 !!!!!!!");
                }
                return null;
            }
            // The moved card must be the waste top; removeLast pops it from drawnCards as part of
            // the check.
            if (this.drawnCards.isEmpty() || !Objects.equals(CollectionsKt.removeLast(this.drawnCards), card)) {
                if (Gdx.app.getLogLevel() >= Application.LOG_ERROR) {
                    Gdx.app.error(GameStateLog.getLogger().getErrorTag(), "drawnCards.isEmpty() || drawnCards.removeLast() != card. this should never happen");
                }
                return null;
            }
            // Refills the visible slots. From slot 1 the waste becomes empty, and from slot 2 the
            // slot 1 card becomes the top. From slot 3 with two cards left, slot 2 becomes the
            // top. With more than two left, slots 2 and 1 move up to 3 and 2, and the third card
            // from the end of drawnCards fills slot 1, so three cards stay visible.
            if (fromY == 1) {
                this.columns[GameConfigKt.getWasteIndex()] = null;
                this.positions.put(1, null);
            } else if (fromY == 2) {
                this.columns[GameConfigKt.getWasteIndex()] = getPosition(GameConfigKt.getWasteIndex(), 1);
                this.positions.put(2, null);
            } else if (fromY == 3) {
                if (this.drawnCards.size() == 2) {
                    this.columns[GameConfigKt.getWasteIndex()] = getPosition(GameConfigKt.getWasteIndex(), 2);
                    this.positions.put(3, null);
                } else if (this.drawnCards.size() > 2) {
                    CardState top = getPosition(GameConfigKt.getWasteIndex(), 2);
                    CardState middle = getPosition(GameConfigKt.getWasteIndex(), 1);
                    CardState bottom = this.drawnCards.get(this.drawnCards.size() - 3);
                    top.setPositionY(3);
                    middle.setPositionY(2);
                    bottom.setPositionY(1);
                    this.columns[GameConfigKt.getWasteIndex()] = top;
                    this.positions.put(3, top);
                    this.positions.put(2, middle);
                    this.positions.put(1, bottom);
                }
            }
            // getNumCardsInX gives the next free y: on a foundation topped by a 4 the card lands
            // at y 4, and on an empty tableau column at y 0.
            card.setPositionX(x);
            card.setPositionY(getNumCardsInX(x));
            bringToFront(card);
            this.columns[x] = card;
            this.positions.put(x * 100 + card.getPositionY(), card);
            if (foundation.getFirst() <= x && x <= foundation.getLast()) {
                toScore = 15;
            } else if (tableau.getFirst() <= x && x <= tableau.getLast()) {
                toScore = 5;
            }
        } else if (tableau.getFirst() <= fromX && fromX <= tableau.getLast()) {
            // The card under the moved one becomes the column top. If it was face down it is
            // turned up and the hidden count drops, and revealScore stays 5.
            CardState uncovered = getPosition(fromX, card.getPositionY() - 1);
            if (uncovered != null) {
                if (!uncovered.isFaceUp()) {
                    uncovered.setFaceUp(true);
                    this.numHiddenCards[fromX - 1] = this.numHiddenCards[fromX - 1] - 1;
                } else {
                    revealScore = 0;
                }
                this.columns[fromX] = uncovered;
            } else {
                this.columns[fromX] = null;
                revealScore = 0;
            }
            // These counts only feed the debug log below.
            int numCardsInNewX = getNumCardsInX(x);
            int topY = fromY;
            int numMovedCards = 1;
            while (getPosition(fromX, topY + 1) != null) {
                topY++;
                numMovedCards++;
            }
            int totalCardsInNewX = numCardsInNewX + numMovedCards;
            if (Gdx.app.getLogLevel() >= Application.LOG_DEBUG) {
                Gdx.app.debug(GameStateLog.getLogger().getDebugTag(), "totalCardsInNewX = " + totalCardsInNewX);
            }
            // Moves the run bottom first. Each old key is cleared and the card is placed at the
            // destination's next y; updating columns[x] each time makes getNumCardsInX grow by one
            // per card. A three-card run moved onto a four-card column lands at y 4, 5 and 6. The
            // loop stops at the first empty y above the run.
            int y = fromY;
            for (CardState moving = card; moving != null; moving = getPosition(fromX, y)) {
                this.positions.put(fromX * 100 + y, null);
                moving.setPositionX(x);
                moving.setPositionY(getNumCardsInX(x));
                if (Gdx.app.getLogLevel() >= Application.LOG_DEBUG) {
                    Gdx.app.debug(GameStateLog.getLogger().getDebugTag(), ">>>>>>>>>> c.x = " + moving.getPositionX() + ", c.y = " + moving.getPositionY());
                }
                bringToFront(moving);
                this.columns[x] = moving;
                this.positions.put(x * 100 + moving.getPositionY(), moving);
                y++;
            }
            // Tableau to foundation gives 15 with a reveal and 10 without.
            toScore = (foundation.getFirst() <= x && x <= foundation.getLast()) ? revealScore + 10 : revealScore;
        } else if (foundation.getFirst() <= fromX && fromX <= foundation.getLast()) {
            // The same-suit card one rank lower becomes the foundation top again.
            CardState newFoundationTop = getCardByTypeValue(card.getSuit().getValue(), card.getRank().getValue() - 1);
            this.positions.put(fromX * 100 + card.getPositionY(), null);
            this.columns[fromX] = newFoundationTop;
            card.setPositionX(x);
            card.setPositionY(getNumCardsInX(x));
            bringToFront(card);
            this.columns[x] = card;
            this.positions.put(x * 100 + card.getPositionY(), card);
            if (tableau.getFirst() <= x && x <= tableau.getLast()) {
                toScore = -10;
            }
        }
        // The event stores the change actually applied after clamping, so undo can subtract
        // exactly that amount.
        event.setScore(updateScore(toScore));
        return this;
    }

    /**
     * Adds diff, keeps the score at zero or above, and returns the change actually made. For
     * example, score 3 with diff -10 becomes 0 and returns -3, so undoing that move adds back 3,
     * not 10.
     */
    public final int updateScore(int diff) {
        int newScore = this.score + diff;
        if (newScore < 0) {
            newScore = 0;
        }
        if (Gdx.app.getLogLevel() >= Application.LOG_DEBUG) {
            Gdx.app.debug(GameStateLog.getLogger().getDebugTag(), "updateScore(" + diff + "): adding " + diff + " to " + getScore() + " result: " + newScore);
        }
        int change = newScore - this.score;
        this.score = newScore;
        return change;
    }

    /**
     * Finds the first pile card could go to, or -1. Only a card that is the top of its own pile is
     * offered a foundation: one of its suit topped by the rank below, or an empty one if the card
     * is an ace, scanned in range order. Any card is then offered a tableau column topped by the
     * rank above with the other suit parity, or an empty column if it is a king.
     */
    public final int findDropColumn(CardState card) {
        CardState pileTop = this.columns[card.getPositionX()];
        if (Objects.equals(card, pileTop)) {
            IntProgression foundation = GameConfigKt.getFoundationRange();
            int x = foundation.getFirst();
            int lastFoundationX = foundation.getLast();
            if (x <= lastFoundationX) {
                while (true) {
                    int nextX = x + 1;
                    CardState top = this.columns[x];
                    if (top != null) {
                        if (top.getSuit().getValue() == card.getSuit().getValue() && top.getRank().getValue() == card.getRank().getValue() - 1) {
                            return x;
                        }
                    } else if (card.getRank() == CardState.Rank.ace) {
                        return x;
                    }
                    if (x == lastFoundationX) {
                        break;
                    }
                    x = nextX;
                }
            }
        }
        IntProgression tableau = GameConfigKt.getTableauRange();
        int x = tableau.getFirst();
        int lastTableauX = tableau.getLast();
        if (x <= lastTableauX) {
            while (true) {
                int nextX = x + 1;
                CardState top = this.columns[x];
                if (top != null) {
                    if (top.getSuit().getValue() % 2 != card.getSuit().getValue() % 2 && top.getRank().getValue() == card.getRank().getValue() + 1) {
                        return x;
                    }
                } else if (card.getRank() == CardState.Rank.king) {
                    return x;
                }
                if (x == lastTableauX) {
                    break;
                }
                x = nextX;
            }
        }
        return -1;
    }

    /**
     * Checks whether card may move to pile x. The source must allow it: a waste card must be the
     * visible top and not the stock card at y 0, a tableau card must be face up, and a foundation
     * card must be its pile's top. The waste is never a destination. An empty tableau column takes
     * only a king, and otherwise a card one rank lower with the other suit parity. An empty
     * foundation takes an ace, and otherwise the next rank of the same suit, but only when that
     * card is its own pile's top, so runs cannot go up.
     */
    public final boolean canMoveCardTo(CardState card, int x) {
        if (Gdx.app.getLogLevel() >= Application.LOG_DEBUG) {
            Gdx.app.debug(GameStateLog.getLogger().getDebugTag(), "canMoveCardToX() -> x = " + x);
        }
        // A card cannot move onto its own pile.
        if (card.getPositionX() == x) {
            if (Gdx.app.getLogLevel() >= Application.LOG_DEBUG) {
                Gdx.app.debug(GameStateLog.getLogger().getDebugTag(), "canMoveCardToX() -> jaye khodesh nmitune bere");
            }
            return false;
        }
        int fromX = card.getPositionX();
        IntProgression tableau = GameConfigKt.getTableauRange();
        IntProgression foundation = GameConfigKt.getFoundationRange();
        if (fromX == GameConfigKt.getWasteIndex()) {
            if (card.getPositionY() == 0) {
                if (Gdx.app.getLogLevel() >= Application.LOG_DEBUG) {
                    Gdx.app.debug(GameStateLog.getLogger().getDebugTag(), "wtf az 0,0 move nmitune beshe!!!");
                }
                return false;
            }
            if (!Objects.equals(this.columns[GameConfigKt.getWasteIndex()], card)) {
                if (Gdx.app.getLogLevel() >= Application.LOG_DEBUG) {
                    Gdx.app.debug(GameStateLog.getLogger().getDebugTag(), "canMoveCardToX() -> c.x = " + card.getPositionX() + ", c.y = " + card.getPositionY() + " : karte roo nist nmitune jaee bere!!!!!!!!!!!");
                }
                return false;
            }
        } else if (tableau.getFirst() <= fromX && fromX <= tableau.getLast()) {
            if (!card.isFaceUp()) {
                if (Gdx.app.getLogLevel() >= Application.LOG_DEBUG) {
                    Gdx.app.debug(GameStateLog.getLogger().getDebugTag(), "canMoveCardToX() -> c.x = " + card.getPositionX() + ", c.y = " + card.getPositionY() + " : show nist nmitune jaee bere");
                }
                return false;
            }
        } else if (foundation.getFirst() <= fromX && fromX <= foundation.getLast() && !Objects.equals(this.columns[card.getPositionX()], card)) {
            if (Gdx.app.getLogLevel() >= Application.LOG_DEBUG) {
                Gdx.app.debug(GameStateLog.getLogger().getDebugTag(), "canMoveCardToX() -> c.x = " + card.getPositionX() + ", c.y = " + card.getPositionY() + " : karte roo nist nmitune jaee bere");
            }
            return false;
        }
        if (x == GameConfigKt.getWasteIndex()) {
            if (Gdx.app.getLogLevel() >= Application.LOG_DEBUG) {
                Gdx.app.debug(GameStateLog.getLogger().getDebugTag(), "checkDropPositions() -> x = 0 -> continue");
            }
            return false;
        }
        if (tableau.getFirst() <= x && x <= tableau.getLast()) {
            if (this.columns[x] == null) {
                if (Gdx.app.getLogLevel() >= Application.LOG_DEBUG) {
                    Gdx.app.debug(GameStateLog.getLogger().getDebugTag(), "checkDropPositions() -> x in TABLEAU -> khune khalie");
                }
                if (card.getRank() == CardState.Rank.king) {
                    if (Gdx.app.getLogLevel() >= Application.LOG_DEBUG) {
                        Gdx.app.debug(GameStateLog.getLogger().getDebugTag(), "checkDropPositions() -> x in TABLEAU -> khune khalie -> king");
                    }
                    return true;
                }
            } else {
                if (Gdx.app.getLogLevel() >= Application.LOG_DEBUG) {
                    Gdx.app.debug(GameStateLog.getLogger().getDebugTag(), "checkDropPositions() -> x in TABLEAU -> khune khali nis -> c = " + card);
                }
                if (this.columns[x] != null && card.getRank().getValue() + 1 == this.columns[x].getRank().getValue() && card.getSuit().getValue() % 2 != this.columns[x].getSuit().getValue() % 2) {
                    if (Gdx.app.getLogLevel() >= Application.LOG_DEBUG) {
                        Gdx.app.debug(GameStateLog.getLogger().getDebugTag(), "checkDropPositions() -> x in TABLEAU -> khune khali nis -> yeki bishtar rangesham fargh dare");
                    }
                    return true;
                }
            }
        } else if (foundation.getFirst() <= x && x <= foundation.getLast()) {
            if (Gdx.app.getLogLevel() >= Application.LOG_DEBUG) {
                Gdx.app.debug(GameStateLog.getLogger().getDebugTag(), "checkDropPositions() -> x in FOUNDATION");
            }
            if (this.columns[x] == null) {
                if (Gdx.app.getLogLevel() >= Application.LOG_DEBUG) {
                    Gdx.app.debug(GameStateLog.getLogger().getDebugTag(), "checkDropPositions() -> x in FOUNDATION -> khune khalie");
                }
                if (card.getRank() == CardState.Rank.ace) {
                    if (Gdx.app.getLogLevel() >= Application.LOG_DEBUG) {
                        Gdx.app.debug(GameStateLog.getLogger().getDebugTag(), "checkDropPositions() -> x in FOUNDATION -> khune khalie -> ace e pas mire bala");
                    }
                    return true;
                }
                if (Gdx.app.getLogLevel() >= Application.LOG_DEBUG) {
                    Gdx.app.debug(GameStateLog.getLogger().getDebugTag(), "checkDropPositions() -> x in FOUNDATION -> khune khalie -> ace nist nmire bala");
                }
            } else if (this.columns[x].getSuit().getValue() == card.getSuit().getValue() && this.columns[x].getRank().getValue() == card.getRank().getValue() - 1) {
                if (!Objects.equals(this.columns[card.getPositionX()], card)) {
                    if (Gdx.app.getLogLevel() >= Application.LOG_DEBUG) {
                        Gdx.app.debug(GameStateLog.getLogger().getDebugTag(), "columns[c.x] != c : " + getColumns()[card.getPositionX()] + " != " + card);
                    }
                    if (Gdx.app.getLogLevel() >= Application.LOG_DEBUG) {
                        Gdx.app.debug(GameStateLog.getLogger().getDebugTag(), "age karte roo nabud nmitune bere bala (1 kart faghat mitune bere unam karte roo");
                    }
                    return false;
                }
                if (Gdx.app.getLogLevel() >= Application.LOG_DEBUG) {
                    Gdx.app.debug(GameStateLog.getLogger().getDebugTag(), "checkDropPositions() -> x in FOUNDATION -> khune khali nist vali hale mire bala");
                }
                return true;
            } else {
                if (Gdx.app.getLogLevel() >= Application.LOG_DEBUG) {
                    Gdx.app.debug(GameStateLog.getLogger().getDebugTag(), "checkDropPositions() -> x in FOUNDATION -> khune khali nist vali nmire bala");
                }
            }
        }
        return false;
    }

    /**
     * Builds 52 cards. cardIndex / 13 picks the type index and cardIndex % 13 the value index,
     * each offset by 1. For example, cardIndex = 27 gives type index 3 and value index 2. All
     * cards start face down at (0, 0) before the shuffle.
     */
    public final GameState newGame() {
        this.sequence = 0;
        this.elapsedTime = 0;
        this.score = 0;
        this.cards.clear();
        this.initialCards.clear();
        this.drawnCards.clear();
        this.dealCards.clear();
        this.positions.clear();
        this.cardsByTypeValue.clear();
        Arrays.fill(this.columns, null);
        this.lastEvent = null;
        this.events.clear();
        int i = 0;
        do {
            int cardIndex = i;
            i++;
            CardState card = new CardState();
            card.setFaceUp(false);
            card.setSuit(CardState.Suit.values()[(cardIndex / 13) + 1]);
            card.setRank(CardState.Rank.values()[(cardIndex % 13) + 1]);
            card.setPositionX(0);
            card.setPositionY(0);
            getCardsByTypeValue().put((card.getSuit().getValue() * 100) + card.getRank().getValue(), card);
            this.cards.add(card);
        } while (i < 52);
        // Shuffling before copying the list means initialCards keeps the dealt order for restart
        // and computeGameId.
        Collections.shuffle(this.cards);
        this.initialCards.addAll(this.cards);
        this.dealCards.addAll(this.cards);
        // The stock top is the last card in dealCards.
        this.positions.put(0, CollectionsKt.last(this.dealCards));
        this.gameId = computeGameId();
        if (Gdx.app.getLogLevel() >= Application.LOG_DEBUG) {
            Gdx.app.debug(GameStateLog.getLogger().getDebugTag(), "new game created: " + getGameId());
        }
        return this;
    }

    /**
     * Turns the whole waste back into the stock, face down, at a cost of 100 points, with the
     * score not going below zero. Reversing first keeps the draw order: waste [a, b, c], with a
     * drawn first, becomes stock [c, b, a], whose last card a is drawn first again. After
     * canRecycle has passed, the stock is empty, so the new stock is exactly the old waste.
     */
    public final GameState recycleWaste() {
        this.sequence++;
        Event event = new ResetEvent(0);
        this.lastEvent = event;
        this.events.add(event);
        CollectionsKt.reverse(this.drawnCards);
        for (CardState card : this.drawnCards) {
            card.setPositionX(0);
            card.setPositionY(0);
            card.setFaceUp(false);
            bringToFront(card);
            this.dealCards.add(card);
        }
        this.drawnCards.clear();
        // The waste slots are emptied by storing null under their keys.
        this.positions.put(0, CollectionsKt.last(this.dealCards));
        this.positions.put(1, null);
        this.positions.put(2, null);
        this.positions.put(3, null);
        this.columns[GameConfigKt.getWasteIndex()] = null;
        event.setScore(updateScore(-100));
        return this;
    }

    /**
     * Goes back to the initialCards order and reuses the same card instances. The game id and
     * cardsByTypeValue are kept. numHiddenCards is left for deal to rewrite.
     */
    public final GameState restart() {
        this.sequence = 0;
        this.score = 0;
        this.elapsedTime = 0;
        // The same instances are reused, so each card's face and place are reset before the list
        // is restored.
        for (CardState card : this.cards) {
            card.setFaceUp(false);
            card.setPositionX(0);
            card.setPositionY(0);
        }
        this.cards.clear();
        this.drawnCards.clear();
        this.dealCards.clear();
        this.positions.clear();
        Arrays.fill(this.columns, null);
        this.lastEvent = null;
        this.events.clear();
        this.cards.addAll(this.initialCards);
        this.dealCards.addAll(this.cards);
        this.positions.put(0, CollectionsKt.last(this.dealCards));
        return this;
    }

    /**
     * Makes a separate state for look-ahead such as solve. Card entries are copied first. Every
     * list, column and position is then rebuilt by suit and rank lookup in the new table, so in
     * the copy each card is one instance shared by all structures, as in the original. Events are
     * copied one by one, and null position entries are skipped.
     */
    public final GameState copy() {
        GameState state = new GameState(this.autoSave);
        state.setSequence(getSequence());
        state.setGameId(getGameId());
        state.setDrawMode(getDrawMode());
        state.setScore(getScore());
        Event last = getLastEvent();
        state.setLastEvent(last == null ? null : last.copy());
        for (Event event : getEvents()) {
            state.getEvents().add(event.copy());
        }
        for (Integer key : getCardsByTypeValue().keySet()) {
            HashMap<Integer, CardState> copies = state.getCardsByTypeValue();
            CardState original = getCardsByTypeValue().get(key);
            copies.put(key, original == null ? null : original.copy());
        }
        for (CardState card : getCards()) {
            state.getCards().add(state.getCardByTypeValue(card.getSuit().getValue(), card.getRank().getValue()));
        }
        for (CardState card : getInitialCards()) {
            state.getInitialCards().add(state.getCardByTypeValue(card.getSuit().getValue(), card.getRank().getValue()));
        }
        for (CardState card : getDrawnCards()) {
            state.getDrawnCards().add(state.getCardByTypeValue(card.getSuit().getValue(), card.getRank().getValue()));
        }
        for (CardState card : getDealCards()) {
            state.getDealCards().add(state.getCardByTypeValue(card.getSuit().getValue(), card.getRank().getValue()));
        }
        for (int x = 0; x < getColumns().length; x++) {
            if (getColumns()[x] != null) {
                state.getColumns()[x] = state.getCardByTypeValue(getColumns()[x].getSuit().getValue(), getColumns()[x].getRank().getValue());
            }
        }
        for (int x = 0; x < getNumHiddenCards().length; x++) {
            state.getNumHiddenCards()[x] = getNumHiddenCards()[x];
        }
        for (Integer key : getPositions().keySet()) {
            if (getPositions().get(key) != null) {
                state.getPositions().put(key, state.getCardByTypeValue(getPositions().get(key).getSuit().getValue(), getPositions().get(key).getRank().getValue()));
            }
        }
        state.setElapsedTime(getElapsedTime());
        state.setCompleted(isCompleted());
        return state;
    }

    /**
     * Overwrites save.bin, since write(false) does not append, when autoSave is set and checkState
     * passes. Write errors are rethrown unchecked.
     */
    public final void save() {
        if (Gdx.app.getLogLevel() >= Application.LOG_DEBUG) {
            Gdx.app.debug(GameStateLog.getLogger().getDebugTag(), "save()");
        }
        if (this.autoSave && checkState() == null) {
            try {
                toProto().writeTo(Gdx.files.local("save.bin").write(false));
            } catch (IOException ex) {
                throw sneakyThrow(ex);
            }
        }
    }

    /**
     * Serialises the full state. Each card is written once into the type-value map for types 1 to
     * 4 and values 1 to 13, throwing if any has a zero suit or rank. Each list, column and
     * position then stores the entry taken from that map, and fromProto resolves these back by
     * suit and rank. Null positions are left out, and the save time is stamped from the system
     * clock.
     */
    public final StatePB toProto() {
        StatePB.Builder builder = StatePB.newBuilder();
        builder.setSeq(getSequence());
        builder.setDrawMode(getDrawMode().getCount());
        builder.setScore(getScore());
        for (int type = 1; type < 5; type++) {
            for (int value = 1; value < 14; value++) {
                CardPB card = getCardByTypeValue(type, value).toProto();
                if (card.getType() == 0 || card.getValue() == 0) {
                    throw sneakyThrow(new Exception("shit"));
                }
                builder.putTypeValues((type * 100) + value, card);
            }
        }
        Iterator<CardState> cardIterator = getCards().iterator();
        while (cardIterator.hasNext()) {
            CardState card = cardIterator.next();
            builder.addCards(builder.getTypeValuesMap().get((card.getSuit().getValue() * 100) + card.getRank().getValue()));
        }
        Iterator<CardState> initialCardIterator = getInitialCards().iterator();
        while (initialCardIterator.hasNext()) {
            CardState card = initialCardIterator.next();
            builder.addInitCards(builder.getTypeValuesMap().get((card.getSuit().getValue() * 100) + card.getRank().getValue()));
        }
        Iterator<CardState> drawnCardIterator = getDrawnCards().iterator();
        while (drawnCardIterator.hasNext()) {
            CardState card = drawnCardIterator.next();
            builder.addDrawnCards(builder.getTypeValuesMap().get((card.getSuit().getValue() * 100) + card.getRank().getValue()));
        }
        Iterator<CardState> dealCardIterator = getDealCards().iterator();
        while (dealCardIterator.hasNext()) {
            CardState card = dealCardIterator.next();
            builder.addDealCards(builder.getTypeValuesMap().get((card.getSuit().getValue() * 100) + card.getRank().getValue()));
        }
        for (int x = 0; x < getColumns().length; x++) {
            CardState column = getColumns()[x];
            if (column != null) {
                builder.putColumns(x, builder.getTypeValuesMap().get((column.getSuit().getValue() * 100) + column.getRank().getValue()));
            }
        }
        for (Integer numHidden : getNumHiddenCards()) {
            builder.addNumHiddenCards(numHidden.intValue());
        }
        Iterator<Integer> keyIterator = getPositions().keySet().iterator();
        while (keyIterator.hasNext()) {
            Integer key = keyIterator.next();
            CardState positioned = getPositions().get(key);
            if (positioned != null) {
                builder.putPositions(key, builder.getTypeValuesMap().get((positioned.getSuit().getValue() * 100) + positioned.getRank().getValue()));
            }
        }
        if (getLastEvent() != null) {
            builder.setEvent(getLastEvent().toProto());
        }
        Iterator<Event> eventIterator = getEvents().iterator();
        while (eventIterator.hasNext()) {
            Event event = eventIterator.next();
            builder.addEvents(event.toProto());
        }
        builder.setSaveTime(System.currentTimeMillis());
        builder.setElapsedTime(getElapsedTime());
        return builder.build();
    }

    /**
     * Starts a fresh, undealt game from the card order in gamePB. Each byte b gives suit index b /
     * 13 + 1 and rank index b % 13 + 1, so byte 17 gives suit index 2 and rank index 5. The order
     * fills cards, initialCards and the stock alike. The draw mode is kept and supplies the game
     * id prefix.
     */
    public final void loadGame(GamePB gamePB) {
        this.sequence = 0;
        this.elapsedTime = 0;
        this.score = 0;
        this.cards.clear();
        this.initialCards.clear();
        this.drawnCards.clear();
        this.dealCards.clear();
        this.positions.clear();
        this.cardsByTypeValue.clear();
        Arrays.fill(this.columns, null);
        this.lastEvent = null;
        this.events.clear();
        for (Byte cardByte : gamePB.getData()) {
            CardState card = new CardState();
            card.setSuit(CardState.Suit.values()[(cardByte.byteValue() / 13) + 1]);
            card.setRank(CardState.Rank.values()[(cardByte.byteValue() % 13) + 1]);
            getInitialCards().add(card);
            getCards().add(card);
            getDealCards().add(card);
            getCardsByTypeValue().put((card.getSuit().getValue() * 100) + card.getRank().getValue(), card);
        }
        this.positions.put(0, CollectionsKt.last(this.dealCards));
        this.gameId = computeGameId();
        if (Gdx.app.getLogLevel() >= Application.LOG_DEBUG) {
            Gdx.app.debug(GameStateLog.getLogger().getDebugTag(), "picked game: " + getGameId());
        }
    }

    /**
     * Identifies a deal by draw mode and initial order: a 1 or 3 prefix followed by the hex SHA-1
     * of encodeInitialCards. The same order gets different ids in the two modes, and because only
     * initialCards is hashed, moves never change the id. Any failure is rethrown unchecked.
     */
    public final String computeGameId() {
        try {
            String prefix = this.drawMode == DrawMode.THREE_CARDS ? "3" : "1";
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            md.update(encodeInitialCards());
            byte[] digest = md.digest();
            return prefix + HexUtils.toHex(digest);
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    /**
     * Lays out the tableau from the back of cards and records a DealEvent. Column x gets x cards
     * at y 0 to x - 1, and only the last is face up; column 3, for example, gets face-down cards
     * at y 0 and 1 and a face-up card at y 2. Dealt cards leave the stock, and the new stock top
     * is stored at key 0. It expects a fresh, undealt game.
     */
    public final GameState deal() {
        if (Gdx.app.getLogLevel() >= Application.LOG_DEBUG) {
            Gdx.app.debug(GameStateLog.getLogger().getDebugTag(), "deal()");
        }
        this.sequence++;
        Event event = new DealEvent();
        this.lastEvent = event;
        this.events.add(event);
        // index walks cards downward. bringToFront only moves the card at index to the end, so the
        // not-yet-dealt entries below index keep their places.
        int index = CollectionsKt.getLastIndex(this.cards);
        IntProgression tableau = GameConfigKt.getTableauRange();
        int x = tableau.getFirst();
        int lastTableauX = tableau.getLast();
        if (x <= lastTableauX) {
            while (true) {
                int nextX = x + 1;
                // Every card but the last in the column stays face down, which gives x - 1 hidden
                // cards.
                this.numHiddenCards[x - 1] = x - 1;
                if (x > 0) {
                    int y = 0;
                    while (true) {
                        int nextY = y + 1;
                        CardState card = this.cards.get(index);
                        card.setPositionX(x);
                        card.setPositionY(y);
                        card.setFaceUp(y == x - 1);
                        bringToFront(card);
                        getDealCards().remove(card);
                        getPositions().put((card.getPositionX() * 100) + card.getPositionY(), card);
                        getColumns()[x] = card;
                        index--;
                        if (nextY >= x) {
                            break;
                        }
                        y = nextY;
                    }
                }
                if (x == lastTableauX) {
                    break;
                }
                x = nextX;
            }
        }
        this.positions.put(0, CollectionsKt.last(this.dealCards));
        return this;
    }

    /**
     * Draws up to the draw mode's count of cards from the stock onto the waste, face up. It stops
     * early when the stock runs out and records a DrawEvent with the number actually drawn, so
     * undo can return exactly those cards.
     */
    public final GameState drawCards() {
        this.sequence++;
        int drawn = 0;
        for (int i = 0; i < this.drawMode.getCount(); i++) {
            if (Gdx.app.getLogLevel() >= Application.LOG_DEBUG) {
                Gdx.app.debug(GameStateLog.getLogger().getDebugTag(), "drawing card # " + i);
            }
            if (this.dealCards.isEmpty()) {
                break;
            }
            drawn++;
            CardState card = CollectionsKt.removeLast(this.dealCards);
            card.setFaceUp(true);
            bringToFront(card);
            if (Gdx.app.getLogLevel() >= Application.LOG_DEBUG) {
                Gdx.app.debug(GameStateLog.getLogger().getDebugTag(), "draw card: " + card);
            }
            this.drawnCards.add(card);
            // The new card's slot is one above the visible count, capped at 3, so drawing onto an
            // empty waste uses slots 1, 2 and 3 in turn.
            int numVisible = getNumCardsInX(GameConfigKt.getWasteIndex());
            card.setPositionY(Math.min(numVisible + 1, 3));
            // With three cards visible, the new card takes slot 3 and the older cards shift down:
            // slot 2 moves to 1 and the old top at 3 moves to 2, each overwriting the lower key.
            // The old slot 1 card leaves positions but stays in drawnCards. The shift runs before
            // the new card is stored at key 3, so getPosition still finds the old top there.
            if (numVisible == 3) {
                int lastY = card.getPositionY();
                for (int y = 2; y <= lastY; y++) {
                    CardState shifted = getPosition(GameConfigKt.getWasteIndex(), y);
                    if (shifted != null) {
                        if (Gdx.app.getLogLevel() >= Application.LOG_DEBUG) {
                            Gdx.app.debug(GameStateLog.getLogger().getDebugTag(), "card " + shifted + " goes from y " + shifted.getPositionY() + " -> " + (y - 1));
                        }
                        shifted.setPositionY(y - 1);
                        if (y > 1) {
                            this.positions.put(shifted.getPositionY(), shifted);
                        }
                    }
                }
            }
            this.columns[GameConfigKt.getWasteIndex()] = card;
            this.positions.put(card.getPositionY(), card);
            CardState stockTop = null;
            if (!this.dealCards.isEmpty()) {
                stockTop = CollectionsKt.last(this.dealCards);
            }
            // Key 0 follows the stock top and becomes null once the stock is empty; hasDealCards
            // reads it.
            this.positions.put(0, stockTop);
        }
        Event event = new DrawEvent(drawn);
        this.lastEvent = event;
        this.events.add(event);
        return this;
    }

    /**
     * Packs the initial order into one byte per card as (suit - 1) * 13 + rank - 1, so suit 2 rank
     * 5 becomes 17. loadGame splits bytes by 13 the same way. Slots past the list's size stay 0.
     */
    public final byte[] encodeInitialCards() {
        byte[] bytes = new byte[52];
        int index = 0;
        for (CardState card : this.initialCards) {
            int value = card.getRank().getValue();
            bytes[index] = (byte) ((card.getSuit().getValue() - 1) * 13 + value - 1);
            index++;
        }
        return bytes;
    }

    public final ArrayList<CardState> getCards() {
        return this.cards;
    }

    public final CardState[] getColumns() {
        return this.columns;
    }

    public final ArrayList<CardState> getDealCards() {
        return this.dealCards;
    }

    public final DrawMode getDrawMode() {
        return this.drawMode;
    }

    public final ArrayList<CardState> getDrawnCards() {
        return this.drawnCards;
    }

    public final Event getLastEvent() {
        return this.lastEvent;
    }

    public final ArrayList<Event> getEvents() {
        return this.events;
    }

    /**
     * True only when slots 8 to 11 of columns each have a king on top; solve uses this to stop.
     */
    public final boolean isWon() {
        CardState.Rank firstRank = this.columns[8] == null ? null : this.columns[8].getRank();
        CardState.Rank king = CardState.Rank.king;
        if (firstRank != king || (this.columns[9] == null ? null : this.columns[9].getRank()) != king || (this.columns[10] == null ? null : this.columns[10].getRank()) != king || (this.columns[11] != null ? this.columns[11].getRank() : null) != king) {
            return false;
        }
        return true;
    }

    public final ArrayList<CardState> getInitialCards() {
        return this.initialCards;
    }

    public final int getLastEventIndex() {
        return this.events.size() - 1;
    }

    public final String getGameId() {
        return this.gameId;
    }

    public final void setDrawMode(DrawMode drawMode) {
        this.drawMode = drawMode;
    }

    public final void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public final void setLastEvent(Event lastEvent) {
        this.lastEvent = lastEvent;
    }

    public final void setElapsedTime(long elapsedTime) {
        this.elapsedTime = elapsedTime;
    }

    public final void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public final void setScore(int score) {
        this.score = score;
    }

    public final void setCompleted(boolean completed) {
        this.completed = completed;
    }

    /**
     * Reads positions key 0 rather than dealCards, so every change to the stock must keep that key
     * in step.
     */
    public final boolean hasDealCards() {
        return getPosition(0, 0) != null;
    }

    /**
     * Moves card to the end of cards; moveToZIndex caps Integer.MAX_VALUE at the last index.
     */
    public final void bringToFront(CardState card) {
        moveToZIndex(card, Integer.MAX_VALUE);
    }

    /**
     * Requires more than one event, so callers that check this never undo the first recorded
     * event.
     */
    public final boolean canUndo() {
        return this.events.size() > 1;
    }

    /**
     * Pops the last event, subtracts its stored score change, and reverses its effect. Returns
     * this, or null when a draw cannot be undone because the waste ran out. Undoing the deal sends
     * every card back to the stock face down, in cards order. Undoing a draw returns the cards one
     * at a time to the stock top. A card move is reversed from the recorded copy: its x and y give
     * the origin, and its face-up flag gives the earlier side of the card below.
     */
    public final GameState undo() {
        this.sequence++;
        Event event = CollectionsKt.removeLast(this.events);
        if (Gdx.app.getLogLevel() >= Application.LOG_DEBUG) {
            Gdx.app.debug(GameStateLog.getLogger().getDebugTag(), "undoing " + event);
        }
        updateScore(-event.getScore());
        if (event instanceof DealEvent) {
            for (CardState card : this.cards) {
                card.setPositionX(0);
                card.setPositionY(0);
                card.setFaceUp(false);
            }
            this.dealCards.clear();
            this.dealCards.addAll(this.cards);
            this.positions.clear();
            this.positions.put(0, CollectionsKt.last(this.dealCards));
            Arrays.fill(this.columns, null);
            this.drawnCards.clear();
        } else if (event instanceof DrawEvent) {
            DrawEvent drawEvent = (DrawEvent) event;
            // an event without a count undoes a full draw of the current mode
            int count = drawEvent.getNumCards() == 0 ? this.drawMode.getCount() : drawEvent.getNumCards();
            for (int i = 0; i < count; i++) {
                if (this.drawnCards.isEmpty()) {
                    return null;
                }
                CardState card = CollectionsKt.removeLast(this.drawnCards);
                int y = card.getPositionY();
                if (y == 1) {
                    this.positions.put(1, null);
                    this.columns[GameConfigKt.getWasteIndex()] = null;
                } else if (y == 2) {
                    this.positions.put(2, null);
                    this.columns[GameConfigKt.getWasteIndex()] = this.positions.get(1);
                } else if (y == 3) {
                    // When three or more cards remain, the visible window slides back: slots 2 and
                    // 1 return to 3 and 2, and the third card from the end of drawnCards fills
                    // slot 1 again.
                    if (this.drawnCards.size() >= 3) {
                        CardState top = this.positions.get(2);
                        CardState middle = this.positions.get(1);
                        CardState bottom = this.drawnCards.get(this.drawnCards.size() - 3);
                        top.setPositionY(3);
                        middle.setPositionY(2);
                        bottom.setPositionY(1);
                        this.positions.put(3, top);
                        this.positions.put(2, middle);
                        this.positions.put(1, bottom);
                        this.columns[GameConfigKt.getWasteIndex()] = top;
                    } else {
                        this.positions.put(3, null);
                        this.columns[GameConfigKt.getWasteIndex()] = this.positions.get(2);
                    }
                }
                // The card goes back face down and becomes the new stock top at key 0.
                card.setPositionY(0);
                card.setFaceUp(false);
                bringToFront(card);
                this.dealCards.add(card);
                this.positions.put(0, card);
            }
        } else if (event instanceof CardMoveEvent) {
            // The live card is found by suit and rank; the event's copy only supplies the origin
            // and the earlier side of the card below.
            CardState recorded = ((CardMoveEvent) event).getCard();
            boolean wasShown = recorded.isFaceUp();
            int fromX = recorded.getPositionX();
            int fromY = recorded.getPositionY();
            CardState card = getCardByTypeValue(recorded.getSuit().getValue(), recorded.getRank().getValue());
            int currentX = card.getPositionX();
            int currentY = card.getPositionY();
            IntProgression tableau = GameConfigKt.getTableauRange();
            IntProgression foundation = GameConfigKt.getFoundationRange();
            // The card is now in a tableau column, so the card under it becomes that column's top
            // again.
            if (tableau.getFirst() <= currentX && currentX <= tableau.getLast()) {
                this.columns[currentX] = getPosition(currentX, currentY - 1);
                // Back to the waste, the card takes the next visible slot. With slot 3 filled,
                // slots 3 and 2 move down to 2 and 1 so the card can be the top at 3. Otherwise it
                // lands one slot above whatever is visible, and it rejoins drawnCards as the last
                // card.
                if (fromX == GameConfigKt.getWasteIndex()) {
                    this.positions.put(currentX * 100 + currentY, null);
                    bringToFront(card);
                    if (this.positions.get(3) != null) {
                        CardState middle = this.positions.get(3);
                        CardState bottom = this.positions.get(2);
                        bottom.setPositionY(1);
                        middle.setPositionY(2);
                        card.setPositionY(3);
                        card.setPositionX(fromX);
                        this.positions.put(1, bottom);
                        this.positions.put(2, middle);
                        this.positions.put(3, card);
                        this.columns[GameConfigKt.getWasteIndex()] = card;
                    } else if (this.positions.get(2) != null) {
                        card.setPositionX(fromX);
                        card.setPositionY(3);
                        this.positions.put(3, card);
                        this.columns[GameConfigKt.getWasteIndex()] = card;
                    } else {
                        CardState bottom = this.positions.get(1);
                        card.setPositionX(fromX);
                        if (bottom != null) {
                            card.setPositionY(2);
                            this.positions.put(2, card);
                            this.columns[GameConfigKt.getWasteIndex()] = card;
                        } else {
                            card.setPositionY(1);
                            this.positions.put(1, card);
                            this.columns[GameConfigKt.getWasteIndex()] = card;
                        }
                    }
                    this.drawnCards.add(card);
                    return this;
                }
                // Back to a tableau column, the card below regains its old side and is counted
                // hidden again if it was face down. The run then moves back onto the origin
                // column, bottom first.
                if (tableau.getFirst() <= fromX && fromX <= tableau.getLast()) {
                    CardState below = getPosition(fromX, fromY - 1);
                    if (below != null) {
                        below.setFaceUp(wasShown);
                        if (!wasShown) {
                            Integer[] hidden = getNumHiddenCards();
                            hidden[fromX - 1] = hidden[fromX - 1] + 1;
                        }
                    }
                    for (CardState moving = card; moving != null; moving = getPosition(currentX, currentY)) {
                        this.positions.put(currentX * 100 + currentY, null);
                        moving.setPositionX(fromX);
                        moving.setPositionY(getNumCardsInX(fromX));
                        bringToFront(moving);
                        this.columns[fromX] = moving;
                        this.positions.put(fromX * 100 + moving.getPositionY(), moving);
                        currentY++;
                    }
                    return this;
                }
                // Back to a foundation, the card returns to its recorded y and becomes the pile
                // top; its position key is written after the branches.
                if (!(foundation.getFirst() <= fromX && fromX <= foundation.getLast())) {
                    return this;
                }
                this.positions.put(currentX * 100 + currentY, null);
                card.setPositionX(fromX);
                card.setPositionY(fromY);
                bringToFront(card);
                this.columns[fromX] = card;
            } else {
                // The card is now on a foundation. The same-suit card one rank lower becomes the
                // pile top again, and the card returns to the waste, the tableau or another
                // foundation by the same rules.
                if (!(foundation.getFirst() <= currentX && currentX <= foundation.getLast())) {
                    return this;
                }
                CardState previous = getCardByTypeValue(card.getSuit().getValue(), card.getRank().getValue() - 1);
                this.positions.put(currentX * 100 + card.getPositionY(), null);
                this.columns[currentX] = previous;
                card.setPositionX(fromX);
                card.setPositionY(getNumCardsInX(fromX));
                bringToFront(card);
                if (fromX == GameConfigKt.getWasteIndex()) {
                    if (this.positions.get(3) != null) {
                        CardState middle = this.positions.get(3);
                        CardState bottom = this.positions.get(2);
                        bottom.setPositionY(1);
                        card.setPositionX(fromX);
                        middle.setPositionY(2);
                        card.setPositionY(3);
                        this.positions.put(1, bottom);
                        this.positions.put(2, middle);
                        this.positions.put(3, card);
                        this.columns[GameConfigKt.getWasteIndex()] = card;
                    } else if (this.positions.get(2) != null) {
                        card.setPositionX(fromX);
                        card.setPositionY(3);
                        this.positions.put(3, card);
                        this.columns[GameConfigKt.getWasteIndex()] = card;
                    } else {
                        CardState bottom = this.positions.get(1);
                        card.setPositionX(fromX);
                        if (bottom != null) {
                            card.setPositionY(2);
                            this.positions.put(2, card);
                            this.columns[GameConfigKt.getWasteIndex()] = card;
                        } else {
                            card.setPositionY(1);
                            this.positions.put(1, card);
                            this.columns[GameConfigKt.getWasteIndex()] = card;
                        }
                    }
                    this.drawnCards.add(card);
                    return this;
                }
                if (tableau.getFirst() <= fromX && fromX <= tableau.getLast()) {
                    CardState below = getPosition(fromX, fromY - 1);
                    if (below != null) {
                        below.setFaceUp(wasShown);
                        if (!wasShown) {
                            Integer[] hidden = getNumHiddenCards();
                            hidden[fromX - 1] = hidden[fromX - 1] + 1;
                        }
                    }
                    // Only the pile top is set here; the shared line after the branches stores the
                    // card at its origin key.
                    this.columns[fromX] = card;
                } else {
                    if (!(foundation.getFirst() <= fromX && fromX <= foundation.getLast())) {
                        return this;
                    }
                    this.columns[fromX] = card;
                }
            }
            this.positions.put(fromX * 100 + fromY, card);
        } else if (event instanceof ResetEvent) {
            // Undoing a recycle reverses the stock back into the waste, face up, with every card
            // first at y 1. Then the top two are raised to slots 3 and 2: stock [c, b, a] becomes
            // waste [a, b, c], with c at slot 3. Key 0 is cleared because the stock is now empty.
            CollectionsKt.reverse(this.dealCards);
            for (CardState card : this.dealCards) {
                card.setPositionY(1);
                card.setFaceUp(true);
                bringToFront(card);
                this.drawnCards.add(card);
            }
            this.dealCards.clear();
            int size = this.drawnCards.size();
            if (size == 1) {
                this.positions.put(1, CollectionsKt.last(this.drawnCards));
                this.columns[GameConfigKt.getWasteIndex()] = this.positions.get(1);
            } else if (size == 2) {
                CardState top = CollectionsKt.last(this.drawnCards);
                top.setPositionY(2);
                this.positions.put(2, top);
                this.positions.put(1, this.drawnCards.get(this.drawnCards.size() - 2));
                this.columns[GameConfigKt.getWasteIndex()] = this.positions.get(2);
            } else if (size != 0) {
                CardState top = CollectionsKt.last(this.drawnCards);
                top.setPositionY(3);
                this.positions.put(3, top);
                CardState second = this.drawnCards.get(this.drawnCards.size() - 2);
                second.setPositionY(2);
                this.positions.put(2, second);
                this.positions.put(1, this.drawnCards.get(this.drawnCards.size() - 3));
                this.columns[GameConfigKt.getWasteIndex()] = this.positions.get(3);
            }
            this.positions.put(0, null);
        }
        return this;
    }

    /**
     * Allowed only with an empty stock and more waste cards than one draw takes; in three-card
     * mode a waste of exactly 3 cannot be recycled.
     */
    public final boolean canRecycle() {
        return this.dealCards.isEmpty() && this.drawnCards.size() > this.drawMode.getCount();
    }

    /**
     * Key is type * 100 + value, matching cardsByTypeValue; a missing card gives null.
     */
    public final CardState getCardByTypeValue(int type, int value) {
        return this.cardsByTypeValue.get((type * 100) + value);
    }

    /**
     * Uses the same x * 100 + y keys as positions; a key holding null and an absent key both give
     * null.
     */
    public final CardState getPosition(int x, int y) {
        return this.positions.get((x * 100) + y);
    }

    /**
     * Moves card to index newZIndex in cards, capped at the last index, and reports whether the
     * list changed. With 52 cards, Integer.MAX_VALUE becomes 51. It returns false for a one-card
     * list, when the card is already at that index, or when the card is not in the list; a
     * negative index throws.
     */
    public final boolean moveToZIndex(CardState card, int newZIndex) {
        if (newZIndex >= 0) {
            if (this.cards.size() == 1) {
                return false;
            }
            int finalZIndex = Math.min(newZIndex, this.cards.size() - 1);
            if (this.cards.get(finalZIndex) == card || !this.cards.remove(card)) {
                return false;
            }
            this.cards.add(finalZIndex, card);
            return true;
        }
        throw new IllegalArgumentException("ZIndex cannot be < 0.");
    }

    @Override
    public int hashCode() {
        // Only what equals compares, so equal states share a hash code.
        return ((((this.sequence * 31 + this.cards.hashCode()) * 31
                + this.dealCards.hashCode()) * 31 + Arrays.hashCode(this.columns)) * 31 + this.positions.hashCode()) * 31
                + this.cardsByTypeValue.hashCode();
    }

    /**
     * Compares sequence, the order of cards and of the stock, the pile tops, the card table and
     * positions by element equality. Lists and maps are walked by this state's sizes and keys, and
     * the same index or key is looked up in the other state.
     */
    @Override
    public boolean equals(Object other) {
        if (!(other instanceof GameState)) {
            return false;
        }
        GameState otherGameState = (GameState) other;
        if (this.sequence != otherGameState.sequence) {
            return false;
        }
        for (int i = 0; i < this.cards.size(); i++) {
            if (!Objects.equals(this.cards.get(i), otherGameState.cards.get(i))) {
                return false;
            }
        }
        for (int i = 0; i < this.dealCards.size(); i++) {
            if (!Objects.equals(this.dealCards.get(i), otherGameState.dealCards.get(i))) {
                return false;
            }
        }
        for (int i = 0; i < this.columns.length; i++) {
            if (!Objects.equals(this.columns[i], otherGameState.columns[i])) {
                return false;
            }
        }
        for (Integer key : this.cardsByTypeValue.keySet()) {
            if (!Objects.equals(this.cardsByTypeValue.get(key), otherGameState.cardsByTypeValue.get(key))) {
                return false;
            }
        }
        for (Integer key : this.positions.keySet()) {
            if (!Objects.equals(otherGameState.positions.get(key), this.positions.get(key))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Debug dump: every card in list order with suit, rank, side and position, then the stock in
     * the same form, then the last event or null.
     */
    @Override
    public String toString() {
        String cardsText = "cards:\n";
        for (CardState card : this.cards) {
            cardsText = cardsText + "{ " + card.getSuit() + ", " + card.getRank() + ", " + card.isFaceUp() + ", (" + card.getPositionX() + ", " + card.getPositionY() + ")\n";
        }
        String dealCardsText = cardsText + "\n" + "deal cards:\n";
        for (CardState card : this.dealCards) {
            dealCardsText = dealCardsText + "{ " + card.getSuit() + ", " + card.getRank() + ", " + card.isFaceUp() + ", (" + card.getPositionX() + ", " + card.getPositionY() + ")\n";
        }
        String text = dealCardsText + "\n";
        Event event = this.lastEvent;
        return new StringBuilder().append(text).append(event == null ? null : event.toString()).append('\n').toString();
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast is erased at run time, so the original throwable is thrown as-is; the
        // RuntimeException return type lets callers write throw.
        throw (T) thrown;
    }
}
