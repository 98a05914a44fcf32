/*
 * Exercises the scene2d dialogs by tapping through them as a player would, on one headless table
 * shared by every test in the class. Each test opens a dialog from the toolbar or the game menu,
 * taps its widgets, and then waits on preferences, the logic's state, or the dialog's removal,
 * because effects reach the app's thread a frame or more later. The paused flag is checked around
 * each dialog to show that opening pauses the game and closing resumes it. Tests that change the
 * screen size or the language restore it before leaving, since later tests share the same app.
 */
package io.github.lorlevio.solitaire.dialogs

import com.badlogic.gdx.math.Vector2
import com.badlogic.gdx.scenes.scene2d.ui.Image
import com.badlogic.gdx.scenes.scene2d.ui.Label
import io.github.lorlevio.solitaire.Headless
import io.github.lorlevio.solitaire.Player
import io.github.lorlevio.solitaire.assets.GameConfigKt
import io.github.lorlevio.solitaire.assets.TextKey
import io.github.lorlevio.solitaire.game.GameManager
import io.github.lorlevio.solitaire.game.state.GameState
import io.github.lorlevio.solitaire.layout.CardLayout
import io.github.lorlevio.solitaire.ui.LevelSelector
import io.github.lorlevio.solitaire.ui.ScalableMenuButton
import io.github.lorlevio.solitaire.ui.ToggleSwitch
import io.github.lorlevio.solitaire.ui.dialog.BaseDialog
import io.github.lorlevio.solitaire.ui.dialog.GameMenu
import io.github.lorlevio.solitaire.ui.dialog.SettingsScreen
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test

/** The scene2d dialogs, opened and used as a player does on the headless table. */
class DialogsTest {
    companion object {
        /**
         * A class rule, so the app starts once for all tests and preferences, the dealt game and
         * the size carry over from one test to the next.
         */
        @ClassRule @JvmField val t = Player()
    }

    // The switches in the order the new deal menu makes them: three cards, then hard mode.
    private fun switches(menu: BaseDialog) = menu.children.filterIsInstance<ToggleSwitch>()

    /**
     * Returns the menu looked up on the app's thread; the cast fails if the dialog is not on the
     * stage.
     */
    private fun openGameMenu(): GameMenu {
        t.tap(t.button(t.toolbar, "menu"))
        return t.dialog("menuDialog") as GameMenu
    }

    /**
     * Throws when the menu has no item with that key.
     */
    private fun item(menu: GameMenu, key: TextKey) = menu.items.first { it.titleKey == key }.label

    @Test
    fun newDealMenuSavesItsSwitchesAndStartDealsWithThem() {
        t.tap(t.actor("new")!!)
        val menu = t.dialog("newGameDialog")!!
        assertTrue(t.paused)
        // Switching three cards on saves its preference at once, before any deal starts.
        t.tap(switches(menu)[0])
        Headless.await { t.prefs.getBoolean("tree_cards") }
        t.tap(menu.children.filterIsInstance<ScalableMenuButton>().single())
        t.awaitClosed("newGameDialog")
        // The start button deals at once with three cards, again with 24 cards left in the stock.
        Headless.await { t.state.drawMode == GameState.DrawMode.THREE_CARDS && t.state.dealCards.size == 24 }
        assertFalse(t.paused)

        t.tap(t.actor("new")!!)
        val again = t.dialog("newGameDialog")!!
        // Three cards was saved above, and hard mode is on from the rule's setup.
        assertEquals(listOf(true, true), switches(again).map { it.isOn })
        t.tap(switches(again)[0])
        Headless.await { !t.prefs.getBoolean("tree_cards") }
        // Closing with the backdrop keeps the switch's saved preference but deals nothing, so the
        // game keeps three cards.
        t.tapBackdrop()
        t.awaitClosed("newGameDialog")
        assertFalse(t.paused)
        assertEquals(GameState.DrawMode.THREE_CARDS, t.state.drawMode)
    }

    @Test
    fun newDealMenuOpensFromTheToolbarInLandscapeAndCloses() {
        t.resize(1280, 720)
        try {
            // In landscape the new deal menu is reached through the toolbar's button instead of
            // the portrait new actor.
            t.tap(t.toolbar.newButton)
            val menu = t.dialog("newGameDialog")!!
            assertTrue(t.paused)
            t.tap(t.button(menu, "close"))
            t.awaitClosed("newGameDialog")
            assertFalse(t.paused)
        } finally {
            // Restored in finally so a failure does not leave later tests in landscape.
            t.resize(720, 1280)
        }
    }

    @Test
    fun aWinOpensTheNewDealMenuAndClosingItDealsAgain() {
        val won = t.state.gameId
        // The player's host answers the win at once, after which the game opens the new deal menu
        // instead of dealing.
        Headless.onGdx { GameManager.obtain().endWin() }
        assertTrue(t.calls.any { it.startsWith("won:") })
        assertTrue(t.dialog("newGameDialog") != null)
        t.tapBackdrop()
        t.awaitClosed("newGameDialog")
        // Closing that menu deals a new game, seen as a new id with a full stock.
        Headless.await { t.state.gameId != won && t.state.dealCards.size == 24 }
    }

    @Test
    fun gameMenuNewGameOpensTheNewDealMenuWhichResumesOnClose() {
        t.tap(item(openGameMenu(), TextKey.new_game))
        assertNull(t.dialog("menuDialog"))
        val menu = t.dialog("newGameDialog")!!
        assertTrue(t.paused)
        t.tap(t.button(menu, "close"))
        t.awaitClosed("newGameDialog")
        assertFalse(t.paused)
    }

    @Test
    fun gameMenuRestartPlaysTheSameDealFromItsStart() {
        // Requests a draw each time the wait checks, until at least one card is drawn.
        Headless.await { GameManager.obtain().requestDraw(); t.state.drawnCards.isNotEmpty() }
        val id = t.state.gameId
        val first = t.state.initialCards.map { it.suit to it.rank }
        t.tap(item(openGameMenu(), TextKey.restart_game))
        assertNull(t.dialog("menuDialog"))
        Headless.await { t.state.drawnCards.isEmpty() && t.state.dealCards.size == 24 }
        assertEquals(id, t.state.gameId)
        // A restart keeps the game's id and its initial cards, in the same order.
        assertEquals(first, t.state.initialCards.map { it.suit to it.rank })
    }

    @Test
    fun gameMenuHandsPreviousGamesShareAndPersianRulesToTheHost() {
        t.tap(item(openGameMenu(), TextKey.previous_games))
        assertTrue("previous" in t.calls)
        assertNull(t.dialog("menuDialog"))
        assertTrue(t.paused)
        // The menu has closed but the game stays paused until the host's stored onDone runs, which
        // has to be on the app's thread.
        Headless.onGdx { t.onDone!!() }
        assertFalse(t.paused)

        val menu = openGameMenu()
        t.tap(item(menu, TextKey.share))
        assertTrue("share:Play Solitaire with me!" in t.calls)
        t.tap(t.button(menu, "close"))
        t.awaitClosed("menuDialog")
        assertFalse(t.paused)

        // With Persian on, the menu lists these five items in this order, rules among them.
        GameConfigKt.setPersian(true)
        try {
            val fa = openGameMenu()
            assertEquals(listOf(TextKey.new_game, TextKey.restart_game, TextKey.previous_games, TextKey.rules, TextKey.share),
                fa.items.map { it.titleKey })
            t.tap(item(fa, TextKey.rules))
            assertTrue("rules" in t.calls)
            assertNull(t.dialog("menuDialog"))
            Headless.onGdx { t.onDone!!() }
            assertFalse(t.paused)
        } finally {
            // Reset in finally because the language setting is shared by the app the later tests
            // use.
            GameConfigKt.setPersian(false)
        }
    }

    @Test
    fun gameMenuSoundButtonSwitchesTheSoundAndTheBackdropCloses() {
        val menu = openGameMenu()
        // Each press flips the saved sound preference and shows the other of the two buttons.
        t.tap(t.button(menu, "sound_on"))
        assertFalse(t.prefs.getBoolean("sound", true))
        assertTrue(t.button(menu, "sound_off").isVisible)
        t.tap(t.button(menu, "sound_off"))
        assertTrue(t.prefs.getBoolean("sound", false))
        assertTrue(t.button(menu, "sound_on").isVisible)
        t.tapBackdrop()
        t.awaitClosed("menuDialog")
        assertFalse(t.paused)
    }

    @Test
    fun settingsAreSavedAndTakeEffectAtOnce() {
        t.tap(t.button(t.toolbar, "settings"))
        val settings = t.dialog("settingsDialog") as SettingsScreen
        assertTrue(t.paused)
        fun control(key: String) = settings.items.first { it.prefKey == key }.control
        fun option(key: String, name: String) = (control(key) as LevelSelector).findActor<Image>(name)
        // the two rows of options stand apart: the upper row's images end above the lower row's
        val (upper, lower) = Headless.onGdx {
            settings.validate()
            listOf(option("orientation", "ic_portrait"), option("landscape_layout", "ic_landscape_layout_1"))
                .map { it.localToStageCoordinates(Vector2()).y to it.height }
        }
        // The upper row's bottom must be at or above the lower row's top: with the lower row at y
        // 100 and 40 high, the upper row must start at 140 or more.
        assertTrue(upper.first >= lower.first + lower.second)

        t.tap(control("show_scores"))
        Headless.await { !t.toolbar.scoreLabel.isVisible }
        t.tap(control("show_timer"))
        Headless.await { !t.toolbar.timerLabel.isVisible }
        t.tap(control("tap_to_move"))
        Headless.await { !GameConfigKt.isTapToMove() }
        // Column 0, slot 0 is where the layout puts the stock.
        fun stockX() = CardLayout.instance.getCachedPosition(0, 0, 0, 0).first
        val rightHanded = stockX()
        t.tap(control("left_handed_layout"))
        // The left-handed layout moves the stock to the left of where the right-handed one put it.
        Headless.await { stockX() < rightHanded }
        t.tap(option("orientation", "ic_portrait"))
        Headless.await { "orientation:ic_portrait" in t.calls }
        // Landscape is needed for the landscape layout option to change the card width.
        t.resize(1280, 720)
        val wide = CardLayout.instance.cardWidth
        t.tap(option("landscape_layout", "ic_landscape_layout_1"))
        Headless.await { CardLayout.instance.cardWidth != wide }
        t.tap(t.button(settings, "sound_on"))
        // show_scores, show_timer and tap_to_move start on and were switched off, left-handed was
        // switched on, and the sound was turned off just before.
        assertEquals(
            listOf(false, false, false, true, "ic_portrait", "ic_landscape_layout_1", false),
            listOf(t.prefs.getBoolean("show_scores"), t.prefs.getBoolean("show_timer"), t.prefs.getBoolean("tap_to_move"),
                t.prefs.getBoolean("left_handed_layout"), t.prefs.getString("orientation"),
                t.prefs.getString("landscape_layout"), t.prefs.getBoolean("sound"))
        )
        t.tap(t.button(settings, "sound_off"))
        assertTrue(t.prefs.getBoolean("sound"))
        t.tap(t.button(settings, "close"))
        t.awaitClosed("settingsDialog")
        assertFalse(t.paused)
        t.resize(720, 1280)
    }

    @Test
    fun persianMirrorsTheRowsOfTheNewDealMenuAndTheSettings() {
        // Runs both languages through the same checks, so the assertions compare the left-to-right
        // layout with the mirrored one.
        for (fa in listOf(false, true)) {
            GameConfigKt.setPersian(fa)
            try {
                t.tap(t.actor("new")!!)
                val menu = t.dialog("newGameDialog")!!
                val labels = menu.children.filterIsInstance<Label>()
                    .filter { it.text.toString() != "New Game" }
                assertEquals(2, labels.size)
                // In Persian each label sits to the right of its switch; otherwise it sits to the
                // left.
                for ((label, switch) in labels.zip(switches(menu))) assertEquals(fa, label.x > switch.x)
                t.tapBackdrop()
                t.awaitClosed("newGameDialog")

                t.tap(t.button(t.toolbar, "settings"))
                val settings = t.dialog("settingsDialog") as SettingsScreen
                // Every settings row is mirrored the same way, label against its control.
                for (row in settings.items) assertEquals(fa, row.labelActor.x > row.control.x)
                t.tapBackdrop()
                t.awaitClosed("settingsDialog")
            } finally {
                GameConfigKt.setPersian(false)
            }
        }
    }
}
