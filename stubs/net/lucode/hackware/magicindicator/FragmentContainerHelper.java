/* Stand-in for MagicIndicator's FragmentContainerHelper (see MagicIndicator): position data of a title. */
package net.lucode.hackware.magicindicator;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.model.PositionData;

import java.util.List;

public class FragmentContainerHelper {

    /** The title's position data; past either end, a copy shifted by one title's width. */
    public static PositionData getImitativePositionData(List<PositionData> list, int index) {
        if (index >= 0 && index < list.size()) {
            return list.get(index);
        }
        PositionData result = new PositionData();
        PositionData edge = index < 0 ? list.get(0) : list.get(list.size() - 1);
        int offset = (index < 0 ? index : index - list.size() + 1) * edge.width();
        result.mLeft = edge.mLeft + offset;
        result.mTop = edge.mTop;
        result.mRight = edge.mRight + offset;
        result.mBottom = edge.mBottom;
        result.mContentLeft = edge.mContentLeft + offset;
        result.mContentTop = edge.mContentTop;
        result.mContentRight = edge.mContentRight + offset;
        result.mContentBottom = edge.mContentBottom;
        return result;
    }
}
