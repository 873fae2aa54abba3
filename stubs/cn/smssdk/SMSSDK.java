// Stand-in for SMSSDK (cn.smssdk.SMSSDK): no SMS is sent. getVerificationCode issues a random
// code for the phone and keeps it (a test reads it with lastCode); submitVerificationCode checks
// the submitted code against it. Outcomes go to the registered EventHandlers.
package cn.smssdk;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class SMSSDK {
	public static final int EVENT_GET_VERIFICATION_CODE = 2;
	public static final int EVENT_SUBMIT_VERIFICATION_CODE = 3;
	public static final int RESULT_COMPLETE = 1;
	public static final int RESULT_ERROR = 0;

	/** Country id → {name, dialling code}; "42" is the default the login page starts with. */
	private static final HashMap<String, String[]> COUNTRIES = new HashMap<String, String[]>();
	static {
		COUNTRIES.put("42", new String[] {"中国", "86"});
	}

	private static final List<EventHandler> sHandlers = new ArrayList<EventHandler>();
	private static final HashMap<String, String> sCodes = new HashMap<String, String>();
	private static final SecureRandom sRandom = new SecureRandom();

	/** Reads a code from an incoming SMS. */
	public interface VerifyCodeReadListener {
		void onReadVerifyCode(String code);
	}

	public static String[] getCountry(String id) {
		return COUNTRIES.get(id);
	}

	public static synchronized void registerEventHandler(EventHandler handler) {
		sHandlers.add(handler);
	}

	public static synchronized void unregisterEventHandler(EventHandler handler) {
		sHandlers.remove(handler);
	}

	public static void getVerificationCode(String country, String phone, OnSendMessageHandler listener) {
		if (listener != null && listener.onSendMessage(country, phone)) {
			return;
		}
		if (phone == null || !phone.matches("\\d{5,20}")) {
			notify(EVENT_GET_VERIFICATION_CODE, RESULT_ERROR, error(400, "手机号码格式不正确"));
			return;
		}
		synchronized (SMSSDK.class) {
			sCodes.put(phone, String.format("%04d", sRandom.nextInt(10000)));
		}
		notify(EVENT_GET_VERIFICATION_CODE, RESULT_COMPLETE, true);
	}

	public static void submitVerificationCode(String country, String phone, String code) {
		String issued;
		synchronized (SMSSDK.class) {
			issued = sCodes.get(phone);
		}
		if (issued == null || !issued.equals(code)) {
			notify(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_ERROR, error(401, "验证码错误"));
			return;
		}
		synchronized (SMSSDK.class) {
			sCodes.remove(phone);
		}
		// The page reads the phone from the result's "phone" entry.
		HashMap<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("phone", phone);
		data.put("country", country);
		notify(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_COMPLETE, data);
	}

	/** Test hook: the code last issued for phone, or null. */
	public static synchronized String lastCode(String phone) {
		return sCodes.get(phone);
	}

	private static Throwable error(int status, String detail) {
		return new Throwable("{\"status\":" + status + ",\"detail\":\"" + detail + "\"}");
	}

	private static void notify(int event, int result, Object data) {
		List<EventHandler> handlers;
		synchronized (SMSSDK.class) {
			handlers = new ArrayList<EventHandler>(sHandlers);
		}
		for (EventHandler h : handlers) {
			h.afterEvent(event, result, data);
		}
	}
}
