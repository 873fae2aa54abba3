/*
 * Shows one ware's notes as a list page, with a banner header, a comment-entry button and a bottom
 * bar that shows the price and buy state. The ware arrives as a serialized intent extra in
 * analyzeIntent. initView builds the bottom bar and header texts, and initOthers fills the banner,
 * title and price and fetches share info. Notes load in pages keyed by mNextId through doLoadSync,
 * and updatePage and setPageData fill the adapter and refresh the buy and comment state. A comment
 * returned from the editor is posted by addPAYComment and then merged into the list by addNewData.
 */
package com.ralneria.zz.payactivity.page;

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
import com.ralneria.zz.entity.OfficalActivity;
import com.ralneria.zz.networks.RequestResultListener;
import com.ralneria.zz.page.checkin.CheckInParams;
import com.ralneria.zz.payactivity.activity.PAYCommentActivity;
import com.ralneria.zz.payactivity.activity.PayBuyAndPayActivity;
import com.ralneria.zz.payactivity.adapter.PAYMindNoteAdapter;
import com.ralneria.zz.payactivity.api.PAYAPI;
import com.ralneria.zz.payactivity.entity.PAYMindNote;
import com.ralneria.zz.payactivity.entity.PAYNotesAndWaresInfo;
import com.ralneria.zz.payactivity.entity.Wares;
import com.ralneria.zz.payactivity.localstore.PAYInfoStore;
import com.ralneria.zz.payactivity.template.PayTitleBannerTemplate;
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

    public final static String EXTRA_WARES = "extra_wares";
    public final static String EXTRA_IS_UPDATE_DATA = "extra_is_update_data";
    public final static String EXTRA_IS_PURCHASE = "extra_is_purchase";
    public final static String EXTRA_SHARE_IMAGE = "extra_share_image";

    /**
     * Paging cursor: -1 asks for the newest notes. After each non-empty page it becomes the last
     * note's id minus one. Load-more only appends while it stays above zero.
     */
    private long mNextId = -1;

    private Wares wares;
    private String waresImage;
    private String title;
    private double waresPrice;
    private int waresId;
    private int accessComment;
    /**
     * When true, the next onResume reloads the first page. It is set from the intent and again
     * when the user leaves to buy.
     */
    private boolean isUpdateData;

    private ImageView imageBanner;
    private RelativeLayout imageEditComment;
    private TextView textWarePrice;
    private TextView textWareRemain;
    private TextView textBuy;

    private View mHeaderView;
    private View bottomView;

    private String shareTitle = "";
    private String shareDesc = "";
    private String editDesc = "";

    public PAYCommunityPage(Context context, boolean isHead) {
        super(context, isHead);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cleared right after the check so that later resumes, such as returning from the comment
        // editor, do not reload again.
        if (isUpdateData) {
            loadDataFromNet();
        }
        isUpdateData = false;
    }

    @Override
    public void addListViewHeader() {
        // initView reads views from this header, so the header must exist before initView runs.
        mHeaderView = inflateView(R.layout.pay_carousel_layout, null);
        imageBanner = (ImageView) mHeaderView.findViewById(R.id.image_pay_banner);
        getListView().addHeaderView(mHeaderView);
    }

    @Override
    public BaseAdapter createListAdapter() {
        return new PAYMindNoteAdapter(getContext(),TAG);
    }

    @Override
    public BaseTemplate createTemplate() {
        return new PayTitleBannerTemplate(getContext());
    }

    @Override
    public void analyzeIntent() {
        Intent intent = getIntent();
        // Defaults to true, so a page opened without this extra fetches its notes on the first
        // resume.
        isUpdateData = intent.getBooleanExtra(EXTRA_IS_UPDATE_DATA, true);
        // The ware extra is required: every field below is read from it without a null check.
        wares = (Wares) intent.getSerializableExtra(EXTRA_WARES);
        waresImage = wares.waresImage;
        title = wares.urlTitle;
        waresPrice = wares.waresPrice;
        waresId = wares.waresId;
        accessComment = wares.accessComment;
        PAYInfoStore.saveWaresId(waresId);
    }

    @Override
    protected void initOthers() {
        super.initOthers();
        ImageLoader.loadImage(waresImage, imageBanner, false);
        ((PayTitleBannerTemplate) getTemplate()).setTitle(title);
        // The double is concatenated into the text, so a price of 12 shows as "12.0" and 12.5
        // shows as "12.5".
        textWarePrice.setText(waresPrice + "");
        updateCommentButton(accessComment);
        ((PayTitleBannerTemplate) getTemplate()).setOnRightMoreBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The share image is read from the intent at click time, so the dialog uses the
                // same picture that was stored in PAYInfoStore below.
                String pictureUrl = getIntent().getStringExtra(PAYCommunityPage.EXTRA_SHARE_IMAGE);

                OfficalActivity officalActivity = new OfficalActivity();
                officalActivity.title = shareTitle;
                officalActivity.text = shareDesc;
                officalActivity.url = "http://api.service.example/app/v2.php/Wares/shareLastWaresNote?wares_id=" + waresId;
                officalActivity.picture = pictureUrl;

                ShareDialog mShareDialog = new ShareDialog(getContext(), officalActivity, 2);
                mShareDialog.show();
            }
        });
        // the share button stays hidden until the share info has been loaded
        ((PayTitleBannerTemplate) getTemplate()).setRightMoreImgVisibility(View.GONE);

        PAYInfoStore.saveShareImage(getIntent().getStringExtra(EXTRA_SHARE_IMAGE));
        // On success the share title and description are kept both in fields for the dialog and in
        // PAYInfoStore, and only then does the share button appear. If parsing fails or the
        // request errors, the button stays hidden.
        PAYAPI.getShareInfo(waresId, new RequestResultListener() {
            @Override
            public void requestSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // getString followed by a re-parse accepts "data" whether the server sends it
                    // as a nested object or as a JSON-encoded string.
                    JSONObject data = new JSONObject(jsonObject.getString("data"));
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

    /**
     * Three states: purchasable with stock shows the remaining count and an active buy button,
     * purchasable with zero or negative stock shows sold out, and not purchasable shows an
     * out-of-time message. Only the first state keeps a click listener.
     */
    private void updateIfCanBuy(int isPurchase, int remainNum) {
        textBuy.setVisibility(View.VISIBLE);
        if (isPurchase == 1) {
            if (remainNum > 0) {
                textWareRemain.setText("（仅剩" + remainNum + "份）");
                textBuy.setBackgroundColor(getColor(R.color.m1));
                textBuy.setText("立即下单");
                textBuy.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Resetting the cursor and the update flag makes onResume reload from the
                        // newest note after the purchase screen closes. Hiding the button prevents
                        // a second tap before that reload.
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
            textWareRemain.setText("不在购买时间段");
            textBuy.setBackgroundColor(Color.parseColor("#d2d2d2"));
            textBuy.setOnClickListener(null);
        }
    }

    private void updateCommentButton(int accessComment) {
        // Only the value 1 shows the entry, and any other value hides it.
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
        // Load-more starts disabled, and setPageData turns it on once a page has more than four
        // notes.
        setLoadMoreEnable(false);
        setListViewRefreshable(false);
        // The bar is 56dp tall and pinned to the bottom of the container. The list gets matching
        // bottom padding so the bar does not cover its last row.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, Tool.dip2px(56));
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bottomView = inflateView(R.layout.pay_community_bottom_tab, null);
        textWarePrice = (TextView) bottomView.findViewById(R.id.text_ware_price);
        textWareRemain = (TextView) bottomView.findViewById(R.id.text_ware_remain);
        Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/MyriadPro-Cond.otf");
        textWarePrice.setTypeface(typeface);
        textBuy = (TextView) bottomView.findViewById(R.id.text_buy);
        bottomView.setLayoutParams(params);
        ((ViewGroup) getContainerView()).addView(bottomView);
        // Brought to the front so the bar draws above the list, which shares the same container.
        bottomView.bringToFront();

        // keep the last list item clear of the bottom bar
        getListView().setPadding(0, 0, 0, Tool.dip2px(56));

        // These lookups use mHeaderView and wares, so addListViewHeader and analyzeIntent must
        // already have run.
        imageEditComment = (RelativeLayout) mHeaderView.findViewById(R.id.pay_image_edit_comment);
        TextView titleText = (TextView) mHeaderView.findViewById(R.id.comment);
        titleText.setText(wares.getTitleName());

        TextView pubText = (TextView) mHeaderView.findViewById(R.id.write_comment);
        pubText.setText(wares.getPubName());

        imageEditComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), PAYCommentActivity.class);
                // The hint is the pubDesc from the most recent updatePage, so it is empty until
                // the first page has loaded.
                intent.putExtra("extra_edit_hint", editDesc);
                // request code of the comment editor
                getActivity().startActivityForResult(intent, 32784);
            }
        });
    }

    /**
     * Initial load and load-more send the same request with the current cursor and differ only in
     * the listener that receives the result.
     */
    private void doLoadSync(RequestResultListener listener) {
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
    public void onDataLoadOKFromNet(DataBean dataBean) {
        updatePage(dataBean, true);
    }

    @Override
    public void loadMoreDataFromNet() {
        doLoadSync(mLoadMoreResultListener);
    }

    @Override
    public void onDataLoadMoreOKFromNet(DataBean dataBean) {
        // A non-positive cursor means no further pages, so the result is not applied: load-more is
        // switched off and the list is just redrawn.
        if (mNextId > 0) {
            updatePage(dataBean, false);
        } else {
            setLoadMoreEnable(false);
            refreshListView();
        }
    }

    public void updatePage(DataBean dataBean, boolean flushOldData) {
        // Assumes the parsed payload is a PAYNotesAndWaresInfo that carries a ware, because
        // pubDesc is read without a null check.
        PAYNotesAndWaresInfo mData = (PAYNotesAndWaresInfo) dataBean.mData;
        List<PAYMindNote> payMindNoteList = mData.getMindNoteList();
        Wares wares = mData.getWares();
        editDesc = wares.getPubDesc();
        setPageData(payMindNoteList, wares, flushOldData);
    }

    private void setPageData(List<PAYMindNote> data, Wares wares, boolean flushOldData) {
        // A ware with isShow other than 1 hides the comment header and section and leaves the
        // adapter and cursor untouched. A null ware, as passed by addNewData, skips this check.
        if (wares != null && wares.getIsShow() != 1) {
            mHeaderView.findViewById(R.id.comment_header).setVisibility(View.GONE);
            mHeaderView.findViewById(R.id.comment_layout).setVisibility(View.GONE);
        } else if (data != null && data.size() > 0) {
            // For example, if the last note in the page has id 120, the next request asks for
            // notes with id 119 and below.
            mNextId = data.get(data.size() - 1).getId() - 1;
            List<PAYMindNote> mHeaderViews = ((PAYMindNoteAdapter) getListAdapter()).getData();
            // A flush, as on the initial load or in addNewData, or an empty adapter replaces the
            // data, while a load-more page is appended to the adapter's own list.
            if (mHeaderViews == null || mHeaderViews.size() == 0 || flushOldData) {
                ((PAYMindNoteAdapter) getListAdapter()).setData(data);
            } else {
                mHeaderViews.addAll(data);
            }
            // A page of 5 or more notes enables load-more, and a page of 4 or fewer is treated as
            // the last one.
            if (data.size() > 4) {
                setLoadMoreEnable(true);
            } else {
                setLoadMoreEnable(false);
            }
        } else {
            setLoadMoreEnable(false);
        }
        refreshListView();
        // Only calls carrying a ware update the comment entry and the buy bar, so merging a new
        // comment keeps the current bar.
        if (wares != null) {
            updateCommentButton(wares.accessComment);
            updateIfCanBuy(wares.isPurchase, wares.remainNum);
        }
    }

    private void addPAYComment(final int waresId, String mindNote) {
        // The response decides success through the DataBean flag. Only a flagged result is merged
        // into the list.
        PAYAPI.addWaresNote(waresId, mindNote, new RequestResultListener() {
            @Override
            public void requestSuccess(String response) {
                DataBean dataBean = PAYAPI.parseAddWaresNote(response);
                if (dataBean.mFlag) {
                    recordSuccess(dataBean);
                } else {
                    recordError();
                }
            }

            @Override
            public void requestError(VolleyError error) {

            }
        }, TAG);
    }

    private void recordSuccess(DataBean dataBean) {
        PAYMindNote mMindNote = (PAYMindNote) dataBean.mData;
        addNewData(mMindNote);
    }

    private void recordError() {

    }


    public void addNewData(PAYMindNote mMindNote) {
        // Builds a fresh list that puts the new note first when its add time is later than the
        // current first note, followed by the existing notes. It then flushes this list into the
        // adapter.
        if (mMindNote != null) {
            List<PAYMindNote> data = ((PAYMindNoteAdapter) getListAdapter()).getData();
            List<PAYMindNote> payMindNotes = new ArrayList<PAYMindNote>();
            if (data != null && data.size() > 0) {
                // For example, with a first note added at time 1000, a new note with time 1005 is
                // prepended. A new note with time 1000 or earlier is not added, and the existing
                // notes are re-set unchanged.
                if (mMindNote.getAddTime() > data.get(0).getAddTime()) {
                    payMindNotes.add(mMindNote);
                }
                payMindNotes.addAll(data);
                setPageData(payMindNotes, null, true);
            } else {
                payMindNotes.add(mMindNote);
                setPageData(payMindNotes, null, true);
            }
            // After a successful post the comment entry is hidden until a later page load sets it
            // from the ware's accessComment again.
            imageEditComment.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A note is posted only when this request code, the editor's result code 32785 and a
        // CheckInParams extra all match.
        if(requestCode == 32784&&data != null ){
            CheckInParams params = data.getParcelableExtra("check_in_params");
            if(params != null && resultCode == 32785){
                String mindNote = params.getNote();
                addPAYComment(waresId, mindNote);
            }
        }
        // For request code 16, the note handed over through the application's transporter is
        // popped so it is not left there, and the list is then redrawn.
        if (requestCode == 16) {
            PAYMindNote payMindNote = ((ZZApplication)((Activity) mContext).getApplication()).getPayMindNoteTransporter().pop();
            List<PAYMindNote> data2 = ((PAYMindNoteAdapter) getListAdapter()).getData();
            if (data2 != null && data2.size() > 0) {
                for (PAYMindNote mMindNote : data2) {
                    if (mMindNote.getId() == payMindNote.getId()) {
                        break;
                    }
                }
            }
            refreshListView();
        }
    }
}
