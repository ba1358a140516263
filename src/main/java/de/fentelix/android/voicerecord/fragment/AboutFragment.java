/*
 * Shows a web page inside this fragment's layout. On first creation it loads the URL from the
 * about_url string resource. When a saved state bundle exists, it restores the WebView's history
 * and page state instead. onSaveInstanceState writes that state back into the bundle.
 */
package de.fentelix.android.voicerecord.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import de.fentelix.android.voicerecord.R;

/**
 * Shows the about page in a WebView
 * 
 */
public class AboutFragment extends Fragment {

	/**
	 * Null until onActivityCreated runs, which is why onSaveInstanceState checks it before saving.
	 */
	private WebView webView;

	private View mainView;

	public AboutFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.mainView = inflater.inflate(R.layout.fragment_about, null);
		return mainView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		this.webView = (WebView) this.mainView.findViewById(R.id.webview);
		// A saved bundle means the page was open before, so restoring it avoids loading the URL
		// again.
		if(savedInstanceState != null) {
			this.webView.restoreState(savedInstanceState);
		} else {
			this.webView.loadUrl(getString(R.string.about_url));
		}
		this.webView.getSettings().setJavaScriptEnabled(true);
		this.webView.setWebChromeClient(new WebChromeClient());
		// LOAD_CACHE_ELSE_NETWORK serves a cached copy whenever one exists, even an expired one,
		// and uses the network only when nothing is cached.
		this.webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		if(this.webView != null) {
			this.webView.saveState(outState);
		}
	}
	
	public static AboutFragment newInstance() {
		return new AboutFragment();
	}
}
