/*
 * Runs Volley requests through OkHttp and converts each reply into the Apache HttpResponse that
 * Volley's network layer expects. For every call it copies the shared client with the request's
 * timeout, merges the headers, attaches a body for POST, and executes synchronously on the calling
 * thread. It then reads the whole response body into memory before closing the OkHttp response.
 * REWRITE, installed on that client and public for other OkHttp clients, passes every URL through
 * rewrite().
 */
package com.ralneria.zz.networks;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.HttpStack;

import org.apache.http.HttpResponse;
import org.apache.http.ProtocolVersion;
import org.apache.http.entity.BasicHttpEntity;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.message.BasicStatusLine;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

/**
 * Volley HttpStack on OkHttp. Every URL the app opens goes through rewrite(): with the JVM property
 * zz.server set (e.g. http://127.0.0.1:8080), the placeholder hosts (*.example and the 203.0.113.x
 * addresses) are replaced by that server, path and query kept; unset, URLs stay as written.
 */
public class OkHttpStack implements HttpStack {

	/**
	 * Group 1 is the host and the optional group is the port. m.end() falls just past the port, so
	 * the path and query that follow are kept.
	 */
	private static final Pattern HOST = Pattern.compile("^https?://([^/:?#]+)(:\\d+)?");

	/** Rewrites each OkHttp request's URL, for the OkHttp clients of the app. */
	public static final Interceptor REWRITE = new Interceptor() {
		@Override
		public okhttp3.Response intercept(Chain chain) throws IOException {
			okhttp3.Request r = chain.request();
			// Rebuilds the request with only the URL changed, keeping its method, headers and
			// body.
			return chain.proceed(r.newBuilder().url(rewrite(r.url().toString())).build());
		}
	};

	private final OkHttpClient mClient = new OkHttpClient.Builder().addInterceptor(REWRITE).build();

	public static String rewrite(String url) {
		// Read on every call, so setting the property at runtime takes effect on the next request.
		String server = System.getProperty("zz.server");
		if (server == null || url == null) {
			return url;
		}
		Matcher m = HOST.matcher(url.trim());
		// For a URL whose host ends in .example, with port 81 and path /x?y=1, the result is the
		// server string followed directly by /x?y=1.
		if (m.find() && (m.group(1).endsWith(".example") || m.group(1).startsWith("203.0.113."))) {
			return server + url.trim().substring(m.end());
		}
		return url;
	}

	@Override
	public HttpResponse performRequest(Request<?> request, Map<String, String> additionalHeaders)
			throws IOException, AuthFailureError {
		int timeout = request.getTimeoutMs();
		// The copy shares the base client's connection pool and interceptor. The timeout applies
		// separately to the connect, read and write phases, not to the call as a whole.
		OkHttpClient client = mClient.newBuilder().connectTimeout(timeout, TimeUnit.MILLISECONDS)
				.readTimeout(timeout, TimeUnit.MILLISECONDS).writeTimeout(timeout, TimeUnit.MILLISECONDS).build();
		okhttp3.Request.Builder builder = new okhttp3.Request.Builder().url(request.getUrl());
		// additionalHeaders are merged last, so they override request headers with the same key.
		Map<String, String> headers = new HashMap<>(request.getHeaders());
		headers.putAll(additionalHeaders);
		for (Map.Entry<String, String> header : headers.entrySet()) {
			builder.header(header.getKey(), header.getValue());
		}
		// Only POST gets a body here, and a null body is sent as an empty one.
		if (request.getMethod() == Request.Method.POST) {
			byte[] body = request.getBody();
			builder.post(RequestBody.create(MediaType.parse(request.getBodyContentType()), body == null ? new byte[0] : body));
		}
		okhttp3.Response response = client.newCall(builder.build()).execute();
		try {
			BasicHttpResponse result = new BasicHttpResponse(new BasicStatusLine(
					new ProtocolVersion("HTTP", 1, 1), response.code(), response.message()));
			// Reads the full body so the entity stays readable after response.close() in the
			// finally block.
			byte[] bytes = response.body().bytes();
			BasicHttpEntity entity = new BasicHttpEntity();
			entity.setContent(new ByteArrayInputStream(bytes));
			entity.setContentLength(bytes.length);
			String type = response.header("Content-Type");
			if (type != null) {
				entity.setContentType(type);
			}
			result.setEntity(entity);
			// Copies header pairs one by one so that repeated names are all kept.
			for (int i = 0; i < response.headers().size(); i++) {
				result.addHeader(response.headers().name(i), response.headers().value(i));
			}
			return result;
		} finally {
			response.close();
		}
	}
}
