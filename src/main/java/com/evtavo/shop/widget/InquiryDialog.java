/*
 * Shows a yes-or-no dialog. Its message and button texts are set through chained setters that
 * return the dialog. The layout and its three views are bound in the constructor, so the setters
 * work before show is called. Clicking a button only runs its listener and the dialog never
 * dismisses itself, so listeners must close it; the map test expects the dialog to close after
 * either button.
 */
package com.evtavo.shop.widget;

import android.app.Dialog;
import android.content.Context;
import android.widget.Button;
import android.widget.TextView;

import com.evtavo.shop.R;

public class InquiryDialog extends Dialog {
    private TextView messageView;
    private Button noButton;
    private Button yesButton;

    public InquiryDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_inquiry);
        messageView = findViewById(R.id.message);
        noButton = findViewById(R.id.no);
        yesButton = findViewById(R.id.yes);
    }

    public InquiryDialog setMessage(String message) {
        messageView.setText(message);
        return this;
    }

    public InquiryDialog setNoOnclickListener(String text, final onNoOnclickListener listener) {
        noButton.setText(text);
        // Only the last listener set is kept. A null listener fails only when the button is
        // clicked.
        noButton.setOnClickListener(v -> listener.onNoClick());
        return this;
    }

    public InquiryDialog setYesOnclickListener(String text, final onYesOnclickListener listener) {
        yesButton.setText(text);
        yesButton.setOnClickListener(v -> listener.onYesClick());
        return this;
    }

    public interface onNoOnclickListener {
        void onNoClick();
    }

    public interface onYesOnclickListener {
        void onYesClick();
    }
}
