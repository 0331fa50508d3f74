/*
 * Sends POST requests over HttpURLConnection and turns each reply into an HttpResult. httpPost
 * writes a UTF-8 JSON body, and httpPostImage writes a multipart form of text fields followed by
 * JPEG file parts. Both use open to set up the connection and parse to read the body. An
 * IOException while connecting, writing or reading sets RESULT_NETWORK_ERROR, while parse turns
 * any failure in JsonUtil.parserJsonResult into RESULT_PARSER_ERROR, so callers get a result
 * object instead of an IOException.
 */
package com.galrovik.zhantou_p2p.http;

import com.galrovik.zhantou_p2p.utils.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * 网络请求：POST JSON 正文，或以多段表单上传字段和图片。应答由 JsonUtil.parserJsonResult 填入 HttpResult，
 * 网络失败为 RESULT_NETWORK_ERROR，应答无法解析为 RESULT_PARSER_ERROR。
 */
class HttpUtil
{
	/**
	 * Used for both the connect and the read timeout, in milliseconds: 20 seconds each.
	 */
	private static final int TIMEOUT = 20000;

	static HttpResult httpPost(String url, String data)
	{
		HttpResult result = new HttpResult();
		try {
			HttpURLConnection conn = open(url, "application/json;charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(data.getBytes("UTF-8"));
			out.close();
			parse(conn, result);
		} catch (IOException e) {
			result.setCode(HttpResult.RESULT_NETWORK_ERROR);
		}
		return result;
	}

	static HttpResult httpPostImage(String url, Map<String, String> params, Map<String, String> files)
	{
		HttpResult result = new HttpResult();
		// The timestamp gives each request its own boundary; the boundary text must not occur
		// inside any field value or file bytes.
		String boundary = "----zhantou" + System.currentTimeMillis();
		try {
			HttpURLConnection conn = open(url, "multipart/form-data; boundary=" + boundary);
			OutputStream out = conn.getOutputStream();
			for (Map.Entry<String, String> param : params.entrySet()) {
				// Each text field is its own part: a boundary line, Content-Disposition with the
				// map key as name, a blank line, the value and CRLF.
				out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + param.getKey()
						+ "\"\r\n\r\n" + param.getValue() + "\r\n").getBytes("UTF-8"));
			}
			for (Map.Entry<String, String> file : files.entrySet()) {
				File f = new File(file.getValue());
				// Every file part is labelled image/jpeg, whatever it holds; the filename is the
				// last path segment of the map value.
				out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + file.getKey()
						+ "\"; filename=\"" + f.getName() + "\"\r\nContent-Type: image/jpeg\r\n\r\n").getBytes("UTF-8"));
				InputStream in = new FileInputStream(f);
				byte[] buffer = new byte[4096];
				// Copies the file in 4 KB chunks until read returns -1 (or 0).
				for (int n; (n = in.read(buffer)) > 0;) {
					out.write(buffer, 0, n);
				}
				in.close();
				out.write("\r\n".getBytes("UTF-8"));
			}
			// The boundary with a trailing -- marks the end of the multipart body.
			out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
			out.close();
			parse(conn, result);
		} catch (IOException e) {
			result.setCode(HttpResult.RESULT_NETWORK_ERROR);
		}
		return result;
	}

	private static HttpURLConnection open(String url, String contentType) throws IOException
	{
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", contentType);
		return conn;
	}

	private static void parse(HttpURLConnection conn, HttpResult result) throws IOException
	{
		// getInputStream throws IOException on error statuses, so those replies become network
		// errors in the callers.
		String body = StringUtil.convertStreamToString(conn.getInputStream());
		conn.disconnect();
		try {
			JsonUtil.parserJsonResult(body, result);
		} catch (Exception e) {
			result.setCode(HttpResult.RESULT_PARSER_ERROR);
		}
	}
}
