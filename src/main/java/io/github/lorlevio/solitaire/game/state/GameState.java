package io.github.lorlevio.solitaire.game.state;

import io.github.lorlevio.solitaire.ai.MoveFinder;
import io.github.lorlevio.solitaire.ai.SimpleMoveFinder;
import io.github.lorlevio.solitaire.board.config.Params;
import io.github.lorlevio.solitaire.logic.model.proto.CardPB;
import io.github.lorlevio.solitaire.logic.model.proto.EventPB;
import io.github.lorlevio.solitaire.logic.model.proto.GamePB;
import io.github.lorlevio.solitaire.logic.model.proto.StatePB;
import io.github.lorlevio.solitaire.util.HexUtils;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

/**
 * The whole game: cards, piles, event log and score. Every list and map refers to the single
 * instance per card kept in cardsByTypeValue, so comparisons by identity hold.
 */
public final class GameState {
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

    public static final class Companion {
        private Companion() {
        }

        public /* synthetic */ Companion(e.x.c.g marker) {
            this();
        }

        public final boolean hasSaveFile() {
            return c.a.a.h.e.d("save.bin").g();
        }

        public final boolean hasSaveFileEasy() {
            return c.a.a.h.e.d("save.bin").e();
        }
    }

    public static final Companion Companion = new Companion(null);
    private long elapsedTime;
    private int score;
    private boolean completed;
    private Event lastEvent;
    private final boolean autoSave;
    private int sequence;
    private DrawMode drawMode;
    /**
     * The order of cards doubles as drawing order, and bringToFront moves a card to the end.
     */
    private final ArrayList<CardState> cards;
    private final ArrayList<CardState> initialCards;
    private final ArrayList<CardState> dealCards;
    private final ArrayList<CardState> drawnCards;
    private String gameId;
    /**
     * The key is x * 100 + y, so column 3, row 4 is 304. Key 0 is the stock top and keys 1 to 3
     * the visible waste fan. Entries may be left null instead of removed.
     */
    private HashMap<Integer, CardState> positions;
    /**
     * Holds the top card of each pile. isWon reads indices 8 to 11 as the foundations.
     */
    private CardState[] columns;
    private final Integer[] numHiddenCards;
    /**
     * The key is type * 100 + value, so type 2 with value 11 is 211.
     */
    private HashMap<Integer, CardState> cardsByTypeValue;
    private final ArrayList<Event> events;

    public GameState() {
        this(false, 1, (e.x.c.g) null);
    }

    public GameState(boolean autoSave) {
        this.autoSave = autoSave;
        // The sequence stays -1 until a game is created or loaded, and every action then
        // increments it.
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

    public GameState(boolean autoSave, int mask, e.x.c.g marker) {
        // Bit 1 of mask forces autoSave on, so the no-argument constructor saves automatically.
        this((mask & 1) != 0 ? true : autoSave);
    }

    /**
     * For the waste this returns the top card's y, the count of visible cards. For the tableau it
     * returns top y + 1, or 0 when empty. For a foundation it returns the top card's value, which
     * equals its count. For any other x it returns -1.
     */
    public final int getNumCardsInX(int x) {
        if (x == Params.getSTART_INDEX()) {
            CardState cardState = this.columns[Params.getSTART_INDEX()];
            if (cardState != null) {
                return cardState.getPositionY();
            }
        } else {
            e.z.a tableau = Params.getTABLEAU();
            if (tableau.d() <= x && x <= tableau.e()) {
                CardState state = this.columns[x];
                return (state != null ? state.getPositionY() : -1) + 1;
            }
            e.z.a foundation = Params.getFOUNDATION();
            if (!(foundation.d() <= x && x <= foundation.e())) {
                return -1;
            }
            CardState cardState = this.columns[x];
            if (cardState != null && cardState.getValue() != null) {
                return cardState.getValue().getValue();
            }
        }
        return 0;
    }

    public final Integer[] getNumHiddenCards() {
        return this.numHiddenCards;
    }

    public final int getNumHiddenCardsIn(int x) {
        if (x == Params.getSTART_INDEX()) {
            return 0;
        }
        e.z.a tableau = Params.getTABLEAU();
        if (tableau.d() <= x && x <= tableau.e()) {
            // Tableau column x uses slot x - 1.
            return this.numHiddenCards[x - 1];
        }
        e.z.a foundation = Params.getFOUNDATION();
        if (foundation.d() <= x && x <= foundation.e()) {
            return 0;
        }
        return -1;
    }

    public final boolean isCompleted() {
        return this.completed;
    }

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
     * state is consistent. Loading rejects a state that fails here, and save3 skips writing it.
     */
    public final Exception checkState() {
        for (CardState card : this.cards) {
            if (card.getValue().getValue() == 0 || card.getValue().getValue() == 0) {
                return new Exception("card.value or type = 0");
            }
            if (!e.x.c.k.a(getCardByTypeValue(card.getType().getValue(), card.getValue().getValue()), card)) {
                return new Exception("getCardByTypeValue(card.type.t, card.value.v) != card : "
                        + getCardByTypeValue(card.getType().getValue(), card.getValue().getValue()) + " != " + card);
            }
        }
        int numCardsInCp = 0;
        e.z.a foundation = Params.getFOUNDATION();
        int x = foundation.d();
        int lastFoundationX = foundation.e();
        if (x <= lastFoundationX) {
            while (true) {
                int v = 1;
                CardState prev = null;
                int t = -1;
                int numCardsInX = 0;
                // Each foundation must run from ace upward in one suit with no gap. Its last card
                // must equal columns[x].
                for (int y = 0; getPosition(x, y) != null; y++) {
                    CardState c2 = getPosition(x, y);
                    numCardsInX++;
                    numCardsInCp++;
                    if (t == -1) {
                        if (c2.getValue() != CardState.Value.ace) {
                            return new Exception("first card of cp must be ace");
                        }
                        t = c2.getType().getValue();
                    } else if (c2.getType().getValue() != t) {
                        return new Exception("c.type.t != t : " + c2.getType().getValue() + " != " + t);
                    }
                    if (c2.getValue().getValue() != v) {
                        return new Exception("c.value.v != v : " + c2.getValue().getValue() + " != " + v);
                    }
                    v++;
                    prev = c2;
                }
                if (!e.x.c.k.a(this.columns[x], prev)) {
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
        for (CardState card : this.dealCards) {
            if (card.getShow()) {
                return new Exception(e.x.c.k.e("deal cards must have show = false: ", card));
            }
            if (card.getPositionX() != 0) {
                return new Exception(e.x.c.k.e("deal cards must have x = 0: ", card));
            }
            if (card.getPositionY() != 0) {
                return new Exception(e.x.c.k.e("deal cards must have y = 0: ", card));
            }
        }
        if (!e.x.c.k.a(this.positions.get(0), e.t.h.r(this.dealCards))) {
            return new Exception("positions[0] != dealCards.lastOrNull(): " + String.valueOf(this.positions.get(0))
                    + " != " + String.valueOf((Object) e.t.h.r(this.dealCards)));
        }
        // This counts every stock and waste card, not just the up to three that are visible.
        int numCardsIn0 = this.dealCards.size() + this.drawnCards.size();
        for (int i = 1; i <= 3; i++) {
            if (this.positions.get(i) != null) {
                if (this.drawnCards.size() < i) {
                    return new Exception("position[" + i + "] != null && drawnCards.size < " + i);
                }
                if (this.positions.get(i).getPositionX() != 0) {
                    return new Exception(e.x.c.k.e("positions[i].x != 0 : ", this.positions.get(i)));
                }
                if (this.positions.get(i).getPositionY() != i) {
                    return new Exception("positions[i].y != " + i + " : " + String.valueOf(this.positions.get(i)));
                }
                if (!this.positions.get(i).getShow()) {
                    return new Exception(e.x.c.k.e("positions[i].show = false : ", this.positions.get(i)));
                }
            }
        }
        // The number of visible waste cards (1 to 3) must match drawnCards. The card at that y
        // must also be the waste entry in columns.
        int nc0 = getNumCardsInX(0);
        if (nc0 != 0) {
            if (nc0 != 1) {
                if (nc0 != 2) {
                    if (nc0 == 3 && (this.drawnCards.size() < 3 || !e.x.c.k.a(e.t.h.q(this.drawnCards), this.positions.get(3)) || !e.x.c.k.a(this.positions.get(3), this.columns[Params.getSTART_INDEX()]))) {
                        return new Exception("nc0 == 3 && drawnCards.size < 3 || drawnCards.last() != positions[3] || positions[3] != columns[WASTE]");
                    }
                } else if (this.drawnCards.size() < 2 || !e.x.c.k.a(e.t.h.q(this.drawnCards), this.positions.get(2)) || !e.x.c.k.a(this.positions.get(2), this.columns[Params.getSTART_INDEX()])) {
                    return new Exception("nc0 == 2 && drawnCards.size < 2 || drawnCards.last() != positions[2] || positions[2] != columns[WASTE]");
                }
            } else if (this.drawnCards.size() < 1 || !e.x.c.k.a(e.t.h.q(this.drawnCards), this.positions.get(1)) || !e.x.c.k.a(this.positions.get(1), this.columns[Params.getSTART_INDEX()])) {
                return new Exception("nc0 == 1 && drawnCards.size < 1 || drawnCards.last() != positions[1] || drawnCards.last() != columns[WASTE]");
            }
        } else if (!this.drawnCards.isEmpty()) {
            return new Exception("nc0 == 0 && drawnCards.isNotEmpty()");
        }
        int numCardsInMiddle = 0;
        e.z.a tableau = Params.getTABLEAU();
        int x4 = tableau.d();
        int lastTableauX = tableau.e();
        if (x4 <= lastTableauX) {
            while (true) {
                int numCardsInX = 0;
                boolean showflag = false;
                int y2 = 0;
                while (true) {
                    int y3 = y2 + 1;
                    CardState c3 = getPosition(x4, y2);
                    if (c3 == null) {
                        break;
                    }
                    numCardsInX++;
                    numCardsInMiddle++;
                    // Within a tableau column, face-down cards may only sit beneath face-up ones.
                    if (showflag && !c3.getShow()) {
                        return new Exception("showflag = true && c.show = false");
                    }
                    if (c3.getShow()) {
                        showflag = true;
                    }
                    CardState c22 = getPosition(x4, y3);
                    if (c22 != null) {
                        // Cards whose types have the same parity share a color. Face-up cards must
                        // alternate color and descend by one.
                        if (c3.getShow()) {
                            if (c22.getType().getValue() % 2 == c3.getType().getValue() % 2) {
                                return new Exception("colors are wrong in x = " + x4 + "  c2.type.t %2 == c.type.t %2");
                            }
                            if (c22.getValue().getValue() != c3.getValue().getValue() - 1) {
                                return new Exception("values are wrong in x = " + x4 + "  c2.type.t %2 == c.type.t %2");
                            }
                        }
                    } else if (!e.x.c.k.a(this.columns[x4], c3)) {
                        return new Exception("TABLEAU: next card is null (this one is the last card) but columns["
                                + x4 + "] != c: " + this.columns[x4] + " != " + c3);
                    }
                    y2 = y3;
                }
                if (getNumCardsInX(x4) != numCardsInX) {
                    return new Exception("getNumCardsInX(" + x4 + ") != " + numCardsInX);
                }
                if (x4 == lastTableauX) {
                    break;
                }
                x4++;
            }
        }
        // Every card must be counted exactly once across stock and waste, foundations and tableau.
        if (this.cards.size() != numCardsIn0 + numCardsInCp + numCardsInMiddle) {
            return new Exception("cards.size != (numCardsIn0 + numCardsInCp + numCardsInMiddle): " + this.cards.size()
                    + " != (" + numCardsIn0 + " + " + numCardsInCp + " + " + numCardsInMiddle + ")");
        }
        // The score is rebuilt from the events. This matches only because each event stores the
        // clamped change returned by updateScore.
        int sum = 0;
        for (Event event : this.events) {
            sum += event.getScore();
        }
        if (sum != this.score) {
            return new Exception("score is wrong.. it must be " + sum + " not " + this.score);
        }
        f.f.a logger = LoggerKt.getLogger();
        if (c.a.a.h.a.B() >= 3) {
            c.a.a.h.a.g(logger.a(), "state is OK");
        }
        return null;
    }

    /**
     * Requires at least one event, and no face-down card at row 0 of columns 1 to 7. Since hidden
     * cards only sit beneath visible ones, a face-up bottom card means its column has nothing
     * hidden.
     */
    public final boolean canSolve() {
        if (this.events.isEmpty()) {
            return false;
        }
        int x = 0;
        do {
            x++;
            CardState card = getPosition(x, 0);
            if (card != null && !card.getShow()) {
                return false;
            }
        } while (x != 7);
        return solve();
    }

    /**
     * cardsByTypeValue is rebuilt first because every other list, the columns and positions are
     * resolved through it. That way they all share one instance per card. More than seven
     * hidden-card counts would overflow numHiddenCards and throw.
     */
    public final GameState fromProto(StatePB sp) {
        this.sequence = sp.getSeq();
        this.drawMode = sp.getDrawMode() == 3 ? DrawMode.THREE_CARDS : DrawMode.ONE_CARD;
        this.score = sp.getScore();
        this.cardsByTypeValue.clear();
        for (Integer key : sp.getTypeValuesMap().keySet()) {
            this.cardsByTypeValue.put(key, new CardState().fromProto((CardPB) sp.getTypeValuesMap().get(key)));
        }
        this.cards.clear();
        for (CardPB card : sp.getCardsList()) {
            this.cards.add(getCardByTypeValue(card.getType(), card.getValue()));
        }
        this.initialCards.clear();
        for (CardPB card2 : sp.getInitCardsList()) {
            this.initialCards.add(getCardByTypeValue(card2.getType(), card2.getValue()));
        }
        this.drawnCards.clear();
        for (CardPB card3 : sp.getDrawnCardsList()) {
            this.drawnCards.add(getCardByTypeValue(card3.getType(), card3.getValue()));
        }
        this.dealCards.clear();
        for (CardPB card4 : sp.getDealCardsList()) {
            this.dealCards.add(getCardByTypeValue(card4.getType(), card4.getValue()));
        }
        for (Integer key2 : sp.getColumnsMap().keySet()) {
            CardPB cardPB = (CardPB) sp.getColumnsMap().get(key2);
            if (cardPB != null) {
                this.columns[key2.intValue()] = getCardByTypeValue(cardPB.getType(), cardPB.getValue());
            }
        }
        int i = 0;
        for (Integer num : sp.getNumHiddenCardsList()) {
            this.numHiddenCards[i] = num;
            i++;
        }
        this.positions.clear();
        for (Integer key3 : sp.getPositionsMap().keySet()) {
            CardPB card6 = (CardPB) sp.getPositionsMap().get(key3);
            this.positions.put(key3, getCardByTypeValue(card6.getType(), card6.getValue()));
        }
        this.lastEvent = sp.hasEvent() ? new Event(0, 1, (e.x.c.g) null).fromProto(sp.getEvent()) : null;
        this.events.clear();
        for (EventPB event : sp.getEventsList()) {
            this.events.add(new Event(0, 1, (e.x.c.g) null).fromProto(event));
        }
        this.elapsedTime = sp.getElapsedTime();
        f.f.a logger = LoggerKt.getLogger();
        if (c.a.a.h.a.B() >= 3) {
            c.a.a.h.a.g(logger.a(), e.x.c.k.e("elapsedTime = ", sp.getElapsedTime()));
        }
        // The id is recomputed from initialCards and the draw mode, which is set earlier in this
        // method, rather than read from the proto.
        this.gameId = computeGameId();
        return this;
    }

    /**
     * Plays the move finder's suggestions greedily on a copy, so this state is never touched. It
     * gives up when the finder asks for an undo or for a reset after more than 10 recycles.
     */
    public final boolean solve() {
        GameState clone = copy();
        int numRecycles = 0;
        while (true) {
            Message message = MoveFinder.DefaultImpls.nextMove$default(SimpleMoveFinder.Companion.getInstance(), clone, false, 2, null);
            if (message instanceof CardMoveMessage) {
                CardMoveMessage move = (CardMoveMessage) message;
                CardState real = clone.getCardByTypeValue(move.getCard().getType().getValue(), move.getCard().getValue().getValue());
                if (real == null) {
                    return false;
                }
                int x = move.getCard().getPositionX();
                // Proposed moves are checked again, and one that fails is skipped before the
                // finder is asked again.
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
     * Returns null if parsing throws or checkState fails. In that case this object is left holding
     * whatever fromProto had already written.
     */
    public final GameState load3(c.a.a.u.a file) {
        f.f.a logger = LoggerKt.getLogger();
        if (c.a.a.h.a.B() >= 3) {
            c.a.a.h.a.g(logger.a(), "load()");
        }
        try {
            fromProto(StatePB.parseFrom(file.t()));
            f.f.a logger2 = LoggerKt.getLogger();
            if (c.a.a.h.a.B() >= 3) {
                c.a.a.h.a.g(logger2.a(), e.x.c.k.e("loaded game: ", getGameId()));
            }
            if (checkState() == null) {
                return this;
            }
        } catch (Exception ex) {
            f.f.a logger3 = LoggerKt.getLogger();
            if (c.a.a.h.a.B() >= 1) {
                c.a.a.h.a.k(logger3.b(), "load error", ex);
            }
        }
        return null;
    }

    /**
     * The data holds one byte per card, decoded as in loadGame.
     */
    public final GameState loadData2(byte[] data) {
        f.f.a logger = LoggerKt.getLogger();
        if (c.a.a.h.a.B() >= 3) {
            c.a.a.h.a.g(logger.a(), "loadData()");
        }
        try {
            loadGame((GamePB) GamePB.newBuilder().setData(com.google.protobuf.i.p(data)).a());
            if (checkState() == null) {
                return this;
            }
        } catch (Exception ex) {
            f.f.a logger2 = LoggerKt.getLogger();
            if (c.a.a.h.a.B() >= 1) {
                c.a.a.h.a.k(logger2.b(), "load error", ex);
            }
        }
        return null;
    }

    public final GameState loadFromFile(RandomAccessFile ras, int numGames) {
        f.f.a logger = LoggerKt.getLogger();
        if (c.a.a.h.a.B() >= 3) {
            c.a.a.h.a.g(logger.a(), "loadEasy()");
        }
        try {
            // each record is 56 bytes, after a 2-byte header
            long pos = (long) e.y.c.n.c(numGames) * 56 + 2;
            ras.seek(pos);
            byte[] bytes = new byte[54];
            ras.read(bytes, 0, 54);
            f.f.a logger2 = LoggerKt.getLogger();
            if (c.a.a.h.a.B() >= 3) {
                c.a.a.h.a.g(logger2.a(), "loadEasy(): reading 54 bytes from position " + pos + ", numGames = " + numGames);
            }
            loadGame(GamePB.parseFrom(bytes));
            ras.close();
            if (checkState() == null) {
                return this;
            }
        } catch (Exception ex) {
            f.f.a logger3 = LoggerKt.getLogger();
            if (c.a.a.h.a.B() >= 1) {
                c.a.a.h.a.k(logger3.b(), "load error", ex);
            }
        }
        return null;
    }

    /**
     * Call only after canMoveCardTo has accepted the move. Scores are +15 for waste to foundation
     * and +5 for waste to tableau. Tableau to foundation gives +10, plus 5 if a face-down card is
     * uncovered. Tableau to tableau gives +5 only when it uncovers a card. Foundation to tableau
     * gives -10. For example, a tableau card sent to a foundation that turns over a hidden card
     * scores 15.
     */
    public final GameState moveCard(CardState card, int x) {
        int toScore = 0;
        f.f.a logger = LoggerKt.getLogger();
        if (c.a.a.h.a.B() >= 3) {
            c.a.a.h.a.g(logger.a(), "moveCardToX()");
        }
        this.sequence++;
        int fromX = card.getPositionX();
        int fromY = card.getPositionY();
        CardState clone = card.copy();
        // the event remembers whether the card below was already face up
        boolean belowShown = false;
        e.z.a tableau = Params.getTABLEAU();
        if (tableau.d() <= fromX && fromX <= tableau.e()) {
            CardState below = getPosition(card.getPositionX(), card.getPositionY() - 1);
            belowShown = below != null && below.getShow();
        }
        // The copy's own show flag is overwritten to carry that fact. Undo uses it to turn the
        // uncovered card face down again and restore numHiddenCards.
        clone.setShow(belowShown);
        Event lastEvent2 = new CardMoveEvent(clone, 0, 2, (e.x.c.g) null);
        this.lastEvent = lastEvent2;
        this.events.add(lastEvent2);
        f.f.a logger2 = LoggerKt.getLogger();
        if (c.a.a.h.a.B() >= 3) {
            c.a.a.h.a.g(logger2.a(), "card.x =" + card.getPositionX() + " card.y = " + card.getPositionY());
        }
        int revealScore = 5;
        e.z.a foundation = Params.getFOUNDATION();
        if (fromX == Params.getSTART_INDEX()) {
            f.f.a logger3 = LoggerKt.getLogger();
            if (c.a.a.h.a.B() >= 3) {
                c.a.a.h.a.g(logger3.a(), getDrawnCards().toString());
            }
            if (fromY == 0) {
                f.f.a logger4 = LoggerKt.getLogger();
                if (c.a.a.h.a.B() >= 1) {
                    c.a.a.h.a.j(logger4.b(), "fromY = 0 !!!!!!!");
                }
                return null;
            }
            if (this.drawnCards.isEmpty() || !e.x.c.k.a(e.t.h.l(this.drawnCards), card)) {
                f.f.a logger5 = LoggerKt.getLogger();
                if (c.a.a.h.a.B() >= 1) {
                    c.a.a.h.a.j(logger5.b(), "drawnCards.isEmpty() || drawnCards.removeLast() != card. this should never happen");
                }
                return null;
            }
            if (fromY == 1) {
                this.columns[Params.getSTART_INDEX()] = null;
                this.positions.put(1, null);
            } else if (fromY == 2) {
                this.columns[Params.getSTART_INDEX()] = getPosition(0, 1);
                this.positions.put(2, null);
            } else if (fromY == 3) {
                if (this.drawnCards.size() == 2) {
                    this.columns[Params.getSTART_INDEX()] = getPosition(0, 2);
                    this.positions.put(3, null);
                } else if (this.drawnCards.size() > 2) {
                    CardState pos3 = getPosition(0, 2);
                    CardState pos2 = getPosition(0, 1);
                    ArrayList<CardState> arrayList = this.drawnCards;
                    CardState pos1 = arrayList.get(arrayList.size() - 3);
                    pos3.setPositionY(3);
                    pos2.setPositionY(2);
                    pos1.setPositionY(1);
                    this.columns[Params.getSTART_INDEX()] = pos3;
                    this.positions.put(3, pos3);
                    this.positions.put(2, pos2);
                    this.positions.put(1, pos1);
                }
            }
            card.setPositionX(x);
            // The new y is the count before placing, one past the current top. A tableau column
            // with 4 cards gives y 4. On a foundation the count equals the top card's value, so a
            // 5 placed on a 4 gets y 4.
            card.setPositionY(getNumCardsInX(x));
            bringToFront(card);
            this.columns[x] = card;
            this.positions.put(x * 100 + card.getPositionY(), card);
            if (foundation.d() <= x && x <= foundation.e()) {
                toScore = 15;
            } else if (tableau.d() <= x && x <= tableau.e()) {
                toScore = 5;
            }
        } else if (tableau.d() <= fromX && fromX <= tableau.e()) {
            CardState fromCard = getPosition(fromX, card.getPositionY() - 1);
            if (fromCard != null) {
                if (!fromCard.getShow()) {
                    fromCard.setShow(true);
                    this.numHiddenCards[fromX - 1] = this.numHiddenCards[fromX - 1] - 1;
                } else {
                    revealScore = 0;
                }
                this.columns[fromX] = fromCard;
            } else {
                this.columns[fromX] = null;
                revealScore = 0;
            }
            int numCardsInNewX = getNumCardsInX(x);
            int pos = fromY;
            int numMovedCards = 1;
            while (getPosition(fromX, pos + 1) != null) {
                pos++;
                numMovedCards++;
            }
            int totalCardsInNewX = numCardsInNewX + numMovedCards;
            f.f.a logger6 = LoggerKt.getLogger();
            if (c.a.a.h.a.B() >= 3) {
                c.a.a.h.a.g(logger6.a(), e.x.c.k.e("totalCardsInNewX = ", totalCardsInNewX));
            }
            int y = fromY;
            // Moves the whole run starting at card. Each step clears the old key and then reads
            // the next row of the source column. Because the target count grows by one per card,
            // the run keeps its order.
            for (CardState moving = card; moving != null; moving = getPosition(fromX, y)) {
                this.positions.put(fromX * 100 + y, null);
                moving.setPositionX(x);
                moving.setPositionY(getNumCardsInX(x));
                f.f.a logger7 = LoggerKt.getLogger();
                if (c.a.a.h.a.B() >= 3) {
                    c.a.a.h.a.g(logger7.a(), ">>>>>>>>>> c.x = " + moving.getPositionX() + ", c.y = " + moving.getPositionY());
                }
                bringToFront(moving);
                this.columns[x] = moving;
                this.positions.put(x * 100 + moving.getPositionY(), moving);
                y++;
            }
            toScore = (foundation.d() <= x && x <= foundation.e()) ? revealScore + 10 : revealScore;
        } else if (foundation.d() <= fromX && fromX <= foundation.e()) {
            // The new foundation top is the same suit, one value lower. For an ace this asks for
            // value 0. No card in a state that passes checkState carries value 0, so the pile
            // becomes empty.
            CardState fromCard2 = getCardByTypeValue(card.getType().getValue(), card.getValue().getValue() - 1);
            this.positions.put(fromX * 100 + card.getPositionY(), null);
            this.columns[fromX] = fromCard2;
            card.setPositionX(x);
            card.setPositionY(getNumCardsInX(x));
            bringToFront(card);
            this.columns[x] = card;
            this.positions.put(x * 100 + card.getPositionY(), card);
            if (tableau.d() <= x && x <= tableau.e()) {
                toScore = -10;
            }
        }
        lastEvent2.setScore(updateScore(toScore));
        return this;
    }

    /**
     * The score never drops below zero, and the return value is the change actually applied. For
     * example, with a score of 60 and a diff of -100, the score becomes 0 and -60 is returned.
     * Events store this value, so undo gives back exactly 60.
     */
    public final int updateScore(int diff) {
        int i = this.score + diff;
        if (i < 0) {
            i = 0;
        }
        f.f.a logger = LoggerKt.getLogger();
        if (c.a.a.h.a.B() >= 3) {
            c.a.a.h.a.g(logger.a(), "updateScore(" + diff + "): adding " + diff + " to " + getScore() + " result: " + i);
        }
        int change = i - this.score;
        this.score = i;
        return change;
    }

    /**
     * Foundations are tried only when the card is the top of its pile. The first matching column
     * in index order wins, and -1 means no drop target.
     */
    public final int findDropColumn(CardState card) {
        CardState card2 = this.columns[card.getPositionX()];
        if (e.x.c.k.a(card, card2)) {
            e.z.a foundation = Params.getFOUNDATION();
            int x = foundation.d();
            int r5 = foundation.e();
            if (x <= r5) {
                while (true) {
                    int x2 = x + 1;
                    CardState top = this.columns[x];
                    if (top != null) {
                        if (top.getType().getValue() == card.getType().getValue() && top.getValue().getValue() == card.getValue().getValue() - 1) {
                            return x;
                        }
                    } else if (card.getValue() == CardState.Value.ace) {
                        return x;
                    }
                    if (x == r5) {
                        break;
                    }
                    x = x2;
                }
            }
        }
        e.z.a tableau = Params.getTABLEAU();
        int x3 = tableau.d();
        int r0 = tableau.e();
        if (x3 <= r0) {
            while (true) {
                int x4 = x3 + 1;
                CardState top2 = this.columns[x3];
                if (top2 != null) {
                    if (top2.getType().getValue() % 2 != card.getType().getValue() % 2 && top2.getValue().getValue() == card.getValue().getValue() + 1) {
                        return x3;
                    }
                } else if (card.getValue() == CardState.Value.king) {
                    return x3;
                }
                if (x3 == r0) {
                    break;
                }
                x3 = x4;
            }
        }
        return -1;
    }

    /**
     * A waste card must be the visible top, never the stock at y 0. A tableau card must be face
     * up, and it carries the cards above it. A foundation card must be its pile's top. The stock
     * column never accepts a card.
     */
    public final boolean canMoveCardTo(CardState card, int x) {
        f.f.a logger = LoggerKt.getLogger();
        if (c.a.a.h.a.B() >= 3) {
            c.a.a.h.a.g(logger.a(), e.x.c.k.e("canMoveCardToX() -> x = ", x));
        }
        if (card.getPositionX() == x) {
            f.f.a logger2 = LoggerKt.getLogger();
            if (c.a.a.h.a.B() >= 3) {
                c.a.a.h.a.g(logger2.a(), "canMoveCardToX() -> jaye khodesh nmitune bere");
            }
            return false;
        }
        int fromX = card.getPositionX();
        e.z.a tableau = Params.getTABLEAU();
        e.z.a foundation = Params.getFOUNDATION();
        if (fromX == Params.getSTART_INDEX()) {
            if (card.getPositionY() == 0) {
                f.f.a logger3 = LoggerKt.getLogger();
                if (c.a.a.h.a.B() >= 3) {
                    c.a.a.h.a.g(logger3.a(), "wtf az 0,0 move nmitune beshe!!!");
                }
                return false;
            }
            if (!e.x.c.k.a(this.columns[Params.getSTART_INDEX()], card)) {
                f.f.a logger4 = LoggerKt.getLogger();
                if (c.a.a.h.a.B() >= 3) {
                    c.a.a.h.a.g(logger4.a(), "canMoveCardToX() -> c.x = " + card.getPositionX() + ", c.y = " + card.getPositionY() + " : karte roo nist nmitune jaee bere!!!!!!!!!!!");
                }
                return false;
            }
        } else if (tableau.d() <= fromX && fromX <= tableau.e()) {
            if (!card.getShow()) {
                f.f.a logger5 = LoggerKt.getLogger();
                if (c.a.a.h.a.B() >= 3) {
                    c.a.a.h.a.g(logger5.a(), "canMoveCardToX() -> c.x = " + card.getPositionX() + ", c.y = " + card.getPositionY() + " : show nist nmitune jaee bere");
                }
                return false;
            }
        } else if (foundation.d() <= fromX && fromX <= foundation.e() && !e.x.c.k.a(this.columns[card.getPositionX()], card)) {
            f.f.a logger6 = LoggerKt.getLogger();
            if (c.a.a.h.a.B() >= 3) {
                c.a.a.h.a.g(logger6.a(), "canMoveCardToX() -> c.x = " + card.getPositionX() + ", c.y = " + card.getPositionY() + " : karte roo nist nmitune jaee bere");
            }
            return false;
        }
        if (x == 0) {
            f.f.a logger7 = LoggerKt.getLogger();
            if (c.a.a.h.a.B() >= 3) {
                c.a.a.h.a.g(logger7.a(), "checkDropPositions() -> x = 0 -> continue");
            }
            return false;
        }
        // An empty tableau column takes only a king. Otherwise the card must be one lower than the
        // top and of the other color.
        if (tableau.d() <= x && x <= tableau.e()) {
            if (this.columns[x] == null) {
                f.f.a logger8 = LoggerKt.getLogger();
                if (c.a.a.h.a.B() >= 3) {
                    c.a.a.h.a.g(logger8.a(), "checkDropPositions() -> x in TABLEAU -> khune khalie");
                }
                if (card.getValue() == CardState.Value.king) {
                    f.f.a logger9 = LoggerKt.getLogger();
                    if (c.a.a.h.a.B() >= 3) {
                        c.a.a.h.a.g(logger9.a(), "checkDropPositions() -> x in TABLEAU -> khune khalie -> king");
                    }
                    return true;
                }
            } else {
                f.f.a logger10 = LoggerKt.getLogger();
                if (c.a.a.h.a.B() >= 3) {
                    c.a.a.h.a.g(logger10.a(), e.x.c.k.e("checkDropPositions() -> x in TABLEAU -> khune khali nis -> c = ", card));
                }
                if (this.columns[x] != null && card.getValue().getValue() + 1 == this.columns[x].getValue().getValue() && card.getType().getValue() % 2 != this.columns[x].getType().getValue() % 2) {
                    f.f.a logger11 = LoggerKt.getLogger();
                    if (c.a.a.h.a.B() >= 3) {
                        c.a.a.h.a.g(logger11.a(), "checkDropPositions() -> x in TABLEAU -> khune khali nis -> yeki bishtar rangesham fargh dare");
                    }
                    return true;
                }
            }
        } else if (foundation.d() <= x && x <= foundation.e()) {
            f.f.a logger12 = LoggerKt.getLogger();
            if (c.a.a.h.a.B() >= 3) {
                c.a.a.h.a.g(logger12.a(), "checkDropPositions() -> x in FOUNDATION");
            }
            if (this.columns[x] == null) {
                f.f.a logger13 = LoggerKt.getLogger();
                if (c.a.a.h.a.B() >= 3) {
                    c.a.a.h.a.g(logger13.a(), "checkDropPositions() -> x in FOUNDATION -> khune khalie");
                }
                if (card.getValue() == CardState.Value.ace) {
                    f.f.a logger14 = LoggerKt.getLogger();
                    if (c.a.a.h.a.B() >= 3) {
                        c.a.a.h.a.g(logger14.a(), "checkDropPositions() -> x in FOUNDATION -> khune khalie -> ace e pas mire bala");
                    }
                    return true;
                }
                f.f.a logger15 = LoggerKt.getLogger();
                if (c.a.a.h.a.B() >= 3) {
                    c.a.a.h.a.g(logger15.a(), "checkDropPositions() -> x in FOUNDATION -> khune khalie -> ace nist nmire bala");
                }
            } else if (this.columns[x].getType().getValue() == card.getType().getValue() && this.columns[x].getValue().getValue() == card.getValue().getValue() - 1) {
                if (!e.x.c.k.a(this.columns[card.getPositionX()], card)) {
                    f.f.a logger16 = LoggerKt.getLogger();
                    if (c.a.a.h.a.B() >= 3) {
                        c.a.a.h.a.g(logger16.a(), "columns[c.x] != c : " + getColumns()[card.getPositionX()] + " != " + card);
                    }
                    f.f.a logger17 = LoggerKt.getLogger();
                    if (c.a.a.h.a.B() >= 3) {
                        c.a.a.h.a.g(logger17.a(), "age karte roo nabud nmitune bere bala (1 kart faghat mitune bere unam karte roo");
                    }
                    return false;
                }
                f.f.a logger18 = LoggerKt.getLogger();
                if (c.a.a.h.a.B() >= 3) {
                    c.a.a.h.a.g(logger18.a(), "checkDropPositions() -> x in FOUNDATION -> khune khali nist vali hale mire bala");
                }
                return true;
            } else {
                f.f.a logger19 = LoggerKt.getLogger();
                if (c.a.a.h.a.B() >= 3) {
                    c.a.a.h.a.g(logger19.a(), "checkDropPositions() -> x in FOUNDATION -> khune khali nist vali nmire bala");
                }
            }
        }
        return false;
    }

    /**
     * Builds 52 cards. i / 13 picks the type index and i % 13 the value index, each offset by 1.
     * For example, i = 27 gives type index 3 and value index 2. All cards start face down at (0,
     * 0) before the shuffle.
     */
    public final GameState newGame() {
        this.sequence = 0;
        this.elapsedTime = 0;
        this.score = 0;
        this.cards.clear();
        this.drawnCards.clear();
        this.dealCards.clear();
        this.positions.clear();
        this.cardsByTypeValue.clear();
        Arrays.fill(this.columns, null);
        this.lastEvent = null;
        this.events.clear();
        int i = 0;
        do {
            int i2 = i;
            i++;
            CardState card = new CardState();
            card.setShow(false);
            card.setType(CardState.Type.values()[(i2 / 13) + 1]);
            card.setValue(CardState.Value.values()[(i2 % 13) + 1]);
            card.setPositionX(0);
            card.setPositionY(0);
            getCardsByTypeValue().put((card.getType().getValue() * 100) + card.getValue().getValue(), card);
            this.cards.add(card);
        } while (i < 52);
        Collections.shuffle(this.cards);
        this.initialCards.addAll(this.cards);
        this.dealCards.addAll(this.cards);
        this.positions.put(0, e.t.h.q(this.dealCards));
        this.gameId = computeGameId();
        f.f.a logger = LoggerKt.getLogger();
        if (c.a.a.h.a.B() >= 3) {
            c.a.a.h.a.g(logger.a(), e.x.c.k.e("new game created: ", getGameId()));
        }
        return this;
    }

    /**
     * Turns the waste back into the stock face down and charges 100 points, clamped at zero by
     * updateScore.
     */
    public final GameState recycleWaste() {
        this.sequence++;
        Event event = new ResetEvent(0, 1, (e.x.c.g) null);
        this.lastEvent = event;
        this.events.add(event);
        e.t.h.m(this.drawnCards);
        for (CardState card : this.drawnCards) {
            card.setPositionX(0);
            card.setPositionY(0);
            card.setShow(false);
            bringToFront(card);
            this.dealCards.add(card);
        }
        this.drawnCards.clear();
        this.positions.put(0, e.t.h.q(this.dealCards));
        this.positions.put(1, null);
        this.positions.put(2, null);
        this.positions.put(3, null);
        this.columns[0] = null;
        event.setScore(updateScore(-100));
        return this;
    }

    /**
     * Goes back to the initialCards order and reuses the same card instances. The game id and
     * cardsByTypeValue are kept. numHiddenCards is left for deal2 to rewrite.
     */
    public final GameState restart() {
        this.sequence = 0;
        this.score = 0;
        this.elapsedTime = 0;
        for (CardState card : this.cards) {
            card.setShow(false);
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
        this.positions.put(0, e.t.h.q(this.dealCards));
        return this;
    }

    /**
     * Every card is copied once through cardsByTypeValue. All lists, columns and positions in the
     * copy are then re-resolved to those copies, so the copy never shares a card with this state.
     * Null position entries are dropped.
     */
    public final GameState copy() {
        GameState state = new GameState(this.autoSave);
        state.setSequence(getSequence());
        state.setGameId(getGameId());
        state.setDrawMode(getDrawMode());
        state.setScore(getScore());
        Event lastEvent2 = getLastEvent();
        state.setLastEvent(lastEvent2 == null ? null : lastEvent2.copy());
        for (Event ev : getEvents()) {
            state.getEvents().add(ev.copy());
        }
        for (Integer key : getCardsByTypeValue().keySet()) {
            HashMap<Integer, CardState> copies = state.getCardsByTypeValue();
            CardState original = getCardsByTypeValue().get(key);
            copies.put(key, original == null ? null : original.copy());
        }
        for (CardState card : getCards()) {
            state.getCards().add(state.getCardByTypeValue(card.getType().getValue(), card.getValue().getValue()));
        }
        for (CardState card2 : getInitialCards()) {
            state.getInitialCards().add(state.getCardByTypeValue(card2.getType().getValue(), card2.getValue().getValue()));
        }
        for (CardState card3 : getDrawnCards()) {
            state.getDrawnCards().add(state.getCardByTypeValue(card3.getType().getValue(), card3.getValue().getValue()));
        }
        for (CardState card4 : getDealCards()) {
            state.getDealCards().add(state.getCardByTypeValue(card4.getType().getValue(), card4.getValue().getValue()));
        }
        for (int x = 0; x < getColumns().length; x++) {
            if (getColumns()[x] != null) {
                state.getColumns()[x] = state.getCardByTypeValue(getColumns()[x].getType().getValue(), getColumns()[x].getValue().getValue());
            }
        }
        for (int x = 0; x < getNumHiddenCards().length; x++) {
            state.getNumHiddenCards()[x] = getNumHiddenCards()[x];
        }
        for (Integer key2 : getPositions().keySet()) {
            if (getPositions().get(key2) != null) {
                state.getPositions().put(key2, state.getCardByTypeValue(getPositions().get(key2).getType().getValue(), getPositions().get(key2).getValue().getValue()));
            }
        }
        state.setElapsedTime(getElapsedTime());
        state.setCompleted(isCompleted());
        return state;
    }

    /**
     * Writes only when autoSave is on and checkState passes, so an inconsistent state is skipped
     * without notice. An IOException is rethrown unchecked.
     */
    public final void save3() {
        f.f.a logger = LoggerKt.getLogger();
        if (c.a.a.h.a.B() >= 3) {
            c.a.a.h.a.g(logger.a(), "save()");
        }
        if (this.autoSave && checkState() == null) {
            try {
                toProto().writeTo(c.a.a.h.e.d("save.bin").B(false));
            } catch (IOException ex) {
                throw sneakyThrow(ex);
            }
        }
    }

    /**
     * Each of the 52 cards is serialized once into the map under type * 100 + value. The lists,
     * columns and positions then reuse those messages.
     */
    public final StatePB toProto() {
        StatePB.Builder builder = StatePB.newBuilder();
        builder.setSeq2(getSequence());
        builder.setDrawMode2(getDrawMode().getCount());
        builder.setScore3(getScore());
        for (int i = 1; i < 5; i++) {
            for (int i2 = 1; i2 < 14; i2++) {
                CardPB card = getCardByTypeValue(i, i2).toProto();
                if (card.getType() == 0 || card.getValue() == 0) {
                    throw sneakyThrow(new Exception("shit"));
                }
                builder.putTypeValues((i * 100) + i2, card);
            }
        }
        Iterator<CardState> it = getCards().iterator();
        while (it.hasNext()) {
            CardState card2 = it.next();
            builder.addCards2((CardPB) builder.getTypeValuesMap2().get((card2.getType().getValue() * 100) + card2.getValue().getValue()));
        }
        Iterator<CardState> it2 = getInitialCards().iterator();
        while (it2.hasNext()) {
            CardState card3 = it2.next();
            builder.addInitCards2((CardPB) builder.getTypeValuesMap2().get((card3.getType().getValue() * 100) + card3.getValue().getValue()));
        }
        Iterator<CardState> it3 = getDrawnCards().iterator();
        while (it3.hasNext()) {
            CardState card4 = it3.next();
            builder.addDrawnCards2((CardPB) builder.getTypeValuesMap2().get((card4.getType().getValue() * 100) + card4.getValue().getValue()));
        }
        Iterator<CardState> it4 = getDealCards().iterator();
        while (it4.hasNext()) {
            CardState card5 = it4.next();
            builder.addDealCards2((CardPB) builder.getTypeValuesMap2().get((card5.getType().getValue() * 100) + card5.getValue().getValue()));
        }
        for (int x = 0; x < getColumns().length; x++) {
            CardState column = getColumns()[x];
            if (column != null) {
                builder.putColumns(x, (CardPB) builder.getTypeValuesMap2().get((column.getType().getValue() * 100) + column.getValue().getValue()));
            }
        }
        for (Integer numHidden : getNumHiddenCards()) {
            builder.addNumHiddenCards2(numHidden.intValue());
        }
        Iterator<Integer> it7 = getPositions().keySet().iterator();
        while (it7.hasNext()) {
            Integer key = it7.next();
            CardState positioned = getPositions().get(key);
            if (positioned != null) {
                builder.putPositions(key, (CardPB) builder.getTypeValuesMap2().get((positioned.getType().getValue() * 100) + positioned.getValue().getValue()));
            }
        }
        if (getLastEvent() != null) {
            builder.setEvent2(getLastEvent().toProto());
        }
        Iterator<Event> it9 = getEvents().iterator();
        while (it9.hasNext()) {
            Event event = it9.next();
            builder.addEvents2(event.toProto());
        }
        // The save time is written here, but fromProto never reads it back.
        builder.setSaveTime2(System.currentTimeMillis());
        builder.setElapsedTime2(getElapsedTime());
        return (StatePB) builder.a();
    }

    /**
     * Each byte decodes to type index byte / 13 + 1 and value index byte % 13 + 1. For example,
     * byte 27 gives type index 3 and value index 2. The draw mode is not changed here.
     */
    public final void loadGame(GamePB gamePB) {
        this.sequence = 0;
        this.elapsedTime = 0;
        this.score = 0;
        this.cards.clear();
        this.drawnCards.clear();
        this.dealCards.clear();
        this.positions.clear();
        this.cardsByTypeValue.clear();
        Arrays.fill(this.columns, null);
        this.lastEvent = null;
        this.events.clear();
        for (Byte cardByte : gamePB.getData()) {
            CardState card = new CardState();
            card.setType(CardState.Type.values()[(cardByte.byteValue() / 13) + 1]);
            card.setValue(CardState.Value.values()[(cardByte.byteValue() % 13) + 1]);
            getInitialCards().add(card);
            getCards().add(card);
            getDealCards().add(card);
            getCardsByTypeValue().put((card.getType().getValue() * 100) + card.getValue().getValue(), card);
        }
        this.positions.put(0, e.t.h.q(this.dealCards));
        this.gameId = computeGameId();
        f.f.a logger = LoggerKt.getLogger();
        if (c.a.a.h.a.B() >= 3) {
            c.a.a.h.a.g(logger.a(), e.x.c.k.e("picked game: ", getGameId()));
        }
    }

    /**
     * The id is "3" or "1" followed by the SHA-1 hex of the initial order. The same deal in
     * different draw modes therefore gets distinct ids.
     */
    public final String computeGameId() {
        try {
            String str = this.drawMode == DrawMode.THREE_CARDS ? "3" : "1";
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            md.update(encodeInitialCards());
            byte[] digest = md.digest();
            return e.x.c.k.e(str, HexUtils.toHex(digest));
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    /**
     * Column x receives x cards. Only the last one, at y x-1, is face up, so numHiddenCards[x-1]
     * becomes x-1. For example, column 4 gets rows 0 to 2 face down and row 3 face up, with 3
     * hidden.
     */
    public final GameState deal2() {
        f.f.a logger = LoggerKt.getLogger();
        if (c.a.a.h.a.B() >= 3) {
            c.a.a.h.a.g(logger.a(), "deal()");
        }
        this.sequence++;
        Event event = new DealEvent();
        this.lastEvent = event;
        this.events.add(event);
        int index = e.t.h.e(this.cards);
        e.z.a tableau = Params.getTABLEAU();
        int x = tableau.d();
        int r3 = tableau.e();
        if (x <= r3) {
            while (true) {
                int x2 = x + 1;
                this.numHiddenCards[x - 1] = x - 1;
                if (x > 0) {
                    int pos = 0;
                    while (true) {
                        int pos2 = pos + 1;
                        CardState card = this.cards.get(index);
                        card.setPositionX(x);
                        card.setPositionY(pos);
                        card.setShow(pos == x - 1);
                        // bringToFront moves each dealt card to the end of cards. Entries below
                        // index are never shifted by that, so the downward walk never meets a
                        // dealt card twice.
                        bringToFront(card);
                        getDealCards().remove(card);
                        getPositions().put((card.getPositionX() * 100) + card.getPositionY(), card);
                        getColumns()[x] = card;
                        index--;
                        if (pos2 >= x) {
                            break;
                        }
                        pos = pos2;
                    }
                }
                if (x == r3) {
                    break;
                }
                x = x2;
            }
        }
        this.positions.put(0, e.t.h.q(this.dealCards));
        return this;
    }

    /**
     * Draws up to the draw-mode count, stopping early when the stock runs out. The DrawEvent
     * records how many cards were actually drawn. A drawn card takes y = min(visible + 1, 3), so
     * the waste fan never shows more than three cards. For example, with two cards visible the new
     * card lands at y 3.
     */
    public final GameState drawCards() {
        this.sequence++;
        int drawn = 0;
        for (int i = 0; i < this.drawMode.getCount(); i++) {
            f.f.a logger = LoggerKt.getLogger();
            if (c.a.a.h.a.B() >= 3) {
                c.a.a.h.a.g(logger.a(), e.x.c.k.e("drawing card # ", i));
            }
            if (this.dealCards.isEmpty()) {
                break;
            }
            drawn++;
            CardState card = e.t.h.l(this.dealCards);
            card.setShow(true);
            bringToFront(card);
            f.f.a logger2 = LoggerKt.getLogger();
            if (c.a.a.h.a.B() >= 3) {
                c.a.a.h.a.g(logger2.a(), e.x.c.k.e("draw card: ", card));
            }
            this.drawnCards.add(card);
            int numCardsIn0 = getNumCardsInX(0);
            card.setPositionY(Math.min(numCardsIn0 + 1, 3));
            // When the fan is already full, the cards at y 2 and y 3 slide down to y 1 and y 2 so
            // the new card can take y 3. The card that was at y 1 loses its key in positions but
            // stays in drawnCards.
            if (numCardsIn0 == 3) {
                int lastY = card.getPositionY();
                for (int y = 2; y <= lastY; y++) {
                    CardState shifted = getPosition(0, y);
                    if (shifted != null) {
                        f.f.a logger3 = LoggerKt.getLogger();
                        if (c.a.a.h.a.B() >= 3) {
                            c.a.a.h.a.g(logger3.a(), "card " + shifted + " goes from y " + shifted.getPositionY() + " -> " + (y - 1));
                        }
                        shifted.setPositionY(y - 1);
                        if (y > 1) {
                            this.positions.put(shifted.getPositionY(), shifted);
                        }
                    }
                }
            }
            this.columns[Params.getSTART_INDEX()] = card;
            this.positions.put(card.getPositionY(), card);
            CardState cardState = null;
            if (!this.dealCards.isEmpty()) {
                cardState = e.t.h.q(this.dealCards);
            }
            this.positions.put(0, cardState);
        }
        Event event = new DrawEvent(drawn);
        this.lastEvent = event;
        this.events.add(event);
        return this;
    }

    /**
     * Each byte is (type - 1) * 13 + value - 1. For example, type 2 with value 5 gives 17. More
     * than 52 initial cards would overflow the array, and fewer leave trailing zeros.
     */
    public final byte[] encodeInitialCards() {
        byte[] bytes = new byte[52];
        int index = 0;
        for (CardState card : this.initialCards) {
            int value = card.getValue().getValue();
            bytes[index] = (byte) ((card.getType().getValue() - 1) * 13 + value - 1);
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
     * Won only when all four foundations at indices 8 to 11 are topped by a king.
     */
    public final boolean isWon() {
        CardState.Value value = this.columns[8] == null ? null : this.columns[8].getValue();
        CardState.Value value2 = CardState.Value.king;
        if (value != value2 || (this.columns[9] == null ? null : this.columns[9].getValue()) != value2 || (this.columns[10] == null ? null : this.columns[10].getValue()) != value2 || (this.columns[11] != null ? this.columns[11].getValue() : null) != value2) {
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

    public final void setDrawMode(DrawMode object) {
        this.drawMode = object;
    }

    public final void setGameId(String object) {
        this.gameId = object;
    }

    public final void setLastEvent(Event object) {
        this.lastEvent = object;
    }

    public final void setElapsedTime(long object) {
        this.elapsedTime = object;
    }

    public final void setSequence(int object) {
        this.sequence = object;
    }

    public final void setScore(int object) {
        this.score = object;
    }

    public final void setCompleted(boolean object) {
        this.completed = object;
    }

    public final boolean hasDealCards() {
        return getPosition(0, 0) != null;
    }

    public final void bringToFront(CardState card) {
        moveToZIndex(card, Integer.MAX_VALUE);
    }

    /**
     * The first event in the log is never undone.
     */
    public final boolean canUndo() {
        return this.events.size() > 1;
    }

    /**
     * Reverses the event taken from the log. The score change stored in that event is subtracted
     * first. Returns null when a draw cannot be reversed because the waste is empty.
     */
    public final GameState undo() {
        this.sequence++;
        Event event = e.t.h.l(this.events);
        f.f.a logger = LoggerKt.getLogger();
        if (c.a.a.h.a.B() >= 3) {
            c.a.a.h.a.g(logger.a(), e.x.c.k.e("undoing ", event));
        }
        updateScore(-event.getScore());
        if (event instanceof DealEvent) {
            for (CardState card : this.cards) {
                card.setPositionX(0);
                card.setPositionY(0);
                card.setShow(false);
            }
            this.dealCards.clear();
            this.dealCards.addAll(this.cards);
            this.positions.clear();
            this.positions.put(0, e.t.h.q(this.dealCards));
            Arrays.fill(this.columns, null);
            this.drawnCards.clear();
        } else if (event instanceof DrawEvent) {
            DrawEvent drawEvent = (DrawEvent) event;
            // an event without a count undoes a full draw of the current mode
            int count = drawEvent.getCount() == 0 ? this.drawMode.getCount() : drawEvent.getCount();
            for (int i = 0; i < count; i++) {
                if (this.drawnCards.isEmpty()) {
                    return null;
                }
                CardState card = e.t.h.l(this.drawnCards);
                int y = card.getPositionY();
                if (y == 1) {
                    this.positions.put(1, null);
                    this.columns[Params.getSTART_INDEX()] = null;
                } else if (y == 2) {
                    this.positions.put(2, null);
                    this.columns[Params.getSTART_INDEX()] = this.positions.get(1);
                } else if (y == 3) {
                    // This mirrors moveCard's waste shift: the fan slides up and a hidden waste
                    // card returns at y 1.
                    if (this.drawnCards.size() >= 3) {
                        CardState pos3 = this.positions.get(2);
                        CardState pos2 = this.positions.get(1);
                        CardState pos1 = this.drawnCards.get(this.drawnCards.size() - 3);
                        pos3.setPositionY(3);
                        pos2.setPositionY(2);
                        pos1.setPositionY(1);
                        this.positions.put(3, pos3);
                        this.positions.put(2, pos2);
                        this.positions.put(1, pos1);
                        this.columns[Params.getSTART_INDEX()] = pos3;
                    } else {
                        this.positions.put(3, null);
                        this.columns[Params.getSTART_INDEX()] = this.positions.get(2);
                    }
                }
                card.setPositionY(0);
                card.setShow(false);
                bringToFront(card);
                this.dealCards.add(card);
                this.positions.put(0, card);
            }
        } else if (event instanceof CardMoveEvent) {
            // The recorded copy holds the card's origin x and y. Its show flag holds whether the
            // card below was face up before the move.
            CardState recorded = ((CardMoveEvent) event).getCard();
            boolean wasShown = recorded.getShow();
            int fromX = recorded.getPositionX();
            int fromY = recorded.getPositionY();
            CardState card = getCardByTypeValue(recorded.getType().getValue(), recorded.getValue().getValue());
            int currentX = card.getPositionX();
            int currentY = card.getPositionY();
            e.z.a tableau = Params.getTABLEAU();
            e.z.a foundation = Params.getFOUNDATION();
            // The card is now on the tableau. Its old top role passes back to the card beneath it.
            if (tableau.d() <= currentX && currentX <= tableau.e()) {
                this.columns[currentX] = getPosition(currentX, currentY - 1);
                // It came from the waste, so it is put back on top of the fan. A full fan shifts
                // down, mirroring the shift in moveCard. The card that held y 1 drops out of
                // positions.
                if (fromX == Params.getSTART_INDEX()) {
                    this.positions.put(currentX * 100 + currentY, null);
                    bringToFront(card);
                    if (this.positions.get(3) != null) {
                        CardState pos3 = this.positions.get(3);
                        CardState pos2 = this.positions.get(2);
                        pos2.setPositionY(1);
                        pos3.setPositionY(2);
                        card.setPositionY(3);
                        card.setPositionX(fromX);
                        this.positions.put(1, pos2);
                        this.positions.put(2, pos3);
                        this.positions.put(3, card);
                        this.columns[Params.getSTART_INDEX()] = card;
                    } else if (this.positions.get(2) != null) {
                        card.setPositionX(fromX);
                        card.setPositionY(3);
                        this.positions.put(3, card);
                        this.columns[Params.getSTART_INDEX()] = card;
                    } else {
                        CardState pos1 = this.positions.get(1);
                        card.setPositionX(fromX);
                        if (pos1 != null) {
                            card.setPositionY(2);
                            this.positions.put(2, card);
                            this.columns[Params.getSTART_INDEX()] = card;
                        } else {
                            card.setPositionY(1);
                            this.positions.put(1, card);
                            this.columns[Params.getSTART_INDEX()] = card;
                        }
                    }
                    this.drawnCards.add(card);
                    return this;
                }
                if (tableau.d() <= fromX && fromX <= tableau.e()) {
                    CardState below = getPosition(fromX, fromY - 1);
                    if (below != null) {
                        below.setShow(wasShown);
                        if (!wasShown) {
                            Integer[] hidden = getNumHiddenCards();
                            hidden[fromX - 1] = hidden[fromX - 1] + 1;
                        }
                    }
                    // Carries the whole run back to the source column, reading upward from the
                    // card's current row.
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
                if (!(foundation.d() <= fromX && fromX <= foundation.e())) {
                    return this;
                }
                this.positions.put(currentX * 100 + currentY, null);
                card.setPositionX(fromX);
                card.setPositionY(fromY);
                bringToFront(card);
                this.columns[fromX] = card;
            } else {
                if (!(foundation.d() <= currentX && currentX <= foundation.e())) {
                    return this;
                }
                // The card leaves a foundation, and the same-suit card one lower becomes that
                // pile's top again.
                CardState previous = getCardByTypeValue(card.getType().getValue(), card.getValue().getValue() - 1);
                this.positions.put(currentX * 100 + card.getPositionY(), null);
                this.columns[currentX] = previous;
                card.setPositionX(fromX);
                card.setPositionY(getNumCardsInX(fromX));
                bringToFront(card);
                if (fromX == 0) {
                    if (this.positions.get(3) != null) {
                        CardState pos3 = this.positions.get(3);
                        CardState pos2 = this.positions.get(2);
                        pos2.setPositionY(1);
                        card.setPositionX(fromX);
                        pos3.setPositionY(2);
                        card.setPositionY(3);
                        this.positions.put(1, pos2);
                        this.positions.put(2, pos3);
                        this.positions.put(3, card);
                        this.columns[Params.getSTART_INDEX()] = card;
                    } else if (this.positions.get(2) != null) {
                        card.setPositionX(fromX);
                        card.setPositionY(3);
                        this.positions.put(3, card);
                        this.columns[Params.getSTART_INDEX()] = card;
                    } else {
                        CardState pos1 = this.positions.get(1);
                        card.setPositionX(fromX);
                        if (pos1 != null) {
                            card.setPositionY(2);
                            this.positions.put(2, card);
                            this.columns[Params.getSTART_INDEX()] = card;
                        } else {
                            card.setPositionY(1);
                            this.positions.put(1, card);
                            this.columns[Params.getSTART_INDEX()] = card;
                        }
                    }
                    this.drawnCards.add(card);
                    return this;
                }
                if (tableau.d() <= fromX && fromX <= tableau.e()) {
                    CardState below = getPosition(fromX, fromY - 1);
                    if (below != null) {
                        below.setShow(wasShown);
                        if (!wasShown) {
                            Integer[] hidden = getNumHiddenCards();
                            hidden[fromX - 1] = hidden[fromX - 1] + 1;
                        }
                    }
                    this.columns[fromX] = card;
                } else {
                    if (!(foundation.d() <= fromX && fromX <= foundation.e())) {
                        return this;
                    }
                    this.columns[fromX] = card;
                }
            }
            this.positions.put(fromX * 100 + fromY, card);
        } else if (event instanceof ResetEvent) {
            e.t.h.m(this.dealCards);
            for (CardState card : this.dealCards) {
                card.setPositionY(1);
                card.setShow(true);
                bringToFront(card);
                this.drawnCards.add(card);
            }
            this.dealCards.clear();
            int size = this.drawnCards.size();
            if (size == 1) {
                this.positions.put(1, e.t.h.q(this.drawnCards));
                this.columns[Params.getSTART_INDEX()] = this.positions.get(1);
            } else if (size == 2) {
                CardState top = e.t.h.q(this.drawnCards);
                top.setPositionY(2);
                this.positions.put(2, top);
                this.positions.put(1, this.drawnCards.get(this.drawnCards.size() - 2));
                this.columns[Params.getSTART_INDEX()] = this.positions.get(2);
            } else if (size != 0) {
                CardState top = e.t.h.q(this.drawnCards);
                top.setPositionY(3);
                this.positions.put(3, top);
                CardState second = this.drawnCards.get(this.drawnCards.size() - 2);
                second.setPositionY(2);
                this.positions.put(2, second);
                this.positions.put(1, this.drawnCards.get(this.drawnCards.size() - 3));
                this.columns[Params.getSTART_INDEX()] = this.positions.get(3);
            }
            this.positions.put(0, null);
        }
        return this;
    }

    /**
     * A recycle needs an empty stock and more waste cards than one draw takes. In three-card mode,
     * 3 or fewer waste cards cannot be recycled.
     */
    public final boolean canRecycle() {
        return this.dealCards.isEmpty() && this.drawnCards.size() > this.drawMode.getCount();
    }

    public final CardState getCardByTypeValue(int type2, int value) {
        return this.cardsByTypeValue.get((type2 * 100) + value);
    }

    public final CardState getPosition(int x, int y) {
        return this.positions.get((x * 100) + y);
    }

    /**
     * A negative index throws. Larger values are clamped to the last index, so MAX_VALUE with 52
     * cards gives 51. Returns false when there is only one card, when the card is already there,
     * or when it is not in cards.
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
        throw new IllegalArgumentException("ZIndex cannot be < 0.".toString());
    }

    @Override
    public int hashCode() {
        int result = ((((((((this.sequence * 31 + this.drawMode.hashCode()) * 31 + Long.hashCode(this.elapsedTime)) * 31 + this.cards.hashCode()) * 31
                + this.dealCards.hashCode()) * 31 + this.drawnCards.hashCode()) * 31 + Arrays.hashCode(this.columns)) * 31 + this.positions.hashCode()) * 31
                + this.cardsByTypeValue.hashCode()) * 31;
        Event event = this.lastEvent;
        return (result + (event == null ? 0 : event.hashCode())) * 31 + this.events.hashCode();
    }

    /**
     * States are equal when the sequence, card order, stock, columns, lookup table and positions
     * match. Score, events and elapsed time are not compared.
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
            if (!e.x.c.k.a(this.cards.get(i), otherGameState.cards.get(i))) {
                return false;
            }
        }
        for (int i = 0; i < this.dealCards.size(); i++) {
            if (!e.x.c.k.a(this.dealCards.get(i), otherGameState.dealCards.get(i))) {
                return false;
            }
        }
        for (int i = 0; i < this.columns.length; i++) {
            if (!e.x.c.k.a(this.columns[i], otherGameState.columns[i])) {
                return false;
            }
        }
        for (Integer key : this.cardsByTypeValue.keySet()) {
            if (!e.x.c.k.a(this.cardsByTypeValue.get(key), otherGameState.cardsByTypeValue.get(key))) {
                return false;
            }
        }
        for (Integer key2 : this.positions.keySet()) {
            if (!e.x.c.k.a(otherGameState.positions.get(key2), this.positions.get(key2))) {
                return false;
            }
        }
        return true;
    }

    @Override
    public String toString() {
        String str = e.x.c.k.e("", "cards:\n");
        for (CardState card : this.cards) {
            str = str + "{ " + card.getType() + ", " + card.getValue() + ", " + card.getShow() + ", (" + card.getPositionX() + ", " + card.getPositionY() + ")\n";
        }
        String str2 = e.x.c.k.e(e.x.c.k.e(str, "\n"), "deal cards:\n");
        for (CardState card2 : this.dealCards) {
            str2 = str2 + "{ " + card2.getType() + ", " + card2.getValue() + ", " + card2.getShow() + ", (" + card2.getPositionX() + ", " + card2.getPositionY() + ")\n";
        }
        String str3 = e.x.c.k.e(str2, "\n");
        Event event = this.lastEvent;
        return new StringBuilder().append(str3).append(event == null ? null : event.toString()).append('\n').toString();
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
