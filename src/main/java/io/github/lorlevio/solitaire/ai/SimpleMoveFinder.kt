/*
 * Picks the next move for auto-play and solving by running fixed-priority checks on a GameState.
 * It reads the state only through getPosition, columns, canMoveCardTo and its stock tests. Each
 * call rebuilds the tableau columns, tries the steps in order and returns the first message it can
 * make. Every message carries the state's current sequence. One shared instance lives in the
 * companion.
 */
package io.github.lorlevio.solitaire.ai

import io.github.lorlevio.solitaire.assets.GameConfigKt
import io.github.lorlevio.solitaire.game.state.CardMoveMessage
import io.github.lorlevio.solitaire.game.state.CardState
import io.github.lorlevio.solitaire.game.state.DrawMessage
import io.github.lorlevio.solitaire.game.state.GameState
import io.github.lorlevio.solitaire.game.state.Message
import io.github.lorlevio.solitaire.game.state.ResetMessage
import io.github.lorlevio.solitaire.game.state.UndoMessage
import ktx.log.logger

/**
 * A greedy Klondike player. It takes the first move of this list that exists:
 * 1. a tableau top to its foundation, when that is safe, uncovers a face-down card, or every
 *    tableau card is face up;
 * 2. the waste top to its foundation, when that is safe or every tableau card is face up;
 * 3. a run that sits on a face-down card to another column (kings to an empty one), columns with
 *    the most face-down cards first;
 * 4. a run to another column when that lays bare a card that may go to its foundation as in 1;
 * 5. the waste top to the tableau;
 * 6. any other tableau top or waste top to its foundation;
 * 7. a draw while the stock has cards;
 * 8. a recycle of the waste, when one more pass through the stock would show a card that can be
 *    played;
 * 9. otherwise an undo: the game is stuck (or already won).
 * A move to a foundation is safe when it is an ace or a two, or when both foundations of the
 * other colour are no more than one rank below it, so no card of the tableau can need it.
 *
 * Every card move adds a foundation card, turns a hidden card over, or takes a card out of the
 * stock, except the run moves of step 4, which step 1 follows at once; no move takes a card off a
 * foundation. So the moves never go round in a circle. When every tableau card is face up, each
 * column is one run, so the lowest card left in the tableau is always a column top and the
 * foundations take the tableau; with one-card draws every stock card reaches the waste top in each
 * pass, so the game ends won. With three-card draws the stock's grouping can keep a needed card
 * out of reach for good, and then step 8 finds nothing and the answer is an undo.
 *
 * The finder keeps no memory between calls and always answers the same for the same state, so
 * GameState.solve, which plays it on a copy, and GameManager's auto-play walk the same line.
 */
class SimpleMoveFinder private constructor() : MoveFinder {

    companion object {
        private val log = logger<SimpleMoveFinder>()

        private var current: SimpleMoveFinder? = null

        /**
         * Created on first use; after clearInstance() the next read builds a fresh one.
         */
        val instance: SimpleMoveFinder
            get() = current ?: SimpleMoveFinder().also { current = it }

        fun clearInstance() {
            current = null
        }
    }

    /**
     * The pile ranges are read from GameConfigKt once, when the instance is built. After
     * clearInstance(), the next instance reads them again.
     */
    private val tableau = GameConfigKt.getTableauRange()
    private val foundation = GameConfigKt.getFoundationRange()
    private val waste = GameConfigKt.getWasteIndex()

    override fun nextMove(state: GameState, verbose: Boolean): Message? {
        val seq = state.sequence
        if (state.isWon) {
            if (verbose) log.debug { "nextMove(): the game is won" }
            return UndoMessage(seq)
        }
        // Columns are built once per call and shared by all steps. An empty tableau also counts as
        // all face up.
        val columns = tableau.map { column(state, it) }
        val allFaceUp = columns.all { cards -> cards.all { it.isFaceUp } }
        // state.columns gives a pile's top card, or null when the pile is empty.
        val wasteTop: CardState? = state.columns[waste]

        // 1. tableau tops to their foundation
        for ((i, x) in tableau.withIndex()) {
            val cards = columns[i]
            val top = cards.lastOrNull() ?: continue
            // True when the card under the top is face down. For example, [face-down, 5♥] has size
            // 2 and cards[0] hidden, so moving the 5♥ uncovers it.
            val uncovers = cards.size > 1 && !cards[cards.size - 2].isFaceUp
            if (allFaceUp || uncovers || isSafe(state, top)) {
                target(state, top, x, foundation)?.let { return move(state, top, it, verbose, "tableau top to foundation") }
            }
        }
        // 2. the waste top to its foundation
        if (wasteTop != null && (allFaceUp || isSafe(state, wasteTop))) {
            target(state, wasteTop, waste, foundation)?.let { return move(state, wasteTop, it, verbose, "waste to foundation") }
        }
        // 3. runs that sit on a face-down card; the stable sort keeps column order among equals
        for (i in columns.indices.sortedByDescending { i -> columns[i].count { !it.isFaceUp } }) {
            val cards = columns[i]
            val base = cards.indexOfFirst { it.isFaceUp }
            // base is 0 when the whole column is face up and -1 when none of it is; in either case
            // there is no run on a hidden card. In [hidden, hidden, 7♠, 6♥], base is 2, and the 7♠
            // moves with the 6♥ on top of it.
            if (base <= 0) continue
            // tableau.first + i turns the column's list index back into its pile index.
            target(state, cards[base], tableau.first + i, tableau)?.let {
                return move(state, cards[base], it, verbose, "run that uncovers a face-down card")
            }
        }
        // 4. runs whose move lays bare a card for the foundations
        for ((i, x) in tableau.withIndex()) {
            val cards = columns[i]
            for (y in 1 until cards.size) {
                val below = cards[y - 1]
                if (!below.isFaceUp || !cards[y].isFaceUp) continue
                // below is the card that moving cards[y] would expose. It must be next for its
                // suit. For example, 4♣ qualifies while the clubs foundation shows 3; an ace
                // qualifies against an empty foundation (0).
                if (foundationRank(state, below.suit) != below.rank.value - 1) continue
                if (!allFaceUp && !isSafe(state, below)) continue
                target(state, cards[y], x, tableau)?.let { return move(state, cards[y], it, verbose, "run that frees $below") }
            }
        }
        // 5. the waste top to the tableau
        if (wasteTop != null) {
            target(state, wasteTop, waste, tableau)?.let { return move(state, wasteTop, it, verbose, "waste to tableau") }
        }
        // 6. whatever else the foundations take
        for ((i, x) in tableau.withIndex()) {
            // Unlike step 1, safety is not checked here, so any top card the foundation accepts is
            // played.
            val top = columns[i].lastOrNull() ?: continue
            target(state, top, x, foundation)?.let { return move(state, top, it, verbose, "tableau top to foundation, unsafe") }
        }
        if (wasteTop != null) {
            target(state, wasteTop, waste, foundation)?.let { return move(state, wasteTop, it, verbose, "waste to foundation, unsafe") }
        }
        // 7. the stock
        if (state.hasDealCards()) {
            if (verbose) log.debug { "nextMove(): draw" }
            return DrawMessage(seq)
        }
        // 8. the waste back to the stock, if the next pass can play something
        if (state.canRecycle() && nextPassPlays(state)) {
            if (verbose) log.debug { "nextMove(): recycle the waste" }
            return ResetMessage(seq)
        }
        // 9. nothing to do
        if (verbose) log.debug { "nextMove(): stuck, undo" }
        return UndoMessage(seq)
    }

    private fun move(state: GameState, card: CardState, x: Int, verbose: Boolean, reason: String): Message {
        if (verbose) log.debug { "nextMove(): $reason: $card -> $x" }
        // The message carries a copy, so the state's own card keeps its place.
        val copy = card.copy()
        copy.positionX = x
        return CardMoveMessage(copy, state.sequence)
    }

    /**
     * The cards of a tableau column from its bottom (y 0) to its top.
     */
    private fun column(state: GameState, x: Int): List<CardState> {
        // Rows are read upward from y 0 until the first empty spot, so an empty column gives an
        // empty list.
        val cards = ArrayList<CardState>()
        var y = 0
        while (true) {
            cards.add(state.getPosition(x, y) ?: break)
            y++
        }
        return cards
    }

    /**
     * The first pile of [xs], other than [from], that takes [card] by the state's own check, which
     * is what LogicManager and solve() apply to the move.
     */
    private fun target(state: GameState, card: CardState, from: Int, xs: Iterable<Int>): Int? =
        xs.firstOrNull { it != from && state.canMoveCardTo(card, it) }

    /**
     * The rank on top of the foundation of [suit], 0 while it has none.
     */
    private fun foundationRank(state: GameState, suit: CardState.Suit): Int =
        foundation.firstNotNullOfOrNull { x -> state.columns[x]?.takeIf { it.suit == suit }?.rank?.value } ?: 0

    /**
     * Aces and twos always; other cards once both suits of the other colour have reached one rank
     * below, so no tableau card can still need this one to be built on.
     */
    private fun isSafe(state: GameState, card: CardState): Boolean {
        // Aces and twos have value 2 or less. Colour is taken from the parity of Suit.value,
        // skipping nop. For example, a 5♥ is safe once both black foundations show 4 or more.
        if (card.rank.value <= 2) return true
        return CardState.Suit.values()
            .filter { it != CardState.Suit.nop && it.value % 2 != card.suit.value % 2 }
            .all { foundationRank(state, it) >= card.rank.value - 1 }
    }

    /**
     * Plays a recycle and a whole pass through the stock on a copy, and tells whether some waste
     * top on the way could go to a foundation or the tableau. Draws change neither, so when none
     * can, every later pass shows the same cards in vain.
     */
    private fun nextPassPlays(state: GameState): Boolean {
        // Works on a copy, so recycling and drawing leave the real state as it was.
        val sim = state.copy()
        sim.recycleWaste()
        while (sim.hasDealCards()) {
            sim.drawCards()
            // A draw can leave the waste empty, in which case there is nothing to test and the
            // loop draws again.
            val top = sim.columns[waste] ?: continue
            if (foundation.any { sim.canMoveCardTo(top, it) } || tableau.any { sim.canMoveCardTo(top, it) }) return true
        }
        return false
    }
}
