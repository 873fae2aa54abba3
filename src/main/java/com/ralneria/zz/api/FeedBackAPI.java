/*
 * Sends user feedback to the backend: bug reports, bug screenshots, suggestions and a plain-text
 * feedback message. The first three build an OkHttp multipart form and enqueue it on one shared
 * client. They return at once, and the outcome arrives later on the caller's Callback on an OkHttp
 * worker thread. sendFeedBack instead goes through RequestManager with a result listener and a
 * tag. Every call except the screenshot upload reads the current user's id from ZZUser.getMe(), so
 * a user must be set first.
 */
package com.ralneria.zz.api;

import android.os.Build;
import android.text.TextUtils;

import com.ralneria.zz.entity.ZZUser;
import com.ralneria.zz.mine.feedback.BugRecordData;
import com.ralneria.zz.networks.RequestManager;
import com.ralneria.zz.networks.RequestParams;
import com.ralneria.zz.networks.RequestResultListener;

import java.io.File;
import java.net.FileNameMap;
import java.net.URLConnection;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public class FeedBackAPI extends API {
    /**
     * Base address for the feedback endpoints; each method appends its action name, e.g. URL +
     * "addBug".
     */
    protected static final String URL = "http://api.habits.example/app/v2.php/Feedback/";

    private FeedBackAPI() {

    }

    /**
     * One client is shared by every multipart call here, so its connection pool and the
     * OkHttpStack.REWRITE interceptor apply to all of them. Each timeout is 1000 minutes, so a
     * slow image upload is not cut off early.
     */
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(1000, TimeUnit.MINUTES)
            .readTimeout(1000, TimeUnit.MINUTES)
            .writeTimeout(1000, TimeUnit.MINUTES)
            .addInterceptor(com.ralneria.zz.networks.OkHttpStack.REWRITE)
            .build();

    /**
     * fileSrc may be null, in which case no image fields are sent. When it is non-null it must
     * hold at least three entries, since indexes 0 to 2 are read, and empty entries are skipped.
     * The strings go in as plain text fields, not file parts.
     */
    public static void addBug(BugRecordData bugRecordData, String[] fileSrc, Callback callback) {
        MultipartBody.Builder build = new MultipartBody.Builder();
        build.setType(MultipartBody.FORM);
        // Device tag appended to the bug text, e.g. "#ModelX,23,6.0". When the bug string is empty
        // or null, content is just this tag.
        String handSetInfo = "#" + Build.MODEL + "," + Build.VERSION.SDK + "," + Build.VERSION.RELEASE;
        build.addFormDataPart("user_id", ZZUser.getMe().getId() + "")
                .addFormDataPart("times", bugRecordData.getQuestion01() + "")
                .addFormDataPart("network", bugRecordData.getQuestion02() + "")
                .addFormDataPart("content", (TextUtils.isEmpty(bugRecordData.getBugString()) ? "" : bugRecordData.getBugString()) + handSetInfo);
        if (fileSrc != null) {
            if (!TextUtils.isEmpty(fileSrc[0])) {
                build.addFormDataPart("image1", fileSrc[0]);
            }
            if (!TextUtils.isEmpty(fileSrc[1])) {
                build.addFormDataPart("image2", fileSrc[1]);
            }
            if (!TextUtils.isEmpty(fileSrc[2])) {
                build.addFormDataPart("image3", fileSrc[2]);
            }
        }
        // enqueue runs the request asynchronously, so this method never blocks and never throws
        // for network errors; failures reach callback.onFailure.
        Request request = new Request.Builder().url(URL + "addBug").post(build.build()).build();
        Call call = client.newCall(request);
        call.enqueue(callback);
    }

    /**
     * Each of the three paths is optional: a null path or a missing file adds no part. If all
     * three are absent, the form is posted with no parts.
     */
    public static void uploadBugImg(BugRecordData bugRecordData, Callback callback) {
        MultipartBody.Builder buider = new MultipartBody.Builder();
        buider.setType(MultipartBody.FORM);

        if (bugRecordData.getFilePath01() != null) {
            File imgFile = new File(bugRecordData.getFilePath01());
            if (imgFile.exists()) {
                String imgName = imgFile.getName();
                // The Content-Disposition header is written by hand so the part carries the field
                // name image1 and the file's own name as filename.
                Headers headers = Headers.of("Content-Disposition", "form-data; name=\"image1\";filename=\"" + imgName + "\"");
                buider.addPart(headers, RequestBody.create(MediaType.parse(guessMimeType(imgFile.getName())), imgFile));
            }
        }

        if (bugRecordData.getFilePath02() != null) {
            File imgFile = new File(bugRecordData.getFilePath02());
            if (imgFile.exists()) {
                String imgName = imgFile.getName();
                Headers headers = Headers.of("Content-Disposition", "form-data; name=\"image2\";filename=\"" + imgName + "\"");
                buider.addPart(headers, RequestBody.create(MediaType.parse(guessMimeType(imgFile.getName())), imgFile));
            }
        }

        if (bugRecordData.getFilePath03() != null) {
            File imgFile = new File(bugRecordData.getFilePath03());
            if (imgFile.exists()) {
                String imgName = imgFile.getName();
                Headers headers = Headers.of("Content-Disposition", "form-data; name=\"image3\";filename=\"" + imgName + "\"");
                buider.addPart(headers, RequestBody.create(MediaType.parse(guessMimeType(imgFile.getName())), imgFile));
            }
        }

        // This upload goes to a different controller path than URL, so it does not use the URL
        // constant.
        Request request = new Request.Builder().url("http://api.habits.example/app/v2.php/MindNote/uploadBugImg").post(buider.build()).build();
        Call call = client.newCall(request);
        call.enqueue(callback);
    }

    /**
     * Sends the two answers as check_in_times and necessary. A null or empty profession becomes
     * "", and the content gets the same device tag as addBug.
     */
    public static void addSuggestion(BugRecordData bugRecordData, Callback callback) {
        MultipartBody.Builder buider = new MultipartBody.Builder();
        String handSetInfo = "#" + Build.MODEL + "," + Build.VERSION.SDK + "," + Build.VERSION.RELEASE;
        buider.setType(MultipartBody.FORM);
        buider.addFormDataPart("user_id", ZZUser.getMe().getId() + "")
                .addFormDataPart("check_in_times", bugRecordData.getQuestion01() + "")
                .addFormDataPart("necessary", bugRecordData.getQuestion02() + "")
                .addFormDataPart("profession", TextUtils.isEmpty(bugRecordData.getQuestion()) ? "" : bugRecordData.getQuestion())
                .addFormDataPart("content", (TextUtils.isEmpty(bugRecordData.getBugString()) ? "" : bugRecordData.getBugString()) + handSetInfo);
        Request request = new Request.Builder().url(URL + "addSuggestion").post(buider.build()).build();
        Call call = client.newCall(request);
        call.enqueue(callback);
    }


    /**
     * Looks up a content type from the file name's extension. A name the platform map does not
     * recognise yields null, which falls back to application/octet-stream, so MediaType.parse
     * always gets a value.
     */
    private static String guessMimeType(String path) {
        FileNameMap fileNameMap = URLConnection.getFileNameMap();
        String contentTypeFor = fileNameMap.getContentTypeFor(path);
        if (contentTypeFor == null) {
            contentTypeFor = "application/octet-stream";
        }
        return contentTypeFor;
    }

    /**
     * Uses RequestManager rather than the shared OkHttp client, so the result comes through
     * requestResultListener, and tag is passed through to RequestManager.
     */
    public static void sendFeedBack(String feedback, String contact, RequestResultListener requestResultListener, String tag) {
        RequestParams params = new RequestParams("user_id", ZZUser.getMe().getId()).put("feedback_text_content", feedback)
                .put("feed_back_contact", contact);
        RequestManager.post(URL + "add", params, requestResultListener, tag);
    }
}
