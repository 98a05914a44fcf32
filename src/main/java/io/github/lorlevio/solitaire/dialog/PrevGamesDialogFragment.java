package io.github.lorlevio.solitaire.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;

import androidx.fragment.app.DialogFragment;

import e.s;
import e.x.b.a_2;

import io.github.lorlevio.solitaire.ui2.UiScale;

/**
 * Hosts PrevGamesDialog in a transparent window sized by UiScale, capped at 90% of the screen in
 * each direction.
 */
public final class PrevGamesDialogFragment extends DialogFragment {

    private a_2<s> dismissListener;

    public PrevGamesDialogFragment(a_2<s> dismissListener) {
        this.dismissListener = dismissListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new PrevGamesDialog(o());
    }

    // when user press back
    @Override
    public void onCancel(DialogInterface dialog) {
        // The listener is optional and fires only on cancel, not on other dismissals.
        if (dismissListener != null) {
            dismissListener.b();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.d("PrevGamesDialogFragment", "onConfigurationChanged()");
        super.onConfigurationChanged(newConfig);
        applyWindowLayout();
    }

    /**
     * Logged as onStart(); layout is applied here and again on configuration change, because
     * rotation changes the display size.
     */
    @Override
    public void w0() {
        Log.d("PrevGamesDialogFragment", "onStart()");
        super.w0();
        applyWindowLayout();
    }

    private void applyWindowLayout() {
        Dialog w = n1();
        if (w != null) {
            Window win = w.getWindow();
            if (win != null) {
                win.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
        }

        // E.g. scale 2 asks for 1000 px; on a 1080 px wide screen the cap is 972, so 972 wins.
        // Height: 800 against 1728 on a 1920 px screen gives 800.
        int width = (int) Math.min(500 * UiScale.getScale(), o().getResources().getDisplayMetrics().widthPixels * 0.9f);
        int height = (int) Math.min(400 * UiScale.getScale(), o().getResources().getDisplayMetrics().heightPixels * 0.9f);

        w = n1();
        if (w != null) {
            Window win = w.getWindow();
            if (win != null) {
                win.setLayout(width, height);
            }
        }
    }
}
