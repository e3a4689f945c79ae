/*
 * Stays null until it is assigned and is shared by every caller.
 */
package com.pelnelix.ventures.tm_qing_news.viewbinder;

/**
 * Values the news views share; the app sets appPackageName when it starts.
 */
public class Constant {

    public static String appPackageName;
}
