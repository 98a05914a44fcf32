package com.google.android.material.dialog;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Stand-in for material-components' MaterialAlertDialogBuilder: a plain framework
 * AlertDialog.Builder.
 *
 * Why: the real one needs the Material theme and its resources, which Debian's aapt cannot link
 * (the app's resources link against framework-res only). Its one caller (PrevGamesDialog) uses the
 * (Context, int) constructor and then setMessage, setPositiveButton, setNegativeButton and create,
 * which AlertDialog.Builder already has. The int is used as the dialog's theme, so it must be a
 * framework alert dialog theme (the app's BaseAppStyle.Dialog is one).
 */
public class MaterialAlertDialogBuilder extends AlertDialog.Builder {
    public MaterialAlertDialogBuilder(Context context, int overrideThemeResId) {
        super(context, overrideThemeResId);
    }
}
