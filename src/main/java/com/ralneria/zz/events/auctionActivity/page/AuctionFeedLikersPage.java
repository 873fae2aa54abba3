/*
 * Lists the users who liked a note, under a title banner. When the intent carries a note id, the
 * list is loaded from the network; without one, initView takes a list popped from the
 * application's feed-likers transporter and shows it without any request. Tapping a user other
 * than the current one opens their home page for a result, and a result with code 2 updates that
 * user in the adapter.
 */
package com.ralneria.zz.events.auctionActivity.page;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.ralneria.zz.R;
import com.ralneria.zz.activity.UserHPActivity;
import com.ralneria.zz.entity.ZZUser;
import com.ralneria.zz.events.auctionActivity.api.AuctionAPI;
import com.ralneria.zz.uiframework.page.AsyncLoadListViewPage;
import com.ralneria.zz.uiframework.template.BaseTemplate;
import com.ralneria.zz.uiframework.template.TitleBannerTemplate;
import com.ralneria.zz.util.DataBean;
import com.ralneria.zz.widget.adapter.UserAdapter;

import java.util.List;

public class AuctionFeedLikersPage extends AsyncLoadListViewPage {

    private static final String TAG = "AuctionFeedLikersPage";
    private long mindNoteId;

    public AuctionFeedLikersPage(Context context, boolean addFootLoading) {
        super(context, addFootLoading);
    }

    public static final String EXTRA_MING_NOTE_ID = "mind_note_id";

    @Override
    public void analyzeIntent() {
        super.analyzeIntent();
        // The default -1 means the intent carried no id, which switches the page to the
        // transporter list.
        mindNoteId = getIntent().getLongExtra(EXTRA_MING_NOTE_ID, -1);
    }

    @Override
    public BaseAdapter createListAdapter() {
        return new UserAdapter(getContext(), true, TAG);
    }

    @Override
    public DataBean parseData(String content) {
        return AuctionAPI.parseLikersList(content);
    }

    @Override
    protected void initView() {
        super.initView();
        getListView().setDivider(null);
        // Without a note id no request is made, so the loading bar is hidden and the list is shown
        // here directly.
        if (mindNoteId == -1) {
            ((UserAdapter) getListAdapter()).setData(getApplication().getFeedLikersTransporter().pop());
            setLoadingBarVisibility(View.INVISIBLE);
            getListView().setVisibility(View.VISIBLE);
            refreshListView();
        }
    }

    @Override
    protected void initOthers() {
        super.initOthers();
        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions include header views, so the header count is subtracted to get
                // the adapter index. Tapping the current user's own row does nothing.
                ZZUser user = ((UserAdapter) getListAdapter()).getItem(position - getListView().getHeaderViewsCount());
                if (user.getId() != ZZUser.getMe().getId()) {
                    Intent intent = new Intent(getContext(), UserHPActivity.class);
                    intent.putExtra("extra_user_string", user.toString());
                    intent.putExtra("extra_user_sync", false);
                    getActivity().startActivityForResult(intent, 1);
                }
            }
        });
    }

    @Override
    public void loadDataFromNet() {
        super.loadDataFromNet();
        // Without an id, super still runs but no request is sent.
        if (mindNoteId != -1) {
            AuctionAPI.getActivityPropsList(mindNoteId, mLoadResultListener, TAG);
        }
    }

    @Override
    public void onDataLoadOKFromNet(DataBean dataBean) {
        super.onDataLoadOKFromNet(dataBean);
        if (dataBean.mFlag) {
            List<ZZUser> userList = (List<ZZUser>) dataBean.mData;
            // A null or empty list keeps the existing adapter data and only refreshes the view.
            if (userList != null && userList.size() > 0) {
                ((UserAdapter) getListAdapter()).setData(userList);
                refreshListView();
            } else {
                refreshListView();
            }
        }
    }

    @Override
    public BaseTemplate createTemplate() {
        return new TitleBannerTemplate(getContext(), getString(R.string.likers_list));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Matches request code 1 from the item click. Result code 2 carries an updated user
        // string, which is parsed and passed to the adapter's updateData.
        if (requestCode == 1 && resultCode == 2) {
            ZZUser user = ZZUser.fromString(data.getStringExtra("extra_user_string"));
            ((UserAdapter) getListAdapter()).updateData(user);
        }
    }

}
