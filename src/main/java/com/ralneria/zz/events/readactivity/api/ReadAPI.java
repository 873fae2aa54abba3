/*
 * Builds and sends the study-activity HTTP requests and turns their JSON replies into entity
 * objects. Each request method puts its fields into a RequestParams, appends an endpoint name to a
 * base path and hands the post to RequestManager along with the caller's listener and tag. Most
 * requests include the id from ZZUser.getMe(), so a current user must be available before they are
 * called. The parse methods take a raw response string and use the inherited oParse, aParse or
 * parse helpers to get a DataBean. When mFlag is set they replace its mData with a typed object,
 * and otherwise they return the bean as the helper left it.
 */
package com.ralneria.zz.events.readactivity.api;

import android.support.annotation.NonNull;
import android.util.Log;

import com.ralneria.zz.api.API;
import com.ralneria.zz.entity.ZZUser;
import com.ralneria.zz.events.readactivity.entity.ReadActivity;
import com.ralneria.zz.events.readactivity.entity.ReadCheckIn;
import com.ralneria.zz.events.readactivity.entity.ReadCommunityInfo;
import com.ralneria.zz.events.readactivity.entity.ReadMindNote;
import com.ralneria.zz.events.readactivity.entity.ReadMyHabit;
import com.ralneria.zz.events.readactivity.entity.ReadShareMessageInfo;
import com.ralneria.zz.events.readactivity.entity.ReadStoreInfo;
import com.ralneria.zz.events.readactivity.entity.ReadSyncNote;
import com.ralneria.zz.events.readactivity.entity.ReadUser;
import com.ralneria.zz.events.readactivity.entity.ReadUserDetailInfo;
import com.ralneria.zz.events.readactivity.entity.StudyBeforeInfo;
import com.ralneria.zz.events.readactivity.entity.StudyInfo;
import com.ralneria.zz.networks.RequestManager;
import com.ralneria.zz.networks.RequestParams;
import com.ralneria.zz.networks.RequestResultListener;
import com.ralneria.zz.util.DataBean;
import com.ralneria.zz.util.GsonUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static members, so callers use it without an instance.
 */
public class ReadAPI extends API {

	/**
	 * Base path for most endpoints: each request method adds its own endpoint name, for example
	 * "checkStudyInfo", directly after the trailing slash.
	 */
	public static final String URL = "https://api.app.example/zhongzi/v2.php/Study/";
	/**
	 * Ends in "activity_id=", so an activity id appended to it forms the query, for example the
	 * prefix followed by 15.
	 */
	public static final String READ_SHARE_URL = "https://api.app.example/zhongzi/v2.php/Study/shareLastNotes?activity_id=";
	public static final String CHALLENGE_URL = "https://api.app.example/zhongzi/v2.php/Study/getLoadUrl?activity_id=";

	/**
	 * 获取影片的url和问题答案
	 * @param activityId 活动ID
	 * @param listener 回调
	 * @param tag tag
	 */
	public static void getLoadUrl(int activityId, RequestResultListener listener, String tag) {
		// The activity id is sent alongside the current user's id, so the reply can reflect this
		// user's state in the activity.
		RequestParams params = new RequestParams("user_id", ZZUser.getMe()
				.getId())
				.put("activity_id", activityId);
		String requestURL = URL + "getLoadUrl";
		RequestManager.post(requestURL, params, listener, tag);
	}

	/**
	 * 检测活动报名情况并且获取信息
	 * @param activityId 活动id
	 * @param listener 回调
	 * @param tag tag
	 */
	public static void checkStudyInfo(int activityId, RequestResultListener listener, String tag) {
		RequestParams params = new RequestParams("activity_id", activityId
		).put("user_id", ZZUser.getMe().getId()
		);
		String requestURL = URL + "checkStudyInfo";
		RequestManager.post(requestURL, params, listener, tag);
	}

	public static DataBean parseStudyInfo(final String response) {
		// An empty key is passed to oParse; when mFlag is set, the code treats mData as a
		// JSONObject.
		DataBean db = oParse(response, "");
		if (db.mFlag) {
			JSONObject jo = (JSONObject) db.mData;
			int status = jo.optInt("status");
			// Gson maps the whole object onto StudyInfo in one step, rather than reading the
			// fields one at a time.
			db.mData = GsonUtils.getObject(jo.toString(), StudyInfo.class);

		}
		return db;
	}

	/**
	 * 报名
	 * @param activityId 活动ID
	 * @param userName 用户名称
	 * @param telephone 电话号码
	 * @param bookTitle 书名
	 * @param listener 回调
	 * @param tag tag
	 */
	public static void addUserStudy(int activityId, String userName, String telephone, String bookTitle, RequestResultListener listener, String tag) {
		// All five fields are sent as given, with no check for null or empty names, phone numbers
		// or titles.
		RequestParams params = new RequestParams("user_id", ZZUser.getMe()
				.getId())
				.put("activity_id", activityId)
				.put("user_name", userName)
				.put("telephone", telephone)
				.put("book_title", bookTitle);
		String requestURL = URL + "addUserStudy";
		RequestManager.post(requestURL, params, listener, tag);
	}

	public static DataBean parseAddUserStudy(final String response) {
		return null;
	}

	public static DataBean parseRead(final String response) {
		DataBean db = oParse(response, "");
		if (db.mFlag) {
			JSONObject jo = (JSONObject) db.mData;
			ReadStoreInfo storeInfo = new ReadStoreInfo();
			// optString and optInt give an empty string and 0 for missing keys, so a sparse reply
			// still yields a ReadStoreInfo, with story id 0.
			String loadUrl = jo.optString("load_url");
			String question = jo.optString("question");
			int storyId = jo.optInt("story_id");
			storeInfo.setLoadUrl(loadUrl);
			storeInfo.setQuestion(question);
			storeInfo.setStoryId(storyId);
			db.mData = storeInfo;
		}
		return db;
	}

	/**
	 * 如果回答问题不对，重新回答
	 * @param activityId 活动ID
	 * @param listener 回调
	 * @param tag tag
	 */
	public static void modifyUserStudy(int activityId, RequestResultListener listener, String tag) {
		RequestParams params = new RequestParams("user_id", ZZUser.getMe()
				.getId())
				.put("activity_id", activityId);
		String requestURL = URL + "modifyUserStudy";
		RequestManager.post(requestURL, params, listener, tag);
	}

	public static DataBean parseModifyUserStudy(final String response) {
		return null;
	}

	public static void getInfoBeforeStudy(int activityId, RequestResultListener listener, String tag) {
		RequestParams params = new RequestParams("user_id", ZZUser.getMe()
				.getId())
				.put("activity_id", activityId);
		String requestURL = URL + "getInfoBeforeStudy";
		RequestManager.post(requestURL, params, listener, tag);
	}

	public static DataBean parseInfoBeforeStudy(final String response) {
		DataBean db = oParse(response, "");
		if (db.mFlag) {
			// StudyBeforeInfo reads its own fields from the raw JSONObject.
			StudyBeforeInfo studyBeforeInfo = new StudyBeforeInfo((JSONObject) db.mData);
			db.mData = studyBeforeInfo;
		}
		return db;
	}

	public static void getInfoBetweenStudy(int activityId, RequestResultListener listener, String tag) {
		// Sends the same two fields as getInfoBeforeStudy but to a different endpoint;
		// parseInfoBetweenStudy reads the activity and user objects.
		RequestParams params = new RequestParams("user_id", ZZUser.getMe().getId()).put("activity_id", activityId);
		String requestURL = URL + "getInfoBetweenStudy";
		RequestManager.post(requestURL, params, listener, tag);
	}

	public static void getStudyNote(long mindNoteId, RequestResultListener listener, String tag) {
		// Only the note id is sent here, with no user id.
		RequestParams params = new RequestParams("id", mindNoteId);
		String requestURL = URL + "getStudyNote";
		RequestManager.post(requestURL, params, listener, tag);
	}

	public static DataBean parseInfoBetweenStudy(final String response) {
		String[] keys = new String[] { "activity", "user" };
		Integer[] types = { 0, 0 };
		// Asks for the "activity" and "user" keys, both typed 0; the casts below treat type 0 as a
		// JSONObject.
		DataBean db = parse(response, keys, types);
		if (db.mFlag) {
			List<Object> objs = (List<Object>) db.mData;
			ReadCommunityInfo readCommunityInfo = new ReadCommunityInfo();
			JSONObject activityJo = (JSONObject) objs.get(0);
			ReadActivity readActivity = new ReadActivity(activityJo);
			readCommunityInfo.setReadActivity(readActivity);
			// The user part is optional: if the list holds only the activity, the
			// ReadCommunityInfo is returned with no ReadUser set.
			if (objs.size() > 1) {
				JSONObject userJo = (JSONObject) objs.get(1);
				ReadUser readUser = new ReadUser(userJo);
				readCommunityInfo.setReadUser(readUser);
			}
			db.mData = readCommunityInfo;
		}
		return db;
	}

	/**
	 * 列举某个环节的心得列表(时间倒序)
	 * @param activityId 活动id
	 * @param nextId 上一页最后响应的id
	 * @param listener 回调
	 * @param tag tag
	 */
	public static void listStudyNotesByTime(int activityId, long nextId, RequestResultListener listener, String tag) {
		Log.e("StudyNotes", "StudyNotes activityId= " + activityId);
		Log.e("StudyNotes", "StudyNotes nextId= " + nextId);
		Log.e("StudyNotes", "StudyNotes user_id= " + ZZUser.getMe().getId());
		Log.e("StudyNotes", "StudyNotes url= " + URL + "listStudyNotesByTime");
		// Pages by cursor: next_id carries an id from the previous page, while listMyStudyNotes
		// pages by number instead.
		RequestParams params = new RequestParams("user_id", ZZUser.getMe()
				.getId())
				.put("activity_id", activityId)
				.put("next_id", nextId);
		String requestURL = URL + "listStudyNotesByTime";
		RequestManager.post(requestURL, params, listener, tag);
	}

	@NonNull
	public static DataBean parseStudyNotes(String response) {
		// Starts from a fresh DataBean rather than the one from aParse, so on failure none of
		// aParse's fields, including mInfo, reach the caller.
		DataBean db = new DataBean();
		DataBean mindNotesBean = aParse(response, "notes");
		if (mindNotesBean.mFlag) {
			JSONArray notesJa = (JSONArray) mindNotesBean.mData;
			List<ReadMindNote> actMindNotes = new ArrayList<>();
			for (int i = 0; i < notesJa.length(); i++) {
				JSONObject noteJo = null;
				try {
					// A bad entry is skipped after its stack trace is printed, so the list can be
					// shorter than the array; for example, 5 entries with 1 malformed give 4
					// notes.
					noteJo = notesJa.getJSONObject(i);
					actMindNotes.add(new ReadMindNote(noteJo));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			db.mData = actMindNotes;
			// The flag and info are copied only on success, because the fresh bean is returned
			// unchanged otherwise.
			db.mFlag = mindNotesBean.mFlag;
			db.mInfo = mindNotesBean.mInfo;
		}
		return db;
	}

	/**
	 * 列举某个环节的心得列表
	 * @param activityId 活动id
	 * @param nextId 上一页最后响应的id
	 * @param listener 回调
	 * @param tag tag
	 */

	public static void listStudyNotesByHot(int activityId, long nextId, RequestResultListener listener, String tag) {
		// Takes the same fields as listStudyNotesByTime; only the endpoint decides how the server
		// orders the list.
		RequestParams params = new RequestParams("user_id", ZZUser.getMe()
				.getId())
				.put("activity_id", activityId)
				.put("next_id", nextId);
		String requestURL = URL + "listStudyNotesByHot";
		RequestManager.post(requestURL, params, listener, tag);
	}

	public static DataBean parseNotesByHot(final String response) {
		return null;
	}

	/**
	 * 列举所有我发表心得的列表
	 * @param activityId 活动id
	 * @param page 页数
	 * @param listener 回调
	 * @param tag tag
	 */

	public static void listMyStudyNotes(int activityId, int page, RequestResultListener listener, String tag) {
		RequestParams params = new RequestParams("user_id", ZZUser.getMe()
				.getId())
				.put("activity_id", activityId)
				.put("page", page);
		String requestURL = URL + "listMyStudyNotes";
		RequestManager.post(requestURL, params, listener, tag);
	}

	public static DataBean parseMyStudyNotes(final String response) {
		String[] keys = new String[] { "notes", "user" };
		// Type 1 makes "notes" come back as a JSONArray at index 0, and type 0 makes "user" a
		// JSONObject at index 1; the casts below depend on this order.
		Integer[] types = { 1, 0 };
		DataBean db = parse(response, keys, types);
		if (db.mFlag) {
			ReadUserDetailInfo readUserDetailInfo = new ReadUserDetailInfo();
			List<ReadMindNote> readMindNoteList = new ArrayList<ReadMindNote>();
			List<Object> objs = (List<Object>) db.mData;
			JSONArray noteJa = (JSONArray) objs.get(0);
			for (int i = 0; i < noteJa.length(); i++) {
				// optJSONObject gives the entry, or null when it is not an object, and that value
				// is passed straight to ReadMindNote.
				readMindNoteList.add(new ReadMindNote(noteJa.optJSONObject(i)));
			}
			readUserDetailInfo.setReadMindNoteList(readMindNoteList);
			// Unlike parseInfoBetweenStudy, index 1 is read without a size check, so the user
			// object is expected to be present.
			JSONObject userJo = (JSONObject) objs.get(1);
			ReadUser readUser = new ReadUser(userJo);
			readUserDetailInfo.setReadUser(readUser);
			db.mData = readUserDetailInfo;
		}
		return db;
	}

	/**
	 * 给某条读后感点赞
	 * @param activityNoteId 活动心得id
	 * @param listener 回调
	 * @param tag tag
	 */
	public static void propStudyNote(long activityNoteId, RequestResultListener listener, String tag) {
		// Liking and cancelling a like send the same fields to different endpoints; the server
		// tells the two apart only by path.
		RequestParams params = new RequestParams("user_id", ZZUser.getMe()
				.getId())
				.put("activity_note_id", activityNoteId);
		String requestURL = URL + "propStudyNote";
		RequestManager.post(requestURL, params, listener, tag);
	}

	/**
	 * 取消点赞
	 * @param activityNoteId 活动笔记id
	 * @param listener 回调
	 * @param tag tag
	 */
	public static void cancelStudyProp(long activityNoteId, RequestResultListener listener, String tag) {
		RequestParams params = new RequestParams("user_id", ZZUser.getMe()
				.getId())
				.put("activity_note_id", activityNoteId);
		String requestURL = URL + "cancelStudyProp";
		RequestManager.post(requestURL, params, listener, tag);
	}

	/**
	 * 发读后感评论
	 * @param activityNoteId 活动笔记id
	 * @param commentTextContent 评论内容
	 * @param beCommentedId 被评论的笔记评论id
	 * @param listener 回调
	 * @param tag tag
	 */
	public static void studyComment(long activityNoteId, String commentTextContent, long beCommentedId, RequestResultListener listener, String tag) {
		RequestParams params = new RequestParams("user_id", ZZUser.getMe()
				.getId())
				.put("activity_note_id", activityNoteId)
				.put("comment_text_content", commentTextContent);
		// A value of -1 means the comment answers the note itself, and the field is left out. Any
		// other value, such as 42, adds be_commented_id=42 so the reply targets that comment.
		if (beCommentedId != -1) {
			params.put("be_commented_id", beCommentedId);
		}
		String requestURL = URL + "studyComment";
		RequestManager.post(requestURL, params, listener, tag);
	}

	public static DataBean parseComment(final String response) {
		return null;
	}

	/**
	 * 删除评论
	 * @param commentId 评论id
	 * @param listener 回调
	 * @param tag tag
	 */
	public static void deleteStudyComment(long commentId, RequestResultListener listener, String tag) {
		RequestParams params = new RequestParams("user_id", ZZUser.getMe()
				.getId())
				.put("comment_id", commentId);
		String requestURL = URL + "deleteStudyComment";
		RequestManager.post(requestURL, params, listener, tag);
	}

	/**
	 * 查看读后感点赞评论列表
	 * @param activityNoteId  读后感id
	 * @param listener 回调
	 * @param tag tag
	 */
	public static void getActivityPropsList(long activityNoteId, RequestResultListener listener, String tag) {
		// The server reads the note id under the key spelled "activiyt_note_id".
		RequestParams params = new RequestParams("user_id", ZZUser.getMe()
				.getId())
				.put("activiyt_note_id", activityNoteId);
		String requestURL = URL + "getActivityPropsList";
		RequestManager.post(requestURL, params, listener, tag);
	}

	public static DataBean parseActivityPropsList(final String response) {
		return null;
	}

	public static void listStudyQuestions(long activityId, RequestResultListener listener, String tag) {
		// The activity id is sent under the key spelled "activiyt_id".
		RequestParams params = new RequestParams("user_id", ZZUser.getMe()
				.getId())
				.put("activiyt_id", activityId);
		String requestURL = URL + "listStudyQuestions";
		RequestManager.post(requestURL, params, listener, tag);
	}

	public static DataBean parseStudyQuestions(final String response) {
		return null;
	}

	/**
	 * 活动发表心得
	 */
	public static void addStudyNote(long activity_id, String mind_note, RequestResultListener listener) {
		// Fields are added one by one on an empty RequestParams, and the post passes a null tag.
		RequestParams params = new RequestParams();
		params.put("user_id", ZZUser.getMe().getId());
		params.put("activity_id", activity_id);
		params.put("mind_note", mind_note);
		String requestUrl = URL + "addStudyNote";
		RequestManager.post(requestUrl, params, listener, null);
	}

	public static DataBean parseAddStudyNote(String response) {
		// This method does not check mFlag. It wraps mData whenever that value is non-null, taking
		// the object under "mind_note".
		DataBean db = oParse(response, "mind_note");
		JSONObject jo = (JSONObject) db.mData;
		if (jo != null) {
			ReadMindNote mindNote = new ReadMindNote(jo);
			db.mData = mindNote;
		}
		return db;
	}

	public static void getTodayNotCheckInHabit(RequestResultListener listener, String tag) {
		RequestParams params = new RequestParams("user_id", ZZUser.getMe().getId());
		// Uses a Habit path instead of the Study base path.
		String requestURL = "https://api.app.example/zhongzi/v2.php/Habit/getTodayNotCheckInHabit";
		RequestManager.post(requestURL, params, listener, tag);
	}

	public static DataBean parseTodayNotCheckInHabit(String response) {
		// When mFlag is set, the "habits" key holds a JSONArray of habits the user has not checked
		// in today.
		DataBean db = aParse(response, "habits");
		if (db.mFlag) {
			JSONArray ja = (JSONArray) db.mData;
			List<ReadMyHabit> habits = new ArrayList<>();
			int l = ja.length();
			// The length is read once, and malformed entries are skipped in the same way as in
			// parseStudyNotes. The original bean keeps its mFlag and mInfo.
			for (int i = 0; i < l; i++) {
				try {
					JSONObject jo = ja.getJSONObject(i);
					habits.add(new ReadMyHabit(jo));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			db.mData = habits;
		}
		return db;
	}

	public static void syncStudyNote(long habitId, int sourceType, int sourceId, final String note, File image, int posX, int posY, int cropWidth, int cropHeight, RequestResultListener listener) {
		RequestParams params = new RequestParams();
		// A positive crop width decides the branch. With cropWidth 0 or less, for example 0, the
		// four crop fields are left out and only user, habit, source and note are sent.
		if (cropWidth > 0) {
			params.put("user_id", ZZUser.getMe().getId());
			params.put("habit_id", habitId);
			params.put("mind_note", note);
			params.put("crop_x", posX);
			params.put("crop_y", posY);
			params.put("crop_width", cropWidth);
			params.put("crop_height", cropHeight);
			params.put("source_id", sourceId);
			params.put("source_type", sourceType);
		} else {
			params.put("user_id", ZZUser.getMe().getId());
			params.put("habit_id", habitId);
			params.put("source_id", sourceId);
			params.put("source_type", sourceType);
			params.put("mind_note", note);
		}
		String url = "https://api.app.example/zhongzi/v2.php/MindNote/syncStudyNote";
		// The image file is attached under the part name "mind_pic" in both branches, and the post
		// goes to the MindNote path with a null tag.
		RequestManager.post(url, params, "mind_pic", image, listener, null);
	}

	public static DataBean parseSyncStudyNote(final String response) {
		// The reply's "check_in" object becomes a ReadCheckIn.
		DataBean db = oParse(response, "check_in");
		if (db.mFlag) {
			JSONObject jo = (JSONObject) db.mData;
			db.mData = new ReadCheckIn(jo);
		}
		return db;
	}

	public static void getShareContent(int activityId, RequestResultListener listener, String tag) {
		// Only the activity id is sent, with no user id; getInvitationTop does the same.
		RequestParams params = new RequestParams("activity_id", activityId);
		String requestURL = URL + "getShareContent";
		RequestManager.post(requestURL, params, listener, tag);
	}

	public static void getInvitationTop(int activityId, RequestResultListener listener, String tag) {
		RequestParams params = new RequestParams("activity_id", activityId);
		String requestURL = URL + "getInvitationTop";
		RequestManager.post(requestURL, params, listener, tag);
	}

	public static DataBean parseInvitation(String response) {
		// Asks for "share" as an object (type 0) and "users" as an array (type 1).
		DataBean db = parse(response, new String[]{"share", "users"}, new Integer[]{0, 1});
		List<Object> dataList = new ArrayList<>();
		if (db.mFlag) {
			List<Object> data = (List<Object>) db.mData;
			// The result list is built in order: the share info first, then the user list. It can
			// be empty, hold only [shareInfo], or hold [shareInfo, userList].
			if (data != null && data.size() > 0) {
				JSONObject jo = (JSONObject) data.get(0);
				ReadShareMessageInfo shareInfo = new ReadShareMessageInfo(jo);
				dataList.add(shareInfo);
			}
			// Because a size above 1 also passes the first check, the user list is always at index
			// 1 whenever it is present.
			if (data != null && data.size() > 1) {
				JSONArray ja = (JSONArray) data.get(1);
				List<ReadUser> userList = new ArrayList<>();
				for (int i = 0; i < ja.length(); i++) {
					ReadUser readUser = new ReadUser(ja.optJSONObject(i));
					userList.add(readUser);
				}
				dataList.add(userList);
			}
			db.mData = dataList;
		}
		return db;
	}

	public static void getSyncNoteInfo(int activityId, RequestResultListener listener, String tag) {
		// The reply's "activity" object is read by parseSyncNoteInfo.
		RequestParams params = new RequestParams("user_id", ZZUser.getMe().getId())
				.put("activity_id", activityId);
		String requestURL = URL + "getSyncNoteInfo";
		RequestManager.post(requestURL, params, listener, tag);
	}

	public static DataBean parseSyncNoteInfo(String response) {
		// On success, the object under "activity" is wrapped as a ReadSyncNote; on failure, the
		// bean from oParse is returned as is.
		DataBean db = oParse(response, "activity");
		if (db.mFlag) {
			JSONObject jo = (JSONObject) db.mData;
			db.mData = new ReadSyncNote(jo);
		}
		return db;
	}
}
