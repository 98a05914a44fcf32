package io.github.lorlevio.solitaire.card;

import c.a.a.x.a.k.m;

public final class CardBack extends c.e.a.a.b.a_2 implements f.h.b_2 {

    private final c.a.a.x.a.k.e_2 face;

    public CardBack() {
        // Mask 1 makes this constructor always use the default skin, so the null atlas is never
        // read.
        this(null, 1, null);
    }

    public CardBack(m atlas) {
        N0(false);
        setCardSize(100);
        j0(-1000, -1000);

        face = (c.a.a.x.a.k.e_2) h(new c.a.a.x.a.k.e_2(atlas.p("card_front")));
        face.e0(c.a.a.v.b_2.l("#017426"));
    }

    // Falls back to the default skin when no atlas is given
    public CardBack(m atlas, int mask, e.x.c.g marker) {
        // Only bit value 1 of mask decides; when set, the passed atlas is not used.
        this((mask & 1) != 0 ? f.h.e_2.c.a() : atlas);
    }

    @Override
    public void Q0() {
        float width = c();
        float height = d();
        face.l0(width, height);
    }

    public final void setCardSize(float size) {
        T0(size);
        S0(1.513f * size);
    }

    public final void setFaceVisible(boolean visible) {
        face.p0(visible);
    }

    @Override
    public <T extends c.a.a.x.a.b_2> T h(T t) {
        return f.h.b_2.a_2.a(this, t);
    }
}
