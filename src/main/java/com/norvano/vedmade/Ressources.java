/*
 * Holds the remote logo image URLs that SupportedWebSite passes to Services.constructColumn, which
 * puts each one into an img tag on the home grid. The WebView fetches them when that page renders,
 * so the logos need network access to show.
 */
package com.norvano.vedmade;

public class Ressources {

    public static final String DAILYMOTION_IMG = "https://www.digitalcorner-wavestone.com/wp-content/uploads/2013/08/logo-Dailymotion.png";
    public static final String FaceBook_IMG = "https://facebookbrand.com/wp-content/themes/fb-branding/prj-fb-branding/assets/images/fb-art.png";
    public static final String VIMEO_IMG = "http://filmmakerseo.com/vimeo/vimeologo.png";
    public static final String Twitch_IMG = "https://www.twitch.tv/p/assets/uploads/combologo_474x356.png";
    public static final String Instagram_IMG = "https://instagram-brand.com/wp-content/themes/ig-branding/assets/images/ig-logo-email.png";
    public static final String Tune_IMG = "https://cdn.dribbble.com/users/403341/screenshots/2932282/007_1x.png";
}
