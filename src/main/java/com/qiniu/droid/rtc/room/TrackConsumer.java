/*
 * Represents a subscribed remote track. It attaches a WebRTC track to a video renderer or audio
 * sink, follows remote pause, resume and close, and acts as the decryptor for incoming frames.
 * attachTrack connects the sinks and clears closed. close2 and remoteClose2 set closed and
 * release, after which pause, resume and volume calls do nothing. The audio packet callback is set
 * from callers but used inside Decrypt, so both go through lock. Static helpers turn consumer
 * collections into JSON arrays and parse subscribe profiles.
 */
package com.qiniu.droid.rtc.room;

import android.support.annotation.NonNull;

import com.qiniu.droid.rtc.QNRemoteAudioPacketCallback;
import com.qiniu.droid.rtc.QNTrackKind;
import com.qiniu.droid.rtc.QNTrackProfile;
import com.qiniu.droid.rtc.qos.QosManager2;
import com.qiniu.droid.rtc.qos.QosTrack;
import com.qiniu.droid.rtc.renderer.video.LocalVideoRenderer;
import com.qiniu.droid.rtc.util.HashUtils;
import com.qiniu.droid.rtc.util.JsonUtils2;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.webrtc.AudioTrack;
import org.webrtc.FrameDecryptorImpl;
import org.webrtc.Logging;
import org.webrtc.MediaStreamTrack;
import org.webrtc.VideoTrack;

public class TrackConsumer extends RenderableTrackInfo implements QosTrack,
		LocalVideoRenderer.FrameListener, FrameDecryptorImpl.DecryptorObserver {

	private MediaStreamTrack track = null;
	private boolean closed;
	private boolean paused = false;
	private String streamId;
	private JSONObject rtpParams;
	private QNRemoteAudioPacketCallback audioPacketCallback;
	/**
	 * Guards audioPacketCallback between the setter, close2 and Decrypt.
	 */
	private final Object lock = new Object();

	public void attachTrack(@NonNull MediaStreamTrack track) {
		this.track = track;
		// Clearing closed lets a consumer that was closed earlier be attached and used again.
		this.closed = false;
		if (QNTrackKind.VIDEO.equals(getTrackKind())) {
			((VideoTrack) this.track).addSink(getVideoRenderer());
			// Registering as frame listener is what makes onFirstFrame fire for video.
			getVideoRenderer().setFrameListener(this);
		} else if (QNTrackKind.AUDIO.equals(getTrackKind())) {
			((AudioTrack) this.track).addSink(getAudioSink());
		}
	}

	public String getStreamId() {
		return streamId;
	}

	public void setStreamId(String streamId) {
		this.streamId = streamId;
	}


	public void setRtpParams(JSONObject rtpParams) {
		this.rtpParams = rtpParams;
	}

	public JSONObject getRtpParams() {
		return rtpParams;
	}

	public void setAudioPacketCallback(QNRemoteAudioPacketCallback callback) {
		synchronized (lock) {
			Logging.i("Consumer", "setAudioPacketCallback callback " + callback + " track " + track);
			audioPacketCallback = callback;
		}
	}

	public void close2() {
		Logging.d("Consumer", "close()");

		if (this.closed) {
			return;
		}

		// Only a local close clears the callback. remoteClose2 leaves it set, though release still
		// runs.
		if (QNTrackKind.AUDIO.equals(getTrackKind())) {
			synchronized (lock) {
				audioPacketCallback = null;
			}
		}

		this.closed = true;
		release();
	}

	public void remoteClose2() {
		Logging.d("Consumer", "remoteClose()");

		if (this.closed) {
			return;
		}

		this.closed = true;
		release();
	}

	public void remotePause2() {
		Logging.d("Consumer", "remotePause()");

		if (this.closed) {
			return;
		}

		// A repeated pause is ignored, so setMuted and setEnabled run once per state change.
		if (this.paused) {
			return;
		}

		this.paused = true;
		setMuted(true);

		if (this.track != null) {
			// track may be null before attachTrack or after release; the muted flag still changes.
			this.track.setEnabled(false);
		}
	}

	public void remoteResume2() {
		Logging.d("Consumer", "remoteResume()");

		if (this.closed) {
			return;
		}

		if (!this.paused) {
			return;
		}

		this.paused = false;
		setMuted(false);

		if (this.track != null) {
			this.track.setEnabled(true);
		}
	}

	public void setRemoteOutVolume2(double level) {
		Logging.d("Consumer", "setRemoteOutVolume() " + level);

		if (this.closed) {
			return;
		}

		// Volume applies only to audio tracks, which are the only ones cast to AudioTrack here.
		if (!QNTrackKind.AUDIO.equals(getTrackKind())) {
			return;
		}

		if (this.track != null) {
			((AudioTrack) this.track).setVolume(level);
		}
	}


	@Override
	protected void release() {
		super.release();

		this.rtpParams = null;

		if (this.track != null) {
			this.track = null;
		}
	}

	@Override
	public String toString() {
		return "[ userId : " + mUserId + ", trackId: " + mTrackId + ", mute: "
				+ isMuted() + "]";
	}

	@Override
	public boolean equals(Object obj) {
		// Consumers with a null track id never compare equal, not even to themselves. Stream ids
		// are compared only when this consumer has one.
		if (mTrackId == null) {
			return false;
		} else if (obj instanceof TrackConsumer) {
			if (streamId == null) {
				return mTrackId.equals(((TrackConsumer) obj).mTrackId);
			} else {
				return mTrackId.equals(((TrackConsumer) obj).mTrackId)
						&& streamId.equals(((TrackConsumer) obj).streamId);
			}
		} else {
			return false;
		}
	}

	@Override
	public int hashCode() {
		// Combines the same two fields that equals uses, starting from seed 23.
		int hash = HashUtils.hashOf(23, mTrackId);
		return HashUtils.hashOf(hash, streamId);
	}

	static public JSONArray toJsonArray(Collection<TrackConsumer> tracks) {
		JSONArray jsonArray = new JSONArray();
		for (TrackConsumer track : tracks) {
			JSONObject trackInfo = new JSONObject();
			JsonUtils2.safePut(trackInfo, "trackid", track.getTrackId());
			// The enum name is lowercased; for example, VIDEO becomes "video".
			JsonUtils2.safePut(trackInfo, "kind", track.getTrackKind().name().toLowerCase());
			JsonUtils2.safePut(trackInfo, "rtpparams", track.getRtpParams());
			jsonArray.put(trackInfo);
		}

		return jsonArray;
	}

	static public JSONArray toJsonArrayWithProfiles(Collection<TrackConsumer> tracks, boolean intervendMode) {
		JSONArray jsonArray = new JSONArray();
		for (TrackConsumer track : tracks) {
			JSONObject trackInfo = new JSONObject();
			JsonUtils2.safePut(trackInfo, "trackid", track.getTrackId());
			// profile and mode are added only in this mode and only when a chosen config exists;
			// otherwise the entry has just trackid.
			if (intervendMode) {
				SubscribeConfig config = TrackConsumer.getChosenSubConfig(track);
				if (config != null) {
					JsonUtils2.safePut(trackInfo, "profile", config.getProfile().getValue());
					JsonUtils2.safePut(trackInfo, "mode", config.isMaintainLayer() ? "maintain" : "auto");
				}
			}
			jsonArray.put(trackInfo);
		}

		return jsonArray;
	}

	static public SubscribeConfig getChosenSubConfig(RenderableTrackInfo track) {
		// Returns the first config marked chosen. A null list or no chosen entry gives null.
		for (int i = 0; track.getSubConfigures() != null && i < track.getSubConfigures().size(); i++) {
			if (track.getSubConfigures().get(i).isChooseToSub()) {
				return (SubscribeConfig) track.getSubConfigures().get(i);
			}
		}
		return null;
	}

	static public List<SubscribeConfig> parseSubConfigs(JSONArray profiles) {
		List<SubscribeConfig> result = new ArrayList<>();
		for(int i=0; i<profiles.length(); i++) {
			String profile = profiles.optString(i);
			// Each entry is upper-cased and matched by enum name. A name that matches no constant,
			// including the "" that optString gives for a missing entry, makes valueOf throw
			// IllegalArgumentException.
			result.add(new SubscribeConfig(QNTrackProfile.valueOf(profile.toUpperCase())));
		}
		return result;
	}

	@Override
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		JsonUtils2.safePut(json, "track_id", getTrackId());
		return json;
	}

	@Override
	public void onFirstFrame() {
		QosManager2.getInstance().reportFirstFrameDecoded(getTrackId());
		Logging.i("Consumer", "onFrame recordFirstFrameDecoded");
	}

	@Override
	public int Decrypt(FrameDecryptorImpl.DecryptorInfo info) {
		int decrypted = 0;
		int extraSize = 0;

		// Limiting the source to encryptedSize makes the bulk puts below copy only real frame
		// bytes. The output is opened to full capacity and rewound so writing starts at 0.
		info.encryptedFrame.limit(info.encryptedSize);
		info.frame.limit(info.frame.capacity());
		info.frame.rewind();

		// check extra data(size and type)
		if (info.encryptedSize > 6) {
			// type
			byte tmp1 = info.encryptedFrame.get(info.encryptedSize - 6);
			// The last 6 bytes are a trailer: two marker bytes, then a 4-byte big-endian length of
			// extra data placed just before the trailer.
			byte tmp2 = info.encryptedFrame.get(info.encryptedSize - 6 + 1);
			if ((byte) 0x51 == tmp1 && (byte) 0x4E == tmp2) {
				// extra data size
				ByteOrder originalOrder = info.encryptedFrame.order();
				// The byte order is switched only for this read and then restored, so other users
				// of the buffer keep their order.
				info.encryptedFrame.order(ByteOrder.BIG_ENDIAN);
				extraSize = info.encryptedFrame.getInt(info.encryptedSize - 6 + 2);
				info.encryptedFrame.order(originalOrder);

				// A negative length, or one that leaves no room before the trailer, is treated as
				// no extra data.
				if (extraSize < 0 || extraSize >= info.encryptedSize - 6) {
					extraSize = 0;
				}
			}
		}

		if (extraSize > 0) {
			info.frame.put(info.encryptedFrame);
			info.frame.flip();
			// For example, encryptedSize 100 and extraSize 10 give frameSize 100 - 16 = 84, and
			// the extra data is bytes 84 to 93.
			info.frameSize = info.frame.remaining() - (6 + extraSize);
			synchronized (lock) {
				if (audioPacketCallback != null) {
					ByteBuffer extraData = ByteBuffer.allocate(extraSize);
					info.frame.position(info.frameSize);
					info.frame.get(extraData.array(), 0, extraSize);
					// Reading the extra data moves the position, so rewind restores it for the
					// consumer of frame.
					info.frame.rewind();
					audioPacketCallback.onGetExtraData(extraData, extraSize);
				}
			}
			// Frames carrying extra data are passed on without calling onDecrypt.
			return 0;
		} else {
			synchronized (lock) {
				if (audioPacketCallback != null) {
					// A positive return is the decrypted length written into frame by the
					// callback.
					decrypted = audioPacketCallback.onDecrypt(info.encryptedFrame, info.encryptedSize, info.frame);
				}
			}
		}

		if (decrypted > 0) {
			info.frameSize = decrypted;
		} else {
			// With no callback, or a result of zero or less, the encrypted bytes are passed
			// through unchanged at their full size.
			info.frame.put(info.encryptedFrame);
			info.frame.flip();
			info.frameSize = info.encryptedSize;
		}

		return 0;
	}

	@Override
	public int GetMaxByteSize(int encryptedSize) {
		int decryptSize = 0;
		if (audioPacketCallback != null) {
			decryptSize = audioPacketCallback.onSetMaxDecryptSize(encryptedSize);
		}
		// A callback result of 0 means no override; for example, encryptedSize 500 with result 0
		// returns 500.
		return (0 != decryptSize) ? decryptSize : encryptedSize;
	}

}
