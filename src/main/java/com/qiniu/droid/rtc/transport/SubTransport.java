/*
 * Runs the subscribing side of a WebRTC session: it asks the signaling server for a receive-only
 * peer connection, then adds and removes remote tracks on it. Public entry points post work to
 * `handler`. The posted tasks block on signaling replies and SDP steps. Each subscribe or
 * unsubscribe updates `subscribedTracks` and then renegotiates: `remoteSdp2` builds a remote offer
 * from every track still subscribed, that offer is set as the remote description, and an answer is
 * created and set locally. While signaling is not authorized, failed subscribes wait in
 * `pendingTracks` until `onRecover` replays them. `republish` re-subscribes the current set after
 * a reconnect. Incoming media is matched to consumers by track id in `onAddTrack`.
 */
package com.qiniu.droid.rtc.transport;

import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.qiniu.droid.rtc.engine.RtcError;
import com.qiniu.droid.rtc.qos.QosManager2;
import com.qiniu.droid.rtc.qos.QosTraceUploader;
import com.qiniu.droid.rtc.room.TrackConsumer;
import com.qiniu.droid.rtc.signal.NotifyListener;
import com.qiniu.droid.rtc.signal.RtcSession;
import com.qiniu.droid.rtc.signal.SignalType;
import com.qiniu.droid.rtc.util.DeviceUtils2;
import com.qiniu.droid.rtc.util.JsonUtils2;
import com.qiniu.droid.rtn.sdp.SubRemoteSdp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.webrtc.FrameDecryptorImpl;
import org.webrtc.Logging;
import org.webrtc.MediaStream;
import org.webrtc.MediaStreamTrack;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.RtpReceiver;
import org.webrtc.RtpTransceiver;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;

public class SubTransport extends PeerConnectionWrapper {
  /**
   * Turns signaling responses and track lists into offer SDPs; it is created with this pc id and a
   * stream label made from "receive-stream-" plus a random non-negative long, and released in
   * destroy5.
   */
  private SubRemoteSdp remoteSdp2;

  /**
   * Key: trackId
   * Value: consumer
   */
  private Map<String, TrackConsumer> subscribedTracks;
  /**
   * Consumers keyed by track id whose subscription was put off while signaling was unauthorized;
   * filled by deferSubscribe, drained by onRecover, and pruned by both remove paths without any
   * signaling.
   */
  private Map<String, TrackConsumer> pendingTracks;

  /**
   * Both maps start empty; `enableHarDecode` is only passed on to the base class.
   */
  public SubTransport(RtcSession rtcSession, EventCallback listener, @NonNull String pcId,
      @NonNull PeerConnectionFactory factory, boolean enableHarDecode) {
    super("RTCSubTransport", rtcSession, listener, pcId, factory, enableHarDecode);
    this.remoteSdp2 = new SubRemoteSdp(pcId,
        "receive-stream-" + DeviceUtils2.randomNonNegativeLong());
    this.subscribedTracks = new HashMap<>();
    this.pendingTracks = new HashMap<>();
  }

  /**
   * The two sub-pc notifications handled by onNotify: a disconnect and a server-requested restart.
   */
  @Override
  protected Set<SignalType> getTracks() {
    return new HashSet<>(Arrays.asList(SignalType.ON_SUB_PC_DISCONNECTED,
        SignalType.ON_SUB_PC_RESTART_NOTIFY));
  }

  /**
   * Drops notifications once closed and otherwise moves them onto `handler`, so they are handled
   * in order with the subscribe and unsubscribe tasks.
   */
  @Override
  public void onNotify(@NonNull SignalType signalType, JSONObject dataJson) {
    if (isClosed()) {
      return;
    }
    handler.post(() -> handleSubPcEvent(dataJson, signalType));
  }

  private void handleSubPcEvent(JSONObject dataJson, SignalType signalType) {
    if (isClosed()) {
      return;
    }
    // A notification counts only if its pcid equals the current session id; after a reconnect or a
    // disconnect clears the id, messages for the old connection fall through here and are ignored.
    String subPcId = dataJson.optString("pcid");
    if (TextUtils.isEmpty(subPcId) || !subPcId.equals(getSessionId())) {
      Logging.w("RTCSubTransport", "receive " + signalType.getValue() + "message " +
          "doesn't belong to me. only in reconnect, otherwise, please check!!!!");
      return;
    }

    switch (signalType) {
      case ON_SUB_PC_RESTART_NOTIFY:
        Logging.d("RTCSubTransport", "on-subpc-restart-notify");
        // The abnormal pc is reported to QoS first, then the ICE restart is queued as a separate
        // handler task rather than run inline.
        QosManager2.getInstance().reportAbnormalSubscribePc();
        handler.post(this::handleRestartIce2);
        break;
      case ON_SUB_PC_DISCONNECTED:
        // While signaling is unauthorized nothing is done here, because auto reconnect has to wait
        // for signaling to come back.
        if (!signaling.isAuthorized()) {
          Logging.w("RTCSubTransport", "skip auto reconnect. waiting for signal reconnected.");
        } else {
          // The session id is cleared before queuing the reconnect, so hasSessionId() turns false
          // and the next addConsumersWithRetry builds a fresh sub pc through buildOfferResult.
          setSessionId(null);
          handler.post(this::handleAutoReconnect2);
        }
        break;
    }
  }

  /**
   * Adds a set of remote consumers on the handler thread.
   */
  public void addConsumers2(List<TrackConsumer> consumers) {
    Logging.d("RTCSubTransport", "addConsumers()");
    if (isClosed()) {
      return;
    }
    handler.post(() -> addConsumersWithRetry(consumers));
  }

  /**
   * Runs on the handler thread. If no sub pc exists yet, it is created first and failures are
   * routed by code: 20102 (no connect notification in time) defers the subscribe; 20400 or 20300
   * becomes a 20501 event; 10055 retries after 1000 ms; anything else is dispatched as is. A null
   * result from buildOfferResult is not treated as an error here.
   */
  private void addConsumersWithRetry(List<TrackConsumer> consumers) {
    if (isClosed()) {
      return;
    }
    if (!hasSessionId()) {
      RtcError createOfferResult = buildOfferResult();
      if (createOfferResult != null && !createOfferResult.isSuccess()) {
        if (createOfferResult.getCode() == 20102) {
          Logging.w("RTCSubTransport", createOfferResult.toString());
          deferSubscribe(consumers);
        } else if (createOfferResult.getCode() == 20400
            || createOfferResult.getCode() == 20300) {
          Logging.e("RTCSubTransport", "sub-pc, param error, sdk dev, please check!!!!");
          dispatchEvent(new RtcError(20501,
              createOfferResult.getMessage()));
        } else if (createOfferResult.getCode() == 10055) {
          Logging.w("RTCSubTransport", createOfferResult.toString());
          handler.postDelayed(() -> addConsumers2(consumers), 1000);
        } else {
          dispatchEvent(createOfferResult);
        }
        return;
      }
    }
    // The empty-list check comes after pc creation, so an empty or null list still sets up the
    // transport without subscribing anything.
    if (consumers == null || consumers.isEmpty()) {
      Logging.d("RTCSubTransport", "sub-tracks, skip sub empty consumers");
      return;
    }
    // Catches the case where buildOfferResult returned null after an interrupt and so never stored
    // a pc id.
    if (!hasSessionId()) {
      Logging.e("RTCSubTransport", "sub-tracks, skip because of failure when creating sub-pc");
      return;
    }
    // Subscribe errors are routed like creation errors, except that 10062 is also retried after
    // 1000 ms; retries go back through addConsumers2, so the closed check runs again.
    RtcError error = addConsumersInternal2(consumers);
    if (error != null && !error.isSuccess()) {
      if (error.getCode() == 20102) {
        Logging.w("RTCSubTransport", error.toString());
        deferSubscribe(consumers);
      } else if (error.getCode() == 20400
          || error.getCode() == 20300) {
        Logging.e("RTCSubTransport", "sub tracks, state error, sdk dev, please check!!!!");
        dispatchEvent(new RtcError(20501, error.getMessage()));
      } else if (error.getCode() == 10055) {
        Logging.w("RTCSubTransport", error.toString());
        // retry subscribing
        handler.postDelayed(() -> addConsumers2(consumers), 1000);
      } else if (error.getCode() == 10062) {
        Logging.w("RTCSubTransport", error.toString());
        // retry subscribing
        handler.postDelayed(() -> addConsumers2(consumers), 1000);
      } else {
        dispatchEvent(error);
      }
    }
  }

  /**
   * When signaling is unauthorized, each consumer not already in subscribedTracks goes into
   * pendingTracks, and a repeated track id replaces the earlier entry. When authorized, the whole
   * list is retried after 1000 ms and the listener is told at once.
   */
  private void deferSubscribe(List<TrackConsumer> consumers) {
    if (!signaling.isAuthorized()) {
      if (consumers == null || consumers.isEmpty()) {
        return;
      }
      Logging.w("RTCSubTransport",
          "sub-pc, skip auto subscribe. add track to pending list. waiting for signal reconnected.");
      for (TrackConsumer consumer : consumers) {
        if (subscribedTracks.containsKey(consumer.getTrackId())) {
          continue;
        }
        pendingTracks.put(consumer.getTrackId(), consumer);
      }

    } else {
      Logging.w("RTCSubTransport", "sub-pc, schedule auto reSubscribe in case signal timeout");
      handler.postDelayed(() -> reSubscribeTracks(consumers), 1000);
      if (listener != null) {
        listener.onResubscribe(consumers);
      }
    }
  }

  /**
   * Goes back through addConsumers2, so a transport closed during the delay skips the retry.
   */
  private void reSubscribeTracks(List<TrackConsumer> consumers) {
    addConsumers2(consumers);
  }

  /**
   * Removes a set of remote consumers on the handler thread.
   */
  public void removeConsumers2(List<TrackConsumer> consumers) {
    Logging.d("RTCSubTransport", "removeConsumers()");
    if (isClosed()) {
      return;
    }
    handler.post(() -> doRemoveConsumers(consumers));
  }

  /**
   * Runs on the handler thread and removes entries from the caller's list in place, so that list
   * must be mutable. Consumers still pending are dropped locally and reported as unsubscribed
   * without any signal. Only the rest reach the server. Errors are logged but not dispatched.
   */
  private void doRemoveConsumers(List<TrackConsumer> consumers) {
    if (isClosed()) {
      return;
    }
    // A missing pc id is only logged; removal still goes on.
    if (!hasSessionId()) {
      Logging.e("RTCSubTransport", "unsub-tracks, skip because of sub-pc hasn't established");
    }

    if (consumers == null || consumers.isEmpty()) {
      Logging.d("RTCSubTransport", "unsub-tracks, skip sub empty consumers");
      return;
    }

    // remove pendings
    List<TrackConsumer> pendings = new ArrayList<>(pendingTracks.values());
    List<TrackConsumer> closedList = new ArrayList<>();
    for (TrackConsumer pending : pendings) {
      if (consumers.remove(pending)) {
        pendingTracks.remove(pending.getTrackId());
        closedList.add(pending);
      }
    }
    if (!closedList.isEmpty() && callback != null) {
      callback.onTracksUnsubscribed(closedList);
    }

    if (consumers.isEmpty()) {
      Logging.d("RTCSubTransport", "sub-tracks, skip remove sub consumers all in pending");
      return;
    }
    // For example, with pending {a} and a request for [a, b], a is reported through
    // onTracksUnsubscribed here and only [b] is sent to the server.
    RtcError error = removeConsumersInternal2(consumers);
    if (error != null && !error.isSuccess()) {
      Logging.e("RTCSubTransport", error.toString());
    }
  }

  /**
   * Blocks the calling thread until the posted removal finishes. Every return path in
   * removeRemoteConsumers counts the latch down. An interrupt only logs and returns early.
   */
  public void remoteRemoveConsumers2(List<TrackConsumer> consumers) {
    Logging.d("RTCSubTransport", "remoteRemoveConsumers()");
    if (isClosed()) {
      return;
    }
    CountDownLatch done = new CountDownLatch(1);
    handler.post(() -> removeRemoteConsumers(done, consumers));
    try {
      done.await();
    } catch (InterruptedException e) {
      Logging.e("RTCSubTransport", "remoteRemoveConsumers " + e.toString());
    }
  }

  /**
   * Handles the same pending pruning as doRemoveConsumers, but no callback is fired for pending
   * entries and no unsubscribe signal is sent; removeRemoteConsumersInternal only changes local
   * state and renegotiates.
   */
  private void removeRemoteConsumers(CountDownLatch done, List<TrackConsumer> consumers) {
    if (isClosed()) {
      done.countDown();
      return;
    }
    if (!hasSessionId()) {
      Logging.e("RTCSubTransport", "unsub-tracks, skip because of sub-pc hasn't established");
    }

    if (consumers == null || consumers.isEmpty()) {
      Logging.d("RTCSubTransport", "unsub-tracks, skip sub empty consumers");
      done.countDown();
      return;
    }

    // remove pendings
    List<TrackConsumer> pendings = new ArrayList<>(pendingTracks.values());
    for (TrackConsumer pending : pendings) {
      if (consumers.remove(pending)) {
        pendingTracks.remove(pending.getTrackId());
      }
    }

    if (consumers.isEmpty()) {
      Logging.d("RTCSubTransport", "sub-tracks, skip remove sub consumers all in pending");
      done.countDown();
      return;
    }
    RtcError error = removeRemoteConsumersInternal(consumers);
    if (error != null && !error.isSuccess()) {
      Logging.e("RTCSubTransport", error.toString());
    }
    done.countDown();
  }

  public void updateSubscribeTracks2(List<TrackConsumer> tracks) {
    Logging.d("RTCSubTransport", "updateSubscribeTracks()");
    if (isClosed()) {
      return;
    }

    handler.post(() -> doUpdateTracks(tracks));
  }

  /**
   * Sends the new track profiles through SET_SUB_TRACK_PROFILE and reports its timing to QoS.
   * subscribedTracks and the SDP are left as they are, and an error is logged rather than
   * dispatched.
   */
  private void doUpdateTracks(List<TrackConsumer> tracks) {
    if (isClosed()) {
      return;
    }
    if (!hasSessionId()) {
      Logging.e("RTCSubTransport", "updateSubscribeTracks, skip because of sub-pc hasn't established");
    }

    try {
      JSONObject setMsg = new JSONObject();
      JsonUtils2.safePut(setMsg, "tracks",
          TrackConsumer.toJsonArrayWithProfiles(tracks, true));
      long t0 = System.currentTimeMillis();
      Result<JSONObject> setResponse = sendSignal(SignalType.SET_SUB_TRACK_PROFILE, setMsg);
      if (setResponse.hasError()) {
        Logging.e("RTCSubTransport", "updateSubscribeTracks error: " + setResponse.error);
      }
      long t1 = System.currentTimeMillis();
      QosManager2.getInstance()
          .reportSubProfile(t0, t1, setResponse.error, setResponse.value);
    } catch (InterruptedException e) {
      e.printStackTrace();
    }
  }

  @Override
  protected void destroy5() {
    // The base teardown runs before the SDP helper is released.
    super.destroy5();
    remoteSdp2.release();
  }

  /**
   * This is a synchronous method
   */
  @Override
  protected RtcError buildOfferResult() {
    // Blocking setup of the sub pc. It creates the peer connection, sends SUB_PC, feeds the
    // reply's ICE candidates and SDP data into the connection and remoteSdp2, and negotiates with
    // an empty track list. It then waits for the server's connected notification. On success it
    // returns code 0; on failure it returns an error; after an interrupt it returns null.
    Logging.d("RTCSubTransport", "createTransportInternal()");

    try {
      if (!createPeerConnection2()) {
        return new RtcError(20300, "fail to create " +
            "peerConnection");
      }

      Logging.d("RTCSubTransport", "sub-pc, sendSubPcMessage and TransportPolicy : " + transportPolicy.name());
      JSONObject subPcMsg = new JSONObject();
      JsonUtils2.safePut(subPcMsg, "fastHandshake", true);
      // Only PREFER_UDP and FORCE_TCP add a "policy" field; any other policy sends the message
      // without one.
      switch (transportPolicy) {
        case PREFER_UDP:
          JsonUtils2.safePut(subPcMsg, "policy", "preferUdp");
          break;
        case FORCE_TCP:
          JsonUtils2.safePut(subPcMsg, "policy", "forceTcp");
          break;
      }
      long t0 = System.currentTimeMillis();
      Result<JSONObject> subResponse = sendSignal(SignalType.SUB_PC, subPcMsg);
      long t1 = System.currentTimeMillis();
      // Timing is reported before the error check, so failed requests are measured too.
      QosManager2.getInstance()
          .reportSubscribePc(t0, t1, subResponse.error, subResponse.value);
      if (subResponse.hasError()) {
        return subResponse.error;
      }
      // Candidates are added before the pcid is checked, so they are applied even when the reply
      // is rejected just below.
      addIceCandidates(subResponse.value);

      Logging.d("RTCSubTransport", "sub-pc, handleSubPcResponse");
      String pcId = subResponse.value.optString("pcid");
      if (TextUtils.isEmpty(pcId)) {
        return new RtcError(20400,
            "sub-pc, can't find pcid in response!");
      }
      remoteSdp2.parseSubPcResponse(subResponse.value.toString());
      Logging.d("RTCSubTransport", "sub-pc, createOfferSdp");
      // The first offer has no tracks: the connection is set up before anything is subscribed, and
      // addConsumersInternal2 later adds tracks by renegotiating.
      SessionDescription createOfferSdp = remoteSdp2.createOfferSdp("{\"tracks\":[]}");
      Logging.d("RTCSubTransport", "sub-pc, setRemoteDescription");
      Result<Boolean> setOfferSdp = setRemoteDescription(createOfferSdp);
      if (setOfferSdp.hasError()) {
        return setOfferSdp.error;
      }
      Logging.d("RTCSubTransport", "sub-pc, createAnswer");
      Result<SessionDescription> createAnswer = createAnswer(createMediaConstraints());
      if (createAnswer.hasError()) {
        return createAnswer.error;
      }
      Logging.d("RTCSubTransport", "sub-pc, setLocalDescription");
      SessionDescription answerSdp = createAnswer.value;
      // Every "active" substring becomes "passive"; for example, an a=setup:active line turns into
      // a=setup:passive, which makes this side the DTLS passive endpoint.
      String answerDescription =
          answerSdp.description.replaceAll("active", "passive");
      SessionDescription originalAnswerSdp = new SessionDescription(answerSdp.type, answerDescription);
      // Unlike the other paths, this one waits for ON_SUB_PC_CONNECTED or ON_SUB_PC_DISCONNECTED
      // for this pcid; a timeout returns 20102, which makes callers defer the subscribe.
      Result<Boolean> setAnswerSdp = setLocalDescriptionAndWait(originalAnswerSdp, pcId);
      if (setAnswerSdp.hasError()) {
        return setAnswerSdp.error;
      }
      // The pc id is stored only after the connected notification arrives, so hasSessionId() means
      // a sub pc that is fully up, not one half set up.
      setSessionId(pcId);
      if (callback != null) {
        callback.onTransportReady(getLocalId());
      }

      return new RtcError(0, "sub-pc, ready.");
    } catch (InterruptedException e) {
      e.printStackTrace();
    }
    return null;
  }

  /**
   * This is a synchronous method
   */
  @Override
  protected RtcError buildAnswerResult() {
    // Blocking ICE restart on the existing pc. It sends SUB_PC_RESTART with the current pcid and
    // parses the reply. It then rebuilds the offer from every track in subscribedTracks, so
    // subscriptions carry over. The session id stays the same, and setting the answer does not
    // wait for any notification.
    Logging.d("RTCSubTransport", "restart-ice, restartIceInternal()");

    try {
      if (peerConnection == null) {
        return new RtcError(20300, "fail to get " +
            "peerConnection");
      }
      JSONObject restartMsg = new JSONObject();
      JsonUtils2.safePut(restartMsg, "pcid", getSessionId());
      Result<JSONObject> restartResponse = sendSignal(SignalType.SUB_PC_RESTART, restartMsg);
      if (restartResponse.hasError()) {
        return restartResponse.error;
      }
      Logging.d("RTCSubTransport", "restart-ice, parse response");
      remoteSdp2.parseRestartResponse(restartResponse.value.toString());

      Logging.d("RTCSubTransport", "restart-ice, createOfferSdp");
      JSONObject tracksObj = new JSONObject();
      JsonUtils2.safePut(tracksObj, "tracks",
          TrackConsumer.toJsonArray(subscribedTracks.values()));
      SessionDescription createOfferSdp = remoteSdp2.createOfferSdp(tracksObj.toString());
      Logging.d("RTCSubTransport", "restart-ice, setRemoteDescription");
      Result<Boolean> setOfferSdp = setRemoteDescription(createOfferSdp);
      if (setOfferSdp.hasError()) {
        return setOfferSdp.error;
      }

      Logging.d("RTCSubTransport", "restart-ice, createAnswer");
      Result<SessionDescription> createAnswer = createAnswer(createMediaConstraints());
      if (createAnswer.hasError()) {
        return createAnswer.error;
      }
      Logging.d("RTCSubTransport", "restart-ice, setLocalDescription");
      SessionDescription answerSdp = createAnswer.value;
      // For example, "a=ice-options:trickle renomination" becomes "a=ice-options:trickle"; any
      // other ice-options text is left alone.
      String description =
          answerSdp.description.replaceAll(
              "a=ice-options:trickle renomination", "a=ice-options:trickle");
      SessionDescription originalAnswerSdp = new SessionDescription(answerSdp.type, description);
      Result<Boolean> setAnswerSdp = setLocalDescription(originalAnswerSdp);
      if (setAnswerSdp.hasError()) {
        return setAnswerSdp.error;
      }
      return new RtcError(0, "sub-pc, restart ice successful.");
    } catch (InterruptedException e) {
      e.printStackTrace();
    }
    return null;
  }

  @WorkerThread
  private RtcError addConsumersInternal2(List<TrackConsumer> consumers) {
    Logging.d("RTCSubTransport", "addConsumersInternal()");
    /**
     * key: trackId
     */
    HashMap<String, TrackConsumer> candidates = new HashMap<>();
    try {
      if (peerConnection == null) {
        return new RtcError(20300, "fail to get " +
            "peerConnection");
      }
      // key candidates by track id
      for (TrackConsumer consumer : consumers) {
        candidates.put(consumer.getTrackId(), consumer);
      }

      Logging.d("RTCSubTransport", "sub-tracks, sendSubTracksMessage");
      JSONObject subTracksMsg = new JSONObject();
      JsonUtils2.safePut(subTracksMsg, "tracks",
          TrackConsumer.toJsonArrayWithProfiles(candidates.values(), true));
      long t0 = System.currentTimeMillis();
      Result<JSONObject> addConsumersResponse = sendSignal(SignalType.SUB_TRACKS, subTracksMsg);
      long t1 = System.currentTimeMillis();
      QosManager2.getInstance()
          .reportSubscribeTracks(t0, t1, addConsumersResponse.error, addConsumersResponse.value);
      if (addConsumersResponse.hasError()) {
        return addConsumersResponse.error;
      }
      Logging.d("RTCSubTransport", "sub-tracks, handleSubTracksResponse");
      JSONArray tracks = addConsumersResponse.value.optJSONArray("tracks");
      // An empty or missing "tracks" array returns 20400, which addConsumersWithRetry turns into a
      // 20501 event.
      if (tracks == null || tracks.length() == 0) {
        return new RtcError(20400,
            "sub-tracks, response empty tracks");
      }

      List<TrackConsumer> addedList = new ArrayList<>();
      for (int k = 0; k < tracks.length(); k++) {
        JSONObject track = tracks.optJSONObject(k);
        if (track == null) {
          continue;
        }
        String trackId = track.optString("trackid");
        boolean status = track.optBoolean("status");
        JSONObject rtpParams = track.optJSONObject("rtpparams");
        TrackConsumer candidate = candidates.get(trackId);
        if (candidate == null) {
          Logging.w("RTCSubTransport", "sub-tracks, can't find track in candidates");
          continue;
        }
        if (!status) {
          Logging.e("RTCSubTransport", "sub-tracks, status fail for track it's trackId: " + trackId);
          continue;
        }
        candidate.setRtpParams(rtpParams);
        addedList.add(candidate);

        subscribedTracks.put(trackId, candidate);
      }

      // If the server accepts none of the tracks, this returns code 0 without renegotiating, so
      // callers see success.
      if (addedList.isEmpty()) {
        return new RtcError(0, "sub-tracks, skip for empty candidates.");
      }

      Logging.d("RTCSubTransport", "sub-tracks, createOfferSdp");
      JSONObject tracksObj = new JSONObject();
      JsonUtils2.safePut(tracksObj, "tracks",
          TrackConsumer.toJsonArray(subscribedTracks.values()));
      // The offer covers every subscribed track, not just the new ones: with {a} already
      // subscribed and b accepted now, the offer lists both a and b.
      SessionDescription createOfferSdp = remoteSdp2.createOfferSdp(tracksObj.toString());
      Logging.d("RTCSubTransport", "sub-tracks, setRemoteDescription");
      Result<Boolean> setOfferSdp = setRemoteDescription(createOfferSdp);
      if (setOfferSdp.hasError()) {
        return setOfferSdp.error;
      }

      Logging.d("RTCSubTransport", "sub-tracks, createAnswer");
      Result<SessionDescription> createAnswer = createAnswer(createMediaConstraints());
      if (createAnswer.hasError()) {
        return createAnswer.error;
      }
      Logging.d("RTCSubTransport", "sub-tracks, setLocalDescription");
      Result<Boolean> setAnswerSdp = setLocalDescription(createAnswer.value);
      if (setAnswerSdp.hasError()) {
        return setAnswerSdp.error;
      }
      if (callback != null) {
        callback.onTracksSubscribed(addedList);
      }

      return new RtcError(0, "sub-tracks successful.");
    } catch (InterruptedException e) {
      e.printStackTrace();
    }
    return null;
  }

  @WorkerThread
  private RtcError removeConsumersInternal2(List<TrackConsumer> consumers) {
    Logging.d("RTCSubTransport", "removeConsumersInternal()");

    try {
      if (peerConnection == null) {
        return new RtcError(20300, "fail to get " +
            "peerConnection");
      }

      Logging.d("RTCSubTransport", "unsub-tracks, sendUnSubTracksMessage");
      JSONObject unSubTracksMsg = new JSONObject();
      JsonUtils2.safePut(unSubTracksMsg, "tracks",
          TrackConsumer.toJsonArrayWithProfiles(consumers, false));
      long t0 = System.currentTimeMillis();
      Result<JSONObject> removeConsumersResponse = sendSignal(SignalType.UNSUB_TRACKS,
          unSubTracksMsg);
      // On failure QoS gets the requested consumers; on success it gets only the closed ones, as
      // reported further down.
      if (removeConsumersResponse.hasError()) {
        long t1 = System.currentTimeMillis();
        QosManager2.getInstance()
            .reportUnsubscribeTracks(t0, t1, consumers, removeConsumersResponse.error);
        return removeConsumersResponse.error;
      }
      Logging.d("RTCSubTransport", "unsub-tracks, handleUnSubTracksResponse");
      JSONArray closeTracks =
          removeConsumersResponse.value.optJSONArray("tracks");
      if (closeTracks == null || closeTracks.length() == 0) {
        return new RtcError(20400,
            "sub-tracks, response empty tracks");
      }

      List<TrackConsumer> closedList = new ArrayList<>();
      for (int k = 0; k < closeTracks.length(); k++) {
        JSONObject trackObj = closeTracks.optJSONObject(k);
        if (trackObj == null) {
          continue;
        }
        String trackId = trackObj.optString("trackid");
        TrackConsumer closed = subscribedTracks.remove(trackId);
        if (closed == null) {
          Logging.w("RTCSubTransport", "unsub-tracks, can't find track in consumers");
          continue;
        }
        closed.close2();
        closedList.add(closed);
      }

      // Code 0 with no renegotiation when none of the echoed ids was subscribed.
      if (closedList.isEmpty()) {
        return new RtcError(0, "unsub-tracks, skip for empty closed " +
            "consumers.");
      }
      long t1 = System.currentTimeMillis();
      QosManager2.getInstance()
          .reportUnsubscribeTracks(t0, t1, closedList, removeConsumersResponse.error);

      Logging.d("RTCSubTransport", "unsub-tracks, createOfferSdp");
      JSONObject tracksObj = new JSONObject();
      JsonUtils2.safePut(tracksObj, "tracks",
          TrackConsumer.toJsonArray(subscribedTracks.values()));
      SessionDescription createOfferSdp = remoteSdp2.createOfferSdp(tracksObj.toString());
      Logging.d("RTCSubTransport", "unsub-tracks, setRemoteDescription");
      Result<Boolean> setOfferSdp = setRemoteDescription(createOfferSdp);
      if (setOfferSdp.hasError()) {
        return setOfferSdp.error;
      }

      Logging.d("RTCSubTransport", "unsub-tracks, createAnswer");
      Result<SessionDescription> createAnswer = createAnswer(createMediaConstraints());
      if (createAnswer.hasError()) {
        return createAnswer.error;
      }
      Logging.d("RTCSubTransport", "unsub-tracks, setLocalDescription");
      Result<Boolean> setAnswerSdp = setLocalDescription(createAnswer.value);
      if (setAnswerSdp.hasError()) {
        return setAnswerSdp.error;
      }
      if (callback != null) {
        callback.onTracksUnsubscribed(closedList);
      }

      return new RtcError(0, "unsub-tracks successful.");
    } catch (InterruptedException e) {
      e.printStackTrace();
    }
    return null;
  }

  @WorkerThread
  private RtcError removeRemoteConsumersInternal(List<TrackConsumer> consumers) {
    Logging.d("RTCSubTransport", "remoteRemoveConsumersInternal()");
    try {
      if (peerConnection == null) {
        return new RtcError(20300, "fail to get " +
            "peerConnection");
      }

      List<TrackConsumer> closedList = new ArrayList<>();
      for (int i = 0; i < consumers.size(); i++) {
        String trackId = consumers.get(i).getTrackId();
        TrackConsumer closed = subscribedTracks.remove(trackId);
        if (closed == null) {
          Logging.w("RTCSubTransport", "remote-unsub-tracks, can't find track in consumers");
          continue;
        }
        closed.remoteClose2();
        closedList.add(closed);
      }

      if (closedList.isEmpty()) {
        return new RtcError(0, "unsub-tracks, skip for empty closed " +
            "consumers.");
      }

      Logging.d("RTCSubTransport", "remote-unsub-tracks, createOfferSdp");
      JSONObject tracksObj = new JSONObject();
      JsonUtils2.safePut(tracksObj, "tracks",
          TrackConsumer.toJsonArray(subscribedTracks.values()));
      SessionDescription createOfferSdp = remoteSdp2.createOfferSdp(tracksObj.toString());
      Logging.d("RTCSubTransport", "remote-unsub-tracks, setRemoteDescription");
      Result<Boolean> setOfferSdp = setRemoteDescription(createOfferSdp);
      if (setOfferSdp.hasError()) {
        return setOfferSdp.error;
      }

      Logging.d("RTCSubTransport", "remote-unsub-tracks, createAnswer");
      Result<SessionDescription> createAnswer = createAnswer(createMediaConstraints());
      if (createAnswer.hasError()) {
        return createAnswer.error;
      }

      Logging.d("RTCSubTransport", "remote-unsub-tracks, setLocalDescription");
      Result<Boolean> setAnswerSdp = setLocalDescription(createAnswer.value);
      if (setAnswerSdp.hasError()) {
        return setAnswerSdp.error;
      }

      return new RtcError(0, "remote-unsub-tracks remote successful" +
          ".");
    } catch (InterruptedException e) {
      e.printStackTrace();
    }

    return null;
  }

  @Override
  protected void releaseResources() {
    Logging.d("RTCSubTransport", "closeTransportInternal()");
    // With no pc id, nothing is sent and subscribedTracks is also left as it is.
    if (TextUtils.isEmpty(getSessionId())) {
      Logging.w("RTCSubTransport", "closeTransportInternal(), transport Id empty, no need to send msg!");
      return;
    }

    JSONObject subMsg = new JSONObject();
    JsonUtils2.safePut(subMsg, "pcid", getSessionId());
    // SUB_PC_CLOSE is sent with sendNotify, so nothing waits for a reply; pendingTracks is not
    // cleared here.
    signaling.sendNotify(SignalType.SUB_PC_CLOSE, subMsg);

    // clean consumers
    subscribedTracks.clear();
  }

  @Override
  protected void onRecover() {
    if (pendingTracks.isEmpty()) {
      return;
    }
    List<TrackConsumer> consumers = new ArrayList<>(pendingTracks.values());
    Logging.d("RTCSubTransport", "handlePendingTracks(), recover pending consumers");
    addConsumers2(consumers);
    pendingTracks.clear();
    if (listener != null) {
      listener.onResubscribe(consumers);
    }
  }

  @Override
  protected void republish() {
    List<TrackConsumer> published = new ArrayList<>(subscribedTracks.values());
    if (!published.isEmpty()) {
      Logging.d("RTCSubTransport", "autoReconnectInternal(), recover subscribed tracks");
      addConsumers2(published);
    }
  }

  @Override
  public void onIceConnectionChange(PeerConnection.IceConnectionState newState) {
    super.onIceConnectionChange(newState);
    // Passes false, the state's ordinal and name, and the current session id to QoS, which may be
    // null after a disconnect.
    QosManager2.getInstance()
        .reportIceConnectionState(false, newState.ordinal(), newState.name(), getSessionId());

  }

  @Override
  public void onRemoveStream(MediaStream stream) {
    super.onRemoveStream(stream);
    if (eventLogger != null) {
      eventLogger.reportRaw("removeTrack", getLocalId(), System.currentTimeMillis(),
          QosTraceUploader.streamToJson(stream));
    }
  }

  @Override
  public void onAddTrack(RtpReceiver receiver, MediaStream[] mediaStreams) {
    MediaStreamTrack track = receiver.track();
    if (track == null) {
      return;
    }
    Logging.d("RTCSubTransport", "onAddTrack() :" + track.id());
    TrackConsumer consumer = subscribedTracks.get(track.id());
    if (consumer != null) {
      consumer.attachTrack(track);
      if (track.kind().equals("audio")) {
        receiver.setFrameDecryptor(new FrameDecryptorImpl(consumer));
      }
      if (callback != null) {
        callback.onRemoteTrackAdded(consumer.getUserId(), track);
      }
    } else {
      Logging.w("RTCSubTransport", "sub-tracks, can't find audio consumer when onAddStream");
    }
    if (eventLogger != null) {
      eventLogger.reportRaw("addTrack", getLocalId(), System.currentTimeMillis(),
          QosTraceUploader
              .trackWithStreamsToJson(track.id(), mediaStreams));
    }
  }

  @Override
  public void onTrack(RtpTransceiver transceiver) {

  }

  @WorkerThread
  private Result<Boolean> setLocalDescriptionAndWait(SessionDescription originalSdp,
      String pcId) throws InterruptedException {
    if (eventLogger != null) {
      eventLogger.reportRaw("setLocalDescription", getLocalId(), System.currentTimeMillis(),
          QosTraceUploader.sessionDescriptionToJson(originalSdp));
    }
    CountDownLatch done = new CountDownLatch(1);
    Result<Boolean> result = new Result<>();

    NotifyListener signalListener = (type, dataJson) -> handleSubPcSignal(pcId, result, done, type,
        dataJson);
    List<SignalType> list =
        Arrays.asList(SignalType.ON_SUB_PC_CONNECTED, SignalType.ON_SUB_PC_DISCONNECTED);
    Set<SignalType> signals = new HashSet<>(list);
    signaling.addListener(signals, signalListener);

    peerConnection.setLocalDescription(new SdpObserver() {
      @Override
      public void onCreateSuccess(SessionDescription sessionDescription) {

      }

      @Override
      public void onSetSuccess() {
        Logging.d("RTCSubTransport", "sub-pc, setRemoteDescription success");
        if (eventLogger != null) {
          eventLogger.reportQuoted("setLocalDescriptionOnSuccess", getLocalId(), System.currentTimeMillis(),
              "");
        }
      }

      @Override
      public void onCreateFailure(String s) {

      }

      @Override
      public void onSetFailure(String error) {
        result.error = new RtcError(20300, error);
        done.countDown();
      }
    }, originalSdp);

    done.await(6000L, TimeUnit.MILLISECONDS);
    signaling.removeListener(signalListener);
    // If neither a signal nor a failure filled the result, the wait timed out, and 20102 is
    // returned; addConsumersWithRetry treats that code as a reason to defer.
    if (result.value == null && result.error == null) { // waiting timeout
      result.error = new RtcError(20102, "no sub-pc notification");
    }
    return result;
  }

  /**
   * A message whose pcid is empty or belongs to another pc is ignored and leaves the latch
   * waiting. For a matching pcid, connected sets the value to true, a disconnect sets error 20300,
   * and either one releases the latch.
   */
  private static void handleSubPcSignal(String pcId, Result<Boolean> result,
      CountDownLatch done, SignalType signalType, JSONObject dataJson) {
    String connectPcId = dataJson.optString("pcid");
    if (TextUtils.isEmpty(connectPcId) || !connectPcId.equals(pcId)) {
      Logging.e("RTCSubTransport", "sub-pc, receive message doesn't belong to me.");
      return;
    }
    Logging.d("RTCSubTransport", "sub-pc, " + signalType.getValue());
    if (signalType == SignalType.ON_SUB_PC_CONNECTED) {
      result.value = true;
    } else {
      result.error = new RtcError(20300, "sub-pc, " + signalType.getValue());
    }
    done.countDown();
  }

  @Override
  void onTick() {
    // Stats are requested only when a pc and a callback exist. A snapshot of the subscribed
    // consumers is passed, so later changes to the map do not affect this request.
    if (peerConnection == null  || callback == null) {
      return;
    }
    List<TrackConsumer> consumers = new ArrayList<>(subscribedTracks.values());
    requestStats(consumers);
  }
}
