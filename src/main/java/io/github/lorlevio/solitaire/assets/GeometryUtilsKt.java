package io.github.lorlevio.solitaire.assets;

import c.a.a.x.a.b_2;
import com.badlogic.gdx.math.k;
import e.m;
import e.q;

public final class GeometryUtilsKt {
    // Returns the overlapping part of both rectangles, or null when they don't overlap
    public static final k intersect(k rect, k r) {
        // A new k is returned, and neither input is changed.
        if (!rect.b(r)) {
            return null;
        }
        k intersection = new k();
        // Example: o 0, q 10 against o 5, q 10 gives o 5 and q min(10, 15) - 5 = 5.
        intersection.o = Math.max(rect.o, r.o);
        intersection.q = Math.min(rect.o + rect.q, r.o + r.q) - intersection.o;
        intersection.p = Math.max(rect.p, r.p);
        intersection.r = Math.min(rect.p + rect.r, r.p + r.r) - intersection.p;
        return intersection;
    }

    public static final m<Float, Float> toFloatPair(b_2 actor) {
        return q.a(actor.N(), actor.P());
    }

    public static final float getFirstFloat(m<Float, Float> pair) {
        // Unboxing throws NullPointerException if the pair holds null.
        return pair.c();
    }

    public static final float getSecondFloat(m<Float, Float> pair) {
        return pair.d();
    }
}
