/*
 * Fills each row of an AbstractEasyAdapter list, built from the layout id given to the
 * constructor, with an Information item's title and stateTime. Each convert call also writes a
 * fixed debug log line and passes the item's informationId to Track.showItem.
 */
package com.pelnelix.ventures.tm_qing_news.adapter;

import android.support.annotation.NonNull;
import android.util.Log;
import android.widget.TextView;

import com.pelnelix.ventures.tm_qing_news.R;
import com.pelnelix.ventures.tm_qing_news.common.Track;
import com.pelnelix.ventures.tm_qing_news.pojo.Information;

import me.bravanex.android.rvhelper.adapter.AbstractEasyAdapter;
import me.bravanex.android.rvhelper.adapter.HelperHolder;

public class PoliticalDetailsAdapter extends AbstractEasyAdapter<Information> {
    public PoliticalDetailsAdapter(int layoutId) {
        super(layoutId);
    }

    @Override
    protected void convert(@NonNull HelperHolder<Information> holder, int position, Information data) {
        Log.d("TAGTAG", "设置数据");
        Track.showItem(data.informationId);
        ((TextView) holder.getView(R.id.tv_title)).setText(data.informationTitle);
        ((TextView) holder.getView(R.id.tv_date)).setText(data.stateTime);
    }
}
