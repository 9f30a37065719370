/*
 * App-wide constants: pieces of an ad unit id, a download-API template whose %1$s takes a page
 * URL, package-name fragments, and the home-grid row width.
 */
package com.norvano.vedmade;

public class Configuration {
    public static final String AD1 = "ca-";
    public static final String AD2 = "ap";
    public static final String AD3 = "p-p";
    public static final String AD4 = "ub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
    public static final String AD5 = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";

    public static final String API_URL = "https://www.saveitoffline.com/process/?url=%1$s&type=json";

    public static final String PACKAGE_COM = "com";
    public static final String PACKAGE_HD = "hd";
    public static final String PACKAGE_VIDEO = "video";
    public static final String PACKAGE_VED = "ved";
    public static final String PACKAGE_MADE = "made";

    /**
     * Services.loadHomePageInWebView starts a new table row whenever the site index is a multiple
     * of this value, so 3 gives rows of three tiles.
     */
    public static final Integer ELEMENT_PER_ROW = 3;

}
