/*
 * Names the two native libraries, for beauty effects and audio mixing, and loads them on request
 * through one lazily created instance. The is*Loaded methods attempt a load on every call and
 * return whether it succeeded. checkBeautyAvailable only reads a flag kept by BeautyLibrary.
 */
package com.qiniu.droid.rtc.util;

import com.qiniu.droid.beauty.BeautyLibrary;

import org.webrtc.Logging;

public class SharedLibraryNameHelper {

    public enum SoType {
        PL_SO_TYPE_BEAUTY,
        PL_SO_TYPE_AMIX
    }

    private String beautySoName = "qndroid_beauty";
    private String amixSoName = "qndroid_amix";

    private SharedLibraryNameHelper() {
    }

    /**
     * The holder class is initialized on first access, which gives lazy creation without explicit
     * locking.
     */
    public static SharedLibraryNameHelper getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public String getSoName(SoType soType) {
        String soName;
        switch (soType) {
            case PL_SO_TYPE_BEAUTY:
                soName = beautySoName;
                break;
            case PL_SO_TYPE_AMIX:
                soName = amixSoName;
                break;
            default:
                // Not reached for the two current constants; a null soType throws
                // NullPointerException at the switch instead.
                throw new IllegalArgumentException("cannot support the so type:" + soType);
        }
        return soName;
    }

    public static boolean checkBeautyAvailable(boolean needToast) {
        // needToast only controls whether an error is logged; nothing is shown to the user.
        if (needToast && !BeautyLibrary.available) {
            Logging.e("SharedLibraryNameHelper", "Beauty is not available");
        }
        return BeautyLibrary.available;
    }

    public boolean isBeautyLoaded() {
        String soName = getSoName(SoType.PL_SO_TYPE_BEAUTY);
        return loadLibrary(soName);
    }

    public boolean isAmixLoaded() {
        String soNAme = getSoName(SoType.PL_SO_TYPE_AMIX);
        return loadLibrary(soNAme);
    }

    private boolean loadLibrary(String soName) {
        try {
            if (soName != null) {
                // A name containing a slash is treated as a file path for System.load; a bare name
                // such as qndroid_beauty is resolved by System.loadLibrary to
                // libqndroid_beauty.so.
                if (soName.contains("/")) {
                    System.load(soName);
                } else {
                    System.loadLibrary(soName);
                }
                return true;
            }
        } catch (UnsatisfiedLinkError error) {
            Logging.e("SharedLibraryNameHelper", "Load error:" + error.getMessage());
        }
        // Also reached for a null name, so both a missing name and a link error return false.
        return false;
    }

    private static class SingletonHolder {
        public static final SharedLibraryNameHelper INSTANCE = new SharedLibraryNameHelper();
    }
}
