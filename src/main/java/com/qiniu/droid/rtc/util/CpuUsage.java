/*
 * Computes process CPU percent from a static sample shared by all callers, normalised by core
 * count and clamped to 0 to 100. Each call replaces the stored sample, so the result covers the
 * interval since the previous call from any thread.
 */
package com.qiniu.droid.rtc.util;

import android.os.Process;
import android.os.SystemClock;

/**
 * CPU usage of this process (percent), from the CPU time and the elapsed time between two calls
 */
public class CpuUsage {
    private static long lastCpuMs = -1;
    private static long lastWallMs;

    public static synchronized int getUsage() {
        long cpu = Process.getElapsedCpuTime();
        long wall = SystemClock.elapsedRealtime();
        int usage = 0;
        // The first call only seeds the sample and returns 0, as does a call with no elapsed wall
        // time. Example: 400 ms of CPU over 1000 ms on 4 cores gives 400 * 100 / (1000 * 4) = 10.
        if (lastCpuMs >= 0 && wall > lastWallMs) {
            int cores = Math.max(1, Runtime.getRuntime().availableProcessors());
            usage = (int) Math.min(100, Math.max(0, (cpu - lastCpuMs) * 100 / ((wall - lastWallMs) * cores)));
        }
        lastCpuMs = cpu;
        lastWallMs = wall;
        return usage;
    }
}
