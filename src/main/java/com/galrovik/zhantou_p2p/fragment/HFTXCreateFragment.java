/*
 * Opens the payment-account registration page in a WebView and shows the result in place. The page
 * reports back through the JavaScript object hftx. Its succeed and failed methods hide the WebView
 * and show the message panel with a success or failure text. Either back button returns and then
 * goes to the login screen.
 */
package com.galrovik.zhantou_p2p.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.galrovik.zhantou_p2p.LoginActivity;
import com.galrovik.zhantou_p2p.R;
import com.galrovik.zhantou_p2p.entities.GlobalData;
import com.galrovik.zhantou_p2p.http.HttpServer;
import com.galrovik.zhantou_p2p.utils.Logger;
import com.galrovik.zhantou_p2p.utils.StringUtil;

/***
 * 汇付开通界面
 */
public class HFTXCreateFragment extends Fragment implements View.OnClickListener {

	private GlobalData globalData;

	// 网页
	private WebView webView;
	// 结果信息界面
	private View layout;
	// 文本
	private TextView textMsg;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		globalData = GlobalData.getInstance();
		globalData.context.setCurrentFragment(LoginActivity.FRAGMENT_HFTX);

		View view = inflater.inflate(R.layout.fragment_hftx_create, container,
				false);

		// 标题栏
		view.findViewById(R.id.image_title).setVisibility(View.GONE);
		view.findViewById(R.id.button_back).setOnClickListener(this);
		((TextView) view.findViewById(R.id.text_title))
				.setText(R.string.text_create_hftx);

		layout = view.findViewById(R.id.layout_msg);
		textMsg = (TextView) view.findViewById(R.id.text_msg);
		layout.setVisibility(View.GONE);
		view.findViewById(R.id.button_go_back).setOnClickListener(this);

		webView = (WebView) view.findViewById(R.id.web);

		// The page needs JavaScript both to run and to call the hftx object.
		webView.getSettings().setJavaScriptEnabled(true);

		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Logger.d("HFTXCreateFragment", "shouldOverrideUrlLoading:"
						+ url);
				// Loading every link in this same view and returning true keeps navigation inside
				// the WebView.
				view.loadUrl(url);
				return true;
			}

		});

		// 网页通过"hftx"回调开通结果
		webView.addJavascriptInterface(new Object() {
			// The annotation exposes the method to page scripts. Calls arrive off the main thread,
			// which is why the view changes go through runOnUiThread.
			@JavascriptInterface
			public void succeed() {
				Logger.d("HFTXCreateFragment", "registerSucceed");
				globalData.context.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						webView.setVisibility(View.GONE);
						layout.setVisibility(View.VISIBLE);
						textMsg.setText("开通成功");
					}
				});
			}

			@JavascriptInterface
			public void failed() {
				Logger.d("HFTXCreateFragment", "registerSucceed");
				globalData.context.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						webView.setVisibility(View.GONE);
						layout.setVisibility(View.VISIBLE);
						textMsg.setText("开通失败");
					}
				});
			}
		}, "hftx");

		// 组装请求地址
		String url = HttpServer.HTTP_URL_BASE + "chinapnr/userRegister" + "?userid=" + globalData.user.getId()
				+ "&sign=" + StringUtil.MD5(globalData.user.getId() + StringUtil.MD5(globalData.user.getPassword()));
		// The query string carries userid and a sign, which is the MD5 of the user id followed by
		// the MD5 of the password.
		webView.loadUrl(url);

		return view;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// Both the title bar's back button and the result panel's button first go back and then
		// open the login screen.
		case R.id.button_back:
		case R.id.button_go_back:
			// 返回上级界面
			globalData.context.backFragment();
			// 跳转到0号界面
			globalData.context.gotoFragment(LoginActivity.FRAGMENT_LOGIN);
			break;

		}

	}

}
