/*
 * Shows one mind note as a single-item list and fetches share details for the activity; the note
 * is handed over through the application's SpokenMindNote transporter. initOthers pops the note,
 * puts it in the adapter and asks SpokenAPI for the share content, which is then set on the same
 * adapter. onDestroy pushes the note back. The result is set to RESULT_OK as soon as the intent is
 * read, so the caller sees it on any exit.
 */
package com.ralneria.zz.events.spokenactivity.page;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.android.volley.VolleyError;
import com.ralneria.zz.R;
import com.ralneria.zz.ZZApplication;
import com.ralneria.zz.events.fightingactivity.template.ACTTitleBannerTemplate;
import com.ralneria.zz.events.spokenactivity.adapter.SpokenMindNoteAdapter;
import com.ralneria.zz.events.spokenactivity.api.SpokenAPI;
import com.ralneria.zz.events.spokenactivity.entity.SpokenMindNote;
import com.ralneria.zz.events.spokenactivity.entity.SpokenShareMessageInfo;
import com.ralneria.zz.networks.RequestResultListener;
import com.ralneria.zz.uiframework.page.ListViewPage;
import com.ralneria.zz.uiframework.template.BaseTemplate;
import com.ralneria.zz.util.Tool;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SpokenCommunityDetailPage extends ListViewPage {

    public static final String EXTRA_ACTIVITY_ID = "activity_id";

    private static final String TAG = "ReadCommunityDetailPage";

    private int activityId;

    private SpokenMindNote spokenMindNote;

    public SpokenCommunityDetailPage(Context context) {
        super(context);
    }

    @Override
    public void analyzeIntent() {
        super.analyzeIntent();

        // The fallback is the field's current value, which is 0 at this point.
        activityId = getIntent().getIntExtra(EXTRA_ACTIVITY_ID, activityId);

        getActivity().setResult(Activity.RESULT_OK);
    }

    @Override
    protected void initView() {
        super.initView();

        getListView().setDivider(null);
    }

    @Override
    public View createHeaderView() {
        // A transparent spacer, 10dp high, above the first item.
        View mHeaderView = new View(getContext());
        mHeaderView.setBackgroundColor(getColor(R.color.transparent));
        mHeaderView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, Tool.dip2px(10)));
        return mHeaderView;
    }

    @Override
    protected void initOthers() {
        super.initOthers();

        // The note is popped here and pushed back in onDestroy, so the transporter gets back
        // whatever this page took, null included when nothing was there.
        spokenMindNote = ((ZZApplication) ((Activity) mContext).getApplication()).getSpokenMindNoteTransporter().pop();
        // With no note, the list keeps whatever the adapter started with.
        if (spokenMindNote != null) {
            List<SpokenMindNote> curData = new ArrayList<SpokenMindNote>();
            curData.add(spokenMindNote);
            setPageData(curData, true);
        }


        SpokenAPI.getShareContent(activityId, new RequestResultListener() {
            @Override
            public void requestSuccess(String json) {

                try {
                    JSONObject jo = new JSONObject(json);
                    // data and activity must be present: if either is missing, getJSONObject
                    // throws, the exception is printed and no share info is set. book_title and
                    // share_image may be absent and then become empty strings.
                    JSONObject jsonObject = jo.getJSONObject("data");
                    JSONObject activityObject = jsonObject.getJSONObject("activity");
                    String bookTitle = activityObject.optString("book_title");
                    String shareImage = activityObject.optString("share_image");
                    ((SpokenMindNoteAdapter) getListAdapter()).setShareMessageInfo(new SpokenShareMessageInfo(shareImage, bookTitle));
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
     * Replaces the adapter's list when it is null or empty, or when refresh is true; otherwise it
     * appends. The one call here passes true, so the popped note replaces any current data.
     */
    private void setPageData(List<SpokenMindNote> data, boolean refresh) {
        List<SpokenMindNote> curData = ((SpokenMindNoteAdapter) getListAdapter()).getData();
        if (curData == null || curData.size() == 0 || refresh) {
            ((SpokenMindNoteAdapter) getListAdapter()).setData(data);
        } else
            curData.addAll(data);
        refreshListView();
    }

    @Override
    public BaseAdapter createListAdapter() {
        // The same TAG is given to this adapter and to the share-content request.
        return new SpokenMindNoteAdapter(getContext(), true, false, TAG);
    }

    @Override
    public BaseTemplate createTemplate() {
        return new ACTTitleBannerTemplate(getContext(), "详情");
    }

    @Override
    public void onDestroy() {
        ((ZZApplication) ((Activity) mContext).getApplication()).getSpokenMindNoteTransporter().push(spokenMindNote);
        super.onDestroy();
    }

}
