package io.github.lorlevio.solitaire.assets;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.math.Rectangle;
import kotlin.Pair;
import kotlin.TuplesKt;

public final class GeometryUtilsKt {
    // Returns the overlapping part of both rectangles, or null when they don't overlap
    public static final Rectangle intersect(Rectangle rect, Rectangle other) {
        // A new Rectangle is returned, and neither input is changed.
        if (!rect.overlaps(other)) {
            return null;
        }
        Rectangle intersection = new Rectangle();
        // Example: x 0, width 10 against x 5, width 10 gives x 5 and width min(10, 15) - 5 = 5.
        intersection.x = Math.max(rect.x, other.x);
        intersection.width = Math.min(rect.x + rect.width, other.x + other.width) - intersection.x;
        intersection.y = Math.max(rect.y, other.y);
        intersection.height = Math.min(rect.y + rect.height, other.y + other.height) - intersection.y;
        return intersection;
    }

    public static final Pair<Float, Float> toFloatPair(Actor actor) {
        return TuplesKt.to(actor.getX(), actor.getY());
    }

    public static final float getFirstFloat(Pair<Float, Float> pair) {
        // Unboxing throws NullPointerException if the pair holds null.
        return pair.getFirst();
    }

    public static final float getSecondFloat(Pair<Float, Float> pair) {
        return pair.getSecond();
    }
}
