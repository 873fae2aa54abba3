/*
 * Shows an activity's works in a list below a header view that holds the works count and an
 * empty-state text, and whose hot-tab click asks the listener to switch to page 1. Refresh, first
 * load and load-more all go through syncLoad with the cursor mNextId, and each of their success
 * callbacks hands the parsed list to setPageData, which replaces or appends the adapter data and
 * moves the cursor forward. Posting starts in onActivityResult and goes through addAuctionNote,
 * which uploads the note with the stored crop data. An upload that succeeds goes through
 * recordSuccess and addNewData back into setPageData, and a failure goes to recordError. Refreshes
 * and send progress are reported through mOnDataChangeListener.
 */
package com.ralneria.zz.events.auctionActivity.page;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.ralneria.zz.api.MindNoteAPI;
import com.ralneria.zz.entity.ZZUser;
import com.ralneria.zz.events.auctionActivity.adapter.AuctionMindNoteAdapter;
import com.ralneria.zz.events.auctionActivity.api.AuctionAPI;
import com.ralneria.zz.events.auctionActivity.entity.AuctionCommunityInfo;
import com.ralneria.zz.events.auctionActivity.entity.AuctionMindNote;
import com.ralneria.zz.events.auctionActivity.widget.AuctionCommunityPagerHeaderView;
import com.ralneria.zz.networks.RequestResultListener;
import com.ralneria.zz.page.checkin.CheckInParams;
import com.ralneria.zz.uiframework.page.AsyncLoadBetterListViewPage;
import com.ralneria.zz.uiframework.template.BaseTemplate;
import com.ralneria.zz.uiframework.widget.BaseListView;
import com.ralneria.zz.util.DataBean;
import com.ralneria.zz.util.FileTool;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.sample.CropImageData;

/**
 * 作品页
 */
public class AuctionCommunityNewPage extends AsyncLoadBetterListViewPage{
    private static final String TAG = "AuctionCommunityNewPage";
    private AuctionCommunityPagerHeaderView headerView;
    private AuctionCommunityPagerPage.OnDataChangeListener mOnDataChangeListener;
    /**
     * Cursor sent with every list request. It is -1 before the first page and again after each
     * refresh, and once a page arrives it becomes that page's last id minus one.
     */
    private long mNextId = -1;
    private int activityId; //活动ID
    /**
     * Crop result from the most recent record-page result. addAuctionNote and its upload callback
     * both read this field, so a later result replaces what an upload still in flight sees.
     */
    private CropImageData mCropImageData;
    /**
     * Screen y of the header's activity layout, captured once after the first layout that
     * succeeds.
     */
    private int mChildPosition;

    public AuctionCommunityNewPage(Context context, int actId) {
        super(context, true);
        activityId = actId;
    }

    public void setOnDataChangeListener(AuctionCommunityPagerPage.OnDataChangeListener dcListener) {
        this.mOnDataChangeListener = dcListener;
    }

    //给页面添加滑动监听
    public void setOnSlidingListener(BaseListView.OnSlidingListener slidingListener) {
        getListView().setOnSlidingListener(slidingListener, false);
    }

    //给每一页添加删除的监听
    public void setOnDeleteNoteListener(AuctionMindNoteAdapter.OnDeleteNoteListener deleteNoteListener){
        // The cast holds because createListAdapter always returns an AuctionMindNoteAdapter, so
        // the adapter must already exist when this is called.
        AuctionMindNoteAdapter mndNoteAdapter = (AuctionMindNoteAdapter) getListAdapter();
        mndNoteAdapter.setOnDeleteNoteListener(deleteNoteListener);
    }

    @Override
    public void addListViewHeader() {
        super.addListViewHeader();
        //添加HeaderView
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT);
        headerView = new AuctionCommunityPagerHeaderView(getContext());
        headerView.setLayoutParams(params);
        getListView().addHeaderView(headerView);
        headerView.setSelectPage(0);
        // The listener removes itself only after a successful read, so mChildPosition keeps the
        // first layout's position. If getLocationOnScreen throws, the listener stays and tries
        // again on the next layout.
        final ViewTreeObserver vto = headerView.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                try {
                    int[] location = new int[2];
                    headerView.getmActLayout().getLocationOnScreen(location);
                    mChildPosition = location[1];
                    headerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        headerView.setLoadingVisibility(View.GONE);
    }

    @Override
    protected void initView() {
        super.initView();
        getListView().setDivider(null);

        // headerView is assigned in addListViewHeader, so that method must have run before this
        // line or it throws NullPointerException.
        headerView.setOnHotClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnDataChangeListener != null) {
                    mOnDataChangeListener.onChangePage(1);
                }
            }
        });
    }

    //返回头部活动布局首次布局时在屏幕上的纵坐标
    public int getChildPosition() {
        return mChildPosition;
    }

    //移动到作品页顶部
    public void moveToTop() {
        getListView().smoothScrollToPosition(0, 0);
    }

    /**
     * Returns how far the activity layout sits above startY. For example, a layout at screen y 150
     * with startY 200 gives 50, while a layout at or below startY gives 0.
     */
    public int getScrollY(int startY) {
        int endY = 0;
        int[] location= new int[2];
        headerView.getmActLayout().getLocationOnScreen(location);
        if (location[1] - startY < 0) {
            endY = Math.abs(location[1] - startY);
        }
        return endY;
    }

    public void setScrollY(int y) {
        // Scrolls the list by y pixels over 100 ms.
        getListView().smoothScrollBy(y, 100);
    }

    //获取作品数量
    public int getHeaderWorksNum() {
        return headerView.getWorksNum();
    }

    //添加/删除作品后修改作品数量
    public void setHeaderWorksNum(int worksNum) {
        headerView.setWorksNum(String.valueOf(worksNum));
    }

    //下面是对listview的一些操作
    @Override
    public BaseAdapter createListAdapter() {
        return new AuctionMindNoteAdapter(getContext(), TAG);
    }

    @Override
    public BaseTemplate createTemplate() {
        return new BaseTemplate(getContext());
    }

    private void syncLoad(RequestResultListener resultListener) {
        // Refresh, load and load-more send the same request and differ only in the listener that
        // receives the result.
        AuctionAPI.listAuctionNotesByTime(activityId, mNextId, resultListener, TAG);
    }

    @Override
    public DataBean parseData(String content) {
        return AuctionAPI.parseActivityNotesByHot(content);
    }

    @Override
    public void refreshDataFromNet() {
        super.refreshDataFromNet();
        if (mOnDataChangeListener != null) {
            mOnDataChangeListener.onRefreshData();
        }
        // The cursor is reset before the request so that a refresh starts again from the first
        // page.
        mNextId = -1;
        syncLoad(mRefreshResultListener);
    }

    @Override
    public void onDataRefreshOKFromNet(DataBean dataBean) {
        super.onDataRefreshOKFromNet(dataBean);
        // Passing true replaces the adapter data instead of appending to it.
        setPageData((List<AuctionMindNote>) dataBean.mData, true);
    }

    @Override
    public void loadDataFromNet() {
        super.loadDataFromNet();
        syncLoad(mLoadResultListener);
    }

    @Override
    public void onDataLoadOKFromNet(DataBean dataBean) {
        super.onDataLoadOKFromNet(dataBean);
        setPageData((List<AuctionMindNote>) dataBean.mData, true);
    }

    @Override
    public void loadMoreDataFromNet() {
        super.loadMoreDataFromNet();
        syncLoad(mLoadMoreResultListener);
    }

    @Override
    public void onDataLoadMoreOKFromNet(DataBean dataBean) {
        super.onDataLoadMoreOKFromNet(dataBean);
        // Passing false appends the page to the existing data, unless the adapter is still empty.
        setPageData((List<AuctionMindNote>) dataBean.mData, false);
    }

    private void setPageData(List<AuctionMindNote> mindNoteList, boolean refresh) {
        if (mindNoteList != null && mindNoteList.size() > 0) {
            // For example, a page whose last id is 120 makes the next request use 119.
            mNextId = mindNoteList.get(mindNoteList.size() - 1).getId() - 1;
            List<AuctionMindNote> data = ((AuctionMindNoteAdapter) getListAdapter()).getData();
            // The data is replaced on a refresh or when nothing is shown yet. Otherwise the page
            // is appended to the list that getData returned.
            if (data == null || data.size() == 0 || refresh) {
                ((AuctionMindNoteAdapter) getListAdapter()).setData(mindNoteList);
            } else {
                data.addAll(mindNoteList);
            }
            // A non-empty page keeps load-more enabled. An empty page turns it off and, on a
            // refresh, also clears the adapter.
            setLoadMoreEnable(true);
        } else {
            if (refresh) {
                ((AuctionMindNoteAdapter) getListAdapter()).setData(new ArrayList<AuctionMindNote>());
            }
            setLoadMoreEnable(false);
        }
        refreshListView();
        // The empty text depends on the adapter count after the update, so it appears both after
        // an empty refresh and when nothing was ever loaded.
        if (getListAdapter().getCount() == 0) {
            headerView.setEmptyTextContent("暂无作品，快来上传吧(╭￣3￣)╭♡");
            headerView.setEmptyTextVisibility(View.VISIBLE);
        } else {
            headerView.setEmptyTextVisibility(View.GONE);
        }
    }

    public void updateHeader(AuctionCommunityInfo auctionInfo) {
        // Besides filling the header, this resets the selected tab to 0 and makes the list
        // visible.
        headerView.updateHeader(auctionInfo);
        headerView.setSelectPage(0);
        getListView().setVisibility(View.VISIBLE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only record-page results that carry data are handled. mCropImageData is overwritten even
        // when the result code is not the add-note success code.
        if (requestCode == AuctionRecordPage.RECORD_REQUEST_CODE && data != null) {
            CheckInParams params = data.getParcelableExtra("check_in_params");
            CropImageData cropImageData = data.getParcelableExtra("data");
            mCropImageData = cropImageData;
            if (params != null && resultCode == AuctionRecordPage.RECORD_RESULT_CODE_ADD_NOTE_SUCC) { // 心情和图片
                if (mOnDataChangeListener != null) {
                    mOnDataChangeListener.onSendData(AuctionCommunityPagerPage.MSG_SEND_STATUS_START); //通知正在发送
                }
                try {
                    // Builds a local note with id 0, the current user's id, the entered text and
                    // image path, and the current time. It is turned into a string and parsed back
                    // in addAuctionNote.
                    AuctionMindNote myNote = AuctionMindNote.toMindNote(0, ZZUser.getMe().getId(), params.getNote(), params.getImgPath(),
                            params.getImgPath(), mCropImageData == null ? null : mCropImageData.getCropPath(),
                            System.currentTimeMillis(), 0, 0, 1, null);

                    List<Object> datas = new ArrayList<Object>();
                    datas.add(myNote.toString());
                    addAuctionNote(datas);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void addAuctionNote(final List<Object> datas) {
        // The first element of datas must be a string that AuctionMindNote.fromString accepts. Of
        // the parsed note, only its text is sent.
        final AuctionMindNote note = AuctionMindNote.fromString((String) datas.get(0));

        File imageFile = null;
        int startX = 0;
        int startY = 0;
        int endX = 0;
        int endY = 0;

        // Without crop data, or with an empty original path, no file is sent and all four
        // coordinates stay 0. The crop width and height travel in the endX and endY arguments.
        if (mCropImageData != null) {
            String orgPath = mCropImageData.getOrgPath();
            startX = mCropImageData.getStartPosX();
            startY = mCropImageData.getStartPosY();
            endX = mCropImageData.getCropWidth();
            endY = mCropImageData.getCropHeight();
            if (!TextUtils.isEmpty(orgPath)) {
                imageFile = new File(orgPath);
            }
        }

        // This final copy lets the anonymous callback below refer to the chosen file.
        final File mImageFile = imageFile;

        AuctionAPI.addAuctionNote(activityId, note.getNote(), mImageFile, startX, startY, endX, endY, new RequestResultListener() {
            @Override
            public void requestSuccess(String content) {
                DataBean db = AuctionAPI.parseAddActivityNote(content);
                // mFlag separates a server-side success from a rejection inside a response that
                // otherwise arrived normally.
                if (db.mFlag) {
                    recordSuccess(db);
                    try {
                        if (mCropImageData != null) {
                            // When crop data exists but isCrop is false, no file is deleted.
                            if (mCropImageData.isCrop()) {//如果当前图片被裁剪过，则删除裁剪后的图片以及原图
                                File cropFile = new File(mCropImageData.getCropPath());
                                if (cropFile != null && cropFile.exists()) {
                                    cropFile.delete();
                                    FileTool.requestScanFileForAdd(getContext(), mCropImageData.getCropPath());
                                }
                                try {
                                    File orgFile = new File(mCropImageData.getOrgPath());
                                    if (orgFile != null && orgFile.exists()) {
                                        orgFile.delete();
                                        FileTool.requestScanFileForAdd(getContext(), mCropImageData.getOrgPath());
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            if (mImageFile != null && mImageFile.exists()) {
                                mImageFile.delete();
                                FileTool.requestScanFileForAdd(getContext(), mImageFile.getPath());
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    recordError();
                    try {
                        // A rejection is reported with the server's own status and info.
                        MindNoteAPI.sendErrorMsg(db.mStatus, db.mInfo, "", TAG);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void requestError(VolleyError error) {
                recordError();
                // A network failure is reported with code 5001 and the Volley error message.
                MindNoteAPI.sendErrorMsg(5001, "请求出错", error.getMessage(), TAG);
            }
        });
    }

    private void recordSuccess(DataBean db) {
        // db.mData holds the saved note as parsed by parseAddActivityNote. It is inserted into the
        // list before the end-of-send status is sent.
        final AuctionMindNote mindNote = (AuctionMindNote) db.mData;
        addNewData(mindNote);
        if (mOnDataChangeListener != null) {
            mOnDataChangeListener.onSendData(AuctionCommunityPagerPage.MSG_SEND_STATUS_END); //通知发送成功
        }
    }

    private void recordError() {
        Toast.makeText(getContext(), "心情发送失败，请重新发送！", Toast.LENGTH_LONG).show();
        if (mOnDataChangeListener != null) {
            mOnDataChangeListener.onSendData(AuctionCommunityPagerPage.MSG_SEND_STATUS_FAIL); //通知发送失败
        }
    }

    /**
     * Builds a new list with the note first and then the existing items. For example, ids [7, 5]
     * with a new note 8 become [8, 7, 5], but a note with id 7 leaves [7, 5]. A null note changes
     * nothing.
     */
    public void addNewData(AuctionMindNote myNote) {
        //把新的数据添加到数据集中
        if (myNote != null) {
            List<AuctionMindNote> data = ((AuctionMindNoteAdapter) getListAdapter()).getData();
            List<AuctionMindNote> dataT = new ArrayList<AuctionMindNote>();
            if (data != null && data.size() > 0) {
                // The new note goes on top unless it already is the first item (a refresh brought it).
                // Its add time is no guide: a work posted in the same second as the first item's
                // has the same time.
                if (myNote.getId() != data.get(0).getId()) {
                    dataT.add(myNote);
                }
                dataT.addAll(data);
                // A refresh-style update replaces the data and recomputes mNextId from the last
                // item, so load-more continues from the same place as before.
                setPageData(dataT, true);
            } else {
                dataT.add(myNote);
                setPageData(dataT, true);
            }
        }
    }

    /**
     * 设置头部横幅的点击监听
     * @param clicker 点击所做的目标动作
     */
    public void setOnHeaderClickListener(View.OnClickListener clicker) {
        headerView.setOnMovableBannerClickListener(clicker);
    }

}
