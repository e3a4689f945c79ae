/* Stand-in for DanmakuFlameMaster (see DanmakuView): a set of danmakus. */
package master.flame.danmaku.danmaku.model;

public interface IDanmakus {

    void addItem(BaseDanmaku item);

    int size();
}
