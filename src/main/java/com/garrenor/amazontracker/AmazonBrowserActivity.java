package com.garrenor.amazontracker;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

/**
 * Browses the shop of the chosen country; the button adds the product of the page shown.
 */
public class AmazonBrowserActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_amazon_browser);
        WebView webView = findViewById(R.id.webView);
        // Pages open inside the WebView instead of in another browser.
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl("https://www." + PreferenceManager.getDefaultSharedPreferences(this).getString("amazon_country", ""));

        findViewById(R.id.btnAddProduct).setOnClickListener(v -> {
            Intent i = new Intent(this, AddProductActivity.class);
            i.putExtra("AMAZON_LINK", webView.getUrl());
            startActivity(i);
        });
    }
}
