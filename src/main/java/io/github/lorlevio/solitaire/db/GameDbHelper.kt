/*
 * Keeps the history of played deals in a single SQLite table keyed by game id. SQLiteOpenHelper
 * creates the table through onCreate on first open and rebuilds it empty through onUpgrade.
 * toValues turns a record into a row and toRecord turns a row back into a record, both by column
 * name, so the two stay matched through the same six constants.
 */
package io.github.lorlevio.solitaire.db

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/**
 * The history of played deals, one row per game id. Every value goes to SQLite as a parameter
 * (ContentValues or selection arguments), never inside the SQL text.
 */
class GameDbHelper(context: Context) : SQLiteOpenHelper(context, DB_NAME, null, DB_VERSION) {

    companion object {
        private const val DB_NAME = "games.db"
        /**
         * Raising this version runs onUpgrade on the next open, and that drops every stored game.
         */
        private const val DB_VERSION = 1

        private const val TABLE = "games"
        private const val COL_GID = "gid"
        private const val COL_TIME = "time"
        private const val COL_BEST_TIME = "best_time"
        private const val COL_BEST_SCORE = "best_score"
        private const val COL_BEST_MOVES = "best_moves"
        private const val COL_DATA = "data"

        /**
         * toRecord finds columns by name, so the order of this array does not matter.
         */
        private val COLUMNS = arrayOf(COL_GID, COL_TIME, COL_BEST_TIME, COL_BEST_SCORE, COL_BEST_MOVES, COL_DATA)
    }

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(
            "CREATE TABLE $TABLE (" +
                "$COL_GID TEXT PRIMARY KEY, " +
                "$COL_TIME INTEGER NOT NULL, " +
                "$COL_BEST_TIME INTEGER NOT NULL, " +
                "$COL_BEST_SCORE INTEGER NOT NULL, " +
                "$COL_BEST_MOVES INTEGER NOT NULL, " +
                "$COL_DATA BLOB)"
        )
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // No data is carried over: the old table is dropped and recreated empty.
        db.execSQL("DROP TABLE IF EXISTS $TABLE")
        onCreate(db)
    }

    /**
     * Every stored game, the most recently saved first. A mutable ArrayList, because the history
     * list's ArrayAdapter empties this same list on clear().
     */
    val allGames: List<GameRecord>?
        get() {
            val games = ArrayList<GameRecord>()
            // use closes the cursor even if mapping a row throws. An empty table gives an empty
            // list.
            readableDatabase.query(TABLE, COLUMNS, null, null, null, null, "$COL_TIME DESC").use { c ->
                while (c.moveToNext()) {
                    games.add(toRecord(c))
                }
            }
            return games
        }

    /** The record stored under gid, or null when there is none. */
    fun getGame(gid: String): GameRecord? {
        // The id is passed as a selection argument. moveToFirst is false when no row matches.
        readableDatabase.query(TABLE, COLUMNS, "$COL_GID = ?", arrayOf(gid), null, null, null).use { c ->
            return if (c.moveToFirst()) toRecord(c) else null
        }
    }

    fun insertGame(record: GameRecord) {
        // Storing a gid that already exists makes SQLiteDatabase.insert fail and return -1 without
        // throwing. That is why AndroidLauncher.onStateUpdated calls getGame first.
        writableDatabase.insert(TABLE, null, toValues(record))
    }

    /** Rewrites the stored row whose id is record.gameId. */
    fun updateGame(record: GameRecord) {
        // The whole row is rewritten from the record. If no row has this gid, nothing changes.
        writableDatabase.update(TABLE, toValues(record), "$COL_GID = ?", arrayOf(record.gameId))
    }

    /** Deletes every stored game. */
    fun clearGames() {
        // A null where clause deletes every row in the table.
        writableDatabase.delete(TABLE, null, null)
    }

    private fun toValues(record: GameRecord): ContentValues {
        val values = ContentValues()
        values.put(COL_GID, record.gameId)
        values.put(COL_TIME, record.time)
        values.put(COL_BEST_TIME, record.bestTime)
        values.put(COL_BEST_SCORE, record.bestScore)
        values.put(COL_BEST_MOVES, record.bestMoves)
        values.put(COL_DATA, record.data)
        return values
    }

    private fun toRecord(c: Cursor): GameRecord {
        val dataIndex = c.getColumnIndexOrThrow(COL_DATA)
        return GameRecord(
            c.getString(c.getColumnIndexOrThrow(COL_GID)),
            c.getInt(c.getColumnIndexOrThrow(COL_TIME)),
            c.getInt(c.getColumnIndexOrThrow(COL_BEST_TIME)),
            c.getInt(c.getColumnIndexOrThrow(COL_BEST_SCORE)),
            c.getInt(c.getColumnIndexOrThrow(COL_BEST_MOVES)),
            if (c.isNull(dataIndex)) null else c.getBlob(dataIndex)
        )
    }
}
