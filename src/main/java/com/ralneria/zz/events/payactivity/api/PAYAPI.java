/*
 * Static helpers that send the wares-note, service-booking and order requests, plus parsers that
 * turn their responses into entity objects. Each request builds a RequestParams, most starting
 * with the current user's id from ZZUser.getMe(). It then posts to URL plus the endpoint name,
 * handing the listener and tag straight to RequestManager. Each parse method takes the raw
 * response string and returns a DataBean. When mFlag is set, it swaps mData for the matching
 * entity or list. consumeWares takes its values from PAYInfoStore, not from arguments, so they
 * must be stored before it is called.
 */
package com.ralneria.zz.events.payactivity.api;

import android.support.annotation.NonNull;

import com.ralneria.zz.api.API;
import com.ralneria.zz.entity.OrderForm;
import com.ralneria.zz.entity.ZZUser;
import com.ralneria.zz.events.payactivity.entity.PAYComment;
import com.ralneria.zz.events.payactivity.entity.PAYMindNote;
import com.ralneria.zz.events.payactivity.entity.PAYNotesAndWaresInfo;
import com.ralneria.zz.events.payactivity.entity.PAYPreConsumeWares;
import com.ralneria.zz.events.payactivity.entity.Wares;
import com.ralneria.zz.events.payactivity.localstore.PAYInfoStore;
import com.ralneria.zz.networks.RequestManager;
import com.ralneria.zz.networks.RequestParams;
import com.ralneria.zz.networks.RequestResultListener;
import com.ralneria.zz.util.DataBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PAYAPI extends API {
	
	/**
	 * Endpoint names are appended directly to this base, so it must keep its trailing slash.
	 */
	public static final String URL = "http://api.app.example/v2.php/Wares/";
	//根据时间获取钱包故事列表
	public static void listWaresNoteByTime(long nextId, long wares_id, RequestResultListener listener, String tag) {
		// nextId is sent as next_id to page the list; the wares id picks whose notes are listed.
		RequestParams params = new RequestParams("user_id", ZZUser.getMe().getId())
		         .put("wares_id", wares_id)
		         .put("next_id", nextId);
		RequestManager.post(URL + "listWaresNoteByTime", params, listener, tag);
	}
	//获得分享钱包的信息
	public static void getShareInfo(long wares_id, RequestResultListener listener, String tag){
		RequestParams params = new RequestParams("user_id", ZZUser.getMe().getId())
		         .put("wares_id", wares_id);
		RequestManager.post(URL + "getShareInfo", params, listener, tag);
	}
	
	//添加一条发布
	public static void addWaresNote(long wares_id, String mind_note,RequestResultListener listener, String tag){
		RequestParams params = new RequestParams("user_id", ZZUser.getMe().getId())
	         .put("wares_id", wares_id)
	         .put("mind_note", mind_note);
	     RequestManager.post(URL + "addWaresNote", params, listener, tag);
	}
	
	//点赞
	public static void propWaresNote(long mind_note_id,RequestResultListener listener, String tag){
		// The argument is called mind_note_id here, but the server receives it under the key
		// wares_note_id, the same key cancelWaresProp uses.
		RequestParams params = new RequestParams("user_id", ZZUser.getMe().getId())
		         .put("wares_note_id", mind_note_id);
		RequestManager.post(URL + "propWaresNote", params, listener, tag);
	}
	
	//取消点赞
	public static void cancelWaresProp(long  wares_note_id, RequestResultListener listener, String tag){
		RequestParams params = new RequestParams("user_id", ZZUser.getMe().getId())
		         .put("wares_note_id", wares_note_id);
		RequestManager.post(URL + "cancelWaresProp", params, listener, tag);
	}
	
	//预约服务
	public static void preConsumeWares(long wares_id, int service_id, String user_name,
			long reminder_time, String telephone, String reminder_desc, RequestResultListener listener, String tag){
		// All six booking values are sent unchanged; reminder_time goes out as a long and
		// service_id as an int.
		RequestParams params = new RequestParams("user_id", ZZUser.getMe().getId()).put("wares_id", wares_id)
				.put("service_id", service_id).put("user_name", user_name)
				.put("reminder_time", reminder_time).put("telephone", telephone)
				.put("reminder_desc", reminder_desc);
		RequestManager.post(URL + "preConsumeWares", params, listener, tag);
	}
	
	//确认接受服务
	public static void consumeWares(RequestResultListener listener, String tag){

		// Both values come from whatever PAYInfoStore holds at call time, so an earlier step must
		// have saved the wares id and trade number.
		long waresId = PAYInfoStore.getWaresId();
		String outTradeNo = PAYInfoStore.getOutTradeNo();
		
		RequestParams params = new RequestParams("user_id", ZZUser.getMe().getId())
        .put("wares_id", waresId).put("out_trade_no", outTradeNo);
    	RequestManager.post(URL + "consumeWares", params, listener, tag);
	}
	
	public static void getOrderService(int wares_id,RequestResultListener listener, String tag){
		// Unlike the other requests, this one sends no user_id; only the int wares id is posted.
		RequestParams params = new RequestParams()
		.put("wares_id", wares_id);
		RequestManager.post(URL + "getOrderService", params, listener, tag);
	}
	
	//评论，beCommentedId 为 NO_AT 时不回复他人
	public static void warsComment(long wares_note_id,String comment_text_content,long beCommentedId, RequestResultListener listener, String tag){
		RequestParams params = new RequestParams()
				.put("user_id", ZZUser.getMe().getId())
				.put("wares_note_id", wares_note_id)
				.put("comment_text_content", comment_text_content);
		// A top-level comment passes NO_AT (-1) and sends only user, note and text; any other
		// value adds be_commented_id so the comment is a reply.
		if(beCommentedId!=PAYComment.NO_AT){
			params.put("be_commented_id", beCommentedId);
		}
		RequestManager.post(URL + "warsComment", params, listener, tag);
	}
	
	public static void listUserOrdersByTime(long nextTime,RequestResultListener listener, String tag){
		// Orders are paged by time, with nextTime sent as next_time.
		RequestParams params = new RequestParams("user_id", ZZUser.getMe().getId())
				.put("next_time", nextTime);
		RequestManager.post(URL + "listUserOrdersByTime", params, listener, tag);
	}
	//根据mindnote ID 获取 mindnote的信息
	public static void getWaresNote(long mindNoteId, RequestResultListener listener, String tag){
		// The note id is sent under the plain key id, with no user id.
		RequestParams params = new RequestParams("id", mindNoteId);
		RequestManager.post(URL + "getWaresNote", params, listener, tag);
	}
	public static DataBean parseWaresNotesByTime(String data){
		String[] keys ={"notes","wares"};
		Integer[] type={1,0};
		// The result is used as a list: a JSONArray of notes at index 0 and a wares JSONObject at
		// index 1, matching the key order and the type flags {1,0}.
		DataBean db =parse(data, keys, type);
		try {
			if(db.mFlag){
				PAYNotesAndWaresInfo  datalist=new PAYNotesAndWaresInfo();
				List<PAYMindNote> l=new ArrayList<PAYMindNote>();
				List<Object> dl=(List<Object>) db.mData;
				JSONArray ja=(JSONArray) dl.get(0);
				// Notes keep the server's array order in the resulting list.
				for(int i=0;i<ja.length();i++){
					PAYMindNote note=new PAYMindNote(ja.getJSONObject(i));
					l.add(note);
				}
				datalist.setMindNoteList(l);
				JSONObject jo=(JSONObject) dl.get(1);
				Wares w=new Wares(jo);
				if(w!=null){
					datalist.setWares(w);
				}
				// mData is replaced only after both parts are built, so on failure it still holds
				// the raw list.
				db.mData=datalist;
				
			}
			return db;
		} catch (JSONException e) {
			e.printStackTrace();
			// A JSONException while reading an element marks the bean as failed instead of
			// propagating.
			db.mFlag = false;
		}
		return db;
	}
	
	@NonNull
	public static DataBean parsePreConsumeWares(String data){
		// aParse with no key; its mData is read as a single JSONObject holding the booking result.
		DataBean db =aParse(data);
		if(db.mFlag){
			JSONObject jo=(JSONObject) db.mData;
			PAYPreConsumeWares preComsumeWares =new PAYPreConsumeWares(jo);

			db.mData =preComsumeWares;
			
		}
		return db;
	}
	@NonNull
	public static DataBean parseAddWaresNote(String data){
		// A fresh bean is returned, and it gets the note, flag and info only when oParse finds
		// mind_note. Otherwise none of db2's values are copied into it.
		DataBean db =new DataBean();
		DataBean db2 = oParse(data,"mind_note");
		if(db2.mFlag){
			JSONObject jo=(JSONObject) db2.mData;
			PAYMindNote note=new PAYMindNote(jo);
			db.mData=note;
			db.mFlag = db2.mFlag;
			db.mInfo = db2.mInfo;
		}
		return db;
	}
	public static DataBean parseUserOrdersByTime(String data){
		// The order array is read from the orders key.
		DataBean db=aParse(data, "orders");
		if(db.mFlag){
			try {
				JSONArray ja =(JSONArray)db.mData;
				List<OrderForm> datalist=new ArrayList<OrderForm>();
				for(int i=0;i<ja.length();i++){
					datalist.add(new OrderForm(ja.getJSONObject(i)));
				}
				db.mData=datalist;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return db;
	}
}
