package io.github.lorlevio.solitaire.game

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.math.Interpolation
import com.badlogic.gdx.scenes.scene2d.Action
import com.badlogic.gdx.scenes.scene2d.Actor
import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.InputListener
import com.badlogic.gdx.scenes.scene2d.Stage
import com.badlogic.gdx.scenes.scene2d.actions.Actions
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener
import com.badlogic.gdx.scenes.scene2d.utils.DragListener
import com.badlogic.gdx.utils.ScreenUtils
import io.github.lorlevio.solitaire.GameCallbacks
import io.github.lorlevio.solitaire.ai.SimpleMoveFinder
import io.github.lorlevio.solitaire.game2.LogicManager
import io.github.lorlevio.solitaire.game.state.CardMoveMessage
import io.github.lorlevio.solitaire.game.state.CardState
import io.github.lorlevio.solitaire.game.state.DealEvent
import io.github.lorlevio.solitaire.game.state.DrawMessage
import io.github.lorlevio.solitaire.game.state.GameState
import io.github.lorlevio.solitaire.game.state.LoadOrNewMessage
import io.github.lorlevio.solitaire.game.state.NewGameMessage
import io.github.lorlevio.solitaire.game.state.PauseMessage
import io.github.lorlevio.solitaire.logic.model.RequestHintMessage
import io.github.lorlevio.solitaire.game.state.ResetMessage
import io.github.lorlevio.solitaire.game.state.RestartGameMessage
import io.github.lorlevio.solitaire.game.state.ResumeMessage
import io.github.lorlevio.solitaire.game.state.UndoMessage
import io.github.lorlevio.solitaire.layout.CardLayout
import io.github.lorlevio.solitaire.layout.SoundManager
import io.github.lorlevio.solitaire.view.actions.moveToX
import io.github.lorlevio.solitaire.view.actions.moveToY
import io.github.lorlevio.solitaire.view.anim.interpolations
import io.github.lorlevio.solitaire.layout.logging.GameScreen
import io.github.lorlevio.solitaire.assets.Language
import io.github.lorlevio.solitaire.assets.SoundEffect
import io.github.lorlevio.solitaire.assets.TextKey
import io.github.lorlevio.solitaire.view.util.dialogNames
import io.github.lorlevio.solitaire.view.util.formatDuration
import io.github.lorlevio.solitaire.view.util.foundationRange
import io.github.lorlevio.solitaire.view.util.getFirstFloat
import io.github.lorlevio.solitaire.view.util.getSecondFloat
import io.github.lorlevio.solitaire.view.util.isTapToMoveEnabled
import io.github.lorlevio.solitaire.view.util.localize
import io.github.lorlevio.solitaire.view.util.position
import io.github.lorlevio.solitaire.view.util.tableauRange
import io.github.lorlevio.solitaire.view.util.wastePile
import io.github.lorlevio.solitaire.view.widgets.game.Card
import io.github.lorlevio.solitaire.card.CardActor
import io.github.lorlevio.solitaire.view.widgets.game.allCards
import io.github.lorlevio.solitaire.view.widgets.game.getCard
import io.github.lorlevio.solitaire.view.widgets.game.getCardBack
import io.github.lorlevio.solitaire.view.widgets.ui.GameButton
import io.github.lorlevio.solitaire.ui.GameToolbar
import io.github.lorlevio.solitaire.ui.ScalableMenuButton
import io.github.lorlevio.solitaire.ui.dialog.BaseDialog
import io.github.lorlevio.solitaire.ui.dialog.MainMenu
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import ktx.actors.plusAssign
import ktx.actors.then
import ktx.async.KtxAsync
import ktx.preferences.get
import ktx.scene2d.Scene2DSkin
import ktx.scene2d.scene2d

/**
 * Process-wide single instance: obtain() creates it on first use, and after clearInstance() the
 * next obtain() builds a fresh one with all fields reset.
 */
class GameManager private constructor() {

    companion object {

        private var instance: GameManager? = null

        fun clearInstance() {
            instance = null
        }

        fun obtain(): GameManager {
            if (instance == null) {
                instance = GameManager()
            }
            return instance!!
        }

        fun init(gameScreen: GameScreen) {
            obtain().attachView(gameScreen)
        }
    }

    private var gameCallbacks: GameCallbacks? = null

    // region resources
    private lateinit var gameScreen: GameScreen

    private lateinit var stage: Stage

    private var bundle: f.c.b.e_2? = null

    private lateinit var cardsGroup: c.e.a.a.b.a_2

    private lateinit var cardPhs: c.e.a.a.b.a_2

    private var toolbar: GameToolbar? = null

    private lateinit var resetButton: CardActor

    private lateinit var newGameButton: GameButton

    private lateinit var undoButton: GameButton

    private var autoWinButton: ScalableMenuButton? = null

    // endregion

    private var startTime: Long = 0

    private var winTime: Long = 0
    private var pausedTime: Long = 0

    var isBusy = false

    var isDragging = false

    private var autoWin = false

    private var isPaused = false

    private var stateValue: GameState? = null

    private val stateFlow = Channel<GameState>(50)

    private val stateLock = ReentrantLock(true)

    private val prefs = Gdx.app.getPreferences("solitaire-prefs")

    private val moveInterpolation: Interpolation.z = Interpolation.w

    private val animationDuration = .4f

    private val dealDelay: Long = 50

    // sequence number of the state the automatic player is waiting for
    private var pendingMoveSeq = -1

    private var winSeq = -1
    private var dealIndex = -1

    private val flyDuration = 2.5f

    private val flyDelay = 1f

    private var shownTime = -1L

    private fun randomInterpolation(): Interpolation.q = interpolations().random()

    // sends the next card of the won game flying off the table
    private fun dealNextCard(state: GameState) {
        // After index 0 this wraps back to 51, so the sequence repeats until clearStage drops the
        // queued actions.
        if (--dealIndex < 0) dealIndex = 52 - 1
        val cardState = state.cards[dealIndex]
        val card = getCard(cardState.suit.value, cardState.rank.value)
        card.flying = true
        card.p0(true)
        val from = CardLayout.position(
            cardState.pile,
            cardState.index,
            state.pileSize(cardState.pile),
            state.hiddenCount(cardState.pile)
        )
        card.j0(getFirstFloat(from), getSecondFloat(from))
        // x is random in the right half of the table: with a width of 800, it falls between 400
        // and 800. y ends at 0 after flyDuration.
        card += Actions.k(
            moveToX(
                (Math.random() * (CardLayout.width / 2f)).toFloat() + CardLayout.width / 2f,
                flyDuration,
                Interpolation.a
            ),
            moveToY(0f, flyDuration, randomInterpolation())
        ) then Actions.run {
            card.p0(false)
            card.flying = false
        }
    }

    /**
     * Reschedules itself every flyDelay seconds with no end condition. It stops only when the
     * queued actions are removed.
     */
    private fun scheduleDeal(state: GameState) {
        stage.f0() += Actions.f(flyDelay) then Actions.run {
            dealNextCard(state)
            scheduleDeal(state)
        }
    }

    /**
     * States must arrive in seq order. The next seq (last + 1) animates, the same seq redraws only
     * if the content differs, and any other seq (a gap or an older one) redraws with animation to
     * resync. With no previous state, or with forceUpdate, the view is placed without animation.
     */
    private fun onState(state: GameState, forceUpdate: Boolean = false) {
        stateLock.withLock {
            val lastStateSeq = stateValue?.seq
            logger.debug { "onState() seq = ${state.seq}, lastStateSeq = $lastStateSeq" }
            // attachView returns early if a named actor is missing. States seen before cardsGroup
            // is set are dropped and are not stored as stateValue.
            if (!::cardsGroup.isInitialized) return
            if (startTime == 0L) {
                startTime = System.currentTimeMillis()
            }
            // pausedTime is seeded once from the state's elapsedTime, so a loaded game's timer
            // continues from its saved total.
            if (pausedTime == 0L) {
                pausedTime = state.elapsedTime
            }

            if (lastStateSeq != null && !forceUpdate) {
                if (state.seq == lastStateSeq + 1) {
                    logger.debug { "state.event = ${state.event}" }
                    if (state.event is DealEvent) {
                        updateView(state, true)
                        SoundManager.getSoundPlayer().playSound(SoundEffect.DEAL)
                    } else {
                        updateView(state, true)
                    }
                } else if (state.seq <= lastStateSeq + 1 && state.seq >= lastStateSeq) {
                    if (state.seq == lastStateSeq) {
                        logger.debug { "state.seq == lastStateSeq = ${state.seq}" }
                        if (state != stateValue) {
                            logger.debug { "state != this.state updateing view..." }
                            updateView(state, true)
                        }
                    }
                } else {
                    logger.debug { "state is not sync updating view..." }
                    updateView(state, true)
                }
            } else {
                updateView(state)
            }

            if (state.won) {
                logger.debug { "if(state.seq (${state.seq})  !=  winStateSeq ($winSeq))" }
                // winSeq keeps the win sequence from starting twice when the same won state is
                // applied again, for example by the forced update after a resize.
                if (state.seq != winSeq) {
                    logger.debug { "WIN_MODE = true" }
                    winTime = System.currentTimeMillis()
                    // isDragging serves as the win-mode flag from here on: clicks, drags, pause
                    // and resume are ignored, and any touch ends the game through toggleAutoWin.
                    isDragging = true

                    winSeq = state.seq

                    // dealNextCard decrements before reading, so the first card sent off is index
                    // 51.
                    dealIndex = 52
                    val bigCheckList = arrayOf(
                        state.topCards[11]!!.suit.value,
                        state.topCards[10]!!.suit.value,
                        state.topCards[9]!!.suit.value,
                        state.topCards[8]!!.suit.value
                    )

                    // This rebuilds the state's own list, which also becomes stateValue, in
                    // rank-major order of the suits of top cards 11, 10, 9 and 8. Index = (rank -
                    // 1) * 4 + suit position: rank 13 of the suit from topCards[8] lands at 3 * 1
                    // + 48 = 51, so the highest ranks fly first.
                    state.cards.clear()

                    for (i in 1..13) {
                        for (suit in bigCheckList) {
                            state.cards.add(state.findCard(suit, i))
                        }
                    }

                    gameScreen.resetFrameBuffer()

                    stage.f0() += Actions.f(animationDuration) then Actions.run { startDealing(state) }
                }
            } else {
                // Reported with the current time in epoch seconds. Won states are reported through
                // toggleAutoWin instead.
                gameCallbacks?.onStateUpdated(state.id, (System.currentTimeMillis() / 1000).toInt(), state.config)
            }

            // Auto-play loop: each state whose seq matches pendingMoveSeq advances the counter and
            // asks for one more move after dealDelay ms. A won state ends the loop.
            if (isBusy && pendingMoveSeq == state.seq) {
                pendingMoveSeq++
                if (state.won) {
                    isBusy = false
                    pendingMoveSeq = -1
                } else {
                    KtxAsync.launch {
                        delay(dealDelay)
                        logger.debug { "BasicAI.instance.nextMove(state)" }
                        when (val move = SimpleMoveFinder.instance.nextMove(state)) {
                            is CardMoveMessage -> {
                                moveCard(getCard(move.card.suit.value, move.card.rank.value), move.card.pile)
                            }
                            is DrawMessage -> {
                                requestMove()
                            }
                            is ResetMessage -> {
                                restartGame()
                            }
                            is UndoMessage -> {
                                requestUndo()
                            }
                        }
                    }
                }
            }

            stateValue = state
        }
    }

    private fun updateScoreText(state: GameState?) {
        val score = state?.score ?: 0
        logger.debug { "showing score... $score" }
        toolbar?.scoreLabel?.G0(
            bundle?.x(Language.LANG.path)?.let { localize(it, TextKey.score, String.format("%d", score)) }
        )
    }

    private fun updateTimer() {
        if (isPaused) return
        if (startTime == 0L) {
            // shownTime is -1 after resetGame, so the zero value is written once after each reset.
            if (shownTime != 0L) {
                toolbar?.timeLabel?.G0(
                    bundle?.x(Language.LANG.path)?.let { localize(it, TextKey.time, formatDuration(0L)) }
                )
                shownTime = 0L
            }
        } else {
            // Running total = (now, or winTime once won) - startTime + pausedTime. For example,
            // 20,000 ms since startTime plus 95,000 ms pausedTime shows 115,000 ms. The timer
            // freezes at the win.
            val time = (if (winTime == 0L) System.currentTimeMillis() else winTime) - startTime + pausedTime
            // The label is only rewritten when the shown value changes.
            if (time == shownTime) return
            toolbar?.timeLabel?.G0(
                bundle?.x(Language.LANG.path)?.let { localize(it, TextKey.time, formatDuration(time)) }
            )
            shownTime = time
        }
    }

    private fun updateView(state: GameState, animation: Boolean = false) {
        logger.debug { "updateView(animation = $animation)" }
        // Does nothing unless the count read here is exactly 52.
        if (cardsGroup.G0().n != 52) {
            return
        }

        if (isBusy || state.won || !state.canAutoWin) {
            autoWinButton?.p0(false)
        } else {
            autoWinButton?.run {
                refresh()
                j0(
                    CardLayout.width * .5f - c() * .5f,
                    CardLayout.bottomBarHeight + CardLayout.tableHeight * .5f - d() * .5f
                )
                p0(true)
            }
        }

        allCards().forEach { card ->
            val actions = ArrayList<Action>()
            actions.addAll(card.y())
            actions.forEach { card.a0(it) }
        }

        cardsGroup.G0().clear()

        state.cards.forEach {
            cardsGroup.G0().d(getCard(it.suit.value, it.rank.value))
        }

        state.cards.forEachIndexed { i, it ->
            val card = getCard(it.suit.value, it.rank.value)
            card.faceUp = it.faceUp
            val pile = it.pile
            when {
                pile == wastePile() -> {
                    if (it.index > 0 && it.index == state.pileSize(0)) {
                        card.o(dragListener)
                    } else {
                        card.c0(dragListener)
                    }
                }
                pile in tableauRange() -> {
                    if (!it.faceUp) {
                        card.c0(dragListener)
                    } else {
                        card.o(dragListener)
                    }
                }
                pile in foundationRange() -> {
                    if (it.index != state.pileSize(it.pile) - 1) {
                        card.c0(dragListener)
                    } else {
                        card.o(dragListener)
                    }
                }
            }
            card.c0(clickListener)
            card.cardSize = CardLayout.cardSize
            // In win mode, cards at or above dealIndex have already been sent off and are left out
            // of placement. The rest stay at their layout positions.
            if (isDragging) {
                if (i >= dealIndex) {
                    card.p0(false)
                    card.flying = false
                } else {
                    card.p0(true)
                    val pos = CardLayout.position(it.pile, it.index, state.pileSize(it.pile), state.hiddenCount(it.pile))
                    card.j0(getFirstFloat(pos), getSecondFloat(pos))
                }
            } else {
                card.p0(true)
                val pos = CardLayout.position(it.pile, it.index, state.pileSize(it.pile), state.hiddenCount(it.pile))
                val x = getFirstFloat(pos)
                val y = getSecondFloat(pos)
                if (animation) {
                    card += Actions.j(x, y, animationDuration, moveInterpolation)
                } else {
                    card.j0(x, y)
                }
            }
        }

        state.cardAt(0, 0)?.also {
            val card = getCard(it.suit.value, it.rank.value)
            card.o(clickListener)
        }

        // Card backs go to piles 8 to 11, the indices whose top cards set the suit order in win
        // mode.
        for (i in 1..4) {
            val pos = CardLayout.position(i + 7, 0, 0, 0)
            val cardBack = getCardBack(i)
            cardBack.active = true
            cardBack.cardSize = CardLayout.cardSize
            cardBack.j0(getFirstFloat(pos), getSecondFloat(pos))
        }

        if (state.canReset) {
            val pos = CardLayout.position(0, 0, 0, 0)
            resetButton.run {
                cardSize = CardLayout.cardSize
                j0(getFirstFloat(pos), getSecondFloat(pos))
                active = true
                o(clickListener)
            }
        } else {
            resetButton.run {
                active = false
                c0(clickListener)
            }
        }

        toolbar?.undoButton?.r1(!state.canUndo)

        undoButton.disabled = !state.canUndo

        updateScoreText(state)
    }

    /**
     * Returns the first pile in the given order that the current state accepts, or -1 if none
     * does. Requires stateValue to be set.
     */
    fun checkDropPositions(card: Card, positions: IntArray): Int {
        positions.forEach {
            if (stateValue!!.canMove(
                    stateValue!!.findCard(card.suit.value, card.rank.value),
                    it
                )
            ) {
                return it
            }
        }
        return -1
    }

    /**
     * Sends a copy of the card's state with only the pile changed, tagged with the current seq.
     * Sound plays only after the move passes canMove. The lock is reentrant, so calling this from
     * dragStop while it is held is allowed.
     */
    fun moveCard(card: Card, number: Int): Boolean {
        stateLock.withLock {
            val state = stateValue ?: return false
            if (!state.canMove(state.findCard(card.suit.value, card.rank.value), number)) return false
            SoundManager.getSoundPlayer().playSound(SoundEffect.CARD_SLIDE)
            val from = stateValue!!.findCard(card.suit.value, card.rank.value).copy()
            from.pile = number
            LogicManager.instance.newMessage(CardMoveMessage(from, stateValue!!.seq))
        }
        return true
    }

    fun autoMoveCard(card: Card, cardState: CardState) {
        // The target is looked up under the lock, which is then released. moveCard locks again and
        // rechecks legality against whatever state is current by then.
        val target = stateLock.withLock {
            val state = stateValue ?: return
            state.findTarget(cardState)
        }
        if (target == -1) return
        moveCard(card, target)
    }

    private fun startDealing(state: GameState) {
        autoWin = true
        dealNextCard(state)
        scheduleDeal(state)
    }

    /**
     * Clears the saved game, then reports the win. Both the epoch time and the duration are whole
     * seconds: winTime - startTime = 95,400 ms plus pausedTime = 30,000 ms gives 125. When the
     * callback completes, it shows the menu once (keyed by name), and dismissing it starts a new
     * game.
     */
    fun toggleAutoWin() {
        GameState.clearSaved()
        stateLock.withLock {
            val callbacks = gameCallbacks
            if (callbacks != null) {
                val id = stateValue!!.id
                val winTime = this.winTime
                val millisPerSecond = 1000L
                callbacks.onGameWon(
                    id,
                    (winTime / millisPerSecond).toInt(),
                    ((winTime - startTime + pausedTime) / millisPerSecond).toInt(),
                    stateValue!!.score,
                    stateValue!!.moveCount,
                    stateValue!!.config
                ) {
                    clearStage()
                    if (stage.f0().F0<Actor>("newGameDialog") == null) {
                        val dialog = MainMenu(bundle, Scene2DSkin.defaultSkin)
                        scene2d.storeActor(dialog)
                        dialog.h0("newGameDialog")
                        dialog.setDismissCallback { startGame() }
                        dialog.show(stage)
                    }
                    SoundManager.getSoundPlayer().playSound(SoundEffect.CLICK)
                }
            }
        }
    }

    private val touchListener = object : InputListener() {
        override fun touchDown(event: InputEvent?, x: Float, y: Float, pointer: Int, button: Int): Boolean {
            logger.debug { "touchListener.touchDown()" }
            if (isDragging) {
                toggleAutoWin()
                event?.o()
            }
            // Returning true keeps this listener receiving the rest of the touch.
            return true
        }
    }

    private val clickListener = object : ClickListener() {
        override fun clicked(event: InputEvent, x: Float, y: Float) {
            logger.debug { "clickListener.clicked()" }

            // Ignored while auto-play runs or during win mode.
            if (isBusy || isDragging) return

            when (val actor = event.d()) {
                is Card -> {
                    logger.debug { "clicked on $actor" }
                    requestMove()
                }
                is CardActor -> {
                    logger.debug { "clicked on reset" }
                    restartGame()
                }
                is ScalableMenuButton -> {
                    // Starts auto-play from the current state. The forced onState matches
                    // pendingMoveSeq immediately, so the first move is requested without waiting
                    // for a new state.
                    isBusy = true
                    stateLock.withLock {
                        pendingMoveSeq = stateValue!!.seq
                        onState(stateValue!!, true)
                    }
                }
                is GameButton -> {
                    when (actor.D()) {
                        "undo" -> {
                            if (actor.disabled) return
                            requestUndo()
                        }
                        "new" -> {
                            // Only one menu at a time, found by its name. The game stays paused
                            // while it is open and resumes when it is dismissed.
                            if (stage.f0().F0<Actor>("newGameDialog") == null) {
                                val dialog = MainMenu(bundle, Scene2DSkin.defaultSkin)
                                scene2d.storeActor(dialog)
                                dialog.setDismissCallback { resume() }
                                dialog.h0("newGameDialog")
                                dialog.show(stage)
                                pause()
                            }
                        }
                        else -> return
                    }
                    // Reached only for the "undo" and "new" buttons, and not for a disabled undo.
                    SoundManager.getSoundPlayer().playSound(SoundEffect.CLICK)
                }
            }
        }
    }

    private val dragListener = object : DragListener() {
        val dragStartPositions = HashMap<Card, Pair<Float, Float>>()

        init {
            r(0f)
        }

        // a release without movement moves the card to its best pile
        override fun touchUp(event: InputEvent, x: Float, y: Float, pointer: Int, button: Int) {
            val card = event.d() as Card
            if (event.w() == p() && event.x() == q()) {
                // Tap-to-move runs only when it is enabled and neither win mode nor auto-play is
                // active. Otherwise the tap ends here without reaching super.touchUp.
                if (isTapToMoveEnabled() && !this@GameManager.isDragging && !isBusy) {
                    val cardState = stateLock.withLock {
                        val state = stateValue
                        if (state == null) {
                            l()
                            return
                        }
                        state.findCard(card.suit.value, card.rank.value)
                    }
                    autoMoveCard(card, cardState)
                    l()
                    return
                }
                l()
                return
            }
            super.touchUp(event, x, y, pointer, button)
        }

        // drag: moves the dragged cards along with the pointer
        override fun m(event: InputEvent, x: Float, y: Float, pointer: Int) {
            // Each card keeps its offset from the pointer: a start of (100, 200) with the pointer
            // moved by (30, -10) gives (130, 190).
            dragStartPositions.keys.forEach {
                it.j0(
                    event.w() - p() + getFirstFloat(dragStartPositions[it]!!),
                    event.x() - q() + getSecondFloat(dragStartPositions[it]!!)
                )
            }
        }

        // drag start: remembers the start positions of the card and the cards lying on it
        override fun n(event: InputEvent, x: Float, y: Float, pointer: Int) {
            logger.debug { "dragListener.dragStart()" }

            // The positions from the previous drag are kept when a drag is refused.
            if (isBusy || this@GameManager.isDragging) return

            dragStartPositions.clear()

            val card = event.d() as Card

            dragStartPositions[card] = card.position()
            card.w0()

            var cardState = stateValue!!.findCard(card.suit.value, card.rank.value)
            // Only tableau drags carry the cards lying above. A waste or foundation card moves
            // alone. The loop ends at the first index with no card.
            if (cardState.pile !in tableauRange()) return
            while (true) {
                cardState = stateValue!!.cardAt(cardState.pile, cardState.index + 1) ?: return
                val next = getCard(cardState.suit.value, cardState.rank.value)
                next.w0()
                dragStartPositions[next] = next.position()
            }
        }

        // drag stop: drops the cards on a pile or sends them back
        override fun o(event: InputEvent, x: Float, y: Float, pointer: Int) {
            stateLock.withLock {
                if (stateValue == null) return
                // Reference positions for piles 0 to 11, using the top card's index, or 0 for an
                // empty pile.
                val startPositions = Array(12) { i ->
                    val top = stateValue!!.topCards[i]
                    CardLayout.position(i, top?.index ?: 0, stateValue!!.pileSize(i), stateValue!!.hiddenCount(i))
                }
                val card = event.d() as Card

                val positions = CardLayout.dropPositions(card.position(), startPositions)

                logger.debug { "dragStop()" }

                logger.debug { "positions: ${positions.contentToString()}" }

                val checkDropPositions = checkDropPositions(card, positions)

                logger.debug { "checkDropPositions() = $checkDropPositions" }

                // No pile accepts the card, so every dragged card animates back to its place in
                // the current state.
                if (checkDropPositions == -1) {
                    logger.debug { "card.position: ${card.position()}" }
                    logger.debug { "card is going back to start position" }
                    dragStartPositions.keys.forEach {
                        val cardState = stateValue!!.findCard(
                            it.suit.value,
                            it.rank.value
                        )
                        val startPos = CardLayout.position(
                            cardState.pile,
                            cardState.index,
                            stateValue!!.pileSize(cardState.pile),
                            stateValue!!.hiddenCount(cardState.pile)
                        )
                        it += Actions.j(
                            getFirstFloat(startPos),
                            getSecondFloat(startPos),
                            animationDuration,
                            moveInterpolation
                        )
                    }
                } else {
                    moveCard(card, checkDropPositions)
                }
            }
        }
    }

    fun getTouchListener(): InputListener = touchListener

    fun attachView(gameScreen: GameScreen) {
        this.gameScreen = gameScreen

        stage = gameScreen.stage

        bundle = gameScreen.assets

        gameCallbacks = gameScreen.callbacks

        // Each lookup aborts attachment if its actor is missing. Listeners, layout and the state
        // collector are then not set up.
        cardsGroup = stage.f0().F0<c.e.a.a.b.a_2>("cards") ?: return
        cardPhs = stage.f0().F0<c.e.a.a.b.a_2>("cardphs") ?: return
        toolbar = stage.f0().F0<GameToolbar>("toolbar") ?: return
        resetButton = stage.f0().F0<CardActor>("reset") ?: return
        newGameButton = stage.f0().F0<GameButton>("new") ?: return
        undoButton = stage.f0().F0<GameButton>("undo") ?: return
        autoWinButton = stage.f0().F0<ScalableMenuButton>("auto-win") ?: return

        undoButton.o(clickListener)
        newGameButton.o(clickListener)
        autoWinButton!!.o(clickListener)

        stage.f0().o(touchListener)

        // The layout is sized before any state is collected, so the first placement uses current
        // dimensions.
        update(stage.i0(), stage.d0())

        LogicManager.instance.setStateChannel(stateFlow)

        // States are applied one at a time in channel order. Up to 50 can wait in the buffer.
        KtxAsync.launch {
            for (state in stateFlow) {
                onState(state)
            }
        }
    }

    /**
     * True if any dialog named "<name>Dialog" is currently on the stage.
     */
    fun dismissedCheck() = dialogNames().any { name ->
        stage.f0().F0<BaseDialog>("${name}Dialog") != null
    }

    /**
     * A saved game, when one exists, is requested through LoadOrNewMessage. Both paths use the
     * same two preference flags.
     */
    fun loadOrNewGame() {
        logger.debug { "loadOrNewGame()" }
        resetGame()
        if (GameState.canLoad()) {
            logger.debug { "State.canLoad = true" }
            LogicManager.instance.newMessage(
                LoadOrNewMessage(
                    prefs["tree_cards", false],
                    prefs["hard_mode", false]
                )
            )
        } else {
            logger.debug { "State.canLoad = false" }
            LogicManager.instance.newMessage(
                NewGameMessage(
                    prefs["tree_cards", false],
                    prefs["hard_mode", false]
                )
            )
        }
    }

    /**
     * shownTime of -1 forces the zero timer to be redrawn on the next update.
     */
    fun resetGame() {
        stateLock.withLock {
            clearStage()
            stateValue = null
            startTime = 0
            winTime = 0
            pausedTime = 0L
            setShownTime(-1L)
            isPaused = false
            dealIndex = -1
            winSeq = -1
        }
    }

    /**
     * The deal loop queues itself on stage.f0(), so dropping that actor's queued actions here is
     * what ends it. The lists are copied before the removal loops run.
     */
    fun clearStage() {
        isDragging = false
        autoWin = false
        val actions = ArrayList<Action>()
        actions.addAll(stage.f0().y())
        actions.forEach { stage.f0().a0(it) }
        allCards().forEach { card ->
            card.p0(false)
            card.flying = false
            val cardActions = ArrayList<Action>()
            cardActions.addAll(card.y())
            cardActions.forEach { card.a0(it) }
        }
    }

    fun newGame() {
        resetGame()
        LogicManager.instance.newMessage(RestartGameMessage())
    }

    /**
     * This folds the running time into pausedTime and restarts startTime at now, so the shown
     * total stays the same. For example, pausedTime 10,000 with startTime 5,000 ms ago becomes
     * 15,000 with startTime = now. The timer is drawn once more before isPaused stops updates.
     */
    fun pause() {
        if (isDragging) return
        if (isPaused) return
        logger.debug { "pause()" }
        stateLock.withLock { if (stateValue == null) return }
        updateTimer()
        isPaused = true
        val currentTimeMillis = System.currentTimeMillis()
        val elapsed = currentTimeMillis - startTime
        // A clock that moved backwards would give a negative elapsed time, so it is not added.
        if (elapsed > 0L) {
            pausedTime += elapsed
        }
        startTime = currentTimeMillis
        logger.debug {
            "pause(): stateTime updated (${formatDuration(pausedTime)}) (added ${formatDuration(elapsed)}) now time is ${formatDuration(pausedTime)}"
        }
        LogicManager.instance.newMessage(PauseMessage())
    }

    fun resume() {
        if (isDragging) return
        if (!isPaused) return
        logger.debug { "resume()" }
        stateLock.withLock { if (stateValue == null) return }
        isPaused = false
        val old = startTime
        // Starting from now leaves the paused interval out of the total.
        startTime = System.currentTimeMillis()
        updateTimer()
        logger.debug { "resume(): startTime updated! (added ${formatDuration(startTime - old)}) now time is ${formatDuration(pausedTime)}" }
        LogicManager.instance.newMessage(ResumeMessage())
    }

    fun update(width: Float, height: Float) {
        logger.debug { "update($width, $height)" }
        CardLayout.update(width, height)
        // In win mode the frame buffer depends on the screen size, so it is rebuilt.
        if (isDragging) {
            gameScreen.resetFrameBuffer()
        }
        if (::stage.isInitialized) {
            toolbar?.let {
                it.p0(true)
                it.T0(CardLayout.toolbarWidth)
                it.S0(CardLayout.toolbarHeight)
                it.j0(0f, height - CardLayout.toolbarHeight)
            }
            for (name in dialogNames()) {
                val dialog = stage.f0().F0<BaseDialog>(name + "Dialog")
                if (dialog != null) {
                    dialog.T0(width)
                    dialog.S0(height)
                }
            }
            // Portrait uses the toolbar's buttons. Landscape uses the bottom pair, each half the
            // width, with undo on the left and new game on the right.
            if (CardLayout.isPortrait) {
                newGameButton.p0(false)
                undoButton.p0(false)
                toolbar!!.undoButton.p0(true)
                toolbar!!.newGameButton.p0(true)
            } else {
                toolbar!!.newGameButton.p0(false)
                toolbar!!.undoButton.p0(false)
                newGameButton.p0(true)
                undoButton.p0(true)
                val halfWidth = width / 2f
                newGameButton.T0(halfWidth)
                newGameButton.S0(CardLayout.toolbarHeight)
                undoButton.T0(halfWidth)
                undoButton.S0(CardLayout.toolbarHeight)
                newGameButton.j0(width * 0.5f, CardLayout.bottomBarHeight / 2f - newGameButton.d() / 2f)
                undoButton.j0(0f, CardLayout.bottomBarHeight / 2f - undoButton.d() / 2f)
            }
        }
        val state = stateValue
        // This reapplies the current state without animation so cards match the new layout.
        if (state != null && ::cardsGroup.isInitialized) {
            onState(state, true)
        }
    }

    fun render(dt: Float) {
        val bundle = this.bundle
        // Nothing is drawn or timed until the bundle reports the language path.
        if (bundle == null || !bundle.K(Language.LANG.path)) {
            return
        }

        updateTimer()

        if (autoWin) {
            gameScreen.frameBuffer.run {
                R()
                gameScreen.batch.run {
                    gameScreen.projectionMatrix?.also { m0(it) }
                    R()
                    // The buffer is cleared only when needsClear is set, so drawings from earlier
                    // frames stay in it and build up behind the flying cards.
                    if (gameScreen.needsClear) {
                        ScreenUtils.clear(0f, 0f, 0f, 0f, true)
                        gameScreen.needsClear = false
                    }
                    for (card in allCards()) {
                        if (card.flying && card.U())
                            card.u(this, 1f)
                    }
                    l()
                }
                l()
            }

            if (::stage.isInitialized) {
                stage.Y().v(Color.a)
                stage.Y().run {
                    stage.Z().f?.also {
                        m0(it)
                    }
                    R()
                    F(gameScreen.frameBuffer?.y(), 0f, 0f)
                    l()
                }
            }
        }
    }

    fun setAutoWin(autoWin: Boolean) {
        this.autoWin = autoWin
    }

    fun setShownTime(shownTime: Long) {
        this.shownTime = shownTime
    }

    fun restartGame(): Boolean {
        stateLock.withLock {
            val state = stateValue ?: return false
            if (!state.canReset) return false
            SoundManager.getSoundPlayer().playSound(SoundEffect.DEAL)
            LogicManager.instance.newMessage(ResetMessage(stateValue!!.seq))
        }
        return true
    }

    fun requestHint(): Boolean {
        stateLock.withLock {
            if (stateValue == null) return false
            LogicManager.instance.newMessage(RequestHintMessage())
        }
        return true
    }

    fun requestMove(): Boolean {
        stateLock.withLock {
            val state = stateValue ?: return false
            if (!state.canDraw) return false
            SoundManager.getSoundPlayer().playSound(SoundEffect.CARD_SLIDE)
            LogicManager.instance.newMessage(DrawMessage(stateValue!!.seq))
        }
        return true
    }

    fun requestUndo(): Boolean {
        stateLock.withLock {
            val state = stateValue ?: return false
            if (!state.canUndo) return false
            LogicManager.instance.newMessage(UndoMessage(stateValue!!.seq))
        }
        return true
    }

    /**
     * This resets the local state before asking for the new deal. bytes, when given, is passed
     * along unchanged.
     */
    fun startGame(
        bytes: ByteArray? = null,
        tree: Boolean = prefs["tree_cards", false],
        hard: Boolean = prefs["hard_mode", false]
    ) {
        resetGame()
        LogicManager.instance.newMessage(NewGameMessage(tree, hard, true, bytes))
    }
}
