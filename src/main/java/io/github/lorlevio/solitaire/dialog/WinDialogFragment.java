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

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import io.github.lorlevio.solitaire.ui2.UiScale;

public final class WinDialogFragment extends DialogFragment {

    private Function0<Unit> dismissListener;

    public WinDialogFragment(Function0<Unit> dismissListener) {
        this.dismissListener = dismissListener;
    }

    // FragmentManager re-creates the fragment through this after a state restore; the listener
    // is not restored with it, so cancelling a restored dialog reaches no listener.
    public WinDialogFragment() {
        this(null);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Missing int keys read as 0 and missing gid or data as null, which WinDialog accepts; the
        // bundle itself must be set before the dialog is created.
        Bundle args = requireArguments();
        String gid = args.getString("gid");
        int epochSec = args.getInt("time");
        int durationSec = args.getInt("lastTime");
        int score = args.getInt("lastScore");
        int moves = args.getInt("lastMoves");
        byte[] data = args.getByteArray("data");
        return new WinDialog(requireContext(), gid, epochSec, durationSec, score, moves, data);
    }

    // when user press back
    @Override
    public void onCancel(DialogInterface dialog) {
        // A null listener is allowed and simply skipped; only cancel reaches it.
        if (dismissListener != null) {
            dismissListener.invoke();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.d("WinDialogFragment", "onConfigurationChanged()");
        super.onConfigurationChanged(newConfig);
        applyWindowLayout();
    }

    @Override
    public void onStart() {
        // Logged as onStart(); the layout is reapplied here and on configuration change so width
        // tracks the current screen.
        Log.d("WinDialogFragment", "onStart()");
        super.onStart();
        applyWindowLayout();
    }

    private void applyWindowLayout() {
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
        }

        // Height wraps content. E.g. scale 2.5 asks for 1000 px; a 1080 px wide screen caps it at
        // 972.
        int width = (int) Math.min(400 * UiScale.getScale(), requireContext().getResources().getDisplayMetrics().widthPixels * 0.9f);

        dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        }
    }
}
