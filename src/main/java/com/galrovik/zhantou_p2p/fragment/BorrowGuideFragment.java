/*
 * Entry screen for borrowing that lets the user apply for a pledge or start a loan. Each time its
 * view is created it shows a waiting dialog and requests the user's domain list. The response sets
 * isExist, which gates the loan button, while the pledge button always opens the application
 * screen.
 */
package com.galrovik.zhantou_p2p.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galrovik.zhantou_p2p.MainActivity;
import com.galrovik.zhantou_p2p.R;
import com.galrovik.zhantou_p2p.entities.GlobalData;
import com.galrovik.zhantou_p2p.http.HttpResult;
import com.galrovik.zhantou_p2p.http.HttpServer;

import java.util.HashMap;
import java.util.List;

/**
 * 借款申请
 * */
public class BorrowGuideFragment extends Fragment implements View.OnClickListener,HttpServer.OnHttpResultListener {

	private GlobalData globalData;
	
	/*判断是否已申请质押物*/
	private boolean isExist;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		globalData = GlobalData.getInstance();
		globalData.context.setCurrentFragment(MainActivity.FRAGMENT_BORROW_GUIDE);

		View layout = inflater.inflate(R.layout.fragment_borrow_guide, container, false);

		layout.findViewById(R.id.button_plegde).setOnClickListener(this);
		layout.findViewById(R.id.button_borrow).setOnClickListener(this);
		// Reset on every view creation, so a loan is blocked until the new domain list arrives.
		isExist = false;
		// 开启等待框
		globalData.context.showWaitingDialog();
		// 发起请求
		globalData.httpServer.getDomainList(globalData.user.getId(),
				globalData.user.getSign(), this);

		return layout;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.button_plegde:
			globalData.context
					.gotoFragment(MainActivity.FRAGMENT_BORROW_APPLY);
			break;
		case R.id.button_borrow:
			// Before the response arrives, or after a failed one, isExist stays false and the loan
			// is refused with a toast.
			if(isExist){
				globalData.context.gotoFragment(MainActivity.FRAGMENT_BORROW1);
			}else{
				globalData.context.toastMsg("尚未拥有质押物，请先申请质押物后进行借款!");
			}
			break;
		}

	}

	@Override
	public void onHttpResult(HttpResult result) {
		// 关闭等待框
		globalData.context.dismissWaitingDialog();
		
		int code = result.getCode();

		// 请求成功----------------------------------------
		if (code == HttpResult.RESULT_SUCCEED) {
			if (result.getRequestType() == HttpServer.REQUEST_TYPE_GET_DOMAIN_LIST) {
				HashMap<String, Object> data = result
						.getData();

				// Expects data to hold a "result" map containing a "list" entry; both casts are
				// unchecked.
				HashMap<String, Object> resultData = (HashMap<String, Object>) data
						.get("result");

				List<HashMap<String, Object>> domains = (List<HashMap<String, Object>>) resultData
						.get("list");

				// An empty list leaves the loan blocked; one or more domains allow it.
				isExist = domains.size() > 0 ? true : false;

			}
		}
		// 请求失败----------------------------------------
		else {
			String msg = result.getCodeInfo();
			// 是否存在错误信息
			if (msg != null && msg.length() > 0) {
				globalData.context.toastMsg(msg);
			} else {
				globalData.context.toastHttpCode(code);
			}
		}
	}

}
