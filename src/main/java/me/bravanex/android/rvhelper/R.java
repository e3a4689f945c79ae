package me.bravanex.android.rvhelper;

public final class R {
    public static final class string {
        public static final int rv_helper_error          = 2131755500;
        public static final int rv_helper_loading_more   = 2131755501;
        public static final int rv_helper_loading_more_fail   = 2131755502;
        public static final int rv_helper_loading_no_more   = 2131755503;
        public static final int rv_helper_no_data        = 2131755504;

    }

    public static final class layout {
        public static final int rvhelper_adapter_default_empty    = 2131427821;
        public static final int rvhelper_adapter_default_error    = 2131427822;
        public static final int rvhelper_adapter_default_foot_view    = 2131427823;
        public static final int rvhelper_adapter_default_loading    = 2131427824;
    }

    public static final class drawable {
        public static final int rvhelper_ic_empty    = 2131231619;
        public static final int rvhelper_ic_fail    = 2131231620;
    }
}
