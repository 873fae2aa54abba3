/*
 * Encodes an IRequest's params and one optional file as a single multipart/form-data body,
 * assembled fully in memory. getBodyContentType announces the same BOUNDARY that getBody writes
 * between the parts, so the two must stay in step. The body is rebuilt from getParams() and the
 * file on each getBody call.
 */
package com.ralneria.zz.networks;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

/**
 * IRequest posted as multipart form data: the params as fields, plus the file (when given) under name.
 */
public class MultipartRequest extends IRequest {

	/**
	 * Computed once when the class loads, so every request in the process shares this boundary.
	 * Only separate runs get a different one.
	 */
	private static final String BOUNDARY = "----ZZFormBoundary" + System.currentTimeMillis();
	private final String mName;
	private final File mFile;

	public MultipartRequest(String url, RequestParams params, String name, File file,
							Response.Listener<String> listener, Response.ErrorListener errorListener) {
		super(Method.POST, url, params, listener, errorListener);
		mName = name;
		mFile = file;
	}

	@Override
	public String getBodyContentType() {
		return "multipart/form-data; boundary=" + BOUNDARY;
	}

	@Override
	public byte[] getBody() throws AuthFailureError {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			// Each param becomes a text part with its value written unescaped as UTF-8. A null map
			// yields no text parts.
			Map<String, String> params = getParams();
			if (params != null) {
				for (Map.Entry<String, String> p : params.entrySet()) {
					out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + p.getKey()
							+ "\"\r\n\r\n" + p.getValue() + "\r\n").getBytes("UTF-8"));
				}
			}
			if (mFile != null) {
				// The part uses mName as its field name and the file's own name as the filename,
				// with a generic binary type.
				out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + mName + "\"; filename=\""
						+ mFile.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
				InputStream in = new FileInputStream(mFile);
				try {
					byte[] buf = new byte[8192];
					// Copies the file in 8 KB chunks until read signals end of stream.
					for (int n; (n = in.read(buf)) > 0; ) {
						out.write(buf, 0, n);
					}
				} finally {
					// Closed in finally so the file handle is released even when a read or write
					// throws.
					in.close();
				}
				out.write("\r\n".getBytes("UTF-8"));
			}
			// The closing delimiter ends the body. With no params and no file, the body is this
			// line alone.
			out.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
		} catch (IOException e) {
			// Volley's getBody may throw only AuthFailureError, so read errors are wrapped in it.
			throw new AuthFailureError(e.toString());
		}
		return out.toByteArray();
	}
}
