// 借贷平台应用服务器（app server）的替身：本机 HTTP 服务、路由、JSON 输出与 multipart 解析。
// 只供本机运行与测试，不是平台的代码。规则与数据见 Store.java、seed.json。
package lendingstub;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/** 监听 127.0.0.1:port，接口在 /app-api/ 之下。 */
public final class LendingServer {

	private static final String CONTEXT = "/app-api/";

	private final HttpServer http;
	private final ExecutorService pool = Executors.newFixedThreadPool(4);
	private final Store store = Store.load();

	private LendingServer(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext(CONTEXT, new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				serve(ex);
			}
		});
		http.setExecutor(pool);
		http.start();
	}

	/** 以种子数据的新状态启动。 */
	public static LendingServer start(int port) {
		try {
			return new LendingServer(port);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	/** 最后发到该手机号的验证码（没有则为 null）。 */
	public String lastSms(String phone) {
		return store.lastSms(phone);
	}

	public static void main(String[] args) {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
		start(port);
		System.out.println("借贷服务替身已启动: http://127.0.0.1:" + port + CONTEXT);
		System.out.println("演示帐号 demo01 / demo1234");
	}

	private void serve(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath().substring(CONTEXT.length()).replaceAll("^/+", "");
			Map<String, String> params = new HashMap<String, String>();
			query(ex.getRequestURI().getRawQuery(), params);
			Map<String, byte[]> files = new HashMap<String, byte[]>();
			byte[] body = read(ex.getRequestBody());
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.startsWith("multipart/form-data")) {
				multipart(body, type, params, files);
			} else if (body.length > 0) {
				json(new String(body, StandardCharsets.UTF_8), params);
			}
			if (Store.isPage(path)) {
				boolean ok = true;
				String text;
				try {
					text = store.page(path, params);
				} catch (Store.Fail e) {
					ok = false;
					text = e.getMessage();
				}
				send(ex, 200, "text/html", "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>汇付天下</title></head>"
						+ "<body><p>" + text.replace("&", "&amp;").replace("<", "&lt;") + "</p><script>hftx."
						+ (ok ? "succeed" : "failed") + "();</script></body></html>");
				return;
			}
			Store.Reply r = store.call(path, params, files);
			reply(ex, r != null ? r : new Store.Reply(-404, "接口不存在：" + path, null));
		} catch (Store.Fail e) {
			reply(ex, new Store.Reply(e.code, e.getMessage(), null));
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "application/json", "{\"code\":-500,\"codeinfo\":\"服务器内部错误\"}");
		}
	}

	/** 应答 {"code", "codeinfo", "result"}：result 只在成功时给出。 */
	private static void reply(HttpExchange ex, Store.Reply r) throws IOException {
		Map<String, Object> out = Store.map("code", r.code, "codeinfo", r.info == null ? "" : r.info);
		if (r.code == 0) {
			out.put("result", r.result);
		}
		StringBuilder sb = new StringBuilder();
		write(sb, out);
		send(ex, r.code == -404 ? 404 : 200, "application/json", sb.toString());
	}

	private static void send(HttpExchange ex, int status, String type, String text) throws IOException {
		byte[] b = text.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type + ";charset=UTF-8");
		ex.sendResponseHeaders(status, b.length);
		OutputStream os = ex.getResponseBody();
		os.write(b);
		os.close();
	}

	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[8192];
		for (int n; (n = in.read(b)) > 0;) {
			buf.write(b, 0, n);
		}
		return buf.toByteArray();
	}

	private static void query(String raw, Map<String, String> out) throws IOException {
		if (raw == null) {
			return;
		}
		for (String kv : raw.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0) {
				out.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
			}
		}
	}

	/** JSON 请求体：各值按字符串取（JSON 布尔得 "true"/"false"），null 略去。 */
	private static void json(String text, Map<String, String> out) {
		JSONObject o;
		try {
			o = new JSONObject(text);
		} catch (org.json.JSONException e) {
			throw new Store.Fail(-1, "请求格式错误");
		}
		for (Iterator<?> it = o.keys(); it.hasNext();) {
			String k = it.next().toString();
			Object v = o.opt(k);
			if (v != null && v != JSONObject.NULL) {
				out.put(k, v.toString());
			}
		}
	}

	// ---------------------------------------------------------------- multipart/form-data

	private static final Pattern NAME = Pattern.compile(";\\s*name=\"([^\"]*)\"");
	private static final Pattern FILE = Pattern.compile(";\\s*filename=\"([^\"]*)\"");

	private static void multipart(byte[] body, String type, Map<String, String> fields, Map<String, byte[]> files) {
		Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
		if (!m.find()) {
			throw new Store.Fail(-1, "请求格式错误");
		}
		byte[] delim = ("\r\n--" + m.group(1)).getBytes(StandardCharsets.ISO_8859_1);
		byte[] headEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		// 在正文前补上 CRLF，使第一个分隔符与其余的一样以 CRLF 开头
		byte[] b = new byte[body.length + 2];
		b[0] = '\r';
		b[1] = '\n';
		System.arraycopy(body, 0, b, 2, body.length);
		int pos = indexOf(b, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < b.length && b[start] == '-' && b[start + 1] == '-') {
				break;
			}
			int head = indexOf(b, headEnd, start);
			int next = indexOf(b, delim, start);
			if (head < 0 || next < 0 || head > next) {
				break;
			}
			String headers = new String(b, start, head - start, StandardCharsets.UTF_8);
			byte[] data = Arrays.copyOfRange(b, head + headEnd.length, next);
			Matcher name = NAME.matcher(headers);
			if (name.find()) {
				if (FILE.matcher(headers).find()) {
					files.put(name.group(1), data);
				} else {
					fields.put(name.group(1), new String(data, StandardCharsets.UTF_8));
				}
			}
			pos = next;
		}
	}

	private static int indexOf(byte[] b, byte[] what, int from) {
		outer: for (int i = from; i <= b.length - what.length; i++) {
			for (int k = 0; k < what.length; k++) {
				if (b[i + k] != what[k]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	// ---------------------------------------------------------------- JSON 输出

	/** Double 总带小数点（app 按 Double 取）；整数按原样（app 读回 Integer 或 Long）。 */
	static void write(StringBuilder sb, Object v) {
		if (v == null) {
			sb.append("null");
		} else if (v instanceof String) {
			sb.append('"');
			for (char c : ((String) v).toCharArray()) {
				if (c == '"' || c == '\\') {
					sb.append('\\').append(c);
				} else if (c < 0x20 || c == '\u2028' || c == '\u2029') {
					sb.append(String.format("\\u%04x", (int) c));
				} else {
					sb.append(c);
				}
			}
			sb.append('"');
		} else if (v instanceof Double) {
			String s = BigDecimal.valueOf((Double) v).toPlainString();
			sb.append(s.indexOf('.') < 0 ? s + ".0" : s);
		} else if (v instanceof Number || v instanceof Boolean) {
			sb.append(v);
		} else if (v instanceof Map) {
			sb.append('{');
			boolean first = true;
			for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
				sb.append(first ? "" : ",");
				first = false;
				write(sb, e.getKey().toString());
				sb.append(':');
				write(sb, e.getValue());
			}
			sb.append('}');
		} else if (v instanceof List) {
			sb.append('[');
			boolean first = true;
			for (Object o : (List<?>) v) {
				sb.append(first ? "" : ",");
				first = false;
				write(sb, o);
			}
			sb.append(']');
		} else {
			throw new IllegalArgumentException("cannot write " + v.getClass());
		}
	}
}
