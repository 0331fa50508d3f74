/*
 * Runs one step of the payment-account flow chosen by globalData.hftxType: 0 opens an account, 1
 * binds a card, 2 tops up, 3 withdraws and 4 completes a tender. Type 0 first shows a prompt
 * panel, and its button loads the page; types 1 to 4 load the server page in the WebView at once.
 * The page reports its outcome through a JavaScript object named "hftx", whose succeed and failed
 * calls are accepted only while the WebView shows a page from the app server. The panel then shows
 * the result, and isComplete turns the panel button into a back button.
 */
package com.galrovik.zhantou_p2p.fragment;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.galrovik.zhantou_p2p.MainActivity;
import com.galrovik.zhantou_p2p.R;
import com.galrovik.zhantou_p2p.entities.GlobalData;
import com.galrovik.zhantou_p2p.http.HttpServer;
import com.galrovik.zhantou_p2p.utils.Logger;

public class WealthHFTXFragment extends Fragment implements
		View.OnClickListener {

	private WebView webView;
	private Button button;
	private TextView textMsg;
	/**
	 * Panel holding textMsg and the button; it and the WebView are switched so that only one of
	 * them is visible.
	 */
	private View layout;
	private GlobalData globalData;
	/**
	 * False until setEnd runs; it decides whether the panel button loads the page or leaves the
	 * screen.
	 */
	boolean isComplete;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		globalData = GlobalData.getInstance();
		globalData.context.setCurrentFragment(MainActivity.FRAGMENT_WEALTH_HFTX);

		View rootView = inflater.inflate(R.layout.fragment_hftx_web, container,
				false);
		layout = rootView.findViewById(R.id.layout_msg);
		textMsg = (TextView) rootView.findViewById(R.id.text_msg);
		button = (Button) rootView.findViewById(R.id.button_go_back);
		button.setOnClickListener(this);
		webView = (WebView) rootView.findViewById(R.id.web);
		// Needed so the loaded pages can run script and call the "hftx" bridge.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every link opens inside this WebView, so the flow stays in the app and getUrl
				// reports the page that is actually showing, which the bridge check relies on.
				view.loadUrl(url);
				return true;
			}
		});
		// Bridge methods are called on a WebView background thread, so each one moves its work
		// onto the UI thread before reading the URL or touching views.
		webView.addJavascriptInterface(new Object() {
			@JavascriptInterface
			public void succeed() {
				Logger.d("HFTXCreateFragment", "succeed");
				globalData.context.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Logger.d("WealthHFTXFragment", "succeed");
						// The result only counts while the current page is on the app server's own
						// host. Pages from any other origin cannot end the flow.
						if (isAppPage(webView.getUrl())) {
							setEnd(true);
						}
					}
				});
			}

			@JavascriptInterface
			public void failed() {
				Logger.d("HFTXCreateFragment", "failed");
				globalData.context.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Logger.d("WealthHFTXFragment", "failed");
						if (isAppPage(webView.getUrl())) {
							setEnd(false);
						}
					}
				});
			}
		}, "hftx");

		// Reset on each view creation so a new run starts with the button in load mode.
		isComplete = false;
		setStart();
		return rootView;
	}

	@Override
	public void onClick(View v) {
		// Before completion (the type 0 prompt) the button loads the page; after setEnd it returns
		// to the previous screen.
		if (v.getId() == R.id.button_go_back) {
			if (isComplete) {
				globalData.context.backFragment();
			} else {
				showWeb();
			}
		}
	}

	private void setStart() {
		// Values outside 0 to 4 match no case, so neither the panel nor the WebView visibility is
		// changed here.
		switch (globalData.hftxType) {
		case 0:
			layout.setVisibility(View.VISIBLE);
			webView.setVisibility(View.GONE);
			textMsg.setText(R.string.text_hftx_msg_no);
			button.setText(R.string.text_create_hftx);
			break;
		case 1:
		case 2:
		case 3:
		case 4:
			showWeb();
			break;
		}
	}

	/**
	 * A null URL, meaning nothing has loaded yet, is not an app page. The scheme and host (with its
	 * port) must match HttpServer.HTTP_URL_BASE exactly, so subdomains and another scheme do not pass.
	 */
	private boolean isAppPage(String url) {
		if (url == null) {
			return false;
		}
		Uri uri = Uri.parse(url);
		Uri app = Uri.parse(HttpServer.HTTP_URL_BASE);
		// The encoded authority includes user info and port, so a page on the same host name but
		// another port does not match.
		return app.getScheme().equals(uri.getScheme())
				&& app.getEncodedAuthority().equals(uri.getEncodedAuthority());
	}

	/**
	 * Swaps the WebView for the panel and shows the success or failure text for the current type;
	 * for types outside 0 to 4 the text keeps its earlier value. isComplete is set last, so the
	 * next button press goes back.
	 */
	private void setEnd(boolean isSucceed) {
		webView.setVisibility(View.GONE);
		layout.setVisibility(View.VISIBLE);
		button.setText(R.string.text_back);
		if (globalData.hftxType == 0) {
			textMsg.setText(isSucceed ? "开通成功" : "开通失败");
		} else if (globalData.hftxType == 1) {
			textMsg.setText(isSucceed ? "绑定成功" : "绑定失败");
		} else if (globalData.hftxType == 2) {
			textMsg.setText(isSucceed ? "充值成功" : "充值失败");
		} else if (globalData.hftxType == 3) {
			textMsg.setText(isSucceed ? "提现成功" : "提现失败");
		} else if (globalData.hftxType == 4) {
			textMsg.setText(isSucceed ? "投资成功" : "投资失败");
		}
		isComplete = true;
	}

	private void showWeb() {
		layout.setVisibility(View.GONE);
		webView.setVisibility(View.VISIBLE);
		// Default page used when hftxType is outside 0 to 4.
		String url = HttpServer.HTTP_URL_BASE + "user/testa";
		if (globalData.hftxType == 0) {
			// Each URL carries the user id and sign as query parameters, joined as plain strings;
			// types 2 and 3 add hftxMoney as amount, and type 4 adds the selected project id and
			// hftxMoney as progress.
			url = HttpServer.HTTP_URL_BASE + "chinapnr/userRegister?userid="
					+ globalData.user.getId()
					+ "&sign="
					+ globalData.user.getSign();
		} else if (globalData.hftxType == 1) {
			url = HttpServer.HTTP_URL_BASE + "chinapnr/bindCard?userid="
					+ globalData.user.getId()
					+ "&sign="
					+ globalData.user.getSign();
		} else if (globalData.hftxType == 2) {
			url = HttpServer.HTTP_URL_BASE + "chinapnr/netSave?userid="
					+ globalData.user.getId()
					+ "&sign="
					+ globalData.user.getSign()
					+ "&amount=" + globalData.hftxMoney;
		} else if (globalData.hftxType == 3) {
			url = HttpServer.HTTP_URL_BASE + "chinapnr/cash?userid="
					+ globalData.user.getId()
					+ "&sign="
					+ globalData.user.getSign()
					+ "&amount=" + globalData.hftxMoney;
		} else if (globalData.hftxType == 4) {
			url = HttpServer.HTTP_URL_BASE + "tender/tenderComplete?userid="
					+ globalData.user.getId()
					+ "&sign="
					+ globalData.user.getSign()
					+ "&tenderid="
					+ globalData.selectedProject.getId()
					+ "&progress="
					+ globalData.hftxMoney;
		}
		webView.loadUrl(url);
	}
}
