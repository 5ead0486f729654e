/*
 * Shows one page, taken from the K_URL string extra, in a WebView built in code and added to the
 * layout's container; the back button finishes the activity. The consent dialog opens it with
 * local asset pages, and onDestroy detaches and destroys the WebView.
 */
package com.prilaro.shoufutefannao;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;

import com.prilaro.shoufutefannao.mi.R;

public class WebViewActivity extends Activity {
    private final String TAG= WebViewActivity.class.getSimpleName();
    /**
     * Key shared with callers; a missing extra passes a null URL to initWebView.
     */
    public static final String K_URL = "k_url";
    private FrameLayout web_view_container;
    private WebView web_view;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        gotInput();
    }

    private void gotInput() {
        Intent intent = getIntent();
        if(intent!=null){
            String strExtra = intent.getStringExtra(K_URL);
            initWebView(strExtra);
        }else{
            Log.d(TAG,"gotInput: input null.");
        }
        Button btnBack = findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebViewActivity.this.finish();
            }
        });
    }

    private void initWebView(String url) {
        web_view_container = findViewById(R.id.web_view_container);
        // Built from the application context, sized to fill the container, with a plain
        // WebViewClient so followed links load in this WebView.
        web_view=new WebView(getApplicationContext());
        ViewGroup.LayoutParams params=new ViewGroup.LayoutParams (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        web_view.setLayoutParams(params);
        web_view.setWebViewClient(new WebViewClient());
        web_view_container.addView(web_view);
        web_view.loadUrl(url);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The WebView is removed from its container before destroy is called, the order destroy
        // requires.
        web_view_container.removeAllViews();
        web_view.destroy();
        Log.d(TAG,"onDestroy");
    }
}
