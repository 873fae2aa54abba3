/*
 * Shows the prize ticket won in an activity and lets the user mark it as used. The activity id
 * comes from the intent, and loadDataFromNet sends it through ACTAPI.receiveTicket. The response
 * is parsed with parseReceiveTicket and handed to refreshPage, which scales the prize image to the
 * screen width and shows or hides the bottom bar from the ticket status. The bottom bar is built
 * in initView and stays hidden until refreshPage runs. Its right button confirms in a dialog, then
 * calls consumeTicket and redraws the page from the reply.
 */
package com.ralneria.zz.fightingactivity.page;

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
import com.ralneria.zz.fightingactivity.api.ACTAPI;
import com.ralneria.zz.fightingactivity.entity.ACTPrizeInfo;
import com.ralneria.zz.fightingactivity.template.ACTTitleBannerTemplate;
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
     * Intent extra holding the activity id; when it is absent the id becomes -1 and is sent to the
     * API unchanged.
     */
    public static final String EXTRA_ACTIVITY_ID   = "extra_activity_id";
    private static final String TAG                = ACTEnjoyPrizePage.class.getSimpleName();
    private int                 mActivityId;

    /**
     * One loading dialog shared by the consume flow: it is shown just before userTicket and
     * dismissed on both success and error.
     */
    private LoadingDialog       loadingDialog      = new LoadingDialog(mContext);

    public ACTEnjoyPrizePage(Context context) {
        super(context);
    }

    @Override
    public void analyzeIntent() {
        super.analyzeIntent();
        mActivityId = getIntent().getIntExtra(EXTRA_ACTIVITY_ID, -1);
        // The result is set to RESULT_OK up front and nothing else here changes it, so the caller
        // gets OK whether the user leaves by back or by the left button.
        getActivity().setResult(Activity.RESULT_OK);
    }

    private void doLoadSync(RequestResultListener listener) {
        ACTAPI.receiveTicket(mActivityId, listener, TAG);
    }

    @Override
    public DataBean parseData(String strResp) {
        return ACTAPI.parseReceiveTicket(strResp);
    }

    @Override
    public void loadDataFromNet() {
        super.loadDataFromNet();
        doLoadSync(mLoadResultListener);
    }

    private ACTPrizeInfo mActPrizeInfo;
    private View         mIvPrize;
    private View         mBottomView;
    private TextView     mTvLeft;
    private TextView     mTvRight;
    private TextView     mTvGetPrize;

    @Override
    public void onDataLoadOKFromNet(DataBean data) {
        super.onDataLoadOKFromNet(data);
        // The cast relies on parseReceiveTicket putting an ACTPrizeInfo into mData.
        mActPrizeInfo = (ACTPrizeInfo) data.mData;
        refreshPage(mActPrizeInfo);
    }

    private void refreshPage(final ACTPrizeInfo actPrizeInfo) {
        String imageUrl = actPrizeInfo.getActActivity().getmImageUrl();
        // An empty or null image URL skips loading, leaving the prize view as laid out.
        if (!TextUtils.isEmpty(imageUrl)) {
            ImageLoader.loadImage(imageUrl, mIvPrize, false,
                    new ImageLoader.OnImageDisplayedListener() {

                        @Override
                        public void onImageDisplayed(View imageView, int decodeState) {
                            // Scale the view height to the screen width, keeping the image aspect ratio
                            ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
                            Drawable drawable = imageView.getBackground();
                            // The ratio comes from the view's background drawable. For example, a
                            // 600x300 image gives 0.5, so on a 1080 px wide screen the height
                            // becomes 540.
                            float orirateHeight = (float) drawable.getIntrinsicHeight()
                                    / drawable.getIntrinsicWidth();
                            layoutParams.height = (int) (Tool.getScreenW() * orirateHeight);
                        }
                    });
        }
        // Only a ticket status of 1 shows the use / not-now bar. If the info returned after
        // consumeTicket carries any other status, the same call hides it.
        if(actPrizeInfo.getActUser().getmTicketStatus() == 1){
            mBottomView.setVisibility(View.VISIBLE);
        }else{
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
        mIvPrize = findViewById(R.id.iv_prize);

        // The bottom bar comes from its own layout and is added to the container with
        // ALIGN_PARENT_BOTTOM. The cast assumes the container is a ViewGroup, and the
        // RelativeLayout rule only takes effect inside a RelativeLayout.
        mBottomView = inflateView(R.layout.act_introduction_bottom_pager_layout, null);
        mTvLeft = (TextView) mBottomView
                .findViewById(R.id.act_tv_introduct_bottom_left);
        mTvRight = (TextView) mBottomView
                .findViewById(R.id.act_tv_introduct_bottom_right);
        mTvGetPrize = (TextView) mBottomView.findViewById(R.id.tv_get_prize);
        // Labels read "not now" (left) and "use now" (right).
        mTvLeft.setText("暂不使用");
        mTvRight.setText("立即使用");
        
        mTvLeft.setBackgroundDrawable(getDrawable(R.drawable.act_get_prize_bottom_left_selector));
        mTvRight.setBackgroundDrawable(getDrawable(R.drawable.act_get_prize_bottom_right_selector));
        
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        ((ViewGroup) getContainerView()).addView(mBottomView, params);
        // Stays hidden until refreshPage has a ticket status to decide from.
        mBottomView.setVisibility(View.GONE);

        mTvLeft.setOnClickListener(this);
        mTvRight.setOnClickListener(this);

    }

    @Override
    public BaseTemplate createTemplate() {
        return new ACTTitleBannerTemplate(getContext(), getString(R.string.my_prize));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.act_tv_introduct_bottom_left:{

                // "Not now" just closes the screen; the OK result was already set in
                // analyzeIntent.
                getActivity().finish();
            }
            break;
            case R.id.act_tv_introduct_bottom_right:{
                // Confirmation warns that the ticket becomes invalid once used. The left "confirm"
                // button starts the consume request, and the right "cancel" button only closes the
                // dialog.
                final TextViewDialog textViewDialog = new TextViewDialog(mContext);
                textViewDialog.setTitleText("提示");
                textViewDialog.setContentText("点击该按钮,该券将会失效，你确定已经使用过了吗？");
                textViewDialog.setLeftBtnText("确定");
                textViewDialog.setRightBtnText("取消");
                textViewDialog.setLeftBtnClickListener(new BaseDialog.OnBtnClickListener() {

                    @Override
                    public void onClick() {
                        textViewDialog.dismiss();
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
            }
            break;
            default:
                break;
        }
    }
    
    /**
     * Consumes the ticket for mActivityId and parses the reply with the same parser as the initial
     * load. On success it redraws the page. When mFlag is false the page is left as it was and
     * only the loading dialog closes. On a network error a toast shows "operation failed,"
     * followed by the Volley message.
     */
    private void userTicket(){
        ACTAPI.consumeTicket(mActivityId, new RequestResultListener() {
            
            @Override
            public void requestSuccess(String strResp) {
                DataBean dataBean = ACTAPI.parseReceiveTicket(strResp);
                if(dataBean.mFlag){
                    ACTPrizeInfo actPrizeInfo = (ACTPrizeInfo) dataBean.mData;
                    refreshPage(actPrizeInfo);
                }
                loadingDialog.dismiss();
            }
            
            @Override
            public void requestError(VolleyError error) {
                loadingDialog.dismiss();
                Tool.showToast("操作失败,"+VolleyErrorHelper.getMessage(error, mContext));
                
            }
        }, TAG);
    }
}
