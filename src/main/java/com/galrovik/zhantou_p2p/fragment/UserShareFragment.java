/*
 * Shares one of the signed-in user's invitation codes through QQ. onCreateView marks this screen
 * as current in the shared GlobalData context, wires the share button, shows the waiting dialog
 * and requests the first page of invitation codes. onHttpResult dismisses that dialog and keeps
 * the first code in the reply that is unused and not yet expired. onClick goes ahead only once
 * such a code is held: it creates the Tencent instance if needed and passes a subject and text
 * bundle to shareToQQ, with this fragment as listener, so onComplete and onCancel report the
 * outcome by toast.
 */
package com.galrovik.zhantou_p2p.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galrovik.zhantou_p2p.MainActivity;
import com.galrovik.zhantou_p2p.R;
import com.galrovik.zhantou_p2p.entities.GlobalData;
import com.galrovik.zhantou_p2p.entities.InvitationCode;
import com.galrovik.zhantou_p2p.http.HttpResult;
import com.galrovik.zhantou_p2p.http.HttpServer;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 分享：通过QQ把用户尚未使用的邀请码分享给好友。分享结果经 MainActivity.onActivityResult 交给
 * GlobalData.tencent，再回调到本界面。
 */
public class UserShareFragment extends Fragment implements View.OnClickListener,
		HttpServer.OnHttpResultListener, IUiListener {

	/** QQ互联分配给本应用的 AppID */
	private static final String QQ_APP_ID = "zhantou_p2p";

	private GlobalData globalData;
	// 可分享的邀请码
	private String invitationCode;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		globalData = GlobalData.getInstance();
		globalData.context.setCurrentFragment(MainActivity.FRAGMENT_USER_SHARE);

		View rootView = inflater.inflate(R.layout.fragment_user_share,
				container, false);
		rootView.findViewById(R.id.share_qq).setOnClickListener(this);

		// 获取邀请码，选出可分享的一个
		globalData.context.showWaitingDialog();
		// Only page 1 is requested, so only codes on that page are considered.
		globalData.httpServer.getInvitationCodeList(globalData.user.getId(),
				globalData.user.getSign(), 1, this);
		return rootView;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.share_qq) {
			if (invitationCode == null) {
				globalData.context.toastMsg("暂无可分享的邀请码");
				return;
			}
			// Created on the first share and kept in GlobalData, so later shares reuse the same
			// instance.
			if (globalData.tencent == null) {
				globalData.tencent = Tencent.createInstance(QQ_APP_ID,
						getActivity().getApplicationContext());
			}
			Bundle params = new Bundle();
			params.putString(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
			// The share text is the app string with the chosen code filled into its placeholder.
			params.putString(Intent.EXTRA_TEXT,
					getString(R.string.text_user_share_3, invitationCode));
			globalData.tencent.shareToQQ(getActivity(), params, this);
		}
	}

	@SuppressLint("SimpleDateFormat")
	@SuppressWarnings("unchecked")
	@Override
	public void onHttpResult(HttpResult httpResult) {
		// Runs first, so the dialog closes on success and on error alike.
		globalData.context.dismissWaitingDialog();
		int code = httpResult.getCode();
		if (code == HttpResult.RESULT_SUCCEED) {
			if (httpResult.getRequestType() == HttpServer.REQUEST_TYPE_GET_INVITATIONCODE) {
				// The reply nests the code list under result and then list; each entry is a map
				// handed to InvitationCode.setData.
				List<HashMap<String, Object>> list = (List<HashMap<String, Object>>) ((HashMap<String, Object>) httpResult
						.getData().get("result")).get("list");
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				Date now = new Date();
				for (HashMap<String, Object> item : list) {
					InvitationCode ic = new InvitationCode();
					ic.setData(item);
					try {
						// 未使用且未过期的邀请码才可分享
						if (ic.getInvitationCodeEffect().length() == 0
								&& df.parse(ic.getInvitationCodeDate()).after(now)) {
							invitationCode = ic.getInvitationCode();
							// Stops at the first match, so list order decides which code is
							// shared.
							break;
						}
					} catch (ParseException e) {
					}
				}
			}
		} else {
			// A message from the server wins; with none, the generic text for the numeric code is
			// shown.
			String msg = httpResult.getCodeInfo();
			if (msg != null && msg.length() > 0) {
				globalData.context.toastMsg(msg);
			} else {
				globalData.context.toastHttpCode(code);
			}
		}
	}

	@Override
	public void onComplete(Object response) {
		globalData.context.toastMsg("分享成功");
	}

	@Override
	public void onCancel() {
		globalData.context.toastMsg("分享已取消");
	}
}
