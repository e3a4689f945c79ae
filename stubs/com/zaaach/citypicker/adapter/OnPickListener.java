/* Stand-in for CityPicker's OnPickListener (com.zaaach.citypicker, see CityPickerBuilder): told the picked row and city. */
package com.zaaach.citypicker.adapter;

public interface OnPickListener {
    void onPick(int position, String city);
}
