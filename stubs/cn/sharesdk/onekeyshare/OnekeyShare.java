// Stand-in for the ShareSDK social-sharing SDK: opens Android's share sheet.
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.content.Intent;

public class OnekeyShare {

    private String title, text, imageUrl, url;

    /**
     * Does nothing in this stub, unlike the real ShareSDK, where it turns off single sign-on
     * authorization for later shares.
     */
    public void disableSSOWhenAuthorize() {
    }

    public void setTitle(String title) { this.title = title; }

    public void setText(String text) { this.text = text; }

    public void setImageUrl(String imageUrl) { this.imageUrl = imageUrl; }

    public void setUrl(String url) { this.url = url; }

    public void show(Context context) {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_SUBJECT, title)
                .putExtra(Intent.EXTRA_TEXT, text + "\n" + url + "\n" + imageUrl);
        context.startActivity(Intent.createChooser(send, title));
    }
}
