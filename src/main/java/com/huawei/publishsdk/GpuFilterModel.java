/*
 * Maps camera setting names to integer mode codes through three static lookup tables: white
 * balance, color effect and scene mode. Each getter builds its own table on first use, or again if
 * it finds it empty, and then returns the code for the given name.
 */
package com.huawei.publishsdk;

import java.util.HashMap;

public class GpuFilterModel {
    /**
     * Each table stays null until its getter first runs; after that it is kept for the life of the
     * class and reused by every later call.
     */
    private static HashMap<String, Integer> awbHashMap;
    private static HashMap<String, Integer> effectHashMap;
    private static HashMap<String, Integer> sceneHashMap;

    /**
     * Lookup is an exact, case-sensitive match on the key, so "auto" finds nothing while "AUTO"
     * returns 1.
     */
    public static Integer getAWBMode(String str) {
        if (awbHashMap == null || awbHashMap.size() == 0) {
            awbHashMap = new HashMap();
            awbHashMap.put("AUTO", Integer.valueOf(1));
            awbHashMap.put("CLOUDY_DAYLIGHT", Integer.valueOf(6));
            awbHashMap.put("DAYLIGHT", Integer.valueOf(5));
            awbHashMap.put("FLUORESCENT", Integer.valueOf(3));
            awbHashMap.put("INCANDESCENT", Integer.valueOf(2));
            awbHashMap.put("SHADE", Integer.valueOf(8));
            awbHashMap.put("TWILIGHT", Integer.valueOf(7));
            awbHashMap.put("WARM_FLUORESCENT", Integer.valueOf(4));
            awbHashMap.put("OFF", Integer.valueOf(0));
        }
        // A name that is not in the table, including null, returns null rather than a default, so
        // a caller that unboxes the result to int must check for null first.
        return (Integer) awbHashMap.get(str);
    }

    /**
     * Works like getAWBMode on its own table; "OFF" maps to 0 and, for example, "SEPIA" returns 4.
     */
    public static Integer getEffectMode(String str) {
        if (effectHashMap == null || effectHashMap.size() == 0) {
            effectHashMap = new HashMap();
            effectHashMap.put("AQUA", Integer.valueOf(8));
            effectHashMap.put("BLACKBOARD", Integer.valueOf(7));
            effectHashMap.put("MONO", Integer.valueOf(1));
            effectHashMap.put("NEGATIVE", Integer.valueOf(2));
            effectHashMap.put("POSTERIZE", Integer.valueOf(5));
            effectHashMap.put("SEPIA", Integer.valueOf(4));
            effectHashMap.put("SOLARIZE", Integer.valueOf(3));
            effectHashMap.put("WHITEBOARD", Integer.valueOf(6));
            effectHashMap.put("OFF", Integer.valueOf(0));
        }
        return (Integer) effectHashMap.get(str);
    }

    /**
     * Works the same way on the largest table, eighteen names; here the neutral entry is
     * "DISABLED" rather than "OFF", so asking for "OFF" returns null.
     */
    public static Integer getSceneMode(String str) {
        if (sceneHashMap == null || sceneHashMap.size() == 0) {
            sceneHashMap = new HashMap();
            sceneHashMap.put("ACTION", Integer.valueOf(2));
            sceneHashMap.put("BARCODE", Integer.valueOf(16));
            sceneHashMap.put("BEACH", Integer.valueOf(8));
            sceneHashMap.put("CANDLELIGHT", Integer.valueOf(15));
            sceneHashMap.put("DISABLED", Integer.valueOf(0));
            sceneHashMap.put("FACE_PRIORITY", Integer.valueOf(1));
            sceneHashMap.put("FIREWORKS", Integer.valueOf(12));
            sceneHashMap.put("HDR", Integer.valueOf(12));
            sceneHashMap.put("LANDSCAPE", Integer.valueOf(4));
            sceneHashMap.put("NIGHT", Integer.valueOf(5));
            sceneHashMap.put("NIGHTPORTRAIT", Integer.valueOf(6));
            sceneHashMap.put("PARTY", Integer.valueOf(14));
            sceneHashMap.put("PORTRAIT", Integer.valueOf(3));
            sceneHashMap.put("SNOW", Integer.valueOf(9));
            sceneHashMap.put("SPORTS", Integer.valueOf(13));
            sceneHashMap.put("STEADYPHOTO", Integer.valueOf(11));
            sceneHashMap.put("SUNSET", Integer.valueOf(10));
            sceneHashMap.put("THEATRE", Integer.valueOf(7));
        }
        return (Integer) sceneHashMap.get(str);
    }
}
