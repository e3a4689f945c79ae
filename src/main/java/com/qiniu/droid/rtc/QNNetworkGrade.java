/*
 * Network quality grades with fixed integer codes, mapped both ways by getValue and the int
 * overload of valueOf.
 */
package com.qiniu.droid.rtc;

public enum QNNetworkGrade {
    INVALID(0), EXCELLENT(1), GOOD(2), FAIR(3), POOR(4);

    private final int value;

    QNNetworkGrade(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * An unknown value returns INVALID
     */
    public static QNNetworkGrade valueOf(int value) {
        // Linear search over the constants; for example, 3 gives FAIR, while 0, 7 or -1 all give
        // INVALID.
        for (QNNetworkGrade grade : values()) {
            if (grade.value == value) {
                return grade;
            }
        }
        return INVALID;
    }
}
