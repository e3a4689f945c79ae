/*
 * Periodically gathers publishing statistics (process memory, configured and current video frame
 * rate and bitrate, audio bitrate, resolution and cache count) and POSTs them as JSON to a report
 * endpoint; separately, it posts single push events on a new thread for each event. The one shared
 * instance needs init before start3 or sendPushEvent, since both read the context and start3 reads
 * the interval; sendPushEvent does nothing until init has run. start3 schedules run on a
 * single-thread executor and stop tears it down. Both request paths put a token derived from the
 * current hour in the URL, and both send the session id and the timestamp of the latest periodic
 * report.
 */
package com.huawei.publishsdk;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;
import android.text.TextUtils;
import android.util.Log;

import com.github.faucamp.simplertmp.RtmpHandler;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class DataSendScheduler implements Runnable {
	/**
	 * Base URL ending in a query separator; both request builders append the token and type
	 * parameters to it directly.
	 */
	private String reportUrl = "https://sdk-report.streaming.example/api/v1/sdk/report?";
	/**
	 * Stream URL whose host becomes the report's domain field; both the periodic task and the
	 * push-event threads overwrite it.
	 */
	private String pushUrl = "";
	/**
	 * Random id that each start3 call regenerates and that is sent as endPoint, so reports from
	 * one run can be grouped; it is null before the first start3.
	 */
	private String sessionId;
	private Context context;
	private ActivityManager activityManager;
	private double memoryMb;
	private int vSetFps, sampleCount, vSetBitrate, vCurrentBitrate, vCurrentFps;
	private int aCurrentBitrate, videoWidth, videoHeight;
	private StreamStatistics encoderInfo;
	private long initialized;
	/**
	 * Gap in milliseconds between the end of one periodic report and the start of the next.
	 */
	private long intervalMs;
	/**
	 * Time of the most recent periodic report; push events send this value too, so it is 0 until
	 * run has executed once.
	 */
	private long timestamp;
	private float cacheCount;
	/**
	 * Last event code passed to sendPushEvent, which its worker thread reads when it builds the
	 * body.
	 */
	private int pushEvent;

	private DataSendScheduler() {

	}

	/**
	 * Volatile so the double-checked locking in getInstance never hands another thread a partly
	 * constructed object.
	 */
	public static volatile DataSendScheduler instance;

	/**
	 * Creates the shared instance lazily; the second null check inside the lock stops two racing
	 * callers from each creating one.
	 */
	public static DataSendScheduler getInstance() {
		if (instance == null) {
			synchronized (DataSendScheduler.class) {
				if (instance == null) {
					instance = new DataSendScheduler();
				}
			}
		}
		return instance;
	}

	public static String getPackageName(Context context) {
		return context.getPackageName();
	}

	/**
	 * Returns this process's total PSS in megabytes, so 51200 KB gives 50.0; any exception,
	 * including one from a missing activity manager before init, or an empty or negative result
	 * yields 0.
	 */
	private double getMemoryUsageMb() {
		try {
			Debug.MemoryInfo[] memInfo = null;
			int[] tempId = new int[1];
			tempId[0] = android.os.Process.myPid();
			memInfo = activityManager.getProcessMemoryInfo(tempId);
			if (memInfo.length > 0) {
				int totalPss = memInfo[0].getTotalPss();
				if (totalPss >= 0) {
					return totalPss / 1024.0;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * Hex-encodes the digest of the string's UTF-8 bytes, two lowercase digits per byte; null or
	 * empty input returns an empty string, and a missing algorithm or charset returns the
	 * exception's text in place of a digest.
	 */
	public String digestHex(String string) {
		if (TextUtils.isEmpty(string)) {
			return "";
		}

		MessageDigest digest = null;
		try {
			digest = MessageDigest.getInstance("");
			digest.update(string.getBytes("UTF-8"));

			byte[] encryption = digest.digest();
			StringBuffer strBuf = new StringBuffer();
			for (int i = 0; i < encryption.length; i++) {
				// Pads single-digit values so every byte takes exactly two characters, so 0x0a
				// becomes "0a" and not "a".
				if (Integer.toHexString(0xff & encryption[i]).length() == 1) {
					strBuf.append("0").append(Integer.toHexString(0xff & encryption[i]));
				} else {
					strBuf.append(Integer.toHexString(0xff & encryption[i]));
				}
			}

			return strBuf.toString();
		} catch (NoSuchAlgorithmException e) {
			return e.toString();
		} catch (UnsupportedEncodingException e) {
			return e.toString();
		}
	}


	/**
	 * Stores the event code, then POSTs it with session, app, SDK version, domain and the last
	 * report timestamp on a new thread, so the caller never waits on the network.
	 */
	public void sendPushEvent(int pushEvent) {
		if (context == null) {
			return;
		}
		this.pushEvent = pushEvent;
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				// Time string with hour resolution, so the token in the URL changes at most once
				// an hour.
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd:HH");
				String useTime = "" + formatter.format(new Date(System.currentTimeMillis()));
				String requrl = String.format("%stoken=%s&type=%s", reportUrl, digestHex(useTime), "push-android-event");
				// Takes the domain from the publisher's RTMP URL rather than from the statistics
				// run uses; when that URL is null the domain is sent empty.
				pushUrl = HwPublisher.mRtmpUrl;
				String domain = "";
				if (pushUrl != null) {
					String realUrl = pushUrl.replaceFirst("", "http");
					URL url = null;
					try {
						url = new URL(realUrl);
					} catch (MalformedURLException e) {
						e.printStackTrace();
					}
					domain = url.getHost();
				}
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("endPoint", sessionId);
					jsonObject.put("appName", getPackageName(context));
					jsonObject.put("version", context.getResources().getString(R.string.sdk_version));
					jsonObject.put("domain", domain);
					jsonObject.put("pushEvent", DataSendScheduler.this.pushEvent);
					jsonObject.put("timestamp", timestamp);

					HttpClientFactory factory = new HttpClientFactory();
					OkHttpClient mOkHttpClient = factory.createClient();
					MediaType JSON = MediaType.parse("application/json; charset=utf-8");
					RequestBody body = RequestBody.create(JSON, jsonObject.toString());

					Request request = new Request.Builder()
							.url(requrl)
							.post(body)
							.addHeader("Content-Type", "application/json; charset=utf-8")
							.build();
					try {
						// Synchronous call that blocks only this event thread; network failures
						// are logged and dropped without retry.
						mOkHttpClient.newCall(request).execute();
					} catch (IOException e) {
						e.printStackTrace();
					}

				} catch (JSONException e) {
					Log.e("sendDataTimely", "run: https updcs error");
				}
			}
		});
		t.start();
	}

	/**
	 * Keeps the context for the package name, the string resources and the activity manager that
	 * memory sampling uses.
	 */
	public void init(Context context, long intervalMs) {

		activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		this.intervalMs = intervalMs;
		this.initialized = 1;
		this.context = context;
	}

	/**
	 * Starts reporting with a fresh session id; the first report runs at once, and each later one
	 * starts intervalMs after the previous one finishes, so slow requests stretch the period.
	 */
	public void start3() {
		Log.e("senddatatimely", "run senddatatimely start");
		sessionId = UUID.randomUUID().toString();// java.util.UUID

		executor = Executors.newSingleThreadScheduledExecutor();
		scheduledTask = executor.scheduleWithFixedDelay(this, 0, intervalMs, TimeUnit.MILLISECONDS);
	}

	/**
	 * Cancels the schedule, interrupting a report in progress, then shuts the executor down;
	 * nulling both fields makes repeat calls harmless and lets start3 build new ones.
	 */
	public void stop() {
		if (scheduledTask != null) {
			scheduledTask.cancel(true); // 如果需要立即中断则显式的指定为true，否则为false。
			scheduledTask = null;
		}
		if (executor != null) {
			executor.shutdown();
			executor = null;
		}
	}

	private ScheduledFuture<?> scheduledTask;
	private ScheduledExecutorService executor;

	/**
	 * One periodic report: copies the encoder statistics and RTMP handler counters into fields,
	 * then POSTs them; a null or empty push URL sends nothing and only logs. An unchecked
	 * exception thrown here stops all later scheduled runs.
	 */
	@Override
	public void run() {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd:HH");
		String useTime = "" + formatter.format(new Date(System.currentTimeMillis()));
		String requrl = String.format("%stoken=%s&type=%s", reportUrl, digestHex(useTime), "push-android-peroid");
		encoderInfo = StreamStatistics.getInstance();
		memoryMb = getMemoryUsageMb();
		vSetFps = encoderInfo.setFps;
		sampleCount = encoderInfo.sampleCount;
		vSetBitrate = encoderInfo.setBitrate;
		vCurrentBitrate = RtmpHandler.vbitrate;
		vCurrentFps = RtmpHandler.vCurrentFPS;
		aCurrentBitrate = RtmpHandler.abitrate;
		videoWidth = encoderInfo.videoWidth;
		videoHeight = encoderInfo.videoHeight;
		pushUrl = encoderInfo.pushUrl;
		timestamp = System.currentTimeMillis();
		cacheCount = encoderInfo.caches;
		if (pushUrl != null && !pushUrl.isEmpty()) {
			String realUrl = pushUrl.replaceFirst("", "http");
			URL url = null;

			try {
				url = new URL(realUrl);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
			String domain = url.getHost();

			JSONObject jsonObject10240 = new JSONObject();
			try {
				jsonObject10240.put("endPoint", sessionId);
				jsonObject10240.put("appName", getPackageName(context));
				jsonObject10240.put("version", context.getResources().getString(R.string.sdk_version));
				jsonObject10240.put("memory", memoryMb);
				jsonObject10240.put("vSetFPS", vSetFps);
				jsonObject10240.put("vCurrentFPS", vCurrentFps);
				jsonObject10240.put("", sampleCount);
				// Integer division truncates, so a bitrate of 2,499,999 is reported as 2499.
				jsonObject10240.put("vSetBitrate", vSetBitrate / 1000);
				jsonObject10240.put("vCurrentBitrate", vCurrentBitrate / 1000);
				jsonObject10240.put("videoWidth", videoWidth);
				jsonObject10240.put("videoHeight", videoHeight);
				jsonObject10240.put("aCurrentBitrate", aCurrentBitrate / 1000); //aacbits
				jsonObject10240.put("caches", cacheCount);
				jsonObject10240.put("domain", domain);
				jsonObject10240.put("timestamp", timestamp);


				HttpClientFactory factory = new HttpClientFactory();
				OkHttpClient mOkHttpClient = factory.createClient();
				MediaType JSON = MediaType.parse("application/json; charset=utf-8");
				RequestBody body = RequestBody.create(JSON, jsonObject10240.toString());
				Request request = new Request.Builder().url(requrl).post(body).addHeader("Content-Type", "application/json; charset=utf-8").build();
				try {
					// Blocks the single scheduler thread until the response arrives, which pushes
					// the next run back by the same time.
					mOkHttpClient.newCall(request).execute();
				} catch (IOException e) {
					e.printStackTrace();
				}

			} catch (JSONException e) {
				Log.e("sendDataTimely", "run: https updcs error");

			}
		} else {
			Log.e("senddatatimely", "run senddatatimely pushUrl is null!");
		}
	}
}
