/*
 * Collects the two ID photos for a loan application and submits them. Tapping either image slot
 * records which slot is active in isPhoto1 and opens a popup offering camera or album. The chosen
 * path comes back through getPhoto, getPhotoNameFromAlbum or onFileSelected. Each of these stores
 * it in file1 or file2 according to that flag and calls showPhoto to check its size and preview
 * it. Submit copies both paths into GlobalData and sends them with the borrow values already held
 * there; onHttpResult closes the waiting dialog and moves on to the notice screen on success.
 */
package com.galrovik.zhantou_p2p.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.galrovik.zhantou_p2p.MainActivity;
import com.galrovik.zhantou_p2p.R;
import com.galrovik.zhantou_p2p.entities.GlobalData;
import com.galrovik.zhantou_p2p.http.HttpResult;
import com.galrovik.zhantou_p2p.http.HttpServer;
import com.galrovik.zhantou_p2p.utils.AlbumUtil;
import com.galrovik.zhantou_p2p.utils.BitMapUtil;
import com.galrovik.zhantou_p2p.utils.CameraUtil;
import com.galrovik.zhantou_p2p.utils.StringUtil;
import com.galrovik.zhantou_p2p.view.FileDialog;

import java.io.File;
import java.util.Locale;

/**
 * 借款申请材料
 * */
public class Borrow3Fragment extends Fragment implements View.OnClickListener,
		FileDialog.onFileSelectedListener, HttpServer.OnHttpResultListener {

	private GlobalData globalData;

	private ImageView image1;
	private ImageView image2;
	/**
	 * Points at whichever of image1 or image2 showPhoto last targeted; showPhoto sets it from
	 * isPhoto1.
	 */
	private ImageView image;

	private Bitmap bitmap;
	private PopupWindow popupWindow;

	private String file1;// 身份证图片1
	private String file2;// 身份证图片2

	/**
	 * True when the first slot was tapped last, false for the second. Every result handler reads
	 * it to choose between file1 and file2, so it must be set before the popup opens.
	 */
	private boolean isPhoto1;
	private FileDialog fileDialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		globalData = GlobalData.getInstance();
		globalData.context.setCurrentFragment(MainActivity.FRAGMENT_BORROW3);
		if (savedInstanceState != null) {
			// 拍照或选图时界面被重建：结果仍交给当时点选的那张
			isPhoto1 = savedInstanceState.getBoolean("isPhoto1");
		}

		View layout = inflater.inflate(R.layout.fragment_borrow3, container,
				false);

		image1 = (ImageView) layout.findViewById(R.id.image_photo1);
		image2 = (ImageView) layout.findViewById(R.id.image_photo2);
		image1.setOnClickListener(this);
		image2.setOnClickListener(this);

		layout.findViewById(R.id.button_submit).setOnClickListener(this);

		// Built once here so both slot taps reuse the same popup; its camera and album buttons
		// also report to onClick.
		createPhotoWindow();

		fileDialog = new FileDialog(getActivity());
		fileDialog.setonFileSelectedListener(this);
		return layout;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("isPhoto1", isPhoto1);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.image_photo1:
			isPhoto1 = true;
			popupWindow.showAsDropDown(view);
			break;
		case R.id.image_photo2:
			isPhoto1 = false;
			popupWindow.showAsDropDown(view);
			break;

		case R.id.button_submit:
			submit();
			break;

		case R.id.camera:
			// The popup is dismissed before the camera or album is started, in both cases.
			popupWindow.dismiss();
			takePhoto();
			break;

		case R.id.file:
			popupWindow.dismiss();
			getPhotoFromAlbum();
			break;

		}

	}

	@Override
	public void onFileSelected(String pathPic) {
		if (isPhoto1) {
			file1 = pathPic;
		} else {
			file2 = pathPic;
		}

		showPhoto();
	}

	@Override
	public void onHttpResult(HttpResult result) {
		// 关闭等待框
		globalData.context.dismissWaitingDialog();

		int code = result.getCode();

		// 请求成功----------------------------------------
		if (code == HttpResult.RESULT_SUCCEED) {
			// Only the borrow-apply response is acted on, and a success for any other request type
			// just closes the dialog. Returning to the guide first puts the notice screen directly
			// above it.
			if (result.getRequestType() == HttpServer.REQUEST_TYPE_BORROW_APPLY) {
				// 返回上级界面
				globalData.context.backFragment(MainActivity.FRAGMENT_BORROW_GUIDE);
				// 进入申请成功通知
				globalData.context
						.gotoFragment(MainActivity.FRAGMENT_BORROW_NOTIFY);
				String msg = result.getCodeInfo();
				globalData.context.toastMsg(msg);
			}

		}
		// 请求失败----------------------------------------
		else {
			// On failure a server message takes priority; toastHttpCode is the fallback when the
			// message is null or empty.
			String msg = result.getCodeInfo();
			// 是否存在错误信息
			if (msg != null && msg.length() > 0) {
				globalData.context.toastMsg(msg);
			} else {
				globalData.context.toastHttpCode(code);
			}
		}

	}

	/**
	 * 获取结果
	 * */
	public void getPhoto(Intent intent) {
		// Takes the camera result Intent, and CameraUtil resolves it to a path under
		// StringUtil.PHOTO_DIR. The path is stored in the slot chosen by isPhoto1.
		String filename = CameraUtil.getResultPhotoPath(getActivity(), intent,
				StringUtil.PHOTO_DIR);

		if (isPhoto1) {
			file1 = filename;
		} else {
			file2 = filename;
		}

		showPhoto();
	}

	/**
	 * 拍照
	 * */
	private void takePhoto() {
		String filename = "";
		long dateTaken = System.currentTimeMillis();
		// Names the shot from the current time down to the second plus .jpg, so photos taken in
		// different seconds get different names in PHOTO_DIR.
		filename = DateFormat.format("yyMMddhhmmss", dateTaken)
				.toString() + ".jpg";
		CameraUtil.takePhoto(getActivity(), StringUtil.PHOTO_DIR, filename,
				257);

	}

	/**
	 * 从相册获取
	 * */
	private void getPhotoFromAlbum() {

		AlbumUtil.getPicFromAlbum(getActivity(),
				258);
	}

	/**
	 * 从相册获取结果
	 * */
	public void getPhotoNameFromAlbum(Intent intent) {
		// Same slot choice as getPhoto, but the path comes from the album result Intent.
		String filename = AlbumUtil.getResultPhotoPath(getActivity(), intent);
		if (isPhoto1) {
			file1 = filename;
		} else {
			file2 = filename;
		}
		showPhoto();
	}

	/**
	 * 显示图片
	 * */
	private void showPhoto() {
		image = isPhoto1 ? image1 : image2;
		String fileName = null;
		if (isPhoto1) {
			fileName = file1;
		} else {
			fileName = file2;
		}
		if (fileName != null) {
			File file = new File(fileName);
			// Size in KiB, rounded to one decimal; Locale.US forces a dot so Double.valueOf can
			// parse it. Example: 2,200,000 bytes gives 2148.4, which is over 2048 and rejected.
			// Exactly 2,097,152 bytes gives 2048.0 and passes, since the test is strictly greater.
			double filesize = Double.valueOf(String.format(Locale.US, "%.1f",
					file.length() / 1024.0));
			if (filesize > 2048) {
				globalData.context.toastMsg("身份证照不得超过2M!");
				// 超过大小的照片不提交
				if (isPhoto1) {
					file1 = null;
				} else {
					file2 = null;
				}
			} else {
				// Decoded through BitMapUtil with 100, 100 for the preview; the bitmap field holds
				// only the latest one.
				bitmap = BitMapUtil.getBitmap(fileName, 100,
						100);
				image.setImageBitmap(bitmap);
			}
		}
	}

	/**
	 * 提交
	 * */
	private void submit() {
		// Both slots need a non-empty path. An oversize photo was already set to null by
		// showPhoto, so it also fails here.
		if (file1 == null || file1.length() == 0 || file2 == null
				|| file2.length() == 0) {
			globalData.context.toastMsg("请选择证件照片!");
			return;
		}

		// Stored in GlobalData before the request so the call reads every argument from there,
		// alongside the other borrow values already held.
		globalData.borrowFile1 = file1;
		globalData.borrowFile2 = file2;

		// 开启等待框
		globalData.context.showWaitingDialog();
		// 发起请求
		globalData.httpServer.BorrowApply(globalData.user.getId(),
				globalData.user.getSign(), globalData.borrowMoney,
				globalData.borrowName, globalData.borrowDomain,
				globalData.borrowDeadline, globalData.borrowTime,
				globalData.borrowRemark, globalData.borrowRates,
				globalData.borrowFile1, globalData.borrowFile2, this);
	}

	/**
	 * 初始化PopupWindow
	 * */
	@SuppressLint("InflateParams")
	private void createPhotoWindow() {

		// The null check keeps the popup from being rebuilt if this is called again.
		if (popupWindow == null) {
			// 选择框
			View view = LayoutInflater.from(getActivity()).inflate(
					R.layout.popup_photo, null);
			view.findViewById(R.id.camera).setOnClickListener(this);
			view.findViewById(R.id.file).setOnClickListener(this);

			// Focusable and outside-touchable, with a background set, so a tap outside the popup
			// closes it.
			popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, true);
			// 背景
			popupWindow.setBackgroundDrawable(getActivity().getResources()
					.getDrawable(R.drawable.shape_rectangle4));
			popupWindow.setOutsideTouchable(true);
		}

	}

}
