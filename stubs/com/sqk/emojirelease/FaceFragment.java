/*
 * Stand-in for the sqk emoji library's FaceFragment (see Emoji): the emoji panel, one button per
 * emoji of the set and a delete button, reporting taps to its listener.
 */
package com.sqk.emojirelease;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.TextView;

public class FaceFragment extends Fragment {

    public interface OnEmojiClickListener {
        void onEmojiClick(Emoji emoji);

        void onEmojiDelete();
    }

    private OnEmojiClickListener listener;

    public static FaceFragment Instance() {
        return new FaceFragment();
    }

    public void setListener(OnEmojiClickListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        GridLayout grid = new GridLayout(inflater.getContext());
        grid.setColumnCount(5);
        for (final Emoji emoji : EmojiUtil.EMOJIS) {
            grid.addView(button(grid, emoji.getCharacter(), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) listener.onEmojiClick(emoji);
                }
            }));
        }
        grid.addView(button(grid, "\u232B", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onEmojiDelete();
            }
        }));
        return grid;
    }

    private static TextView button(ViewGroup parent, String text, View.OnClickListener click) {
        TextView view = new TextView(parent.getContext());
        view.setText(text);
        view.setTextSize(24);
        int pad = (int) (8 * parent.getResources().getDisplayMetrics().density);
        view.setPadding(pad, pad, pad, pad);
        view.setOnClickListener(click);
        return view;
    }
}
