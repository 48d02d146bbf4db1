/*
 * Shows one web page in its own screen. start builds an explicit intent that carries the URL under
 * the "extra_url" key, and onCreate reads that key back. onCreate then inflates the web_view
 * layout, wraps it in a WebPanel and loads the URL. A DetailFinishListener is passed along with
 * the load, so the panel's return event finishes this activity.
 */
package com.rendara.android.lwm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.rendara.android.lwm.ui.WebPanel;

public class DetailActivity extends Activity {

    //--------------------------------------------------------------------
    //  invoke method
    //--------------------------------------------------------------------
    public static void start(Context context, String url) {
        Intent intent = new Intent(context, DetailActivity.class);
        // The key must match the one onCreate reads, because this extra is the only way the URL
        // reaches the new screen.
        intent.putExtra("extra_url",  url);
        context.startActivity(intent);
    }

    private LayoutInflater inflater = null;
    private WebPanel webPanel = null;

    //--------------------------------------------------------------------
    //  life-cycle method
    //--------------------------------------------------------------------
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        inflater = this.getLayoutInflater();

        View view = inflater.inflate(R.layout.web_view, null);
        setContentView(view);

        webPanel = new WebPanel(this,view);

        //  url请求
        Bundle bundle = getIntent().getExtras();
        String url = bundle.getString("extra_url");

        //  监听返回事件，如果是返回事件则关闭界面。
        webPanel.loadUrlWithListener(url, new DetailFinishListener(this));
    }
}
