package io.github.lorlevio.solitaire.ui;

import c.a.a.x.a.k.m;
import c.a.a.x.a.l.c_2;

import f.h.b_2;

import io.github.lorlevio.solitaire.layout.CardLayout;

public final class ScalableMenuButton extends c.e.a.a.b.a_2 implements b_2 {

    private final c.a.a.x.a.k.e_2 background;
    private final c.a.a.v.b_2 normalColor;
    private final c.a.a.v.b_2 hoverColor;
    private final c.a.a.x.a.k.e_2 hoverOverlay;
    private final c.a.a.x.a.k.h label;

    /**
     * Computed once from the scale at construction; a later scale change only applies through the
     * setters.
     */
    private float paddingX = 30 * CardLayout.INSTANCE.getScale();
    private float paddingY = 5 * CardLayout.INSTANCE.getScale();

    private c_2 clickArea;

    private Action onClick;

    public ScalableMenuButton(String text, String bgColor, float alpha, m atlas) {
        this.normalColor = c.a.a.v.b_2.l(bgColor);

        c.a.a.v.b_2 hc = this.normalColor.c();
        hc.M = alpha;
        this.hoverColor = hc;

        N0(false);

        // Background
        background = (c.a.a.x.a.k.e_2) h(new c.a.a.x.a.k.e_2(f.h.e_2.c.a().p("menu_button_bg")));
        background.e0(c.a.a.v.b_2.l("#FFFFFF"));

        // Hover overlay
        hoverOverlay = new c.a.a.x.a.k.e_2(atlas, "menu_button_bg") {
            @Override
            public void u(com.badlogic.gdx.graphics.g2d.a_2 batch, float parentAlpha) {
                c.a.a.v.b_2 c = A();
                c_2 area = ScalableMenuButton.this.getClickArea();
                // Re-picked on every draw; stays normalColor while clickArea is still unassigned.
                c.h(area != null && area.r() ? hoverColor : normalColor);
                super.u(batch, parentAlpha);
            }
        };
        hoverOverlay.e0(getNormalColor());
        e(hoverOverlay);

        // Label
        label = (c.a.a.x.a.k.h) h(new c.a.a.x.a.k.h(text, f.h.e_2.c.a(), "default"));
        label.B0(1);
        label.e0(c.a.a.v.b_2.l("#FFFFFF"));
        label.D0(CardLayout.INSTANCE.getCornerRadius());

        // Click area
        clickArea = new c_2() {
            @Override
            public void l(c.a.a.x.a.f_2 event, float x, float y) {
                // Read at click time; a null handler makes the click do nothing.
                Action onClick = ScalableMenuButton.this.getOnClick();
                if (onClick != null) {
                    onClick.invoke();
                }
            }
        };
        o(clickArea);
    }

    @Override
    public void Q0() {
        float border = 2 * CardLayout.INSTANCE.getScale();

        label.l0(label.c(), label.d());
        // Sizes grow outward, each step reading the one before: label 80x20 at scale 1 gives
        // overlay 140x30, background 144x34, and the button takes that size.
        hoverOverlay.l0(label.M() + 2 * paddingX, label.C() + 2 * paddingY);
        background.l0(hoverOverlay.M() + 2 * border, hoverOverlay.C() + 2 * border);
        T0(background.M());
        S0(background.C());

        background.j0(0, 0);
        hoverOverlay.j0(border, border);
        label.j0(border + paddingX, border + paddingY);
    }

    @Override
    public <T extends c.a.a.x.a.b_2> T h(T t) {
        return b_2.a_2.a(this, t);
    }

    public final c_2 getClickArea() {
        return clickArea;
    }

    public final c.a.a.v.b_2 getNormalColor() {
        return normalColor;
    }

    public final c.a.a.v.b_2 getHoverColor() {
        return hoverColor;
    }

    public final Action getOnClick() {
        return this.onClick;
    }

    public final void setOnClick(Action onClick) {
        this.onClick = onClick;
    }

    /**
     * Stored only; it is used the next time Q0 runs.
     */
    public final void setPaddingX(float paddingX) {
        this.paddingX = paddingX;
    }

    public final void setPaddingY(float paddingY) {
        this.paddingY = paddingY;
    }
}
