/*
 * Builds the emoticon keyboard panel: a ViewPager of grid pages above a row of icon tabs, one tab
 * per page set. The constructor first flattens every set into mPages, then the pager adapter turns
 * each entry into a grid on demand through createPage. Grid taps reach the shared listener either
 * as an emoticon with its position in the set and the set index, or as DELETE_OPERATION. Pages and
 * tabs stay in step both ways: showing a page highlights its set's tab, and tapping a tab jumps to
 * that set's first page.
 */
package cn.bravanex.chatkeyboard.lib;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;

import java.util.ArrayList;
import java.util.List;

import cn.bravanex.chatkeyboard.lib.callback.OnEmoticonClickListener;
import cn.bravanex.chatkeyboard.lib.data.PageSet;
import cn.bravanex.emoticons.emoticons.Emoticon;

/**
 * The emoticon panel of {@link Kb}: pages of {@link #ROWS} rows × the set's columns, the last cell
 * of each page a delete key, and a bar of the sets' icons below that jumps to a set's first page.
 */
class EmoticonsPanel extends LinearLayout {

    /**
     * Value passed to onOperation when the last cell of a page, the delete key, is tapped.
     */
    static final String DELETE_OPERATION = "DELETE_OPERATION";
    private static final int ROWS = 3;
    private static final int TAB_SELECTED_COLOR = 0xFFDDDDDD;

    private final List<PageSet> mPageSets;
    private final OnEmoticonClickListener mListener;
    /** Each page as {page set index, index of its first emoticon in the set}. */
    private final List<int[]> mPages = new ArrayList<>();
    private final ViewPager mPager;
    private final LinearLayout mTabs;

    EmoticonsPanel(Context context, List<PageSet> pageSets, OnEmoticonClickListener listener) {
        super(context);
        mPageSets = pageSets;
        mListener = listener;
        setOrientation(VERTICAL);
        setBackgroundColor(0xFFF5F5F5);
        // Sets are walked in order and each set's pages are added together, so a set's pages sit
        // next to each other in mPages.
        for (int i = 0; i < pageSets.size(); i++) {
            // One cell per page is the delete key, so a page holds column × ROWS − 1 emoticons;
            // with 7 columns that is 20. The column count must be at least 1 so perPage is
            // positive and start keeps advancing.
            int perPage = pageSets.get(i).getColumn() * ROWS - 1;
            int size = pageSets.get(i).getEmoticons().size();
            // The start == 0 test gives an empty set one page, so its tab still has a page to jump
            // to. Example at 20 per page: 40 emoticons give starts 0 and 20; 21 emoticons also
            // give 0 and 20, with one emoticon on the second page.
            for (int start = 0; start == 0 || start < size; start += perPage) {
                mPages.add(new int[] {i, start});
            }
        }

        mPager = new ViewPager(context);
        mPager.setAdapter(new PagerAdapter() {
            @Override public int getCount() {
                return mPages.size();
            }

            @Override public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }

            // A page is built fresh each time the pager asks for one and is dropped in
            // destroyItem; the page View itself is the key object, which is why isViewFromObject
            // compares identity.
            @NonNull @Override public Object instantiateItem(@NonNull ViewGroup container, int position) {
                View page = createPage(mPages.get(position));
                container.addView(page);
                return page;
            }

            @Override public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }
        });
        mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            // Keeps the highlight on the set of the page now shown, whether it was reached by
            // swiping or by a tab tap.
            @Override public void onPageSelected(int position) {
                selectTab(mPages.get(position)[0]);
            }
        });
        // Each grid row is 44dp tall, so the pager is 132dp high.
        addView(mPager, new LayoutParams(LayoutParams.MATCH_PARENT, dp(44) * ROWS));

        mTabs = new LinearLayout(context);
        mTabs.setBackgroundColor(Color.WHITE);
        for (int i = 0; i < pageSets.size(); i++) {
            final int pageSetIndex = i;
            ImageView tab = new ImageView(context);
            tab.setImageResource(pageSets.get(i).getIcon());
            tab.setPadding(dp(8), dp(8), dp(8), dp(8));
            tab.setOnClickListener(new OnClickListener() {
                @Override public void onClick(View v) {
                    // Every click handler in the panel reports the view to AutoTrackerAgent before
                    // doing its own work.
                    AutoTrackerAgent.onViewClick(v);
                    // Finds the first page of this set. Because a set's pages are contiguous, that
                    // page is the set's opening page. The jump has no animation, and the
                    // page-change listener then moves the highlight.
                    for (int page = 0; page < mPages.size(); page++) {
                        if (mPages.get(page)[0] == pageSetIndex) {
                            mPager.setCurrentItem(page, false);
                            break;
                        }
                    }
                }
            });
            mTabs.addView(tab, new LayoutParams(dp(56), dp(40)));
        }
        addView(mTabs, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // The pager starts on page 0, which belongs to set 0, so that tab is highlighted first;
        // with no sets there are no tabs and this does nothing.
        selectTab(0);
    }

    /**
     * page holds {set index, first emoticon index}. Each cell gets position = page[1] + row ×
     * column + col. Example with 7 columns on the page starting at 20: row 1, col 3 is cell 10,
     * which shows emoticon 30.
     */
    private View createPage(int[] page) {
        final int pageSetIndex = page[0];
        PageSet pageSet = mPageSets.get(pageSetIndex);
        int column = pageSet.getColumn();
        LinearLayout grid = new LinearLayout(getContext());
        grid.setOrientation(VERTICAL);
        for (int row = 0; row < ROWS; row++) {
            LinearLayout rowLayout = new LinearLayout(getContext());
            for (int col = 0; col < column; col++) {
                int cellIndex = row * column + col;
                final int position = page[1] + cellIndex;
                View cell;
                // The delete check comes before the emoticon check, so the position under the last
                // cell is never shown on this page; it equals the next page's start and appears
                // there.
                if (cellIndex == column * ROWS - 1) {
                    TextView delete = new TextView(getContext());
                    delete.setText("删除");
                    delete.setTextColor(0xFF333333);
                    delete.setGravity(Gravity.CENTER);
                    delete.setOnClickListener(new OnClickListener() {
                        @Override public void onClick(View v) {
                            AutoTrackerAgent.onViewClick(v);
                            if (mListener != null) {
                                mListener.onOperation(DELETE_OPERATION);
                            }
                        }
                    });
                    cell = delete;
                } else if (position < pageSet.getEmoticons().size()) {
                    final Emoticon emoticon = pageSet.getEmoticons().get(position);
                    ImageView image = new ImageView(getContext());
                    image.setImageResource(emoticon.getResId());
                    image.setContentDescription(emoticon.getText());
                    image.setPadding(dp(6), dp(6), dp(6), dp(6));
                    image.setOnClickListener(new OnClickListener() {
                        @Override public void onClick(View v) {
                            AutoTrackerAgent.onViewClick(v);
                            if (mListener != null) {
                                // position is the index within the whole set, not within the page.
                                mListener.onEmoticonClick(emoticon, position, pageSetIndex);
                            }
                        }
                    });
                    cell = image;
                } else {
                    // Past the end of the set, an empty View fills the cell so the remaining cells
                    // keep equal widths.
                    cell = new View(getContext());
                }
                // Width 0 with weight 1 splits each row evenly across the columns; the rows share
                // the grid's height the same way.
                rowLayout.addView(cell, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            }
            grid.addView(rowLayout, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        }
        return grid;
    }

    private void selectTab(int pageSetIndex) {
        for (int i = 0; i < mTabs.getChildCount(); i++) {
            // Only the tab at pageSetIndex gets the selected gray and all others are cleared, so
            // exactly one tab is highlighted when the index is in range.
            mTabs.getChildAt(i).setBackgroundColor(i == pageSetIndex ? TAB_SELECTED_COLOR : Color.TRANSPARENT);
        }
    }

    private int dp(int dp) {
        // Converts dp to pixels, rounding to the nearest pixel; at density 2.75, 6dp is 16.5 +
        // 0.5, which gives 17 px.
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }
}
