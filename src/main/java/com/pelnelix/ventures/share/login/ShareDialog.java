/*
 * Shows a bottom share sheet as a grid of platform icons. onCreate builds two parallel lists of
 * icons and labels from the configured app ids and the constructor flags. It then drops the hidden
 * platforms and binds the result through a SimpleAdapter. A tap maps the tapped icon's resource id
 * back to a LoginConstant share code, passes that code to the listener and dismisses the dialog.
 * Call setHiddenPlatformKey before the first show, because onCreate reads it only once.
 */
package com.pelnelix.ventures.share.login;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleAdapter;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.share.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The onClick override only forwards the view to click tracking; the grid items use their own item
 * listener.
 */
public class ShareDialog extends Dialog implements View.OnClickListener {
    private Context mContext;
    private ShareTypeSelectListener listener;
    private GridView gview;
    /**
     * Set by one constructor only. When true, the QQ and Weibo entries are hidden.
     */
    private boolean wechatOnly = false;
    /**
     * Set by one constructor only. When true, the WeChat and Weibo entries are hidden.
     */
    private boolean qqOnly = false;
    /**
     * ShareSDK names (Wechat.NAME, QQ.NAME, ...) of the platforms not offered; null hides none.
     */
    private List<String> hiddenPlatformKey;

    public ShareDialog(Context context, ShareTypeSelectListener shareTypeSelectListener) {
        super(context, R.style.TMShareDialog);
        this.mContext = context;
        this.listener = shareTypeSelectListener;
    }

    /**
     * The argument order tells the boolean overloads apart: a boolean after the listener sets
     * wechatOnly.
     */
    public ShareDialog(Context context, ShareTypeSelectListener shareTypeSelectListener, boolean wechatOnly) {
        super(context, R.style.TMShareDialog);
        this.mContext = context;
        this.listener = shareTypeSelectListener;
        this.wechatOnly = wechatOnly;
    }

    /**
     * A boolean before the listener sets qqOnly.
     */
    public ShareDialog(Context context, boolean qqOnly, ShareTypeSelectListener shareTypeSelectListener) {
        super(context, R.style.TMShareDialog);
        this.mContext = context;
        this.listener = shareTypeSelectListener;
        this.qqOnly = qqOnly;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_tm_share);
        List<Integer> imagesList = new ArrayList<>();
        List<String> nameText = new ArrayList<>();
        // TextUtils.isEmpty is true for both null and "", so either value turns a platform off.
        if (!TextUtils.isEmpty(LoginConstant.WX_APP_ID) && !qqOnly) {
            Log.i("shareConfig", "WX_APP_ID: " + LoginConstant.WX_APP_ID);
            imagesList.add(R.mipmap.share_item_1);
            imagesList.add(R.mipmap.share_item_2);
            nameText.add("微信好友");
            nameText.add("朋友圈");
        }
        if (!TextUtils.isEmpty(LoginConstant.QQ_APP_ID) && !wechatOnly) {
            Log.i("shareConfig", "QQ_APP_ID: " + LoginConstant.QQ_APP_ID);
            imagesList.add(R.mipmap.share_item_3);
            imagesList.add(R.mipmap.share_item_4);
            nameText.add("QQ好友");
            nameText.add("QQ空间");
        }
        if (!TextUtils.isEmpty(LoginConstant.WB_APP_ID) && !wechatOnly && !qqOnly) {
            Log.i("shareConfig", "WB_APP_ID: " + LoginConstant.WB_APP_ID);
            imagesList.add(R.mipmap.share_item_7);
            nameText.add("微博");
        }
        // "Copy link" is always added last and never appears in the hidden-key table, so the grid
        // is never empty.
        imagesList.add(R.mipmap.share_item_5);
        nameText.add("复制链接");
        // Worked example: with all ids set and no flags, the icons are [1,2,3,4,7,5]. Hiding
        // QQ.NAME finds share_item_3 at index 2 and leaves [1,2,4,7,5]. indexOf runs again for
        // every key, so earlier removals never make a later index stale.
        if (hiddenPlatformKey != null) {
            String[] keys = {Wechat.NAME, WechatMoments.NAME, QQ.NAME, QZone.NAME, SinaWeibo.NAME};
            Integer[] icons = {R.mipmap.share_item_1, R.mipmap.share_item_2, R.mipmap.share_item_3, R.mipmap.share_item_4, R.mipmap.share_item_7};
            for (int i = 0; i < keys.length; i++) {
                int index = imagesList.indexOf(icons[i]);
                if (index >= 0 && hiddenPlatformKey.contains(keys[i])) {
                    // index is a primitive int, so this calls remove-by-position. Removing the
                    // same position from both lists keeps icons and labels aligned.
                    imagesList.remove(index);
                    nameText.remove(index);
                }
            }
        }
        // A final reference is needed so the anonymous click listener can read the icon list at
        // tap time.
        final List<Integer> images = imagesList;
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < images.size(); i++) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("image", images.get(i));
            map.put("text", nameText.get(i));
            list.add(map);
        }
        String[] from = {"image", "text"};
        int[] to = {R.id.image, R.id.text};
        // SimpleAdapter puts the "image" value into R.id.image and the "text" value into R.id.text
        // for each row of R.layout.item.
        SimpleAdapter simpleAdapter = new SimpleAdapter(mContext, list, R.layout.item, from, to);
        gview = (GridView) findViewById(R.id.share_content_gridview);
        gview.setAdapter(simpleAdapter);
        gview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                int type;
                // The grid position indexes the same list that built the adapter, so the icon
                // identifies the tapped platform. The Integer is unboxed for each == check.
                Integer integer = images.get(position);
                if (integer == R.mipmap.share_item_1) {
                    type = LoginConstant.WX_SESSION_SHARE;
                } else if (integer == R.mipmap.share_item_2) {
                    type = LoginConstant.WX_TIME_SHARE;
                } else if (integer == R.mipmap.share_item_3) {
                    type = LoginConstant.QQ_SESSION_SHARE;
                } else if (integer == R.mipmap.share_item_4) {
                    type = LoginConstant.QQ_ZONE_SHARE;
                } else if (integer == R.mipmap.share_item_5) {
                    type = LoginConstant.COPY;
                } else if (integer == R.mipmap.share_item_6) {
                    type = LoginConstant.COMPLAIN;
                } else if (integer == R.mipmap.share_item_7) {
                    type = LoginConstant.WB_SHARE;
                } else {
                    // An unrecognised icon returns without calling the listener and leaves the
                    // dialog open.
                    return;
                }
                goClick(type);
            }
        });
    }

    /**
     * Returns this so the call can be chained after the constructor. A null list hides nothing.
     */
    public ShareDialog setHiddenPlatformKey(List<String> hiddenPlatformKey) {
        this.hiddenPlatformKey = hiddenPlatformKey;
        return this;
    }

    /**
     * The listener is called before dismiss. dismiss runs even when there is no listener, so a tap
     * always closes the sheet.
     */
    private void goClick(int flag) {
        if (listener != null) {
            listener.onTypeSelect(flag);
        }
        dismiss();
    }

    @Override
    public void show() {
        // The first super.show() runs onCreate. The window attributes are therefore applied after
        // the content is installed, and they are set again on every show.
        super.show();
        Window window = getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        /*设置位置*/
        window.setGravity(Gravity.BOTTOM);
        /*设置宽高*/
        wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(wl);
    }

    @Override
    public void onClick(View v) {
        AutoTrackerAgent.onViewClick(v);
    }

    /**
     * Receives one LoginConstant share code (WX_SESSION_SHARE, WX_TIME_SHARE, QQ_SESSION_SHARE,
     * QQ_ZONE_SHARE, WB_SHARE or COPY), just before the dialog dismisses.
     */
    public interface ShareTypeSelectListener {
        void onTypeSelect(int shareType);
    }
}
