/*
 * Shows a ShareDialog and turns the user's pick into either a clipboard copy or a launch of
 * LoginActivity that carries the share content. getInstance stores the context on every call, and
 * the share methods use that stored context for dialogs, clipboard, toasts and activity starts, so
 * it must be called with a current context before sharing. For platform codes 11 to 15, a share
 * method first registers a LoginUtil.LoginListener on LoginActivity. That listener forwards
 * results to the caller's PlatformActionListener with a platform built by getPlatform, and then
 * goShare starts LoginActivity with the code, a content kind and the bean. Text and picture shares
 * also post a WeixinShareEvent on the default EventBus before that launch.
 */
package com.pelnelix.ventures.share.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.pelnelix.ventures.share.bean.TMBaseShare;
import com.pelnelix.ventures.share.bean.TMLinkShare;
import com.pelnelix.ventures.share.bean.TMPictureShare;
import com.pelnelix.ventures.share.bean.TMTextShare;
import com.pelnelix.ventures.share.event.WeixinShareEvent;
import com.pelnelix.ventures.share.login.LoginActivity;
import com.pelnelix.ventures.share.login.LoginUtil;
import com.pelnelix.ventures.share.login.ShareDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Instances hold no content of their own; the context and OnekeyShare are static and shared by all
 * users of the singleton.
 */
public class TMShareUtil {

    /**
     * Replaced on every getInstance call, so it always holds the most recent context passed in,
     * and every later share uses that one.
     */
    private static Context mContext;

    static TMShareUtil instance;
    private static OnekeyShare onekeyShare;

    /**
     * The first call creates the instance and the OnekeyShare together, and later calls only swap
     * mContext. For example, calling from activity A and then from activity B makes B's context
     * the one used by the next dialog.
     */
    public static TMShareUtil getInstance(Context context) {
        mContext = context;
        if (instance == null) {
            instance = new TMShareUtil();
            onekeyShare = new OnekeyShare();
        }
        return instance;
    }

    /**
     * This returns the app icon as a Bitmap. An icon that is not a BitmapDrawable, such as an
     * adaptive or vector icon, is drawn onto a new Bitmap.
     */
    public static synchronized Bitmap getBitmap(Context context) {
        PackageManager packageManager = null;
        ApplicationInfo applicationInfo = null;
        try {
            // Looks up this app's own ApplicationInfo through the application context's
            // PackageManager, with no extra flags.
            packageManager = context.getApplicationContext().getPackageManager();
            applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);

        } catch (PackageManager.NameNotFoundException e) {
            applicationInfo = null;
        }
        Drawable d = packageManager.getApplicationIcon(applicationInfo);
        if (d instanceof BitmapDrawable) {
            return ((BitmapDrawable) d).getBitmap();
        }
        // The size comes from the drawable's intrinsic size. For example, a 192 by 192 icon gives
        // a 192 by 192 ARGB_8888 bitmap at 4 bytes per pixel, which is 147456 bytes.
        Bitmap bitmap = Bitmap.createBitmap(d.getIntrinsicWidth(), d.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Bounds must cover the whole canvas for the drawable to fill it, because a drawable whose
        // bounds were never set has empty bounds and draws nothing.
        d.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        d.draw(canvas);
        return bitmap;
    }


    /**
     * With no listener, picking a platform still launches the share, but no result is reported
     * back to the caller.
     */
    public void shareText(TMTextShare shareBean) {
        shareText(shareBean, null);
    }

    /**
     * The last listener stored by a share method or goWXApp, kept so that other code can reach it
     * through the getter.
     */
    private PlatformActionListener mPlatformActionListener;

    public PlatformActionListener getPlatformActionListener() {
        return mPlatformActionListener;
    }

    public void setPlatformActionListener(PlatformActionListener platformActionListener) {
        this.mPlatformActionListener = platformActionListener;
    }

    /**
     * The dialog code from the most recent pick in shareText, shareImagePath, shareLink or
     * shareWechatOnlyLink. It stays 0 until the first pick.
     */
    private int mIntentType;

    public int getmIntentType() {
        return mIntentType;
    }

    public void setmIntentType(int mIntent) {
        mIntentType = mIntent;
    }

    /**
     * share content
     */
    public void shareText(TMTextShare shareBean, final PlatformActionListener platformActionListener) {

        // The callback runs only when the user picks an entry, so the listener and intent type are
        // stored at that moment, not when the dialog opens.
        new ShareDialog(mContext, new ShareDialog.ShareTypeSelectListener() {
            @Override
            public void onTypeSelect(final int selectType) {
                TMShareUtil.this.mPlatformActionListener = platformActionListener;
                mIntentType = selectType;
                switch (selectType) {
                    case 11:
                    case 12:
                    case 13:
                    case 14:
                    case 15:

                        // Registered before goShare starts the activity, so that it is already in
                        // place when LoginActivity reports. Each callback drops loginType and the
                        // data or error, and reports action code 0 with the platform for the
                        // captured selectType.
                        LoginActivity.setLoginListener(new LoginUtil.LoginListener() {
                            @Override
                            public void onComplete(int loginType, HashMap<String, Object> data) {
                                if (platformActionListener != null) {
                                    platformActionListener.onComplete(getPlatform(selectType), 0, null);
                                }
                            }

                            @Override
                            public void onError(int loginType, String error) {
                                if (platformActionListener != null) {
                                    platformActionListener.onError(getPlatform(selectType), 0, null);
                                }
                            }

                            @Override
                            public void onCancel(int loginType) {
                                if (platformActionListener != null) {
                                    platformActionListener.onCancel(getPlatform(selectType), 0);
                                }
                            }
                        });
                        // Carries the same listener and code as the LoginListener, and is posted
                        // before the activity launch.
                        WeixinShareEvent weixinShareEvent = new WeixinShareEvent();
                        weixinShareEvent.setPlatformActionListener(platformActionListener);
                        weixinShareEvent.setmSelectType(selectType);
                        EventBus.getDefault().post(weixinShareEvent);

                        // Share kind 2 marks text content, while links use 1 and pictures use 3.
                        goShare(selectType, 2, shareBean);

                        break;
                    case 21:
                        // Code 21 copies the text content instead of sharing it, and no listener
                        // callback is made on this path.
                        ClipboardManager cm = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                        // 将文本内容放到系统剪贴板里
                        cm.setPrimaryClip(ClipData.newPlainText("text", shareBean.getContent()));
                        Toast.makeText(mContext, "复制成功", Toast.LENGTH_SHORT).show();
                        break;
                    // Any code not listed does nothing, and the listener is not called.
                    default:
                        break;
                }
            }
        }).show();
    }

    /**
     * Picture share with no listener to report results to.
     */
    public void shareImagePath(TMPictureShare shareBean) {
        shareImagePath(shareBean, null);
    }

    /**
     * share picture
     */
    public void shareImagePath(TMPictureShare shareBean, final PlatformActionListener platformActionListener) {
        new ShareDialog(mContext, new ShareDialog.ShareTypeSelectListener() {
            @Override
            public void onTypeSelect(final int selectType) {

                TMShareUtil.this.mPlatformActionListener = platformActionListener;
                mIntentType = selectType;
                // There is no case 21 here, so a copy pick does nothing for pictures.
                switch (selectType) {
                    case 11:
                    case 12:
                    case 13:
                    case 14:
                    case 15:

                        LoginActivity.setLoginListener(new LoginUtil.LoginListener() {
                            @Override
                            public void onComplete(int loginType, HashMap<String, Object> data) {
                                if (platformActionListener != null) {
                                    platformActionListener.onComplete(getPlatform(selectType), 0, null);
                                }
                            }

                            @Override
                            public void onError(int loginType, String error) {
                                if (platformActionListener != null) {
                                    platformActionListener.onError(getPlatform(selectType), 0, null);
                                }
                            }

                            @Override
                            public void onCancel(int loginType) {
                                if (platformActionListener != null) {
                                    platformActionListener.onCancel(getPlatform(selectType), 0);
                                }
                            }
                        });
                        WeixinShareEvent weixinShareEvent = new WeixinShareEvent();
                        weixinShareEvent.setPlatformActionListener(platformActionListener);
                        weixinShareEvent.setmSelectType(selectType);
                        EventBus.getDefault().post(weixinShareEvent);
                        // Share kind 3 marks picture content.
                        goShare(selectType, 3, shareBean);
                        break;
                    default:
                        break;
                }
            }
        }).show();
    }

    /**
     * Hides no platforms and reports no results.
     */
    public void shareLink(TMLinkShare shareBean){
        shareLink(shareBean, new ArrayList<String>());
    }

    public void shareLink(TMLinkShare shareBean, List<String> hiddenPlatformKey){
        shareLink(shareBean, hiddenPlatformKey, null);
    }

    /**
     * Passes null instead of an empty list for the hidden keys.
     */
    public void shareLink(TMLinkShare shareBean, PlatformActionListener platformActionListener){
        shareLink(shareBean, null, platformActionListener);
    }

    /**
     * share link content
     */
    public void shareLink(final TMLinkShare shareBean, List<String> hiddenPlatformKey, final PlatformActionListener platformActionListener) {
        // Unlike text and picture sharing, the listener is stored as soon as this is called,
        // before the dialog shows. mIntentType is still set only on a pick.
        mPlatformActionListener = platformActionListener;
        new ShareDialog(mContext, new ShareDialog.ShareTypeSelectListener() {
            @Override
            public void onTypeSelect(final int selectType) {

                mIntentType = selectType;
                switch (selectType) {
                    case 11:
                    case 12:
                    case 13:
                    case 14:
                    case 15:

                        // Link sharing posts no WeixinShareEvent; only the LoginListener carries
                        // results back.
                        LoginActivity.setLoginListener(new LoginUtil.LoginListener() {
                            @Override
                            public void onComplete(int loginType, HashMap<String, Object> data) {
                                if (platformActionListener != null) {
                                    platformActionListener.onComplete(getPlatform(selectType), 0, null);
                                }
                            }

                            @Override
                            public void onError(int loginType, String error) {
                                if (platformActionListener != null) {
                                    platformActionListener.onError(getPlatform(selectType), 0, null);
                                }
                            }

                            @Override
                            public void onCancel(int loginType) {
                                if (platformActionListener != null) {
                                    platformActionListener.onCancel(getPlatform(selectType), 0);
                                }
                            }
                        });

                        // Share kind 1 marks link content.
                        goShare(selectType, 1, shareBean);

                        break;
                    case 21:
                        ClipboardManager cm = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                        // 将文本内容放到系统剪贴板里
                        cm.setPrimaryClip(ClipData.newPlainText("text", shareBean.getUrl()));
                        Toast.makeText(mContext, "复制成功", Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        break;
                }
            }
        }).setHiddenPlatformKey(hiddenPlatformKey).show();
    }


    /**
     * hiddenPlatformKey hides those platforms from the dialog too. The extra true argument to
     * ShareDialog changes which choices it offers, and type 15 is not routed to a share.
     */
    public void shareWechatOnlyLink(final TMLinkShare shareBean, List<String> hiddenPlatformKey, final PlatformActionListener platformActionListener) {
        new ShareDialog(mContext, new ShareDialog.ShareTypeSelectListener() {
            @Override
            public void onTypeSelect(final int selectType) {

                TMShareUtil.this.mPlatformActionListener = platformActionListener;
                mIntentType = selectType;
                // Only codes 11 to 14 lead to a share here.
                switch (selectType) {
                    case 11:
                    case 12:
                    case 13:
                    case 14:

                        LoginActivity.setLoginListener(new LoginUtil.LoginListener() {
                            @Override
                            public void onComplete(int loginType, HashMap<String, Object> data) {
                                if (platformActionListener != null) {
                                    platformActionListener.onComplete(getPlatform(selectType), 0, null);
                                }
                            }

                            @Override
                            public void onError(int loginType, String error) {
                                if (platformActionListener != null) {
                                    platformActionListener.onError(getPlatform(selectType), 0, null);
                                }
                            }

                            @Override
                            public void onCancel(int loginType) {
                                if (platformActionListener != null) {
                                    platformActionListener.onCancel(getPlatform(selectType), 0);
                                }
                            }
                        });

                        goShare(selectType, 1, shareBean);

                        break;
                    case 21:
                        ClipboardManager cm = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                        // 将文本内容放到系统剪贴板里
                        cm.setPrimaryClip(ClipData.newPlainText("text", shareBean.getUrl()));
                        Toast.makeText(mContext, "复制成功", Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        break;
                }
            }
        }, true).setHiddenPlatformKey(hiddenPlatformKey).show();
    }

    /**
     * Passes true as the second constructor argument, a different position from
     * shareWechatOnlyLink. It never touches mIntentType or mPlatformActionListener, so their
     * getters keep values from an earlier call.
     */
    public void shareQQOnlyLink(final TMLinkShare shareBean, final PlatformActionListener platformActionListener) {
        new ShareDialog(mContext, true, new ShareDialog.ShareTypeSelectListener() {
            @Override
            public void onTypeSelect(final int selectType) {

                switch (selectType) {
                    case 11:
                    case 12:
                    case 13:
                    case 14:

                        LoginActivity.setLoginListener(new LoginUtil.LoginListener() {
                            @Override
                            public void onComplete(int loginType, HashMap<String, Object> data) {
                                if (platformActionListener != null) {
                                    platformActionListener.onComplete(getPlatform(selectType), 0, null);
                                }
                            }

                            @Override
                            public void onError(int loginType, String error) {
                                if (platformActionListener != null) {
                                    platformActionListener.onError(getPlatform(selectType), 0, null);
                                }
                            }

                            @Override
                            public void onCancel(int loginType) {
                                if (platformActionListener != null) {
                                    platformActionListener.onCancel(getPlatform(selectType), 0);
                                }
                            }
                        });

                        goShare(selectType, 1, shareBean);

                        break;
                    case 21:
                        ClipboardManager cm = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                        // 将文本内容放到系统剪贴板里
                        cm.setPrimaryClip(ClipData.newPlainText("text", shareBean.getUrl()));
                        Toast.makeText(mContext, "复制成功", Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        break;
                }
            }
        }).show();
    }


    /**
     * Shows no dialog. It registers a listener that reports every result as Wechat, then starts
     * LoginActivity with type 23 and the username, path and shareTo, which is passed as app_type.
     */
    public void goWXApp(String username, String path, int shareTo, final PlatformActionListener platformActionListener) {
        mPlatformActionListener = platformActionListener;
        LoginActivity.setLoginListener(new LoginUtil.LoginListener() {
            @Override
            public void onComplete(int loginType, HashMap<String, Object> data) {
                if (platformActionListener != null) {
                    // A new Wechat object is built for each callback, so callers cannot compare
                    // platforms by identity.
                    platformActionListener.onComplete(new Wechat(), 0, null);
                }
            }

            @Override
            public void onError(int loginType, String error) {
                if (platformActionListener != null) {
                    platformActionListener.onError(new Wechat(), 0, null);
                }
            }

            @Override
            public void onCancel(int loginType) {
                if (platformActionListener != null) {
                    platformActionListener.onCancel(new Wechat(), 0);
                }
            }
        });
        Intent intent = new Intent(mContext, LoginActivity.class);
        intent.putExtra("type", 23);
        intent.putExtra("username", username);
        intent.putExtra("path", path);
        intent.putExtra("app_type", shareTo);
        mContext.startActivity(intent);
    }

    /**
     * The numbers map 11 to 15 and 21 from the dialog to a ShareSDK platform for callbacks. Any
     * value without its own case is reported as QQ.
     */
    private Platform getPlatform(int selectType) {
        // Builds a new Platform on each call. For example, 14 gives QZone, and 21 falls to the
        // default and gives QQ.
        switch (selectType) {
            case 11:
                return new Wechat();
            case 12:
                return new WechatMoments();
            case 13:
                return new QQ();
            case 14:
                return new QZone();
            case 15:
                return new SinaWeibo();
            default:
                return new QQ();
        }
    }

    /**
     * Passing shareBean through putExtra compiles only because TMBaseShare is Serializable or
     * Parcelable. LoginActivity reads the content from share_param and the target code from type.
     */
    private void goShare(int selectType, int shareType, TMBaseShare shareBean) {
        Intent intent = new Intent(mContext, LoginActivity.class);
        intent.putExtra("type", selectType);
        intent.putExtra("share_type", shareType);
        intent.putExtra("share_param", shareBean);
        mContext.startActivity(intent);
    }

    /**
     * Delegates with an empty hidden list and a null listener, so neither platformActionListener
     * nor callback reaches the dialog or LoginActivity, and mPlatformActionListener becomes null.
     */
    public void shareLink(final TMLinkShare shareBean, PlatformActionListener platformActionListener, ShareContentCustomizeCallback callback) {
        shareLink(shareBean, new ArrayList<String>(), null);
    }
}
