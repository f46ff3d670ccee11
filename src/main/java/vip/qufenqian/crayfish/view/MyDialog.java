/*
 * A two-button dialog built on a layout that must contain the dialog_title, dialog_message,
 * dialog_confirm and dialog_cancel ids. Either button first dismisses the dialog and then tells
 * the optional listener which one was tapped. The setters change the texts after construction, and
 * the listener can be set or replaced at any time before a tap.
 */
package vip.qufenqian.crayfish.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import vip.qfq.common.R;

/** A dialog with a title, a message, a red confirm button and a cancel button; a tap closes it. */
public class MyDialog extends Dialog {
    private final TextView titleView, messageView, redButton;
    private OnDialogButtonsClickedListener listener;

    public interface OnDialogButtonsClickedListener {
        void onConfirmClicked();

        void onCancelClicked();
    }

    public MyDialog(Context context, int layoutId, int themeResId) {
        super(context, themeResId);
        // Content is set in the constructor so the views exist for the final fields. A layout
        // lacking dialog_confirm or dialog_cancel throws right here; one lacking the title or
        // message throws only when its setter runs.
        setContentView(layoutId);
        titleView = findViewById(R.id.dialog_title);
        messageView = findViewById(R.id.dialog_message);
        redButton = findViewById(R.id.dialog_confirm);
        redButton.setOnClickListener(v -> {
            dismiss();
            if (listener != null) {
                listener.onConfirmClicked();
            }
        });
        findViewById(R.id.dialog_cancel).setOnClickListener(v -> {
            dismiss();
            if (listener != null) {
                listener.onCancelClicked();
            }
        });
    }

    public void setTitleText(String text) {
        titleView.setText(text);
    }

    public void setMessageText(String text) {
        messageView.setText(text);
    }

    public void setRedButtonText(String text) {
        redButton.setText(text);
    }

    public void setOnDialogButtonsClickedListener(OnDialogButtonsClickedListener listener) {
        this.listener = listener;
    }
}
