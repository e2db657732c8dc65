/*
 * Shows a fixed HTML page in a WebView, styled with set colours, justified text and a font taken
 * from the app's assets; the body holds only a space.
 */
package com.garrenor.amazontracker;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

public class AboutFragment extends Fragment {
    private WebView webView;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView= inflater.inflate(R.layout.fragment_about_us, container, false);
        webView = rootView.findViewById(R.id.webView);
        // The text direction is written into the html tag and is fixed to left-to-right here.
        String dir = "ltr";
        String text = "<html dir=" + dir + "><head>"
                + "<style type=\"text/css\">@font-face {font-family: MyFont;src: url(\"file:///android_asset/fonts/custom.otf\")}body{font-family: MyFont;"
                + "background-color: #3C475C;color:#D8D8D8;text-align:justify;margin-left:0px" + ";line-height:1.2"+"}"
                + "</style></head>"
                + "<body>"

                + " " + "</body></html>";
        // The asset folder as base URL lets the page load its font from the app's assets.
        webView.loadDataWithBaseURL("file:///android_asset/", text, "text/html", "utf-8",null);
        return rootView;
    }

}
