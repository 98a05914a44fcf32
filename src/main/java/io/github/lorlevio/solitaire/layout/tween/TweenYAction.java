package io.github.lorlevio.solitaire.layout.tween;

import com.badlogic.gdx.scenes.scene2d.actions.TemporalAction;
import com.badlogic.gdx.utils.Align;

public class TweenYAction extends TemporalAction {
    private float end;
    private float start;
    private int alignment = Align.bottomLeft;

    @Override // com.badlogic.gdx.scenes.scene2d.actions.TemporalAction
    public void reset() {
        super.reset();
        // Reset to Align.bottomLeft so a reused action starts from the default alignment.
        this.alignment = Align.bottomLeft;
    }

    @Override // com.badlogic.gdx.scenes.scene2d.actions.TemporalAction
    protected void begin() {
        // Start is read when begin() runs, not when the action is created.
        this.start = target.getY(this.alignment);
    }

    @Override // com.badlogic.gdx.scenes.scene2d.actions.TemporalAction
    protected void update(float percent) {
        // Same as the X tween: exact values at 0 and 1, linear in between.
        target.setY(percent == 0.0f ? this.start : percent == 1.0f ? this.end : this.start + ((this.end - this.start) * percent), this.alignment);
    }

    public void setEnd(float value) {
        this.end = value;
    }
}
