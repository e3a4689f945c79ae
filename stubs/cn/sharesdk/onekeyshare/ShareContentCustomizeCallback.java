/*
 * Stand-in for ShareSDK's ShareContentCustomizeCallback (cn.sharesdk, not served): a type the app
 * passes on, never calls.
 */
package cn.sharesdk.onekeyshare;

public interface ShareContentCustomizeCallback {
}
