package io.github.lorlevio.solitaire.game2

import com.badlogic.gdx.backends.headless.HeadlessApplication
import io.github.lorlevio.solitaire.Headless
import io.github.lorlevio.solitaire.game.state.DrawMessage
import io.github.lorlevio.solitaire.game.state.NewGameMessage
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test

class LogicManagerTest {
    companion object {
        private lateinit var app: HeadlessApplication

        @BeforeClass @JvmStatic
        fun start() {
            app = Headless.start()
        }

        @AfterClass @JvmStatic
        fun stop() = Headless.stop(app)
    }

    @Test
    fun randomDealThenDrawTurnsOneCard() {
        val logic = LogicManager()
        logic.newMessage(NewGameMessage(false, true, true, null))
        val dealt = logic.getState()!!
        assertEquals(24, dealt.dealCards.size)
        logic.newMessage(DrawMessage(dealt.sequence))
        assertEquals(23, logic.getState()!!.dealCards.size)
        assertEquals(1, logic.getState()!!.drawnCards.size)
    }
}
