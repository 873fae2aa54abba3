/*
 * Wraps a RequestBody so that every chunk OkHttp writes is counted and reported to the listener as
 * a running total against the content length. Reports come on whatever thread writes the body.
 */
package com.ralneria.zz.networks.progressnetwork;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

/**
 * Wraps an OkHttp request body so that the bytes written are reported to a ProgressListener.
 */
public class ProgressHelper {

	public static RequestBody addProgressRequestListener(final RequestBody body, final ProgressListener listener) {
		return new RequestBody() {
			@Override
			public MediaType contentType() {
				return body.contentType();
			}

			@Override
			public long contentLength() throws IOException {
				return body.contentLength();
			}

			@Override
			public void writeTo(BufferedSink sink) throws IOException {
				// If the wrapped body reports -1 for an unknown length, done is never true.
				final long total = contentLength();
				BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
					long written;

					@Override
					public void write(Buffer source, long byteCount) throws IOException {
						super.write(source, byteCount);
						written += byteCount;
						// done becomes true on the write whose running total reaches the full
						// length.
						listener.onProgress(written, total, written == total);
					}
				});
				body.writeTo(counting);
				// The counting sink buffers writes, so flush is needed to push, and count, the
				// last bytes.
				counting.flush();
			}
		};
	}
}
