/* Stand-in for DanmakuFlameMaster (see DanmakuView): draws danmaku texts with their spans (emoticons). */
package master.flame.danmaku.danmaku.model.android;

public class SpannedCacheStuffer extends BaseCacheStuffer {
}
