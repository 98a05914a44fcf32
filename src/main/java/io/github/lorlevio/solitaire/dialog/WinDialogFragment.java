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

import io.github.lorlevio.solitaire.ui2.UiScale;

public final class WinDialogFragment extends DialogFragment {

    private a_2<s> dismissListener;

    public WinDialogFragment(a_2<s> dismissListener) {
        this.dismissListener = dismissListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Missing int keys read as 0 and missing gid or data as null; the bundle itself must be
        // set before the dialog is created.
        Bundle args = m();
        String gid = args.getString("gid");
        int time = args.getInt("time");
        int lastTime = args.getInt("lastTime");
        int lastScore = args.getInt("lastScore");
        int lastMoves = args.getInt("lastMoves");
        byte[] data = args.getByteArray("data");
        return new WinDialog(o(), gid, time, lastTime, lastScore, lastMoves, data);
    }

    // when user press back
    @Override
    public void onCancel(DialogInterface dialog) {
        // A null listener is allowed and simply skipped; only cancel reaches it.
        if (dismissListener != null) {
            dismissListener.b();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.d("WinDialogFragment", "onConfigurationChanged()");
        super.onConfigurationChanged(newConfig);
        applyWindowLayout();
    }

    @Override
    public void w0() {
        // Logged as onStart(); the layout is reapplied here and on configuration change so width
        // tracks the current screen.
        Log.d("WinDialogFragment", "onStart()");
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

        // Height wraps content. E.g. scale 2.5 asks for 1000 px; a 1080 px wide screen caps it at
        // 972.
        int width = (int) Math.min(400 * UiScale.getScale(), o().getResources().getDisplayMetrics().widthPixels * 0.9f);

        w = n1();
        if (w != null) {
            Window win = w.getWindow();
            if (win != null) {
                win.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        }
    }
}
