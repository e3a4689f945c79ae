/*
 * Collects a live's fields from a form and several pickers, then sends them as one multipart
 * request. Each picker answers through onActivityResult and fills its field: the cover file, or
 * the coordinates and address. The category comes from a list dialog shown after the categories
 * are fetched. One config flag chooses, for both requests, between the V2 service with config
 * headers and the older service. Every subscription is added to mDisposables, which is cleared in
 * onDestroy.
 */
package com.pelbelio.news.mobile.live_xm;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixnevex.matisse.Matisse;
import com.ixnevex.matisse.MimeType;
import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelbelio.news.mobile.base.entity.LiveType;
import com.pelbelio.news.mobile.base.event.LiveCreatedEvent;
import com.pelbelio.news.mobile.base.rep.LiveRep;
import com.pelbelio.news.mobile.base.rep.LiveTypeRep;
import com.pelbelio.news.mobile.base.util.ToastUtil;
import com.pelbelio.news.mobile.base.widget.dialog.DialogUtil;
import com.pelbelio.news.mobile.live_xm.common.AppConfiger;
import com.pelbelio.news.mobile.live_xm.lbs.MapAddressActivity;
import com.pelbelio.news.mobile.live_xm.network.Api;
import com.pelbelio.news.mobile.live_xm.network.Api2;
import com.pelnelix.ventures.tm_qing_news.common.Disposables;
import com.pelbelio.news.mobile.live_xm.pojo.AppConfig;
import com.pelbelio.news.mobile.live_xm.util.CommonUtils;
import com.pelbelio.news.mobile.live_xm.util.ServerConfig;
import com.pelnelix.ventures.base.TMActivity;
import com.pelnelix.ventures.bean.TMUser;
import com.pelnelix.ventures.tools.Glide4Engine;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * Creates a live of the signed-in member: title, start and end time, category, place (map
 * picker) and a 16:9 cover (picked, then cropped). Done, the lists hear LiveCreatedEvent.
 */
public class CreateLiveActivity extends TMActivity {

    /**
     * Request codes that tell onActivityResult which picker answered. A cropped result always
     * follows an image pick.
     */
    private static final int REQUEST_IMAGE = 1;
    private static final int REQUEST_CROP = 2;
    private static final int REQUEST_ADDRESS = 3;

    private final Disposables mDisposables = new Disposables();
    private EditText mTitle, mStart, mEnd;
    private TextView mType, mAddress;
    private ImageView mCover;
    /**
     * The cropped cover. It is set only from the crop result, so a picked but uncropped image
     * never becomes the cover.
     */
    private File mCoverFile;
    /**
     * Null until a category is chosen, and create refuses to send without one.
     */
    private LiveType mLiveType;
    private String mAddr;
    /**
     * Start at 0, are passed to the map picker, and are sent as they are when no place was picked.
     */
    private double mLat, mLng;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.live_xm_activity_create_live);
        CommonUtils.initTitleBar(this, findViewById(R.id.title_container));
        mTitle = findViewById(R.id.edit_title);
        mStart = findViewById(R.id.edit_start_time);
        mEnd = findViewById(R.id.edit_end_time);
        mType = findViewById(R.id.tv_live_type);
        mAddress = findViewById(R.id.tv_address);
        mCover = findViewById(R.id.image_cover);
        // Every click first goes through AutoTrackerAgent, so the tap is recorded before the
        // action runs.
        findViewById(R.id.back).setOnClickListener(v -> {
            AutoTrackerAgent.onViewClick(v);
            finish();
        });
        mType.setOnClickListener(v -> {
            AutoTrackerAgent.onViewClick(v);
            chooseType();
        });
        mAddress.setOnClickListener(v -> {
            AutoTrackerAgent.onViewClick(v);
            // Passes the current coordinates along. The reply comes back as REQUEST_ADDRESS.
            startActivityForResult(new Intent(this, MapAddressActivity.class).putExtra("lat", mLat).putExtra("lng", mLng), REQUEST_ADDRESS);
        });
        mCover.setOnClickListener(v -> {
            AutoTrackerAgent.onViewClick(v);
            // Picks one image with Matisse, using Glide for thumbnails. The path comes back as
            // REQUEST_IMAGE and is sent on to cropping.
            Matisse.from(this).choose(MimeType.ofImage()).maxSelectable(1).imageEngine(new Glide4Engine()).forResult(REQUEST_IMAGE);
        });
        findViewById(R.id.btn_create).setOnClickListener(v -> {
            AutoTrackerAgent.onViewClick(v);
            create();
        });
    }

    /**
     * Builds a new map on each call with the config's header entries. The map is empty when there
     * is no config or no header. Only the V2 calls use it.
     */
    private HashMap<String, Object> header() {
        HashMap<String, Object> header = new HashMap<>();
        AppConfig.Config config = AppConfiger.getInstance().getConfig(this);
        if (config != null && config.header != null) header.putAll(config.header);
        return header;
    }

    private void chooseType() {
        int member = ServerConfig.getUserId(this);
        // The channel and member ids go to either service. The flag decides which API is called
        // and whether headers are sent.
        Observable<LiveTypeRep> types = AppConfiger.getInstance().isSassV2(this)
                ? Api2.getService().getLiveTypeListV2(header(), ServerConfig.getChannelId(this), member)
                : Api.getInstance().service.getLiveTypeList(ServerConfig.getChannelId(this), member);
        mDisposables.add(types.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(rep -> {
                    List<LiveType> list = rep.getData();
                    // A null or empty list ends with a toast and no dialog.
                    if (list == null || list.isEmpty()) {
                        ToastUtil.showToast("暂无直播分类");
                        return;
                    }
                    new DialogUtil(this).createListDialog(which -> {
                        // which is the tapped row's index in the same list, so it maps straight to
                        // a LiveType.
                        mLiveType = list.get(which);
                        mType.setText(mLiveType.getName());
                    }, list).show();
                }, e -> ToastUtil.showToast("获取直播分类失败")));
    }

    private void create() {
        TMUser user = CommonUtils.toLogin(this);
        // A null user stops the request before anything is checked or sent.
        if (user == null) return;
        String title = mTitle.getText().toString().trim();
        // All three text fields must be filled before the category and cover are checked.
        if (TextUtils.isEmpty(title) || TextUtils.isEmpty(mStart.getText()) || TextUtils.isEmpty(mEnd.getText())) {
            ToastUtil.showToast("请填写标题和时间");
            return;
        }
        if (mLiveType == null || mCoverFile == null) {
            ToastUtil.showToast("请选择直播分类和封面");
            return;
        }
        // Each text value becomes a text/plain part keyed by its form name, one part per key.
        HashMap<String, RequestBody> parts = new HashMap<>();
        MediaType text = MediaType.parse("text/plain");
        parts.put("title", RequestBody.create(text, title));
        parts.put("start_time", RequestBody.create(text, mStart.getText().toString().trim()));
        parts.put("end_time", RequestBody.create(text, mEnd.getText().toString().trim()));
        parts.put("category_id", RequestBody.create(text, String.valueOf(mLiveType.getId())));
        parts.put("user_id", RequestBody.create(text, String.valueOf(user.getMember_id())));
        parts.put("channel_id", RequestBody.create(text, ServerConfig.getChannelId(this)));
        // With no place picked, the address is empty and lat and lng are sent as 0.0.
        parts.put("address", RequestBody.create(text, mAddr == null ? "" : mAddr));
        parts.put("lat", RequestBody.create(text, String.valueOf(mLat)));
        parts.put("lng", RequestBody.create(text, String.valueOf(mLng)));
        // The cover is sent as a file part named cover, using the file's own name, and labelled
        // image/jpeg.
        MultipartBody.Part cover = MultipartBody.Part.createFormData("cover", mCoverFile.getName(),
                RequestBody.create(MediaType.parse("image/jpeg"), mCoverFile));
        // The same flag as in chooseType picks the service; only V2 sends the config headers.
        Observable<LiveRep> send = AppConfiger.getInstance().isSassV2(this)
                ? Api2.getService().createQiniuLiveV2(header(), parts, cover)
                : Api.getInstance().service.createQiniuLive(parts, cover);
        mDisposables.add(send.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(rep -> {
                    // The server's msg is toasted on every reply. Only code 200 posts
                    // LiveCreatedEvent and closes the form; any other code leaves the form open so
                    // the user can try again.
                    ToastUtil.showToast(TextUtils.isEmpty(rep.getMsg()) ? "创建成功" : rep.getMsg());
                    if (rep.getCode() == 200) {
                        EventBus.getDefault().post(new LiveCreatedEvent());
                        finish();
                    }
                }, e -> ToastUtil.showToast("创建失败，请检查网络")));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or an empty result leaves the form unchanged.
        if (resultCode != Activity.RESULT_OK || data == null) return;
        if (requestCode == REQUEST_IMAGE) {
            List<String> paths = Matisse.obtainPathResult(data);
            // Only the first path is used, since the picker allows just one image.
            if (paths.isEmpty()) return;
            // Sends the picked image to CropActivity with a fixed 16:9 ratio. Its result comes
            // back as REQUEST_CROP.
            startActivityForResult(new Intent(this, CropActivity.class)
                    .putExtra("com.pelbelio.news.mobile.live_xm.InputUri", Uri.fromFile(new File(paths.get(0))))
                    .putExtra("com.pelbelio.news.mobile.live_xm.AspectRatioSet", true)
                    .putExtra("com.pelbelio.news.mobile.live_xm.AspectRatioX", 16f)
                    .putExtra("com.pelbelio.news.mobile.live_xm.AspectRatioY", 9f), REQUEST_CROP);
        } else if (requestCode == REQUEST_CROP) {
            Uri out = data.getParcelableExtra("com.pelbelio.news.mobile.live_xm.OutputUri");
            if (out == null) return;
            // The output URI's path is taken as the file to upload, which holds for a file URI.
            mCoverFile = new File(out.getPath());
            Glide.with(this).load(mCoverFile).into(mCover);
        } else if (requestCode == REQUEST_ADDRESS) {
            // Missing extras default to 0, so a reply without coordinates resets them.
            mLat = data.getDoubleExtra("lat", 0);
            mLng = data.getDoubleExtra("lng", 0);
            mAddr = data.getStringExtra("addr");
            // A missing addr stores null and shows an empty label.
            mAddress.setText(mAddr);
        }
    }

    @Override
    protected void onDestroy() {
        // Done before super so that no later step of this activity's teardown runs with the
        // subscriptions still held.
        mDisposables.clear();
        super.onDestroy();
    }
}
