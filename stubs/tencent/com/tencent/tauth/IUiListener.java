package com.tencent.tauth;

/**
 * QQ 分享 SDK 的替身（stubs/）：分享结果的监听器。
 */
public interface IUiListener {

	void onComplete(Object response);

	void onCancel();
}
