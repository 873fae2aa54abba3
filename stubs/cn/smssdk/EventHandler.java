// Stand-in for SMSSDK (cn.smssdk.EventHandler): receives the outcome of SMSSDK requests.
package cn.smssdk;

public abstract class EventHandler {
	/**
	 * @param event  SMSSDK.EVENT_*
	 * @param result SMSSDK.RESULT_COMPLETE or SMSSDK.RESULT_ERROR
	 * @param data   on success the request's data, on error a Throwable whose message is JSON
	 *               with "status" and "detail"
	 */
	public abstract void afterEvent(int event, int result, Object data);
}
