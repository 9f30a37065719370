/*
 * Builds the start page as an HTML table of site logos and loads it into the given WebView, or
 * loads a one-line notice when JSONParser reports no network. loadHomePageInWebView walks
 * SupportedWebSite in declaration order and opens a row every ELEMENT_PER_ROW entries. Each cell
 * comes from constructColumn, which appends a linked image to the same StringBuilder.
 */
package com.norvano.vedmade;

import android.app.Activity;
import android.webkit.WebView;

public class Services {


    public void loadHomePageInWebView(WebView downloadWebView, Activity activity) {

        if (JSONParser.isNetworkAvailable(activity)) {
            StringBuilder homePageBuilder = new StringBuilder("<table style=\"width: 100%\">\n");
            String tr = "\t<tr>\n";
            String endOfTr = "\t</tr>\n";
            SupportedWebSite[] supportedWebSites = SupportedWebSite.values();
            for (int i = 0; i < supportedWebSites.length; i++) {
                SupportedWebSite supportedWebSite = supportedWebSites[i];
                // With six sites and three per row, index 0 opens a row, index 3 closes it and
                // opens another, and index 5 closes the last. Unflagged sites still advance the
                // index, which leaves a shorter row.
                if (i % Configuration.ELEMENT_PER_ROW == 0) {
                    if (i != 0)
                        homePageBuilder.append(endOfTr);
                    homePageBuilder.append(tr);
                }
                if (supportedWebSite.isSupported()) {
                    constructColumn(homePageBuilder, supportedWebSite);
                }
                if (i == supportedWebSites.length - 1) {
                    homePageBuilder.append(endOfTr);
                }
            }
            homePageBuilder.append("</table>");
            // The tile links and image sources are absolute, so the page needs no base URL.
            downloadWebView.loadDataWithBaseURL(null, homePageBuilder.toString(), "text/html", "UTF-8", null);
        } else {
            String noConnection = "<span>Check your connexion</span>";
            downloadWebView.loadDataWithBaseURL(null, noConnection, "text/html", "UTF-8", null);
        }

    }

    public void constructColumn(StringBuilder homePageBuilder, SupportedWebSite supportedWebSite) {
        // Each cell takes a third of the table width, matching ELEMENT_PER_ROW of 3; changing that
        // constant alone leaves these widths unchanged.
        String td = "\t\t<td style=\"width: 33%\">\n";
        String endOfTd = "\t\t</td>\n";
        homePageBuilder.append(td);
        homePageBuilder.append("\t\t\t<a href=\"").append(supportedWebSite.getSiteUrl()).append("\">\n");
        homePageBuilder.append("\t\t\t\t <img style =\"width: 100%; height: auto;\" src=\"").append(supportedWebSite.getSiteImg()).append("\" />\n");
        homePageBuilder.append("\t\t\t</a>\n");
        homePageBuilder.append(endOfTd);
    }
}
