// 借贷平台应用服务器（app server）的替身：金额与还款计划的计算。只供本机运行与测试，不是平台的代码。
package lendingstub;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/** 金额一律以分计；还款计划每期为 {本金, 利息}。 */
final class Money {

	private Money() {
	}

	/** 期数：按天计或一次性还本付息为 1 期，其余按月数。 */
	static int periods(Store.Tender t) {
		return t.deadlinetype == 2 || t.repaytype == 2 ? 1 : t.deadline;
	}

	/** 换算利率：月标为年利率/12，天标为年利率/365（app 以 longrate*金额*期限 估算收益）。 */
	static double unitRate(Store.Tender t) {
		return Double.parseDouble(t.rate) / 100 / (t.deadlinetype == 2 ? 365 : 12);
	}

	/** 本金 p 的还款计划；repaytype 1 等额本息、2 一次性还本付息、3 按月付息到期还本、4 等额本金。 */
	static List<long[]> schedule(long p, Store.Tender t) {
		List<long[]> rows = new ArrayList<long[]>();
		double m = unitRate(t);
		int n = periods(t);
		if (t.deadlinetype == 2 || t.repaytype == 2) {
			rows.add(new long[] { p, Math.round(p * m * t.deadline) });
			return rows;
		}
		long rest = p;
		long installment = m == 0 ? p / n : Math.round(p * m * Math.pow(1 + m, n) / (Math.pow(1 + m, n) - 1));
		for (int k = 1; k <= n; k++) {
			long interest = Math.round(rest * m);
			long principal;
			if (k == n) {
				principal = rest;
			} else if (t.repaytype == 1) {
				principal = installment - interest;
			} else if (t.repaytype == 4) {
				principal = p / n;
			} else {
				principal = 0;
			}
			rows.add(new long[] { principal, interest });
			rest -= principal;
		}
		return rows;
	}

	/** 第 k 期（从 1 起）的应还日期。 */
	static long due(Store.Tender t, int k) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(t.loan);
		if (t.deadlinetype == 2) {
			c.add(Calendar.DAY_OF_MONTH, t.deadline);
		} else {
			c.add(Calendar.MONTH, t.repaytype == 2 ? t.deadline : k);
		}
		return c.getTimeInMillis();
	}

	/** 行内各期合计：{本金, 利息}，from 含、to 不含。 */
	static long[] sum(List<long[]> rows, int from, int to) {
		long[] s = new long[2];
		for (int i = from; i < to && i < rows.size(); i++) {
			s[0] += rows.get(i)[0];
			s[1] += rows.get(i)[1];
		}
		return s;
	}

	/** 1,000.00 */
	static String yuan(long fen) {
		return String.format(Locale.US, "%,.2f", BigDecimal.valueOf(fen, 2));
	}

	/** 1000.00 */
	static String plain(long fen) {
		return BigDecimal.valueOf(fen, 2).toPlainString();
	}

	private static final String DIGIT = "零壹贰叁肆伍陆柒捌玖";
	private static final String[] UNIT = { "", "拾", "佰", "仟" };
	private static final String[] GROUP = { "", "万", "亿", "兆" };

	/** 人民币大写，如 100000 分 → 壹仟元整。 */
	static String upper(long fen) {
		StringBuilder sb = new StringBuilder();
		String y = Long.toString(fen / 100);
		boolean zero = false, group = false;
		for (int i = 0; i < y.length(); i++) {
			int d = y.charAt(i) - '0', pos = y.length() - 1 - i;
			if (d == 0) {
				zero = sb.length() > 0;
			} else {
				if (zero) {
					sb.append('零');
				}
				zero = false;
				group = true;
				sb.append(DIGIT.charAt(d)).append(UNIT[pos % 4]);
			}
			if (pos % 4 == 0) {
				if (group) {
					sb.append(GROUP[pos / 4]);
				}
				group = false;
			}
		}
		long jiao = fen / 10 % 10, f = fen % 10;
		if (sb.length() > 0) {
			sb.append('元');
		}
		if (jiao == 0 && f == 0) {
			return sb.length() == 0 ? "零元整" : sb.append('整').toString();
		}
		if (jiao > 0) {
			sb.append(DIGIT.charAt((int) jiao)).append('角');
		} else if (sb.length() > 0) {
			sb.append('零');
		}
		if (f > 0) {
			sb.append(DIGIT.charAt((int) f)).append('分');
		}
		return sb.toString();
	}
}
