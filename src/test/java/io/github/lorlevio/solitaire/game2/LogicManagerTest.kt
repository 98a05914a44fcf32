/*
 * Drives LogicManager through newMessage on the app's thread and reads back the states it sends
 * into a channel. The tests cover random and easy deals, replays, restart, scoring, illegal and
 * stale messages, undo, the pause clock, saving and loading, broken saves and states, and the move
 * finder. The companion's code, deal and view helpers are shared with GameStateTest, so deal bytes
 * and view text must stay in the form both files expect. Every test gets a new LogicManager and
 * channel, and save.bin is deleted before each one.
 */
package io.github.lorlevio.solitaire.game2

import com.badlogic.gdx.Gdx
import io.github.lorlevio.solitaire.Headless
import io.github.lorlevio.solitaire.HeadlessApp
import io.github.lorlevio.solitaire.ai.SimpleMoveFinder
import io.github.lorlevio.solitaire.assets.copyAsset
import io.github.lorlevio.solitaire.game.state.CardMoveMessage
import io.github.lorlevio.solitaire.game.state.CardState.Suit
import io.github.lorlevio.solitaire.game.state.DrawMessage
import io.github.lorlevio.solitaire.game.state.GameState
import io.github.lorlevio.solitaire.game.state.LoadOrNewMessage
import io.github.lorlevio.solitaire.game.state.Message
import io.github.lorlevio.solitaire.game.state.NewGameMessage
import io.github.lorlevio.solitaire.game.state.PauseMessage
import io.github.lorlevio.solitaire.game.state.ResetMessage
import io.github.lorlevio.solitaire.game.state.RestartGameMessage
import io.github.lorlevio.solitaire.game.state.ResumeMessage
import io.github.lorlevio.solitaire.game.state.SaveMessage
import io.github.lorlevio.solitaire.game.state.UndoMessage
import io.github.lorlevio.solitaire.logic.model.proto.StatePB
import kotlinx.coroutines.channels.Channel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.ClassRule
import org.junit.Test
import java.security.MessageDigest

/** Each job of the game's logic, from the message GameManager sends to the state sent back. */
class LogicManagerTest {
    companion object {
        /**
         * One headless app serves every test in the class.
         */
        @ClassRule @JvmField val app = HeadlessApp()

        @BeforeClass @JvmStatic
        fun start() {
            // GameScreen copies the easy deals out of the assets before the first game.
            Headless.onGdx { copyAsset("misc/easy-one.bin"); copyAsset("misc/easy-three.bin") }
        }

        /** A card's byte in a stored deal. */
        fun code(suit: Suit, rank: Int) = (suit.value - 1) * 13 + rank - 1

        /**
         * The stored bytes of a deal whose tableau, column 1 to 7 and each from its bottom, is
         * [tableau] (null: any card) and whose stock draws [stock] first.
         */
        fun deal(tableau: List<Int?>, stock: List<Int>): ByteArray {
            // Cards named in neither list, in ascending order, fill the tableau's nulls first and
            // then follow the stock.
            val rest = (0 until 52).filter { it !in tableau && it !in stock }.iterator()
            // For example, tableau [5, null] and stock [7] give 5, 0, 7, 1, 2, 3, 4, 6, and so on
            // before the reversal.
            val order = tableau.map { it ?: rest.next() } + stock + rest.asSequence().toList()
            // the deal takes the cards from the end: the tableau first, then the stock's top
            return order.reversed().map { it.toByte() }.toByteArray()
        }

        /** Where every card lies, the stock, the waste, hidden counts and the score. */
        fun GameState.view() = (1..4).flatMap { t -> (1..13).map { v -> getCardByTypeValue(t, v) } }
            .joinToString { "${it.positionX},${it.positionY},${it.isFaceUp}" } +
            " stock ${dealCards.map { it.rank }} waste ${drawnCards.map { it.rank }} hidden ${numHiddenCards.toList()} score $score"
    }

    private val logic = LogicManager()
    /**
     * The channel buffers up to 50 states, and send drains it after each message.
     */
    private val flow = Channel<GameState>(50)
    /**
     * Throws if LogicManager holds no state yet, so read it only after a deal.
     */
    private val state get() = logic.getState()!!

    @Before
    fun clean() {
        // JUnit builds a new test instance per test, so logic and flow are new each time; this
        // joins them. Deleting save.bin means a test sees only the files written during it.
        logic.setStateFlow(flow)
        Gdx.files.local("save.bin").delete()
    }

    /** Sends [message] as GameManager does, on the app's thread, and returns the states sent back. */
    private fun send(message: Message): List<GameState> {
        Headless.onGdx { logic.newMessage(message) }
        Headless.onGdx { }
        // tryReceive never suspends, so this collects only the states already in the channel. An
        // empty list means the message got no reply.
        return generateSequence { flow.tryReceive().getOrNull() }.toList()
    }

    /**
     * Each 56-byte record yields its bytes 4 until 56. Record 1, for instance, yields file bytes
     * 60 until 112.
     */
    private fun records(file: String) = Gdx.files.local(file).readBytes().let { bytes ->
        (0 until bytes.size / 56).map { bytes.copyOfRange(2 + 56 * it + 2, 2 + 56 * it + 54).toList() }
    }

    @Test
    fun randomDealThenDrawTurnsOneCard() {
        // A deal can send more than one state, so the tests take the last.
        val sent = send(NewGameMessage(false, true, false, null))
        val dealt = sent.last()
        assertEquals(24, dealt.dealCards.size)
        // Column n holds n cards with n − 1 of them hidden, which leaves 52 − 28 = 24 cards in the
        // stock.
        assertEquals(listOf(0, 1, 2, 3, 4, 5, 6), dealt.numHiddenCards.toList())
        assertEquals(listOf(1, 2, 3, 4, 5, 6, 7), (1..7).map { dealt.getNumCardsInX(it) })
        val drawn = send(DrawMessage(dealt.sequence)).single()
        assertEquals(23, drawn.dealCards.size)
        assertEquals(1, drawn.drawnCards.size)
        // A random deal must not be one of the easy file's records.
        assertFalse(dealt.encodeInitialCards().toList() in records("misc/easy-one.bin"))
        assertNotEquals(dealt.gameId, send(NewGameMessage(false, true, false, null)).last().gameId)
    }

    @Test
    fun easyDealComesFromTheFileOfItsDrawMode() {
        for ((three, file) in listOf(false to "misc/easy-one.bin", true to "misc/easy-three.bin")) {
            val dealt = send(NewGameMessage(three, false, false, null)).last()
            assertNull(dealt.checkState())
            assertTrue(dealt.encodeInitialCards().toList() in records(file))
            // Drawing turns one card in one-card mode and three in three-card mode.
            assertEquals(if (three) 3 else 1, send(DrawMessage(dealt.sequence)).single().drawnCards.size)
        }
    }

    @Test
    fun storedBytesReplayTheDealUnderItsId() {
        val played = send(NewGameMessage(true, true, false, null)).last()
        val bytes = played.encodeInitialCards()
        val replay = send(NewGameMessage(true, true, false, bytes)).last()
        assertEquals(played.view(), replay.view())
        // The hex form of the SHA-1 of the 52 stored bytes, two lowercase digits per byte.
        val sha = MessageDigest.getInstance("SHA-1").digest(bytes).joinToString("") { "%02x".format(it) }
        // The id is the draw count, 3 or 1, followed by the hash, so the same cards in the other
        // draw mode get a different id.
        assertEquals("3$sha", replay.gameId)
        assertEquals("1$sha", send(NewGameMessage(false, true, false, bytes)).last().gameId)
        // 52 distinct bytes: every card appears exactly once.
        assertEquals(52, bytes.toSet().size)
    }

    @Test
    fun restartDealsTheSameCardsAgain() {
        val dealt = send(NewGameMessage(false, true, false, null)).last()
        send(DrawMessage(dealt.sequence))
        send(DrawMessage(state.sequence))
        // Restart rebuilds the original deal, sets the sequence back to 1 and keeps the id. The
        // two draws before it must leave no trace.
        val restarted = send(RestartGameMessage()).last()
        assertEquals(dealt.view(), restarted.view())
        assertEquals(1, restarted.sequence)
        assertEquals(dealt.gameId, restarted.gameId)
    }

    /** A deal where each kind of move can be played. */
    private val crafted = deal(
        listOf(
            code(Suit.spades, 1),
            null, code(Suit.diamonds, 1),
            null, null, code(Suit.hearts, 9),
            null, null, null, code(Suit.clubs, 8),
            null, null, null, null, code(Suit.spades, 3),
            null, null, null, null, null, code(Suit.hearts, 13),
            null, null, null, null, null, null, code(Suit.hearts, 5)
        ),
        listOf(code(Suit.clubs, 1), code(Suit.diamonds, 7), code(Suit.diamonds, 2))
    )

    private fun moveOf(suit: Suit, rank: Int, x: Int) =
        CardMoveMessage(state.getCardByTypeValue(suit.value, rank).copy().apply { positionX = x }, state.sequence)

    /** Plays each kind of event on [crafted] and returns the dealt state and each one after it. */
    private fun playEveryKindOfMove(): List<GameState> {
        // The first entry is the last state the deal sends. Every play after it must send back
        // exactly one state, which single() checks.
        val states = arrayListOf(send(NewGameMessage(false, false, false, crafted)).last())
        val play = { m: () -> Message -> states += send(m()).single() }
        play { DrawMessage(state.sequence) }
        play { moveOf(Suit.clubs, 1, 8) }        // waste to foundation
        play { moveOf(Suit.spades, 1, 9) }       // tableau to foundation
        play { moveOf(Suit.diamonds, 1, 10) }    // tableau to foundation, turns a card
        play { moveOf(Suit.clubs, 8, 3) }        // tableau to tableau, turns a card
        play { DrawMessage(state.sequence) }
        play { moveOf(Suit.diamonds, 7, 3) }     // waste to tableau
        play { DrawMessage(state.sequence) }
        play { moveOf(Suit.diamonds, 2, 10) }    // waste to foundation
        play { moveOf(Suit.diamonds, 2, 5) }     // foundation to tableau
        // Draws until the stock is empty, so the reset at the end recycles the whole waste.
        while (state.hasDealCards()) play { DrawMessage(state.sequence) }
        play { ResetMessage(state.sequence) }
        return states
    }

    @Test
    fun everyMoveScoresAndRecycleCostsHundredDownToZero() {
        val states = playEveryKindOfMove()
        // Traced score changes: draw 0, A♣ from waste to foundation +15, A♠ from tableau +10, A♦
        // up while turning a card +15, 8♣ onto 9♥ while turning a card +5, draw 0, 7♦ from waste
        // to tableau +5, draw 0, 2♦ to foundation +15, 2♦ back down −10, then draws 0.
        assertEquals(listOf(0, 0, 15, 25, 40, 45, 45, 50, 50, 65, 55, 55), states.take(12).map { it.score })
        // The recycle takes 100 from 55, and the score stops at 0 rather than going to −45.
        assertEquals(0, state.score)
        // Columns 2 and 4 each turned one card (1 to 0 and 3 to 2), and the other columns keep
        // their counts.
        assertEquals(listOf(0, 0, 2, 2, 4, 5, 6), state.numHiddenCards.toList())
        // The 24-card stock less the three waste cards played (A♣, 7♦, 2♦) leaves 21, and the
        // reset returns the whole waste to the stock.
        assertEquals(listOf(21, 0), listOf(state.dealCards.size, state.drawnCards.size))
    }

    @Test
    fun illegalAndStaleMessagesLeaveTheState() {
        send(NewGameMessage(false, false, false, crafted))
        val before = state.view()
        val seq = state.sequence
        // An illegal move still sends back one state, unchanged, while a stale message sends back
        // none.
        assertEquals(before, send(moveOf(Suit.spades, 3, 8)).single().view())      // not an ace
        assertEquals(before, send(moveOf(Suit.clubs, 8, 6)).single().view())       // not one below
        assertEquals(before, send(moveOf(Suit.spades, 3, 3)).single().view())      // same colour
        // The face-down card in slot 0 of column 2 is refused as a move.
        val hidden = state.getPosition(2, 0)!!
        assertEquals(before, send(moveOf(hidden.suit, hidden.rank.value, 6)).single().view())
        // Refused moves do not advance the sequence.
        assertEquals(seq, state.sequence)
        // A sequence one behind or one ahead of the state's is stale and gets no reply.
        assertEquals(emptyList<GameState>(), send(DrawMessage(seq - 1)))
        assertEquals(emptyList<GameState>(), send(moveOf(Suit.spades, 1, 8).let { CardMoveMessage(it.card, seq + 1) }))
        assertEquals(before, state.view())
    }

    @Test
    fun undoRestoresEachKindOfEvent() {
        val states = playEveryKindOfMove()
        // Walks from the second-to-last recorded state back to the deal, with one undo per state.
        for (i in states.indices.reversed().drop(1)) {
            assertEquals(states[i].view(), send(UndoMessage(state.sequence)).single().view())
        }
        assertFalse(state.canUndo())
    }

    @Test
    fun pauseLeavesThePausedTimeOut() {
        send(NewGameMessage(false, true, false, null))
        Thread.sleep(200)
        send(PauseMessage())
        val first = state.elapsedTime
        // Elapsed time counts the 200 ms played before the pause.
        assertTrue(first >= 200)
        Thread.sleep(1000)
        send(ResumeMessage())
        Thread.sleep(200)
        send(PauseMessage())
        // A second pause in a row must not change the clock.
        send(PauseMessage())
        // The 1000 ms spent paused must add nothing: only the 200 ms of play between resume and
        // pause counts.
        assertTrue(state.elapsedTime - first in 200 until 1000)
        // the menu's restart comes while paused, with no resume
        send(RestartGameMessage())
        Thread.sleep(200)
        send(PauseMessage())
        // After a restart made while paused, the clock runs with no resume, so the 200 ms of play
        // show up.
        assertTrue(state.elapsedTime >= 200)
    }

    /**
     * Returns null while save.bin is missing or cannot be parsed, so await keeps retrying until a
     * complete save appears.
     */
    private fun saved(): StatePB? = Gdx.files.local("save.bin").takeIf { it.exists() }?.let {
        try { StatePB.parseFrom(it.readBytes()) } catch (e: Exception) { null }
    }

    @Test
    fun eachChangeIsSavedAndLoadedAtStart() {
        send(NewGameMessage(false, true, true, null))
        send(DrawMessage(state.sequence))
        val seq = state.sequence
        // Polls until the saved sequence matches the state's.
        Headless.await { saved()?.seq == seq }
        Gdx.files.local("save.bin").delete()
        // SaveMessage must write the file again after the delete.
        send(SaveMessage())
        Headless.await { saved()?.seq == seq }
        // the next start, as GameManager asks for it when save.bin exists (easy mode)
        val next = LogicManager().apply { setStateFlow(flow) }
        Headless.onGdx { next.newMessage(LoadOrNewMessage(false, false, true)) }
        assertEquals(state.view(), next.getState()!!.view())
        assertEquals(state.gameId, next.getState()!!.gameId)
        assertEquals(seq, next.getState()!!.sequence)
        // The loaded manager keeps saving: a draw writes sequence seq + 1.
        Headless.onGdx { next.newMessage(DrawMessage(seq)) }
        Headless.await { saved()?.seq == seq + 1 }
    }

    @Test
    fun brokenSaveIsRefusedForAFreshDeal() {
        // The pairs are (hard, truncated): a hard and an easy start with a wrong score, then a
        // hard start with the file cut to 100 bytes.
        for ((hard, truncated) in listOf(true to false, false to false, true to true)) {
            send(NewGameMessage(false, true, false, null))
            send(DrawMessage(state.sequence))
            // a wrong score, or a file cut short
            val bytes = state.toProto().toBuilder().setScore(500).build().toByteArray()
            Gdx.files.local("save.bin").writeBytes(if (truncated) bytes.copyOf(100) else bytes, false)
            val savedId = state.gameId
            val fresh = send(LoadOrNewMessage(false, hard, false)).last()
            assertNull(fresh.checkState())
            assertNotEquals(savedId, fresh.gameId)
            // A fresh deal: a full stock, an empty waste, no score and sequence 1.
            assertEquals(listOf(24, 0, 0, 1), listOf(fresh.dealCards.size, fresh.drawnCards.size, fresh.score, fresh.sequence))
        }
    }

    @Test
    fun brokenStateIsReplacedAndTheMessageDropped() {
        send(NewGameMessage(false, false, true, null))
        val broken = state
        Headless.await { saved() != null }
        // Breaks the manager's own state object in place.
        broken.score = 7
        // The draw is dropped, and no state comes back.
        assertEquals(emptyList<GameState>(), send(DrawMessage(broken.sequence)))
        assertTrue(state !== broken)
        assertNull(state.checkState())
        assertEquals(listOf(24, 1), listOf(state.dealCards.size, state.sequence))
        // The broken game's save is deleted too.
        assertFalse(Gdx.files.local("save.bin").exists())
    }

    @Test
    fun finderWinsTheEasyDealsMoveByMove() {
        for ((three, file) in listOf(false to "misc/easy-one.bin", true to "misc/easy-three.bin")) {
            // Plays the first record of each easy file.
            send(NewGameMessage(three, false, false, records(file).first().toByteArray()))
            // Cards still hidden at the start keep canSolve false.
            assertFalse(state.canSolve())
            var offered = false
            var moves = 0
            // The limit of 1000 moves makes a looping finder fail instead of hang.
            while (!state.isWon && moves++ < 1000) {
                offered = offered || state.canSolve()
                // as GameManager's auto-play answers each move
                val next = SimpleMoveFinder.instance.nextMove(state)
                assertFalse("stuck after $moves", next is UndoMessage)
                // Every answer, draws included, must bring back exactly one state.
                assertEquals(1, send(next!!).size)
                assertNull(state.checkState())
            }
            assertTrue(state.isWon)
            // canSolve must have turned true at some point before the win.
            assertTrue(offered)
        }
    }
}
