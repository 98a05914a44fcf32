/*
 * Gives each test a fresh Player with no host, puts the game in win mode and checks that a touch
 * ends it and opens the new-deal dialog.
 */
package io.github.lorlevio.solitaire.table

import io.github.lorlevio.solitaire.Headless
import io.github.lorlevio.solitaire.Player
import io.github.lorlevio.solitaire.game.GameManager
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test

/** The table with no host, as the desktop example runs it. */
class NoHostTest {
    /**
     * A Rule rather than a ClassRule, so every test builds its own Player.
     */
    @get:Rule val p = Player(hosted = false)

    @Test
    fun aTapEndsTheWinAndOpensTheNewDealMenu() {
        // win mode, as a won state sets it
        Headless.onGdx { GameManager.obtain().isWinMode = true }
        p.touch(10f, p.height / 2f)
        Headless.await { p.actor("newGameDialog") != null }
        // The touch must also have cleared win mode.
        assertFalse(GameManager.obtain().isWinMode)
    }
}
