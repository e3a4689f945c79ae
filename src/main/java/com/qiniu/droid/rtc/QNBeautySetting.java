/*
 * Holds beauty-filter strengths and an on/off flag. The three levels are fixed at construction;
 * only the flag can change later.
 */
package com.qiniu.droid.rtc;

public class QNBeautySetting {
    /**
     * Defaults to false, so a new setting is off until setEnable(true) is called, whatever its
     * levels.
     */
    private boolean enabled;
    private float beautyLevel;
    private float whiten;
    private float redden;

    public QNBeautySetting(float beautyLevel, float whiten, float redden) {
        this.beautyLevel = beautyLevel;
        this.whiten = whiten;
        this.redden = redden;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnable(boolean enabled) {
        this.enabled = enabled;
    }

    public float getBeautyLevel() {
        return beautyLevel;
    }

    public float getWhiten() {
        return whiten;
    }

    public float getRedden() {
        return redden;
    }
}
