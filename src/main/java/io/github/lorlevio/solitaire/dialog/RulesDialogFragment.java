/*
 * Hosts RulesDialog and resizes its window on every start and configuration change. The width is a
 * scaled fixed value capped at 90% of the screen, and the height follows the content. Its dismiss
 * listener comes from a constructor or later from setDismissListener. It runs when the dialog is
 * cancelled, which covers the back key and both of RulesDialog's buttons.
 */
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
import kotlin.jvm.internal.DefaultConstructorMarker;

import io.github.lorlevio.solitaire.ui2.UiScale;

public final class RulesDialogFragment extends DialogFragment {

    private Function0<Unit> dismissListener;

    public RulesDialogFragment(Function0<Unit> dismissListener) {
        this.dismissListener = dismissListener;
    }

    // FragmentManager re-creates the fragment through this after a state restore; the listener
    // is not restored with it and stays null until setDismissListener supplies one.
    public RulesDialogFragment() {
        this(null);
    }

    // Default-argument constructor: bit 0 of mask means the listener was omitted
    public RulesDialogFragment(Function0 dismissListener, int mask, DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? null : dismissListener);
    }

    /**
     * Lets the owner reattach a listener after the fragment was re-created through the no-argument
     * constructor; a later call replaces any earlier listener.
     */
    public final void setDismissListener(Function0<Unit> dismissListener) {
        this.dismissListener = dismissListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new RulesDialog(requireContext());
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
        Log.d("RulesDialogFragment", "onConfigurationChanged()");
        super.onConfigurationChanged(newConfig);
        applyWindowLayout();
    }

    @Override
    public void onStart() {
        Log.d("RulesDialogFragment", "onStart()");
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

        // Example: scale 3 on a 1080-pixel-wide screen gives min(1050, 972) = 972; with scale 2
        // the cap is not reached and the width is 700.
        int width = (int) Math.min(350 * UiScale.getScale(), requireContext().getResources().getDisplayMetrics().widthPixels * 0.9f);

        dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        }
    }
}
