/*
 * Tests the Android launcher under Robolectric by calling each game callback directly and checking
 * what it shows, stores, plays and starts. Each test gets a freshly set-up activity; dialogs are
 * fragments that show only after the main looper idles, so dialog() idles before looking one up by
 * its tag. Sounds are stubbed with proxies that record each play into played, and records are read
 * back through GameDbHelper. Every onDone the launcher receives is posted to its runnables list
 * instead of being called at once, and runGameThread() drains that list the way the game's thread
 * would.
 */
package io.github.lorlevio.solitaire.android

import android.app.Dialog
import android.app.DialogFragment
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.media.AudioManager
import android.os.Looper
import android.view.View
import android.widget.ListView
import android.widget.TextView
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.audio.Sound
import io.github.lorlevio.solitaire.AndroidLauncher
import io.github.lorlevio.solitaire.R
import io.github.lorlevio.solitaire.assets.SoundEffect
import io.github.lorlevio.solitaire.db.GameDbHelper
import io.github.lorlevio.solitaire.layout.SoundManager
import io.github.lorlevio.solitaire.ui2.UiScale
import kotlinx.coroutines.runBlocking
import ktx.assets.async.AssetStorage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowSystem
import java.lang.reflect.Proxy

/** The app's start under Robolectric: the launcher and each of its callbacks, on the test's input. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "xxhdpi")
class AndroidLauncherTest {
    /**
     * JUnit makes a new test instance per test, so each test builds and sets up its own activity
     * and database.
     */
    private val activity = Robolectric.buildActivity(AndroidLauncher::class.java).setup()
    private val launcher: AndroidLauncher = activity.get()
    // Robolectric's clock, the one the framework's relative dates read
    private val now = (ShadowSystem.currentTimeMillis() / 1000).toInt()
    /**
     * Only passed through as a stored deal; no test here decodes it.
     */
    private val deal = byteArrayOf(1, 2, 3)
    private var closed = 0
    /**
     * Counts onDone calls, so a test can tell whether the launcher has run the callback yet.
     */
    private val onClosed = { closed++; Unit }

    /** The sounds played; the game would have given SoundManager its loaded sounds (create() never runs here). */
    private val played = mutableListOf<SoundEffect>().also { played ->
        val storage = AssetStorage()
        // Registers one proxy per sound asset without loading any files; each play call appends
        // its effect, and 0L answers play's long id.
        runBlocking {
            SoundEffect.values().forEach { effect ->
                storage.add(effect.sound, Proxy.newProxyInstance(Sound::class.java.classLoader, arrayOf(Sound::class.java)) { _, m, _ ->
                    if (m.name == "play") played.add(effect)
                    0L
                } as Sound)
            }
        }
        // Hands the stubbed storage to SoundManager, so every sound the launcher plays is a proxy
        // that records into played.
        SoundManager.Companion.setEngine(storage)
    }

    /**
     * Runs the tasks queued on the main looper, such as fragment transactions and click handlers.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun dialog(tag: String): Dialog {
        idle()
        // The fragment exists only after the idle above; the !! fails when its dialog was never
        // created.
        return (launcher.fragmentManager.findFragmentByTag(tag) as DialogFragment).dialog!!
    }

    private fun <T : View> Dialog.view(id: Int): T = findViewById<T>(id)!!

    private fun Dialog.text(id: Int) = view<TextView>(id).text.toString()

    private fun View.text(id: Int) = findViewById<TextView>(id)!!.text.toString()

    private fun Dialog.click(id: Int) {
        view<View>(id).performClick()
        idle()
    }

    /**
     * Opens a helper, runs the block on it and closes it before handing back the block's result.
     */
    private fun <T> db(block: GameDbHelper.() -> T): T = GameDbHelper(launcher).run { block().also { close() } }

    /** Runs what the launcher handed back to the game's thread. */
    private fun runGameThread() {
        // Iterates over a copy, so the list can take new runnables while the loop runs without a
        // concurrent modification error.
        launcher.runnables.toList().forEach { it.run() }
        launcher.runnables.clear()
    }

    private fun win(gid: String, duration: Int, score: Int, moves: Int, onDone: () -> Unit = onClosed): Dialog {
        launcher.onGameWon(gid, now, duration, score, moves, deal, onDone)
        // Returns the shown win dialog after the looper has run the fragment transaction.
        return dialog("win")
    }

    @Test
    fun launcherStarts() {
        assertSame(launcher, Gdx.app)
        // Expects 3, the xxhdpi density set in the Config qualifiers.
        assertEquals(3f, UiScale.getScale())
    }

    @Test
    fun wonGameIsStoredAndShown() {
        // Stores the game as played 200 s ago before it is won, so the win updates an existing
        // record.
        launcher.onStateUpdated("1abcdefgh", now - 200, deal)
        val d = win("1abcdefgh", 125, 1000, 90)
        // The dialog shows the id without its first character.
        assertEquals("abcdefgh", d.text(R.id.gid_value))
        // 125 s is 2 minutes and 5 seconds.
        assertEquals("02:05", d.text(R.id.time_value))
        assertEquals("90", d.text(R.id.moves_value))
        // 20000 / (125 * 2) = 80 bonus points
        assertEquals("1080 (1000 + 80)", d.text(R.id.score_value))
        assertEquals(listOf("02:05", "90", "1080"), listOf(d.text(R.id.best_time_value), d.text(R.id.best_moves_value), d.text(R.id.best_score_value)))
        // An animation on a best value marks it as a new best; on a first win every best is new.
        assertNotNull(d.view<TextView>(R.id.best_time_value).animation)
        assertEquals(listOf(SoundEffect.SUCCESS), played)
        val record = db { getGame("1abcdefgh")!! }
        // The record's time becomes the win's time, now, not the earlier start.
        assertEquals(listOf(now, 125, 1080, 90), listOf(record.time, record.bestTime, record.bestScore, record.bestMoves))

        d.click(R.id.new_deck)
        assertFalse(d.isShowing)
        // Closing the dialog does not call onDone directly; it runs only once the game's thread
        // takes it.
        assertEquals(0, closed)
        runGameThread()
        assertEquals(1, closed)
    }

    @Test
    fun aSecondWinReplacesOnlyTheBestsItBeats() {
        // Cancelled so the next win opens a dialog of its own.
        win("1abcdefgh", 125, 1000, 90).cancel()
        played.clear()
        // faster, but more moves and a lower score (500 + 100 < 1080)
        val d = win("1abcdefgh", 100, 500, 95)
        // 100 s beats 125 s, while 95 moves and the lower score keep the old bests of 90 and 1080.
        assertEquals(listOf("01:40", "90", "1080"), listOf(d.text(R.id.best_time_value), d.text(R.id.best_moves_value), d.text(R.id.best_score_value)))
        assertNotNull(d.view<TextView>(R.id.best_time_value).animation)
        assertNull(d.view<TextView>(R.id.best_moves_value).animation)
        assertNull(d.view<TextView>(R.id.best_score_value).animation)
        assertEquals(listOf(SoundEffect.SUCCESS), played)
        val record = db { getGame("1abcdefgh")!! }
        assertEquals(listOf(100, 1080, 90), listOf(record.bestTime, record.bestScore, record.bestMoves))
        d.cancel()

        // a tie on each best replaces none, and plays no sound
        played.clear()
        // 980 + 20000 / (100 * 2) = 1080, with 100 s and 90 moves, ties all three bests.
        val tie = win("1abcdefgh", 100, 980, 90)
        assertNull(tie.view<TextView>(R.id.best_time_value).animation)
        assertEquals(emptyList<SoundEffect>(), played)
    }

    @Test
    fun historyListsPlayedAndWonGamesAndClears() {
        launcher.onStateUpdated("1playedxx", now - 300, deal)
        launcher.onStateUpdated("3wonxxxxx", now - 600, deal)
        // The empty onDone keeps closed at 0 for this win.
        win("3wonxxxxx", 125, 1000, 90) {}.cancel()
        launcher.showPreviousGames(onClosed)
        val d = dialog("games")
        // Two games played, one won; the averages cover the single win, so they equal its time and
        // score.
        assertEquals(listOf("2", "1", "02:05", "1080"), listOf(R.id.games_played_value, R.id.games_won_value, R.id.time_avg_value, R.id.score_avg_value).map { d.text(it) })
        val list = d.view<ListView>(R.id.list)
        // Builds each row's view through the adapter, as the list would on screen.
        val rows = (0 until list.adapter.count).map { list.adapter.getView(it, null, list) }
        // the latest saved first: the win was stored now
        assertEquals(listOf("wonxxxxx", "playedxx"), rows.map { it.text(R.id.name) })
        assertEquals(listOf("02:05", "1080", "90", "0 minutes ago"), listOf(R.id.best_time, R.id.best_score, R.id.best_moves, R.id.date).map { rows[0].text(it) })
        // A game that was never won has no bests to show, and was stored 300 s before now.
        assertEquals(listOf("---", "---", "---", "5 minutes ago"), listOf(R.id.best_time, R.id.best_score, R.id.best_moves, R.id.date).map { rows[1].text(it) })

        played.clear()
        d.click(R.id.clear_history)
        // Confirms the clear in the alert dialog the clear button opens.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(0, list.adapter.count)
        assertEquals(0, db { allGames!!.size })
        // The empty time average is shown as 0:00:00 rather than in the minutes-and-seconds form
        // of a real average.
        assertEquals(listOf("0", "0", "0:00:00", "0"), listOf(R.id.games_played_value, R.id.games_won_value, R.id.time_avg_value, R.id.score_avg_value).map { d.text(it) })
        // Two click sounds, one for each of the two presses.
        assertEquals(listOf(SoundEffect.CLICK, SoundEffect.CLICK), played)

        d.click(R.id.close)
        runGameThread()
        assertEquals(1, closed)

        // the system shows an open history again after it re-creates the activity
        launcher.showPreviousGames(onClosed)
        idle()
        // Re-creating the activity with the history open checks that the fragment is restored with
        // its dialog.
        activity.recreate()
        idle()
        assertNotNull((activity.get().fragmentManager.findFragmentByTag("games") as DialogFragment).dialog)
    }

    @Test
    fun declinedClearKeepsTheHistory() {
        launcher.onStateUpdated("1playedxx", now, deal)
        launcher.showPreviousGames(onClosed)
        val d = dialog("games")
        d.click(R.id.clear_history)
        // The negative button leaves both the list and the database unchanged.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        idle()
        assertEquals(1, d.view<ListView>(R.id.list).adapter.count)
        assertEquals(1, db { allGames!!.size })
    }

    @Test
    fun rulesAndPauseShowTheRulesUntilClosed() {
        launcher.showRules(onClosed)
        val rules = dialog("rules")
        rules.click(R.id.ok)
        assertFalse(rules.isShowing)
        runGameThread()
        assertEquals(1, closed)

        launcher.requestPause(onClosed)
        // The pause request opens a dialog under the same rules tag, closed with a different
        // button than the rules dialog's ok.
        val pause = dialog("rules")
        pause.click(R.id.close)
        runGameThread()
        assertEquals(2, closed)
    }

    @Test
    fun shareSendsTheTextWithTheStoreLink() {
        // The shared text goes out as a send intent wrapped in a chooser, with a newline and the
        // store link appended.
        launcher.share("I won")
        val chooser = shadowOf(launcher).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("I won\nhttps://play.google.com/store/apps/details?id=io.github.sampledev.solitaire", send.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun orientationFollowsTheChosenIcon() {
        // Each icon name maps to a sensor orientation: portrait, landscape, or free rotation.
        launcher.setOrientation("ic_portrait")
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, launcher.requestedOrientation)
        launcher.setOrientation("ic_landscape")
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, launcher.requestedOrientation)
        launcher.setOrientation("ic_auto_rotate")
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, launcher.requestedOrientation)
    }

    @Test
    fun musicStateTellsWhetherOtherMusicPlays() {
        val answers = mutableListOf<Boolean>()
        // The shadow audio manager reports no music at first, so the first answer is false.
        launcher.onMusicState { answers.add(it) }
        shadowOf(launcher.getSystemService(AudioManager::class.java)).setIsMusicActive(true)
        launcher.onMusicState { answers.add(it) }
        assertEquals(listOf(false, true), answers)
    }
}
