package io.github.lorlevio.solitaire.layout.rendering;

import c.a.a.x.a.l.j;
import com.badlogic.gdx.graphics.g2d.a_2;

public final class ShaderDrawable extends j {
    private com.badlogic.gdx.graphics.g2d.j shader;

    public ShaderDrawable(j drawable, com.badlogic.gdx.graphics.g2d.j shader) {
        super(drawable);
        this.shader = shader;
    }

    @Override // c.a.a.x.a.l.j
    public void d(a_2 batch, float x, float y, float originX, float originY, float width, float height, float scaleX, float scaleY, float rotation) {
        h(batch, x, y, width, height);
    }

    @Override // c.a.a.x.a.l.j
    public void h(a_2 batch, float x, float y, float width, float height) {
        // The shader gets the bounds and the batch before the wrapped drawable draws.
        this.shader.z(x, y, width, height);
        this.shader.o(batch);
        super.h(batch, x, y, width, height);
    }
}
