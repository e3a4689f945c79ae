/* Stand-in for GSYVideoPlayer's Exo2PlayerManager (see com.shuyu.gsyvideoplayer.GSYVideoManager): names the engine only. */
package tv.danmaku.ijk.media.exo2;

/**
 * Empty in this stub, unlike GSYVideoPlayer's Exo2PlayerManager, which extends BasePlayerManager
 * and runs an ExoPlayer-backed player.
 */
public class Exo2PlayerManager {
}
