package io.github.lorlevio.solitaire.ui;

import c.a.a.x.a.k.m;
import c.a.a.x.a.l.c_2;

import e.s;

import f.h.b_2;

import io.github.lorlevio.solitaire.layout.CardLayout;

public final class MenuButton extends c.e.a.a.b.a_2 implements b_2 {

    private final c.a.a.x.a.k.e_2 background;
    private final c.a.a.v.b_2 normalColor;
    private final c.a.a.v.b_2 hoverColor;
    private final c.a.a.x.a.k.e_2 hoverOverlay;
    private final c.a.a.x.a.k.h label;

    private c_2 clickArea;

    private e.x.b.a_2<s> onClick;

    public MenuButton(String text, String bgColor, float alpha, m atlas) {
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
                c_2 area = MenuButton.this.getClickArea();
                // Chosen on every draw; the null check yields normalColor for any draw before
                // clickArea is assigned.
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
                // Read at click time, so setOnClick after construction still applies; a null
                // handler makes the click do nothing.
                e.x.b.a_2<s> onClick = MenuButton.this.getOnClick();
                if (onClick != null) {
                    onClick.b();
                }
            }
        };
        o(clickArea);
    }

    @Override
    public void Q0() {
        float width = c();
        float height = d();
        background.l0(width, height);
        // Overlay is inset by border on every side, e.g. scale 1.5 gives border 3 and a 200-wide
        // button an overlay 194 wide.
        float border = 2 * CardLayout.INSTANCE.getScale();

        label.l0(label.c(), label.d());

        hoverOverlay.l0(width - 2 * border, height - 2 * border);

        background.j0(0, 0);
        hoverOverlay.j0(border, border);
        // Centering reads the label size set above, so it must run after that line.
        label.j0(width / 2 - label.M() / 2, height / 2 - label.C() / 2);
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

    public final e.x.b.a_2<s> getOnClick() {
        return this.onClick;
    }

    public final void setOnClick(e.x.b.a_2<s> onClick) {
        this.onClick = onClick;
    }
}
