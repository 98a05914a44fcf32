/*
 * Shows a centred row made of an icon button followed by a text label, over a transparent
 * background image. Setting isSelected recolours the label, disables the icon button and requests
 * a new layout. The children are built once in init. layout() then sizes the icon from
 * CardLayout's top margin and the label from its preferred size, and centres the pair within the
 * group's preferred width.
 */
package io.github.lorlevio.solitaire.ui

import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.scenes.scene2d.Actor
import com.badlogic.gdx.scenes.scene2d.ui.Image
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.scenes.scene2d.ui.Skin
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable
import com.badlogic.gdx.utils.Align
import com.kotcrab.vis.ui.layout.FloatingGroup
import ktx.scene2d.KGroup
import ktx.scene2d.KImageButton
import ktx.scene2d.Scene2DSkin
import io.github.lorlevio.solitaire.layout.CardLayout

class ToggleButton(
    private val labelText: String,
    private val textureName: String,
    skin: Skin
) : FloatingGroup(),
    KGroup {

    private val background: Image
    private val label: Label
    private val iconButton: ImageButton
    var isSelected: Boolean = false
        set(value) {
            // Selected dims the label to translucent white. The field is written after
            // invalidate(), so anything invalidate() reads through isSelected still sees the old
            // value.
            label.color = Color.valueOf(if (value) "#FFFFFF50" else "#FEFEFE")
            iconButton.setDisabled(value)
            invalidate()
            field = value
        }

    init {
        setTransform(false)

        // The label and the icon use the skin passed in, but the background always comes from the
        // default Scene2D skin.
        val defaultSkin = Scene2DSkin.defaultSkin

        background = Image(defaultSkin.getDrawable("blank")).apply {
            storeActor(this)
            color = Color.valueOf("#FFFFFF00")
        }

        label = Label(labelText, skin, "default").apply {
            storeActor(this)
            setAlignment(Align.center)
            // The scale is read from CardLayout once, at construction, so the label does not
            // follow later padding changes.
            setFontScale(CardLayout.instance.getPadding())
            color = Color.valueOf("#FEFEFE")
        }

        iconButton = KImageButton(skin, textureName).apply {
            this@ToggleButton.storeActor(this)
            with(style) {
                if (up is TextureRegionDrawable) {
                    up = (up as TextureRegionDrawable).tint(Color.valueOf("#FEFEFE"))
                }
                // This runs after the up tint above, so the disabled drawable is built from the
                // already tinted up drawable.
                if (disabled == null) {
                    // A missing disabled drawable gets a translucent tint of up.
                    disabled = (up as SpriteDrawable).tint(Color.valueOf("#FFFFFF50"))
                }
            }
        }
    }

    override fun <T : Actor> storeActor(actor: T): T = super<KGroup>.storeActor(actor)

    /**
     * Uses the preferred size, not the actual size. For h = 50, w = 200, a top margin of 40 and a
     * label 60 wide: padding is 5 and the icon is 31.44 square, so finalWidth is 96.44. The icon
     * then lands at x 51.78 and the label at x 88.22.
     */
    override fun layout() {
        val h = prefHeight
        val w = prefWidth
        val padding = h * 0.1f
        val iconSize = CardLayout.instance.getTopMargin() * 0.786f
        iconButton.setSize(iconSize, iconSize)
        label.setSize(label.prefWidth, label.prefHeight)

        val finalWidth = label.width + padding + iconButton.width
        iconButton.setPosition((w - finalWidth) / 2f, h / 2f - iconSize / 2f)
        label.setPosition(iconButton.x + iconButton.width + padding, h / 2f - label.height / 2f)

        // The background follows the preferred size, so it matches the area the row is centred in.
        background.setSize(prefWidth, prefHeight)
        background.setPosition(0f, 0f)
    }
}
