/*
 * Draws a fixed-size button from three stacked children: a white background image, an inset
 * overlay whose color swaps between a normal and a hover color on each draw, and a centered label.
 * The hover color is the normal color with its alpha replaced by the given value. Size comes from
 * the preferred size set by other code, and the border width follows CardLayout's scale. A click
 * anywhere on the group runs the onClick function when one is set.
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

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import ktx.scene2d.KGroup;
import ktx.scene2d.Scene2DSkin;

import io.github.lorlevio.solitaire.layout.CardLayout;

public final class MenuButton extends FloatingGroup implements KGroup {

    private final Image background;
    private final Color normalColor;
    private final Color hoverColor;
    private final Image hoverOverlay;
    private final Label label;

    private ClickListener clickArea;

    private Function0<Unit> onClick;

    public MenuButton(String text, String bgColor, float alpha, Skin skin) {
        this.normalColor = Color.valueOf(bgColor);

        // cpy leaves normalColor untouched when the alpha is replaced.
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
                ClickListener area = MenuButton.this.getClickArea();
                // Chosen on every draw from the click listener's hover state, so any color set on
                // the overlay from outside is overwritten; set copies the values, so neither
                // stored color changes.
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
                // Read at click time, so a function set after construction is used.
                Function0<Unit> onClick = MenuButton.this.getOnClick();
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
        float width = getPrefWidth();
        float height = getPrefHeight();
        background.setSize(width, height);
        // With scale 1 the border is 2: a 100 by 40 button gets a 96 by 36 overlay at (2, 2).
        float border = 2 * CardLayout.instance.getScale();

        label.setSize(label.getPrefWidth(), label.getPrefHeight());

        hoverOverlay.setSize(width - 2 * border, height - 2 * border);

        background.setPosition(0, 0);
        hoverOverlay.setPosition(border, border);
        // Centers the label using the size set just above.
        label.setPosition(width / 2 - label.getWidth() / 2, height / 2 - label.getHeight() / 2);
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

    public final Function0<Unit> getOnClick() {
        return this.onClick;
    }

    public final void setOnClick(Function0<Unit> onClick) {
        this.onClick = onClick;
    }
}
