/*
 * Builds a multipart POST body in memory. getBody() writes each text param as its own part, then
 * streams the optional file in as one binary part, and closes with the end boundary. Volley calls
 * getBodyContentType() and getBody() to send the body. It then calls parseNetworkResponse() to
 * turn the reply bytes into a string, and deliverResponse() passes that string to the listener.
 */
package com.jalnodex.wkdz.presenter;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.Map;

/**
 * multipart/form-data POST of the params and, when file is not null, the file under filePartName.
 * Delivers the raw answer; the caller parses it into clazz.
 */
public class MultipartRequest<T> extends Request<String> {
	private static final Charset UTF8 = Charset.forName("UTF-8");
	/**
	 * Made once per request from the current time, so the header and every part share one marker;
	 * no part's content may contain it.
	 */
	private final String boundary = "----XWBoundary" + System.currentTimeMillis();
	private final Response.Listener<String> listener;
	private final String filePartName;
	private final File file;
	private final Map<String, String> params;

	public MultipartRequest(String url, Class<T> clazz, Response.ErrorListener errorListener,
			Response.Listener<String> listener, String filePartName, File file,
			Map<String, String> params) {
		super(Method.POST, url, errorListener);
		this.listener = listener;
		this.filePartName = filePartName;
		this.file = file;
		this.params = params;
		// No caching, plus a 15 s timeout with zero retries, so a slow upload fails once instead
		// of sending the body again.
		setShouldCache(false);
		setRetryPolicy(new DefaultRetryPolicy(15 * 1000, 0,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
	}

	@Override
	public String getBodyContentType() {
		return "multipart/form-data; boundary=" + boundary;
	}

	@Override
	public byte[] getBody() throws AuthFailureError {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			if (params != null) {
				for (Map.Entry<String, String> entry : params.entrySet()) {
					// A null value becomes an empty part rather than the text null.
					String value = entry.getValue() == null ? "" : entry.getValue();
					write(out, "--" + boundary + "\r\n"
							+ "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"\r\n"
							+ "Content-Type: text/plain; charset=UTF-8\r\n\r\n"
							+ value + "\r\n");
				}
			}
			if (file != null) {
				write(out, "--" + boundary + "\r\n"
						+ "Content-Disposition: form-data; name=\"" + filePartName
						+ "\"; filename=\"" + file.getName() + "\"\r\n"
						+ "Content-Type: application/octet-stream\r\n\r\n");
				// Copied in 8 KB chunks, so the whole file ends up held in memory along with the
				// rest of the body.
				InputStream in = new FileInputStream(file);
				try {
					byte[] buffer = new byte[8192];
					int len;
					while ((len = in.read(buffer)) != -1) {
						out.write(buffer, 0, len);
					}
				} finally {
					in.close();
				}
				write(out, "\r\n");
			}
			write(out, "--" + boundary + "--\r\n");
		} catch (IOException e) {
			// Wrapped this way because getBody() may only declare AuthFailureError as its checked
			// exception.
			throw new AuthFailureError("读取上传文件失败", e);
		}
		return out.toByteArray();
	}

	private static void write(ByteArrayOutputStream out, String text) {
		byte[] bytes = text.getBytes(UTF8);
		out.write(bytes, 0, bytes.length);
	}

	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {
		try {
			// Uses the charset from the reply headers, or UTF-8 if none is given; any decoding
			// failure becomes a ParseError.
			return Response.success(new String(response.data,
					HttpHeaderParser.parseCharset(response.headers, "UTF-8")),
					HttpHeaderParser.parseCacheHeaders(response));
		} catch (Exception e) {
			return Response.error(new ParseError(e));
		}
	}

	@Override
	protected void deliverResponse(String response) {
		listener.onResponse(response);
	}
}
