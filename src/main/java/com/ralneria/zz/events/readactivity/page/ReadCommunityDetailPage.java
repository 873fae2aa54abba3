/*
 * Shows one reading note as a single-row list and loads the activity's share data into the
 * adapter. The note comes from the application's note transporter in initOthers, and onDestroy
 * pushes it back so it is there again after the page closes. The activity id that analyzeIntent
 * reads from the intent is the id sent with the share-content request in initOthers, so that
 * request relies on analyzeIntent running first.
 */
package com.ralneria.zz.events.readactivity.page;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.android.volley.VolleyError;
import com.ralneria.zz.R;
import com.ralneria.zz.ZZApplication;
import com.ralneria.zz.events.fightingactivity.template.ACTTitleBannerTemplate;
import com.ralneria.zz.events.readactivity.adapter.ReadMindNoteAdapter;
import com.ralneria.zz.events.readactivity.api.ReadAPI;
import com.ralneria.zz.events.readactivity.entity.ReadMindNote;
import com.ralneria.zz.events.readactivity.entity.ReadShareMessageInfo;
import com.ralneria.zz.networks.RequestResultListener;
import com.ralneria.zz.uiframework.page.ListViewPage;
import com.ralneria.zz.uiframework.template.BaseTemplate;
import com.ralneria.zz.util.Tool;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ReadCommunityDetailPage extends ListViewPage {
    private static final String TAG = ReadCommunityDetailPage.class.getSimpleName();
    public static final String EXTRA_ACTIVITY_ID = "activity_id";

    private int activityId;
    /**
     * Kept so onDestroy can push it back; when the transporter gives nothing, it stays null and
     * null is pushed.
     */
    private ReadMindNote readMindNote;

    public ReadCommunityDetailPage(Context context) {
        super(context);
    }

    @Override
    public void analyzeIntent() {
        super.analyzeIntent();
        activityId = getIntent().getIntExtra(EXTRA_ACTIVITY_ID, activityId);
        // The result is set to OK as soon as the intent is read, before any note or network data
        // is shown.
        getActivity().setResult(Activity.RESULT_OK);
    }

    @Override
    protected void initView() {
        super.initView();
        getListView().setDivider(null);
    }

    @Override
    public View createHeaderView() {
        View mHeaderView;
        mHeaderView = new View(getContext());
        mHeaderView.setBackgroundColor(getColor(R.color.transparent));
        // The header is only a transparent spacer, 10dp converted to pixels, that sits above the
        // single note.
        mHeaderView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, Tool.dip2px(10)));
        return mHeaderView;
    }

    @Override
    protected void initOthers() {
        super.initOthers();

        // pop takes the note out of the transporter, and onDestroy returns it. The cast of
        // mContext to Activity requires an Activity context.
        readMindNote = ((ZZApplication) ((Activity) mContext).getApplication()).getReadMindNoteTransporter().pop();
        if (readMindNote != null) {
            List<ReadMindNote> curData = new ArrayList<>();
            curData.add(readMindNote);
            // Passing true makes setPageData replace whatever the adapter held with this one note.
            setPageData(curData, true);
        }

        // The share request runs while the note is already shown. A failure is ignored, so the
        // adapter then has no share info.
        ReadAPI.getShareContent(activityId, new RequestResultListener() {
            @Override
            public void requestSuccess(String result) {
                try {
                    // Expects {"data":{"activity":{...}}}. If either object is missing, a
                    // JSONException is printed and no share info is set.
                    JSONObject jo = new JSONObject(result).getJSONObject("data");
                    JSONObject activity = jo.getJSONObject("activity");

                    // optString does not throw for a missing key, so a partial activity object
                    // still yields share info.
                    String bookTitle = activity.optString("book_title");
                    String shareImage = activity.optString("share_image");

                    ((ReadMindNoteAdapter) getListAdapter()).setShareMessageInfo(new ReadShareMessageInfo(shareImage, bookTitle));

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void requestError(VolleyError e) {

            }
        }, TAG);
    }

    /**
     * Appends only when the adapter already has items and clearOldData is false; otherwise it
     * replaces the list. For example, an adapter holding 2 notes with clearOldData false ends with
     * 3.
     */
    private void setPageData(List<ReadMindNote> data, boolean clearOldData) {
        List<ReadMindNote> curData = ((ReadMindNoteAdapter) getListAdapter()).getData();
        if (curData != null && curData.size() != 0 && !clearOldData) {
            curData.addAll(data);
        } else {
            ((ReadMindNoteAdapter) getListAdapter()).setData(data);
        }
        refreshListView();
    }

    @Override
    public BaseAdapter createListAdapter() {
        return new ReadMindNoteAdapter(getContext(), true, false, TAG);
    }

    @Override
    public BaseTemplate createTemplate() {
        return new ACTTitleBannerTemplate(getContext(), "详情");
    }

    @Override
    public void onDestroy() {
        ((ZZApplication) ((Activity) mContext).getApplication()).getReadMindNoteTransporter().push(readMindNote);
        super.onDestroy();
    }
}
