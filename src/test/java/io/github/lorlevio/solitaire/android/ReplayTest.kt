/*
 * Checks that replaying from the win dialog and playing from the history each restart a stored
 * deal on the game's table. The launcher runs under Robolectric while the game runs on libGDX's
 * headless backend in the same process, and the two meet only through the LogicManager singleton.
 * Each deal is made by a separate LogicManager, giving a real game id and initial-card bytes to
 * hand to the launcher, and the test waits until the singleton's state carries that id.
 */
package io.github.lorlevio.solitaire.android

import android.app.DialogFragment
import android.os.Looper
import android.view.View
import android.widget.ListView
import com.badlogic.gdx.ApplicationListener
import com.badlogic.gdx.Gdx
import io.github.lorlevio.solitaire.AndroidLauncher
import io.github.lorlevio.solitaire.AppEnv
import io.github.lorlevio.solitaire.Headless
import io.github.lorlevio.solitaire.R
import io.github.lorlevio.solitaire.db.GameRecord
import io.github.lorlevio.solitaire.game.state.GameState
import io.github.lorlevio.solitaire.game.state.NewGameMessage
import io.github.lorlevio.solitaire.game2.LogicManager
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Replay from the win dialog and Play in the history start the stored deal again on the game's table.
 * The launcher's own GL surface never draws here, so the table runs on libGDX's headless backend.
 */
@RunWith(RobolectricTestRunner::class)
class ReplayTest {
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * A separate LogicManager instance, not the table's singleton, so making a deal here leaves
     * the running game untouched.
     */
    private fun deal(threeCards: Boolean): GameState =
        LogicManager().apply { newMessage(NewGameMessage(threeCards, false, false, null)) }.getState()!!

    @Test
    fun replayAndPlayStartTheStoredDeal() {
        val launcher = Robolectric.buildActivity(AndroidLauncher::class.java).setup().get()
        // No host is given to the game, so it makes no callbacks into the launcher.
        val env = AppEnv(null)
        val app = Headless.start(object : ApplicationListener by env {
            override fun create() {
                Gdx.app.getPreferences("solitaire-prefs").putBoolean("show_rules", false).flush()
                env.create()
            }
        })
        // The table must have a state before the launcher can replace its deal.
        Headless.await { LogicManager.getInstance().getState() != null }

        val three = deal(true)
        // The deal is stored on the win, so the win dialog can replay it.
        launcher.onGameWon(three.gameId, 0, 125, 1000, 90, three.encodeInitialCards()) {}
        idle()
        val win = (launcher.fragmentManager.findFragmentByTag("win") as DialogFragment).dialog!!
        win.findViewById<View>(R.id.replay_deck)!!.performClick()
        idle()
        assertFalse(win.isShowing)
        // Passes only once the table's state carries the three-card deal's id.
        Headless.await { LogicManager.getInstance().getState()!!.gameId == three.gameId }

        val one = deal(false)
        // Storing the one-card deal as played gives it a row in the history.
        launcher.onStateUpdated(one.gameId, 0, one.encodeInitialCards())
        launcher.showPreviousGames {}
        idle()
        val games = (launcher.fragmentManager.findFragmentByTag("games") as DialogFragment).dialog!!
        val list = games.findViewById<ListView>(R.id.list)!!
        // Finds the row by game id rather than by position, then builds its view to reach its play
        // button.
        val row = list.adapter.getView((0 until list.count).first { (list.getItemAtPosition(it) as GameRecord).gameId == one.gameId }, null, list)
        row.findViewById<View>(R.id.play)!!.performClick()
        idle()
        assertFalse(games.isShowing)
        Headless.await { LogicManager.getInstance().getState()!!.gameId == one.gameId }
        // Stopped only on success; a failed assertion above leaves the headless app running.
        Headless.stop(app)
    }
}
