/*
 * Starts a Player with no host under a Persian default locale, then checks that the first game is
 * dealt at once and that the rules are not shown.
 */
package io.github.lorlevio.solitaire.table

import io.github.lorlevio.solitaire.Player
import io.github.lorlevio.solitaire.assets.GameConfigKt
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import java.util.Locale

/** The first start in Persian with no host to show the rules, as the desktop example can run. */
class NoHostPersianTest {
    companion object {
        /**
         * A companion's initializers run in order, so the locale is set before p is built and the
         * app starts in Persian.
         */
        init {
            Locale.setDefault(Locale("fa"))
        }

        // Its start waits until a game lies on the table.
        @ClassRule @JvmField val p = Player(hosted = false)
    }

    @Test
    fun theFirstGameLoadsAtOnce() {
        assertTrue(GameConfigKt.isPersian())
        assertEquals(52, p.state.cards.size)
        assertEquals(false, p.prefs.getBoolean("show_rules", true))
    }
}
