/*
 * Wraps a sprite drawable so each draw first paints a background sprite stretched to the same
 * bounds, then the wrapped drawable on top of it.
 */
package io.github.lorlevio.solitaire.layout.rendering;

import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.badlogic.gdx.graphics.g2d.Batch;

public final class ShaderDrawable extends SpriteDrawable {
    /**
     * Its bounds are overwritten on every draw, so any size set on it beforehand is lost.
     */
    private com.badlogic.gdx.graphics.g2d.Sprite background;

    public ShaderDrawable(SpriteDrawable drawable, com.badlogic.gdx.graphics.g2d.Sprite background) {
        super(drawable);
        this.background = background;
    }

    @Override // com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable
    public void draw(Batch batch, float x, float y, float originX, float originY, float width, float height, float scaleX, float scaleY, float rotation) {
        // Origin, scale and rotation are dropped, so transformed draws come out axis-aligned and
        // unscaled at the given size.
        draw(batch, x, y, width, height);
    }

    @Override // com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable
    public void draw(Batch batch, float x, float y, float width, float height) {
        // The background gets the bounds and the batch before the wrapped drawable draws.
        this.background.setBounds(x, y, width, height);
        this.background.draw(batch);
        super.draw(batch, x, y, width, height);
    }
}
