/*
 * Shows one ware's page: a banner header with title and publisher, a network-loaded list of notes
 * about the ware, and a bottom bar with price, stock and an order button. The ware id read from
 * the launching intent keys every request here: the notes list, share info, collection status and
 * posting a new note. Each successful notes load hands the ware to initPageData, which fills the
 * header and wires the share/collect menu, then to updatePage and setPageData, which merge notes
 * into the adapter and move the mNextId paging cursor. initView looks up widgets inside
 * mHeaderView, so addListViewHeader must already have run.
 */
package com.ralneria.zz.events.payactivity.page;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.ralneria.zz.R;
import com.ralneria.zz.ZZApplication;
import com.ralneria.zz.api.CollectionAPI;
import com.ralneria.zz.entity.OfficialActivity;
import com.ralneria.zz.events.payactivity.activity.PAYCommentActivity;
import com.ralneria.zz.events.payactivity.activity.PayBuyAndPayActivity;
import com.ralneria.zz.events.payactivity.adapter.PAYMindNoteAdapter;
import com.ralneria.zz.events.payactivity.api.PAYAPI;
import com.ralneria.zz.events.payactivity.entity.PAYMindNote;
import com.ralneria.zz.events.payactivity.entity.PAYNotesAndWaresInfo;
import com.ralneria.zz.events.payactivity.entity.Wares;
import com.ralneria.zz.events.payactivity.localstore.PAYInfoStore;
import com.ralneria.zz.events.payactivity.template.PayTitleBannerTemplate;
import com.ralneria.zz.networks.RequestResultListener;
import com.ralneria.zz.page.checkin.CheckInParams;
import com.ralneria.zz.uiframework.page.AsyncLoadBetterListViewPage;
import com.ralneria.zz.uiframework.template.BaseTemplate;
import com.ralneria.zz.uiframework.widget.ShareDialog;
import com.ralneria.zz.util.DataBean;
import com.ralneria.zz.util.Tool;
import com.ralneria.zz.util.image.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PAYCommunityPage extends AsyncLoadBetterListViewPage {
    private static final String TAG = "PAYCommunityPage";
    private TextView titleText;
    private TextView pubText;
    private View mHeaderView;
    public static final String EXTRA_IS_UPDATE_DATA = "extra_is_update_data";
    public static final String EXTRA_WARES_ID = "extra_wares_id";
    public static final String EXTRA_WARES = "extra_wares";
    public static final String EXTRA_SHARE_IMAGE = "extra_share_image";
    private ImageView imageBanner;
    /**
     * Paging cursor sent to listWaresNoteByTime; -1 means start from the newest notes, and after a
     * load it becomes one less than the last loaded note's id.
     */
    private long mNextId = -1;
    private RelativeLayout imageEditComment;
    /**
     * Filled by getShareInfo; stays empty until that request succeeds, so an early share click
     * sends empty text.
     */
    private String shareTitle = "";
    private String shareDesc = "";
    /**
     * Comes from the ware's pub desc on each page update and is passed as the hint to the comment
     * screen.
     */
    private String editDesc = "";
    /**
     * Read from the intent in analyzeIntent, 0 when the extra is absent.
     */
    private long waresId;
    /**
     * True on launch by default so the first onResume loads; the buy button sets it again to
     * reload on return.
     */
    private boolean isUpdateData;
    private TextView textBuy, textWarePrice, textWareRemain;
    private ImageView ivMoney;
    private View bottomView;
    /**
     * 1 means collected, as the share click reads it; stays 0 until isCollected answers, and flips
     * only after a collect request succeeds.
     */
    private int mIsCollected;

    public PAYCommunityPage(Context context, boolean ishead) {
        super(context, ishead);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared after every resume, so later resumes do not reload unless the buy
        // button set it again.
        if (isUpdateData) {
            loadDataFromNet();
        }
        isUpdateData = false;
    }

    @Override
    public void addListViewHeader() {
        // The header is kept in mHeaderView because initView and setPageData later look up the
        // comment widgets inside it.
        mHeaderView = inflateView(R.layout.pay_carousel_layout, null);
        imageBanner = (ImageView) mHeaderView.findViewById(R.id.image_pay_banner);
        getListView().addHeaderView(mHeaderView);
    }

    @Override
    public BaseAdapter createListAdapter() {
        return new PAYMindNoteAdapter(getContext(), TAG);
    }

    @Override
    public BaseTemplate createTemplate() {
        PayTitleBannerTemplate template = new PayTitleBannerTemplate(getContext());
        template.setRightMoreImgIc(R.drawable.collect_more);
        return template;
    }

    @Override
    public void analyzeIntent() {
        Intent intent = getIntent();
        // Defaulting to true makes a page opened without this extra load its data on the first
        // resume.
        isUpdateData = intent.getBooleanExtra(EXTRA_IS_UPDATE_DATA, true);
        waresId = intent.getLongExtra(EXTRA_WARES_ID, 0);
        // Stored in PAYInfoStore next to the share title, description and image saved later.
        PAYInfoStore.saveWaresId(waresId);
    }

    @Override
    protected void initOthers() {
        super.initOthers();
        ((PayTitleBannerTemplate) getTemplate()).setRightMoreImgIc(R.drawable.ic_banner_share_white);
        // Runs once per page; if the request fails mIsCollected stays 0 and the menu offers
        // adding.
        initCollectInfo();
    }

    /**
     * Called on every successful full load, so the click listener and the share info request are
     * set up again on each reload.
     */
    private void initPageData(final Wares wares) {
        ImageLoader.loadImage(wares.getWaresImage(), imageBanner, false);
        ((PayTitleBannerTemplate) getTemplate()).setTitle(wares.getUrlTitle());
        // ivMoney, textWarePrice and the header texts are created in initView, so that must run
        // before the first load result arrives.
        ivMoney.setVisibility(View.VISIBLE);
        textWarePrice.setText(String.valueOf(wares.getWaresPrice()));
        titleText.setText(wares.getTitleName());
        pubText.setText(wares.getPubName());
        updateCommentButton(wares.getAccessComment());
        ((PayTitleBannerTemplate) getTemplate()).setOnRightMoreBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String pictureUrl = getIntent().getStringExtra(EXTRA_SHARE_IMAGE);
                OfficialActivity officialActivity = new OfficialActivity();
                officialActivity.title = shareTitle;
                officialActivity.text = shareDesc;
                officialActivity.url = "http://api.example/app/v2.php/Wares/shareLastWaresNote?wares_id=" + waresId;
                officialActivity.picture = pictureUrl;
                officialActivity.shareIsCollect = true;
                // The menu label follows mIsCollected: 1 offers cancelling, any other value offers
                // adding.
                ShareDialog mShareDialog = new ShareDialog(getContext(), officialActivity, true, mIsCollected == 1 ? "取消收藏" : "添加收藏", ShareDialog.SHARE_TYPE_SHARE_ACTIVITY);
                mShareDialog.show();
                // The collect callback is registered through a static method on ShareDialog, not
                // on the dialog instance just shown.
                ShareDialog.setOnSetCollectListener(new ShareDialog.OnSetCollectListener() {
                    @Override
                    public void onSetCollect() {
                        // Status changes only in the success callbacks, so a failed request leaves
                        // mIsCollected and the next label as they were.
                        if (mIsCollected == 1) {
                            CollectionAPI.cancelCollection(CollectionAPI.COLLECT_TYPE_HELP_TEAM,waresId,new RequestResultListener() {
                                @Override
                                public void requestSuccess(String json) {
                                    mIsCollected =0;
                                    // Sets the activity result after each change so the caller
                                    // gets the latest status.
                                    setBackData();
                                    Tool.showToast("取消收藏成功");
                                }
                                @Override
                                public void requestError(VolleyError error) {
                                    Tool.showToast("操作失败");
                                }
                            },TAG);
                        }else {
                            CollectionAPI.addCollection(CollectionAPI.COLLECT_TYPE_HELP_TEAM,waresId,new RequestResultListener() {
                                @Override
                                public void requestSuccess(String json) {
                                    mIsCollected =1;
                                    setBackData();
                                    Tool.showToast("收藏成功");
                                }

                                @Override
                                public void requestError(VolleyError error) {
                                    Tool.showToast("操作失败");
                                }
                            },TAG);
                        }
                    }
                });
            }
        });
        PAYInfoStore.saveShareImage(getIntent().getStringExtra(EXTRA_SHARE_IMAGE));
        // On success the menu icon is made visible; on a parse error or request error the icon is
        // left as the template set it.
        PAYAPI.getShareInfo(waresId, new RequestResultListener() {
            @Override
            public void requestSuccess(String json) {
                try {
                    JSONObject object = new JSONObject(json);
                    // The "data" field holds JSON text, so it is parsed again as its own object.
                    JSONObject data = new JSONObject(object.getString("data"));
                    shareTitle = data.getString("share_title");
                    shareDesc = data.getString("share_desc");
                    PAYInfoStore.saveShareTitle(shareTitle);
                    PAYInfoStore.saveShareDesc(shareDesc);
                    ((PayTitleBannerTemplate) getTemplate()).setRightMoreImgVisibility(View.VISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void requestError(VolleyError error) {

            }
        }, "");
    }

    private void initCollectInfo(){
        CollectionAPI.isCollected(CollectionAPI.COLLECT_TYPE_HELP_TEAM,waresId,new RequestResultListener() {
            @Override
            public void requestSuccess(String json) {
                mIsCollected = CollectionAPI.parseIsCollected(json);
            }
            @Override
            public void requestError(VolleyError error) {
            }
        },TAG);
    }

    /**
     * Each toggle replaces the previous activity result, so the caller sees only the last status
     * with the ware id.
     */
    private void setBackData(){
        Intent intent =new Intent();
        intent.putExtra("extra_unique_id",waresId);
        intent.putExtra("extra_collect_status",mIsCollected);
        getActivity().setResult(Activity.RESULT_OK,intent);
    }

    /**
     * Three cases: open for purchase with stock, sold out, or outside the purchase time. For
     * example isPurchase 1 and remainNum 3 shows the remaining count 3 with an active button;
     * remainNum 0 greys the button and removes its click.
     */
    private void updateIfCanBuy(final Wares wares) {
        textBuy.setVisibility(View.VISIBLE);
        if (wares.isPurchase == 1) {
            if (wares.remainNum > 0) {
                textWareRemain.setText("（仅剩" + wares.remainNum + "份）");
                textBuy.setBackgroundColor(getColor(R.color.m1));
                textBuy.setText("立即下单");
                textBuy.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Flags a reload for the next resume and resets the cursor to -1 so it
                        // starts from the newest notes; the button stays hidden until
                        // updateIfCanBuy shows it again.
                        isUpdateData = true;
                        mNextId = -1;
                        textBuy.setVisibility(View.GONE);
                        Intent intent = new Intent(getContext(), PayBuyAndPayActivity.class);
                        intent.putExtra(EXTRA_WARES, wares);
                        getContext().startActivity(intent);
                    }
                });
            } else {
                textWareRemain.setText("暂时缺货");
                textBuy.setText("已售罄");
                textBuy.setBackgroundColor(Color.parseColor("#d2d2d2"));
                textBuy.setOnClickListener(null);
            }
        } else {
            // Only the stock text and colour change here; the button keeps whatever text it had
            // before.
            textWareRemain.setText("不在购买时间段");
            textBuy.setBackgroundColor(Color.parseColor("#d2d2d2"));
            textBuy.setOnClickListener(null);
        }
    }

    private void updateCommentButton(int accessComment) {
        // Only 1 shows the comment entry; any other value hides it.
        if (accessComment == 1) {
            imageEditComment.setVisibility(View.VISIBLE);
        } else {
            imageEditComment.setVisibility(View.GONE);
        }
    }


    @Override
    protected void initView() {
        super.initView();
        getListView().setDivider(null);
        // Paging stays off until setPageData sees a batch large enough to enable it.
        setLoadMoreEnable(false);
        setListViewRefreshable(false);
        // The bar is 56dp high and pinned to the bottom; the list gets the same 56dp bottom
        // padding so its last rows are not covered.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, Tool.dip2px(56));
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bottomView = inflateView(R.layout.pay_community_bottom_tab, null);
        ivMoney = (ImageView) bottomView.findViewById(R.id.image_money);
        textWarePrice = (TextView) bottomView.findViewById(R.id.text_ware_price);
        textWareRemain = (TextView) bottomView.findViewById(R.id.text_ware_remain);
        Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/MyriadPro-Cond.otf");
        textWarePrice.setTypeface(typeface);
        textBuy = (TextView) bottomView.findViewById(R.id.text_buy);
        bottomView.setLayoutParams(params);
        ((ViewGroup) getContainerView()).addView(bottomView);
        // Brought to front so the bar draws above the list in the shared container.
        bottomView.bringToFront();
        getListView().setPadding(0, 0, 0, Tool.dip2px(56));
        // These lookups need mHeaderView from addListViewHeader.
        imageEditComment = (RelativeLayout) mHeaderView.findViewById(R.id.pay_image_edit_comment);
        titleText = (TextView) mHeaderView.findViewById(R.id.comment);
        pubText = (TextView) mHeaderView.findViewById(R.id.write_comment);
        imageEditComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), PAYCommentActivity.class);
                intent.putExtra("extra_edit_hint", editDesc);
                // The posted note comes back through onActivityResult under COMMENT_REQUEST_CODE.
                getActivity().startActivityForResult(intent, PAYCommentPage.COMMENT_REQUEST_CODE);
            }
        });
    }

    private void doLoadSync(RequestResultListener listener) {
        // First page and later pages use the same request; mNextId decides where it starts.
        PAYAPI.listWaresNoteByTime(mNextId, waresId, listener, TAG);
    }

    @Override
    public DataBean parseData(String json) {
        return PAYAPI.parseWaresNotesByTime(json);
    }

    @Override
    public void loadDataFromNet() {
        doLoadSync(mLoadResultListener);

    }

    @Override
    public void onDataLoadOKFromNet(DataBean data) {
        // The ware from the same response fills the header before the notes replace the list.
        PAYNotesAndWaresInfo info = (PAYNotesAndWaresInfo) data.mData;
        Wares w = info.getWares();
        initPageData(w);
        updatePage(data, true);
    }

    @Override
    public void loadMoreDataFromNet() {
        doLoadSync(mLoadMoreResultListener);
    }

    @Override
    public void onDataLoadMoreOKFromNet(DataBean data) {
        // A cursor of 0 or less stops paging and refreshes instead of appending.
        if (mNextId > 0) {
            updatePage(data, false);
        } else {
            setLoadMoreEnable(false);
            refreshListView();
        }
    }

    public void updatePage(DataBean data, boolean clearOldData) {

        PAYNotesAndWaresInfo info = (PAYNotesAndWaresInfo) data.mData;
        List<PAYMindNote> mindNoteList = info.getMindNoteList();
        Wares w = info.getWares();
        // Refreshed on every page so the comment hint follows the latest ware data.
        editDesc = w.getPubDesc();
        setPageData(mindNoteList, w, clearOldData);
    }

    private void setPageData(List<PAYMindNote> data, Wares wares, boolean clearOldData) {
        // A ware with isShow other than 1 hides the comment area and leaves the adapter and cursor
        // untouched; addNewData passes a null ware so this branch is skipped there.
        if (wares != null && wares.getIsShow() != 1) {
            mHeaderView.findViewById(R.id.comment_header).setVisibility(View.GONE);
            mHeaderView.findViewById(R.id.comment_layout).setVisibility(View.GONE);
        } else if (data != null && data.size() > 0) {
            // Example: if the last note has id 120, the next request starts from 119.
            mNextId = data.get(data.size() - 1).getId() - 1;
            List<PAYMindNote> curData = ((PAYMindNoteAdapter) getListAdapter()).getData();
            // Appends only when the adapter already has notes and clearing was not asked;
            // otherwise the batch replaces the adapter data.
            if (curData != null && curData.size() != 0 && !clearOldData) {
                curData.addAll(data);
            } else {
                ((PAYMindNoteAdapter) getListAdapter()).setData(data);
            }
            // More than four notes enables paging: a batch of 5 turns it on, a batch of 4 turns it
            // off.
            if (data.size() > 4) {
                setLoadMoreEnable(true);
            } else {
                setLoadMoreEnable(false);
            }
        } else {
            setLoadMoreEnable(false);
        }
        refreshListView();
        // With a null ware, as from addNewData, the comment entry and bottom bar are left as they
        // were.
        if (wares != null) {
            updateCommentButton(wares.accessComment);
            updateIfCanBuy(wares);
        }
    }

    private void addPAYComment(long waresId, String mindNote) {
        // On success the returned note is inserted locally through recordSuccess rather than
        // reloading the whole list.
        PAYAPI.addWaresNote(waresId, mindNote, new RequestResultListener() {
            @Override
            public void requestSuccess(String json) {
                DataBean d = PAYAPI.parseAddWaresNote(json);
                if (d.mFlag) {
                    recordSuccess(d);
                } else {
                    recordError();
                }
            }
            @Override
            public void requestError(VolleyError error) {
            }
        }, TAG);
    }

    private void recordError() {
    }

    private void recordSuccess(DataBean d) {
        PAYMindNote mindNote = (PAYMindNote) d.mData;
        addNewData(mindNote);
    }

    /**
     * Builds a new list and passes it with clearOldData true, so the adapter data is replaced and
     * the cursor is recomputed from the unchanged last note; the comment entry is then hidden.
     */
    public void addNewData(PAYMindNote mMindNote) {
        if (mMindNote != null) {
            List<PAYMindNote> curData = ((PAYMindNoteAdapter) getListAdapter()).getData();
            List<PAYMindNote> curDataT = new ArrayList<PAYMindNote>();
            if (curData != null && curData.size() > 0) {
                // only put the new note first if it is newer than the current newest one
                if (mMindNote.getAddTime() > curData.get(0).getAddTime()) {
                    curDataT.add(mMindNote);
                }
                curDataT.addAll(curData);
                // The null ware keeps the bottom bar and the hidden-comment check out of this
                // update.
                setPageData(curDataT, null, true);
            } else {
                curDataT.add(mMindNote);
                setPageData(curDataT, null, true);
            }
            imageEditComment.setVisibility(View.GONE);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A note is posted only when result data exists, carries check-in params, and the result
        // code reports a successful add.
        if (requestCode == PAYCommentPage.COMMENT_REQUEST_CODE && data != null) {
            CheckInParams params = data.getParcelableExtra("check_in_params");
            if (params != null && resultCode == PAYCommentPage.COMMENT_RESULT_CODE_ADD_NOTE_SUCC) {
                String mindNote = params.getNote();
                addPAYComment(waresId, mindNote);
            }
        }
        if (requestCode == PAYMindNoteAdapter.REQUEST_PAY_DETAIL_PAGE) {
            // Takes the note handed over through the application's transporter when the detail
            // page returns, then refreshes the list.
            PAYMindNote payMindNote = ((ZZApplication) ((Activity) mContext)
                    .getApplication()).getPayMindNoteTransporter().pop();
            List<PAYMindNote> payMindNotes = ((PAYMindNoteAdapter) getListAdapter()).getData();
            if (payMindNotes != null && payMindNotes.size() > 0) {
                for (PAYMindNote minNote : payMindNotes) {
                    if (minNote.getId() == payMindNote.getId()) {
                        break;
                    }
                }
            }
            refreshListView();
        }
    }
}
