/*
 * The calls the game makes to its host. Results come back only through the lambdas: onMusicState's
 * callback, or the onDone the host runs when a dialog closes.
 */
package io.github.lorlevio.solitaire

/** What the game asks of the program that hosts it (the Android activity). */
interface GameCallbacks {
    fun onStateUpdated(id: String, epochSec: Int, deal: ByteArray)
    fun onGameWon(id: String, epochSec: Int, durationSec: Int, score: Int, moves: Int, deal: ByteArray, onDone: () -> Unit)
    fun requestPause(onDone: () -> Unit)
    fun onMusicState(callback: (Boolean) -> Unit)
    fun share(text: String)
    fun showRules(onDone: () -> Unit)
    fun showPreviousGames(onDone: () -> Unit)
    fun setOrientation(orientation: String)
}
