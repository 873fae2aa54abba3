/*
 * Callback reporting bytes written so far against total length, plus completion.
 */
package com.ralneria.zz.networks.progressnetwork;

public interface ProgressListener {

	void onProgress(long bytesWritten, long contentLength, boolean done) ;
}
