/*
 * Shows a share banner and button in a list header, with an invitation ranking below, both filled
 * from one getInvitationTop response. parseInvitation yields a list whose first item is the share
 * info and whose second item is the list of ReadUser rows. onDataLoadOKFromNet keeps the share
 * info for the button and banner and turns each user into one text row. A ReadShareActivity host
 * gets the titled banner template; any other host gets a bare BaseTemplate.
 */
package com.ralneria.zz.events.readactivity.page;

import android.content.Context;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralneria.zz.entity.OfficialActivity;
import com.ralneria.zz.events.fightingactivity.template.ACTTitleBannerTemplate;
import com.ralneria.zz.events.readactivity.activity.ReadShareActivity;
import com.ralneria.zz.events.readactivity.api.ReadAPI;
import com.ralneria.zz.events.readactivity.entity.ReadShareMessageInfo;
import com.ralneria.zz.events.readactivity.entity.ReadUser;
import com.ralneria.zz.uiframework.page.AsyncLoadListViewPage;
import com.ralneria.zz.uiframework.template.BaseTemplate;
import com.ralneria.zz.uiframework.widget.ShareDialog;
import com.ralneria.zz.util.DataBean;
import com.ralneria.zz.util.image.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 现金奖励：分享邀请好友参加读书活动，并列出邀请排行（getInvitationTop）
 */
public class ReadSharePage extends AsyncLoadListViewPage {

    private static final String TAG = "ReadSharePage";

    private int mActivityId;
    // 在父类构造方法里的 addListViewHeader() 中赋值，所以不能有初始值
    private ImageView mShareImage;
    private TextView mShareBtn;
    private ReadShareMessageInfo mShareInfo;

    /**
     * This constructor always asks for the list header.
     */
    public ReadSharePage(Context context) {
        super(context, true);
    }

    public ReadSharePage(ReadShareActivity activity, boolean listViewHeadVisible) {
        super(activity, listViewHeadVisible);
    }

    @Override
    public void analyzeIntent() {
        super.analyzeIntent();
        // The activity id comes under JoinReadPage.ACTIVITY_ID; if it is missing it becomes 0.
        mActivityId = getIntent().getIntExtra(JoinReadPage.ACTIVITY_ID, 0);
    }

    @Override
    public void addListViewHeader() {
        // The header is built in code, with the banner image above the share button. Both are
        // added as a single header view, so data rows start after it.
        LinearLayout header = new LinearLayout(getContext());
        header.setOrientation(LinearLayout.VERTICAL);
        mShareImage = new ImageView(getContext());
        // Keeps the image's aspect ratio when it is scaled.
        mShareImage.setAdjustViewBounds(true);
        header.addView(mShareImage);
        mShareBtn = new TextView(getContext());
        mShareBtn.setText("分享给好友，赚现金奖励");
        header.addView(mShareBtn);
        getListView().addHeaderView(header);
    }

    @Override
    protected void initOthers() {
        super.initOthers();
        // mShareBtn is null if addListViewHeader did not run, so there is no button to wire.
        if (mShareBtn == null) {
            return;
        }
        mShareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The share image and link come from the ranking response, so a tap before that
                // response arrives does nothing.
                if (mShareInfo == null) {
                    return;
                }
                OfficialActivity bookActivity = new OfficialActivity();
                bookActivity.title = "想邀你参加一个奇葩读书活动";
                bookActivity.text = "瘫着看书也能赚钱……";
                bookActivity.picture = mShareInfo.getShareImage();
                bookActivity.url = mShareInfo.getShareUrl();
                new ShareDialog(getContext(), bookActivity, 2).show();
            }
        });
    }

    @Override
    public BaseAdapter createListAdapter() {
        return new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, new ArrayList<String>());
    }

    @Override
    public void loadDataFromNet() {
        super.loadDataFromNet();
        ReadAPI.getInvitationTop(mActivityId, mLoadResultListener, TAG);
    }

    @Override
    public DataBean parseData(String result) {
        return ReadAPI.parseInvitation(result);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onDataLoadOKFromNet(DataBean dataBean) {
        super.onDataLoadOKFromNet(dataBean);
        List<Object> data = (List<Object>) dataBean.mData;
        ArrayAdapter<String> adapter = (ArrayAdapter<String>) getListAdapter();
        adapter.clear();
        // An empty list leaves mShareInfo and the banner as they were and shows no rows.
        if (data.size() > 0) {
            mShareInfo = (ReadShareMessageInfo) data.get(0);
            // Same null case as the share button: without a header there is no image to load into.
            if (mShareImage != null) {
                ImageLoader.loadImage(mShareInfo.getRedImage(), mShareImage);
            }
        }
        if (data.size() > 1) {
            // Ranks count from 1 in list order. A row reads like "1. Reader  邀请3人  ¥6".
            int rank = 1;
            for (ReadUser user : (List<ReadUser>) data.get(1)) {
                adapter.add(rank++ + ". " + user.getNickName() + "  邀请" + user.getInviteNum() + "人  ¥" + user.getInvitePrice());
            }
        }
        refreshListView();
    }

    @Override
    public BaseTemplate createTemplate() {
        // Only a ReadShareActivity host gets the titled banner. Other hosts, such as one built
        // through the Context constructor, get a bare BaseTemplate.
        if (mContext instanceof ReadShareActivity) {
            return new ACTTitleBannerTemplate(getContext(), "现金奖励");
        }
        return new BaseTemplate(getContext());
    }
}
