/*
 * Wraps one WebRTC peer connection and keeps a private handler thread that serializes ICE
 * candidate handling, forwards observer callbacks to an RTCPeerListener, and polls statistics. A
 * caller creates the instance, attaches a PeerConnection, listener, user and stream ids, then
 * drives offers, remote descriptions and candidates through it. Before applying a remote SDP, the
 * code moves H264 to the front of the video formats and writes configured H264 and OPUS bitrates
 * into fmtp lines. Every few seconds the poll loop asks WebRTC for legacy stats and turns ssrc
 * reports into one report per connection, using counters kept between polls. close() stops the
 * handler thread before disposing the connection, so no posted work runs on a disposed
 * PeerConnection.
 */
package com.qiniu.droid.rtc.engine.core;

import android.os.Handler;
import android.os.HandlerThread;

import com.qiniu.droid.rtc.QNRTCSetting;
import com.qiniu.droid.rtc.QNStatisticsReport;
import com.qiniu.droid.rtc.engine.StatsCounters;
import com.qiniu.droid.rtc.util.DeviceUtils2;

import java.util.LinkedList;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.webrtc.DataChannel;
import org.webrtc.IceCandidate;
import org.webrtc.Logging;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.RtpReceiver;
import org.webrtc.RtpTransceiver;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;
import org.webrtc.StatsObserver;
import org.webrtc.StatsReport;

public class RTCPeerConnection implements PeerConnection.Observer {
    private static final String TAG = "RTCPeerConnection";

    private QNRTCSetting setting;

    private String id;
    private String userId;
    private String streamId;
    /**
     * Candidates that arrive before setPeerConnection has run; they are touched only from handler
     * tasks here, and flushPendingCandidates sends them on later.
     */
    private LinkedList<IceCandidate> pendingCandidates;
    /**
     * Bound to a HandlerThread owned by this instance; candidate queuing, callback forwarding and
     * stats polling all run on it one task at a time.
     */
    private Handler handler;
    private MediaStream localStream;
    private MediaStream remoteStream;
    private PeerConnection peerConnection;
    /**
     * Kept from the last createOffer call, even when no connection was set and so no offer was
     * made.
     */
    private MediaConstraints mediaConstraints = null;

    private boolean statsEnabled = false;
    /**
     * Static, so a period set through any instance is used by the poll loops of every instance.
     */
    private static int statsPeriod = 3000;
    /**
     * Running byte, packet and loss totals from earlier polls; convertReport needs them to turn
     * cumulative counters into per-interval rates.
     */
    private StatsCounters statsCounters;

    private RTCPeerListener listener;

    public RTCPeerConnection(String id, QNRTCSetting setting) {
        this.id = id;
        this.setting = setting;
        pendingCandidates = new LinkedList<>();

        HandlerThread thread = new HandlerThread(TAG);
        thread.start();
        handler = new Handler(thread.getLooper());
        initStats();

        Logging.i(TAG, "new RTCPeerConnection: id = " + this.id);
    }

    public String getId() {
        return id;
    }

    public void setStreamId(String streamId) {
        this.streamId = streamId;
    }

    /**
     * "streamId-connectionId", as QosManager splits it
     */
    public String getTrackKey() {
        // For example, streamId "s1" and id "2" give "s1-2"; with no streamId set the key is "-2".
        return (streamId == null ? "" : streamId) + "-" + id;
    }

    /**
     * The connection that carries the local stream
     */
    public boolean isLocal() {
        // True once addStream has run, and false again after close() clears localStream.
        return localStream != null;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }

    public void setPeerConnection(PeerConnection peerConnection) {
        this.peerConnection = peerConnection;
    }

    public PeerConnection getPeerConnection() {
        return peerConnection;
    }

    public void setListener(RTCPeerListener listener) {
        this.listener = listener;
    }

    public void createOffer(SdpObserver sdpObserver, MediaConstraints mc) {
        // The constraints are stored before the null check; without a connection no offer is made
        // and sdpObserver is never called.
        mediaConstraints = mc;
        if (peerConnection != null) {
            Logging.i(TAG, "createOffer +");
            peerConnection.createOffer(sdpObserver, mediaConstraints);
            Logging.i(TAG, "createOffer -");
        }
    }

    public void addCandidate(IceCandidate candidate) {
        Logging.i(TAG, "add candidate, user = " + userId);
        // Posting keeps the peerConnection check and the queue append on the handler thread, in
        // order with the forwarded callbacks.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (peerConnection != null) {
                    peerConnection.addIceCandidate(candidate);
                } else {
                    if (pendingCandidates != null) {
                        pendingCandidates.add(candidate);
                    }
                }
            }
        });
    }

    public void addStream(MediaStream stream) {
        // The stream is recorded even without a connection, so isLocal() reports true; it is
        // passed to WebRTC only when a connection already exists.
        localStream = stream;
        if (peerConnection != null) {
            peerConnection.addStream(localStream);
        }
    }

    public void close() {
        Logging.i(TAG, "Closing peer connection: " + id + ", user: " + userId);
        // Quitting drops any queued poll or candidate task, and joining waits for a task already
        // running, so nothing can use peerConnection after dispose. The join is skipped when close
        // runs on the looper thread itself, since that thread would otherwise wait on itself.
        handler.getLooper().quit();
        Thread looperThread = handler.getLooper().getThread();
        if (looperThread != Thread.currentThread()) {
            try {
                looperThread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }

        // Both streams are detached before dispose, and each reference is nulled so isLocal() and
        // later calls see the closed state.
        if (peerConnection != null) {
            if (remoteStream != null) {
                peerConnection.removeStream(remoteStream);
                remoteStream = null;
            }
            if (localStream != null) {
                peerConnection.removeStream(localStream);
                localStream = null;
            }
            peerConnection.dispose();
            peerConnection = null;
        }
        Logging.i(TAG, "Close peer connection done.");
    }

    public void setStatsConfig(boolean enabled, int period) {
        // A period outside 1000 to 10000 ms is rejected with a warning and the old period stays,
        // but the enabled flag is still applied.
        if (period >= 1000 && period <= 10000) {
            statsPeriod = period;
        } else {
            Logging.w(TAG, "Statistics period must be more than 1 second and less than 10 seconds.!");
        }
        statsEnabled = enabled;
    }

    public boolean isStatsEnabled() {
        return statsEnabled;
    }

    private boolean isVideoReport(StatsReport report) {
        // Reads the report's "mediaType" value; a missing value counts as neither audio nor video.
        String mediaType = DeviceUtils2.toStatsMap(report).get("mediaType");
        if (mediaType == null) {
            return false;
        }
        return mediaType.equals("video");
    }

    private boolean isAudioReport(StatsReport report) {
        String mediaType = DeviceUtils2.toStatsMap(report).get("mediaType");
        if (mediaType == null) {
            return false;
        }
        return mediaType.equals("audio");
    }

    private void initStats() {
        statsCounters = new StatsCounters();
        // The first poll runs one second after construction; each run then schedules itself again
        // using statsPeriod as read at that moment, so a new period applies from the next run. The
        // loop ends when close() quits the looper.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                requestStats();
                handler.postDelayed(this, statsPeriod);
            }
        }, 1000);
    }

    /**
     * Turns a byte delta over a duration in ms into bits per second: 8 bits per byte times 1000 ms
     * per second. For example, 500000 bytes now, 125000 before and 3000 ms give 375000 * 8000 /
     * 3000 = 1000000. A zero or negative delta, as after a counter reset, falls back to the whole
     * current total.
     */
    private int calculateBitrate(long currentBytes, long lastReportBytes, long duration) {
        long bitrate;
        if (duration <= 0) {
            bitrate = 8000 * currentBytes;
        } else {
            long bytes = currentBytes - lastReportBytes;
            if (bytes <= 0) {
                bytes = currentBytes;
            }
            bitrate = 8000 * bytes / duration;
        }
        return (int) bitrate;
    }

    /**
     * Gives lost packets as a percentage of lost plus received in the interval. For example, lost
     * 30 against 20 and received 1090 against 1000 give 10 / (10 + 90) = 10. A received delta of
     * zero or less falls back to the current total, and 0 / 0 in float is NaN, which the int cast
     * turns into 0.
     */
    private int calculatePacketLostRate(long currentLost, long currentReceived,
                                        long prevLost, long prevReceived) {
        float lostDiff = Math.max(0, currentLost - prevLost);
        float receivedDiff = currentReceived - prevReceived;
        if (receivedDiff <= 0) {
            receivedDiff = currentReceived;
        }

        return (int) (100 * lostDiff / (lostDiff + receivedDiff));
    }

    /**
     * Returns null for an empty or non-audio/video report and for one whose byte counter is
     * exactly zero; in that case the loss and frame fields are skipped too. Byte and packet totals
     * are written back into statsCounters, so each call changes the baseline for the next poll.
     */
    private QNStatisticsReport convertReport(StatsReport report, boolean sender) {
        if (report == null) {
            return null;
        }

        Map<String, String> statsMap = DeviceUtils2.toStatsMap(report);
        if (statsMap == null || statsMap.isEmpty()) {
            return null;
        }

        if (!isVideoReport(report) && !isAudioReport(report)) {
            return null;
        }

        QNStatisticsReport statisticsReport = new QNStatisticsReport();

        String packetLost = statsMap.get("packetsLost");
        String packets = statsMap.get(sender ? "packetsSent" : "packetsReceived");
        String bytes = statsMap.get(sender ? "bytesSent" : "bytesReceived");

        long now = System.currentTimeMillis();
        // At least 1 ms, so calculateBitrate always divides by a positive duration.
        long mDuration = Math.max(1, now - statsCounters.lastTimestamp);

        // bitrate
        if (DeviceUtils2.isNumeric(bytes)) {
            long currentBytes = Long.parseLong(bytes);
            if (currentBytes == 0) {
                return null;
            }
            int bitrate;
            if (isVideoReport(report)) {
                bitrate = calculateBitrate(currentBytes, statsCounters.lastVideoBytes, mDuration);
                statisticsReport.videoBitrate = bitrate;
                statsCounters.lastVideoBytes = currentBytes;
            } else {
                bitrate = calculateBitrate(currentBytes, statsCounters.lastAudioBytes, mDuration);
                statisticsReport.audioBitrate = bitrate;
                statsCounters.lastAudioBytes = currentBytes;
            }
        }

        if (DeviceUtils2.isNumeric(packetLost) && DeviceUtils2.isNumeric(packets)) {
            long mCurrentLost = Long.parseLong(packetLost);
            long mCurrentReceived = Long.parseLong(packets);
            if (isVideoReport(report)) {
                // The loss baseline is the highest loss count seen so far, not the previous one,
                // so a loss counter that drops back gives a zero loss delta through Math.max.
                statisticsReport.videoPacketLostRate = calculatePacketLostRate(mCurrentLost,
                        mCurrentReceived,
                        statsCounters.maxVideoLost,
                        statsCounters.lastVideoPackets);
                if (mCurrentLost > statsCounters.maxVideoLost) {
                    statsCounters.maxVideoLost = mCurrentLost;
                }
                statsCounters.lastVideoPackets = mCurrentReceived;
            } else {
                statisticsReport.audioPacketLostRate = calculatePacketLostRate(mCurrentLost,
                        mCurrentReceived,
                        statsCounters.maxAudioLost,
                        statsCounters.lastAudioPackets);
                if (mCurrentLost > statsCounters.maxAudioLost) {
                    statsCounters.maxAudioLost = mCurrentLost;
                }
                statsCounters.lastAudioPackets = mCurrentReceived;
            }
        }

        // video specific
        if (isVideoReport(report)) {
            // Sender reports use the *Sent keys and receiver reports the *Received keys; a value
            // that is missing or not numeric leaves the field at its default.
            String fps = statsMap.get(sender ? "googFrameRateSent" : "googFrameRateReceived");
            String width = statsMap.get(
                    sender ? "googFrameWidthSent" : "googFrameWidthReceived");
            String height = statsMap.get(
                    sender ? "googFrameHeightSent" : "googFrameHeightReceived");
            if (DeviceUtils2.isNumeric(fps)) {
                statisticsReport.frameRate = Integer.parseInt(fps);
            }
            if (DeviceUtils2.isNumeric(width)) {
                statisticsReport.width = Integer.parseInt(width);
            }
            if (DeviceUtils2.isNumeric(height)) {
                statisticsReport.height = Integer.parseInt(height);
            }
        }

        return statisticsReport;
    }

    /**
     * Merges every send or recv ssrc report into one result; when several reports share a media
     * type, the last one read wins.
     */
    private QNStatisticsReport buildReport(StatsReport[] reports) {
        if (peerConnection == null) {
            return null;
        }

        QNStatisticsReport statisticsReport = new QNStatisticsReport();
        statisticsReport.userId = userId;

        for (StatsReport report : reports) {
            // Uses legacy stats: the ssrc type, plus a "send" or "recv" tag in the report id,
            // decides which direction's counters are read.
            boolean sender = report.type.equals("ssrc")
                    && report.id.contains("ssrc") && report.id.contains("send");
            boolean receiver = report.type.equals("ssrc")
                    && report.id.contains("ssrc") && report.id.contains("recv");

            if (sender || receiver) {
                QNStatisticsReport subReport = convertReport(report, sender);
                if (subReport != null) {
                    if (isVideoReport(report)) {
                        statisticsReport.videoBitrate = subReport.videoBitrate;
                        statisticsReport.videoPacketLostRate = subReport.videoPacketLostRate;
                        statisticsReport.frameRate = subReport.frameRate;
                        statisticsReport.width = subReport.width;
                        statisticsReport.height = subReport.height;
                    } else {
                        statisticsReport.audioBitrate = subReport.audioBitrate;
                        statisticsReport.audioPacketLostRate = subReport.audioPacketLostRate;
                    }
                }
            }
        }

        // The report is dropped unless lastTimestamp is positive. onComplete sets it only after
        // this method returns, so a poll that finds it unset only primes the counters.
        if (statsCounters.lastTimestamp > 0) {
            return statisticsReport;
        }
        return null;
    }

    private void requestStats() {
        if (peerConnection == null) {
            return;
        }

        // The observer's onComplete builds the report and stamps lastTimestamp only when a
        // listener is set; without one the counters are left unchanged.
        boolean success = peerConnection.getStats(new StatsObserver() {
            @Override
            public void onComplete(StatsReport[] statsReports) {
                if (listener != null) {
                    QNStatisticsReport report = buildReport(statsReports);
                    statsCounters.lastTimestamp = System.currentTimeMillis();
                    if (report != null) {
                        listener.onStatisticsReport(report, RTCPeerConnection.this);
                    }
                }
            }
        }, null);

        if (!success) {
            Logging.e(TAG, "getStatisticsInfo() returns false!");
        }
    }

    /**
     * Rewrites the remote SDP before it is applied: H264 goes first in the video format list when
     * video is enabled, then the configured bitrates are added as fmtp parameters. Without a
     * connection or setting the call returns at once and sdpObserver is never called.
     */
    public void setRemoteDescription(SdpObserver sdpObserver, SessionDescription origSdp) {
        if (peerConnection == null || setting == null) {
            return;
        }
        String sdpDescription = origSdp.description;

        if (setting.isVideoEnabled()) {
            sdpDescription = preferCodec(sdpDescription, "H264", false);
        }

        // Passed as the isVideoCodec flag: true adds x-google-start-bitrate for H264, and its
        // negation adds maxaveragebitrate for OPUS.
        boolean isH264 = true;
        if (setting.isVideoEnabled() && (setting.getVideoBitrate() > 0)) {
            sdpDescription = setCodecBitrate("H264", isH264, sdpDescription, setting.getVideoBitrate());
        }

        if (setting.getAudioBitrate() > 0) {
            sdpDescription = setCodecBitrate("OPUS", !isH264, sdpDescription, setting.getAudioBitrate());
        }

        Logging.i(TAG, "Set remote SDP. type = " + origSdp.type + ", id = " + id);

        SessionDescription newSdp = new SessionDescription(origSdp.type, sdpDescription);
        peerConnection.setRemoteDescription(sdpObserver, newSdp);
    }

    /**
     * Requires peerConnection to be set, since each queued candidate is passed to it directly.
     */
    public void flushPendingCandidates() {
        if (pendingCandidates != null) {
            Logging.d(TAG, "Add " + pendingCandidates.size() + " remote candidates");
            for (IceCandidate candidate : pendingCandidates) {
                peerConnection.addIceCandidate(candidate);
            }
        }
    }

    /**
     * Finds the payload type of the first rtpmap line for codec, matched by exact name. It then
     * appends the rate to the first fmtp line for that payload type that starts with a key=number
     * pair. If there is no such fmtp line, a new one is inserted straight after the rtpmap line.
     * For example, "a=rtpmap:96 H264/90000" with rate 800 gives "a=fmtp:96
     * x-google-start-bitrate=800".
     */
    private static String setCodecBitrate(String codec,
                                         boolean isVideoCodec,
                                         String sdpDescription,
                                         int codecRate) {
        String[] lines = sdpDescription.split("\r\n");
        int rtpmapIndex = -1;
        boolean codecFound = false;
        String codecRtpMap = null;
        String fmtpFormat = "";
        int fmtpLineIndex = -1;
        String regex = "^a=rtpmap:(\\d+) " + codec + "(/\\d+)+[\r]?$";
        Pattern codecPattern = Pattern.compile(regex);
        // The loop stops at the first match, so only the first payload type mapped to the codec is
        // used.
        for (int i = 0; (i < lines.length) && (rtpmapIndex == -1); ++i) {
            Matcher codecMatcher = codecPattern.matcher(lines[i]);
            if (codecMatcher.matches()) {
                codecRtpMap = codecMatcher.group(1);
                rtpmapIndex = i;
            }
        }
        if (codecRtpMap == null) {
            Logging.i(TAG, "No rtpmap for " + codec + " codec");
            return sdpDescription;
        }
        Logging.d(TAG,
                "Found " + codec + " rtpmap " + codecRtpMap + " at " + lines[rtpmapIndex]);

        regex = "^a=fmtp:" + codecRtpMap + " \\w+=\\d+.*[\r]?$";
        codecPattern = Pattern.compile(regex);
        for (int i = 0; (i < lines.length) && (fmtpLineIndex == -1); i++) {
            Matcher codecMatcher = codecPattern.matcher(lines[i]);
            if (codecMatcher.matches()) {
                fmtpLineIndex = i;
                Logging.d(TAG, "Found " + codec + " " + lines[i]);
                codecFound = true;
                if (isVideoCodec) {
                    fmtpFormat = "; x-google-start-bitrate=" + codecRate;
                    lines[fmtpLineIndex] += fmtpFormat;
                } else {
                    // The audio rate is scaled by 1000, so 32 becomes maxaveragebitrate=32000.
                    fmtpFormat = "; maxaveragebitrate=" + codecRate * 1000;
                    lines[fmtpLineIndex] += fmtpFormat;
                }
                Logging.d(TAG, "Update remote SDP line: " + lines[fmtpLineIndex]);
            }
        }

        // Rebuilding ends every line, the last one included, with CRLF.
        StringBuilder newSdpDescription = new StringBuilder();
        for (int i = 0; i < lines.length; ++i) {
            newSdpDescription.append(lines[i]).append("\r\n");
            if (!codecFound && (i == rtpmapIndex)) {
                if (isVideoCodec) {
                    fmtpFormat = "a=fmtp:" + codecRtpMap + " " + "x-google-start-bitrate"
                            + "=" + codecRate;
                } else {
                    fmtpFormat = "a=fmtp:" + codecRtpMap + " " + "maxaveragebitrate"
                            + "=" + codecRate * 1000;
                }
                Logging.d(TAG, "Add remote SDP line: " + fmtpFormat);
                newSdpDescription.append(fmtpFormat).append("\r\n");
            }
        }
        return newSdpDescription.toString();
    }

    /**
     * Adds a fixed "b=AS:64" after the first "a=mid:audio" line, and "b=AS:" plus codecRate / 1000
     * (integer division) after the first "a=mid:video" line. For example, 800000 gives "b=AS:800".
     * A section whose mid line is missing is left as it was.
     */
    public static String setSdpBandwidth(String sdpDescription, int codecRate) {
        StringBuilder newSdpDescription;
        int bandwidth = codecRate / 1000;
        String bwType = "AS";
        String bwAttrLine = "b=" + bwType + ":" + bandwidth + "\r\n";

        // Modify SDP.
        newSdpDescription = new StringBuilder(sdpDescription);
        int mindex = newSdpDescription.indexOf("a=mid:audio\r\n");
        if (mindex != -1) {
            newSdpDescription.insert(mindex + "a=mid:audio\r\n".length(), "b=AS:64\r\n");
        }
        mindex = newSdpDescription.indexOf("a=mid:video\r\n");
        if (mindex != -1) {
            newSdpDescription.insert(mindex + "a=mid:video\r\n".length(), bwAttrLine);
        }
        return newSdpDescription.toString();
    }

    public static String preferCodec(String sdpDescription, String codec, boolean isAudio) {
        String[] lines = sdpDescription.split("\r\n");
        int mLineIndex = -1;
        String codecRtpMap = null;

        // a=rtpmap:<payload type> <encoding name>/<clock rate>
        // [/<encoding parameters>]
        String regex = "^a=rtpmap:(\\d+) " + codec + "(/\\d+)+[\r]?$";
        Pattern codecPattern = Pattern.compile(regex);

        String mediaDescription = "m=video ";
        if (isAudio) {
            mediaDescription = "m=audio ";
        }
        // The scan stops once both the media line and the codec rtpmap are found; the rtpmap may
        // lie before or after the media line.
        for (int i = 0;
             (i < lines.length) && (mLineIndex == -1 || codecRtpMap == null);
             i++) {
            if (lines[i].startsWith(mediaDescription)) {
                mLineIndex = i;
                continue;
            }
            Matcher codecMatcher = codecPattern.matcher(lines[i]);
            if (codecMatcher.matches()) {
                codecRtpMap = codecMatcher.group(1);
            }
        }
        if (mLineIndex == -1) {
            Logging.i(TAG, "No " + mediaDescription + " line, so can't prefer "
                    + codec);
            return sdpDescription;
        }
        if (codecRtpMap == null) {
            Logging.i(TAG, "No rtpmap for " + codec);
            return sdpDescription;
        }
        Logging.d(TAG,
                "Found " + codec + " rtpmap " + codecRtpMap + ", prefer at "
                        + lines[mLineIndex]);

        // Moves the codec's payload type right after the first three fields and keeps the other
        // formats in order. For example, "m=video 9 UDP/TLS/RTP/SAVPF 96 97 98" with H264 at 98
        // becomes "m=video 9 UDP/TLS/RTP/SAVPF 98 96 97". A line with no format field is logged
        // and left as it was.
        String[] origLineParts = lines[mLineIndex].split(" ");
        if (origLineParts.length > 3) {
            StringBuilder newMLine = new StringBuilder();
            int origPartIndex = 0;
            // Format is: m=<media> <port> <proto> <fmt> ...
            newMLine.append(origLineParts[origPartIndex++]).append(" ");
            newMLine.append(origLineParts[origPartIndex++]).append(" ");
            newMLine.append(origLineParts[origPartIndex++]).append(" ");
            newMLine.append(codecRtpMap);
            for (; origPartIndex < origLineParts.length; origPartIndex++) {
                if (!origLineParts[origPartIndex].equals(codecRtpMap)) {
                    newMLine.append(" ").append(origLineParts[origPartIndex]);
                }
            }
            lines[mLineIndex] = newMLine.toString();
            Logging.d(TAG, "Change media description: " + lines[mLineIndex]);
        } else {
            Logging.e(TAG, "Wrong SDP media description format: " + lines[mLineIndex]);
        }
        // The SDP is rebuilt here even when the media line was left unchanged, so every line ends
        // with CRLF.
        StringBuilder newSdpDescription = new StringBuilder();
        for (String line : lines) {
            newSdpDescription.append(line).append("\r\n");
        }
        return newSdpDescription.toString();
    }

    @Override
    public void onSignalingChange(PeerConnection.SignalingState signalingState) {
        Logging.d(TAG, "SignalingState: " + signalingState);
    }

    @Override
    public void onIceConnectionChange(PeerConnection.IceConnectionState iceConnectionState) {
        Logging.d(TAG, "IceConnectionState: " + iceConnectionState + ", id = " + id + ", user = " + userId);
        if (listener != null) {
            listener.onIceConnectionStateChanged(iceConnectionState, this);
        }
    }

    @Override
    public void onIceConnectionReceivingChange(boolean b) {
        Logging.d(TAG, "IceConnectionReceiving changed to " + b);
    }

    @Override
    public void onIceGatheringChange(PeerConnection.IceGatheringState iceGatheringState) {
        Logging.d(TAG, "IceGatheringState: " + iceGatheringState);
    }

    /**
     * Forwarded through the handler so local candidates reach the listener on the same thread as
     * addCandidate's work.
     */
    @Override
    public void onIceCandidate(final IceCandidate iceCandidate) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onIceCandidate(iceCandidate, RTCPeerConnection.this);
                }
            }
        });
    }

    @Override
    public void onIceCandidatesRemoved(final IceCandidate[] iceCandidates) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onIceCandidatesRemoved(iceCandidates, RTCPeerConnection.this);
                }
            }
        });
    }

    @Override
    public void onAddStream(final MediaStream mediaStream) {
        // Set at once on the calling thread, so close() can remove the stream even if the posted
        // task has not run yet.
        remoteStream = mediaStream;
        handler.post(new Runnable() {
            @Override
            public void run() {
                Logging.i(TAG, "onAddStream from remote");
                if (peerConnection == null) {
                    return;
                }
                // A stream with more than one audio or video track is reported through onError and
                // never passed to onAddStream.
                if (mediaStream.audioTracks.size() > 1 || mediaStream.videoTracks.size() > 1) {
                    if (listener != null) {
                        listener.onError("Weird-looking stream: " + mediaStream,
                                RTCPeerConnection.this);
                    }
                    return;
                }
                if (listener != null) {
                    listener.onAddStream(mediaStream, RTCPeerConnection.this);
                }
            }
        });
    }

    @Override
    public void onRemoveStream(final MediaStream mediaStream) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Once close() has nulled the connection, no removal is forwarded.
                if (peerConnection == null) {
                    return;
                }
                if (mediaStream.audioTracks.size() > 1 || mediaStream.videoTracks.size() > 1) {
                    if (listener != null) {
                        listener.onError("Weird-looking stream: " + mediaStream,
                                RTCPeerConnection.this);
                    }
                    return;
                }
                if (listener != null) {
                    listener.onRemoveStream(mediaStream, RTCPeerConnection.this);
                }
            }
        });
    }

    @Override
    public void onDataChannel(DataChannel dataChannel) {

    }

    @Override
    public void onRenegotiationNeeded() {

    }

    @Override
    public void onAddTrack(RtpReceiver rtpReceiver, MediaStream[] mediaStreams) {
        Logging.d(TAG, "onAddTrack");
    }

    @Override
    public void onTrack(RtpTransceiver transceiver) {
        Logging.d(TAG, "onTrack");
    }
}
