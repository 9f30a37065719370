package com.norvano.vedmade;

import android.app.Activity;
import android.app.DownloadManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.webkit.URLUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class DownloadService extends AsyncTask<String, Void, JSONObject> {

    public static final String DOWNLOAD_STARTED_MESSAGE = "Download started.";
    public static final String NO_VIDEO_MESSAGE = "No video found on this page.";

    private DownloadManager downloadManager;
    private View view;

    public DownloadService(Activity activity, DownloadManager downloadManager, View view) {
        this.downloadManager = downloadManager;
        this.view = view;
    }

    @Override
    protected JSONObject doInBackground(String... urls) {
        return JSONParser.getJSONFromUrl(urls[0]);
    }

    @Override
    protected void onPostExecute(JSONObject answer) {
        JSONArray videos = answer == null ? null : answer.optJSONArray("urls");
        JSONObject video = videos == null ? null : videos.optJSONObject(0);
        String videoUrl = video == null ? "" : video.optString("id");
        if (videoUrl.isEmpty()) {
            Snackbar.make(view, NO_VIDEO_MESSAGE, Snackbar.LENGTH_LONG).show();
            return;
        }
        Uri uri = Uri.parse(videoUrl);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, URLUtil.guessFileName(videoUrl, null, null));
        downloadManager.enqueue(request);
        Snackbar.make(view, DOWNLOAD_STARTED_MESSAGE, Snackbar.LENGTH_LONG).show();
    }
}
