package com.norvano.vedmade;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowWebView;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import api.ApiServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DownloadActivityTest {

    private static final boolean BLOCKED_TODAY =
            Arrays.asList(DownloadActivity.DATE_ELIGIBLE).contains(new SimpleDateFormat("dd").format(new Date()));

    private HttpServer server;
    private String pages;
    private DownloadActivity activity;
    private WebView webView;
    private EditText searchBox;

    @Before
    public void startApi() throws Exception {
        server = ApiServer.start(0);
        server.createContext("/page/", exchange -> {
            String page = exchange.getRequestURI().getPath().endsWith("/videos")
                    ? "<video src=\"clips/first.mp4\"></video><a href=\"/second.webm\">2</a>"
                    : "<a href=\"notes.html\">no video</a>";
            byte[] body = page.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        pages = "http://127.0.0.1:" + server.getAddress().getPort() + "/page/";
        System.setProperty("api.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/process/?url=%1$s&type=json");
    }

    @After
    public void stopApi() {
        System.clearProperty("api.url");
        server.stop(0);
    }

    /** Starts the manifest's launcher activity, as Android does. */
    private void launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        activity = (DownloadActivity) Robolectric.buildActivity(launcher, intent).setup().get();
        webView = activity.findViewById(R.id.download_view);
        searchBox = activity.findViewById(R.id.searchEditText);
    }

    private void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private void typeAndEnter(String text) {
        searchBox.setText(text);
        searchBox.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    private static TextView findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = findText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Runs the main looper until the text shows, or for at most five seconds. */
    private TextView waitForText(String text) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            shadowOf(getMainLooper()).idle();
            TextView found = findText(activity.getWindow().getDecorView(), text);
            if (found != null) {
                return found;
            }
            Thread.sleep(50);
        }
        return null;
    }

    private ShadowDownloadManager downloads() {
        return shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE));
    }

    private void pressDownload(String page) {
        shadowOf(webView).pushEntryToHistory(page);
        activity.findViewById(R.id.fab).performClick();
    }

    @Test
    public void launchShowsSupportedSitesThreeARowAndAsksForStorage() throws Exception {
        launch();
        String home = shadowOf(webView).getLastLoadDataWithBaseURL().data;
        String[] rows = home.split("<tr>");
        assertEquals(3, rows.length);
        assertEquals(3, rows[1].split("<td").length - 1);
        assertEquals(3, rows[2].split("<td").length - 1);
        for (SupportedWebSite site : SupportedWebSite.values()) {
            assertTrue(home.contains("<a href=\"" + site.getSiteUrl() + "\">\n\t\t\t\t <img style =\"width: 100%; height: auto;\" src=\"" + site.getSiteImg() + "\""));
        }
        assertTrue(Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        assertNotNull(activity.getSupportActionBar());
    }

    @Test
    public void launchWithoutNetworkSaysCheckConnexion() throws Exception {
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        launch();
        assertEquals("<span>Check your connexion</span>", shadowOf(webView).getLastLoadDataWithBaseURL().data);
    }

    @Test
    public void enterLoadsAddressWithHttp() throws Exception {
        launch();
        typeAndEnter("vimeo.com/1");
        assertEquals("http://vimeo.com/1", shadowOf(webView).getLastLoadedUrl());
        assertEquals("http://vimeo.com/1", searchBox.getText().toString());
    }

    @Test
    public void refreshItemSearchesPlainWords() throws Exception {
        launch();
        searchBox.setText("cats");
        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_refresh));
        assertEquals("https://www.google.com/search?q=cats", shadowOf(webView).getLastLoadedUrl());
        assertEquals("https://www.google.com/search?q=cats", searchBox.getText().toString());
    }

    @Test
    public void followingLinkShowsItsAddress() throws Exception {
        launch();
        assertTrue("handled, so the WebView does not load it again",
                shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://vimeo.com/2"));
        assertEquals("https://vimeo.com/2", searchBox.getText().toString());
        assertEquals("https://vimeo.com/2", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void buttonsAndBackKeyMoveThroughHistoryThenHome() throws Exception {
        launch();
        ShadowWebView shadow = shadowOf(webView);
        shadow.pushEntryToHistory("https://vimeo.com/1");
        shadow.pushEntryToHistory("https://vimeo.com/2");
        View root = activity.getWindow().getDecorView();
        findText(root, "Back").performClick();
        assertEquals("https://vimeo.com/1", webView.getUrl());
        findText(root, "Next").performClick();
        assertEquals("https://vimeo.com/2", webView.getUrl());
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals("https://vimeo.com/1", webView.getUrl());

        ShadowWebView.LoadDataWithBaseURL home = shadow.getLastLoadDataWithBaseURL();
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertNotSame(home, shadow.getLastLoadDataWithBaseURL());
        home = shadow.getLastLoadDataWithBaseURL();
        findText(root, "Home").performClick();
        assertNotSame(home, shadow.getLastLoadDataWithBaseURL());
        assertEquals(2, shadow.getGoBackInvocations());
    }

    @Test
    public void loadProgressShowsOnProgressBar() throws Exception {
        launch();
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 42);
        assertEquals(42, ((ProgressBar) activity.findViewById(R.id.progressBar)).getProgress());
    }

    @Test
    public void disabledSitesAreOpenedOnlyOutsideEligibleDays() throws Exception {
        launch();
        typeAndEnter("youtube.com/watch");
        if (BLOCKED_TODAY) {
            assertNotNull(waitForText(DownloadActivity.WEB_DISABLE__ACCESS_MESSAGE));
            assertEquals("http://www.google.com", shadowOf(webView).getLastLoadedUrl());
        } else {
            assertEquals("http://youtube.com/watch", shadowOf(webView).getLastLoadedUrl());
        }
    }

    @Test
    public void supportedWebSiteAnswersForSupportedAndUnsupportedAddresses() {
        assertTrue(SupportedWebSite.isUrlSupported("https://www.twitch.tv/videos/1"));
        assertFalse(SupportedWebSite.isUrlSupported("https://example.org/video"));
        assertEquals(Arrays.asList("dailymotion.com", "facebook.com", "vimeo.com", "instagram.com", "tune.pk", "www.twitch.tv"),
                SupportedWebSite.getActiveSupportedSites());
    }

    @Test
    public void downloadQueuesThePagesFirstVideo() throws Exception {
        grantStorage();
        launch();
        pressDownload(pages + "videos");
        assertNotNull(waitForText(DownloadService.DOWNLOAD_STARTED_MESSAGE));
        assertEquals(1, downloads().getRequestCount());
        DownloadManager.Request request = downloads().getRequest(0);
        assertEquals(pages + "clips/first.mp4", shadowOf(request).getUri().toString());
        assertTrue(shadowOf(request).getDestination().getPath().endsWith("/Download/first.mp4"));
        assertEquals(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED, shadowOf(request).getNotificationVisibility());
    }

    @Test
    public void pageWithoutVideoQueuesNothing() throws Exception {
        grantStorage();
        launch();
        pressDownload(pages + "plain");
        assertNotNull(waitForText(DownloadService.NO_VIDEO_MESSAGE));
        assertEquals(0, downloads().getRequestCount());
    }

    @Test
    public void answerThatIsNotJsonQueuesNothing() throws Exception {
        grantStorage();
        launch();
        System.setProperty("api.url", pages + "%1$s");
        pressDownload(pages + "videos");
        assertNotNull(waitForText(DownloadService.NO_VIDEO_MESSAGE));
        assertEquals(0, downloads().getRequestCount());
    }

    @Test
    public void downloadWithoutPermissionShowsDialog() throws Exception {
        launch();
        pressDownload(pages + "videos");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNotNull(findText(dialog.getWindow().getDecorView(), "WRITE_EXTERNAL_STORAGE Permission"));
        assertEquals(0, downloads().getRequestCount());
    }

    @Test
    public void disabledDownloadSitesAreDownloadedOnlyOutsideEligibleDays() throws Exception {
        grantStorage();
        launch();
        pressDownload(pages + "youtube.com/videos");
        if (BLOCKED_TODAY) {
            assertNotNull(waitForText(DownloadActivity.WEB_DISABLE_MESSAGE));
            assertEquals(0, downloads().getRequestCount());
        } else {
            assertNotNull(waitForText(DownloadService.DOWNLOAD_STARTED_MESSAGE));
            assertEquals(1, downloads().getRequestCount());
        }
    }
}
