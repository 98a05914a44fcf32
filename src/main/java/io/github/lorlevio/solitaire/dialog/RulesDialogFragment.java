package io.github.lorlevio.solitaire.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;
import android.view.Window;

import androidx.fragment.app.DialogFragment;

import e.s;
import e.x.b.a_2;
import e.x.c.g;

import io.github.lorlevio.solitaire.ui2.UiScale;

public final class RulesDialogFragment extends DialogFragment {

    private a_2<s> dismissListener;

    public RulesDialogFragment(a_2<s> dismissListener) {
        this.dismissListener = dismissListener;
    }

    // Default-argument constructor: bit 0 of mask means the listener was omitted
    public RulesDialogFragment(a_2 dismissListener, int mask, g marker) {
        // With mask 1 the passed listener is dropped and null stored, so onCancel does nothing
        // until setDismissListener supplies one.
        this((mask & 1) != 0 ? null : dismissListener);
    }

    public final void setDismissListener(a_2<s> dismissListener) {
        this.dismissListener = dismissListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new RulesDialog(o());
    }

    // when user press back
    @Override
    public void onCancel(DialogInterface dialog) {
        // A null listener is allowed and simply skipped.
        if (dismissListener != null) {
            dismissListener.b();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.d("RulesDialogFragment", "onConfigurationChanged()");
        super.onConfigurationChanged(newConfig);
        applyWindowLayout();
    }

    @Override
    public void w0() {
        // Logged as onStart(); window layout is reapplied here and on configuration change, since
        // screen size can change.
        Log.d("RulesDialogFragment", "onStart()");
        super.w0();
        applyWindowLayout();
    }

    /**
     * Transparent background lets the layout's own shape show; width scales with UiScale, height
     * follows content.
     */
    private void applyWindowLayout() {
        Dialog w = n1();
        if (w != null) {
            Window win = w.getWindow();
            if (win != null) {
                win.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
        }

        // E.g. scale 3 asks for 1050 px; a 720 px wide screen caps it at 648.
        int width = (int) Math.min(350 * UiScale.getScale(), o().getResources().getDisplayMetrics().widthPixels * 0.9f);

        w = n1();
        if (w != null) {
            Window win = w.getWindow();
            if (win != null) {
                win.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        }
    }
}
