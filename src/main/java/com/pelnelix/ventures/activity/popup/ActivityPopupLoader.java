/*
 * Picks at most one cached activity popup for a screen position and shows it. The server response
 * is stored as a raw JSON string in the tm_activity_popup preferences; show() parses it and, when
 * the response code is 200, keeps the list entries whose position matches. It then takes the entry
 * after the last shown id, or a random one when the stored random flag is 1, and shows it only if
 * it has not expired and its show-count rule allows it. createActivityPopup builds the dialog with
 * either the caller's listener or a default one that opens type-3 targets in a web page or through
 * an intent.
 */
package com.pelnelix.ventures.activity.popup;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.pelnelix.ventures.activity.popup.bean.ActivityPopupBean;
import com.pelnelix.ventures.activity.popup.bean.ActivityPopupGeneric;
import com.pelnelix.ventures.activity.popup.inf.ActivityPopupClickListener;
import com.pelnelix.ventures.activity.popup.ui.ActivityPopupWebActivity;
import com.pelnelix.ventures.activity.popup.utils.CalendarUtil;
import com.pelnelix.ventures.activity.popup.utils.UrlUtil;
import com.pelnelix.ventures.tools.TMSharedP;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class ActivityPopupLoader {

    /**
     * Holder class: the instance is created on the first getInstance call, and class
     * initialisation makes that creation thread-safe.
     */
    private static class ActivityPopupInstance {
        private static final ActivityPopupLoader instance = new ActivityPopupLoader();
    }

    public static ActivityPopupLoader getInstance() {
        return ActivityPopupInstance.instance;
    }

    /**
     * Stored exactly as received; it is parsed only when show() runs, so a malformed string
     * surfaces only then.
     */
    public void savePopupList(Context context, String result) {
        SharedPreferences.Editor editor = TMSharedP.getEditor(context, "tm_activity_popup");
        editor.putString("tm_activity_popup_list", result);
        editor.apply();
    }

    /**
     * Maps null and empty alike to an empty string, so callers need only one isEmpty test.
     */
    public String getPopupList(Context context) {
        String result = TMSharedP.getString(context, "tm_activity_popup", "tm_activity_popup_list");
        if (TextUtils.isEmpty(result)) {
            return "";
        }
        return result;
    }

    public boolean isHasPopupCache(Context context) {
        return !TextUtils.isEmpty(getPopupList(context));
    }

    /**
     * A stored 1 switches show() to random choice; any other value means rotation.
     */
    public void savePopupRandom(Context context, int result) {
        SharedPreferences.Editor editor = TMSharedP.getEditor(context, "tm_activity_popup");
        editor.putInt("tm_activity_popup_random", result);
        editor.apply();
    }

    public int getPopupRandom(Context context) {
        return TMSharedP.getInt(context, "tm_activity_popup", "tm_activity_popup_random");
    }


    /**
     * Uses position 1 and the default click handling.
     */
    public void show(FragmentActivity fragmentActivity) {
        show(fragmentActivity, 1);
    }

    /**
     * position 为活动的展示位置
     */
    public void show(FragmentActivity fragmentActivity, int position) {
        show(fragmentActivity, position, null);
    }

    public void show(FragmentActivity fragmentActivity, int position, ActivityPopupClickListener activityPopupClickListener) {
        // 活动信息
        List<ActivityPopupBean> popupList = new ArrayList<>();
        String popupListStr = getPopupList(fragmentActivity.getBaseContext());
        if (TextUtils.isEmpty(popupListStr)) {
            return;
        }
        // A code other than 200, or a missing data object or list, leaves popupList empty, so the
        // method returns below.
        JsonObject jsonObject = new Gson().fromJson(popupListStr, JsonObject.class);
        if (jsonObject.has("code") && jsonObject.get("code").getAsInt() == 200) {
            JsonObject dataElement = jsonObject.has("data") && jsonObject.get("data").isJsonObject() ? jsonObject.getAsJsonObject("data") : null;
            if (dataElement != null && dataElement.has("list")) {
                List<ActivityPopupBean> activityBeanList = new Gson().fromJson(dataElement.get("list"), new TypeToken<List<ActivityPopupBean>>() {
                }.getType());
                if (activityBeanList != null) {
                    for (ActivityPopupBean activityPopupBean : activityBeanList) {
                        if (activityPopupBean.getPosition() == position) {
                            popupList.add(activityPopupBean);
                        }
                    }
                }
            }
        }

        if (popupList.size() <= 0) {
            // 没有数据不弹出弹窗
            return;
        }

        ActivityPopupBean popupBean = null;
        // Rotation takes the entry after the last shown id and wraps to 0; e.g. with ids [7, 9, 4]
        // and last id 9, index 1 becomes 2 (id 4), and last id 4 wraps to index 0; an id not found
        // leaves index 0, so index 1 is picked, or 0 for a one-entry list.
        if (getPopupRandom(fragmentActivity.getBaseContext()) != 1) {
            int lastId = TMSharedP.getInt(fragmentActivity.getBaseContext(), "tm_activity_popup", "tm_activity_popup_last_id");
            int index = 0;
            for (int i = 0; i < popupList.size(); i++) {
                if (popupList.get(i).getId() == lastId) {
                    // 找到上次循环的那个弹出下标
                    index = i;
                    break;
                }
            }
            if (index < popupList.size() && index + 1 < popupList.size()) {
                // 是否是数组最后一个元素，不是则弹出下一个元素
                index = index + 1;
            } else {
                // 当前元素是数组最后一个元素，则重寻第一个
                index = 0;
            }
            if (popupList.size() > index) {
                popupBean = popupList.get(index);
            }
        } else {
            // nextInt(size) returns 0 to size-1; size is at least 1 here, since an empty list
            // returned above.
            Random random = new Random();
            int num = random.nextInt(popupList.size());
            popupBean = popupList.get(num);
        }

        if (popupBean == null) {
            return;
        }

        // Saved before the checks below, so an expired or capped entry still counts as the last
        // one and the next call moves past it.
        TMSharedP.putInt(fragmentActivity.getBaseContext(), "tm_activity_popup", "tm_activity_popup_last_id", popupBean.getId());

        // 判断活动是否过期
        if (popupBean.getEnd_time() * 1000L < System.currentTimeMillis()) {
            // end_time is in seconds, hence the factor of 1000 against the millisecond clock; an
            // end time already passed skips the popup.
            return;
        }

        // 判断是否需要显示
        boolean isHasShow;
        // Per-popup keys start with the popup id, so each popup keeps its own type, count and last
        // time; a stored type of 0 never triggers the reset.
        int showType = TMSharedP.getInt(fragmentActivity.getBaseContext(), "tm_activity_popup", popupBean.getId() + "_tm_activity_popup_show_type");
        if (showType != 0 && showType != popupBean.getShow_type()) {
            // 当展示类型发生变化的时候，重置已经显示的次数
            TMSharedP.putInt(fragmentActivity.getBaseContext(), "tm_activity_popup", popupBean.getId() + "_tm_activity_popup_show_number", 0);
            TMSharedP.putInt(fragmentActivity.getBaseContext(), "tm_activity_popup", popupBean.getId() + "_tm_activity_popup_last_show_time", 0);
        }
        TMSharedP.putInt(fragmentActivity.getBaseContext(), "tm_activity_popup", popupBean.getId() + "_tm_activity_popup_show_type", popupBean.getShow_type());
        // Type 3 always shows and clears the counters; types 1 and 2 stop at show_number, and type
        // 2 also starts counting afresh on a new day; any other type shows nothing.
        if (popupBean.getShow_type() == 3) {
            // 每次启动都展示
            isHasShow = true;
            TMSharedP.putInt(fragmentActivity.getBaseContext(), "tm_activity_popup", popupBean.getId() + "_tm_activity_popup_show_number", 0);
            // 把上次显示的时间设置为0
            TMSharedP.putInt(fragmentActivity.getBaseContext(), "tm_activity_popup", popupBean.getId() + "_tm_activity_popup_last_show_time", 0);
        } else if (popupBean.getShow_type() == 2 || popupBean.getShow_type() == 1) {
            int showNumber = TMSharedP.getInt(fragmentActivity.getBaseContext(), "tm_activity_popup", popupBean.getId() + "_tm_activity_popup_show_number");
            // Example with show_number 2: stored counts 0 and 1 show the popup, and 2 does not.
            isHasShow = showNumber < popupBean.getShow_number();
            if (!isHasShow && popupBean.getShow_type() == 2) {
                // 如果日期不是当天，则可以重置已经弹出的次数
                int lastShowTime = TMSharedP.getInt(fragmentActivity.getBaseContext(), "tm_activity_popup", popupBean.getId() + "_tm_activity_popup_last_show_time");
                // The last time is stored in seconds, so it is scaled to milliseconds for the day
                // check; 0 means never shown and goes to the reset branch.
                if (lastShowTime > 0 && CalendarUtil.isToday(CalendarUtil.formatMilliSecondToDateTime(lastShowTime * 1000L))) {
                    // 是当天的话不做处理
                } else {
                    // 不是当天，则重置次数
                    showNumber = 0;
                    isHasShow = showNumber < popupBean.getShow_number();
                }
            }
            // The count goes up even when the popup is not shown; after a day reset the popup is
            // shown and this stores 1.
            TMSharedP.putInt(fragmentActivity.getBaseContext(), "tm_activity_popup", popupBean.getId() + "_tm_activity_popup_show_number", showNumber + 1);
            // Whole seconds in an int; the day check above multiplies this back by 1000.
            TMSharedP.putInt(fragmentActivity.getBaseContext(), "tm_activity_popup", popupBean.getId() + "_tm_activity_popup_last_show_time", (int) (System.currentTimeMillis() / 1000));
        } else {
            // 数据错误不显示
            isHasShow = false;
        }

        if (isHasShow) {
            createActivityPopup(fragmentActivity, popupBean, activityPopupClickListener);
        }

    }

    /**
     * A generic payload holding an empty string is always passed, and the listener goes into the
     * fragment's static field, replacing any listener set by an earlier popup.
     */
    private void createActivityPopup(FragmentActivity fragmentActivity, ActivityPopupBean popupBean, ActivityPopupClickListener activityPopupClickListener) {
        ActivityPopupFragment.Builder builder = new ActivityPopupFragment.Builder()
                .setActivityPopupBean(popupBean)
                .setActivityPopupGeneric(new ActivityPopupGeneric<>(""));
        if (activityPopupClickListener != null) {
            builder.setClickActivityPopupListener(activityPopupClickListener);
        } else {
            builder.setClickActivityPopupListener(new ActivityPopupClickListener() {
                @Override
                public void clickActivityPopup(ActivityPopupFragment activityPopupFragment, ActivityPopupBean activityPopupBean) {
                    // Only type 3 is handled; other types, or an empty target, do nothing and
                    // leave the popup open.
                    if (activityPopupBean.getType() == 3) {
                        // 外部链接
                        String url = activityPopupBean.getTarget();
                        if (!TextUtils.isEmpty(url)) {
                            // Either spelling of the query flag with the value 1 sends the link
                            // through the intent route instead of the built-in web page.
                            String isNewJS = UrlUtil.getValueByName(url, "isNewJS");
                            String isNewJS1 = UrlUtil.getValueByName(url, "isnewjs");
                            if ("1".equals(isNewJS) || "1".equals(isNewJS1)) {
                                // 跳转新的JS
                                gotoNewJS(fragmentActivity, url);
                            } else {
                                ActivityPopupWebActivity.start(fragmentActivity, activityPopupBean.getTarget(), activityPopupBean.getTitle());
                            }
                            activityPopupFragment.dismiss();
                        }
                    }
                }

                @Override
                public void clickActivityPopup(ActivityPopupFragment activityPopupFragment, ActivityPopupGeneric<?> activityPopupClass) {

                }

                @Override
                public void clickClose(ActivityPopupFragment activityPopupFragment) {
                    activityPopupFragment.dismissAllowingStateLoss();
                }
            });
        }
        ActivityPopupFragment activityPopupFragment = builder.build();
        activityPopupFragment.show(fragmentActivity.getSupportFragmentManager(), ActivityPopupFragment.class.getSimpleName());
    }

    private void gotoNewJS(FragmentActivity context, String url) {
        // The action name comes from the app's package name; startActivity throws
        // ActivityNotFoundException when no activity handles it.
        String actionName = context.getPackageName() + ".find.normal";
        Intent intent = new Intent(actionName);
        Bundle bundle = new Bundle();
        // The url extra carries a fragment class name for the receiver, while the link itself
        // travels as urlStr inside the JSON param extra.
        bundle.putString("url", "com.quavovik.tm_new_time.entrance.frag.TmNewJsFragment");
        Gson gson = new Gson();
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("urlStr", url);
        // A link containing this marker also gets tmHideNavgation set to 1 in the params.
        if (url.contains("tenma02xsdwmjs_woryx")) {
            jsonObject.addProperty("tmHideNavgation", 1);
        }
        bundle.putString("param", gson.toJson(jsonObject));
        bundle.putInt("type", 1);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }
}
