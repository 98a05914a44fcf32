/*
 * Sets CardLayout's shared instance to scale 2 with a hand and a layout mode, lays it out for a
 * screen size, and reads pile positions from its cache. The assertions treat pile 0 as the stock
 * with its waste in slots 1 to 3, piles 1 to 7 as the tableau and piles 8 to 11 as the
 * foundations. Every test calls layout first, because the instance keeps the last settings.
 */
package io.github.lorlevio.solitaire.table

import io.github.lorlevio.solitaire.HeadlessApp
import io.github.lorlevio.solitaire.layout.CardLayout
import io.github.lorlevio.solitaire.layout.CardLayout.Handedness
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test

/** Where CardLayout puts the piles, at a phone's density (2), and which pile a dropped card lands on. */
class LayoutTest {
    companion object {
        @ClassRule @JvmField val app = HeadlessApp()
    }

    private val l = CardLayout.instance

    private fun layout(w: Float, h: Float, hand: Handedness = Handedness.RIGHT_HAND, mode: Int = 2) {
        l.setScale(2f)
        l.setHand(hand)
        l.setMode(mode)
        l.updateLayout(w, h)
    }

    private fun x(pile: Int, slot: Int = 0, count: Int = 0) = l.getCachedPosition(pile, slot, count, 0).first
    private fun y(pile: Int, slot: Int = 0, count: Int = 0) = l.getCachedPosition(pile, slot, count, 0).second

    @Test
    fun portraitBoardHangsUnderTheToolbarAndALongColumnStaysAboveTheBottomBar() {
        layout(720f, 1280f)
        val top = y(0) + l.cardHeight
        // The stock's top edge must lie at most a tenth of a card height below the space left for
        // the toolbar.
        assertTrue(top <= 1280f - l.topMargin && top >= 1280f - l.topMargin - 0.1f * l.cardHeight)
        // column 7 holding its 6 hidden cards and a run of 13
        assertTrue(l.getCachedPosition(7, 18, 19, 6).second >= l.bottomMargin)
    }

    @Test
    fun eachHandHasTheStockOnItsSideAndTheWasteFansToTheRight() {
        val stock = HashMap<Handedness, Float>()
        for (hand in Handedness.values()) {
            layout(720f, 1280f, hand)
            stock[hand] = x(0)
            val foundations = (8..11).map { x(it) }
            assertEquals(foundations.sorted(), foundations)
            // The stock lies right of every foundation for the right hand and left of them for the
            // left hand.
            assertTrue(if (hand == Handedness.RIGHT_HAND) x(0) > foundations.max() else x(0) < foundations.min())
            // Slots 1 to 3 of pile 0, with a count of 3, are the fanned waste: each steps right at
            // the stock's height.
            assertTrue(x(0, 1, 3) < x(0, 2, 3) && x(0, 2, 3) < x(0, 3, 3))
            assertEquals(y(0), y(0, 3, 3))
        }
        // The two stock positions mirror about the middle, so their left edges sum to 720 −
        // cardWidth. With a card 100 wide, 600 on the right pairs with 20 on the left.
        assertEquals(720f - l.cardWidth, stock[Handedness.RIGHT_HAND]!! + stock[Handedness.LEFT_HAND]!!, 0.01f)
    }

    @Test
    fun landscapeLayoutOneKeepsTheRowsAndTwoSetsTheStockAndFoundationsBesideTheTableau() {
        layout(1280f, 720f, mode = 1)
        // Mode 1 puts the foundations in the stock's row, with column 1 below it.
        assertTrue((8..11).all { y(it) == y(0) } && y(1) < y(0))
        layout(1280f, 720f, mode = 2)
        // Mode 2 stacks the foundations at one x, left of column 1, puts the stock right of column
        // 7, and lays the tableau out in one row.
        assertTrue((8..11).all { x(it) == x(8) } && x(8) < x(1) && x(0) > x(7))
        assertTrue((1..6).all { x(it) < x(it + 1) && y(it) == y(7) })
    }

    @Test
    fun aDroppedCardGoesFirstToThePileItCoversMost() {
        layout(720f, 1280f)
        val piles = Array(12) { l.getCachedPosition(it, 0, 0, 0) }
        val card = x(9) + 0.3f * l.cardWidth to y(9)
        // Shifted 0.3 card widths right of pile 9, the card covers pile 9 most and pile 10 next.
        // Piles it misses are left out, so a card far off the table gets an empty array.
        assertArrayEquals(intArrayOf(9, 10), l.sortByOverlap(card, piles))
        assertArrayEquals(intArrayOf(), l.sortByOverlap(-1000f to -1000f, piles))
    }
}
