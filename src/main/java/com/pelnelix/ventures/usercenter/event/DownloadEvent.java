package com.pelnelix.ventures.usercenter.event;

/**
 * Posted when every file of a new start (splash) config has been downloaded.
 */
public class DownloadEvent {
}
