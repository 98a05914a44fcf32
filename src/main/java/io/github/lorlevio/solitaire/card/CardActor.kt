package io.github.lorlevio.solitaire.card

import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.scenes.scene2d.Actor
import com.badlogic.gdx.scenes.scene2d.ui.Image
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton
import com.badlogic.gdx.scenes.scene2d.ui.Skin
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable
import f.h.a_2
import f.h.b_2
import f.h.e_2

/**
 * Card whose child actors are resized and placed in Q0 from the card's current c() and d().
 */
class CardActor(skin: Skin = e_2.c.a()) : c.e.a.a.b.a_2(), b_2 {

    private val frontImage: Image
    private val highlightImage: Image
    private val resetButton: ImageButton

    init {
        N0(false)
        setCardSize(100f)
        j0(-1000f, -1000f)

        frontImage = Image(skin.p("card_front")).apply {
            this@CardActor.h(this)
            color = Color.valueOf("#017426")
        }

        highlightImage = Image(skin.p("card_front")).apply {
            this@CardActor.h(this)
            color = Color.valueOf("#015b1eff")
        }

        resetButton = a_2(skin, "reset").apply {
            this@CardActor.h(this)
            with(style) {
                // Only a TextureRegionDrawable is tinted; any other drawable type keeps its own
                // colours.
                if (a is TextureRegionDrawable) {
                    a = (a as TextureRegionDrawable).tint(Color.valueOf("#017426"))
                }
            }
        }
    }

    override fun <T : Actor> h(actor: T): T = super<b_2>.h(actor)

    override fun Q0() {
        val w = c()
        val h = d()
        // With w = 100: reduce ≈ 7.69, so the highlight gets w − 15.38 and offset 7.69 on both
        // axes. iconSize = 78.6, offset (100 − 78.6) / 2 = 10.7.
        val reduce = w / 13f
        val iconSize = w * 0.786f
        frontImage.l0(w, h)
        highlightImage.l0(w - 2 * reduce, h - 2 * reduce)
        resetButton.l0(iconSize, iconSize)
        frontImage.j0(0f, 0f)
        highlightImage.j0(reduce, reduce)
        resetButton.j0((w - iconSize) / 2, (h - iconSize) / 2)
    }

    fun setCardSize(size: Float) {
        T0(size)
        // Height is always 1.513 times the size, e.g. 100 → 151.3.
        S0(size * 1.513f)
    }

    fun setCardEnabled(bool: Boolean) {
        frontImage.p0(bool)
        highlightImage.p0(bool)
        resetButton.p0(bool)
    }
}
