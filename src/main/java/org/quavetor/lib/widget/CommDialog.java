/*
 * Builds a centered, full-width dialog with a title, a message and up to two buttons, configured
 * through Builder. Builder setters store values in a DialogParams. create constructs the dialog,
 * whose init inflates the layout and sizes the window, and then DialogParams.apply copies texts,
 * reveals and wires the buttons, and picks the split line and button backgrounds. Each button
 * click goes through OnButtonClickListener. It reports the click to AutoTrackerAgent, runs the
 * caller's listener and then dismisses the dialog unless canDismiss is false.
 */
package org.quavetor.lib.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.example.componentslib.R;
import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;

public class CommDialog extends Dialog {

    private TextView tvTitle;
    private TextView tvDescription;
    private Button btnCancel;
    private Button btnConfirm;
    private View vSplitLine;

    /**
     * Controls only the automatic dismiss after a button click; back-press and outside-touch
     * cancelling are governed separately by setCancelable.
     */
    private boolean canDismiss = true;


    /**
     * The constructor is private so that dialogs are only made through Builder.
     */
    private CommDialog(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        // This must come before setContentView, since Android throws if a window feature is
        // requested after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The layout is inflated with a null root, so its root layout params are ignored. The
        // window attributes set below decide the size instead.
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_comm, null);
        tvTitle = contentView.findViewById(R.id.tv_title);
        tvDescription = contentView.findViewById(R.id.tv_description);
        btnCancel = contentView.findViewById(R.id.btn_cancel);
        btnConfirm = contentView.findViewById(R.id.btn_confirm);
        vSplitLine = contentView.findViewById(R.id.v_split_line);
        setContentView(contentView);
        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        // ColorDrawable(0) is fully transparent, so only the layout's own background shows around
        // the content.
        window.setBackgroundDrawable(new ColorDrawable(0));
        WindowManager.LayoutParams attributes = window.getAttributes();
        // The window spans the screen width and is as tall as its content.
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(attributes);
    }

    public void setCanDismiss(boolean canDismiss) {
        this.canDismiss = canDismiss;
    }

    /**
     * Holds Builder settings until create, so the setters can be called in any order before the
     * views exist.
     */
    private static class DialogParams {
        String title, description, cancelText, confirmText;
        OnClickListener cancelListener, confirmListener;
        boolean cancelable = true;
        boolean canDismiss = true;
        DialogInterface.OnCancelListener onDialogCancelListener;
        DialogInterface.OnDismissListener onDismissListener;

        void apply(CommDialog dialog) {
            dialog.setCanDismiss(canDismiss);
            // A null or empty title or message leaves the text that came from the layout.
            if (!TextUtils.isEmpty(title)) {
                dialog.tvTitle.setText(title);
            }
            if (!TextUtils.isEmpty(description)) {
                dialog.tvDescription.setText(description);
            }
            if (!TextUtils.isEmpty(cancelText)) {
                // A button is only made visible when it has text; otherwise it keeps its
                // visibility from the layout.
                dialog.btnCancel.setVisibility(View.VISIBLE);
                dialog.btnCancel.setText(cancelText);
                // A null listener is allowed; the click is still tracked and can still dismiss the
                // dialog.
                dialog.btnCancel.setOnClickListener(new OnButtonClickListener(dialog, cancelListener));
            }
            if (!TextUtils.isEmpty(confirmText)) {
                dialog.btnConfirm.setVisibility(View.VISIBLE);
                dialog.btnConfirm.setText(confirmText);
                dialog.btnConfirm.setOnClickListener(new OnButtonClickListener(dialog, confirmListener));
            }
            // The divider shows only when both buttons have text. For example, cancelText "No"
            // with confirmText null gives GONE.
            dialog.vSplitLine.setVisibility(TextUtils.isEmpty(cancelText) || TextUtils.isEmpty(confirmText) ? View.GONE : View.VISIBLE);
            // When exactly one button has text, it gets the bottom-edge background. With two
            // buttons, both keep their layout backgrounds.
            if (!TextUtils.isEmpty(cancelText) && TextUtils.isEmpty(confirmText)) {
                dialog.btnCancel.setBackgroundResource(R.drawable.sel_btn_dialog_bottom);
            } else if (TextUtils.isEmpty(cancelText) && !TextUtils.isEmpty(confirmText)) {
                dialog.btnConfirm.setBackgroundResource(R.drawable.sel_btn_dialog_bottom);
            }
        }

    }

    public static class Builder {
        private Context context;

        private DialogParams params;

        public Builder(Context context) {
            this.context = context;
            params = new DialogParams();
        }

        public Builder setTitle(String title) {
            params.title = title;
            return this;
        }

        /**
         * The int overloads resolve string resources through the builder's context and delegate to
         * the String setters.
         */
        public Builder setTitle(int title) {
            return setTitle(context.getString(title));
        }

        public Builder setMessage(String message) {
            params.description = message;
            return this;
        }

        public Builder setMessage(int message) {
            return setMessage(context.getString(message));
        }

        public Builder setCancelButton(String cancelText, OnClickListener cancelListener) {
            params.cancelText = cancelText;
            params.cancelListener = cancelListener;
            return this;
        }

        public Builder setCancelButton(int cancelText, OnClickListener cancelListener) {
            return setCancelButton(context.getString(cancelText), cancelListener);
        }

        public Builder setConfirmButton(String confirmText, OnClickListener confirmListener) {
            params.confirmText = confirmText;
            params.confirmListener = confirmListener;
            return this;
        }

        public Builder setConfirmButton(int confirmText, OnClickListener confirmListener) {
            return setConfirmButton(context.getString(confirmText), confirmListener);
        }

        public Builder setCancelable(boolean cancelable) {
            params.cancelable = cancelable;
            return this;
        }

        public Builder setCanDismiss(boolean canDismiss) {
            params.canDismiss = canDismiss;
            return this;
        }

        /**
         * create does not show the dialog; each call builds a new dialog from the same params.
         */
        CommDialog create() {
            CommDialog dialog = new CommDialog(context);
            params.apply(dialog);
            dialog.setCancelable(params.cancelable);
            dialog.setCanDismiss(params.canDismiss);
            // This is guarded because Dialog.setCanceledOnTouchOutside(true) also makes the dialog
            // cancelable, which would undo setCancelable(false).
            if (params.cancelable) {
                dialog.setCanceledOnTouchOutside(true);
            }
            dialog.setOnCancelListener(params.onDialogCancelListener);
            dialog.setOnDismissListener(params.onDismissListener);
            return dialog;
        }

        /**
         * Each call creates and shows a new dialog, so calling it twice shows two dialogs.
         */
        public CommDialog show() {
            CommDialog dialog = create();
            dialog.show();
            return dialog;
        }
    }

    /**
     * The callback receives the dialog itself, so the handler can change or dismiss it.
     */
    public interface OnClickListener {
        void onClick(CommDialog dialog);
    }

    private static class OnButtonClickListener implements View.OnClickListener {
        OnClickListener listener;
        public CommDialog dialog;

        OnButtonClickListener(CommDialog dialog, OnClickListener listener) {
            this.dialog = dialog;
            this.listener = listener;
        }

        @Override
        public void onClick(View v) {
            // The click is reported for tracking before the caller's listener runs.
            AutoTrackerAgent.onViewClick(v);
            if (listener != null) {
                listener.onClick(dialog);
            }
            // canDismiss is read after the listener runs, so a listener that calls
            // setCanDismiss(false) keeps the dialog open for that click.
            if (dialog != null && dialog.canDismiss) {
                dialog.dismiss();
            }
        }
    }
}
