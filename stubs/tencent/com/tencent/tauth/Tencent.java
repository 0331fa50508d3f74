/*
 * Unlike the real QQ SDK, which ties the instance to the given QQ app ID, createInstance here
 * ignores appId and context.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * QQ 分享 SDK 的替身（stubs/，不是腾讯的 SDK）：只有应用调用的成员。分享时以 ACTION_SEND 把分享内容交给
 * 处理它的应用，其结果经宿主 Activity 的 onActivityResult 交回本对象，再通知监听器：RESULT_OK 为完成，
 * 其余为取消。
 */
public class Tencent {

	/** 分享请求的 requestCode */
	public static final int REQUEST_SHARE = 10103;

	private IUiListener listener;

	private Tencent() {
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		this.listener = listener;
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtras(params);
		activity.startActivityForResult(intent, REQUEST_SHARE);
	}

	/**
	 * @return 是否为分享请求的结果
	 */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != REQUEST_SHARE || listener == null) {
			return false;
		}
		IUiListener l = listener;
		listener = null;
		if (resultCode == Activity.RESULT_OK) {
			l.onComplete(data);
		} else {
			l.onCancel();
		}
		return true;
	}
}
