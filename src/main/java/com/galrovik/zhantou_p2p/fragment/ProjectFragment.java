/*
 * Shows the selected project's details and lets the user choose an amount and confirm an
 * investment in it. onCreateView binds the views and a tick handler, then showView fills every
 * field from GlobalData.selectedProject according to its state. For not-on-sale and tendering
 * projects it starts a one-second tick on message 1001, which refreshes the remaining-time row
 * and, while the amount field is unfocused, clamps the amount and recomputes expected income
 * through setIncome and checkMoney. The confirm button runs submit, which sends a
 * confirm-investment request with this fragment as listener. onHttpResult then stores a Contract
 * in GlobalData and moves to the contract page. Project money values are in hundredths and are
 * divided by 100.0 for display.
 */
package com.galrovik.zhantou_p2p.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrovik.zhantou_p2p.MainActivity;
import com.galrovik.zhantou_p2p.R;
import com.galrovik.zhantou_p2p.entities.Contract;
import com.galrovik.zhantou_p2p.entities.GlobalData;
import com.galrovik.zhantou_p2p.entities.Project;
import com.galrovik.zhantou_p2p.http.HttpResult;
import com.galrovik.zhantou_p2p.http.HttpServer;
import com.galrovik.zhantou_p2p.utils.StringUtil;
import com.galrovik.zhantou_p2p.view.RatioView;

import java.text.DecimalFormat;
import java.util.Date;

/**
 * 标的投资界面
 */
public class ProjectFragment extends Fragment implements
		View.OnClickListener, HttpServer.OnHttpResultListener {
	private GlobalData globalData;
	private TextView name, rate, deadline, type, row1Name, row2Name, row3Name,
			row1Text, row2Text, row3Text, limit, income;
	private ImageView imageInfo;
	private RatioView ratio;
	private EditText password;
	private EditText money;
	private Button sure, auto;
	/**
	 * Remaining milliseconds until the project's end date, lowered by 1000 on each tick; it is
	 * only read while isCountDown is true.
	 */
	private long countDown;
	/**
	 * Kept across view recreation because it is only built when null, so ticks scheduled by
	 * showView always land on this one handler.
	 */
	private Handler handler;
	/**
	 * Set true by showView only for not-on-sale and tendering projects; a tick that finds it false
	 * neither updates the time row nor reschedules itself.
	 */
	private boolean isCountDown = false;

	@SuppressLint("HandlerLeak")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		globalData = GlobalData.getInstance();
		globalData.context.setCurrentFragment(MainActivity.FRAGMENT_PROJECT);
		View rootView = inflater.inflate(R.layout.fragment_project, container,
				false);
		name = (TextView) rootView.findViewById(R.id.text_name);
		rate = (TextView) rootView.findViewById(R.id.text_rate);
		deadline = (TextView) rootView.findViewById(R.id.text_deadline);
		type = (TextView) rootView.findViewById(R.id.text_type);
		ratio = (RatioView) rootView.findViewById(R.id.ratio);
		imageInfo = (ImageView) rootView.findViewById(R.id.image_info);
		row1Name = (TextView) rootView.findViewById(R.id.text_row1_name);
		row1Text = (TextView) rootView.findViewById(R.id.text_row1);
		row2Name = (TextView) rootView.findViewById(R.id.text_row2_name);
		row2Text = (TextView) rootView.findViewById(R.id.text_row2);
		row3Name = (TextView) rootView.findViewById(R.id.text_row3_name);
		row3Text = (TextView) rootView.findViewById(R.id.text_row3);
		limit = (TextView) rootView.findViewById(R.id.text_limit);
		income = (TextView) rootView.findViewById(R.id.text_income);
		password = (EditText) rootView.findViewById(R.id.edit_pwd);
		money = (EditText) rootView.findViewById(R.id.edit_money);
		auto = (Button) rootView.findViewById(R.id.button_money);
		sure = (Button) rootView.findViewById(R.id.button_sure);
		auto.setOnClickListener(this);
		sure.setOnClickListener(this);
		rootView.findViewById(R.id.info).setOnClickListener(this);
		rootView.findViewById(R.id.record).setOnClickListener(this);
		rootView.findViewById(R.id.income).setOnClickListener(this);
		if (handler == null)
			handler = new Handler() {

				@Override
				public void handleMessage(Message msg) {
					int what = msg.what;
					try {
						switch (what) {
						// Worked tick: with countDown 2500 it shows 2 seconds, drops to 1500 and
						// reschedules; then shows 1 second, drops to 500 and reschedules; then
						// shows 0 seconds, drops to -500 and stops.
						case 1001:
							if (isCountDown) {
								row3Text.setText(Html.fromHtml(getTime(countDown)));
								countDown -= 1000;
								if (countDown > 0) {
									handler.sendEmptyMessageDelayed(1001, 1000);
								} else
									isCountDown = false;
							}
							// Skipped while the field has focus, so checkMoney does not rewrite an
							// amount the user is still typing; once ticks stop, the amount is
							// clamped again only in submit.
							if (!money.isFocused())
								setIncome();
							break;
						default:
							break;
						}
					} catch (IllegalStateException e) {
					}
				}

			};
		showView();
		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// 离开页面时停止倒计时，回到页面时 showView 重新开始
		handler.removeMessages(1001);
	}

	@Override
	public void onClick(View v) {
		// The info, record and income rows open sibling pages that read the same
		// GlobalData.selectedProject, so no arguments are passed.
		switch (v.getId()) {
		case R.id.button_money:
			setMoney();
			break;
		case R.id.button_sure:
			submit();
			break;
		case R.id.info:
			globalData.context.gotoFragment(MainActivity.FRAGMENT_PROJECT_INTRODUCE);
			break;
		case R.id.record:
			globalData.context.gotoFragment(MainActivity.FRAGMENT_PROJECT_RECORD);
			break;
		case R.id.income:
			globalData.context.gotoFragment(MainActivity.FRAGMENT_PROJECT_INCOME);
			break;
		case R.id.money:
			money.setFocusable(true);
			money.setFocusableInTouchMode(true);
			break;
		default:
			break;
		}
	}

	@Override
	public void onHttpResult(HttpResult httpResult) {
		// The waiting dialog opened in submit is closed first, whatever the result.
		globalData.context.dismissWaitingDialog();
		int code = httpResult.getCode();
		if (code == HttpResult.RESULT_SUCCEED) {
			// Only the confirm-investment reply is acted on; other successful request types are
			// ignored here.
			if (httpResult.getRequestType() == HttpServer.REQUEST_TYPE_CONFIRM_INVESTMENT) {
				globalData.selectedContract = new Contract();
				globalData.selectedContract.setData(httpResult.getData());
				// The contract is parsed before the check, so GlobalData.selectedContract is
				// replaced even when the investor is also the borrower and navigation is refused.
				if (globalData.selectedContract.isTheSameMan()) {
					globalData.context.toastMsg("投资人不能为借款人!");
				} else
					globalData.context.gotoFragment(MainActivity.FRAGMENT_PROJECT_CONTRACT);
			}
		} else {
			// Uses the server's message when present, otherwise a generic message chosen from the
			// numeric code.
			String msg = httpResult.getCodeInfo();
			if (msg != null && msg.length() > 0)
				globalData.context.toastMsg(msg);
			else
				globalData.context.toastHttpCode(code);
		}
	}

	private void showView() {
		// onCreateView already runs on the UI thread, so runOnUiThread runs this at once rather
		// than posting it.
		globalData.context.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Project p = globalData.selectedProject;
				name.setText(p.getName());
				rate.setText(Html.fromHtml(getString(R.string.percent,
						p.getYearrate())));
				deadline.setText(Html.fromHtml(getString(p.getDeadlineType() == 1 ? R.string.month
						: R.string.day, p.getDeadline())));
				type.setText(p.getRepayTypeText());
				ratio.setCount(p.getSignmount());
				ratio.setInUse(p.getProgress());
				// Cleared before the state switch so that, for states without a countdown, any
				// tick still queued does not touch the time row.
				isCountDown = false;
				switch (p.getProjectState()) {
				case Project.STATE_NOT_SALE:
				case Project.STATE_TENDERING:
					imageInfo.setImageResource(R.drawable.ico_9);
					row1Name.setText(R.string.text_project_info1);
					row2Name.setText(R.string.text_project_info2);
					row3Name.setText(R.string.text_project_info3);
					row1Text.setText(Html.fromHtml(getString(R.string.yuan,
							StringUtil.moneyToString(p.getTotalMoney()))));
					// Unsold amount is remaining shares times share price, e.g. (10 - 4) * 50000 =
					// 300000 hundredths.
					row2Text.setText(Html.fromHtml(getString(
							R.string.yuan,
							StringUtil.moneyToString((p.getSignmount() - p
									.getProgress()) * p.getSignmoney()))));
					// Measured from p.getNow() rather than the device clock.
					countDown = StringUtil.stringDateTolong(p.getEndDate())
							- p.getNow();
					isCountDown = true;
					row3Text.setText(Html.fromHtml(getTime(countDown)));
					// Removing queued ticks first keeps a repeated showView from running two tick
					// chains that would each decrement countDown.
					handler.removeMessages(1001);
					handler.sendEmptyMessageDelayed(1001, 1000);
					break;
				case Project.STATE_CHECKING:
				case Project.STATE_RETURNING:
				case Project.STATE_COMPLETED:
					imageInfo.setImageResource(R.drawable.success);
					row1Name.setText(R.string.text_project_info4);
					row2Name.setText(R.string.text_project_info5);
					row3Name.setText(R.string.text_project_info6);
					// Closed projects show the full raised amount, every share times its price.
					row1Text.setText(Html.fromHtml(getString(
							R.string.yuan,
							StringUtil.moneyToString(p.getSignmount()
									* p.getSignmoney()))));
					// Shows the tendering period length, end minus start, through the same
					// day/hour/minute/second format.
					row2Text.setText(Html.fromHtml(getTime(StringUtil
							.stringDateTolong(p.getEndDate())
							- StringUtil.stringDateTolong(p.getStartDate()))));
					row3Text.setText(Html.fromHtml(getString(R.string.man,
							p.getInvestmentCount())));
					break;
				case Project.STATE_FAILED:
					imageInfo.setImageResource(R.drawable.fail);
					row1Name.setText(R.string.text_project_info4);
					row2Name.setText(R.string.text_project_info7);
					row3Name.setText(R.string.text_project_info6);
					row1Text.setText(Html.fromHtml(getString(
							R.string.yuan,
							StringUtil.moneyToString(p.getSignmount()
									* p.getSignmoney()))));
					row2Text.setText(Html.fromHtml(getDate(StringUtil
							.stringDateTolong(p.getEndDate()))));
					row3Text.setText(Html.fromHtml(getString(R.string.man,
							p.getInvestmentCount())));
					break;
				default:
					break;
				}
				limit.setText(Html.fromHtml(getString(
						R.string.text_project_limit,
						StringUtil.moneyToString(p.getLimitMoney()))));
				limit.setVisibility(p.getLimitMoney() > 0 ? View.VISIBLE
						: View.GONE);
				DecimalFormat df = new DecimalFormat("0.00");
				// Expected income is getLongrate times the default amount in yuan, rounded to two
				// decimals, then times getDeadline and formatted again; e.g. 0.0005 * 100.0 =
				// 0.05, then 0.05 * 30 gives "1.50".
				income.setText(Html.fromHtml(getString(
						R.string.text_project_imcome,
						df.format(Double.valueOf(df.format(globalData.selectedProject.getLongrate()
								* ((p.getInitMoney() > ((p.getSignmount() - p
										.getProgress()) * p.getSignmoney()) ? ((p
										.getSignmount() - p.getProgress()) * p
										.getSignmoney())
										: p.getInitMoney())
										/ 100.0))) * globalData.selectedProject.getDeadline()))));
				// The password field appears only when the project has a non-empty investment
				// password.
				password.setVisibility((p.getInvestmentPwd() == null) ? View.GONE
						: (p.getInvestmentPwd().length() == 0) ? View.GONE
								: View.VISIBLE);
				// Default amount is the smaller of the minimum investment and the unsold amount;
				// e.g. initMoney 10000 and unsold 300000 give "100.0".
				money.setText(((p.getInitMoney() > ((p.getSignmount() - p
						.getProgress()) * p.getSignmoney()) ? ((p.getSignmount() - p
						.getProgress()) * p.getSignmoney())
						: p.getInitMoney()) / 100.0) + "");
				sure.setText(p.getProjectStateText());
				// Any state other than tendering, not-on-sale included, hides every input and
				// disables the confirm button, leaving only its state text.
				if (p.getProjectState() != Project.STATE_TENDERING) {
					limit.setVisibility(View.GONE);
					income.setVisibility(View.GONE);
					password.setVisibility(View.GONE);
					money.setVisibility(View.GONE);
					auto.setVisibility(View.GONE);
					sure.setEnabled(false);
				}
			}
		});
	}

	/**
	 * Fills in the largest allowed amount: the unsold amount, capped by limitMoney when it is
	 * positive, without looking at initMoney; e.g. unsold 300000 and limit 200000 give "2000.0".
	 */
	private void setMoney() {
		long limitMoney = globalData.selectedProject.getLimitMoney();
		long availableMoney = (globalData.selectedProject.getSignmount() - globalData.selectedProject
				.getProgress()) * globalData.selectedProject.getSignmoney();
		if (limitMoney > 0)
			availableMoney = availableMoney > limitMoney ? limitMoney
					: availableMoney;
		money.setText(availableMoney / 100.0 + "");
		String str = money.getText().toString();
		if (!str.contains("."))
			str += ".0";
		double yuan = Double.parseDouble(str);
		DecimalFormat df = new DecimalFormat("0.00");
		income.setText(Html.fromHtml(getString(
				R.string.text_project_imcome,
				df.format(Double.valueOf(df.format(globalData.selectedProject.getLongrate() * yuan)) * globalData.selectedProject.getDeadline()))));
	}

	/**
	 * Clamps the typed amount: above the cap it becomes the cap, below the minimum it becomes the
	 * minimum, or the cap when the minimum exceeds it; e.g. cap 200000 and input 5000 becomes
	 * "2000.0", input 10 with initMoney 10000 becomes "100.0".
	 */
	private void checkMoney() {
		String str = money.getText().toString();
		if (!str.contains("."))
			str += ".0";
		// An empty field becomes ".0", which parses as zero and so falls below the minimum.
		double fen = Double.valueOf(str) * 100;
		long initMoney = globalData.selectedProject.getInitMoney();
		long limitMoney = globalData.selectedProject.getLimitMoney();
		long availableMoney = (globalData.selectedProject.getSignmount() - globalData.selectedProject
				.getProgress()) * globalData.selectedProject.getSignmoney();
		if (limitMoney > 0)
			availableMoney = availableMoney > limitMoney ? limitMoney
					: availableMoney;
		if (fen > availableMoney) {
			money.setText(availableMoney / 100.0 + "");
		} else if (fen < initMoney && initMoney < availableMoney) {
			money.setText(initMoney / 100.0 + "");
		} else if (fen < initMoney && initMoney > availableMoney) {
			money.setText(availableMoney / 100.0 + "");
		}
	}

	private void setIncome() {
		// Clamping runs first, so the income shown always matches the corrected amount in the
		// field.
		checkMoney();
		String str = money.getText().toString();
		if (!str.contains("."))
			str += ".0";
		double yuan = Double.parseDouble(str);
		DecimalFormat df = new DecimalFormat("0.00");
		income.setText(Html.fromHtml(getString(
				R.string.text_project_imcome,
				df.format(Double.valueOf(df.format(globalData.selectedProject.getLongrate() * yuan)) * globalData.selectedProject.getDeadline()))));
	}

	private void submit() {
		// Re-clamps the amount before it is read, since ticks may have stopped or the field may
		// still have focus.
		setIncome();
		String strPwd = "";
		String investPwd = globalData.selectedProject.getInvestmentPwd();
		// A project without a password skips the check and sends an empty password.
		if (investPwd != null && investPwd.length() > 0) {
			strPwd = password.getText().toString();
			if (!investPwd.equals(strPwd)) {
				globalData.context.toastMsg(R.string.msg_invest_pwd_error);
				return;
			}
		}
		String str = money.getText().toString();
		if (!str.contains("."))
			str += ".0";
		double yuan = Double.parseDouble(str);
		// getAvailableMoney is in hundredths, so it is divided by 100.0 before comparing with the
		// yuan amount.
		if (yuan > globalData.selectedProject.getAvailableMoney() / 100.0)
			globalData.context.toastMsg(R.string.msg_money_not_enough);
		else {
			// The amount is stored in hundredths for later pages and sent as an int; e.g. 100.5
			// yuan becomes 10050.
			globalData.hftxMoney = Math.round(yuan * 100);
			globalData.context.showWaitingDialog();
			globalData.httpServer.confirmInvestment(globalData.user.getId(),
					globalData.user.getSign(), globalData.selectedProject.getId(), strPwd, (int) Math.round(100 * yuan), this);
		}
	}

	/**
	 * Splits milliseconds into days, hours, minutes and seconds; e.g. 90061000 gives 1 day, 1
	 * hour, 1 minute, 1 second.
	 */
	private String getTime(long time) {
		int day = (int) (time / (1000 * 60 * 60 * 24));
		int hour = (int) (time % (1000 * 60 * 60 * 24) / (1000 * 60 * 60));
		int minute = (int) (time % (1000 * 60 * 60) / (1000 * 60));
		int second = (int) (time % (1000 * 60) / 1000);
		return getString(R.string.time, day, hour, minute, second);
	}

	/**
	 * java.util.Date counts years from 1900 and months from 0, hence the two offsets.
	 */
	private String getDate(long date) {
		Date d = new Date(date);
		return getString(R.string.date, 1900 + d.getYear(), d.getMonth() + 1,
				d.getDate());
	}
}
