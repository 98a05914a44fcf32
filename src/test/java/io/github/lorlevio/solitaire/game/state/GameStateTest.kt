/*
 * Checks GameState directly, without LogicManager: checkState's error messages, loading a save
 * over another game, three-card drawing and undo, solving on a copy, and the move finder on a deal
 * it cannot win. Deals are built with LogicManagerTest's code and deal helpers and compared with
 * its view text, so a change to those helpers changes these tests too.
 */
package io.github.lorlevio.solitaire.game.state

import com.badlogic.gdx.Gdx
import io.github.lorlevio.solitaire.HeadlessApp
import io.github.lorlevio.solitaire.ai.SimpleMoveFinder
import io.github.lorlevio.solitaire.game.state.CardState.Suit
import io.github.lorlevio.solitaire.game2.LogicManagerTest.Companion.code
import io.github.lorlevio.solitaire.game2.LogicManagerTest.Companion.deal
import io.github.lorlevio.solitaire.game2.LogicManagerTest.Companion.view
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test

/** The rules, checks and error paths under LogicManager's jobs. */
class GameStateTest {
    companion object {
        @ClassRule @JvmField val app = HeadlessApp()
    }

    /**
     * Builds a state in the given draw mode from stored deal bytes. The !! fails the test at once
     * if loadData returns null.
     */
    private fun dealt(bytes: ByteArray, mode: GameState.DrawMode = GameState.DrawMode.ONE_CARD) =
        GameState(false).apply { drawMode = mode; loadData(bytes)!!; deal() }

    @Test
    fun checkStateFindsEachBrokenRule() {
        // Starts from a freshly dealt valid game, applies one change and returns checkState's
        // message, which is null when every rule holds.
        fun broken(change: GameState.() -> Unit) = GameState(false).newGame().deal().apply(change).checkState()?.message
        assertNull(broken { })
        // a card without a suit, even where the lookup finds it
        assertEquals("card.value or type = 0", broken {
            val card = columns[1]!!
            card.suit = Suit.nop
            cardsByTypeValue[card.rank.value] = card
        })
        assertTrue(broken { score = 5 }!!.startsWith("score is wrong"))
        assertTrue(broken { dealCards.last().setFaceUp(true) }!!.startsWith("deal cards must have show = false"))
        assertTrue(broken { cards.removeAt(0) }!!.startsWith("cards.size != "))
    }

    @Test
    fun aSaveLoadsIntoAStateThatHeldAnotherGame() {
        // the ace alone on column 1 goes up, so the saved game has that column empty
        val saved = dealt(deal(listOf(code(Suit.clubs, 1)), emptyList()))
        saved.moveCard(saved.columns[1]!!, 8)
        val file = Gdx.files.local("other-save.bin")
        file.writeBytes(saved.toProto().toByteArray(), false)
        val s = dealt(deal(listOf(code(Suit.hearts, 13)), emptyList()))
        // The state held K♥ on column 1, and after the load that column must come back empty, as
        // it was saved.
        assertNotNull(s.load(file))
        assertNull(s.columns[1])
        assertEquals(saved.view(), s.view())
    }

    @Test
    fun threeCardWasteShowsTheLastThree() {
        // All tableau cards are free. The stock draws K♥, Q♥ and A♣ first, then J♥, 10♥ and 9♥.
        val bytes = deal(List(28) { null }, listOf(code(Suit.hearts, 13), code(Suit.hearts, 12), code(Suit.clubs, 1),
            code(Suit.hearts, 11), code(Suit.hearts, 10), code(Suit.hearts, 9)))
        val s = dealt(bytes, GameState.DrawMode.THREE_CARDS)
        s.drawCards()
        assertEquals(listOf(13, 12, 1), (1..3).map { s.getPosition(0, it)!!.rank.value })
        // A♣ is the waste's top, so moving it up leaves Q♥ on top.
        s.moveCard(s.columns[0]!!, 8)
        assertEquals(12, s.columns[0]!!.rank.value)
        val before = s.view()
        s.drawCards()
        assertEquals(listOf(11, 10, 9), (1..3).map { s.getPosition(0, it)!!.rank.value })
        // The waste now holds five cards: K♥, Q♥ and the three just drawn.
        assertEquals(5, s.drawnCards.size)
        s.undo()
        assertEquals(before, s.view())
        assertNull(s.checkState())
    }

    @Test
    fun solveWinsOnACopyAndCanSolveWaitsForEveryCard() {
        // Bytes 4 until 56, 52 in all, are the first record of the easy file, the same slice that
        // records takes in LogicManagerTest.
        val record = Gdx.files.internal("misc/easy-one.bin").readBytes().copyOfRange(4, 56)
        val s = dealt(record)
        val before = s.view()
        assertTrue(s.solve())
        // solve plays on a copy, so the state keeps its hidden cards and canSolve stays false.
        assertFalse(s.canSolve())
        assertEquals(before, s.view())
    }

    @Test
    fun finderGivesUpOnAStuckDeal() {
        // black tops, the aces and the red cards that fit them hidden, nothing in the stock fits
        val black = listOf(Suit.clubs to 13, Suit.spades to 13, Suit.clubs to 12, Suit.spades to 12,
            Suit.clubs to 11, Suit.spades to 11, Suit.clubs to 10).map { (suit, rank) -> code(suit, rank) }
        val tableau = (1..7).flatMap { x -> List(x - 1) { null } + black[x - 1] }
        // Spades 2 to 9 (8 cards) and, for each red suit, 2 to 8 and the king (16 cards) make up
        // the 24-card stock.
        val stock = (2..9).map { code(Suit.spades, it) } + listOf(Suit.diamonds, Suit.hearts)
            .flatMap { suit -> (2..8).map { code(suit, it) } + code(suit, 13) }
        val s = dealt(deal(tableau, stock))
        assertFalse(s.solve())
        // Each draw answer is played so that the finder sees the next stock card, and take(25)
        // bounds the sequence if the finder never gives up.
        val answers = generateSequence { SimpleMoveFinder.instance.nextMove(s).also { if (it is DrawMessage) s.drawCards() } }
            .takeWhile { it is DrawMessage || it is UndoMessage }.take(25).toList()
        // The finder draws through the whole stock once, 24 draws, before it answers with an undo.
        assertEquals(24, answers.count { it is DrawMessage })
        assertTrue(answers.last() is UndoMessage)
    }
}
