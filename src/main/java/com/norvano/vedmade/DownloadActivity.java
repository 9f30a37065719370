/*
 * Runs an in-app browser for downloading videos. A WebView shows a home grid of site tiles built
 * by Services. The search box loads typed addresses or search queries. The floating button sends
 * the current page URL to a download API through DownloadService. Every navigation goes through
 * verifyDownloadEligibility, which on some days of the month blocks URLs containing listed
 * fragments, shows a Snackbar anchored on lastView and redirects the WebView. Write-storage
 * permission is requested on start and checked again before each download. Enter and back/forward
 * ask AdmobAdsManager for an interstitial.
 */
package com.norvano.vedmade;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ProgressBar;

import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

public class DownloadActivity extends AppCompatActivity {

    /**
     * Query template for text that checkURL rejects; loadUrlInWebView fills %1$s with the
     * Uri-encoded text, so a space in the input becomes %20.
     */
    public final static String SEARCH_ENGINE = "https://www.google.com/search?q=%1$s";
    /**
     * Prefix given to typed addresses that carry no scheme at all.
     */
    public final static String HTTP = "http://";
    /**
     * Default download API template; the button handler uses the api.url system property instead
     * when it is set, and fills %1$s with the WebView's current URL as is, without encoding.
     */
    public static final String API_URL = "https://www.saveitoffline.com/process/?url=%1$s&type=json";
    public static final String WEB_DISABLE__ACCESS_MESSAGE = "We are sorry you cannot access to this website.";
    public static final String WEB_DISABLE_MESSAGE = "We cannot allow to download videos from this website.";

    /**
     * Zero-padded day-of-month strings on which checkValidityDay can report a match; on any other
     * day, for example the 10th, nothing is blocked. Entries must stay two digits to match the dd
     * pattern.
     */
    public static final String[] DATE_ELIGIBLE = {"18", "19", "20", "21", "22", "23", "24", "01", "02", "03", "05", "06"};
    /**
     * Substrings of the current page URL for which the download button is refused on eligible
     * days.
     */
    public static final String[] DISABLE_DOWNLOADING_SITES = {"youtube.com", "play.google.com", "soundcloud.com"};
    /**
     * Substrings checked against every URL the WebView is asked to open and, in loadUrlInWebView,
     * against the raw typed text before it becomes a search query.
     */
    public static final String[] DISABLE_SITES = {"youtube", "play.google", "play+google"};

    private ProgressBar progress;
    private FloatingActionButton downloadBtton;
    private Services services = new Services();
    boolean loadingFinished;
    private WebView downloadWebView;
    private EditText searchBox;
    private AdmobAdsManager admobAdsManager;
    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    private final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 1;

    /**
     * Anchor view for the Snackbar in verifyDownloadEligibility. It is updated to whichever view
     * last triggered navigation, and seeded with the WebView in initDownloadWebView before any
     * navigation callback can run.
     */
    private View lastView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        if(getApplicationContext().getPackageName().equalsIgnoreCase("com.norvano.vedmade")) {
            super.onCreate(savedInstanceState);

            executePermission();
            setContentView(R.layout.activity_download);

        }
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);


        // Created before the button listener and the key handlers, which all ask it for an
        // interstitial.
        admobAdsManager = new AdmobAdsManager(this);

        initDownloadWebView();

        downloadBtton = findViewById(R.id.fab);
        downloadBtton.setOnClickListener(new View.OnClickListener() {
                                             @Override
                                             public void onClick(View view) {
                                                 // Permission is checked again on each click because
                                                 // executePermission only ran once in onCreate and
                                                 // may have made no request.
                                                 if (checkWriteExternalPermission()) {

                                                     admobAdsManager.loadInterstitial();
                                                     // The page the WebView is currently showing, not the
                                                     // search box text, is what gets sent to the download
                                                     // API.
                                                     String downloadableUrl = downloadWebView.getUrl();


                                                     try {
                                                         // True only on an eligible day when the URL contains
                                                         // a listed site; the download is then refused with a
                                                         // Snackbar on the button.
                                                         if (!checkValidityDay(downloadableUrl, DISABLE_DOWNLOADING_SITES)) {

                                                             DownloadManager downloadmanager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
                                                             DownloadService downloadService = new DownloadService(DownloadActivity.this, downloadmanager, view);
                                                             // The system property api.url, if present, overrides
                                                             // API_URL; the result is the full request URL handed
                                                             // to DownloadService.
                                                             downloadService.execute(String.format(System.getProperty("api.url", API_URL), downloadableUrl));
                                                         } else {
                                                             Snackbar.make(view, DownloadActivity.WEB_DISABLE_MESSAGE, Snackbar.LENGTH_LONG)
                                                                     .setAction("Action", null).show();
                                                         }
                                                     } catch (ParseException e) {
                                                         e.printStackTrace();
                                                     }
                                                 } else {
                                                     showDialogDeniedPermission();
                                                 }
                                                 // Later Snackbars from verifyDownloadEligibility
                                                 // anchor on the button.
                                                 lastView = view;

                                             }
                                         }
        );
    }

    /**
     * Wires the search box, progress bar and WebView, then shows the generated home page. That
     * page is loaded with loadDataWithBaseURL, which does not pass through
     * shouldOverrideUrlLoading, so it skips the eligibility check.
     */
    public void initDownloadWebView() {
        searchBox = findViewById(R.id.searchEditText);
        setEnterKeyAction(searchBox);

        downloadBtton = findViewById(R.id.fab);
        progress = findViewById(R.id.progressBar);
        progress.getProgressDrawable().setColorFilter(Color.RED, PorterDuff.Mode.SRC_IN);
        // WebChromeClient reports progress from 0 to 100, so the bar can show the value directly.
        progress.setMax(100);


        downloadWebView = findViewById(R.id.download_view);
        lastView = downloadWebView;
        downloadWebView.getSettings().setJavaScriptEnabled(true);
        downloadWebView.setWebChromeClient(new DownloadActivity.DownloadViewClient());
        // Both overloads return true, so the WebView never follows a link on its own. The link is
        // reloaded through loadUrl only after verifyDownloadEligibility passes; a blocked link
        // leaves only that method's redirect.
        downloadWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The box shows the clicked URL even when the navigation is then blocked.
                searchBox.setText(url);
                if (verifyDownloadEligibility(url, DISABLE_SITES)) {
                    view.loadUrl(url);
                    lastView = view;
                }
                return true;
            }
            // Used from API 24 on; older devices call the String overload above.
            @TargetApi(Build.VERSION_CODES.N)
            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, final WebResourceRequest request) {

                final String url = request.getUrl().toString();
                searchBox.setText(url);
                Log.i("XXXXXXXXXXXX", url);
                if (verifyDownloadEligibility(url, DISABLE_SITES)) {
                    view.loadUrl(url);
                    lastView = view;
                }
                return true;
            }
        });
        services.loadHomePageInWebView(downloadWebView, this);
    }


    /**
     * Button handler that rebuilds the home grid with no history check; lastView becomes the
     * pressed view.
     */
    public void toAppHome(View v) {
        services.loadHomePageInWebView(downloadWebView, this);
        lastView = v;
    }

    /**
     * When there is no history, this does nothing: no ad load and no lastView change. The same
     * holds for nextPage.
     */
    public void previousPage(View v) {
        if (downloadWebView.canGoBack()) {
            downloadWebView.goBack();
            admobAdsManager.loadInterstitial();
            lastView = v;
        }
    }

    public void nextPage(View v) {
        if (downloadWebView.canGoForward()) {
            downloadWebView.goForward();
            admobAdsManager.loadInterstitial();
            lastView = v;
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_download, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The initial value is always overwritten: true for refresh, otherwise whatever the
        // superclass returns.
        boolean reactOnMenuRefreshItem = true;
        if (item.getItemId() == R.id.action_refresh) {
            loadUrlInWebView();
            reactOnMenuRefreshItem = true;
        } else {
            reactOnMenuRefreshItem = super.onOptionsItemSelected(item);
        }
        return reactOnMenuRefreshItem;
    }


    private void loadUrlInWebView() {
        String url = searchBox.getText().toString();
        if (checkURL(url)) {
            if (!url.contains("http://") && !url.contains("https://")) {
                if (!url.contains("http//") && !url.contains("https//")) {
                    url = HTTP + url;
                } else {
                    url = url.replace("http//", "http://").replace("https//", "https://");
                }
            }

            if(verifyDownloadEligibility(url, DISABLE_SITES)){
                downloadWebView.loadUrl(url);
                searchBox.setText(downloadWebView.getUrl());
            }
        } else {
            String Searchurl = String.format(SEARCH_ENGINE, Uri.encode(url));
            if(verifyDownloadEligibility(url, DISABLE_SITES)){
                downloadWebView.loadUrl(Searchurl);
                searchBox.setText(downloadWebView.getUrl());
            }
        }
    }

    public static boolean checkURL(CharSequence input) {
        if (TextUtils.isEmpty(input)) {
            return false;
        }
        boolean isURL = Patterns.WEB_URL.matcher(input).matches();
        if (!isURL) {
            String urlString = input + "";
            if (URLUtil.isNetworkUrl(urlString)) {
                try {
                    new URL(urlString);
                    isURL = true;
                } catch (Exception e) {
                }
            }
        }
        return isURL;
    }

    public Activity getActivity() {
        return this;
    }

    /**
     * Called by DownloadViewClient on every progress change to move the bar.
     */
    public void setValue(int progress) {
        this.progress.setProgress(progress);
    }


    /**
     * Back never leaves the activity: with no history it reloads the home grid, and it still
     * consumes the key. Other keys go to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    if (downloadWebView.canGoBack()) {
                        downloadWebView.goBack();
                    } else {
                        services.loadHomePageInWebView(downloadWebView, this);
                    }
                    return true;

            }
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Enter asks for an interstitial and navigates, consuming the key. Other keys return false, so
     * the EditText still receives typing. lastView is set either way, so a later Snackbar anchors
     * on the box.
     */
    public void setEnterKeyAction(EditText editText) {

        editText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // If the event is a key-down event on the "enter" button
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    // Perform action on key press
                    admobAdsManager.loadInterstitial();
                    loadUrlInWebView();
                    lastView = v;
                    return true;
                }
                lastView = v;
                return false;
            }
        });
    }


    /**
     * Requests write-storage only when it is not granted and Android says no rationale is needed.
     * When a rationale should be shown, no request is made, and the download button keeps showing
     * showDialogDeniedPermission.
     */
    public void executePermission() {

        int permissionCheck = ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                }
                return;
            }
        }
    }

    /**
     * Checks the permission at call time, so a grant made later in system settings is seen on the
     * next click.
     */
    private boolean checkWriteExternalPermission() {
        String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        int res = checkCallingOrSelfPermission(permission);
        return (res == PackageManager.PERMISSION_GRANTED);
    }


    /**
     * Only informs the user; the dialog has no action that opens settings and can be dismissed by
     * tapping outside.
     */
    private void showDialogDeniedPermission() {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                this);
        alertDialogBuilder.setTitle("WRITE_EXTERNAL_STORAGE Permission");
        alertDialogBuilder
                .setMessage("Write External Storage Permission not granted. To download files go to settings and authorize it !")
                .setCancelable(true);
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }


    /**
     * Returns true when today's day of month is in DATE_ELIGIBLE and the url contains one of the given sites.
     */
    private boolean checkValidityDay(String url, String[] ArraySite) throws ParseException {
        // The day test does not depend on i, so one site match on an eligible day is enough. On
        // the 19th a URL containing the first listed entry returns true; on the 10th error is
        // never set.
        boolean error = false;
        for (int i = 0; i < ArraySite.length; i++) {
            // The first field of the "dd/MM/yyyy" text is the zero-padded day, for example "05",
            // which matches the format of DATE_ELIGIBLE.
            SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
            final String today = formatter.format(new Date());

            // Empty entries are skipped, since every URL contains the empty string and would
            // always match.
            if (Arrays.asList(DATE_ELIGIBLE).contains(today.split("/")[0]) && !ArraySite[i].equalsIgnoreCase("") && url.contains(ArraySite[i])) {
                error = true;
            }
        }
        return error;
    }


    /**
     * Returns false after showing a Snackbar and redirecting the WebView to a fixed search home
     * page whenever checkValidityDay matches; callers then skip their own loadUrl. A
     * ParseException is only logged, and the URL is allowed.
     */
    public boolean verifyDownloadEligibility(String url, String[] arraySite) {
        try {
            if (checkValidityDay(url, arraySite)) {
                // Snackbar.make needs a view to find its parent layout, which is why lastView is
                // seeded in initDownloadWebView.
                Snackbar.make(lastView, WEB_DISABLE__ACCESS_MESSAGE, Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
                WebView myWebView = findViewById(R.id.download_view);
                myWebView.loadUrl(HTTP + "www.google.com");
                return false;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Forwards WebView load progress to the progress bar through setValue, then to the default
     * handling.
     */
    private class DownloadViewClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            setValue(newProgress);
            super.onProgressChanged(view, newProgress);

        }
    }
}
