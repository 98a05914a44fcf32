/*
 * Draws a button like MenuButton but sizes itself around its label: layout() measures the label,
 * grows an overlay by the padding and a background by a border, then stores the result as the
 * group's preferred size. The overlay's color swaps on each draw between a normal color and that
 * color with a new alpha, driven by the click listener's hover state. Padding and border follow
 * CardLayout's scale, and the padding can be changed through its setters. A click runs the Action
 * when one is set.
 */
package io.github.lorlevio.solitaire.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.kotcrab.vis.ui.layout.FloatingGroup;

import ktx.scene2d.KGroup;
import ktx.scene2d.Scene2DSkin;

import io.github.lorlevio.solitaire.layout.CardLayout;

public final class ScalableMenuButton extends FloatingGroup implements KGroup {

    private final Image background;
    private final Color normalColor;
    private final Color hoverColor;
    private final Image hoverOverlay;
    private final Label label;

    /**
     * Read from CardLayout once, when the button is built.
     */
    private float paddingX = 30 * CardLayout.instance.getScale();
    private float paddingY = 5 * CardLayout.instance.getScale();

    private ClickListener clickArea;

    private Action onClick;

    public ScalableMenuButton(String text, String bgColor, float alpha, Skin skin) {
        this.normalColor = Color.valueOf(bgColor);

        Color hover = this.normalColor.cpy();
        hover.a = alpha;
        this.hoverColor = hover;

        setTransform(false);

        // Background
        background = storeActor(new Image(Scene2DSkin.INSTANCE.getDefaultSkin().getDrawable("menu_button_bg")));
        background.setColor(Color.valueOf("#FFFFFF"));

        // Hover overlay
        hoverOverlay = new Image(skin, "menu_button_bg") {
            @Override
            public void draw(Batch batch, float parentAlpha) {
                Color color = getColor();
                ClickListener area = ScalableMenuButton.this.getClickArea();
                // Chosen on every draw from the hover state, so a color set on the overlay from
                // outside does not last; set copies the values, so neither stored color changes.
                color.set(area != null && area.isOver() ? hoverColor : normalColor);
                super.draw(batch, parentAlpha);
            }
        };
        hoverOverlay.setColor(getNormalColor());
        addActor(hoverOverlay);

        // Label
        label = storeActor(new Label(text, Scene2DSkin.INSTANCE.getDefaultSkin(), "default"));
        label.setAlignment(Align.center);
        label.setColor(Color.valueOf("#FFFFFF"));
        label.setFontScale(CardLayout.instance.getCornerRadius());

        // Click area
        clickArea = new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                Action onClick = ScalableMenuButton.this.getOnClick();
                if (onClick != null) {
                    onClick.invoke();
                }
            }
        };
        // Attached to the whole group, so its isOver also drives the overlay's hover color.
        addListener(clickArea);
    }

    @Override
    public void layout() {
        // With scale 1, default padding and a 100 by 20 label: overlay 160 by 30, background 164
        // by 34, label at (32, 7).
        float border = 2 * CardLayout.instance.getScale();

        label.setSize(label.getPrefWidth(), label.getPrefHeight());
        hoverOverlay.setSize(label.getWidth() + 2 * paddingX, label.getHeight() + 2 * paddingY);
        background.setSize(hoverOverlay.getWidth() + 2 * border, hoverOverlay.getHeight() + 2 * border);
        // The preferred size reflects the label only once layout() has run.
        setPrefWidth(background.getWidth());
        setPrefHeight(background.getHeight());

        background.setPosition(0, 0);
        hoverOverlay.setPosition(border, border);
        // Equal padding on each side of the label inside the overlay keeps the label centered in
        // it.
        label.setPosition(border + paddingX, border + paddingY);
    }

    @Override
    public <T extends Actor> T storeActor(T actor) {
        return KGroup.DefaultImpls.storeActor(this, actor);
    }

    public final ClickListener getClickArea() {
        return clickArea;
    }

    public final Color getNormalColor() {
        return normalColor;
    }

    public final Color getHoverColor() {
        return hoverColor;
    }

    public final Action getOnClick() {
        return this.onClick;
    }

    public final void setOnClick(Action onClick) {
        this.onClick = onClick;
    }

    /**
     * Stored only; it is used the next time layout() runs.
     */
    public final void setPaddingX(float paddingX) {
        this.paddingX = paddingX;
    }

    /**
     * Like setPaddingX, used on the next layout().
     */
    public final void setPaddingY(float paddingY) {
        this.paddingY = paddingY;
    }
}
