package io.github.lorlevio.solitaire.table

import io.github.lorlevio.solitaire.Headless
import io.github.lorlevio.solitaire.game.GameManager
import org.junit.Assert.assertFalse
import org.junit.Test

/** The table with no host, as the desktop example runs it. */
class NoHostTest {
    @Test
    fun aTapEndsTheWinAndOpensTheNewDealMenu() {
        val p = Player(hosted = false).start()
        try {
            // win mode, as a won state sets it
            Headless.onGdx { GameManager.obtain().isDragging = true }
            p.touch(10f, p.height / 2f)
            Headless.await { p.actor("newGameDialog") != null }
            assertFalse(GameManager.obtain().isDragging)
        } finally {
            p.stop()
        }
    }
}
