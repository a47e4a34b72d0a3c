// Stand-in for the ShareSDK social-sharing SDK.
package cn.sharesdk.framework;

public class ShareSDK {

    public static void initSDK(android.content.Context context) {
    }
}
