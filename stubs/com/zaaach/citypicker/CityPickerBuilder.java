/*
 * Stand-in for CityPicker (com.zaaach.citypicker 2.x, not served at the API the app calls): only what
 * the app calls. show() opens a dialog listing the located city and the hot cities, with a field to
 * type any other city; a pick is handed to the listener and closes the dialog.
 */
package com.zaaach.citypicker;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.zaaach.citypicker.adapter.OnPickListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CityPickerBuilder {

    private FragmentManager fragmentManager;
    private String currentCity;
    private String[] hotCities = new String[0];
    private OnPickListener onPickListener;

    public CityPickerBuilder setFragmentManager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
        return this;
    }

    public CityPickerBuilder setCurrentCity(String currentCity) {
        this.currentCity = currentCity;
        return this;
    }

    public CityPickerBuilder setHotCities(String[] hotCities) {
        this.hotCities = hotCities;
        return this;
    }

    public CityPickerBuilder setOnPickListener(OnPickListener onPickListener) {
        this.onPickListener = onPickListener;
        return this;
    }

    public void show() {
        PickerDialog dialog = new PickerDialog();
        dialog.cities = new ArrayList<>();
        if (!TextUtils.isEmpty(currentCity)) {
            dialog.cities.add(currentCity);
        }
        dialog.cities.addAll(Arrays.asList(hotCities));
        dialog.listener = onPickListener;
        dialog.show(fragmentManager, "CityPicker");
    }

    public static class PickerDialog extends DialogFragment {
        List<String> cities = new ArrayList<>();
        OnPickListener listener;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            LinearLayout root = new LinearLayout(getContext());
            root.setOrientation(LinearLayout.VERTICAL);
            EditText search = new EditText(getContext());
            search.setSingleLine(true);
            search.setHint("输入城市名");
            search.setOnEditorActionListener((v, actionId, event) -> {
                String city = v.getText().toString().trim();
                if (!city.isEmpty()) {
                    pick(-1, city);
                }
                return true;
            });
            ListView list = new ListView(getContext());
            list.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, cities));
            list.setOnItemClickListener((parent, view, position, id) -> pick(position, cities.get(position)));
            root.addView(search);
            root.addView(list);
            Dialog dialog = new Dialog(getContext());
            dialog.setTitle("选择城市");
            dialog.setContentView(root);
            return dialog;
        }

        private void pick(int position, String city) {
            if (listener != null) {
                listener.onPick(position, city);
            }
            dismiss();
        }
    }
}
