/*
 * Connects the game logic to the scene2d table: requests go out to LogicManager as messages, and
 * the GameState objects it sends back are drawn, animated, scored and timed here. attachView finds
 * the named actors, wires the listeners, hands stateChannel to LogicManager and starts a coroutine
 * that passes each received state to onState. onState runs under stateLock and stores the result
 * in stateValue. The request methods and listeners read stateValue under the same lock and tag
 * their messages with its sequence. A won state starts win mode: the cards are reordered and flown
 * off one at a time into a frame buffer that render draws each frame, until a touch calls endWin.
 */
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
import io.github.lorlevio.solitaire.game.state.SaveMessage
import io.github.lorlevio.solitaire.game.state.ResetMessage
import io.github.lorlevio.solitaire.game.state.RestartGameMessage
import io.github.lorlevio.solitaire.game.state.ResumeMessage
import io.github.lorlevio.solitaire.game.state.UndoMessage
import io.github.lorlevio.solitaire.layout.CardLayout
import io.github.lorlevio.solitaire.layout.SoundManager
import io.github.lorlevio.solitaire.layout.tween.TweenActionsKt.createTweenX
import io.github.lorlevio.solitaire.layout.tween.TweenActionsKt.createTweenY
import io.github.lorlevio.solitaire.layout.easing.EasingCurvesKt.getCurves
import io.github.lorlevio.solitaire.layout.logging.GameScreen
import io.github.lorlevio.solitaire.assets.Language
import io.github.lorlevio.solitaire.assets.SoundEffect
import io.github.lorlevio.solitaire.assets.TextKey
import io.github.lorlevio.solitaire.assets.GameConfigKt.getScreens
import io.github.lorlevio.solitaire.assets.DurationFormatKt.formatDuration
import io.github.lorlevio.solitaire.assets.GameConfigKt.getFoundationRange
import io.github.lorlevio.solitaire.assets.GeometryUtilsKt.getFirstFloat
import io.github.lorlevio.solitaire.assets.GeometryUtilsKt.getSecondFloat
import io.github.lorlevio.solitaire.assets.GameConfigKt.isTapToMove
import io.github.lorlevio.solitaire.assets.Localizer
import io.github.lorlevio.solitaire.assets.GeometryUtilsKt.toFloatPair
import io.github.lorlevio.solitaire.assets.GameConfigKt.getTableauRange
import io.github.lorlevio.solitaire.assets.GameConfigKt.getWasteIndex
import io.github.lorlevio.solitaire.card.Card
import io.github.lorlevio.solitaire.card.CardActor
import io.github.lorlevio.solitaire.card.CardDeck.getCards
import io.github.lorlevio.solitaire.card.CardDeck.getCard
import io.github.lorlevio.solitaire.card.CardBackDeck.getCardBack
import io.github.lorlevio.solitaire.ui.ToggleButton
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
 * Reached through obtain. The private constructor leaves the companion as the only way to create
 * it, and nothing is drawn until attachView has found the stage's named actors.
 */
class GameManager private constructor() {

    companion object {

        /**
         * Created lazily by obtain. After clearInstance, the next obtain builds a fresh manager
         * with empty state, which needs attachView again.
         */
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

        /**
         * Creates the shared instance if needed, then attaches it to the screen's stage, assets
         * and host listener.
         */
        fun init(gameScreen: GameScreen) {
            obtain().attachView(gameScreen)
        }
    }

    /**
     * The host listener from gameScreen.listener. When it is null, no states are reported and
     * endWin opens the menu directly.
     */
    private var gameCallbacks: GameCallbacks? = null

    // region resources
    private lateinit var gameScreen: GameScreen

    private lateinit var stage: Stage

    private var assets: ktx.assets.async.AssetStorage? = null

    /**
     * onState does nothing until this is assigned. updateView also returns early unless this group
     * holds exactly 52 children.
     */
    private lateinit var cardsGroup: com.badlogic.gdx.scenes.scene2d.Group

    private lateinit var cardPlaceholders: com.badlogic.gdx.scenes.scene2d.Group

    /**
     * Holds the score and timer labels, plus the undo and new buttons used in landscape layout.
     */
    private var toolbar: GameToolbar? = null

    /**
     * Placed on the waste slot and enabled only when the state can recycle. A click on it reaches
     * clickListener as a CardActor and calls recycleWaste.
     */
    private lateinit var resetButton: CardActor

    /**
     * The portrait "new" button. clickListener uses its name "new" to open the menu.
     */
    private lateinit var newGameButton: ToggleButton

    /**
     * The portrait "undo" button. updateView marks it selected when undo is impossible, and
     * clickListener ignores a selected undo button.
     */
    private lateinit var undoButton: ToggleButton

    /**
     * Shown only while the state is solvable, not won and not auto-playing. A click starts the
     * auto-play loop in onState.
     */
    private var autoWinButton: ScalableMenuButton? = null

    // endregion

    private var startTime: Long = 0

    /**
     * Millisecond time when the win was detected. While it is nonzero, updateTimer counts up to it
     * instead of to the current time, which freezes the clock.
     */
    private var winTime: Long = 0
    /**
     * Milliseconds already played before the current startTime. It is seeded from
     * state.elapsedTime and grows each time pause folds in the running span.
     */
    private var pausedTime: Long = 0

    /**
     * Set by the auto-win button and cleared when a won state arrives. While it is true, clicks,
     * drags and taps are ignored.
     */
    var isAutoPlaying = false

    var isWinMode = false

    /**
     * render draws the frame buffer only while this is true. startWinAnimation sets it, and
     * clearStage or setWinAnimating clears it.
     */
    private var isWinAnimating = false

    /**
     * While true, updateTimer leaves the label unchanged. pause sets it and resume clears it.
     */
    private var isPaused = false

    /**
     * The last state applied by onState. It is null before the first state and after resetGame,
     * and every request method returns false while it is null.
     */
    private var stateValue: GameState? = null

    /**
     * Buffered for up to 50 states. LogicManager receives it through setStateFlow, and the
     * coroutine in attachView drains it in order.
     */
    private val stateChannel = Channel<GameState>(50)

    /**
     * Fair and reentrant. Reentrancy lets clickListener call onState, and dragStop call moveCard
     * and findDropPile, while the lock is already held.
     */
    private val stateLock = ReentrantLock(true)

    /**
     * Supplies the "tree_cards" and "hard_mode" flags, both false when unset, for new and loaded
     * games.
     */
    private val prefs = Gdx.app.getPreferences("solitaire-prefs")

    /**
     * Used both for card moves in updateView and for sending dragged cards back.
     */
    private val moveInterpolation: Interpolation.PowOut = Interpolation.pow5Out

    /**
     * Length in seconds of each card move. It is also the delay before the win flight starts, so
     * the final move can finish first.
     */
    private val animationDuration = .4f

    /**
     * Milliseconds the auto player waits before asking for each move.
     */
    private val autoPlayDelay: Long = 50

    // sequence number of the state the automatic player is waiting for
    private var pendingMoveSeq = -1

    /**
     * Sequence of the state that started win mode. A won state with the same sequence, such as the
     * forced redraw from update, does not restart the animation.
     */
    private var winSeq = -1
    /**
     * Index into state.cards of the card most recently sent flying. It counts down from 52, and
     * updateView hides every card at or above it.
     */
    private var flyIndex = -1

    /**
     * Seconds each card spends flying to its end point.
     */
    private val flyDuration = 2.5f

    /**
     * Seconds between launches of successive flying cards.
     */
    private val flyDelay = 1f

    /**
     * Last millisecond value written to the timer label, so unchanged values aren't set again. A
     * value of -1 forces the next updateTimer call to write the label.
     */
    private var shownTime = -1L

    /**
     * Picks one of the curves from getCurves at random for a card's vertical motion, so the cards
     * fall differently.
     */
    private fun randomInterpolation(): Interpolation.BounceOut = getCurves().random()

    // sends the next card of the won game flying off the table
    private fun flyNextCard(state: GameState) {
        // Wraps past 0 back to 51, so once all 52 cards have flown the cycle starts again. Each
        // card was hidden after its flight, so it is shown and launched again.
        if (--flyIndex < 0) flyIndex = 52 - 1
        // Starts from the position the card's pile would give it. The card is drawn there before
        // tweening, whatever was on screen before.
        val cardState = state.cards[flyIndex]
        val card = getCard(cardState.suit.value, cardState.rank.value)
        card.flying = true
        card.setVisible(true)
        val from = CardLayout.instance.getCachedPosition(
            cardState.positionX,
            cardState.positionY,
            state.getNumCardsInX(cardState.positionX),
            state.getNumHiddenCardsIn(cardState.positionX)
        )
        card.setPosition(getFirstFloat(from), getSecondFloat(from))
        // X moves linearly to a random point in the right half of the layout: with width 800, the
        // target is 400 plus up to 400. Y falls to 0 along a random curve. Afterwards the card is
        // hidden and no longer drawn into the buffer.
        card += Actions.parallel(
            createTweenX(
                (Math.random() * (CardLayout.instance.getWidth() / 2f)).toFloat() + CardLayout.instance.getWidth() / 2f,
                flyDuration,
                Interpolation.linear
            ),
            createTweenY(0f, flyDuration, randomInterpolation())
        ) then Actions.run {
            card.setVisible(false)
            card.flying = false
        }
    }

    /**
     * Each run queues the next delayed run on the stage root, so a card is launched every flyDelay
     * seconds until clearStage removes the root's actions.
     */
    private fun scheduleNextFly(state: GameState) {
        stage.getRoot() += Actions.delay(flyDelay) then Actions.run {
            flyNextCard(state)
            scheduleNextFly(state)
        }
    }

    /**
     * Applies one state from the channel, or the current state again when forceUpdate is true. It
     * chooses between animated and instant drawing, enters win mode once per won sequence, reports
     * non-won states, drives auto play, and only at the end stores the state in stateValue.
     */
    private fun onState(state: GameState, forceUpdate: Boolean = false) {
        stateLock.withLock {
            val lastStateSeq = stateValue?.sequence
            GameManagerLog.getLogger().debug { "onState() seq = ${state.sequence}, lastStateSeq = $lastStateSeq" }
            // Returns before stateValue is set, so states that arrive before the view is attached
            // are dropped.
            if (!::cardsGroup.isInitialized) return
            // Starts the clock with the first state after resetGame.
            if (startTime == 0L) {
                startTime = System.currentTimeMillis()
            }
            // Takes over the elapsed time carried by the state, such as a loaded game's, on the
            // first state after reset. It stays 0 while the states carry 0.
            if (pausedTime == 0L) {
                pausedTime = state.elapsedTime
            }

            // A first state (lastStateSeq null) or a forced update is placed without animation.
            // Otherwise the choice depends on the sequence: with a last sequence of 5, state 6
            // animates a normal step, 5 redraws only if it differs by equals, and 3 or 9 redraws
            // with animation.
            if (lastStateSeq != null && !forceUpdate) {
                // The expected next state. Only a deal event also plays the deal sound.
                if (state.sequence == lastStateSeq + 1) {
                    GameManagerLog.getLogger().debug { "state.event = ${state.lastEvent}" }
                    if (state.lastEvent is DealEvent) {
                        updateView(state, true)
                        SoundManager.Companion.getInstance().playSound(SoundEffect.DEAL)
                    } else {
                        updateView(state, true)
                    }
                } else if (state.sequence <= lastStateSeq + 1 && state.sequence >= lastStateSeq) {
                    if (state.sequence == lastStateSeq) {
                        GameManagerLog.getLogger().debug { "state.seq == lastStateSeq = ${state.sequence}" }
                        if (state != stateValue) {
                            GameManagerLog.getLogger().debug { "state != this.state updateing view..." }
                            updateView(state, true)
                        }
                    }
                } else {
                    GameManagerLog.getLogger().debug { "state is not sync updating view..." }
                    updateView(state, true)
                }
            } else {
                updateView(state)
            }

            if (state.isWon) {
                GameManagerLog.getLogger().debug { "if(state.seq (${state.sequence})  !=  winStateSeq ($winSeq))" }
                // Repeated deliveries of the same won sequence skip this setup.
                if (state.sequence != winSeq) {
                    GameManagerLog.getLogger().debug { "WIN_MODE = true" }
                    winTime = System.currentTimeMillis()
                    // From here on isWinMode is set: clicks, drags, pause and resume are
                    // ignored, and any touch ends the game through endWin.
                    isWinMode = true

                    winSeq = state.sequence

                    // flyNextCard decrements before reading, so the first card sent off is index
                    // 51.
                    flyIndex = 52
                    // The !! requires columns 8 to 11 each to hold a card, which the loop below
                    // uses to fix the suit order.
                    val suitOrder = arrayOf(
                        state.columns[11]!!.suit.value,
                        state.columns[10]!!.suit.value,
                        state.columns[9]!!.suit.value,
                        state.columns[8]!!.suit.value
                    )

                    // This rebuilds the state's own list, which also becomes stateValue, in
                    // rank-major order of the suits of top cards 11, 10, 9 and 8. Index = (rank -
                    // 1) * 4 + suit position: rank 13 of the suit from columns[8] lands at 3 * 1
                    // + 48 = 51, so the highest ranks fly first.
                    state.cards.clear()

                    for (rank in 1..13) {
                        for (suit in suitOrder) {
                            state.cards.add(state.getCardByTypeValue(suit, rank))
                        }
                    }

                    // Prepares the buffer that render draws the flying cards into.
                    gameScreen.initFrameBuffer()

                    // Waits one move duration so the winning move finishes before the first card
                    // flies.
                    stage.getRoot() += Actions.delay(animationDuration) then Actions.run { startWinAnimation(state) }
                }
            } else {
                // Reported with the current time in epoch seconds. Won states are reported through
                // endWin instead.
                gameCallbacks?.onStateUpdated(state.gameId, (System.currentTimeMillis() / 1000).toInt(), state.encodeInitialCards())
            }

            // Auto-play loop: each state whose seq matches pendingMoveSeq advances the counter and
            // asks for one more move after autoPlayDelay ms. A won state ends the loop.
            if (isAutoPlaying && pendingMoveSeq == state.sequence) {
                // Advances to the sequence expected after the move requested here. For example,
                // state 7 matches, pendingMoveSeq becomes 8, and the loop continues when
                // LogicManager's next state, 8, arrives.
                pendingMoveSeq++
                if (state.isWon) {
                    // A won state stops auto play.
                    isAutoPlaying = false
                    pendingMoveSeq = -1
                } else {
                    // Runs after the lock is released. By the time the delay ends, stateValue
                    // holds this state, unless a newer one arrived, and the request methods check
                    // against it.
                    KtxAsync.launch {
                        delay(autoPlayDelay)
                        GameManagerLog.getLogger().debug { "BasicAI.instance.nextMove(state)" }
                        // Each result type is routed to the same method a user action would use. A
                        // result of any other type sends nothing.
                        when (val move = SimpleMoveFinder.instance.nextMove(state)) {
                            is CardMoveMessage -> {
                                // The suggested card state's positionX is the target pile.
                                moveCard(getCard(move.card.suit.value, move.card.rank.value), move.card.positionX)
                            }
                            is DrawMessage -> {
                                requestDraw()
                            }
                            is ResetMessage -> {
                                recycleWaste()
                            }
                            is UndoMessage -> {
                                requestUndo()
                            }
                        }
                    }
                }
            }

            // Stored last, so every comparison above still saw the previous state.
            stateValue = state
        }
    }

    /**
     * Writes the localized score, with 0 when there is no state, through the language bundle.
     * Nothing is written when there is no toolbar or score label.
     */
    private fun updateScoreText(state: GameState?) {
        val score = state?.score ?: 0
        GameManagerLog.getLogger().debug { "showing score... $score" }
        toolbar?.scoreLabel?.setText(
            assets?.get(Language.LANG.bundle)?.let { Localizer.localize(it, TextKey.score, String.format("%d", score)) }
        )
    }

    /**
     * Called each frame from render and from pause and resume. Before a game starts it shows zero
     * once. Otherwise it shows (winTime or now) - startTime + pausedTime: with startTime 10,000,
     * now 70,000 and pausedTime 30,000, the label reads 90,000 ms.
     */
    private fun updateTimer() {
        if (isPaused) return
        if (startTime == 0L) {
            if (shownTime != 0L) {
                toolbar?.timerLabel?.setText(
                    assets?.get(Language.LANG.bundle)?.let { Localizer.localize(it, TextKey.time, formatDuration(0L)) }
                )
                shownTime = 0L
            }
        } else {
            val time = (if (winTime == 0L) System.currentTimeMillis() else winTime) - startTime + pausedTime
            if (time == shownTime) return
            toolbar?.timerLabel?.setText(
                assets?.get(Language.LANG.bundle)?.let { Localizer.localize(it, TextKey.time, formatDuration(time)) }
            )
            shownTime = time
        }
    }

    /**
     * Rebuilds the table from a state. It cancels running card actions, reorders the card group to
     * match state.cards, and sets each card's face, listeners, size and position, moving or
     * animating it. It then places the foundation backs and reset button, updates the undo buttons
     * and refreshes the score.
     */
    private fun updateView(state: GameState, animation: Boolean = false) {
        GameManagerLog.getLogger().debug { "updateView(animation = $animation)" }
        // The group is refilled from state.cards below, so it holds 52 children only while states
        // list 52 cards.
        if (cardsGroup.getChildren().size != 52) {
            return
        }

        if (isAutoPlaying || state.isWon || !state.canSolve()) {
            autoWinButton?.setVisible(false)
        } else {
            // Centered across the layout width and halfway up the table, above the bottom margin.
            autoWinButton?.run {
                layout()
                setPosition(
                    CardLayout.instance.getWidth() * .5f - getPrefWidth() * .5f,
                    CardLayout.instance.getBottomMargin() + CardLayout.instance.tableHeight * .5f - getPrefHeight() * .5f
                )
                setVisible(true)
            }
        }

        // Cancels earlier moveTo actions so they can't pull cards away from the positions set
        // below. The copy is needed because removeAction changes the card's own action array while
        // it is being iterated.
        getCards().forEach { card ->
            val actions = ArrayList<Action>()
            actions.addAll(card.getActions())
            actions.forEach { card.removeAction(it) }
        }

        // Children are added in state.cards order, so cards later in the list are drawn on top.
        cardsGroup.getChildren().clear()

        state.cards.forEach {
            cardsGroup.getChildren().add(getCard(it.suit.value, it.rank.value))
        }

        state.cards.forEachIndexed { i, cardState ->
            val card = getCard(cardState.suit.value, cardState.rank.value)
            card.setFaceUp(cardState.isFaceUp)
            val pile = cardState.positionX
            when {
                pile == getWasteIndex() -> {
                    // In the waste, only the card with positionY above 0 and equal to the pile's
                    // count can be dragged. With a count of 3, that is the card at positionY 3.
                    if (cardState.positionY > 0 && cardState.positionY == state.getNumCardsInX(getWasteIndex())) {
                        card.addListener(dragListener)
                    } else {
                        card.removeListener(dragListener)
                    }
                }
                pile in getTableauRange() -> {
                    // Face-up tableau cards are draggable, so the cards on top of them can move
                    // with them as a stack.
                    if (!cardState.isFaceUp) {
                        card.removeListener(dragListener)
                    } else {
                        card.addListener(dragListener)
                    }
                }
                pile in getFoundationRange() -> {
                    // Only the top foundation card is draggable. With 4 cards in the pile, that is
                    // positionY 3.
                    if (cardState.positionY != state.getNumCardsInX(cardState.positionX) - 1) {
                        card.removeListener(dragListener)
                    } else {
                        card.addListener(dragListener)
                    }
                }
            }
            // Taken off every card here. Only the waste card at positionY 0 gets it back below.
            card.removeListener(clickListener)
            card.setCardSize(CardLayout.instance.getCardWidth())
            // In win mode, cards at or above flyIndex have already been sent off and are left out
            // of placement. The rest stay at their layout positions.
            if (isWinMode) {
                if (i >= flyIndex) {
                    card.setVisible(false)
                    card.flying = false
                } else {
                    card.setVisible(true)
                    val pos = CardLayout.instance.getCachedPosition(cardState.positionX, cardState.positionY, state.getNumCardsInX(cardState.positionX), state.getNumHiddenCardsIn(cardState.positionX))
                    card.setPosition(getFirstFloat(pos), getSecondFloat(pos))
                }
            } else {
                card.setVisible(true)
                val pos = CardLayout.instance.getCachedPosition(cardState.positionX, cardState.positionY, state.getNumCardsInX(cardState.positionX), state.getNumHiddenCardsIn(cardState.positionX))
                val x = getFirstFloat(pos)
                val y = getSecondFloat(pos)
                // Animated moves run from wherever the card is now, which is what slides dropped
                // or dragged cards into place.
                if (animation) {
                    card += Actions.moveTo(x, y, animationDuration, moveInterpolation)
                } else {
                    card.setPosition(x, y)
                }
            }
        }

        // Clicking this card reaches clickListener as a Card, which requests a draw.
        state.getPosition(getWasteIndex(), 0)?.also {
            val card = getCard(it.suit.value, it.rank.value)
            card.addListener(clickListener)
        }

        // For i from 1 to 4, the backs go at piles 8 to 11, positioned as empty piles.
        for (i in 1..4) {
            val pos = CardLayout.instance.getCachedPosition(i + 7, 0, 0, 0)
            val cardBack = getCardBack(i)
            cardBack.setFaceVisible(true)
            cardBack.setCardSize(CardLayout.instance.getCardWidth())
            cardBack.setPosition(getFirstFloat(pos), getSecondFloat(pos))
        }

        // The reset button sits on the waste slot, and is enabled and clickable only while the
        // state allows recycling.
        if (state.canRecycle()) {
            val pos = CardLayout.instance.getCachedPosition(getWasteIndex(), 0, 0, 0)
            resetButton.run {
                setCardSize(CardLayout.instance.getCardWidth())
                setPosition(getFirstFloat(pos), getSecondFloat(pos))
                setCardEnabled(true)
                addListener(clickListener)
            }
        } else {
            resetButton.run {
                setCardEnabled(false)
                removeListener(clickListener)
            }
        }

        // Both undo buttons follow canUndo. The toolbar's is disabled, and the portrait one is
        // marked selected, which clickListener treats as disabled.
        toolbar?.undoButton?.setDisabled(!state.canUndo())

        undoButton.isSelected = !state.canUndo()

        updateScoreText(state)
    }

    /**
     * Returns the first pile in the given order that the current state accepts for this card, or
     * -1 if none does. Because dragStop passes piles in the order from sortByOverlap, that order
     * decides which legal pile wins. It needs a non-null stateValue.
     */
    fun findDropPile(card: Card, piles: IntArray): Int {
        piles.forEach { pile ->
            if (stateValue!!.canMoveCardTo(
                    stateValue!!.getCardByTypeValue(card.suit.value, card.rank.value),
                    pile
                )
            ) {
                return pile
            }
        }
        return -1
    }

    /**
     * Checks the move against the current state, plays the slide sound and sends a copy of the
     * card state with positionX set to the target. The copy leaves stateValue unchanged, and the
     * sequence tells LogicManager which state the move was made on. The view moves only when the
     * resulting state comes back through the channel. It returns false when there is no state or
     * the move is illegal.
     */
    fun moveCard(card: Card, pile: Int): Boolean {
        stateLock.withLock {
            val state = stateValue ?: return false
            if (!state.canMoveCardTo(state.getCardByTypeValue(card.suit.value, card.rank.value), pile)) return false
            SoundManager.Companion.getInstance().playSound(SoundEffect.CARD_SLIDE)
            val moved = state.getCardByTypeValue(card.suit.value, card.rank.value).copy()
            moved.positionX = pile
            LogicManager.getInstance().newMessage(CardMoveMessage(moved, state.sequence))
        }
        return true
    }

    /**
     * Takes the target pile from findDropColumn under the lock. moveCard is called after the lock
     * is released, and it checks legality again under its own lock.
     */
    fun autoMoveCard(card: Card, cardState: CardState) {
        val target = stateLock.withLock {
            val state = stateValue ?: return
            state.findDropColumn(cardState)
        }
        if (target == -1) return
        moveCard(card, target)
    }

    /**
     * Launches the first card at once, then one more every flyDelay seconds.
     */
    private fun startWinAnimation(state: GameState) {
        isWinAnimating = true
        flyNextCard(state)
        scheduleNextFly(state)
    }

    /**
     * Clears the saved game, then reports the win. Both the epoch time and the duration are whole
     * seconds: winTime - startTime = 95,400 ms plus pausedTime = 30,000 ms gives 125. When the
     * callback completes (at once when there is no host), it shows the menu once (keyed by name),
     * and dismissing it starts a new game.
     */
    fun endWin() {
        // The save is deleted before reporting, so a won game isn't offered again by
        // loadOrNewGame.
        GameState.Companion!!.deleteSaveFile()
        stateLock.withLock {
            val callbacks = gameCallbacks
            // clearStage also sets isWinMode to false, so touches after this no longer reach
            // endWin. The menu is opened only if no dialog named newGameDialog is already on the
            // stage.
            val onDone = {
                clearStage()
                if (stage.getRoot().findActor<Actor>("newGameDialog") == null) {
                    val dialog = MainMenu(assets!!, Scene2DSkin.defaultSkin)
                    scene2d.storeActor(dialog)
                    dialog.setName("newGameDialog")
                    dialog.setDismissCallback { startGame() }
                    dialog.show(stage)
                }
                SoundManager.Companion.getInstance().playSound(SoundEffect.CLICK)
            }
            if (callbacks != null) {
                // Whole-second values are taken from the local copy, using the same formula as the
                // timer: time is winTime - startTime + pausedTime.
                val winTime = this.winTime
                val millisPerSecond = 1000L
                callbacks.onGameWon(
                    stateValue!!.gameId,
                    (winTime / millisPerSecond).toInt(),
                    ((winTime - startTime + pausedTime) / millisPerSecond).toInt(),
                    stateValue!!.score,
                    stateValue!!.lastEventIndex,
                    stateValue!!.encodeInitialCards(),
                    onDone
                )
            } else {
                // With no host to report to, the menu opens at once.
                onDone()
            }
        }
    }

    /**
     * Attached to the stage root. Returning true claims the touch. In win mode, any touch ends the
     * win, and stop() ends that event's propagation.
     */
    private val touchListener = object : InputListener() {
        override fun touchDown(event: InputEvent?, x: Float, y: Float, pointer: Int, button: Int): Boolean {
            GameManagerLog.getLogger().debug { "touchListener.touchDown()" }
            if (isWinMode) {
                endWin()
                event?.stop()
            }
            return true
        }
    }

    /**
     * Shared by the waste card at positionY 0, the reset button, and the undo, new and auto-win
     * buttons. It dispatches on the type of the actor the listener is attached to, testing Card
     * before CardActor.
     */
    private val clickListener = object : ClickListener() {
        override fun clicked(event: InputEvent, x: Float, y: Float) {
            GameManagerLog.getLogger().debug { "clickListener.clicked()" }

            // During auto play or win mode, every click is ignored.
            if (isAutoPlaying || isWinMode) return

            when (val actor = event.getListenerActor()) {
                is Card -> {
                    GameManagerLog.getLogger().debug { "clicked on $actor" }
                    requestDraw()
                }
                is CardActor -> {
                    GameManagerLog.getLogger().debug { "clicked on reset" }
                    recycleWaste()
                }
                is ScalableMenuButton -> {
                    isAutoPlaying = true
                    stateLock.withLock {
                        pendingMoveSeq = stateValue!!.sequence
                        onState(stateValue!!, true)
                    }
                }
                is ToggleButton -> {
                    // Names come from the actors found in attachView. An unknown name, or a
                    // selected undo button, returns without the click sound.
                    when (actor.getName()) {
                        "undo" -> {
                            if (actor.isSelected) return
                            requestUndo()
                        }
                        "new" -> {
                            // Pauses the clock while the menu is open, and dismissing the menu
                            // resumes it. A second click while the dialog exists does nothing.
                            if (stage.getRoot().findActor<Actor>("newGameDialog") == null) {
                                val dialog = MainMenu(assets!!, Scene2DSkin.defaultSkin)
                                scene2d.storeActor(dialog)
                                dialog.setDismissCallback { resume() }
                                dialog.setName("newGameDialog")
                                dialog.show(stage)
                                pause()
                            }
                        }
                        else -> return
                    }
                    SoundManager.Companion.getInstance().playSound(SoundEffect.CLICK)
                }
            }
        }
    }

    /**
     * Added only to draggable cards by updateView. It carries either a single card or, for tableau
     * cards, the card and every card above it.
     */
    private val dragListener = object : DragListener() {
        // Cards in the current drag, mapped to their positions when the drag started. It is
        // cleared at each dragStart.
        val dragStartPositions = HashMap<Card, Pair<Float, Float>>()

        init {
            // A size of 0 makes any pointer movement count as a drag rather than a tap.
            setTapSquareSize(0f)
        }

        // a release without movement moves the card to its best pile
        override fun touchUp(event: InputEvent, x: Float, y: Float, pointer: Int, button: Int) {
            val card = event.getListenerActor() as Card
            // A release at exactly the touch-down stage point counts as a tap. cancel() ends the
            // touch, and skipping super.touchUp means no dragStop follows.
            if (event.getStageX() == getStageTouchDownX() && event.getStageY() == getStageTouchDownY()) {
                if (isTapToMove() && !this@GameManager.isWinMode && !isAutoPlaying) {
                    // Only the card state is read under the lock. autoMoveCard takes the lock
                    // itself.
                    val cardState = stateLock.withLock {
                        val state = stateValue
                        if (state == null) {
                            cancel()
                            return
                        }
                        state.getCardByTypeValue(card.suit.value, card.rank.value)
                    }
                    autoMoveCard(card, cardState)
                    cancel()
                    return
                }
                cancel()
                return
            }
            // A moved touch is finished by DragListener, which calls dragStop when a drag was in
            // progress.
            super.touchUp(event, x, y, pointer, button)
        }

        // drag: moves the dragged cards along with the pointer
        override fun drag(event: InputEvent, x: Float, y: Float, pointer: Int) {
            // Every card moves by the pointer's offset from touch-down. For example, touch-down at
            // (100, 200) and pointer at (130, 180) moves a card that started at (50, 400) to (80,
            // 380).
            dragStartPositions.keys.forEach {
                it.setPosition(
                    event.getStageX() - getStageTouchDownX() + getFirstFloat(dragStartPositions[it]!!),
                    event.getStageY() - getStageTouchDownY() + getSecondFloat(dragStartPositions[it]!!)
                )
            }
        }

        // drag start: remembers the start positions of the card and the cards lying on it
        override fun dragStart(event: InputEvent, x: Float, y: Float, pointer: Int) {
            GameManagerLog.getLogger().debug { "dragListener.dragStart()" }

            // No drag is set up during auto play or win mode.
            if (isAutoPlaying || this@GameManager.isWinMode) return

            dragStartPositions.clear()

            val card = event.getListenerActor() as Card

            dragStartPositions[card] = toFloatPair(card)
            card.toFront()

            var cardState = stateValue!!.getCardByTypeValue(card.suit.value, card.rank.value)
            // Cards outside the tableau are dragged alone.
            if (cardState.positionX !in getTableauRange()) return
            // Walks up the pile one positionY at a time until getPosition returns null. Each card
            // is brought to the front in turn, so the stack keeps its order above the dragged
            // card.
            while (true) {
                cardState = stateValue!!.getPosition(cardState.positionX, cardState.positionY + 1) ?: return
                val next = getCard(cardState.suit.value, cardState.rank.value)
                next.toFront()
                dragStartPositions[next] = toFloatPair(next)
            }
        }

        // drag stop: drops the cards on a pile or sends them back
        override fun dragStop(event: InputEvent, x: Float, y: Float, pointer: Int) {
            // Runs the whole drop under the lock, so stateValue can't change between choosing a
            // pile and sending the move.
            stateLock.withLock {
                if (stateValue == null) return
                // One entry for each of piles 0 to 11, placed at the top card's positionY, or at 0
                // for an empty pile.
                val pilePositions = Array(12) { i ->
                    val top = stateValue!!.columns[i]
                    CardLayout.instance.getCachedPosition(i, top?.positionY ?: 0, stateValue!!.getNumCardsInX(i), stateValue!!.getNumHiddenCardsIn(i))
                }
                val card = event.getListenerActor() as Card

                // Orders the pile indices by comparing the card's current position with the pile
                // positions. findDropPile then takes the first legal pile in that order.
                val nearestPiles = CardLayout.instance.sortByOverlap(toFloatPair(card), pilePositions)

                GameManagerLog.getLogger().debug { "dragStop()" }

                GameManagerLog.getLogger().debug { "positions: ${nearestPiles.contentToString()}" }

                val dropPile = findDropPile(card, nearestPiles)

                GameManagerLog.getLogger().debug { "checkDropPositions() = $dropPile" }

                // With no legal pile, each dragged card animates back to the place stateValue
                // gives it.
                if (dropPile == -1) {
                    GameManagerLog.getLogger().debug { "card.position: ${toFloatPair(card)}" }
                    GameManagerLog.getLogger().debug { "card is going back to start position" }
                    dragStartPositions.keys.forEach {
                        val cardState = stateValue!!.getCardByTypeValue(
                            it.suit.value,
                            it.rank.value
                        )
                        val startPos = CardLayout.instance.getCachedPosition(
                            cardState.positionX,
                            cardState.positionY,
                            stateValue!!.getNumCardsInX(cardState.positionX),
                            stateValue!!.getNumHiddenCardsIn(cardState.positionX)
                        )
                        it += Actions.moveTo(
                            getFirstFloat(startPos),
                            getSecondFloat(startPos),
                            animationDuration,
                            moveInterpolation
                        )
                    }
                } else {
                    // The cards stay where they were dropped until the resulting state arrives and
                    // updateView animates them into place.
                    moveCard(card, dropPile)
                }
            }
        }
    }

    fun getTouchListener(): InputListener = touchListener

    /**
     * Stores the screen's stage, assets and listener, then looks up the named actors. If any actor
     * is missing, it returns at that point, leaving the listeners unwired and the channel
     * unconnected.
     */
    fun attachView(gameScreen: GameScreen) {
        this.gameScreen = gameScreen

        stage = gameScreen.stage

        assets = gameScreen.assets

        gameCallbacks = gameScreen.listener

        cardsGroup = stage.getRoot().findActor<com.badlogic.gdx.scenes.scene2d.Group>("cards") ?: return
        cardPlaceholders = stage.getRoot().findActor<com.badlogic.gdx.scenes.scene2d.Group>("cardphs") ?: return
        toolbar = stage.getRoot().findActor<GameToolbar>("toolbar") ?: return
        resetButton = stage.getRoot().findActor<CardActor>("reset") ?: return
        newGameButton = stage.getRoot().findActor<ToggleButton>("new") ?: return
        undoButton = stage.getRoot().findActor<ToggleButton>("undo") ?: return
        autoWinButton = stage.getRoot().findActor<ScalableMenuButton>("auto-win") ?: return

        // All three buttons share clickListener, which tells them apart by type and name.
        undoButton.addListener(clickListener)
        newGameButton.addListener(clickListener)
        autoWinButton!!.addListener(clickListener)

        stage.getRoot().addListener(touchListener)

        // Lays out the table for the current stage size. Cards are redrawn here only if a state
        // has already arrived.
        update(stage.getWidth(), stage.getHeight())

        // The channel is handed over before the consumer starts. Each state is then passed to
        // onState in the order it was sent.
        LogicManager.getInstance().setStateFlow(stateChannel)

        KtxAsync.launch {
            for (state in stateChannel) {
                onState(state)
            }
        }
    }

    /**
     * True when the stage holds a dialog named after any of the screens from getScreens with
     * "Dialog" appended.
     */
    fun isDialogOpen() = getScreens().any { name ->
        stage.getRoot().findActor<BaseDialog>("${name}Dialog") != null
    }

    /**
     * Clears local game state first, then asks for the saved game when a save file exists, or for
     * a new game otherwise, with both using the preference flags.
     */
    fun loadOrNewGame() {
        GameManagerLog.getLogger().debug { "loadOrNewGame()" }
        resetGame()
        if (GameState.Companion!!.hasSaveFile()) {
            GameManagerLog.getLogger().debug { "State.canLoad = true" }
            LogicManager.getInstance().newMessage(
                LoadOrNewMessage(
                    prefs["tree_cards", false],
                    prefs["hard_mode", false],
                    true
                )
            )
        } else {
            GameManagerLog.getLogger().debug { "State.canLoad = false" }
            LogicManager.getInstance().newMessage(
                NewGameMessage(
                    prefs["tree_cards", false],
                    prefs["hard_mode", false],
                    true,
                    null
                )
            )
        }
    }

    /**
     * Under the lock, clears the stage and every timing and win marker. The next state is then
     * treated as the first: it is drawn without animation, starts the clock and seeds pausedTime.
     * A shownTime of -1 makes the next timer update write the label.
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
            flyIndex = -1
            winSeq = -1
        }
    }

    /**
     * The fly loop queues itself on stage.getRoot(), so dropping that actor's queued actions here is
     * what ends it. The lists are copied before the removal loops run.
     */
    fun clearStage() {
        // Leaving win mode here also stops touchListener from calling endWin.
        isWinMode = false
        isWinAnimating = false
        val actions = ArrayList<Action>()
        actions.addAll(stage.getRoot().getActions())
        actions.forEach { stage.getRoot().removeAction(it) }
        // Every card is hidden and stopped. The next updateView makes the cards in the state
        // visible again.
        getCards().forEach { card ->
            card.setVisible(false)
            card.flying = false
            val cardActions = ArrayList<Action>()
            cardActions.addAll(card.getActions())
            cardActions.forEach { card.removeAction(it) }
        }
    }

    /**
     * Resets local state before asking LogicManager to restart, so the restarted state is placed
     * as a first state.
     */
    fun restartGame() {
        resetGame()
        LogicManager.getInstance().newMessage(RestartGameMessage())
    }

    /**
     * Ignored in win mode, when already paused, or when there is no state. The return inside
     * withLock leaves pause entirely, and the lock is released. The label is refreshed before
     * isPaused is set, because updateTimer does nothing while paused.
     */
    fun pause() {
        if (isWinMode) return
        if (isPaused) return
        GameManagerLog.getLogger().debug { "pause()" }
        stateLock.withLock { if (stateValue == null) return }
        updateTimer()
        isPaused = true
        // Folds the running span into pausedTime. With startTime 10,000, now 40,000 and pausedTime
        // 5,000, pausedTime becomes 35,000 and startTime 40,000. A non-positive span adds nothing.
        val currentTimeMillis = System.currentTimeMillis()
        val elapsed = currentTimeMillis - startTime
        if (elapsed > 0L) {
            pausedTime += elapsed
        }
        startTime = currentTimeMillis
        GameManagerLog.getLogger().debug {
            "pause(): stateTime updated (${formatDuration(pausedTime)}) (added ${formatDuration(elapsed)}) now time is ${formatDuration(pausedTime)}"
        }
        LogicManager.getInstance().newMessage(PauseMessage())
    }

    /**
     * Restarting startTime at the current time leaves the paused span uncounted. Paused at 40,000
     * with 35,000 stored and resumed at 100,000, the label reads 36,000 one second later.
     */
    fun resume() {
        if (isWinMode) return
        if (!isPaused) return
        GameManagerLog.getLogger().debug { "resume()" }
        stateLock.withLock { if (stateValue == null) return }
        isPaused = false
        val oldStartTime = startTime
        startTime = System.currentTimeMillis()
        updateTimer()
        GameManagerLog.getLogger().debug { "resume(): startTime updated! (added ${formatDuration(startTime - oldStartTime)}) now time is ${formatDuration(pausedTime)}" }
        LogicManager.getInstance().newMessage(ResumeMessage())
    }

    /**
     * Called on resize. It updates CardLayout, rebuilds the frame buffer in win mode, places the
     * toolbar at the top and sizes open dialogs to the screen. It switches between the toolbar
     * buttons and the bottom pair, then forces onState with the current state. That forced onState
     * places the cards without animation and also reports non-won states to gameCallbacks again.
     */
    fun update(width: Float, height: Float) {
        GameManagerLog.getLogger().debug { "update($width, $height)" }
        CardLayout.instance.updateLayout(width, height)
        if (isWinMode) {
            gameScreen.initFrameBuffer()
        }
        if (::stage.isInitialized) {
            toolbar?.let {
                it.setVisible(true)
                it.setPrefWidth(CardLayout.instance.getWidth())
                it.setPrefHeight(CardLayout.instance.getTopMargin())
                it.setPosition(0f, height - CardLayout.instance.getTopMargin())
            }
            for (name in getScreens()) {
                val dialog = stage.getRoot().findActor<BaseDialog>(name + "Dialog")
                if (dialog != null) {
                    dialog.setPrefWidth(width)
                    dialog.setPrefHeight(height)
                }
            }
            // Landscape uses the toolbar's buttons. Portrait uses the bottom pair, each half the
            // width, with undo on the left and new game on the right.
            if (CardLayout.instance.isLandscape()) {
                newGameButton.setVisible(false)
                undoButton.setVisible(false)
                toolbar!!.undoButton.setVisible(true)
                toolbar!!.newButton.setVisible(true)
            } else {
                toolbar!!.newButton.setVisible(false)
                toolbar!!.undoButton.setVisible(false)
                newGameButton.setVisible(true)
                undoButton.setVisible(true)
                val halfWidth = width / 2f
                newGameButton.setPrefWidth(halfWidth)
                newGameButton.setPrefHeight(CardLayout.instance.getTopMargin())
                undoButton.setPrefWidth(halfWidth)
                undoButton.setPrefHeight(CardLayout.instance.getTopMargin())
                // With width 720, each button is 360 wide: undo at x 0 and new game at x 360, both
                // centered vertically in the bottom margin.
                newGameButton.setPosition(width * 0.5f, CardLayout.instance.getBottomMargin() / 2f - newGameButton.getPrefHeight() / 2f)
                undoButton.setPosition(0f, CardLayout.instance.getBottomMargin() / 2f - undoButton.getPrefHeight() / 2f)
            }
        }
        val state = stateValue
        // A forced update bypasses the sequence check, which would otherwise skip a state with the
        // current sequence.
        if (state != null && ::cardsGroup.isInitialized) {
            onState(state, true)
        }
    }

    /**
     * Runs each frame. It updates the timer, and during the win animation it draws the flying
     * cards into gameScreen's frame buffer, then draws that buffer over the stage at the origin.
     */
    fun render(dt: Float) {
        val assets = this.assets
        // Nothing is drawn or timed until the language bundle has loaded.
        if (assets == null || !assets.isLoaded(Language.LANG.bundle)) {
            return
        }

        updateTimer()

        if (isWinAnimating) {
            // Uses gameScreen's own batch and projection matrix for drawing into the buffer.
            gameScreen.frameBuffer?.run {
                begin()
                gameScreen.spriteBatch.run {
                    gameScreen.projectionMatrix?.also { setProjectionMatrix(it) }
                    begin()
                    // The buffer is cleared only when fboRecreating is set, so drawings from earlier
                    // frames stay in it and build up behind the flying cards.
                    if (gameScreen.fboRecreating) {
                        ScreenUtils.clear(0f, 0f, 0f, 0f, true)
                        gameScreen.fboRecreating = false
                    }
                    // Only cards that are flying and visible are drawn, so hidden and finished
                    // cards leave no new marks.
                    for (card in getCards()) {
                        if (card.flying && card.isVisible())
                            card.draw(this, 1f)
                    }
                    end()
                }
                end()
            }

            if (::stage.isInitialized) {
                // A white batch color draws the buffer texture untinted.
                stage.getBatch().setColor(Color.WHITE)
                stage.getBatch().run {
                    stage.getCamera().combined?.also {
                        setProjectionMatrix(it)
                    }
                    begin()
                    draw(gameScreen.frameBuffer?.getColorBufferTexture(), 0f, 0f)
                    end()
                }
            }
        }
    }

    fun setWinAnimating(isWinAnimating: Boolean) {
        this.isWinAnimating = isWinAnimating
    }

    /**
     * Passing -1 makes the next updateTimer call rewrite the label.
     */
    fun setShownTime(shownTime: Long) {
        this.shownTime = shownTime
    }

    /**
     * Sends a recycle request, with the deal sound, only when a state exists and allows recycling.
     * It returns whether the message was sent.
     */
    fun recycleWaste(): Boolean {
        stateLock.withLock {
            val state = stateValue ?: return false
            if (!state.canRecycle()) return false
            SoundManager.Companion.getInstance().playSound(SoundEffect.DEAL)
            LogicManager.getInstance().newMessage(ResetMessage(state.sequence))
        }
        return true
    }

    /**
     * Sends a save request only when a state exists.
     */
    fun requestSave(): Boolean {
        stateLock.withLock {
            if (stateValue == null) return false
            LogicManager.getInstance().newMessage(SaveMessage())
        }
        return true
    }

    /**
     * Sends a draw request, with the slide sound, only when the state still has cards to deal.
     */
    fun requestDraw(): Boolean {
        stateLock.withLock {
            val state = stateValue ?: return false
            if (!state.hasDealCards()) return false
            SoundManager.Companion.getInstance().playSound(SoundEffect.CARD_SLIDE)
            LogicManager.getInstance().newMessage(DrawMessage(state.sequence))
        }
        return true
    }

    /**
     * Sends an undo request tagged with the current sequence, only when the state allows undo.
     */
    fun requestUndo(): Boolean {
        stateLock.withLock {
            val state = stateValue ?: return false
            if (!state.canUndo()) return false
            LogicManager.getInstance().newMessage(UndoMessage(state.sequence))
        }
        return true
    }

    /**
     * The preference defaults are read at each call, so startGame() with no arguments, as after a
     * win, uses the current settings. Local state is reset before the new-game message is sent.
     */
    fun startGame(
        bytes: ByteArray? = null,
        tree: Boolean = prefs["tree_cards", false],
        hard: Boolean = prefs["hard_mode", false]
    ) {
        resetGame()
        LogicManager.getInstance().newMessage(NewGameMessage(tree, hard, true, bytes))
    }
}
