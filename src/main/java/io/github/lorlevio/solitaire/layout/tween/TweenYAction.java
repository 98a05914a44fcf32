package io.github.lorlevio.solitaire.layout.tween;

import c.a.a.x.a.j.l;

public class TweenYAction extends l {
    private float end;
    private float start;
    private int style = 12;

    @Override // c.a.a.x.a.j.l
    public void a() {
        super.a();
        // Reset to 12 so a reused action starts from the default style.
        this.style = 12;
    }

    @Override // c.a.a.x.a.j.l
    protected void i() {
        // Start is read when i() runs, not when the action is created.
        this.start = b.Q(this.style);
    }

    @Override // c.a.a.x.a.j.l
    protected void m(float percent) {
        // Same as the X tween: exact values at 0 and 1, linear in between.
        b.s0(percent == 0.0f ? this.start : percent == 1.0f ? this.end : this.start + ((this.end - this.start) * percent), this.style);
    }

    public void setEnd(float value) {
        this.end = value;
    }
}
