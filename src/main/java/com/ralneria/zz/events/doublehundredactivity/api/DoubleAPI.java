/*
 * Wraps the event's article endpoints. Each request method chains form fields into a RequestParams
 * and posts them to the shared base URL plus an endpoint name through RequestManager, passing the
 * caller's listener and tag straight through. The parse methods take the DataBean that the
 * inherited aParse or oParse filled with the named JSON array or object. They replace its mData
 * with DoubleMindNote values. Nothing is kept between calls, and two requests take the current
 * user from ZZUser.getMe() rather than from a parameter.
 */
package com.ralneria.zz.events.doublehundredactivity.api;

import com.ralneria.zz.api.API;
import com.ralneria.zz.entity.ZZUser;
import com.ralneria.zz.events.doublehundredactivity.entity.DoubleComment;
import com.ralneria.zz.events.doublehundredactivity.entity.DoubleMindNote;
import com.ralneria.zz.networks.RequestManager;
import com.ralneria.zz.networks.RequestParams;
import com.ralneria.zz.networks.RequestResultListener;
import com.ralneria.zz.util.DataBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DoubleAPI extends API {
    /**
     * Base address for every request here; each method appends its endpoint name, e.g. URL +
     * "propArticle".
     */
    private static final String URL = "https://api.service.example/app/v2.php/Article/";

    public static final long START_ID_FOR_FEEDS = -1L;

    /*
        点赞文章
        user_id             int     点赞用户id
        article_id          int     点赞的文章id
     */
    public static void propArticle(long userId, long articleId, RequestResultListener listener, String tag) {
        // Both ids are sent as form fields; the reply arrives through listener, and tag is handed
        // to RequestManager unchanged.
        RequestParams p = new RequestParams("user_id", userId).put("article_id", articleId);
        RequestManager.post(URL + "propArticle", p, listener, tag);
    }

    /*
        取消点赞文章
        user_id             int     取消点赞用户id
        article_id          int     文章id
     */
    public static void cancelArticleProp(long userId, long articleId, RequestResultListener listener, String tag) {
        RequestParams p = new RequestParams("user_id", userId).put("article_id", articleId);
        RequestManager.post(URL + "cancelArticleProp", p, listener, tag);
    }

    /*
        列出文章的评论
        article_id		int	指定文章id
        next_id		    int    下一页的起始id
        user_id		    int	用户id
     */
    public static void listArticleNotesByTime(long nextId ,long userId, long articleId,
                                              RequestResultListener listener, String tag) {
        RequestParams p = new RequestParams("user_id", userId).put("article_id", articleId).put("next_id", nextId);
        RequestManager.post(URL + "listArticleNotesByTime", p, listener, tag);
    }

    /*
        文章下评论
        user_id            	int     	用户id
        article_id         	int     	文章id
        mind_note          	string  	用户心绪
        article_type		int			文章类型
        mind_note_id		long		Mindnote Id
     */
    public static void addArticleNote(long userId, long articleId, int articleType, String mindnote, long mindnoteId,
                                       RequestResultListener listener, String tag) {
        RequestParams p = new RequestParams("user_id", userId).put("article_id", articleId).put("mind_note", mindnote)
                .put("article_type", articleType).put("mind_note_id", mindnoteId);
        RequestManager.post(URL + "addArticleNote", p, listener, tag);
    }

    /*
        点赞文章评论
        user_id            	int     	点赞用户id
        article_id	        int		    文章id
        article_note_id	    int		    该文章评论id
     */
    public static void propArticleComment(long userId, long articleId, long articleNoteId,
                                          RequestResultListener listener, String tag) {
        RequestParams p = new RequestParams("user_id", userId)
                .put("article_id", articleId).put("article_note_id", articleNoteId);
        // The endpoint name is propArticleNote; article_note_id picks which comment of the article
        // is liked.
        RequestManager.post(URL + "propArticleNote", p, listener, tag);
    }

    /*
        取消点赞文章评论
        user_id            	int     	取消点赞用户id
        article_id	        int		    文章id
        article_note_id	    int		    该文章评论id
     */
    public static void cancelArticleCommentProp(long userId, long articleId, long articleNoteId,
                                                RequestResultListener listener, String tag) {
        RequestParams p = new RequestParams("user_id", userId)
                .put("article_id", articleId).put("article_note_id", articleNoteId);
        // Posts to cancelArticleNoteProp with the same three fields as the like request.
        RequestManager.post(URL + "cancelArticleNoteProp", p, listener, tag);
    }

    /*
        文章评论下评论
        article_id		    int			文章id
        article_note_id	    int			对应的文章评论id
        user_id		        int			用户id
        be_commented_id	    int			被评论id(对应某条评论)，为 NO_AT 时不传
        comment_text_content  string		追加评论内容
     */
    public static void articleCommentComment(long userId, long articleId, long articleNoteId, long becommentedId, String comment,
                                             RequestResultListener listener, String tag) {
        RequestParams p = new RequestParams("user_id", userId)
                .put("article_id", articleId).put("article_note_id", articleNoteId)
                .put("comment_text_content", comment);
        // A value equal to DoubleComment.NO_AT (-1) leaves be_commented_id out entirely instead of
        // sending -1; any other id, e.g. 57, is sent as be_commented_id=57.
        if (becommentedId != DoubleComment.NO_AT) {
            p.put("be_commented_id", becommentedId);
        }
        RequestManager.post(URL + "articleComment", p, listener, tag);
    }

    /*
        获取心绪
        mind_note_id	int	    心绪id
        user_id         int     当前用户id
     */
    public static void getHundredsOfNote(long mindNoteId, RequestResultListener listener, String tag) {
        // The user id is read from ZZUser.getMe() at call time, so a current user must be
        // available before this is called.
        RequestParams p = new RequestParams("mind_note_id", mindNoteId).put("user_id", ZZUser.getMe().getId());
        RequestManager.post(URL + "getHundredsOfNote", p, listener, tag);
    }

    /*
        增加分享次数
        mind_note_id    int   	NOTE Id（必须）
     */
    public static void addShareCount(long mindNoteId,
                                       RequestResultListener listener, String tag) {
        // Only the note id is sent; no user field is attached.
        RequestParams p = new RequestParams("mind_note_id", mindNoteId);
        RequestManager.post(URL + "addShareCount", p, listener, tag);
    }

    public static void getArticleMindNote(int article_id, long id,
                                          RequestResultListener listener, String tag) {
        // Sends the two values under the field names article_id and id.
        RequestParams p = new RequestParams("article_id", article_id).put("id", id);
        RequestManager.post(URL + "getArticleMindNote", p, listener, tag);
    }

    /*
        删除一个评论
        user_id             int     用户id
        article_id	        int	    文章id
        comment_id          int     指定评论id
     */
    public static void deleteArticleComment(long articleId, long commentId,
                                            RequestResultListener listener, String tag) {
        // The acting user is always the current one from ZZUser.getMe(), so callers pass only the
        // article and comment ids.
        RequestParams p = new RequestParams("user_id", ZZUser.getMe().getId())
                .put("article_id", articleId).put("comment_id", commentId);
        RequestManager.post(URL + "deleteArticleComment", p, listener, tag);
    }

    /**
     * The cast expects aParse to leave the array under "notes" in mData. Each element becomes a
     * DoubleMindNote, and the list replaces the array in the same bean, so callers read mData as a
     * List<DoubleMindNote>. An empty array gives an empty list, and a non-object element makes
     * getJSONObject throw JSONException out of this method.
     */
    public static DataBean parseArticleComment(String json) throws JSONException {
        DataBean bean = aParse(json, "notes");
        JSONArray ja = (JSONArray) bean.mData;
        List<DoubleMindNote> list = new ArrayList<DoubleMindNote>();
        for (int i = 0; i < ja.length(); i++) {
            JSONObject jo = ja.getJSONObject(i);
            DoubleMindNote note = new DoubleMindNote(jo);
            list.add(note);
        }
        bean.mData = list;
        return bean;
    }

    public static DataBean parseAddArticleComment(String json) {
        // The object oParse found under "mind_note" is turned into a DoubleMindNote and stored
        // back in mData for the caller.
        DataBean bean = oParse(json, "mind_note");
        JSONObject jo = (JSONObject) bean.mData;
        DoubleMindNote note = new DoubleMindNote(jo);
        bean.mData = note;
        return bean;
    }

    public static DataBean parseGetHundredsOfNoteData(String json) {
        DataBean bean = oParse(json, "note");
        // Only a bean with mFlag set has its object replaced by a DoubleMindNote; otherwise it is
        // returned as oParse built it, so callers test mFlag before casting mData.
        if (bean.mFlag) {
            JSONObject jo = (JSONObject) bean.mData;
            DoubleMindNote mindNote = new DoubleMindNote(jo);
            bean.mData = mindNote;
        }
        return bean;
    }
}
