/*
 * Picks which configured popup to show at a given position and shows it, counting showings per
 * popup in shared preferences. getLastPopupBean scans the PopupList singleton for a popup that is
 * inside its time window, still under its show limit and, for type 2, names a class that can be
 * loaded. The caller then passes that popup to shopDialog, which stores the updated count before
 * it builds and shows the dialog. Counts are kept as JSON under a key made of a fixed prefix and
 * the popup id. Show type 1 limits total showings, and any other show type limits showings per
 * calendar day.
 */
package com.pelnelix.ventures.tools.Popup;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.R;
import com.pelnelix.ventures.base.TMWebActivity;
import com.pelnelix.ventures.tools.TMSharedP;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class PopupHelper {

    private final static String SPF_POPUP_NAME = "tm_popup_sp";
    private final static String SPF_POPUP_KEY = "tm_popup_key_";

    /**
     * Returns the first qualifying popup in list order for this position, or null when none
     * qualifies; both checks must pass, and checkContain runs only after checkIsOver succeeds.
     */
    public static PopupList.PopupBean getLastPopupBean(Context context, int position) {
        List<PopupList.PopupBean> list = PopupList.getInstance().getList();
        for (PopupList.PopupBean bean : list) {
            if (bean.getPosition() == position) {
                if (checkIsOver(context, bean)) {
                    if (checkContain(bean)) {
                        return bean;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Returns true when the popup may still be shown; the window is inclusive, so a current time
     * equal to start_time or end_time still passes.
     */
    private static boolean checkIsOver(Context context, PopupList.PopupBean bean) {
        long current = PopupList.getInstance().getCurrentTime();
        if (bean.getEnd_time() < current || bean.getStart_time() > current) {
            return false;
        }
        PopupList.PopupSaveBean popupSaveBean = getPopupSaveBean(context, bean.getId());
        // Type 1 is a lifetime cap where show_number 0 means unlimited; with show_number 3, saved
        // counts 0 to 2 pass and 3 fails.
        if (bean.getShow_type() == 1) {
            if (bean.getShow_number() == 0) {
                return true;
            } else if (bean.getShow_number() > popupSaveBean.getNumber()) {
                return true;
            }
        } else {
            String lastTime = popupSaveBean.getLastTime();
            int number = popupSaveBean.getNumber();
            // For other types, a saved day that differs from today passes even when the count is
            // at its limit, because shopDialog will reset the count to 1; a null day (never shown)
            // falls through to the count check.
            if (lastTime != null && !lastTime.equals(timeStamp2Date(PopupList.getInstance().getCurrentTime()))) {
                return true;
            }
            if (bean.getShow_number() == 0) {
                return true;
            } else if (bean.getShow_number() > number) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only type 2 targets are checked: the target must be JSON whose androidInfo.src is a loadable
     * class name; a missing class is printed and gives false, while invalid JSON or a missing
     * field throws instead.
     */
    private static boolean checkContain(PopupList.PopupBean bean) {
        if (bean.getType() != 2) {
            return true;
        }
        String target = bean.getTarget();
        JsonObject jsonObject = new Gson().fromJson(target, JsonObject.class);
        JsonObject asJsonObject = jsonObject.getAsJsonObject("androidInfo");
        String src = asJsonObject.get("src").getAsString();
        Class<?> aClass = null;
        try {
            aClass = Class.forName(src);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return aClass != null;
    }

    /**
     * Records the showing before the dialog appears, so a count is saved even if the dialog later
     * fails to inflate.
     */
    public static void shopDialog(PopupList.PopupBean popupBean, Context context) {
        PopupList.PopupSaveBean popupSaveBean = getPopupSaveBean(context, popupBean.getId());
        String lastTime = popupSaveBean.getLastTime();
        String currentTime = timeStamp2Date(PopupList.getInstance().getCurrentTime());
        int number = popupSaveBean.getNumber();
        if (popupBean.getShow_type() == 1) {
            popupSaveBean.setNumber(number + 1);
            popupSaveBean.setLastTime(currentTime);
            savePopupSaveBean(context, popupBean.getId(), popupSaveBean);
        } else {
            // Per-day counting: the first showing, or another on the same day, increments the
            // count; on a new day it restarts, e.g. a count of 2 saved on an earlier day becomes
            // 1.
            if (lastTime == null || lastTime.equals(currentTime)) {
                popupSaveBean.setNumber(number + 1);
                popupSaveBean.setLastTime(currentTime);
            } else {
                popupSaveBean.setNumber(1);
                popupSaveBean.setLastTime(currentTime);
            }
            savePopupSaveBean(context, popupBean.getId(), popupSaveBean);
        }
        // Uses the CommonDialog style; the image is loaded asynchronously by Glide into
        // loading_iv, and both click handlers report to AutoTrackerAgent before acting.
        Dialog dialog = new Dialog(context, R.style.CommonDialog);
        View view = View.inflate(context, R.layout.dialog_popup, null);
        ImageView loadingIv = view.findViewById(R.id.loading_iv);
        Glide.with(context).load(popupBean.getImage_url()).into(loadingIv);
        view.findViewById(R.id.close_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AutoTrackerAgent.onViewClick(view);
                dialog.dismiss();
            }
        });
        // Tapping the image for type 2 starts the activity named by androidInfo.src, adding
        // paramStr when it is present; type 3 opens the target in TMWebActivity as load_url; other
        // types do nothing.
        loadingIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AutoTrackerAgent.onViewClick(view);
                if (popupBean.getType() == 2) {
                    String target = popupBean.getTarget();
                    JsonObject jsonObject = new Gson().fromJson(target, JsonObject.class);
                    JsonObject asJsonObject = jsonObject.getAsJsonObject("androidInfo");
                    String src = asJsonObject.get("src").getAsString();
                    Class<?> aClass = null;
                    try {
                        aClass = Class.forName(src);
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }
                    if (aClass != null) {
                        Intent intent = new Intent(context, aClass);
                        if (asJsonObject.has("paramStr")) {
                            intent.putExtra("paramStr", asJsonObject.get("paramStr").getAsString());
                        }
                        context.startActivity(intent);
                    }
                } else if (popupBean.getType() == 3) {
                    Intent intent = new Intent(context, TMWebActivity.class);
                    intent.putExtra("load_url", popupBean.getTarget());
                    context.startActivity(intent);
                }
            }
        });
        dialog.setContentView(view);
        dialog.show();
    }

    /**
     * Overwrites the whole saved entry for this id in the tm_popup_sp file as Gson JSON.
     */
    public static void savePopupSaveBean(Context context, String id, PopupList.PopupSaveBean popupSaveBean) {
        String s = new Gson().toJson(popupSaveBean);
        TMSharedP.putString(context, SPF_POPUP_NAME, SPF_POPUP_KEY + id, s);
    }

    /**
     * An absent or empty entry yields a new PopupSaveBean, so a popup that was never shown starts
     * from that bean's defaults.
     */
    private static PopupList.PopupSaveBean getPopupSaveBean(Context context, String id) {
        PopupList.PopupSaveBean popupSaveBean;
        String string = TMSharedP.getString(context, SPF_POPUP_NAME, SPF_POPUP_KEY + id);
        if (TextUtils.isEmpty(string)) {
            popupSaveBean = new PopupList.PopupSaveBean();
        } else {
            Gson gson = new Gson();
            popupSaveBean = gson.fromJson(string, PopupList.PopupSaveBean.class);
        }
        return popupSaveBean;
    }

    /**
     * Treats the timestamp as seconds (multiplying by 1000 for milliseconds) and formats it as
     * yyyy-MM-dd in the default time zone; this day string is what the per-day reset compares.
     */
    private static String timeStamp2Date(long timeStamp) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(new Date(timeStamp * 1000));
    }

}
