package com.google.android.material.button;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Stand-in for material-components' MaterialButton: a plain framework Button.
 *
 * Why: the real one needs the Material theme and its resources, which Debian's aapt cannot link
 * (the app's resources link against framework-res only). Its callers (WinDialog, GameListAdapter)
 * only look it up and set a click listener, which Button already has. The layouts name this class,
 * so LayoutInflater builds it through the (Context, AttributeSet) constructor, the only one here.
 */
public class MaterialButton extends Button {
    public MaterialButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
