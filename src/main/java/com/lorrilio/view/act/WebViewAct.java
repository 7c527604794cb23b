/*
 * Shows a web page in the app. lanuch puts the URL and title into the intent, and initView reads
 * them back, sets the title, enables JavaScript, keeps navigation inside the WebView and ties the
 * progress bar to page loading.
 */
package com.lorrilio.view.act;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.lorrilio.view.R;
import com.lorrilio.view.base.BaseFragAct;

/**
 * 网页界面：标题栏带返回，下面是加载进度条和WebView
 */
public class WebViewAct extends BaseFragAct {
	private WebView show_wv;
	private ProgressBar myProgressBar1;

	/**
	 * The extras written here are the only source of the URL and title that initView reads.
	 */
	public static void lanuch(Context context, String url, String title) {
		Intent intent = new Intent(context, WebViewAct.class);
		intent.putExtra("url", url);
		intent.putExtra("title", title);
		context.startActivity(intent);
	}

	@Override
	protected boolean titleBarVisible() {
		return true;
	}

	@Override
	protected int contentView() {
		return R.layout.act_web;
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		initTitleBar(true, getIntent().getStringExtra("title"));
		myProgressBar1 = (ProgressBar) findViewById(R.id.myProgressBar1);
		show_wv = (WebView) findViewById(R.id.show_wv);
		show_wv.getSettings().setJavaScriptEnabled(true);
		// 链接在本界面内打开
		show_wv.setWebViewClient(new WebViewClient());
		show_wv.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				myProgressBar1.setProgress(newProgress);
				// Progress runs from 0 to 100; the bar hides at 100 and shows again when the next
				// page starts loading.
				myProgressBar1.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
			}
		});
		// A launch without the "url" extra passes null here.
		show_wv.loadUrl(getIntent().getStringExtra("url"));
	}
}
