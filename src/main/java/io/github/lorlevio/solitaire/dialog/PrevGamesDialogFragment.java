/*
 * Hosts PrevGamesDialog in a DialogFragment and keeps its window sized. After each start and each
 * configuration change, the window gets a transparent background and a size. That size is capped
 * both by scaled fixed dimensions and by 90% of the screen. Cancelling the dialog, by the back key
 * or by a cancel() call, runs the optional listener given at construction; a plain dismiss does
 * not.
 */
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

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import io.github.lorlevio.solitaire.ui2.UiScale;

public final class PrevGamesDialogFragment extends DialogFragment {

    /**
     * Null when the fragment is built through the no-argument constructor, and with no setter in
     * this class it then stays null.
     */
    private Function0<Unit> dismissListener;

    public PrevGamesDialogFragment(Function0<Unit> dismissListener) {
        this.dismissListener = dismissListener;
    }

    // FragmentManager re-creates the fragment through this after a state restore; the listener
    // is not restored with it, so cancelling a restored dialog reaches no listener.
    public PrevGamesDialogFragment() {
        this(null);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new PrevGamesDialog(requireContext());
    }

    // when user press back
    @Override
    public void onCancel(DialogInterface dialog) {
        if (dismissListener != null) {
            dismissListener.invoke();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.d("PrevGamesDialogFragment", "onConfigurationChanged()");
        super.onConfigurationChanged(newConfig);
        applyWindowLayout();
    }

    @Override
    public void onStart() {
        Log.d("PrevGamesDialogFragment", "onStart()");
        super.onStart();
        // Runs after super.onStart(), which shows the dialog, so the window exists when the
        // background and size are applied.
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

        // UiScale reads 0 until it is set, which would give a 0×0 window. Example: scale 2 on a
        // 1080×1920 screen gives width min(1000, 972) = 972 and height min(800, 1728) = 800.
        int width = (int) Math.min(500 * UiScale.getScale(), requireContext().getResources().getDisplayMetrics().widthPixels * 0.9f);
        int height = (int) Math.min(400 * UiScale.getScale(), requireContext().getResources().getDisplayMetrics().heightPixels * 0.9f);

        dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                window.setLayout(width, height);
            }
        }
    }
}
