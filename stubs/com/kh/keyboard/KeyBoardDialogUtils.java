/*
 * Stand-in for the kh in-app keyboard (com.kh.keyboard): a dialog of keys (digits, letters, delete,
 * done) that types into the given EditText instead of the system keyboard.
 */
package com.kh.keyboard;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridLayout;

public class KeyBoardDialogUtils {

    private static final String KEYS = "1234567890qwertyuiopasdfghjklzxcvbnm";

    private final Activity activity;

    public KeyBoardDialogUtils(Activity activity, EditText editText) {
        this.activity = activity;
    }

    public void show(final EditText editText) {
        final Dialog dialog = new Dialog(activity);
        GridLayout grid = new GridLayout(activity);
        grid.setColumnCount(10);
        for (int i = 0; i < KEYS.length() + 2; i++) {
            Button key = new Button(activity);
            final String text = i < KEYS.length() ? String.valueOf(KEYS.charAt(i)) : i == KEYS.length() ? "删除" : "完成";
            key.setText(text);
            key.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CharSequence now = editText.getText();
                    if ("删除".equals(text)) {
                        if (now.length() > 0) editText.setText(now.subSequence(0, now.length() - 1));
                    } else if ("完成".equals(text)) {
                        dialog.dismiss();
                    } else {
                        editText.append(text);
                    }
                    editText.setSelection(editText.getText().length());
                }
            });
            grid.addView(key);
        }
        dialog.setContentView(grid);
        dialog.show();
    }
}
