package io.github.lorlevio.solitaire.ui

import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.scenes.scene2d.Actor
import com.badlogic.gdx.scenes.scene2d.ui.Image
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.scenes.scene2d.ui.Skin
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable
import f.h.a_2
import f.h.b_2
import f.h.e_2
import io.github.lorlevio.solitaire.layout.CardLayout

class ToggleButton(
    private val labelText: String,
    private val textureName: String,
    skin: Skin
) : c.e.a.a.b.a_2(),
    b_2 {

    private val background: Image
    private val label: Label
    private val iconButton: ImageButton
    var isSelected: Boolean = false
        set(value) {
            // Selected dims the label to translucent white. The field is written after P0(), so
            // anything P0() reads through isSelected still sees the old value.
            label.color = Color.valueOf(if (value) "#FFFFFF50" else "#FEFEFE")
            iconButton.r1(value)
            P0()
            field = value
        }

    init {
        N0(false)

        // The background always comes from the default skin's "blank", whatever skin is passed in.
        val defaultSkin = e_2.c.a()

        background = Image(defaultSkin.p("blank")).apply {
            this@ToggleButton.h(this)
            // Zero alpha: the background draws nothing.
            color = Color.valueOf("#FFFFFF00")
        }

        label = Label(labelText, skin, "default").apply {
            this@ToggleButton.h(this)
            B0(1)
            D0(CardLayout.instance.getPadding())
            color = Color.valueOf("#FEFEFE")
        }

        iconButton = a_2(skin, textureName).apply {
            this@ToggleButton.h(this)
            with(style) {
                if (a is TextureRegionDrawable) {
                    a = (a as TextureRegionDrawable).tint(Color.valueOf("#FEFEFE"))
                }
                if (e == null) {
                    // A missing e style gets a translucent tint of a.
                    e = (a as SpriteDrawable).tint(Color.valueOf("#FFFFFF50"))
                }
            }
        }
    }

    override fun <T : Actor> h(actor: T): T = super<b_2>.h(actor)

    override fun Q0() {
        val h = d()
        val w = c()
        // Padding scales with height, e.g. h = 50 gives 5.
        val padding = h * 0.1f
        // The icon is sized from CardLayout's top margin, not from this button's height.
        val iconSize = CardLayout.instance.getTopMargin() * 0.786f
        iconButton.l0(iconSize, iconSize)
        label.l0(label.c(), label.d())

        // Icon x is (w − finalWidth) / 2, with finalWidth covering the label, one padding and the
        // icon.
        val finalWidth = label.M() + padding + iconButton.M()
        iconButton.j0((w - finalWidth) / 2f, h / 2f - iconSize / 2f)
        label.j0(iconButton.N() + padding + iconButton.M() + padding, h / 2f - label.C() / 2f)

        background.l0(c(), d())
        background.j0(0f, 0f)
    }
}
