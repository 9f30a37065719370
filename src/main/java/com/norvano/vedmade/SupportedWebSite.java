/*
 * Lists the video sites the app offers, each with a display name, home URL, logo URL and a flag
 * that decides whether it appears on the home grid. Services walks values() in declaration order
 * to build that grid. The static helpers compare URLs against each site's address with the scheme
 * stripped. The setters change the one shared enum constant, so every later caller in the process
 * sees the change.
 */
package com.norvano.vedmade;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public enum SupportedWebSite {

    Dailymotion("Dailymotion", "https://dailymotion.com", Ressources.DAILYMOTION_IMG, true),
    FaceBook("Facebook", "https://facebook.com", Ressources.FaceBook_IMG, true),
    Vimeo("Vimeo", "https://vimeo.com", Ressources.VIMEO_IMG, true),
    Instagram("Instagram", "http://instagram.com", Ressources.Instagram_IMG, true),
    Tune("Tune", "https://tune.pk", Ressources.Tune_IMG, true),
    Twitch("Twitch", "https://www.twitch.tv", Ressources.Twitch_IMG, true);


    private String siteName;
    private String siteUrl;
    private String siteImg;
    private Boolean showInHome;


    /**
     * Collects scheme-stripped URLs for flagged sites only, in declaration order, and logs the
     * list before returning it.
     */
    public static List<String> getActiveSupportedSites(){
        List<String> activeSupportedSites = new ArrayList<>();
        for (SupportedWebSite supportedWebSite : SupportedWebSite.values()) {
            if(supportedWebSite.isSupported()){
                activeSupportedSites.add(supportedWebSite.getSiteUrlWithoutHttp());
            }
        }
        Log.i("Supported Sites",activeSupportedSites.toString());
        return activeSupportedSites;
    }

    /**
     * A plain substring test against every site, whatever its showInHome flag, stopping at the
     * first hit; a null url throws NullPointerException.
     */
    public static boolean isUrlSupported(String url){
        boolean res = false;
        for (SupportedWebSite supportedWebSite : SupportedWebSite.values()) {
            if(url.contains(supportedWebSite.getSiteUrlWithoutHttp())){
                res = true;
                break;
            }
        }
        return res;
    }
    SupportedWebSite(String siteName, String siteUrl, String siteImg, Boolean showInHome) {
        this.siteName = siteName;
        this.siteUrl = siteUrl;
        this.siteImg = siteImg;
        this.showInHome = showInHome;
    }

    public String getSiteName() {
        return siteName;
    }

    public void setSiteName(String siteName) {
        this.siteName = siteName;
    }

    public String getSiteUrl() {
        return siteUrl;
    }

    /**
     * The anchored pattern removes only a leading scheme, so a URL without one is returned
     * unchanged.
     */
    public String getSiteUrlWithoutHttp() {
        // Strips both "http://" and "https://" prefixes
        return siteUrl.replaceFirst("^https?://", "");
    }

    public void setSiteUrl(String siteUrl) {
        this.siteUrl = siteUrl;
    }

    public String getSiteImg() {
        return siteImg;
    }

    public void setSiteImg(String siteImg) {
        this.siteImg = siteImg;
    }

    /**
     * Returns the showInHome flag; a null flag would throw on unboxing in the callers' if tests.
     */
    public Boolean isSupported() {
        return showInHome;
    }

    public void setShowInHome(Boolean showInHome) {
        this.showInHome = showInHome;
    }
}
