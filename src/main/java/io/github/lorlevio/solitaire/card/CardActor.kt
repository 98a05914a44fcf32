/*
 * Draws a card as three stacked children: a full-size front image, an inset highlight image and a
 * centred reset button. They are added through storeActor in that order, so later ones draw over
 * earlier ones. The card's size comes only from setCardSize, which fixes a 1 to 1.513 aspect.
 * layout() derives every child's size and position from those preferred sizes, and setCardEnabled
 * shows or hides the three children together.
 */
package io.github.lorlevio.solitaire.card

import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.scenes.scene2d.Actor
import com.badlogic.gdx.scenes.scene2d.ui.Image
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton
import com.badlogic.gdx.scenes.scene2d.ui.Skin
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable
import com.kotcrab.vis.ui.layout.FloatingGroup
import ktx.scene2d.KGroup
import ktx.scene2d.KImageButton
import ktx.scene2d.Scene2DSkin

/**
 * Card whose child actors are resized and placed in layout() from the card's current prefWidth and
 * prefHeight.
 */
class CardActor(skin: Skin = Scene2DSkin.defaultSkin) : FloatingGroup(), KGroup {

    private val frontImage: Image
    private val highlightImage: Image
    private val resetButton: ImageButton

    init {
        isTransform = false
        // Sets the preferred size before any child exists, giving 100 by 151.3 until setCardSize
        // is called again.
        setCardSize(100f)
        setPosition(-1000f, -1000f)

        frontImage = Image(skin.getDrawable("card_front")).apply {
            this@CardActor.storeActor(this)
            color = Color.valueOf("#017426")
        }

        highlightImage = Image(skin.getDrawable("card_front")).apply {
            this@CardActor.storeActor(this)
            color = Color.valueOf("#015b1eff")
        }

        resetButton = KImageButton(skin, "reset").apply {
            this@CardActor.storeActor(this)
            with(style) {
                // Only a TextureRegionDrawable can be tinted here; any other drawable type stays
                // untinted.
                if (up is TextureRegionDrawable) {
                    up = (up as TextureRegionDrawable).tint(Color.valueOf("#017426"))
                }
            }
        }
    }

    override fun <T : Actor> storeActor(actor: T): T = super<KGroup>.storeActor(actor)

    /**
     * For w = 100 and h = 151.3, reduce is about 7.69, so the highlight is about 84.6 by 135.9 and
     * sits at (7.69, 7.69). The icon is 78.6 square, placed at (10.7, 36.35).
     */
    override fun layout() {
        val w = prefWidth
        val h = prefHeight
        val reduce = w / 13f
        val iconSize = w * 0.786f
        frontImage.setSize(w, h)
        highlightImage.setSize(w - 2 * reduce, h - 2 * reduce)
        resetButton.setSize(iconSize, iconSize)
        frontImage.setPosition(0f, 0f)
        highlightImage.setPosition(reduce, reduce)
        resetButton.setPosition((w - iconSize) / 2, (h - iconSize) / 2)
    }

    fun setCardSize(size: Float) {
        prefWidth = size
        prefHeight = size * 1.513f
    }

    fun setCardEnabled(enabled: Boolean) {
        frontImage.setVisible(enabled)
        highlightImage.setVisible(enabled)
        resetButton.setVisible(enabled)
    }
}
