/*
 * Stand-in for ShareSDK's OnekeyShare (cn.sharesdk, not served): the app only creates one.
 */
package cn.sharesdk.onekeyshare;

public class OnekeyShare {
}
