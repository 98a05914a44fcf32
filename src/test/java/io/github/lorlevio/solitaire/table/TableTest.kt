/*
 * Plays the table on the shared headless Player with taps, drags and keys. The tests check the
 * assets, the layout on resize and after settings changes, drawing, dragging runs, undo,
 * recycling, the sound and tap-to-move preferences, and auto-win. Each test deals its own game
 * first, and a test that changes shared settings puts them back, since one Player serves the whole
 * class. The helpers read the live state through p.state, so they follow every message the table
 * sends.
 */
package io.github.lorlevio.solitaire.table

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.Input
import com.badlogic.gdx.graphics.Pixmap
import com.badlogic.gdx.graphics.g2d.TextureAtlas
import com.badlogic.gdx.utils.I18NBundle
import io.github.lorlevio.solitaire.Headless
import io.github.lorlevio.solitaire.Player
import io.github.lorlevio.solitaire.assets.FontType
import io.github.lorlevio.solitaire.assets.GameConfigKt
import io.github.lorlevio.solitaire.assets.Language
import io.github.lorlevio.solitaire.assets.SoundEffect
import io.github.lorlevio.solitaire.assets.TextKey
import io.github.lorlevio.solitaire.assets.TextureAtlasType
import io.github.lorlevio.solitaire.card.CardBackDeck.getCardBack
import io.github.lorlevio.solitaire.card.CardDeck.getCards
import io.github.lorlevio.solitaire.game.GameManager
import io.github.lorlevio.solitaire.game.state.CardState
import io.github.lorlevio.solitaire.game.state.CardState.Suit
import io.github.lorlevio.solitaire.layout.CardLayout
import io.github.lorlevio.solitaire.ui.ScalableMenuButton
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import java.util.Locale

/** The table's jobs, played on the headless app as a player does, with touches and keys. */
class TableTest {
    companion object {
        @ClassRule @JvmField val p = Player()

        /**
         * Uses the same byte per card as LogicManagerTest: suit value 1 with rank 1 gives 0.
         */
        private fun code(suit: Suit, rank: Int) = (suit.value - 1) * 13 + rank - 1

        /**
         * A stored deal: the tableau, column 1 to 7 and each from its bottom, then the stock in the
         * order it draws (null: the cards left over). The deal takes its cards from the end.
         */
        fun deal(vararg cards: Int?): ByteArray {
            // Cards not listed, in ascending order, fill the nulls and then follow the listed
            // cards.
            val rest = (0 until 52).filter { it !in cards }.iterator()
            // For example, deal(5, null) gives 5, 0, 1, 2, 3, 4, 6 up to 51, then reverses it. The
            // bytes end with 0, 5, so the deal takes 5 first.
            return cards.map { it ?: rest.next() }.plus(rest.asSequence()).reversed().map { it.toByte() }.toByteArray()
        }

        /**
         * Columns 2♥ | K♦ A♥ | Q♦..10♦ | 9♦..6♦ | 5♦..A♦ | K♣..8♣ | 7♣..A♣; the stock draws 3♥..K♥,
         * then the spades: every card goes up in turn, so the finder can win once all are face up.
         */
        val EASY = deal(
            code(Suit.hearts, 2), code(Suit.diamonds, 13), code(Suit.hearts, 1),
            *(12 downTo 1).map { code(Suit.diamonds, it) }.toTypedArray(),
            *(13 downTo 1).map { code(Suit.clubs, it) }.toTypedArray(),
            *(3..13).map { code(Suit.hearts, it) }.toTypedArray(),
            *(1..13).map { code(Suit.spades, it) }.toTypedArray()
        )
    }

    private fun top(pile: Int): CardState? = p.state.columns[pile]
    /**
     * Slot 0 of pile 0 holds the stock's top card, and the !! throws once the stock is empty.
     */
    private fun stock(): CardState = p.state.getPosition(0, 0)!!
    private fun at(suit: Suit, rank: Int): CardState = p.state.getCardByTypeValue(suit.value, rank)
    /**
     * Piles 8 to 11 are the foundations.
     */
    private fun foundation(c: CardState) = c.positionX in 8..11
    /**
     * Keeps only the win reports among the host calls the Player records.
     */
    private fun wins() = p.calls.filter { it.startsWith("won:") }

    /** Taps the top card of [pile] and waits until the state has moved on and the cards lie still. */
    private fun tapTop(pile: Int) {
        val seq = p.state.sequence
        p.tap(p.card(top(pile)!!))
        // Waits on the sequence, then lets the cards come to rest before the next tap.
        Headless.await { p.state.sequence > seq }
        p.settle()
    }

    @Test
    fun assetsAreLoadedAndCopied() {
        val storage = p.env.assets()
        val loaded = listOf(TextureAtlasType.UI.atlas, Language.LANG.bundle) +
            FontType.values().map { it.font } + SoundEffect.values().map { it.sound }
        // isLoaded is checked on the app's thread.
        assertTrue(Headless.onGdx { loaded.all { storage.isLoaded(it) } })
        for (name in listOf("misc/easy-one.bin", "misc/easy-three.bin")) {
            // Each easy deal file must be copied to local storage whole, which is checked here by
            // length.
            assertEquals(Gdx.files.internal(name).length(), Gdx.files.local(name).length())
        }
        val english = storage[Language.LANG.bundle]
        val persian = I18NBundle.createBundle(Gdx.files.internal("i18n/lang"), Locale("fa"))
        for (key in TextKey.values()) {
            // Every text key needs a Persian string that differs from the English one.
            assertNotEquals(english.get(key.name), persian.get(key.name))
        }
        // each rank image shows its own mark: a white glyph on transparent (the card tints it), 32 px tall, no two alike
        val atlas: TextureAtlas = storage[TextureAtlasType.UI.atlas]
        val page = Pixmap(Gdx.files.internal("gfx/ui.png"))
        val marks = (1..13).map { atlas.findRegion("n_$it") }.map { r ->
            assertEquals(32, r.regionHeight)
            (0 until r.regionWidth * r.regionHeight).map { page.getPixel(r.regionX + it % r.regionWidth, r.regionY + it / r.regionWidth) }
        }
        page.dispose()
        // `it and 0xFF` is the alpha of an RGBA8888 pixel and `it ushr 8` is its colour: every
        // pixel is either fully transparent or white.
        assertTrue(marks.flatten().all { it and 0xFF == 0 || it ushr 8 == 0xFFFFFF })
        // Each mark has at least one transparent pixel and one fully opaque pixel.
        assertTrue(marks.all { m -> m.any { it and 0xFF == 0 } && m.any { it and 0xFF == 0xFF } })
        // 13 distinct pixel lists mean no two ranks share an image.
        assertEquals(13, marks.distinct().size)
    }

    @Test
    fun theTableShowsEveryPileAndLaysOutAgain() {
        p.deal(EASY)
        val layout = CardLayout.instance
        // the bottom pair in portrait, the toolbar's pair in landscape
        fun pairs() = Headless.onGdx {
            listOf(p.actor("undo")!!.isVisible, p.actor("new")!!.isVisible, p.toolbar.undoButton.isVisible, p.toolbar.newButton.isVisible)
        }
        // Portrait shows the bottom pair and hides the toolbar's.
        assertEquals(listOf(true, true, false, false), pairs())
        assertEquals(p.height - layout.topMargin, Headless.onGdx { p.toolbar.y })
        for (i in 1..4) {
            // Foundation backs 1 to 4 lie on piles 8 to 11.
            assertEquals(layout.getCachedPosition(i + 7, 0, 0, 0), getCardBack(i).x to getCardBack(i).y)
        }
        // With the right hand, the stock is in the right half.
        assertTrue(p.card(stock()).x > p.width / 2)

        p.resize(1280, 720)
        assertTrue(layout.isLandscape)
        assertEquals(listOf(false, false, true, true), pairs())
        assertEquals(layout.getCachedPosition(8, 0, 0, 0), getCardBack(1).x to getCardBack(1).y)

        // the settings' left-handed switch and landscape layout choice do this
        Headless.onGdx {
            layout.setHand(CardLayout.Handedness.LEFT_HAND)
            layout.setMode(1)
            // Lays the table out again for the current size after the settings change.
            GameManager.obtain().update(p.width.toFloat(), p.height.toFloat())
        }
        p.settle()
        assertTrue(p.card(stock()).x < p.width / 2)
        // Restores the right hand and mode 2 that the other tests lay out with.
        Headless.onGdx { layout.setHand(CardLayout.Handedness.RIGHT_HAND); layout.setMode(2) }
        p.resize(720, 1280)
        assertEquals(listOf(true, true, false, false), pairs())
    }

    @Test
    fun thePlayerDrawsDragsTapsAndUndoes() {
        p.deal(EASY)
        p.log.clear()
        p.tap(p.card(stock()))
        // positionY 1 is the waste's first slot, and 3♥ is the stock's first card.
        Headless.await { top(0)?.rank?.value == 3 && top(0)!!.positionY == 1 }
        p.key(Input.Keys.ENTER)
        Headless.await { top(0)?.rank?.value == 4 }
        p.settle()
        // Each draw plays one slide sound, two in all.
        assertEquals(2, p.log.count { it == "playing CARD_SLIDE" })

        // 2♥ does not go on A♥: it slides back
        val seq = p.state.sequence
        // 2♥ is column 1's top card and A♥ is column 2's.
        p.drag(top(1)!!, 2)
        p.settle()
        assertEquals(seq, p.state.sequence)
        assertEquals(1, at(Suit.hearts, 2).positionX)

        // A♣ is column 7's top card, so a tap sends it up.
        tapTop(7)
        assertTrue(foundation(at(Suit.clubs, 1)))
        p.drag(top(7)!!, at(Suit.clubs, 1).positionX)
        Headless.await { foundation(at(Suit.clubs, 2)) }
        p.settle()
        Headless.await { p.toolbar.scoreLabel.text.toString() == "Score: ${p.state.score}" }
        assertTrue(p.state.score > 0)
        // The timer must show between 1 and 59 seconds of play.
        Headless.await { p.toolbar.timerLabel.text.matches(Regex("Time: 00:(0[1-9]|[1-5][0-9])")) }

        // Three undos, by the bottom button, the DEL key and the landscape toolbar button, take
        // back 2♣, then A♣, then the 4♥ draw.
        p.tap(p.actor("undo")!!)
        Headless.await { at(Suit.clubs, 2).positionX == 7 }
        p.key(Input.Keys.DEL)
        Headless.await { at(Suit.clubs, 1).positionX == 7 }
        p.settle()
        p.resize(1280, 720)
        p.tap(p.toolbar.undoButton)
        Headless.await { top(0)?.rank?.value == 3 }
        p.resize(720, 1280)
        // With every scoring move undone, the score is back to 0.
        assertEquals(0, p.state.score)
    }

    @Test
    fun theResetMarkerRecyclesTheWaste() {
        p.deal(EASY, threeCards = true)
        // Eight three-card draws empty the 24-card stock.
        repeat(8) {
            val seq = p.state.sequence
            p.key(Input.Keys.ENTER)
            Headless.await { p.state.sequence > seq }
            p.settle()
        }
        assertTrue(p.state.dealCards.isEmpty())
        p.tap(p.actor("reset")!!)
        Headless.await { p.state.dealCards.size == 24 }
    }

    @Test
    fun soundOffIsSilentAndTapToMoveOffLeavesATappedCard() {
        p.deal(EASY)
        // Both settings are put back in finally, since the Player is shared.
        p.prefs.putBoolean("sound", false).flush()
        Headless.onGdx { GameConfigKt.setTapToMove(false) }
        try {
            p.log.clear()
            p.key(Input.Keys.ENTER)
            Headless.await { top(0) != null }
            val seq = p.state.sequence
            p.tap(p.card(top(7)!!))
            // Gives a move time to arrive; none must come.
            Thread.sleep(300)
            assertEquals(seq, p.state.sequence)
            // The draw made no sound either.
            assertFalse(p.log.any { it.startsWith("playing") })
        } finally {
            p.prefs.putBoolean("sound", true).flush()
            Headless.onGdx { GameConfigKt.setTapToMove(true) }
        }
    }

    @Test
    fun draggingATableauCardCarriesTheCardsOnIt() {
        // K♠ | ? Q♥ | ? ? J♠ | ? ? ? K♣
        p.deal(deal(code(Suit.spades, 13), null, code(Suit.hearts, 12), null, null, code(Suit.spades, 11),
            null, null, null, code(Suit.clubs, 13)))
        // Q♥ onto K♠, then J♠ onto Q♥, builds a run on column 1.
        p.drag(top(2)!!, 1)
        Headless.await { at(Suit.hearts, 12).positionX == 1 }
        p.settle()
        p.drag(top(3)!!, 1)
        Headless.await { at(Suit.spades, 11).positionX == 1 }
        p.settle()
        val queen = p.card(at(Suit.hearts, 12))
        val jack = p.card(at(Suit.spades, 11))
        // The jack's offset from the queen, which the drag must keep.
        val gap = jack.y - queen.y
        // The block checks during the drag that the jack rides along: it shares the x of column
        // 4's top place and keeps its gap to the queen.
        p.drag(at(Suit.hearts, 12), 4) {
            assertEquals(p.place(p.state, top(4)!!).first, jack.x, 1f)
            assertEquals(gap, jack.y - queen.y, 1f)
        }
        Headless.await { at(Suit.spades, 11).positionX == 4 }
        // The queen moves together with the jack.
        assertEquals(4, at(Suit.hearts, 12).positionX)
        p.settle()
    }

    @Test
    fun autoWinShowsWhenTheGameCanBeWonAndTheWinIsReportedAfterATap() {
        p.deal(EASY)
        val autoWin = p.actor("auto-win") as ScalableMenuButton
        // reveal every card: clubs up from column 7 then 6, A♥ 2♥, diamonds up from column 5 to 2
        for (pile in listOf(7, 7, 7, 7, 7, 7, 7, 6, 6, 6, 6, 6, 2, 1, 5, 5, 5, 5, 5, 4, 4, 4, 4, 3, 3)) {
            // The button stays hidden while any card is still face down.
            assertFalse(autoWin.isVisible)
            tapTop(pile)
        }
        Headless.await { autoWin.isVisible }
        p.tap(autoWin)
        Headless.await(60) { p.state.isWon }
        // the cards fly off one by one and bounce down
        Headless.await { getCards().count { it.flying } >= 2 }
        // No win is reported while the cards are flying.
        assertTrue(wins().isEmpty())
        p.touch(10f, p.height / 2f)
        Headless.await { p.actor("newGameDialog") != null }
        // Exactly one report, carrying the final score.
        assertEquals(listOf("won:${p.state.score}"), wins())
        // The touch stops the animation and hides every card.
        assertTrue(getCards().none { it.flying || it.isVisible })
        p.tapBackdrop()
        // Closing the dialog leaves the table open for the other tests.
        p.awaitClosed("newGameDialog")
    }
}
