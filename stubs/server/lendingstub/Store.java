// 借贷平台应用服务器（app server）的替身：内存中的账户、标的、投资、质押、流水与各接口的规则。
// 只供本机运行与测试，不是平台的代码；启动时从类路径的 /seed.json 载入种子数据。
// 演示帐号：demo01 / demo1234（另有 borrow02 / borrow1234、nopay01 / nopay1234、friend01 / friend1234）。
package lendingstub;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.ToLongFunction;

import org.json.JSONArray;
import org.json.JSONObject;

final class Store {

	static final int PAGE = 10;

	/** 接口拒绝：code 与 codeinfo。 */
	static final class Fail extends RuntimeException {
		private static final long serialVersionUID = 1L;
		final int code;

		Fail(int code, String info) {
			super(info);
			this.code = code;
		}
	}

	/** 接口应答 {code, codeinfo, result}。 */
	static final class Reply {
		final int code;
		final String info;
		final Object result;

		Reply(int code, String info, Object result) {
			this.code = code;
			this.info = info;
			this.result = result;
		}
	}

	static final class User {
		String id, pwd, mobile, name, identity, custid = "", idstatus = "0", pattern = "";
		boolean card, patternOn;
		long avl, frz, joined;
		byte[] idFront, idBack;
	}

	/** 标的，也是借款人的一笔借款。loan 为放款时间（0 = 未放款），paid 为已还各期的实还时间。 */
	static final class Tender {
		String id, name, userid, pledge, rate, password = "", remark = "";
		int repaytype, deadline, deadlinetype, signmoney, signmount, progress, status, moneystatus, limit;
		long start, end, loan, initial;
		List<Long> paid = new ArrayList<Long>();

		long total() {
			return (long) signmoney * signmount;
		}
	}

	static final class Investment {
		String id, userid, tender;
		long money, time;
	}

	static final class Pledge {
		String id, userid, remark = "";
		int type, creditstatus, status;
		long credit, applied, credited;
		List<String> domains = new ArrayList<String>();
	}

	/** 流水：from 为出钱的帐户（充值、提现为本人），to 为收钱的用户（可空）。 */
	static final class Trade {
		String type, from, to;
		long amount, time;
	}

	static final class Invite {
		String code, owner, invitee = "";
		long expires;
	}

	final Map<String, User> users = new LinkedHashMap<String, User>();
	final Map<String, Tender> tenders = new LinkedHashMap<String, Tender>();
	final Map<String, Investment> investments = new LinkedHashMap<String, Investment>();
	final Map<String, Pledge> pledges = new LinkedHashMap<String, Pledge>();
	final List<Trade> trades = new ArrayList<Trade>();
	final List<Invite> invites = new ArrayList<Invite>();
	/** 短信发件箱：手机号 → 最后一条验证码。 */
	private final Map<String, String> outbox = new HashMap<String, String>();
	/** 待核对的验证码：用途:手机号 → 验证码，用过即删。 */
	private final Map<String, String> codes = new HashMap<String, String>();
	private final SecureRandom random = new SecureRandom();
	private final SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private int custSeq = 200;

	// ---------------------------------------------------------------- 种子

	static Store load() {
		InputStream in = Store.class.getResourceAsStream("/seed.json");
		if (in == null) {
			throw new IllegalStateException("seed.json not on the class path");
		}
		try {
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[8192];
			for (int n; (n = in.read(b)) > 0;) {
				buf.write(b, 0, n);
			}
			in.close();
			Store s = new Store();
			s.seed(new JSONObject(new String(buf.toByteArray(), StandardCharsets.UTF_8)));
			return s;
		} catch (IOException e) {
			throw new IllegalStateException(e);
		} catch (org.json.JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/** 种子中的日期为相对今天 10:00:00 的天数。 */
	private static long day(int offset) {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 10);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		c.add(Calendar.DAY_OF_MONTH, offset);
		return c.getTimeInMillis();
	}

	private void seed(JSONObject j) throws org.json.JSONException {
		JSONArray a = j.getJSONArray("users");
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.getJSONObject(i);
			User u = new User();
			u.id = o.getString("userid");
			u.pwd = md5(o.getString("password"));
			u.mobile = o.getString("mobile");
			u.name = o.getString("name");
			u.identity = o.getString("identity");
			u.custid = o.getString("custid");
			u.card = o.getBoolean("card");
			u.avl = o.getLong("avl");
			u.idstatus = o.getString("idstatus");
			u.joined = day(o.getInt("joined"));
			users.put(u.id, u);
		}
		a = j.getJSONArray("pledges");
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.getJSONObject(i);
			Pledge p = new Pledge();
			p.id = o.getString("id");
			p.userid = o.getString("userid");
			p.type = o.getInt("type");
			JSONArray d = o.getJSONArray("domains");
			for (int k = 0; k < d.length(); k++) {
				p.domains.add(d.getString(k));
			}
			p.creditstatus = o.getInt("creditstatus");
			p.status = o.getInt("status");
			p.credit = o.getLong("credit");
			p.applied = day(o.getInt("applied"));
			p.credited = o.has("credited") ? day(o.getInt("credited")) : 0;
			p.remark = o.optString("remark", "");
			pledges.put(p.id, p);
		}
		a = j.getJSONArray("tenders");
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.getJSONObject(i);
			Tender t = new Tender();
			t.id = o.getString("id");
			t.name = o.getString("name");
			t.userid = o.getString("userid");
			t.pledge = o.getString("pledge");
			t.rate = o.getString("rate");
			t.repaytype = o.getInt("repaytype");
			t.deadline = o.getInt("deadline");
			t.deadlinetype = o.getInt("deadlinetype");
			t.signmoney = o.getInt("signmoney");
			t.signmount = o.getInt("signmount");
			t.status = o.getInt("status");
			t.moneystatus = o.getInt("moneystatus");
			t.start = day(o.getInt("start"));
			t.end = day(o.getInt("end"));
			t.loan = o.has("loan") ? day(o.getInt("loan")) : 0;
			t.password = o.optString("password", "");
			t.initial = o.getLong("initial");
			t.limit = o.optInt("limit", 0);
			t.remark = o.getString("remark");
			tenders.put(t.id, t);
		}
		// 投资：进度、冻结资金与投资流水都由投资记录得出
		a = j.getJSONArray("investments");
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.getJSONObject(i);
			Investment v = new Investment();
			v.id = o.getString("id");
			v.userid = o.getString("userid");
			v.tender = o.getString("tender");
			v.money = o.getLong("money");
			v.time = day(o.getInt("day"));
			investments.put(v.id, v);
			Tender t = tenders.get(v.tender);
			t.progress += (int) (v.money / t.signmoney);
			if (status(v) == 0) {
				users.get(v.userid).frz += v.money;
			}
			trade("3", v.money, v.time, v.userid, null);
		}
		// 已放款的标：到期的各期视为按期还清（已还完的标全部还清），并记下还款流水
		for (Tender t : tenders.values()) {
			if (t.loan == 0) {
				continue;
			}
			int n = Money.periods(t);
			for (int k = 1; k <= n; k++) {
				long due = Money.due(t, k);
				if (t.moneystatus == 3 || due < System.currentTimeMillis()) {
					repay(t, k - 1, k, due, false);
				}
			}
		}
		a = j.getJSONArray("trades");
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.getJSONObject(i);
			trade(o.getString("type"), o.getLong("amount"), day(o.getInt("day")), o.getString("userid"), null);
		}
		a = j.getJSONArray("invites");
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.getJSONObject(i);
			Invite v = new Invite();
			v.code = o.getString("code");
			v.owner = o.getString("owner");
			v.expires = day(o.getInt("expires"));
			v.invitee = o.optString("invitee", "");
			invites.add(v);
		}
	}

	// ---------------------------------------------------------------- 接口

	synchronized String lastSms(String phone) {
		return outbox.get(phone);
	}

	/** 处理 JSON 接口；未知路径返回 null。 */
	synchronized Reply call(String path, Map<String, String> p, Map<String, byte[]> files) {
		try {
			switch (path) {
			case "user/login":
				return login(p);
			case "user/patterndologin":
				return patternLogin(p);
			case "check/getcaptcha4reg":
				return sendReg(p);
			case "check/getcaptcha4editphone":
				return sendEdit(p);
			case "check/getcaptcha4bindnewphone":
				return sendBind(p);
			case "check/getCaptcha4ForgetPwd":
				return sendForget(p);
			case "user/register":
				return register(p);
			case "user/forgetpwd":
				return forgetPwd(p);
			case "user/changepwd":
				return changePwd(p);
			case "user/bindnewphone":
				return bindPhone(p);
			case "user/posttouchpass":
				return setPattern(p);
			case "user/info":
				return ok(map("idstatus", signed(p).idstatus));
			case "tender/list":
				return tenderList(p);
			case "tender/info":
				return tenderInfo(p);
			case "tender/confirm":
				return confirm(p);
			case "user/mytreasure":
				return treasure(p);
			case "user/myinvestments":
				return myInvestments(p);
			case "user/investments/info":
				return investmentInfo(p);
			case "pledge/list":
				return pledgeList(p);
			case "pledge/add":
				return addPledge(p);
			case "pledge/redemption":
				return redeem(p);
			case "myborrow/pledgelist":
				return usablePledges(p);
			case "myborrow/generateBorrowName":
				return ok(map("borrowName", borrowName(usablePledge(signed(p), p.get("pledgeid")))));
			case "myborrow/add":
				return addBorrow(p, files);
			case "myborrow/list":
				return borrowList(p);
			case "myborrow/info":
				return borrowInfo(p);
			case "myborrow/repayapply":
				return repayApply(p);
			case "user/queryTrade":
				return queryTrade(p);
			case "user/invitelist":
				return inviteList(p);
			case "user/invitecodelist":
				return inviteCodeList(p);
			default:
				return null;
			}
		} catch (Fail e) {
			return new Reply(e.code, e.getMessage(), null);
		}
	}

	static boolean isPage(String path) {
		return Arrays.asList("chinapnr/userRegister", "chinapnr/bindCard", "chinapnr/netSave", "chinapnr/cash",
				"tender/tenderComplete").contains(path);
	}

	/** 支付页（汇付天下的替身）：打开即办理，返回结果文字；失败抛 Fail。 */
	synchronized String page(String path, Map<String, String> p) {
		User u = signed(p);
		if (path.equals("chinapnr/userRegister")) {
			if (u.custid.length() > 0) {
				throw new Fail(-50, "已开通汇付天下账户，不能重复开通");
			}
			u.custid = "6000060000" + custSeq++;
			return "汇付天下账户开通成功，客户号 " + u.custid;
		}
		hasAccount(u);
		if (path.equals("chinapnr/bindCard")) {
			if (u.card) {
				throw new Fail(-51, "已绑定银行卡，不能重复绑定");
			}
			u.card = true;
			return "银行卡绑定成功";
		}
		if (path.equals("tender/tenderComplete")) {
			Tender t = tenders.get(p.get("tenderid"));
			// 支付页的地址不带投资密码（确认投资时已核对）
			long amount = checkInvest(u, t, null, p.get("progress"));
			invest(u, t, amount);
			return "投资成功，投资金额 " + Money.yuan(amount) + " 元";
		}
		long amount = 100 * number(p.get("amount"), "金额");
		if (amount <= 0) {
			throw new Fail(-52, "金额须大于0");
		}
		if (path.equals("chinapnr/netSave")) {
			u.avl += amount;
			trade("1", amount, now(), u.id, null);
			return "充值成功，充值金额 " + Money.yuan(amount) + " 元";
		}
		if (!u.card) {
			throw new Fail(-53, "尚未绑定银行卡，不能提现");
		}
		if (amount > u.avl) {
			throw new Fail(-40, "可用余额不足");
		}
		u.avl -= amount;
		trade("2", amount, now(), u.id, null);
		return "提现成功，提现金额 " + Money.yuan(amount) + " 元";
	}

	// ---------------------------------------------------------------- 用户

	private Reply login(Map<String, String> p) {
		User u = users.get(p.get("userid"));
		if (u == null || !u.pwd.equalsIgnoreCase(String.valueOf(p.get("userpwd")))) {
			throw new Fail(-2, "用户名或密码错误");
		}
		return ok(userMap(u));
	}

	private Reply patternLogin(Map<String, String> p) {
		User u = users.get(p.get("userid"));
		if (u == null) {
			throw new Fail(-2, "用户名或密码错误");
		}
		if (!u.patternOn || u.pattern.length() == 0) {
			throw new Fail(-103, "手势密码已关闭");
		}
		if (!u.pattern.equalsIgnoreCase(String.valueOf(p.get("patterncode")))) {
			throw new Fail(-104, "手势密码错误");
		}
		return ok(userMap(u));
	}

	private Map<String, Object> userMap(User u) {
		return map("userid", u.id, "chinapnrusrcustid", u.custid, "usermobile", u.mobile, "username", u.name,
				"identity", u.identity, "insertdate", fmt(u.joined), "patterncode", u.pattern,
				"patterncodestatus", u.patternOn ? 1 : 0);
	}

	private User byPhone(String phone) {
		for (User u : users.values()) {
			if (u.mobile.equals(phone)) {
				return u;
			}
		}
		return null;
	}

	private Reply sendReg(Map<String, String> p) {
		String phone = need(p, "phone");
		if (byPhone(phone) != null) {
			throw new Fail(-3, "该手机号已注册");
		}
		sms("reg:" + phone, phone);
		return ok(map());
	}

	private Reply sendEdit(Map<String, String> p) {
		String phone = need(p, "phone");
		if (byPhone(phone) == null) {
			throw new Fail(-4, "该手机号未注册");
		}
		sms("edit:" + phone, phone);
		return ok(map());
	}

	private Reply sendBind(Map<String, String> p) {
		String phone = need(p, "phone");
		if (byPhone(phone) != null) {
			throw new Fail(-3, "该手机号已注册");
		}
		sms("bind:" + phone, phone);
		return ok(map());
	}

	private Reply sendForget(Map<String, String> p) {
		User u = users.get(p.get("userid"));
		String phone = need(p, "phone");
		if (u == null || !u.mobile.equals(phone)) {
			throw new Fail(-4, "用户名与手机号不匹配");
		}
		return ok(map("checkCode", md5(sms("forget:" + u.id + ":" + phone, phone))));
	}

	private String sms(String key, String phone) {
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(key, code);
		outbox.put(phone, code);
		System.out.println("[SMS] " + phone + " 验证码 " + code);
		return code;
	}

	/** 核对验证码（不删除；办成后再删）。 */
	private String verify(String key, String code) {
		if (code == null || !code.equals(codes.get(key))) {
			throw new Fail(-6, "验证码错误");
		}
		return key;
	}

	private Reply register(Map<String, String> p) {
		String id = need(p, "userid"), pwd = need(p, "userpwd"), phone = need(p, "usermobile");
		String invite = p.containsKey("invitecode") ? p.get("invitecode").trim() : "";
		if (users.containsKey(id)) {
			throw new Fail(-5, "用户名已存在");
		}
		if (byPhone(phone) != null) {
			throw new Fail(-3, "该手机号已注册");
		}
		String key = verify("reg:" + phone, p.get("checkcode"));
		Invite used = null;
		if (invite.length() > 0) {
			for (Invite v : invites) {
				if (v.code.equalsIgnoreCase(invite) && v.invitee.length() == 0 && v.expires > now()) {
					used = v;
				}
			}
			if (used == null) {
				throw new Fail(-7, "邀请码无效、已被使用或已过期");
			}
			used.invitee = id;
		}
		User u = new User();
		u.id = id;
		u.pwd = md5(pwd);
		u.mobile = phone;
		u.name = "";
		u.identity = "";
		u.joined = now();
		users.put(id, u);
		codes.remove(key);
		return ok(map());
	}

	private Reply forgetPwd(Map<String, String> p) {
		User u = users.get(p.get("userid"));
		String phone = need(p, "usermobile"), pwd = need(p, "newpwd");
		if (u == null || !u.mobile.equals(phone)) {
			throw new Fail(-4, "用户名与手机号不匹配");
		}
		codes.remove(verify("forget:" + u.id + ":" + phone, p.get("checkcode")));
		u.pwd = md5(pwd);
		return ok(map());
	}

	private Reply changePwd(Map<String, String> p) {
		User u = signed(p);
		u.pwd = md5(need(p, "newpwd"));
		return ok(map());
	}

	private Reply bindPhone(Map<String, String> p) {
		User u = signed(p);
		String phone = need(p, "phone");
		if (byPhone(phone) != null) {
			throw new Fail(-3, "该手机号已注册");
		}
		String k1 = verify("edit:" + u.mobile, p.get("oldcapcha"));
		String k2 = verify("bind:" + phone, p.get("bindcapcha"));
		codes.remove(k1);
		codes.remove(k2);
		u.mobile = phone;
		return ok(map());
	}

	private Reply setPattern(Map<String, String> p) {
		User u = signed(p);
		String code = p.get("patterncode");
		if (code != null && code.length() > 0) {
			u.pattern = md5(code);
		}
		u.patternOn = "1".equals(p.get("status"));
		return ok(map());
	}

	private User signed(Map<String, String> p) {
		User u = users.get(p.get("userid"));
		if (u == null || !md5(u.id + u.pwd).equalsIgnoreCase(String.valueOf(p.get("sign")))) {
			throw new Fail(-10, "签名错误");
		}
		return u;
	}

	private static User hasAccount(User u) {
		if (u.custid.length() == 0) {
			throw new Fail(-1000, "尚未开通汇付天下账户");
		}
		return u;
	}

	private Reply treasure(Map<String, String> p) {
		User u = hasAccount(signed(p));
		long waitmoney = 0, inmoney = 0, waitprofit = 0, repay = 0, repayInterest = 0;
		for (Investment v : investments.values()) {
			if (v.userid.equals(u.id)) {
				Tender t = tenders.get(v.tender);
				List<long[]> rows = Money.schedule(v.money, t);
				inmoney += Money.sum(rows, 0, t.paid.size())[1];
				if (status(v) == 1) {
					long[] rest = Money.sum(rows, t.paid.size(), rows.size());
					waitmoney += rest[0];
					waitprofit += rest[1];
				}
			}
		}
		for (Tender t : tenders.values()) {
			if (t.userid.equals(u.id) && t.status == 4 && t.moneystatus == 2) {
				List<long[]> rows = rows(t);
				long[] rest = Money.sum(rows, t.paid.size(), rows.size());
				repay += rest[0];
				repayInterest += rest[1];
			}
		}
		return ok(map("acctBal", (u.avl + u.frz) / 100.0, "frzBal", u.frz / 100.0, "avlBal", u.avl / 100.0,
				"useraccountinfo", map("waitmoney", waitmoney, "inmoney", inmoney, "waitprofit", waitprofit,
						"reayallmoney", repay + repayInterest, "repaymoney", repay, "repayinterest", repayInterest)));
	}

	// ---------------------------------------------------------------- 标的与投资

	private boolean open(Tender t) {
		long now = now();
		return t.status == 3 && t.start <= now && now < t.end && t.progress < t.signmount;
	}

	/** 投资状态：0 投标中、1 回款中、2 已回款。 */
	private int status(Investment v) {
		Tender t = tenders.get(v.tender);
		return t.status == 4 && t.moneystatus == 2 ? 1 : t.status == 4 && t.moneystatus == 3 ? 2 : 0;
	}

	/** 借款人的还款计划：各投资人计划的逐期合计（无投资时按借款总额）。 */
	private List<long[]> rows(Tender t) {
		List<long[]> rows = null;
		for (Investment v : investments.values()) {
			if (v.tender.equals(t.id)) {
				List<long[]> r = Money.schedule(v.money, t);
				if (rows == null) {
					rows = r;
				} else {
					for (int i = 0; i < r.size(); i++) {
						rows.get(i)[0] += r.get(i)[0];
						rows.get(i)[1] += r.get(i)[1];
					}
				}
			}
		}
		return rows == null ? Money.schedule(t.total(), t) : rows;
	}

	/** 新的在前：按开始投标时间，再按编号。 */
	private static final Comparator<Tender> NEWEST = new Comparator<Tender>() {
		@Override
		public int compare(Tender a, Tender b) {
			return a.start != b.start ? Long.compare(b.start, a.start) : b.id.compareTo(a.id);
		}
	};

	/** 按时间排序，新的在前；时间相同的保持原有次序 */
	private static <T> void newestFirst(List<T> list, ToLongFunction<T> time) {
		Collections.sort(list, Collections.reverseOrder(Comparator.comparingLong(time)));
	}

	private Map<String, Object> tenderItem(Tender t) {
		return map("tenderid", t.id, "borrowname", t.name, "yearrate", t.rate, "tenderstartdate", fmt(t.start),
				"tenderenddate", fmt(t.end), "repaytype", t.repaytype, "money", t.total(), "deadline", t.deadline,
				"deadlinetype", t.deadlinetype, "signmoney", t.signmoney, "signmount", t.signmount, "progress",
				t.progress, "moneystatus", t.moneystatus, "status", t.status);
	}

	private Reply tenderList(Map<String, String> p) {
		List<Tender> list = new ArrayList<Tender>();
		for (Tender t : tenders.values()) {
			if (t.status >= 3) {
				list.add(t);
			}
		}
		Collections.sort(list, NEWEST);
		List<Object> out = new ArrayList<Object>();
		for (Tender t : page(list, p)) {
			out.add(tenderItem(t));
		}
		return ok(map("list", out, "now", now()));
	}

	private Tender tender(Map<String, String> p) {
		Tender t = tenders.get(p.get("tenderid"));
		if (t == null) {
			throw new Fail(-20, "标的不存在");
		}
		return t;
	}

	private Reply tenderInfo(Map<String, String> p) {
		Tender t = tender(p);
		User caller = users.get(p.get("userid")), borrower = users.get(t.userid);
		Pledge pl = pledges.get(t.pledge);
		Map<String, Object> bean = tenderItem(t);
		bean.put("investpassword", t.password);
		bean.put("initialmoney", t.initial);
		bean.put("remark", t.remark);
		List<Object> records = new ArrayList<Object>();
		for (Investment v : investments.values()) {
			if (v.tender.equals(t.id)) {
				records.add(map("investmentdate", fmt(v.time), "userid", v.userid, "investmentmoney", v.money,
						"yincome", Money.sum(Money.schedule(v.money, t), 0, Money.periods(t))[1]));
			}
		}
		// 预期收益表按投资 100 元计
		List<Object> expected = new ArrayList<Object>();
		long rest = 10000;
		for (long[] r : Money.schedule(10000, t)) {
			rest -= r[0];
			expected.add(map("capital_Interest", Money.plain(r[0] + r[1]), "capital", Money.plain(r[0]), "interest",
					Money.plain(r[1]), "remian_Capital", Money.plain(rest)));
		}
		long borrowed = 0;
		for (Tender o : tenders.values()) {
			if (o.userid.equals(t.userid) && o.status == 4 && (o.moneystatus == 2 || o.moneystatus == 3)) {
				borrowed += o.total();
			}
		}
		long single = Money.sum(Money.schedule(t.signmoney, t), 0, Money.periods(t))[1];
		return ok(map("bean", bean, "now", now(), "limitmoney", t.limit, "investmentCount", records.size(),
				"avlBala", caller == null ? 0.0 : caller.avl / 100.0, "singleIncome", single / 100.0, "longrate",
				Money.unitRate(t), "personinfo", map("borrowmanname", borrower.name, "identify", borrower.identity),
				"pledge", map("domain", join(pl.domains), "domainList", new ArrayList<Object>(pl.domains),
						"creditmoney", (int) pl.credit, "leftmoney", (int) left(pl)),
				"summonery", (int) borrowed, "list", records, "expectedRevenueList", expected));
	}

	/** 投资前的核对；返回金额（分）。password 为 null 时不核对投资密码。 */
	private long checkInvest(User u, Tender t, String password, String progress) {
		if (t == null || !open(t)) {
			throw new Fail(-20, "该标的当前不可投资");
		}
		if (password != null && t.password.length() > 0 && !t.password.equals(password)) {
			throw new Fail(-21, "投资密码错误");
		}
		long amount = number(progress, "投资金额");
		if (amount <= 0 || amount % t.signmoney != 0) {
			throw new Fail(-22, "投资金额须为每份金额 " + Money.yuan(t.signmoney) + " 元的整数倍");
		}
		if (amount / t.signmoney > t.signmount - t.progress) {
			throw new Fail(-23, "超过剩余可投金额 " + Money.yuan((long) (t.signmount - t.progress) * t.signmoney) + " 元");
		}
		if (t.limit > 0 && amount > t.limit * 100L) {
			throw new Fail(-24, "超过单笔投资限额 " + t.limit + " 元");
		}
		if (amount > u.avl) {
			throw new Fail(-25, "可用余额不足");
		}
		return amount;
	}

	private Reply confirm(Map<String, String> p) {
		User u = hasAccount(signed(p));
		Tender t = tenders.get(p.get("tenderid"));
		long amount = checkInvest(u, t, String.valueOf(p.get("investpassword")), p.get("progress"));
		User b = users.get(t.userid);
		return ok(map("borrowmanname", b.name, "borrowuserid", b.id, "borrowmanid", b.identity, "investman", u.name,
				"investuserid", u.id, "investmanid", u.identity, "total", Money.yuan(amount), "totalUp",
				Money.upper(amount)));
	}

	private void invest(User u, Tender t, long amount) {
		u.avl -= amount;
		u.frz += amount;
		t.progress += (int) (amount / t.signmoney);
		Investment v = new Investment();
		v.id = next(investments);
		v.userid = u.id;
		v.tender = t.id;
		v.money = amount;
		v.time = now();
		investments.put(v.id, v);
		trade("3", amount, v.time, u.id, null);
		if (t.progress >= t.signmount) {
			t.status = 4;
			t.moneystatus = 1;
		}
	}

	private Reply myInvestments(Map<String, String> p) {
		User u = signed(p);
		String s = p.get("status");
		List<Investment> list = new ArrayList<Investment>();
		for (Investment v : investments.values()) {
			int st = status(v);
			if (v.userid.equals(u.id) && ("2".equals(s) ? st == 0 : "3".equals(s) ? st == 1 : true)) {
				list.add(0, v);
			}
		}
		newestFirst(list, v -> v.time);
		List<Object> out = new ArrayList<Object>();
		for (Investment v : page(list, p)) {
			Tender t = tenders.get(v.tender);
			out.add(map("investmentid", v.id, "tenderid", t.id, "borrowname", t.name, "borrowstartdate", fmt(v.time),
					"borrowenddate", t.loan == 0 ? "" : fmt(Money.due(t, Money.periods(t))), "investmentmoney",
					v.money, "yincome", (int) Money.sum(Money.schedule(v.money, t), 0, t.paid.size())[1], "status",
					status(v)));
		}
		return ok(map("record", out));
	}

	private Reply investmentInfo(Map<String, String> p) {
		User u = signed(p);
		Investment v = investments.get(p.get("investmentid"));
		if (v == null || !v.userid.equals(u.id)) {
			throw new Fail(-43, "投资记录不存在");
		}
		Tender t = tenders.get(v.tender);
		User b = users.get(t.userid);
		List<long[]> rows = Money.schedule(v.money, t);
		List<Object> list = new ArrayList<Object>();
		for (int i = 0; i < rows.size(); i++) {
			long[] r = rows.get(i);
			list.add(map("incomemoney", r[1], "originmoney", r[0], "allmoney", r[0] + r[1], "transferstatus", 0,
					"repayflag", i < t.paid.size() ? "已还" : "未还", "repaydate",
					t.loan == 0 ? "" : fmt(Money.due(t, i + 1))));
		}
		return ok(map("investmentResponse", map("tenderid", t.id, "tendername", t.name, "tenderenddate",
				t.loan == 0 ? "" : fmt(Money.due(t, rows.size())), "investmentmoney", v.money, "incomemoneyAll",
				Money.sum(rows, 0, rows.size())[1], "status", status(v), "borrowmanname", b.name, "identify",
				b.identity, "deadline", t.deadline, "deadlinetype", t.deadlinetype, "repaytype", t.repaytype,
				"remark", t.remark, "list", list)));
	}

	// ---------------------------------------------------------------- 质押

	/** 未还清的借款：审核中、投标中、满标复核、还款中。 */
	private boolean active(Tender t) {
		return t.status == 1 || t.status == 3 || t.status == 4 && (t.moneystatus == 1 || t.moneystatus == 2);
	}

	/** 可用额度（元）：授信减去未还清的借款。 */
	private long left(Pledge pl) {
		long used = 0;
		for (Tender t : tenders.values()) {
			if (pl.id.equals(t.pledge) && active(t)) {
				used += t.total();
			}
		}
		return Math.max(0, pl.credit - used / 100);
	}

	private Reply pledgeList(Map<String, String> p) {
		User u = signed(p);
		List<Pledge> list = new ArrayList<Pledge>();
		for (Pledge pl : pledges.values()) {
			if (pl.userid.equals(u.id)) {
				list.add(0, pl);
			}
		}
		List<Object> out = new ArrayList<Object>();
		for (Pledge pl : page(list, p)) {
			out.add(map("pledgetype", pl.type, "creditstatus", pl.creditstatus, "creditmoney", (int) pl.credit,
					"pledgestatus", pl.status, "pledgeid", pl.id, "domain", join(pl.domains), "credittime",
					pl.credited == 0 ? "" : fmt(pl.credited), "applytime", fmt(pl.applied), "redeemremark",
					pl.remark));
		}
		return ok(map("list", out));
	}

	private Reply addPledge(Map<String, String> p) {
		User u = signed(p);
		Set<String> domains = new LinkedHashSet<String>();
		for (String d : need(p, "domain").split("[,，;；\\s]+")) {
			if (d.length() > 0) {
				domains.add(d.toLowerCase());
			}
		}
		if (domains.isEmpty()) {
			throw new Fail(-1, "请填写域名");
		}
		for (Pledge pl : pledges.values()) {
			for (String d : pl.domains) {
				if (pl.status != 2 && pl.status != 4 && domains.contains(d)) {
					throw new Fail(-30, "域名 " + d + " 已被质押");
				}
			}
		}
		boolean pack = "true".equals(p.get("packpledge"));
		List<Object> ids = new ArrayList<Object>();
		for (String d : pack ? Collections.singletonList("") : new ArrayList<String>(domains)) {
			Pledge pl = new Pledge();
			pl.id = next(pledges);
			pl.userid = u.id;
			pl.type = pack ? 2 : 1;
			pl.domains.addAll(pack ? domains : Collections.singletonList(d));
			pl.applied = now();
			pledges.put(pl.id, pl);
			ids.add(pl.id);
		}
		return new Reply(0, "质押申请已提交", map("pledgeids", ids));
	}

	private Reply redeem(Map<String, String> p) {
		User u = signed(p);
		Pledge pl = pledges.get(p.get("pledgeid"));
		if (pl == null || !pl.userid.equals(u.id)) {
			throw new Fail(-31, "质押物不存在");
		}
		if (pl.creditstatus != 1 || pl.status != 1 && pl.status != 6) {
			throw new Fail(-31, "该质押物当前状态不能申请赎回");
		}
		for (Tender t : tenders.values()) {
			if (pl.id.equals(t.pledge) && active(t)) {
				throw new Fail(-31, "该质押物尚有借款未还清，不能赎回");
			}
		}
		pl.status = 3;
		return new Reply(0, "赎回申请已提交", map());
	}

	private boolean usable(Pledge pl) {
		return pl.creditstatus == 1 && (pl.status == 1 || pl.status == 5);
	}

	private Pledge usablePledge(User u, String id) {
		Pledge pl = pledges.get(id);
		if (pl == null || !pl.userid.equals(u.id) || !usable(pl)) {
			throw new Fail(-32, "质押物不可用");
		}
		return pl;
	}

	private Reply usablePledges(Map<String, String> p) {
		User u = signed(p);
		List<Object> out = new ArrayList<Object>();
		for (Pledge pl : pledges.values()) {
			if (pl.userid.equals(u.id) && usable(pl)) {
				out.add(map("pledgeid", pl.id, "domain", join(pl.domains), "creditmoney", (int) pl.credit,
						"leftmoney", (int) left(pl)));
			}
		}
		return ok(map("list", out));
	}

	/** 借款名称：域名 + 质押借款 + 该质押物上的第几笔。 */
	private String borrowName(Pledge pl) {
		int n = 1;
		for (Tender t : tenders.values()) {
			if (pl.id.equals(t.pledge)) {
				n++;
			}
		}
		return pl.domains.get(0) + (pl.domains.size() > 1 ? "等" : "") + "质押借款" + n;
	}

	// ---------------------------------------------------------------- 借款

	private Reply addBorrow(Map<String, String> p, Map<String, byte[]> files) {
		User u = signed(p);
		String domain = need(p, "domain");
		Pledge pl = usablePledge(u, domain.substring(domain.lastIndexOf('%') + 1));
		long money = number(need(p, "money"), "借款金额");
		if (money <= 0 || money > left(pl)) {
			throw new Fail(-32, "借款金额须大于0且不超过可用额度 " + left(pl) + " 元");
		}
		int deadline = (int) number(need(p, "deadline"), "借款期限");
		double rate;
		long end;
		try {
			rate = Double.parseDouble(need(p, "yearrate"));
			SimpleDateFormat f = new SimpleDateFormat("yyyy-M-d HH:mm:ss");
			f.setLenient(false);
			end = f.parse(need(p, "outmoneytimestr").trim() + " 23:59:59").getTime();
		} catch (NumberFormatException e) {
			throw new Fail(-34, "借入年利率有误");
		} catch (ParseException e) {
			throw new Fail(-34, "融资截止日期有误");
		}
		if (!Arrays.asList(1, 2, 3, 6).contains(deadline) || !(rate > 0 && rate < 100) || end < now()) {
			throw new Fail(-34, "借款期限、利率或融资截止日期有误");
		}
		byte[] front = files.get("idpositive"), back = files.get("idback");
		if (front == null || front.length == 0 || back == null || back.length == 0) {
			throw new Fail(-33, "请上传身份证正反面照片");
		}
		Tender t = new Tender();
		t.id = next(tenders);
		String name = p.get("borrowname");
		t.name = name == null || name.trim().length() == 0 ? borrowName(pl) : name.trim();
		t.userid = u.id;
		t.pledge = pl.id;
		t.rate = java.math.BigDecimal.valueOf(rate).stripTrailingZeros().toPlainString();
		t.repaytype = 1;
		t.deadline = deadline;
		t.deadlinetype = 1;
		t.signmoney = 100;
		t.signmount = (int) money;
		t.status = 1;
		t.start = now();
		t.end = end;
		t.initial = Math.min(10000, money * 100);
		t.remark = p.containsKey("remark") ? p.get("remark") : "";
		tenders.put(t.id, t);
		u.idFront = front;
		u.idBack = back;
		if (u.idstatus.equals("0")) {
			u.idstatus = "1";
		}
		return new Reply(0, "借款申请已提交", map("tenderid", t.id));
	}

	private Tender myTender(User u, Map<String, String> p) {
		Tender t = tenders.get(p.get("tenderid"));
		if (t == null || !t.userid.equals(u.id)) {
			throw new Fail(-41, "借款不存在");
		}
		return t;
	}

	private Reply borrowList(Map<String, String> p) {
		User u = signed(p);
		String s = String.valueOf(p.get("status"));
		List<Tender> list = new ArrayList<Tender>();
		for (Tender t : tenders.values()) {
			boolean in = s.equals("shz") ? t.status == 1 : s.equals("tzz") ? t.status == 3
					: s.equals("dkcg") ? t.status == 4 && t.moneystatus == 2
							: s.equals("hkwc") ? t.status == 4 && t.moneystatus == 3 : true;
			if (t.userid.equals(u.id) && in) {
				list.add(t);
			}
		}
		Collections.sort(list, NEWEST);
		List<Object> out = new ArrayList<Object>();
		for (Tender t : page(list, p)) {
			out.add(map("tenderid", t.id, "borrowname", t.name, "domainname", join(pledges.get(t.pledge).domains),
					"status", t.status, "moneystatus", t.moneystatus, "ztTender", map("money", t.total())));
		}
		return ok(map("listTender", out));
	}

	private Reply borrowInfo(Map<String, String> p) {
		Tender t = myTender(signed(p), p);
		List<long[]> rows = t.loan == 0 ? new ArrayList<long[]>() : rows(t);
		int paid = t.paid.size();
		List<Object> list = new ArrayList<Object>();
		for (int i = 0; i < rows.size(); i++) {
			list.add(map("allmoney", rows.get(i)[0] + rows.get(i)[1], "repaydate", fmt(Money.due(t, i + 1)),
					"actrepaydate", i < paid ? fmt(t.paid.get(i)) : "", "status", i < paid ? 2 : 1));
		}
		long[] done = Money.sum(rows, 0, paid), rest = Money.sum(rows, paid, rows.size()),
				now = Money.sum(rows, paid, paid + 1);
		return ok(map("ztTender", map("repaydate", paid < rows.size() ? fmt(Money.due(t, paid + 1)) : "", "yhmoney",
				done[0] + done[1], "whmoney", rest[0] + rest[1], "bqmoney", now[0] + now[1], "repayList", list)));
	}

	private Reply repayApply(Map<String, String> p) {
		User u = signed(p);
		Tender t = myTender(u, p);
		if (t.status != 4 || t.moneystatus != 2) {
			throw new Fail(-42, "该借款不在还款中");
		}
		hasAccount(u);
		String period = need(p, "period");
		if (!period.equals("1") && !period.equals("2")) {
			throw new Fail(-1, "还款方式有误");
		}
		List<long[]> rows = rows(t);
		int from = t.paid.size(), to = period.equals("1") ? from + 1 : rows.size();
		long[] s = Money.sum(rows, from, to);
		if (s[0] + s[1] > u.avl) {
			throw new Fail(-40, "可用余额不足");
		}
		repay(t, from, to, now(), true);
		return new Reply(0, (to - from == 1 ? "已还第" + to + "期" : "已还第" + (from + 1) + "至" + to + "期")
				+ "，共还款 " + Money.yuan(s[0] + s[1]) + " 元" + (t.moneystatus == 3 ? "，借款已全部还清" : ""),
				map("paid", t.paid.size()));
	}

	/** 还第 from+1 至 to 期：借款人付出，各投资人按各自的计划收回本息，记下流水（种子里的旧账不动余额）。 */
	private void repay(Tender t, int from, int to, long when, boolean move) {
		User b = users.get(t.userid);
		for (Investment v : investments.values()) {
			if (v.tender.equals(t.id)) {
				long[] s = Money.sum(Money.schedule(v.money, t), from, to);
				if (move) {
					b.avl -= s[0] + s[1];
					users.get(v.userid).avl += s[0] + s[1];
				}
				trade("4", s[0] + s[1], when, b.id, v.userid);
			}
		}
		for (int k = from; k < to; k++) {
			t.paid.add(when);
		}
		if (t.paid.size() >= Money.periods(t)) {
			t.moneystatus = 3;
		}
	}

	// ---------------------------------------------------------------- 流水与邀请

	private void trade(String type, long amount, long when, String from, String to) {
		Trade d = new Trade();
		d.type = type;
		d.amount = amount;
		d.time = when;
		d.from = from;
		d.to = to;
		trades.add(d);
	}

	private Reply queryTrade(Map<String, String> p) {
		User u = signed(p);
		String type = String.valueOf(p.get("type"));
		int i = Arrays.asList("RECHARGE", "CASH", "LOANS", "REPAYMENT").indexOf(type);
		if (i < 0 && !type.equals("ALL")) {
			throw new Fail(-1, "流水类型有误");
		}
		long from = dayStart(p.get("starttime"), 0), to = dayStart(p.get("endtime"), 1);
		List<Trade> list = new ArrayList<Trade>();
		for (Trade d : trades) {
			if ((u.id.equals(d.from) || u.id.equals(d.to)) && (i < 0 || d.type.equals("" + (i + 1)))
					&& (from < 0 || d.time >= from) && (to < 0 || d.time < to)) {
				list.add(0, d);
			}
		}
		newestFirst(list, d -> d.time);
		List<Object> out = new ArrayList<Object>();
		for (Trade d : page(list, p)) {
			out.add(map("amount", d.amount, "fundsflowtype", d.type, "responsetime", fmt(d.time), "userid",
					users.get(d.from).custid));
		}
		return ok(map("list", out));
	}

	/** yyyy-M-d 那天（加 plus 天）的 0 点；空为 -1（不限）。 */
	private static long dayStart(String date, int plus) {
		if (date == null || date.trim().length() == 0) {
			return -1;
		}
		try {
			Calendar c = Calendar.getInstance();
			c.setTime(new SimpleDateFormat("yyyy-M-d").parse(date.trim()));
			c.add(Calendar.DAY_OF_MONTH, plus);
			return c.getTimeInMillis();
		} catch (ParseException e) {
			throw new Fail(-1, "日期有误");
		}
	}

	private Reply inviteList(Map<String, String> p) {
		User u = signed(p);
		List<User> list = new ArrayList<User>();
		for (Invite v : invites) {
			if (v.owner.equals(u.id) && users.containsKey(v.invitee)) {
				list.add(users.get(v.invitee));
			}
		}
		newestFirst(list, f -> f.joined);
		List<Object> out = new ArrayList<Object>();
		for (User f : page(list, p)) {
			out.add(map("userid", f.id, "username", f.name, "insertdate", fmt(f.joined)));
		}
		return ok(map("list", out));
	}

	private Reply inviteCodeList(Map<String, String> p) {
		User u = signed(p);
		List<Invite> list = new ArrayList<Invite>();
		for (Invite v : invites) {
			if (v.owner.equals(u.id)) {
				list.add(v);
			}
		}
		List<Object> out = new ArrayList<Object>();
		for (Invite v : page(list, p)) {
			out.add(map("invitecode", v.code, "expireddate", fmt(v.expires), "invitee", v.invitee));
		}
		return ok(map("list", out));
	}

	// ---------------------------------------------------------------- 小工具

	private static Reply ok(Object result) {
		return new Reply(0, "", result);
	}

	static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	private static String need(Map<String, String> p, String key) {
		String v = p.get(key);
		if (v == null || v.trim().length() == 0) {
			throw new Fail(-1, "参数不完整：" + key);
		}
		return v;
	}

	private static long number(String s, String what) {
		try {
			return Long.parseLong(s == null ? "" : s.trim());
		} catch (NumberFormatException e) {
			throw new Fail(-1, what + "有误");
		}
	}

	/** pageindex 从 1 起，每页 10 条。 */
	private static <T> List<T> page(List<T> all, Map<String, String> p) {
		int n = 1;
		try {
			n = Math.max(1, Integer.parseInt(String.valueOf(p.get("pageindex")).trim()));
		} catch (NumberFormatException e) {
			n = 1;
		}
		int from = Math.min(all.size(), (n - 1) * PAGE);
		return all.subList(from, Math.min(all.size(), from + PAGE));
	}

	private static String next(Map<String, ?> m) {
		int max = 0;
		for (String k : m.keySet()) {
			max = Math.max(max, Integer.parseInt(k));
		}
		return Integer.toString(max + 1);
	}

	private static String join(List<String> domains) {
		StringBuilder sb = new StringBuilder();
		for (String d : domains) {
			sb.append(sb.length() > 0 ? "," : "").append(d);
		}
		return sb.toString();
	}

	private static long now() {
		return System.currentTimeMillis();
	}

	private String fmt(long t) {
		return time.format(t);
	}

	static String md5(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
