/* Stand-in for the WebRTC Android library (org.webrtc), whose native media engine cannot run here: plain Java, no media. */
package org.webrtc;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Reads the connection type once when monitoring starts (no system callbacks here). */
public class NetworkMonitor {
    public interface NetworkObserver {
        void onConnectionTypeChanged(NetworkMonitorAutoDetect.ConnectionType connectionType);
    }

    private static final NetworkMonitor INSTANCE = new NetworkMonitor();
    private final List<NetworkObserver> observers = new CopyOnWriteArrayList<>();
    private int monitors;

    public static NetworkMonitor getInstance() {
        return INSTANCE;
    }

    public void addObserver(NetworkObserver observer) {
        observers.add(observer);
    }

    public void removeObserver(NetworkObserver observer) {
        observers.remove(observer);
    }

    public synchronized void startMonitoring(Context context) {
        monitors++;
        NetworkMonitorAutoDetect.ConnectionType type = NetworkMonitorAutoDetect.ConnectionType.CONNECTION_UNKNOWN;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            type = NetworkMonitorAutoDetect.ConnectionType.CONNECTION_NONE;
        } else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            type = NetworkMonitorAutoDetect.ConnectionType.CONNECTION_WIFI;
        } else if (info.getType() == ConnectivityManager.TYPE_ETHERNET) {
            type = NetworkMonitorAutoDetect.ConnectionType.CONNECTION_ETHERNET;
        } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            // Every mobile network counts as unknown cellular; the library picks 2G to 5G from the
            // subtype.
            type = NetworkMonitorAutoDetect.ConnectionType.CONNECTION_UNKNOWN_CELLULAR;
        }
        // Observers hear the type on every start, changed or not; the library notifies them only
        // on a change.
        for (NetworkObserver o : observers) o.onConnectionTypeChanged(type);
    }

    public synchronized void stopMonitoring() {
        if (monitors > 0) monitors--;
    }
}
