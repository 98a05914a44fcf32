/*
 * Shows the history of played deals with summary statistics, lets the player restart a deal from
 * the list, and lets them wipe the history after a confirmation. onCreate reads every stored
 * GameRecord once, closes the database, fills the four stat fields and hands the same list to
 * GameListAdapter. The adapter's item callback reports a row position back to onGameItemClick.
 * Clearing goes through a second alert whose Yes handler empties both the adapter and the database
 * and resets the stat fields, so the open list and the stored history stay in step.
 */
package io.github.lorlevio.solitaire.dialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import io.github.lorlevio.solitaire.R
import io.github.lorlevio.solitaire.db.GameDbHelper
import io.github.lorlevio.solitaire.db.GameRecord
import io.github.lorlevio.solitaire.game.GameManager
import io.github.lorlevio.solitaire.layout.SoundManager
import io.github.lorlevio.solitaire.assets.SoundEffect
import io.github.lorlevio.solitaire.assets.DurationFormatKt.formatDuration
import io.github.lorlevio.solitaire.ui.adapter.GameListAdapter
import io.github.lorlevio.solitaire.util.HexUtils.toHex

class PrevGamesDialog(context: Context) : Dialog(context) {
    /**
     * Hands the clicked record's saved data to the game manager, with tree (three-card draw) set
     * when the game id starts with '3'. An empty id would throw here.
     */
    private fun onGameItemClick(listView: ListView, dialog: PrevGamesDialog, position: Int) {
        val record = listView.adapter.getItem(position) as GameRecord
        val data = record.data
        Log.d(
            "PrevGamesDialog",
            "game item clicked: position: $position, gid = ${record.gameId}, data = ${
                data?.let { toHex(it) }
            }"
        )
        // A record without saved data starts nothing, but the dialog is still dismissed below.
        data?.let {
            GameManager.obtain().startGame(it, tree = record.gameId[0] == '3')
        }
        // dismiss rather than cancel, so any cancel listener on this dialog does not run when a
        // game was picked; the close button uses cancel instead.
        dialog.dismiss()
    }

    private fun onCloseClick(dialog: PrevGamesDialog, view: View) {
        dialog.cancel()
    }

    private fun onClearHistoryClick(dialog: PrevGamesDialog, listView: ListView, view: View) {
        SoundManager.Companion.getInstance().playSound(SoundEffect.CLICK)
        // The listView is passed through so the Yes handler can clear the very adapter shown
        // behind the alert.
        val alert = MaterialAlertDialogBuilder(dialog.context, R.style.BaseAppStyle_Dialog)
            .setMessage(R.string.clear_history_sure)
            .setPositiveButton(R.string.yes) { dialogInterface, which ->
                onClearHistoryConfirmed(
                    listView,
                    dialog,
                    dialogInterface,
                    which
                )
            }
            .setNegativeButton(R.string.no) { dialogInterface, which -> onClearHistoryDeclined(dialogInterface, which) }
            .create()

        // A fully transparent background, so only the dialog's own styled content shows.
        alert.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        alert.show()
    }

    private fun onClearHistoryConfirmed(
        listView: ListView,
        dialog: PrevGamesDialog,
        dialogInterface: DialogInterface?,
        which: Int
    ) {
        SoundManager.Companion.getInstance().playSound(SoundEffect.CLICK)
        val adapter = (listView.adapter as GameListAdapter)
        // Empties the visible list before the stored rows are deleted; the stat fields are then
        // reset by hand rather than recomputed from the empty table.
        adapter.clear()
        GameDbHelper(dialog.context).clearGames()
        dialog.findViewById<TextView>(R.id.games_played_value)!!.text = "0"
        dialog.findViewById<TextView>(R.id.games_won_value)!!.text = "0"
        dialog.findViewById<TextView>(R.id.time_avg_value)!!.text = "0:00:00"
        dialog.findViewById<TextView>(R.id.score_avg_value)!!.text = "0"
    }

    private fun onClearHistoryDeclined(
        dialogInterface: DialogInterface?,
        which: Int
    ) {
        SoundManager.Companion.getInstance().playSound(SoundEffect.CLICK)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.dialog_prev_games)

        // The games are read once and the helper closed at once; clearing later opens a fresh
        // GameDbHelper.
        val db = GameDbHelper(context)
        val data = db.allGames
        db.close()

        findViewById<TextView>(R.id.games_played_value)!!.text = String.format("%d", data?.size)
        // a game counts as won once it has a recorded best time
        val wonData = data?.filter { it.bestTime > 0 }
        findViewById<TextView>(R.id.games_won_value)!!.text = String.format("%d", wonData?.size)
        // Averages best times in whole seconds with integer division, then scales to milliseconds
        // for formatDuration: best times 100 and 151 give 251 / 2 = 125, passed on as 125000.
        findViewById<TextView>(R.id.time_avg_value)!!.text = (wonData?.let {
            if (it.isNotEmpty()) formatDuration(it.sumOf { r -> r.bestTime } / it.size * 1000L) else "00:00"
        } ?: "00:00")
        // Integer division again, so best scores 700 and 901 average to 800.
        findViewById<TextView>(R.id.score_avg_value)!!.text =
            (wonData?.let { if (it.isNotEmpty()) String.format("%d", it.sumOf { r -> r.bestScore } / it.size) else "0" }
                ?: "0")

        val listView: ListView = findViewById(R.id.list)!!
        listView.setAdapter(
            GameListAdapter(context, data) {
                onGameItemClick(listView, this, it)
            }
        )

        Log.d("PrevGamesDialog", "loaded ${data?.size} games data")

        findViewById<ImageView>(R.id.close)!!.setOnClickListener {
            onCloseClick(this, it)
        }

        findViewById<ImageView>(R.id.clear_history)!!.setOnClickListener {
            onClearHistoryClick(this, listView, it)
        }
    }
}
