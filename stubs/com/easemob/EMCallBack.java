// Stand-in for the Easemob IM SDK's EMCallBack (com.easemob): the result callback of chat operations.
package com.easemob;

public interface EMCallBack {
	void onSuccess();

	void onError(int code, String message);

	void onProgress(int progress, String status);
}
