/* Stand-in for the metrics class of the obfuscated WebSocket client library (not a public library):
 * one connection attempt's timings, as its callers read them. */
package websocket.client.core.net.metrics;

public class ConnectionInfo {
    private final long resolveTime;
    private final boolean happyDnsTakeEffect;
    private final long connectTime;
    private final boolean connectSuccess;
    private final String nodeInfo;

    public ConnectionInfo(long resolveTime, boolean happyDnsTakeEffect, long connectTime, boolean connectSuccess, String nodeInfo) {
        this.resolveTime = resolveTime;
        this.happyDnsTakeEffect = happyDnsTakeEffect;
        this.connectTime = connectTime;
        this.connectSuccess = connectSuccess;
        this.nodeInfo = nodeInfo;
    }

    public long getResolveTime() {
        return resolveTime;
    }

    public boolean isHappyDnsTakeEffect() {
        return happyDnsTakeEffect;
    }

    public long getConnectTime() {
        return connectTime;
    }

    public boolean isConnectSuccess() {
        return connectSuccess;
    }

    public String getNodeInfo() {
        return nodeInfo;
    }
}
