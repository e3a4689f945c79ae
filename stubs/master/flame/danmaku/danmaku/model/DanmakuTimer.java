/* Stand-in for DanmakuFlameMaster (see DanmakuView): the time a danmaku view has run. */
package master.flame.danmaku.danmaku.model;

public class DanmakuTimer {

    public long currMillisecond;
}
