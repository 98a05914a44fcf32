/*
 * Hosts AppEnv in an immersive Android activity and carries out the game's GameCallbacks. Dialogs
 * and the share sheet are started on the UI thread through runOnUiThread. Each dialog's onDone is
 * wrapped by onGameThread, so when the dialog closes, the game's own work carries on on the libGDX
 * thread. Game history is stored through a GameDbHelper that is opened and closed within a single
 * call.
 */
package io.github.lorlevio.solitaire

import android.content.Intent
import android.content.pm.ActivityInfo
import android.media.AudioManager
import android.os.Bundle
import com.badlogic.gdx.backends.android.AndroidApplication
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration
import io.github.lorlevio.solitaire.db.GameDbHelper
import io.github.lorlevio.solitaire.db.GameRecord
import io.github.lorlevio.solitaire.dialog.PrevGamesDialogFragment
import io.github.lorlevio.solitaire.dialog.RulesDialogFragment
import io.github.lorlevio.solitaire.dialog.WinDialogFragment
import io.github.lorlevio.solitaire.ui2.UiScale
import io.github.lorlevio.solitaire.util.MarketConfig

/** The app's start: hosts the game and answers its callbacks with Android dialogs and the database. */
class AndroidLauncher : AndroidApplication(), GameCallbacks {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The density is set before initialize() hands the activity to AppEnv, so it is already
        // recorded when the game's create() runs.
        UiScale.setScale(resources.displayMetrics.density)
        val config = AndroidApplicationConfiguration().apply { useImmersiveMode = true }
        initialize(AppEnv(this), config)
    }

    // Dialogs are shown on the UI thread; their close callbacks go back to the game's thread.
    private fun onGameThread(onDone: () -> Unit): () -> Unit = { postRunnable { onDone() } }

    override fun onStateUpdated(id: String, epochSec: Int, deal: ByteArray) {
        // A fresh helper is made for each call and closed at its end, so no database handle stays
        // open between saves.
        val db = GameDbHelper(this)
        val record = db.getGame(id)
        // The first save of an id stores the deal with all bests at 0, meaning unset. Later saves
        // change only the time and rewrite the row with the stored deal and bests, so the deal
        // passed in is ignored for a known id.
        if (record == null) {
            db.insertGame(GameRecord(id, epochSec, 0, 0, 0, deal))
        } else {
            record.time = epochSec
            db.updateGame(record)
        }
        db.close()
    }

    override fun onGameWon(id: String, epochSec: Int, durationSec: Int, score: Int, moves: Int, deal: ByteArray, onDone: () -> Unit) {
        // The fragment is built and shown on the UI thread. durationSec, score and moves go into
        // its arguments as lastTime, lastScore and lastMoves.
        runOnUiThread {
            val fragment = WinDialogFragment(onGameThread(onDone))
            fragment.arguments = Bundle().apply {
                putString("gid", id)
                putInt("time", epochSec)
                putInt("lastTime", durationSec)
                putInt("lastScore", score)
                putInt("lastMoves", moves)
                putByteArray("data", deal)
            }
            fragment.show(fragmentManager, "win")
        }
    }

    /**
     * A pause request simply shows the rules dialog, and onDone runs on the game's thread once
     * that dialog closes.
     */
    override fun requestPause(onDone: () -> Unit) = showRules(onDone)

    override fun onMusicState(callback: (Boolean) -> Unit) {
        // Answers at once on the calling thread: true while AudioManager reports music playing on
        // the device.
        callback((getSystemService(AUDIO_SERVICE) as AudioManager).isMusicActive)
    }

    override fun share(text: String) {
        runOnUiThread {
            val intent = Intent(Intent.ACTION_SEND).apply {
                type = "text/plain"
                // The store link goes on its own line below the shared text.
                putExtra(Intent.EXTRA_TEXT, text + "\n" + MarketConfig.getStoreUrl())
            }
            // A null title leaves the chooser with its default heading.
            startActivity(Intent.createChooser(intent, null))
        }
    }

    override fun showRules(onDone: () -> Unit) {
        runOnUiThread { RulesDialogFragment(onGameThread(onDone)).show(fragmentManager, "rules") }
    }

    override fun showPreviousGames(onDone: () -> Unit) {
        runOnUiThread { PrevGamesDialogFragment(onGameThread(onDone)).show(fragmentManager, "games") }
    }

    override fun setOrientation(orientation: String) {
        // The sensor variants let the device rotate within the chosen orientation. Any other
        // string, including an empty one, allows every rotation.
        requestedOrientation = when (orientation) {
            "ic_portrait" -> ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
            "ic_landscape" -> ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
            else -> ActivityInfo.SCREEN_ORIENTATION_SENSOR
        }
    }
}
