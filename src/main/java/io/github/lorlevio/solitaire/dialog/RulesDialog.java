/*
 * Plain dialog showing the rules layout. Both the OK button and the close icon call cancel()
 * rather than dismiss(), so a hosting fragment's onCancel runs exactly as it does for the back
 * key.
 */
package io.github.lorlevio.solitaire.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import io.github.lorlevio.solitaire.R;

public final class RulesDialog extends Dialog {
    public RulesDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_rules);

        Button okButton = findViewById(R.id.ok);
        okButton.setOnClickListener(this::onOkClick);

        ImageView closeButton = findViewById(R.id.close);
        closeButton.setOnClickListener(this::onCloseClick);
    }

    private void onOkClick(View view) {
        cancel();
    }

    private void onCloseClick(View view) {
        cancel();
    }
}
