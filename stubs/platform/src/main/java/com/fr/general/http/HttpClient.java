// Stand-in for the platform's HTTP client: posts the parameters as a form to the URL over java.net;
// a server that cannot be reached gives the body "-1" and the code -1.
package com.fr.general.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class HttpClient {
	private static final byte[] REFUSED = "-1".getBytes(StandardCharsets.US_ASCII);

	private final String url;
	private final Map<String, String> params;
	private int responseCode;
	private byte[] responseBytes;

	public HttpClient(String url, Map<String, String> params) {
		this.url = url;
		this.params = params;
	}

	public int getResponseCode() {
		send();
		return responseCode;
	}

	public byte[] getResponseBytes() {
		send();
		return responseBytes;
	}

	public String getResponseText(String charset) {
		send();
		return new String(responseBytes, Charset.forName(charset));
	}

	private void send() {
		if (responseBytes != null) {
			return;
		}
		try {
			byte[] form = encodeForm().getBytes(StandardCharsets.US_ASCII);
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			try (OutputStream out = conn.getOutputStream()) {
				out.write(form);
			}
			responseCode = conn.getResponseCode();
			InputStream in = responseCode < 400 ? conn.getInputStream() : conn.getErrorStream();
			responseBytes = in == null ? new byte[0] : readAll(in);
			conn.disconnect();
		} catch (IOException e) {
			responseCode = -1;
			responseBytes = REFUSED;
		}
	}

	private String encodeForm() {
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, String> e : params.entrySet()) {
				if (e.getValue() == null) {
					continue;
				}
				sb.append(sb.length() == 0 ? "" : "&").append(URLEncoder.encode(e.getKey(), StandardCharsets.UTF_8))
						.append('=').append(URLEncoder.encode(e.getValue(), StandardCharsets.UTF_8));
			}
		}
		return sb.toString();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		try (InputStream input = in) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = input.read(buf)) != -1; ) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		}
	}
}
