/*
 * Shows the prize a user holds for one activity and lets them mark its ticket as used.
 * loadDataFromNet asks ACTAPI to receive the ticket for the id taken from the intent. parseData
 * decodes the reply, and onDataLoadOKFromNet stores it and calls refreshPage. A bottom bar added
 * in initView is shown only while the ticket status is 1. Its right button asks for confirmation
 * and then calls userTicket, whose reply goes back through refreshPage.
 */
package com.ralneria.zz.events.fightingactivity.page;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.ralneria.zz.R;
import com.ralneria.zz.events.fightingactivity.api.ACTAPI;
import com.ralneria.zz.events.fightingactivity.entity.ACTPrizeInfo;
import com.ralneria.zz.events.fightingactivity.template.ACTTitleBannerTemplate;
import com.ralneria.zz.networks.RequestResultListener;
import com.ralneria.zz.networks.VolleyErrorHelper;
import com.ralneria.zz.uiframework.page.AsyncLoadPage;
import com.ralneria.zz.uiframework.template.BaseTemplate;
import com.ralneria.zz.uiframework.widget.BaseDialog;
import com.ralneria.zz.uiframework.widget.LoadingDialog;
import com.ralneria.zz.uiframework.widget.TextViewDialog;
import com.ralneria.zz.util.DataBean;
import com.ralneria.zz.util.Tool;
import com.ralneria.zz.util.image.loader.ImageLoader;

public class ACTEnjoyPrizePage extends AsyncLoadPage implements View.OnClickListener {
    /**
     * Passed as the request tag to every ACTAPI call on this page.
     */
    private static final String TAG = ACTEnjoyPrizePage.class.getSimpleName();
    /**
     * Intent key for the activity id; when the extra is missing, mActivityId is -1 and that value
     * is sent to ACTAPI as is.
     */
    public static final String EXTRA_ACTIVITY_ID = "extra_activity_id";

    private View mIvPrize;
    private TextView mTvLeft;
    private TextView mTvRight;
    private TextView mTvGetPrize;
    private View mBottomView;
    /**
     * Holds the info from the first load only; after a consume, userTicket passes its info
     * straight to refreshPage and leaves this field unchanged.
     */
    private ACTPrizeInfo mActPrizeInfo;
    private int mActivityId;
    /**
     * Spinner shown once the user confirms in the dialog and dismissed on every outcome of the
     * consume request: success, a false flag or a network error.
     */
    private LoadingDialog loadingDialog = new LoadingDialog(mContext);

    public ACTEnjoyPrizePage(Context context) {
        super(context);
    }

    @Override
    public void analyzeIntent() {
        super.analyzeIntent();
        mActivityId = getIntent().getIntExtra(EXTRA_ACTIVITY_ID,-1);
        // RESULT_OK is set up front, so the caller gets OK whenever this page finishes, whether or
        // not a ticket was used.
        getActivity().setResult(Activity.RESULT_OK);
    }

    /**
     * Only issues the receive-ticket request; the result arrives later on the given listener.
     */
    private void doLoadSync(RequestResultListener listener){
        ACTAPI.receiveTicket(mActivityId, listener, TAG);
    }

    @Override
    public DataBean parseData(String data) {
        // onDataLoadOKFromNet casts the mData of this bean to ACTPrizeInfo.
        return ACTAPI.parseReceiveTicket(data);
    }

    @Override
    public void loadDataFromNet() {
        super.loadDataFromNet();
        doLoadSync(mLoadResultListener);
    }

    @Override
    public void onDataLoadOKFromNet(DataBean dataBean) {
        super.onDataLoadOKFromNet(dataBean);
        mActPrizeInfo = (ACTPrizeInfo) dataBean.mData;
        refreshPage(mActPrizeInfo);
    }
    /**
     * Applies one ACTPrizeInfo to the page: it loads the activity image into the prize view when a
     * URL is present and shows or hides the bottom bar by ticket status. It runs both after the
     * first load and after a successful consume.
     */
    private void refreshPage(ACTPrizeInfo info){

        final String mInviteImageUrl = info.getActActivity().getmImageUrl();
        if (!TextUtils.isEmpty(mInviteImageUrl)) {
            ImageLoader.loadImage(mInviteImageUrl, mIvPrize, false, new ImageLoader.OnImageDisplayedListener() {
                @Override
                public void onImageDisplayed(View imageView, int cacheType) {
                    // Example: on a 1080-pixel-wide screen with a 600x300 background, the height
                    // becomes 1080 * (300 / 600) = 540, written into the view's existing params.
                    ViewGroup.LayoutParams para = imageView.getLayoutParams();
                    Drawable background = imageView.getBackground();
                    // scale the image height to the screen width, keeping its aspect ratio
                    para.height = (int) (Tool.getScreenW() * ((float) background.getIntrinsicHeight() / background.getIntrinsicWidth()));
                }
            });
        }
        // Status 1 shows the bar; any other value hides it, so a refresh that carries a changed
        // status also removes the bar.
        if(info.getActUser().getmTicketStatus()==1) {
            mBottomView.setVisibility(View.VISIBLE);
        }else {
            mBottomView.setVisibility(View.GONE);

        }
    }


    @Override
    public View createView() {
        return inflateView(R.layout.act_get_prize_page, null);
    }

    @Override
    protected void initView() {
        super.initView();
        mIvPrize= findViewById(R.id.iv_prize);
        // The bar is inflated on its own and pinned to the bottom of the container view, so it
        // sits over the page content instead of inside the prize layout.
        mBottomView = inflateView(R.layout.act_introduction_bottom_pager_layout,null);
        mTvLeft= (TextView)mBottomView.findViewById(R.id.act_tv_introduct_bottom_left);
        mTvRight= (TextView)mBottomView.findViewById(R.id.act_tv_introduct_bottom_right);
        mTvGetPrize= (TextView)mBottomView.findViewById(R.id.tv_get_prize);
        mTvLeft.setText("暂不使用");
        mTvRight.setText("立即使用");
        mTvLeft.setBackgroundDrawable(getDrawable(R.drawable.act_get_prize_bottom_left_selector));
        mTvRight.setBackgroundDrawable(getDrawable(R.drawable.act_get_prize_bottom_right_selector));
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        ((ViewGroup)getContainerView()).addView(mBottomView, layoutParams);
        mBottomView.setVisibility(View.GONE);
        mTvLeft.setOnClickListener(this);
        // Only the two side buttons get a click listener; no handler is set on tv_get_prize here.
        mTvRight.setOnClickListener(this);


    }

    @Override
    public BaseTemplate createTemplate() {
        return new ACTTitleBannerTemplate(getContext(), getString(R.string.my_prize));
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // The left button leaves without touching the ticket; the RESULT_OK set in
            // analyzeIntent still applies.
            case R.id.act_tv_introduct_bottom_left:
                getActivity().finish();
                break;
            case R.id.act_tv_introduct_bottom_right:
                // The dialog puts "confirm" on its left button and "cancel" on its right.
                final TextViewDialog textViewDialog= new TextViewDialog(mContext);
                textViewDialog.setTitleText("提示");
                textViewDialog.setContentText("点击该按钮,该券将会失效，你确定已经使用过了吗？");
                textViewDialog.setLeftBtnText("确定");
                textViewDialog.setRightBtnText("取消");
                textViewDialog.setLeftBtnClickListener(new BaseDialog.OnBtnClickListener() {
                    @Override
                    public void onClick() {
                        textViewDialog.dismiss();
                        // The spinner is shown before the request so it covers the wait.
                        loadingDialog.show();
                        userTicket();
                    }
                });
                textViewDialog.setRightBtnClickListener(new BaseDialog.OnBtnClickListener() {
                    @Override
                    public void onClick() {
                        textViewDialog.dismiss();
                    }
                });
                textViewDialog.show();
                break;
        }
    }

    /**
     * Sends the consume request and reads the reply with the receive-ticket decoder, so the data
     * is taken as an ACTPrizeInfo. A true flag refreshes the page from it. A false flag only
     * closes the spinner, with no message. A network error shows a toast with the Volley error
     * text.
     */
    private void userTicket() {

        ACTAPI.consumeTicket(mActivityId, new RequestResultListener() {
            @Override
            public void requestSuccess(String data) {
                DataBean dataBean = ACTAPI.parseReceiveTicket(data);
                if(dataBean.mFlag){
                    ACTPrizeInfo info = (ACTPrizeInfo)dataBean.mData;
                    refreshPage(info);
                    loadingDialog.dismiss();
                }else{
                    loadingDialog.dismiss();
                }
            }
            @Override
            public void requestError(VolleyError error) {
                loadingDialog.dismiss();
                Tool.showToast("操作失败,"+ VolleyErrorHelper.getMessage(error, mContext));
            }
        },TAG);

    }

}
