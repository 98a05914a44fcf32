package androidx.fragment.app;

import android.content.Context;
import android.os.Bundle;

/**
 * Stand-in for androidx.fragment's DialogFragment, built on the framework's own
 * android.app.DialogFragment (shown with the activity's getFragmentManager()).
 *
 * Why: the app's libGDX activity is a plain Activity, and the real AAR would need a
 * FragmentActivity host, about ten more AARs and their generated resources, far more than its
 * three small callers (WinDialogFragment, PrevGamesDialogFragment, RulesDialogFragment).
 *
 * The framework class already has onCreateDialog, onCancel, onStart, onConfigurationChanged,
 * getDialog and show; this adds only the two androidx members the callers use that it lacks,
 * with androidx's behaviour (throw when absent instead of returning null).
 */
@SuppressWarnings("deprecation")
public class DialogFragment extends android.app.DialogFragment {

    /** The context this fragment is attached to; throws if it is not attached. */
    public final Context requireContext() {
        Context context = getContext();
        if (context == null) {
            throw new IllegalStateException("Fragment " + this + " not attached to a context.");
        }
        return context;
    }

    /** The arguments set with setArguments; throws if none were set. */
    public final Bundle requireArguments() {
        Bundle arguments = getArguments();
        if (arguments == null) {
            throw new IllegalStateException("Fragment " + this + " does not have any arguments.");
        }
        return arguments;
    }
}
