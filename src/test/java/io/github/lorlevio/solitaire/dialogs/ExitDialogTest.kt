/*
 * Drives the app through a shared Player by pressing BACK and tapping the exit dialog's buttons
 * and backdrop, checking when the game is paused. The methods run in name order, so the test that
 * taps Yes and waits for the app to be disposed runs last and leaves nothing for a later test.
 */
package io.github.lorlevio.solitaire.dialogs

import com.badlogic.gdx.Input
import io.github.lorlevio.solitaire.Player
import io.github.lorlevio.solitaire.ui.MenuButton
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.FixMethodOrder
import org.junit.Test
import org.junit.runners.MethodSorters

/** The BACK key (ESC on a desktop) and the exit dialog it opens; the last test exits the app. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
class ExitDialogTest {
    companion object {
        /**
         * One Player serves the whole class, so each test starts where the one before left the
         * app.
         */
        @ClassRule @JvmField val t = Player()
    }

    // No sits at a quarter of the panel, Yes at three quarters.
    private fun noAndYes() = t.dialog("exitGameDialog")!!.children.filterIsInstance<MenuButton>().sortedBy { it.x }

    @Test
    fun backClosesTheOpenDialogInsteadOfOpeningTheExitDialog() {
        t.tap(t.button(t.toolbar, "menu"))
        assertTrue(t.paused)
        t.key(Input.Keys.BACK)
        t.awaitClosed("menuDialog")
        assertNull(t.dialog("exitGameDialog"))
        assertFalse(t.paused)

        t.key(Input.Keys.BACK)
        assertNotNull(t.dialog("exitGameDialog"))
        assertTrue(t.paused)
        t.key(Input.Keys.BACK)
        t.awaitClosed("exitGameDialog")
        assertFalse(t.paused)
    }

    @Test
    fun exitDialogNoAndBackdropResumeAndYesExits() {
        t.key(Input.Keys.BACK)
        // After sorting by x, index 0 is No.
        t.tap(noAndYes()[0])
        t.awaitClosed("exitGameDialog")
        assertFalse(t.paused)

        t.key(Input.Keys.BACK)
        t.tapBackdrop()
        t.awaitClosed("exitGameDialog")
        assertFalse(t.paused)

        t.key(Input.Keys.BACK)
        assertTrue(t.paused)
        t.tap(noAndYes()[1])
        // Polls every 20 ms for up to 20 seconds, and the final assert fails if disposal has not
        // happened by then.
        val end = System.currentTimeMillis() + 20_000
        while (!t.disposed && System.currentTimeMillis() < end) Thread.sleep(20)
        assertTrue(t.disposed)
    }
}
