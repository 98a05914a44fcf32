package io.github.lorlevio.solitaire.ai

import io.github.lorlevio.solitaire.game.state.GameState
import io.github.lorlevio.solitaire.game.state.Message

/**
 * Suggests one move at a time for a game. The answer is a message built for the state's current
 * sequence: a CardMoveMessage whose card copy holds the target pile in positionX, a DrawMessage,
 * a ResetMessage (recycle the waste) or an UndoMessage when nothing useful is left. The state
 * itself is never changed.
 */
interface MoveFinder {
    /**
     * When [verbose] is true, the reason for the chosen move is written to the debug log.
     */
    fun nextMove(state: GameState, verbose: Boolean = false): Message?
}
