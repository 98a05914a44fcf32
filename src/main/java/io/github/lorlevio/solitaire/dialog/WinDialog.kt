/*
 * Records a just-won deal against its stored bests and shows the outcome. onCreate checks the
 * constructor values and computes a final score from the base points plus a time bonus. It then
 * either updates the existing GameRecord for gid or inserts a new one, tracking which of the best
 * time, moves and score changed. Those flags decide which values blink and whether the success
 * sound plays. The close, new-deck and back-key paths cancel the dialog, while replay dismisses it
 * and restarts the same deal from the record's data.
 */
package io.github.lorlevio.solitaire.dialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.google.android.material.button.MaterialButton
import io.github.lorlevio.solitaire.R
import io.github.lorlevio.solitaire.db.GameDbHelper
import io.github.lorlevio.solitaire.db.GameRecord
import io.github.lorlevio.solitaire.game.GameManager
import io.github.lorlevio.solitaire.layout.SoundManager
import io.github.lorlevio.solitaire.assets.SoundEffect
import io.github.lorlevio.solitaire.assets.DurationFormatKt.formatDuration
import io.github.lorlevio.solitaire.ui.anim.TextAnimator

/**
 * epochSec is written to the record's time field on every win; data is stored only when gid has no
 * record yet.
 */
class WinDialog(
    context: Context,
    val gid: String?,
    val epochSec: Int,
    val durationSec: Int,
    val basePoints: Int,
    val moves: Int,
    val data: ByteArray?
) : Dialog(context) {

    private fun onBackKey(dialog: WinDialog, dialogInterface: DialogInterface?, keyCode: Int, event: KeyEvent): Boolean {
        // Cancels only on key release (ACTION_UP). Returning false still lets the
        // default key handling run.
        if ((keyCode == KeyEvent.KEYCODE_BACK) and (event.action == KeyEvent.ACTION_UP)) {
            dialog.cancel()
        }
        return false
    }

    private fun onCloseClick(dialog: WinDialog, view: View) {
        dialog.cancel()
    }

    private fun onNewDeckClick(dialog: WinDialog, view: View) {
        dialog.cancel()
    }

    /**
     * dismiss, not cancel, so cancel listeners do not fire on replay; the deal comes from the
     * record's data, which for an existing gid is the data saved earlier rather than this dialog's
     * data argument.
     */
    private fun onReplayDeckClick(dialog: WinDialog, record: GameRecord, view: View) {
        dialog.dismiss()
        GameManager.obtain().startGame(
            record.data,
            tree = record.gameId[0] == '3'
        )
        SoundManager.Companion.getInstance().playSound(SoundEffect.CLICK)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_win)
        // A zero time, base score or move count, or a missing gid, leaves the layout empty, stores
        // nothing and sets no listeners.
        if (gid == null) return
        if (durationSec == 0) return
        val initialScore = basePoints
        if (initialScore == 0) return
        if (moves == 0) return
        // bonus points that shrink the longer the game took
        val timeScore = 20000 / (durationSec * 2)
        // With durationSec 100 the bonus is 20000 / 200 = 100; integer division truncates, so 150
        // seconds gives 66, and from 10001 seconds on the bonus is 0.
        val finalScore = initialScore + timeScore

        val db = GameDbHelper(context)
        var timeReplaced = false
        var movesReplaced = false
        var scoreReplaced = false
        var record: GameRecord? = null
        // A negative duration passes the zero checks above but skips the database here, so record
        // stays null and the dialog returns after closing the helper.
        if (durationSec > 0) {
            record = db.getGame(gid)
            if (record != null) {
                record.time = epochSec
                record.bestTime.let {
                    // Lower time is better; a stored value of 0 or less counts as unset and is
                    // always replaced, and a tie keeps the old best, e.g. stored 120 with
                    // durationSec 120 leaves timeReplaced false.
                    if ((it > 0) && (durationSec >= it)) {
                        timeReplaced = false
                    } else {
                        timeReplaced = true
                        record.bestTime = durationSec
                    }
                }
                record.bestMoves.let {
                    // Moves follow the same lower-is-better, tie-keeps rule as time.
                    if ((it > 0) && (moves >= it)) {
                        movesReplaced = false
                    } else {
                        movesReplaced = true
                        record.bestMoves = moves
                    }
                }
                record.bestScore.let {
                    // Score is the reverse: only a strictly higher finalScore replaces a set best.
                    if ((it > 0) && (finalScore <= it)) {
                        scoreReplaced = false
                    } else {
                        scoreReplaced = true
                        record.bestScore = finalScore
                    }
                }
                db.updateGame(record)
            } else {
                // A first win for this gid counts as a new best on all three, so every value
                // blinks and the success sound plays.
                timeReplaced = true
                movesReplaced = true
                scoreReplaced = true
                record = GameRecord(gid, epochSec, durationSec, finalScore, moves, data)
                db.insertGame(record)
            }
        }
        db.close()
        if (record == null) return

        val timeTitle: TextView = findViewById(R.id.best_time_title)!!
        val movesTitle: TextView = findViewById(R.id.best_moves_title)!!
        val scoreTitle: TextView = findViewById(R.id.best_score_title)!!

        // Shows characters 1 to 8 of gid; a gid shorter than 9 characters makes substring throw.
        findViewById<TextView>(R.id.gid_value)!!.text = gid.substring(1, 9)
        // The 1000L makes the product a Long, since formatDuration is given milliseconds.
        findViewById<TextView>(R.id.time_value)!!.text = formatDuration(durationSec * 1000L)
        val bestTimeValue = findViewById<TextView>(R.id.best_time_value)!!
        bestTimeValue.text = formatDuration((record.bestTime * 1000L))
        if (timeReplaced) {
            TextAnimator.blink(bestTimeValue)
            TextAnimator.blink(timeTitle)
        }
        findViewById<TextView>(R.id.moves_value)!!.text =
            String.format("%d", moves)
        val bestMovesValue = findViewById<TextView>(R.id.best_moves_value)!!
        bestMovesValue.text = String.format("%d", record.bestMoves)
        if (movesReplaced) {
            TextAnimator.blink(bestMovesValue)
            TextAnimator.blink(movesTitle)
        }
        findViewById<TextView>(R.id.score_value)!!.text =
            context.resources.getString(
                R.string.score_placeholder,
                finalScore,
                basePoints,
                timeScore
            )
        val bestScoreValue = findViewById<TextView>(R.id.best_score_value)!!
        bestScoreValue.text = String.format("%d", record.bestScore)
        if (scoreReplaced) {
            TextAnimator.blink(bestScoreValue)
            TextAnimator.blink(scoreTitle)
        }

        findViewById<ImageView>(R.id.close)!!.setOnClickListener {
            onCloseClick(this, it)
        }

        // New deck does the same as close: it only cancels the dialog.
        findViewById<MaterialButton>(R.id.new_deck)!!.setOnClickListener {
            onNewDeckClick(this, it)
        }

        findViewById<MaterialButton>(R.id.replay_deck)!!.setOnClickListener {
            onReplayDeckClick(this, record, it)
        }

        if (timeReplaced or movesReplaced or scoreReplaced) {
            SoundManager.Companion.getInstance().playSound(SoundEffect.SUCCESS)
        }
        setOnKeyListener { dialogInterface, keyCode, event -> onBackKey(this, dialogInterface, keyCode, event) }
    }
}
