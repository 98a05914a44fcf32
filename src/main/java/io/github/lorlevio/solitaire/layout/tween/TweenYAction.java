package io.github.lorlevio.solitaire.layout.tween;

import com.badlogic.gdx.scenes.scene2d.actions.TemporalAction;

public class TweenYAction extends TemporalAction {
    private float end;
    private float start;
    private int style = 12;

    @Override // com.badlogic.gdx.scenes.scene2d.actions.TemporalAction
    public void reset() {
        super.reset();
        // Reset to 12 so a reused action starts from the default style.
        this.style = 12;
    }

    @Override // com.badlogic.gdx.scenes.scene2d.actions.TemporalAction
    protected void begin() {
        // Start is read when begin() runs, not when the action is created.
        this.start = target.getY(this.style);
    }

    @Override // com.badlogic.gdx.scenes.scene2d.actions.TemporalAction
    protected void update(float percent) {
        // Same as the X tween: exact values at 0 and 1, linear in between.
        target.setY(percent == 0.0f ? this.start : percent == 1.0f ? this.end : this.start + ((this.end - this.start) * percent), this.style);
    }

    public void setEnd(float value) {
        this.end = value;
    }
}
