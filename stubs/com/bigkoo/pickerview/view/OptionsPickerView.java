/*
 * Stand-in for Android-PickerView's OptionsPickerView: a single-column list dialog; tapping an
 * option reports its index to the listener.
 */
package com.bigkoo.pickerview.view;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;

import java.util.ArrayList;
import java.util.List;

public class OptionsPickerView {

    private final OptionsPickerBuilder builder;
    private List<String> options = new ArrayList<>();

    public OptionsPickerView(OptionsPickerBuilder builder) {
        this.builder = builder;
    }

    public void setPicker(List<String> options) {
        this.options = options;
    }

    public void show() {
        new AlertDialog.Builder(builder.context)
                .setTitle(builder.titleText)
                .setItems(options.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Always 0 for options2 and options3 and a null view; Android-PickerView
                        // passes all three column indexes and the clicked view.
                        builder.listener.onOptionsSelect(which, 0, 0, null);
                    }
                })
                .setNegativeButton(builder.cancelText, null)
                .setCancelable(builder.outSideCancelable)
                .show();
    }
}
