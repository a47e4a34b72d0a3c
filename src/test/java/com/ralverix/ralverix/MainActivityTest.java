/*
 * Robolectric tests drive MainActivity through its WebView's shadow. They fire WebViewClient and
 * WebChromeClient callbacks directly and call the "shareJs" JavaScript interface by reflection
 * from a worker thread. After draining the main looper, they check views, loaded URLs and started
 * intents. The PDF tests also run PDFActivity with the intent that MainActivity started, polling
 * until it finishes.
 */
package com.ralverix.ralverix;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Page share data with unquoted keys and values; the share sheet text is expected to be dec,
     * url and img joined by newlines, giving "D\nU\nI".
     */
    private static final String SHARE = "{share_title:T,share_dec:D,share_url:U,share_img:I}";

    /**
     * JUnit makes a new test instance per method, so every test gets a freshly created activity.
     */
    private final MainActivity activity = Robolectric.setupActivity(MainActivity.class);
    private final WebView webview = activity.findViewById(R.id.webview);
    private final ShadowWebView page = shadowOf(webview);

    @Test
    public void startsOnTheShopPage() {
        assertEquals(activity.getComponentName(), activity.getPackageManager().getLaunchIntentForPackage("com.ralverix.ralverix").getComponent());
        assertFalse(activity.getSupportActionBar().isShowing());
        assertEquals("http://wap.shop.example/html/products.html", page.getLastLoadedUrl());
    }

    @Test
    public void showsThePageTitle() {
        page.getWebChromeClient().onReceivedTitle(webview, "Tea");
        assertEquals("Tea", activity.<TextView>findViewById(R.id.text_title).getText());
    }

    @Test
    public void goesBack() {
        View backBtn = activity.findViewById(R.id.backBtn);
        page.setCanGoBack(true);
        // Finishing a page makes the activity ask the page for share data and shows the back
        // button, because the page can go back.
        page.getWebViewClient().onPageFinished(webview, "");
        assertEquals("javascript:shareJson()", page.getLastLoadedUrl());
        assertEquals(View.VISIBLE, backBtn.getVisibility());
        backBtn.performClick();
        assertEquals(1, page.getGoBackInvocations());
        // A new page starting hides the back button again.
        page.getWebViewClient().onPageStarted(webview, "", null);
        assertEquals(View.INVISIBLE, backBtn.getVisibility());
    }

    @Test
    public void takesShareDataFromThePage() throws Exception {
        assertEquals(View.INVISIBLE, pageCalls("onShare", "{"));
        assertEquals(View.VISIBLE, pageCalls("onShare", SHARE));
        // This turns SHARE into {share_title:T,share_dec:D,share_url:''}, with an empty url and no
        // image, which must leave the button hidden.
        assertEquals(View.INVISIBLE, pageCalls("onShare", SHARE.replace("U,share_img:I", "''")));
    }

    @Test
    public void sharesThroughTheShareSheet() throws Exception {
        pageCalls("onShare", SHARE);
        activity.findViewById(R.id.shareBtn).performClick();
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("D\nU\nI", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void opensThePagesPdf() throws Exception {
        // The test resource holds exactly "sdk=35\n", so reading the shared URI back must return
        // the same bytes that were copied.
        Intent view = download("file:src/test/resources/robolectric.properties");
        assertEquals("application/pdf", view.getType());
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, view.getFlags());
        assertEquals("sdk=35\n", new String(activity.getContentResolver().openInputStream(view.getData()).readAllBytes()));
        // An empty URL fails inside PDFActivity, so nothing is started and only a toast appears.
        assertNull(download(""));
        assertNotNull(ShadowToast.getLatestToast());
    }

    private Intent download(String url) throws Exception {
        pageCalls("onDownPDF", url);
        PDFActivity pdf = Robolectric.buildActivity(PDFActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        // The download runs on a real thread, so the loop sleeps and drains the main looper until
        // the posted finish runs. It gives up after 500 rounds, about 5 seconds.
        for (int i = 0; !pdf.isFinishing(); i++) {
            assertTrue(i < 500);
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        return shadowOf(pdf).getNextStartedActivity();
    }

    private int pageCalls(String method, String argument) throws Exception {
        Object shareJs = page.getJavascriptInterface("shareJs");
        // The call runs on a pool thread like a WebView JavaScript callback; get() waits for it
        // and rethrows any failure before the looper runs what it posted.
        java.util.concurrent.Executors.newCachedThreadPool().submit(() -> shareJs.getClass().getMethod(method, String.class).invoke(shareJs, argument)).get();
        ShadowLooper.idleMainLooper();
        return activity.findViewById(R.id.shareBtn).getVisibility();
    }
}
