package io.github.lorlevio.solitaire.db

/**
 * One played deal as stored in GameDbHelper. gameId starts with '1' (one-card draw) or '3'
 * (three-card draw) and is at least 9 characters long. time is when the record was saved, in epoch
 * seconds. bestTime is in seconds; it and the other bests are 0 or less while unset. data is the
 * deal's initial cards, replayed through GameManager.startGame.
 */
class GameRecord(
    val gameId: String,
    var time: Int,
    var bestTime: Int,
    var bestScore: Int,
    var bestMoves: Int,
    val data: ByteArray?
)
