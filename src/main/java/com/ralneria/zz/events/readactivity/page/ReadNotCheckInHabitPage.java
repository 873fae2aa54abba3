/*
 * Lists the habits not checked in today. Tapping one opens the note screen with that habit, the
 * activity id and the reading note to sync. loadDataFromNet starts two independent requests. The
 * habit list goes through the base page's listener into parseData and onDataLoadOKFromNet. The
 * sync note request fills mSyncNote itself. A tap does nothing useful until the note has arrived.
 */
package com.ralneria.zz.events.readactivity.page;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;

import com.android.volley.VolleyError;
import com.ralneria.zz.events.readactivity.activity.ReadRecordNoteActivity;
import com.ralneria.zz.events.readactivity.api.ReadAPI;
import com.ralneria.zz.events.readactivity.entity.ReadMyHabit;
import com.ralneria.zz.events.readactivity.entity.ReadSyncNote;
import com.ralneria.zz.networks.RequestResultListener;
import com.ralneria.zz.uiframework.page.AsyncLoadListViewPage;
import com.ralneria.zz.uiframework.template.BaseTemplate;
import com.ralneria.zz.uiframework.template.TitleBannerTemplate;
import com.ralneria.zz.util.DataBean;
import com.ralneria.zz.util.Tool;

import java.util.ArrayList;
import java.util.List;

/**
 * 读完后选一个今天还没打卡的习惯，把读书心得同步为该习惯的打卡（ReadRecordPage2）
 */
public class ReadNotCheckInHabitPage extends AsyncLoadListViewPage {

    private static final String TAG = "ReadNotCheckInHabitPage";

    private int mActivityId;
    /**
     * Kept in the same order as the adapter rows, so a row position minus the header count indexes
     * it.
     */
    private List<ReadMyHabit> mHabits;
    private ReadSyncNote mSyncNote;
    /**
     * Lets a tap tell a failed note request, which should be retried, apart from one still in
     * flight, which should not be sent twice.
     */
    private boolean mSyncNoteLoadFailed;

    public ReadNotCheckInHabitPage(Context context, boolean listViewHeadVisible) {
        super(context, listViewHeadVisible);
    }

    @Override
    public void analyzeIntent() {
        super.analyzeIntent();
        mActivityId = getIntent().getIntExtra(ReadCommunityPagerPage.EXTRA_ACTIVITY_ID, 0);
    }

    @Override
    public BaseAdapter createListAdapter() {
        // Rows hold only habit names; the ReadMyHabit objects stay in mHabits.
        return new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, new ArrayList<String>());
    }

    @Override
    protected void initOthers() {
        super.initOthers();
        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mSyncNote == null) {
                    if (mSyncNoteLoadFailed) {
                        // Retries only after a failure, so taps during an in-flight request do not
                        // start duplicate requests.
                        loadSyncNote();
                    }
                    Tool.showToast("正在获取读书信息，请稍候");
                    return;
                }
                Intent intent = new Intent(getActivity(), ReadRecordNoteActivity.class);
                // Header rows take the first positions, so the header count is subtracted. With
                // one header, tapping the first habit gives position 1 and index 0.
                intent.putExtra(ReadRecordPage2.EXTRA_HABIT, mHabits.get(position - getListView().getHeaderViewsCount()));
                intent.putExtra(ReadRecordPage2.EXTRA_ACTIVITY_ID, mActivityId);
                intent.putExtra(ReadRecordPage2.EXTRA_SYNC_NOTE_CONTENT, mSyncNote);
                getActivity().startActivity(intent);
            }
        });
    }

    @Override
    public void loadDataFromNet() {
        super.loadDataFromNet();
        ReadAPI.getTodayNotCheckInHabit(mLoadResultListener, TAG);
        loadSyncNote();
    }

    private void loadSyncNote() {
        // Reset before each attempt, so the flag reflects only the latest request.
        mSyncNoteLoadFailed = false;
        ReadAPI.getSyncNoteInfo(mActivityId, new RequestResultListener() {
            @Override
            public void requestSuccess(String response) {
                DataBean bean = ReadAPI.parseSyncNoteInfo(response);
                // Only a response with mFlag set stores the note; otherwise mSyncNote keeps its
                // previous value.
                if (bean.mFlag) {
                    mSyncNote = (ReadSyncNote) bean.mData;
                }
            }

            @Override
            public void requestError(VolleyError error) {
                mSyncNoteLoadFailed = true;
            }
        }, TAG);
    }

    @Override
    public DataBean parseData(String result) {
        return ReadAPI.parseTodayNotCheckInHabit(result);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onDataLoadOKFromNet(DataBean dataBean) {
        super.onDataLoadOKFromNet(dataBean);
        // mData is the habit list produced by parseTodayNotCheckInHabit. The adapter rows are
        // rebuilt from it in the same order.
        mHabits = (List<ReadMyHabit>) dataBean.mData;
        ArrayAdapter<String> adapter = (ArrayAdapter<String>) getListAdapter();
        // Cleared first, so a reload replaces the rows instead of adding to them.
        adapter.clear();
        for (ReadMyHabit habit : mHabits) {
            adapter.add(habit.getName());
        }
        refreshListView();
    }

    @Override
    public BaseTemplate createTemplate() {
        return new TitleBannerTemplate(getContext(), "同步到今天未打卡的习惯");
    }
}
