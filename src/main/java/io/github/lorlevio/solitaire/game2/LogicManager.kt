/*
 * Holds one solitaire game as a single shared instance and turns incoming messages into changes to
 * that game. newMessage takes a lock, checks the live GameState, drops stale commands by comparing
 * sequence numbers, and hands each command to an action method. Each action changes `state`, then
 * calls saveState and sendState. saveState writes a copy of the game on a dedicated thread, adding
 * the time played since startTime. sendState pushes a copy into the channel given to setStateFlow.
 * Play time is tracked by startTime together with the state's completed flag, which pause and
 * resume use to mark a paused game.
 */
package io.github.lorlevio.solitaire.game2

import com.badlogic.gdx.Application
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.files.FileHandle
import ktx.async.newSingleThreadAsyncContext
import ktx.async.KtxAsync
import io.github.lorlevio.solitaire.game.state.CardMoveMessage
import io.github.lorlevio.solitaire.game.state.CardState
import io.github.lorlevio.solitaire.game.state.DrawMessage
import io.github.lorlevio.solitaire.game.state.GameState
import io.github.lorlevio.solitaire.game.state.LoadMessage
import io.github.lorlevio.solitaire.game.state.LoadOrNewMessage
import io.github.lorlevio.solitaire.game.state.Message
import io.github.lorlevio.solitaire.game.state.NewGameMessage
import io.github.lorlevio.solitaire.game.state.PauseMessage
import io.github.lorlevio.solitaire.game.state.ResetMessage
import io.github.lorlevio.solitaire.game.state.RestartGameMessage
import io.github.lorlevio.solitaire.game.state.ResumeMessage
import io.github.lorlevio.solitaire.game.state.SaveMessage
import io.github.lorlevio.solitaire.game.state.UndoMessage
import io.github.lorlevio.solitaire.assets.DurationFormatKt.formatDuration
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.channels.SendChannel
import java.io.RandomAccessFile
import java.util.concurrent.locks.ReentrantLock

class LogicManager {
    /**
     * The live game. It stays null until load, loadOrNewGame or restoreGame sets it; newMessage
     * checks for null before calling the methods that dereference it with !!.
     */
    private var state: GameState? = null
    /**
     * Receives a copy of the game after each change; while it is null, sendState sends nothing.
     */
    private var stateFlow: SendChannel<GameState>? = null
    /**
     * A single thread on which each snapshot gets its time adjustment and its save() call.
     */
    private val logicDispatcher = newSingleThreadAsyncContext("LogicManager-Thread")
    /**
     * Kept from the last loadOrNewGame or restoreGame, so newGame can deal the same kind of game
     * again.
     */
    private var randomDeal: Boolean = false
    private var threeCards: Boolean = false
    /**
     * Lets only one newMessage call change the game at a time.
     */
    private val lock = ReentrantLock()
    /**
     * Wall-clock milliseconds when timing last started. At 0, saveState adds no time.
     */
    private var startTime: Long = 0L

    // Saves a snapshot of the state on the logic thread, first adding the time played since startTime
    private fun saveState() {
        if (Gdx.app.logLevel >= Application.LOG_DEBUG) Gdx.app.debug(LogicManagerLog.getLogger().debugTag, "saveState()")
        if (state != null) {
            // The coroutine works only on this snapshot, never on `state`, so later changes to the
            // live game do not reach the launched save.
            val snapshot = state!!.copy()
            KtxAsync.launch {
                withContext(logicDispatcher) {
                    val passed = System.currentTimeMillis() - startTime
                    // Time is added only to the snapshot, and only while the game is not paused.
                    // For example, startTime 10_000 and now 12_500 store elapsedTime + 2_500.
                    // startTime is not moved here, so the next save again counts from the same
                    // start, and the live elapsedTime stays as it was.
                    if (!snapshot.isCompleted && startTime > 0 && passed > 0) {
                        snapshot.setElapsedTime(snapshot.elapsedTime + passed)
                        if (Gdx.app.logLevel >= Application.LOG_DEBUG) Gdx.app
                            .debug(LogicManagerLog.getLogger().debugTag, "added ${formatDuration(passed)} to state.time")
                    }
                    if (Gdx.app.logLevel >= Application.LOG_DEBUG) Gdx.app
                        .debug(LogicManagerLog.getLogger().debugTag, "saving state with state.time = ${formatDuration(snapshot.elapsedTime)}")
                    snapshot.save()
                }
            }
        }
    }

    /**
     * Does nothing if there is no game or no channel; otherwise sends a copy from a coroutine, so
     * the caller does not wait on the channel.
     */
    private fun sendState() {
        if (state != null && stateFlow != null) {
            val snapshot = state!!.copy()
            KtxAsync.launch {
                stateFlow!!.send(snapshot)
            }
        }
    }

    /**
     * Called when checkState reports a fault. It deletes the local save.bin file even when there
     * is no game, then builds a fresh deal with the remembered draw mode and deal type.
     */
    fun newGame() {
        Gdx.files.local("save.bin").delete()
        if (state == null) return
        val newState = GameState().apply {
            drawMode = if (threeCards) GameState.DrawMode.THREE_CARDS else GameState.DrawMode.ONE_CARD
            // loadEasyDeal() fills `state`, so the new state is set first, as in restoreGame.
            state = this
            if (randomDeal) newGame() else loadEasyDeal()
        }
        // The live game becomes whatever deal() returns for the new state.
        state = newState.deal()
    }

    /**
     * The given card only serves as a key: the card that is moved is looked up in the live game by
     * suit and rank value, and its positionX is the target. An illegal move leaves the game
     * unchanged but still saves and sends it. It returns null if there is no game or the card is
     * not found.
     */
    fun cardMove(card: CardState?): GameState? {
        if (Gdx.app.logLevel >= Application.LOG_DEBUG) Gdx.app.debug(LogicManagerLog.getLogger().debugTag, "cardMove(card: $card)")
        if (state != null) {
            val target: Int = card!!.positionX
            val moved = state!!.getCardByTypeValue(card.suit.value, card.rank.value) ?: return null
            if (state!!.canMoveCardTo(moved, target)) state!!.moveCard(moved, target)
            saveState()
            sendState()
            return state
        }
        return null
    }

    /**
     * Cards are drawn only if deal cards remain; the game is saved and sent either way.
     */
    fun drawGame(): GameState? {
        if (Gdx.app.logLevel >= Application.LOG_DEBUG) Gdx.app.debug(LogicManagerLog.getLogger().debugTag, "draw(gameId)")
        if (state != null) {
            if (state!!.hasDealCards()) state!!.drawCards()
            saveState()
            sendState()
            return state
        }
        return null
    }

    fun getState(): GameState? {
        return state
    }

    /**
     * On a failed load it returns null and keeps the current game. A successful load replaces it,
     * but startTime is not reset.
     */
    fun load(saveFile: FileHandle, autoSave: Boolean): GameState? {
        if (Gdx.app.logLevel >= Application.LOG_DEBUG) Gdx.app.debug(LogicManagerLog.getLogger().debugTag, "load()")
        if (Gdx.app.logLevel >= Application.LOG_DEBUG) Gdx.app.debug(LogicManagerLog.getLogger().debugTag, "loading file: ${saveFile.path()}")
        val loaded = GameState(autoSave).load(saveFile) ?: return null
        state = loaded
        sendState()
        return state
    }

    /**
     * Needs `state` set with its drawMode, which picks misc/easy-one.bin or misc/easy-three.bin.
     * The count passed on is the file length divided by 8 * 7, so a 1_120-byte file gives 20.
     */
    fun loadEasyDeal() {
        val file =
            Gdx.files.local("misc/easy-${if (state!!.drawMode == GameState.DrawMode.ONE_CARD) "one" else "three"}.bin")
        val raf = RandomAccessFile(file.file(), "r")
        // Integer division drops any leftover bytes beyond whole blocks of 56.
        val len = (file.length() / (8 * 7)).toInt()
        state!!.loadFromFile(raf, len)
    }

    /**
     * Starts timing and tries to resume from save.bin. If that fails, it deals a new game and
     * saves it at once.
     */
    fun loadOrNewGame(threeCards: Boolean, randomDeal: Boolean, keepScore: Boolean): GameState? {
        this.threeCards = threeCards
        this.randomDeal = randomDeal
        if (Gdx.app.logLevel >= Application.LOG_DEBUG) Gdx.app.debug(LogicManagerLog.getLogger().debugTag, "loadOrNewGame()")
        val newState = GameState(keepScore).apply {
            this.drawMode = if (threeCards) GameState.DrawMode.THREE_CARDS else GameState.DrawMode.ONE_CARD
        }
        // Must be set before loadEasyDeal, which reads state!!.drawMode.
        state = newState
        startTime = System.currentTimeMillis()
        // A null result means no usable save. The deal is then sent once before deal() and again
        // after it at the end. A successful load is sent only once and not saved again here.
        if (newState.load(Gdx.files.local("save.bin")) == null) {
            if (randomDeal) newState.newGame() else loadEasyDeal()
            sendState()
            newState.deal()
            saveState()
        }
        sendState()
        return state
    }

    /**
     * The `saved` bytes take priority; only without them is a random or easy deal made.
     */
    fun restoreGame(threeCards: Boolean, randomDeal: Boolean, keepScore: Boolean, saved: ByteArray?): GameState? {
        this.threeCards = threeCards
        this.randomDeal = randomDeal
        val newState = GameState(keepScore).apply {
            drawMode = if (threeCards) GameState.DrawMode.THREE_CARDS else GameState.DrawMode.ONE_CARD
        }
        state = newState
        // The choice goes in order: loadData when bytes are given, then newGame if randomDeal,
        // else loadEasyDeal.
        if (saved != null) newState.loadData(saved) else if (randomDeal) newState.newGame() else loadEasyDeal()
        // Timing starts after loading, so load time is not counted.
        startTime = System.currentTimeMillis()
        sendState()
        newState.deal()
        saveState()
        sendState()
        return newState
    }

    /**
     * A null or unknown command does nothing beyond the state check. Every path runs under `lock`,
     * and the finally block releases it even on the early returns.
     */
    fun newMessage(command: Message?) {
        if (Gdx.app.logLevel >= Application.LOG_DEBUG) Gdx.app.debug(LogicManagerLog.getLogger().debugTag, "newMessage(): $command")
        lock.lock()
        try {
            if (state != null) {
                // A non-null result from checkState means the game is inconsistent. The game is
                // rebuilt with newGame, and the incoming command is dropped.
                state!!.checkState()?.let {
                    it.printStackTrace()
                    if (Gdx.app.logLevel >= Application.LOG_DEBUG) Gdx.app.debug(LogicManagerLog.getLogger().debugTag, "state is not ok... aborting the game..")
                    newGame()
                    return
                }
            }
            // These first three commands do not need an existing game, so they skip the null
            // checks below.
            if (command is NewGameMessage) {
                restoreGame(command.isThreeCards, command.isRandomDeal, command.isKeepScore, command.deck)
            } else if (command is LoadMessage) {
                load(command.saveFile, command.isAutoSave)
            } else if (command is LoadOrNewMessage) {
                loadOrNewGame(command.isThreeCards, command.isRandomDeal, command.isKeepScore)
            } else if (command is SaveMessage) {
                if (state == null) {
                    if (Gdx.app.logLevel >= Application.LOG_DEBUG) Gdx.app.debug(LogicManagerLog.getLogger().debugTag, "newMessage() -> SaveMessage -> state = null")
                    return
                }
                save()
            } else if (command is PauseMessage) {
                if (state == null) {
                    if (Gdx.app.logLevel >= Application.LOG_DEBUG) Gdx.app.debug(LogicManagerLog.getLogger().debugTag, "newMessage() -> PauseMessage -> state = null")
                    return
                }
                pause()
            } else if (command is ResumeMessage) {
                if (state == null) {
                    if (Gdx.app.logLevel >= Application.LOG_DEBUG) Gdx.app.debug(LogicManagerLog.getLogger().debugTag, "newMessage() -> ResumeMessage -> state = null")
                    return
                }
                resume()
            } else if (command is DrawMessage) {
                if (state == null) {
                    if (Gdx.app.logLevel >= Application.LOG_DEBUG) Gdx.app.debug(LogicManagerLog.getLogger().debugTag, "newMessage() -> DrawMessage -> state = null")
                    return
                }
                // A message carries the sequence number of the game it was made against. When the
                // numbers differ, the game has changed since then, and the message is ignored.
                if (state!!.sequence != command.sequence) {
                    if (Gdx.app.logLevel >= Application.LOG_DEBUG) Gdx.app
                        .debug(LogicManagerLog.getLogger().debugTag, "newMessage() -> DrawMessage -> state.seq(" + state!!.sequence + ") != message.seq(" + command.sequence + ")")
                    return
                }
                drawGame()
            } else if (command is CardMoveMessage) {
                if (state == null) {
                    if (Gdx.app.logLevel >= Application.LOG_DEBUG) Gdx.app.debug(LogicManagerLog.getLogger().debugTag, "newMessage() -> CardMoveMessage -> state = null")
                    return
                }
                if (state!!.sequence != command.sequence) {
                    if (Gdx.app.logLevel >= Application.LOG_DEBUG) Gdx.app
                        .debug(LogicManagerLog.getLogger().debugTag, "newMessage() -> CardMoveMessage -> state.seq(" + state!!.sequence + ") != message.seq(" + command.sequence + ")")
                    return
                }
                cardMove(command.card)
            } else if (command is UndoMessage) {
                if (state == null) {
                    if (Gdx.app.logLevel >= Application.LOG_DEBUG) Gdx.app.debug(LogicManagerLog.getLogger().debugTag, "newMessage() -> UndoMessage -> state = null")
                    return
                }
                if (state!!.sequence != command.sequence) {
                    if (Gdx.app.logLevel >= Application.LOG_DEBUG) Gdx.app
                        .debug(LogicManagerLog.getLogger().debugTag, "newMessage() -> UndoMessage -> state.seq(" + state!!.sequence + ") != message.seq(" + command.sequence + ")")
                    return
                }
                undo()
            } else if (command is ResetMessage) {
                if (state == null) {
                    if (Gdx.app.logLevel >= Application.LOG_DEBUG) Gdx.app.debug(LogicManagerLog.getLogger().debugTag, "newMessage() -> ResetMessage -> state = null")
                    return
                }
                if (state!!.sequence != command.sequence) {
                    if (Gdx.app.logLevel >= Application.LOG_DEBUG) Gdx.app
                        .debug(LogicManagerLog.getLogger().debugTag, "newMessage() -> ResetMessage -> state.seq(" + state!!.sequence + ") != message.seq(" + command.sequence + ")")
                    return
                }
                drawCards()
            } else if (command is RestartGameMessage) {
                if (state == null) {
                    if (Gdx.app.logLevel >= Application.LOG_DEBUG) Gdx.app.debug(LogicManagerLog.getLogger().debugTag, "newMessage() -> ResetMessage -> state = null")
                    return
                }
                restart()
            }
        } finally {
            lock.unlock()
        }
    }

    /**
     * The completed flag serves as the paused marker; calling pause twice adds no time. For
     * example, startTime 1_000 and now 61_000 add 60_000 ms and move startTime to 61_000. The
     * following saveState adds nothing, since the game counts as completed.
     */
    fun pause() {
        if (state!!.isCompleted) return
        if (Gdx.app.logLevel >= Application.LOG_DEBUG) Gdx.app.debug(LogicManagerLog.getLogger().debugTag, "pause()")
        state!!.setCompleted(true)
        val now = System.currentTimeMillis()
        val passed = now - startTime
        if (passed > 0) state!!.setElapsedTime(state!!.elapsedTime + passed)
        startTime = now
        if (Gdx.app.logLevel >= Application.LOG_DEBUG) Gdx.app
            .debug(LogicManagerLog.getLogger().debugTag, "pause(): state.time updated (${formatDuration(getState()!!.elapsedTime)}) (added ${formatDuration(passed)}) now time is ${formatDuration(getState()!!.elapsedTime)}")
        saveState()
    }

    /**
     * The waste is recycled only when canRecycle allows it; the game is saved and sent either way.
     */
    fun drawCards(): GameState? {
        if (Gdx.app.logLevel >= Application.LOG_DEBUG) Gdx.app.debug(LogicManagerLog.getLogger().debugTag, "draw()")
        if (state!!.canRecycle()) state!!.recycleWaste()
        saveState()
        sendState()
        return state
    }

    fun restart(): GameState? {
        if (Gdx.app.logLevel >= Application.LOG_DEBUG) Gdx.app.debug(LogicManagerLog.getLogger().debugTag, "restart()")
        // Timing restarts from zero time since now, unpaused: the menu's restart comes while the
        // game is paused and sends no resume. The deal is sent before and after deal(), as in
        // loadOrNewGame.
        startTime = System.currentTimeMillis()
        state!!.setCompleted(false)
        state!!.restart()
        sendState()
        state!!.deal()
        saveState()
        sendState()
        return state
    }

    /**
     * Does nothing unless paused. Moving startTime to now leaves the paused span out of
     * elapsedTime, and elapsedTime itself is not changed.
     */
    fun resume() {
        if (!state!!.isCompleted) return
        if (Gdx.app.logLevel >= Application.LOG_DEBUG) Gdx.app.debug(LogicManagerLog.getLogger().debugTag, "resume()")
        state!!.setCompleted(false)
        val last = startTime
        startTime = System.currentTimeMillis()
        if (Gdx.app.logLevel >= Application.LOG_DEBUG) Gdx.app.debug(LogicManagerLog.getLogger().debugTag, "resume(): startTime updated! (" + "added ${formatDuration(
                startTime - last
            )} " + "now time is ${formatDuration(getState()!!.elapsedTime)}")
    }

    /**
     * Only starts the save; it returns before the snapshot is written.
     */
    fun save(): GameState? {
        if (Gdx.app.logLevel >= Application.LOG_DEBUG) Gdx.app.debug(LogicManagerLog.getLogger().debugTag, "save()")
        saveState()
        return state
    }

    /**
     * Passing null stops all further sends.
     */
    fun setStateFlow(flow: SendChannel<GameState>?) {
        stateFlow = flow
    }

    /**
     * Undoes only if canUndo allows it. When there is no game, it returns the null `state`.
     */
    fun undo(): GameState? {
        if (Gdx.app.logLevel >= Application.LOG_DEBUG) Gdx.app.debug(LogicManagerLog.getLogger().debugTag, "undo()")
        if (state != null) {
            if (state!!.canUndo()) state!!.undo()
            saveState()
            sendState()
            return state
        }
        return state
    }

    companion object {
        private var instance: LogicManager? = null

        /**
         * The instance is created on the first call and the same one is returned afterwards.
         */
        fun getInstance(): LogicManager {
            return instance.let {
                if (it == null) {
                    instance = LogicManager()
                    instance
                } else {
                    it
                }!!
            }
        }

        /**
         * Drops the instance, so the next getInstance builds a new manager with no game and no
         * channel.
         */
        fun clearInstance() {
            instance = null
        }
    }
}
