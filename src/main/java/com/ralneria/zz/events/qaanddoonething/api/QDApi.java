/*
 * Exposes the article endpoints as static calls that build a RequestParams and post it to URL plus
 * a method name through RequestManager, with the reply going to the listener. Static parsers then
 * turn the reply JSON into DataBean results. The inherited helpers aParse, oParse and parse first
 * put the named raw JSON into bean.mData, and each parser here replaces that with QDArticle or
 * QDMindNote values. Three of the four parsers catch and log errors and still return the bean;
 * parseAddNote lets them propagate.
 */
package com.ralneria.zz.events.qaanddoonething.api;

import com.ralneria.zz.api.API;
import com.ralneria.zz.entity.ZZUser;
import com.ralneria.zz.events.qaanddoonething.entity.QDArticle;
import com.ralneria.zz.events.qaanddoonething.entity.QDComment;
import com.ralneria.zz.events.qaanddoonething.entity.QDMindNote;
import com.ralneria.zz.networks.RequestManager;
import com.ralneria.zz.networks.RequestParams;
import com.ralneria.zz.networks.RequestResultListener;
import com.ralneria.zz.util.DataBean;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class QDApi extends API {

    public static final long START_ID_FOR_FEEDS = -1;
    /**
     * Every request method below appends its endpoint name to this base.
     */
    private static final String URL = "http://api.app.example/v2.php/Article/";

    public static void articleHomePage(long user_id, long article_id, int article_type, RequestResultListener listener, String tag) {
        RequestParams params = new RequestParams("user_id", user_id)
                .put("article_id", article_id)
                .put("article_type", article_type);
        RequestManager.post(URL + "articleHomePage", params, listener, tag);
    }

    public static void listArticleNotesByTime(long next_id, long user_id, long article_id, RequestResultListener listener, String tag) {
        RequestParams params = new RequestParams("user_id", user_id)
                .put("article_id", article_id)
                .put("next_id", next_id);

        RequestManager.post(URL + "listArticleNotesByTime", params, listener, tag);
    }

    /**
     * dd_id goes out under the key article_note_id; cancelArticleNoteProp sends the same three
     * fields to a different endpoint.
     */
    public static void propArticleNote(long user_id, long article_id, long dd_id, RequestResultListener listener, String tag) {
        RequestParams params = new RequestParams("user_id", user_id)
                .put("article_id", article_id)
                .put("article_note_id", dd_id);
        RequestManager.post(URL + "propArticleNote", params, listener, tag);
    }

    public static void cancelArticleNoteProp(long user_id, long article_id, long dd_id, RequestResultListener listener, String tag) {
        RequestParams params = new RequestParams("user_id", user_id)
                .put("article_id", article_id)
                .put("article_note_id", dd_id);
        RequestManager.post(URL + "cancelArticleNoteProp", params, listener, tag);
    }

    /**
     * Text-only variant with a null tag; note_type is sent under the key article_type.
     */
    public static void addArticleNote(long user_id, long article_id, int note_type, String mind_note, RequestResultListener listener) {
        RequestParams params = new RequestParams("user_id", user_id)
                .put("article_id", article_id)
                .put("mind_note", mind_note)
                .put("article_type", note_type);
        RequestManager.post(URL + "addArticleNote", params, listener, null);
    }

    /**
     * Passes mind_pic to RequestManager under the name mind_pic. The four crop fields are sent
     * only when crop_width is positive, so crop_width 0 with crop_x 10 drops crop_x as well, and
     * only the four base fields go out.
     */
    public static void addArticleNote(long user_id, long article_id, int article_type, String mind_note, File mind_pic,
                                 int crop_x, int crop_y, int crop_width, int crop_height, RequestResultListener listener) {
        RequestParams params = new RequestParams();
        if(crop_width > 0){
            params.put("user_id", user_id);
            params.put("article_id", article_id);
            params.put("article_type", article_type);
            params.put("mind_note", mind_note);
            params.put("crop_x", crop_x);
            params.put("crop_y", crop_y);
            params.put("crop_width", crop_width);
            params.put("crop_height", crop_height);
        }else{
            params.put("user_id", user_id);
            params.put("article_id", article_id);
            params.put("mind_note", mind_note);
            params.put("article_type", article_type);
        }
        RequestManager.post(URL + "addArticleNote", params, "mind_pic", mind_pic, listener, null);
    }

    public static void addArticleRecord(long user_id, int article_type,
                                        String article_title, String article_desc, RequestResultListener listener,
                                        String tag) {
        RequestParams params = new RequestParams("user_id", user_id)
                .put("article_type", article_type)
                .put("article_title", article_title)
                .put("article_desc", article_desc);

        // Posts to the same addArticle endpoint as addArticleQuestion; this one sends article_desc
        // where the other sends habit_name.
        RequestManager.post(URL + "addArticle", params, listener, tag);
    }

    public static void addArticleQuestion(long user_id, int article_type,
                                        String article_title,String habit_name, RequestResultListener listener,
                                        String tag){
        RequestParams params = new RequestParams("user_id", user_id)
                .put("article_type", article_type)
                .put("article_title", article_title)
                .put("habit_name", habit_name);

        RequestManager.post(URL + "addArticle", params, listener, tag);
    }

    public static void listArticleHistory(long next_id, int article_type, RequestResultListener listener,
                                          String tag){
        // The user id is read from ZZUser.getMe() rather than passed in as in the other calls.
        RequestParams params = new RequestParams("user_id", ZZUser.getMe().getId())
                .put("article_type", article_type)
                .put("next_id", next_id);
        RequestManager.post(URL + "listArticleHistory", params, listener, tag);
    }

    /**
     * article_comment_id is sent as article_note_id and mind_note as comment_text_content.
     * be_commented_id is added only when be_comment_id differs from QDComment.NO_AT (-1), so a
     * top-level comment passes NO_AT.
     */
    public static void articleComment(long user_id,  long article_id, long article_comment_id, long be_comment_id, String mind_note, RequestResultListener listener, String tag) {
        RequestParams params = new RequestParams("user_id", user_id)
                .put("article_id", article_id)
                .put("article_note_id",article_comment_id)
                .put("comment_text_content", mind_note);
        if (be_comment_id != QDComment.NO_AT) {
            params.put("be_commented_id", be_comment_id);
        }

        RequestManager.post(URL + "articleComment", params, listener, tag);
    }

    public static void deleteArticleNote(long user_id,  long article_id, long article_comment_id, RequestResultListener listener, String tag) {
        RequestParams params = new RequestParams("user_id", user_id)
                .put("article_id", article_id)
                .put("article_note_id",article_comment_id);
        RequestManager.post(URL + "deleteArticleNote", params, listener, tag);
    }

    public static void deleteArticleComment(long user_id,  long article_id, long comment_id, RequestResultListener listener, String tag) {
        RequestParams params = new RequestParams("user_id", user_id)
                .put("article_id", article_id)
                .put("comment_id",comment_id);
        RequestManager.post(URL + "deleteArticleComment", params, listener, tag);
    }


    public static DataBean parseArticleComment(String json) {
        // aParse leaves the notes array in mData; each element becomes a QDMindNote and the list
        // replaces it. If mData is not an array, the cast or loop throws, the error is logged, and
        // the bean keeps its raw mData.
        DataBean bean = aParse(json, "notes");
        try {
            JSONArray notesJa = (JSONArray) bean.mData;
            List<QDMindNote> noteList = new ArrayList<QDMindNote>();
            for (int i = 0; i < notesJa.length(); i++) {
                JSONObject mindNoteJo = notesJa.getJSONObject(i);
                QDMindNote doubleMindNote = new QDMindNote(mindNoteJo);
                noteList.add(doubleMindNote);
            }

            bean.mData = noteList;
        }catch(Exception e){
            e.printStackTrace();
        }

        return bean;
    }


    public static DataBean parseTopicAndPopular(String json) {

        String[] keys = {"article", "notes"};
        // 0: object, 1: array
        Integer[] types = {0, 1};

        // parse returns a two-element list in key order: the article object at 0, the notes array
        // at 1.
        DataBean bean = parse(json, keys, types);
        // The result is flat: index 0 holds the QDArticle, followed by one QDMindNote per note.
        // For example, an article with 3 notes gives a list of 4. After an exception the list
        // keeps whatever was added before it, possibly nothing, and still replaces mData.
        List<Object> list = new ArrayList<Object>();
        try{
            List<Object> dataList = (List<Object>) bean.mData;
            JSONObject jo = (JSONObject) dataList.get(0);
            JSONArray ja = (JSONArray) dataList.get(1);

            QDArticle article = new QDArticle(jo);
            list.add(article);

            List<QDMindNote> qdMindNoteList = new ArrayList<QDMindNote>();
            for (int i = 0; i < ja.length(); i++) {
                JSONObject jo1 = ja.getJSONObject(i);
                QDMindNote qdMindNote = new QDMindNote(jo1);
                qdMindNoteList.add(qdMindNote);
            }
            list.addAll(qdMindNoteList);

        }catch(Exception e){
            e.printStackTrace();
        }

        bean.mData = list;
        return bean;
    }

    public static DataBean parseAddNote(String json){
        // This parser has no try, so a bad cast or JSON error reaches the caller.
        DataBean bean = oParse(json,"mind_note");
        JSONObject jo = (JSONObject) bean.mData;
        QDMindNote mindNote = new QDMindNote(jo);
        bean.mData = mindNote;
        return bean;
    }

    public static DataBean parseArticle(String json){
        DataBean bean = aParse(json, "articles");
        List<QDArticle> articleList = new ArrayList<QDArticle>();
        // Only a bean with mFlag set is converted; otherwise mData stays as aParse left it. If an
        // element fails mid-array, the articles parsed before it are kept.
        if (bean.mFlag){
            try {
                JSONArray ja = (JSONArray) bean.mData;
                for (int i = 0; i < ja.length(); i++) {
                    JSONObject jo = ja.getJSONObject(i);
                    QDArticle article = new QDArticle(jo);
                    articleList.add(article);
                }
            } catch (Exception e){
                e.printStackTrace();
            }

            bean.mData = articleList;
        }

        return bean;
    }
}
