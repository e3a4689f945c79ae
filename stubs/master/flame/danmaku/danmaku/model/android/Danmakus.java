/* Stand-in for DanmakuFlameMaster (see DanmakuView): danmakus in time order. */
package master.flame.danmaku.danmaku.model.android;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.IDanmakus;

import java.util.ArrayList;
import java.util.List;

public class Danmakus implements IDanmakus {

    private final List<BaseDanmaku> items = new ArrayList<>();

    @Override
    public synchronized void addItem(BaseDanmaku item) {
        int i = items.size();
        while (i > 0 && items.get(i - 1).getTime() > item.getTime()) i--;
        items.add(i, item);
    }

    @Override
    public synchronized int size() {
        return items.size();
    }

    /** A copy of the danmakus, in time order. */
    public synchronized List<BaseDanmaku> list() {
        return new ArrayList<>(items);
    }
}
