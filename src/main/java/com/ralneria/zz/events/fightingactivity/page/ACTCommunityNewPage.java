/*
 * Shows an activity's notes as a list, newest first, under a header view, and posts a new note
 * when the record page returns. Refresh, first load and load-more all go through doLoadSync with
 * the cursor mNextId. setPageData then either replaces the adapter's list or appends to it, and
 * moves the cursor past the last note received. A note returned from the record page is
 * serialized, uploaded with the crop data kept in mCropImageData, and the server's copy is put at
 * the top through addNewData. The registered OnDataChangeListener is told about refreshes, page
 * switches and each send's start, end or failure.
 */
package com.ralneria.zz.events.fightingactivity.page;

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
import com.ralneria.zz.entity.HomePromote;
import com.ralneria.zz.entity.ZZUser;
import com.ralneria.zz.events.fightingactivity.api.ACTAPI;
import com.ralneria.zz.events.fightingactivity.entity.ACTMindNote;
import com.ralneria.zz.events.fightingactivity.entity.ACTUserActivityInfo;
import com.ralneria.zz.events.fightingactivity.widget.ACTCommunityPagerHeaderView;
import com.ralneria.zz.events.fightingactivity.widget.ACTMindNoteAdapter;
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

public class ACTCommunityNewPage extends AsyncLoadBetterListViewPage {

    private static final String TAG = ACTCommunityNewPage.class.getSimpleName();

    private ACTCommunityPagerHeaderView mHeaderView;
    /**
     * Cursor for the next request: reset to -1 on every refresh, then set to one less than the id
     * of the last note loaded.
     */
    private long mNextId = -1;
    private HomePromote mHomePromote;
    /**
     * Screen y of the header's act layout, captured once after the header's first layout; stays 0
     * until then.
     */
    private int mChildPosition = 0;

    private ACTCommunityPagerPage.OnDataChangeListener mOnDataChangeListener;

    public ACTCommunityNewPage(Context context) {
        super(context, false);
    }

    @Override
    public void analyzeIntent() {
        super.analyzeIntent();
        // Falls back to an empty HomePromote so later getActivityId calls have an object to read
        // from.
        mHomePromote = getIntent().getParcelableExtra("activity_data");
        if (mHomePromote == null) {
            mHomePromote = new HomePromote();
        }
    }

    public int getColorType() {
        return mHeaderView.getColorType();
    }

    @Override
    protected void initView() {
        super.initView();
        getListView().setDivider(null);
        // Load-more stays off until setPageData receives a non-empty page.
        setLoadMoreEnable(false);
    }

    @Override
    protected void initOthers() {
        super.initOthers();
        // Relies on mHeaderView having already been built by createView through addListViewHeader.
        mHeaderView.setOnHotClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnDataChangeListener != null) {
                    mOnDataChangeListener.onChangePage(1);
                }
            }
        });
    }


    public void setOnSlidingListener(BaseListView.OnSlidingListener mOnSlidingListener) {
        getListView().setOnSlidingListener(mOnSlidingListener, false);
    }

    public int getChildPosition() {
        return mChildPosition;
    }

    /**
     * Returns how far the header's act layout has scrolled above the given top, never a negative
     * value. For example, a layout y of 150 with top 200 gives -50, so it returns 50. A layout y
     * of 250 gives 50, so it returns 0.
     */
    public int getScrollY(int top) {
        int[] location = new int[2];
        mHeaderView.getmActLayout().getLocationOnScreen(location);

        int value = location[1] - top;
        if (value >= 0) {
            return 0;
        } else {
            return Math.abs(value);
        }
    }

    public void setScrollY(int scrollY) {
        // Scrolls the list by the given distance over 100 ms.
        getListView().smoothScrollBy(scrollY, 100);
    }

    public void moveToTop() {
        getListView().smoothScrollToPosition(0, 0);
    }

    public void updateHeader(ACTUserActivityInfo actUserActivityInfo) {
        mHeaderView.updateHeader(0, actUserActivityInfo);
        mHeaderView.setSelectPage(0);
        getListView().setVisibility(View.VISIBLE);

        // Without universities, only the header is updated and the list shown; the adapter keeps
        // its earlier universities, promote and user.
        if (actUserActivityInfo.getActUniversities() != null) {
            ((ACTMindNoteAdapter) getListAdapter()).setUniversitys(actUserActivityInfo.getActUniversities());
            ((ACTMindNoteAdapter) getListAdapter()).setPromote(mHomePromote);
            ((ACTMindNoteAdapter) getListAdapter()).setActUser(actUserActivityInfo.getActUser());
            refreshListView();
        }

    }

    public void setOnDeleteNoteListener(ACTMindNoteAdapter.OnDeleteNoteListener onDeleteNoteListener) {
        ((ACTMindNoteAdapter) getListAdapter()).setOnDeleteNoteListener(onDeleteNoteListener);
    }

    @Override
    public void addListViewHeader(){
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        mHeaderView = new ACTCommunityPagerHeaderView(getContext());
        mHeaderView.setLayoutParams(params);
        getListView().addHeaderView(mHeaderView);
        mHeaderView.setSelectPage(0);

        ViewTreeObserver vto = mHeaderView.getViewTreeObserver();
        // The listener removes itself after the first successful read. If reading the layout
        // throws, it stays registered and tries again on the next layout pass, with mChildPosition
        // left unchanged.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                try {
                    int[] location = new int[2];
                    mHeaderView.getmActLayout().getLocationOnScreen(location);
                    mChildPosition = location[1];

                    mHeaderView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        mHeaderView.setLoadingVisibility(View.GONE);
    }

    @Override
    public View createView() {
        View createView = super.createView();
        addListViewHeader();
        return createView;
    }

    @Override
    public BaseAdapter createListAdapter() {
        // TAG is also passed as the request tag in doLoadSync and addACTNote.
        return new ACTMindNoteAdapter(getContext(), 2, TAG);
    }


    private void doLoadSync(RequestResultListener requestResultListener) {
        // Refresh, load and load-more send the same request; only the listener differs, and
        // mNextId picks which page comes back.
        ACTAPI.listActivityNotesByTime(mHomePromote.getActivityId(), mNextId, requestResultListener, TAG);
    }

    @Override
    public DataBean parseData(String jsonStr) {
        return ACTAPI.parseActivityNotesByHot(jsonStr);
    }

    @Override
    public void refreshDataFromNet() {
        super.refreshDataFromNet();
        if (mOnDataChangeListener != null) {
            mOnDataChangeListener.onRefreshData();
        }
        // The listener is told before the request goes out, and the cursor is reset so the first
        // page is fetched.
        mNextId = -1;
        doLoadSync(mRefreshResultListener);
    }

    @Override
    public void onDataRefreshOKFromNet(DataBean result) {
        super.onDataRefreshOKFromNet(result);
        // Only this path checks for a null result; the load and load-more handlers read
        // result.mData directly.
        if (result != null) {
            setPageData((List<ACTMindNote>) result.mData, true);
        }
    }

    @Override
    public void loadDataFromNet() {
        super.loadDataFromNet();
        doLoadSync(mLoadResultListener);
    }

    @Override
    public void onDataLoadOKFromNet(DataBean result) {
        super.onDataLoadOKFromNet(result);
        // A first load replaces the list just as a refresh does.
        setPageData((List<ACTMindNote>) result.mData, true);
    }

    @Override
    public void loadMoreDataFromNet() {
        super.loadMoreDataFromNet();
        doLoadSync(mLoadMoreResultListener);
    }

    @Override
    public void onDataLoadMoreOKFromNet(DataBean result) {
        super.onDataLoadMoreOKFromNet(result);
        // Load-more passes false, so the page is appended unless the adapter list is empty.
        setPageData((List<ACTMindNote>) result.mData, false);
    }


    /**
     * An empty or null page turns load-more off but leaves the shown notes in place. A non-empty
     * page moves the cursor: a page ending with id 120 sets mNextId to 119. The page then replaces
     * the adapter data when isAll is true or the list is empty, and is otherwise appended to the
     * list returned by getData.
     */
    private void setPageData(List<ACTMindNote> data, boolean isAll) {
        if (data != null && data.size() > 0) {
            mNextId = data.get(data.size() - 1).getId() - 1;
            List<ACTMindNote> actMindNoteList = ((ACTMindNoteAdapter) getListAdapter()).getData();
            if (actMindNoteList == null || actMindNoteList.size() == 0 || isAll) {
                ((ACTMindNoteAdapter) getListAdapter()).setData(data);
            } else {
                actMindNoteList.addAll(data);
            }

            setLoadMoreEnable(true);
        } else {
            setLoadMoreEnable(false);
        }
        refreshListView();
    }

    /**
     * Crop details from the latest record result; addACTNote and its callback read this field, so
     * a later result replaces what they see.
     */
    private CropImageData mCropImageData;

    @Override
    public BaseTemplate createTemplate() {
        return new BaseTemplate(getContext());
    }

    public void setOnDataChangeListener(ACTCommunityPagerPage.OnDataChangeListener onDataChangeListener) {
        this.mOnDataChangeListener = onDataChangeListener;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == ACTRecordPage.RECORD_REQUEST_CODE) { // 用户开始操作 发送心情
            if (data != null) {
                CheckInParams checkInParams = data.getParcelableExtra("check_in_params");
                CropImageData cropImageData = data.getParcelableExtra("data");
                // Stored before the result code is checked, so it is updated even when no note is
                // sent.
                mCropImageData = cropImageData;
                if (checkInParams != null && resultCode == ACTRecordPage.RECORD_RESULT_CODE_ADD_NOTE_SUCC) {
                    if (mOnDataChangeListener != null) {
                        mOnDataChangeListener.onSendData(ACTCommunityPagerPage.MSG_SEND_STATUS_START);
                    }
                    try {
                        // Builds a local note with id 0, the current user, the entered text and
                        // the current time, plus the crop path when crop data exists.
                        ACTMindNote mindNote = ACTMindNote.toMindNote(0L, ZZUser.getMe().getId(), checkInParams.getNote(),
                                checkInParams.getImgPath(), checkInParams.getImgPath(),
                                mCropImageData == null ? null : mCropImageData.getCropPath(),
                                System.currentTimeMillis(),
                                0, 0, 1, 1);
                        // addACTNote takes a list and rebuilds the note from the string in its
                        // first slot with fromString.
                        List<Object> params = new ArrayList<Object>();
                        params.add(mindNote.toString());
                        addACTNote(params);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }


    /**
     * Inserts a note at the head only when its add time is later than the current first note's.
     * With a first note at 1000, a note at 900 is dropped and the list is re-set unchanged.
     * Re-setting through setPageData with isAll also moves mNextId to one less than the id of the
     * current last note.
     */
    public void addNewData(ACTMindNote mMindNote) {
        if (mMindNote == null) {
            return;
        }
        List<ACTMindNote> curData = ((ACTMindNoteAdapter) getListAdapter()).getData();
        List<ACTMindNote> curDataT = new ArrayList<ACTMindNote>();
        if (curData != null && curData.size() > 0) {
            if (mMindNote.getAddTime() > curData.get(0).getAddTime()) {
                curDataT.add(mMindNote);
            }
            curDataT.addAll(curData);
            setPageData(curDataT, true);
        } else {
            curDataT.add(mMindNote);
            setPageData(curDataT, true);
        }
    }

    public void addACTNote(List<Object> params) {
        // Only the note text is taken from the rebuilt note; the image file and crop rectangle
        // come from mCropImageData.
        ACTMindNote mindNote = ACTMindNote.fromString((String) params.get(0));
        File file = null;
        int posX = 0;
        int posY = 0;
        int cropWidth = 0;
        int cropHeight = 0;
        // Without crop data the upload has no file and a zero crop rectangle.
        if (mCropImageData != null) {
            String opath = mCropImageData.getOrgPath();
            posX = mCropImageData.getStartPosX();
            posY = mCropImageData.getStartPosY();
            cropWidth = mCropImageData.getCropWidth();
            cropHeight = mCropImageData.getCropHeight();
            if (!TextUtils.isEmpty(opath)) {
                file = new File(opath);
            }
        }
        final File mImageFile = file;
        ACTAPI.addActivityNote(mHomePromote.getActivityId(), mindNote.getNote(), mImageFile, posX, posY, cropWidth, cropHeight, new RequestResultListener() {
            @Override
            public void requestSuccess(String jsonStr) {
                DataBean dataBean = ACTAPI.parseAddActivityNote(jsonStr);
                // mFlag separates a stored note from a server-side rejection, which gets the same
                // failure handling as a network error.
                if (dataBean.mFlag) {
                    recordSuccess(dataBean);
                    try {
                        if (mCropImageData != null) {
                            // Local image files are removed only for cropped images; uncropped
                            // crop data leaves both files on disk. Each deletion is followed by a
                            // media scan of the path.
                            if (mCropImageData.isCrop()) {
                                File file = new File(mCropImageData.getCropPath());
                                if (file.exists()) {
                                    file.delete();
                                    FileTool.requestScanFileForAdd(getContext(), mCropImageData.getCropPath());
                                }

                                try {
                                    File mFile = new File(mCropImageData.getOrgPath());
                                    if (mFile.exists()) {
                                        mFile.delete();
                                        FileTool.requestScanFileForAdd(getContext(), mCropImageData.getOrgPath());
                                    }
                                } catch (Exception ee) {
                                    ee.printStackTrace();
                                }
                            }
                        } else {
                            // Reached only when mCropImageData has become null since the request
                            // started, because mImageFile is non-null only if crop data existed
                            // then.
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
                        // The server's status and info are forwarded to the error report.
                        MindNoteAPI.sendErrorMsg(dataBean.mStatus, dataBean.mInfo, "", TAG);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void requestError(VolleyError volleyError) {
                recordError();
                // Network failures are reported with status 5001 and Volley's message.
                MindNoteAPI.sendErrorMsg(5001, "请求出错", volleyError.getMessage(), TAG);
            }
        });
    }

    private void recordSuccess(DataBean dataBean) {
        // The parsed result is expected to hold the stored note; addNewData ignores null, but END
        // is still sent.
        ACTMindNote mindNote = (ACTMindNote) dataBean.mData;
        addNewData(mindNote);
        if (mOnDataChangeListener != null) {
            mOnDataChangeListener.onSendData(ACTCommunityPagerPage.MSG_SEND_STATUS_END);
        }
    }

    private void recordError() {
        // The toast comes first, then listeners get FAIL, for both server rejection and network
        // error.
        Toast.makeText(getContext(), "心情发送失败，请重新发送！", Toast.LENGTH_LONG).show();
        if (mOnDataChangeListener != null) {
            mOnDataChangeListener.onSendData(ACTCommunityPagerPage.MSG_SEND_STATUS_FAIL);
        }
    }


}
