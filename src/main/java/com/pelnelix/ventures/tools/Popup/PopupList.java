/*
 * Holds, app-wide, the last popup list the server sent, and gives the current time on the server's
 * clock. setList stores the list along with the server's timestamp and the device's time at that
 * call. getCurrentTime then moves the server's time forward by the device time elapsed since, so
 * popup time windows can be checked against server time even when the device clock is off.
 */
package com.pelnelix.ventures.tools.Popup;

import java.util.ArrayList;
import java.util.List;

/**
 * The popups the server gave last, with the server's time of that answer (seconds), for
 * PopupHelper.
 */
public class PopupList {

    private static final PopupList instance = new PopupList();

    private List<PopupBean> list = new ArrayList<>();
    private long serverTime;
    private long serverTimeAt;

    public static PopupList getInstance() {
        return instance;
    }

    public List<PopupBean> getList() {
        return list;
    }

    /** The server's list and its time (seconds; 0: the device's clock). */
    public void setList(List<PopupBean> list, long serverTime) {
        // A null list becomes an empty one, so getList never returns null; a non-null list is kept
        // as given, not copied.
        this.list = list == null ? new ArrayList<PopupBean>() : list;
        this.serverTime = serverTime;
        // The device's time in seconds at this call, paired with serverTime so elapsed time can be
        // measured later.
        this.serverTimeAt = System.currentTimeMillis() / 1000;
    }

    /** Now in seconds, on the server's clock when it gave one. */
    public long getCurrentTime() {
        long now = System.currentTimeMillis() / 1000;
        // Example: the server said 1000 when the device read 900; at device time 960 this returns
        // 1000 + 60 = 1060. Before any setList both fields are 0, so the device clock is used.
        return serverTime == 0 ? now : serverTime + (now - serverTimeAt);
    }

    /**
     * One popup: type 2 opens the native screen of target's androidInfo.src, type 3 the web page
     * target; show_type 1 at most show_number times, else at most show_number times a day (0: no
     * limit).
     */
    public static class PopupBean {
        private String id;
        private int position;
        private int type;
        private String target;
        private String image_url;
        private int show_type;
        private int show_number;
        private long start_time;
        private long end_time;

        public String getId() {
            return id;
        }

        public int getPosition() {
            return position;
        }

        public int getType() {
            return type;
        }

        public String getTarget() {
            return target;
        }

        public String getImage_url() {
            return image_url;
        }

        public int getShow_type() {
            return show_type;
        }

        public int getShow_number() {
            return show_number;
        }

        public long getStart_time() {
            return start_time;
        }

        public long getEnd_time() {
            return end_time;
        }
    }

    /** How often a popup has been shown, and the day ("yyyy-MM-dd") it was last shown. */
    public static class PopupSaveBean {
        private int number;
        private String lastTime;

        public int getNumber() {
            return number;
        }

        public void setNumber(int number) {
            this.number = number;
        }

        public String getLastTime() {
            return lastTime;
        }

        public void setLastTime(String lastTime) {
            this.lastTime = lastTime;
        }
    }
}
