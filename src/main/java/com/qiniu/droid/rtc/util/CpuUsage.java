package com.qiniu.droid.rtc.util;

import android.os.Process;
import android.os.SystemClock;

/**
 * 本进程的 CPU 占用（百分比），按两次调用之间的 CPU 时间与经过时间计算
 */
public class CpuUsage {
    private static long lastCpuMs = -1;
    private static long lastWallMs;

    public static synchronized int getUsage() {
        long cpu = Process.getElapsedCpuTime();
        long wall = SystemClock.elapsedRealtime();
        int usage = 0;
        if (lastCpuMs >= 0 && wall > lastWallMs) {
            int cores = Math.max(1, Runtime.getRuntime().availableProcessors());
            usage = (int) Math.min(100, Math.max(0, (cpu - lastCpuMs) * 100 / ((wall - lastWallMs) * cores)));
        }
        lastCpuMs = cpu;
        lastWallMs = wall;
        return usage;
    }
}
