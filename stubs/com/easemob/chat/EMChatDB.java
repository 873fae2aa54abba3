// Part of the Easemob IM SDK stand-in (com.easemob.chat): the on-device store that replaces the
// IM server. One SQLite table holds every user's copy of each message (the sender's and the
// receiver's), keyed by the user who owns the copy; another holds each user's blacklist.
package com.easemob.chat;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Other classes of this package reach the store through EMChatManager.db(). save overwrites a row
 * with the same owner and msg_id. addToBlackList ignores a name already listed. loadConversations
 * rebuilds from and to out of the stored direction and peer, and picks the body class from the
 * type, so any type other than TXT or VOICE comes back as an image. Messages with equal times keep
 * their insertion order. Raising the database version drops both tables and all their rows.
 */
class EMChatDB extends SQLiteOpenHelper {
	private static final String MESSAGE = "message";
	private static final String BLACKLIST = "blacklist";

	EMChatDB(Context context) {
		super(context, "easemob_chat.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + MESSAGE + " (owner TEXT NOT NULL, msg_id TEXT NOT NULL, peer TEXT NOT NULL,"
				+ " direct TEXT, type TEXT, status TEXT, unread INTEGER, acked INTEGER, time INTEGER,"
				+ " body TEXT, length INTEGER, attrs TEXT, PRIMARY KEY (owner, msg_id))");
		db.execSQL("CREATE TABLE " + BLACKLIST + " (owner TEXT NOT NULL, name TEXT NOT NULL, PRIMARY KEY (owner, name))");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + MESSAGE);
		db.execSQL("DROP TABLE IF EXISTS " + BLACKLIST);
		onCreate(db);
	}

	void save(EMMessage m) {
		ContentValues v = new ContentValues();
		v.put("owner", m.owner());
		v.put("msg_id", m.msgId);
		v.put("peer", m.peer());
		v.put("direct", m.direct.name());
		v.put("type", m.type.name());
		v.put("status", m.status.name());
		v.put("unread", m.unread ? 1 : 0);
		v.put("acked", m.isAcked ? 1 : 0);
		v.put("time", m.msgTime);
		v.put("body", m.body.content());
		v.put("length", m.body instanceof VoiceMessageBody ? ((VoiceMessageBody) m.body).getLength() : 0);
		v.put("attrs", m.attributes.toString());
		getWritableDatabase().insertWithOnConflict(MESSAGE, null, v, SQLiteDatabase.CONFLICT_REPLACE);
	}

	void setStatus(EMMessage m) {
		ContentValues v = new ContentValues();
		v.put("status", m.status.name());
		getWritableDatabase().update(MESSAGE, v, "owner=? AND msg_id=?", new String[] { m.owner(), m.msgId });
	}

	void setUnread(String owner, String msgId, boolean unread) {
		ContentValues v = new ContentValues();
		v.put("unread", unread ? 1 : 0);
		getWritableDatabase().update(MESSAGE, v, "owner=? AND msg_id=?", new String[] { owner, msgId });
	}

	void markConversationRead(String owner, String peer) {
		ContentValues v = new ContentValues();
		v.put("unread", 0);
		getWritableDatabase().update(MESSAGE, v, "owner=? AND peer=?", new String[] { owner, peer });
	}

	/** A read ack marks both copies of the message: the sender's and the reader's. */
	void markAcked(String msgId, String sender, String reader) {
		ContentValues v = new ContentValues();
		v.put("acked", 1);
		getWritableDatabase().update(MESSAGE, v, "msg_id=? AND owner IN (?, ?)", new String[] { msgId, sender, reader });
	}

	void delete(String owner, String msgId) {
		getWritableDatabase().delete(MESSAGE, "owner=? AND msg_id=?", new String[] { owner, msgId });
	}

	void deleteConversation(String owner, String peer) {
		getWritableDatabase().delete(MESSAGE, "owner=? AND peer=?", new String[] { owner, peer });
	}

	/** Fills conversations, by the other user's name, with owner's messages, oldest first. */
	void loadConversations(String owner, Map<String, EMConversation> conversations) {
		Cursor c = getReadableDatabase().query(MESSAGE, null, "owner=?", new String[] { owner }, null, null,
				"time, rowid");
		try {
			while (c.moveToNext()) {
				EMMessage.Type type = EMMessage.Type.valueOf(c.getString(c.getColumnIndexOrThrow("type")));
				EMMessage m = new EMMessage(type, EMMessage.Direct.valueOf(c.getString(c.getColumnIndexOrThrow("direct"))),
						c.getString(c.getColumnIndexOrThrow("msg_id")), c.getLong(c.getColumnIndexOrThrow("time")));
				String peer = c.getString(c.getColumnIndexOrThrow("peer"));
				m.from = m.direct == EMMessage.Direct.SEND ? owner : peer;
				m.to = m.direct == EMMessage.Direct.SEND ? peer : owner;
				m.status = EMMessage.Status.valueOf(c.getString(c.getColumnIndexOrThrow("status")));
				m.unread = c.getInt(c.getColumnIndexOrThrow("unread")) == 1;
				m.isAcked = c.getInt(c.getColumnIndexOrThrow("acked")) == 1;
				String body = c.getString(c.getColumnIndexOrThrow("body"));
				if (type == EMMessage.Type.TXT) {
					m.body = new TextMessageBody(body);
				} else if (type == EMMessage.Type.VOICE) {
					m.body = new VoiceMessageBody(new File(body), c.getInt(c.getColumnIndexOrThrow("length")));
				} else {
					m.body = new ImageMessageBody(new File(body));
				}
				try {
					m.attributes = new JSONObject(c.getString(c.getColumnIndexOrThrow("attrs")));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				EMConversation conversation = conversations.get(peer);
				if (conversation == null) {
					conversation = new EMConversation(peer);
					conversations.put(peer, conversation);
				}
				conversation.load(m);
			}
		} finally {
			c.close();
		}
	}

	List<String> getBlackList(String owner) {
		List<String> names = new ArrayList<String>();
		Cursor c = getReadableDatabase().query(BLACKLIST, new String[] { "name" }, "owner=?", new String[] { owner },
				null, null, "rowid");
		try {
			while (c.moveToNext()) {
				names.add(c.getString(0));
			}
		} finally {
			c.close();
		}
		return names;
	}

	void addToBlackList(String owner, String name) {
		ContentValues v = new ContentValues();
		v.put("owner", owner);
		v.put("name", name);
		getWritableDatabase().insertWithOnConflict(BLACKLIST, null, v, SQLiteDatabase.CONFLICT_IGNORE);
	}

	void deleteFromBlackList(String owner, String name) {
		getWritableDatabase().delete(BLACKLIST, "owner=? AND name=?", new String[] { owner, name });
	}
}
