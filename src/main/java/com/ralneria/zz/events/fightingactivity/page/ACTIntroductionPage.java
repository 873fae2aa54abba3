/*
 * Shows the introduction of one activity, lets the user collect it and routes them to the next
 * screen. analyzeIntent reads the id and requests the activity info. The success callback fills
 * mHomePromote, loads the banner image, wires the two bottom buttons and then checks the
 * collection status, which sets up the title-bar collect toggle. The bottom buttons pick the apply
 * detail, join key, community or result screen from the status and join flag, passing mHomePromote
 * and a visitor flag. A child that returns RESULT_CODE_ONE hands back a replacement mHomePromote,
 * and collect changes reach the caller through the activity result.
 */
package com.ralneria.zz.events.fightingactivity.page;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.ralneria.zz.R;
import com.ralneria.zz.activity.HomeActivity;
import com.ralneria.zz.activity.login.LoginOptionActivity;
import com.ralneria.zz.api.CollectionAPI;
import com.ralneria.zz.entity.HomePromote;
import com.ralneria.zz.entity.ZZUser;
import com.ralneria.zz.events.fightingactivity.activity.ACTApplyDetailActivity;
import com.ralneria.zz.events.fightingactivity.activity.ACTCommunityActivity;
import com.ralneria.zz.events.fightingactivity.activity.ACTJoinKeyActivity;
import com.ralneria.zz.events.fightingactivity.activity.ACTResultActivity;
import com.ralneria.zz.events.fightingactivity.api.ACTAPI;
import com.ralneria.zz.events.fightingactivity.entity.ACTBaseActivityInfo;
import com.ralneria.zz.events.fightingactivity.template.ACTTitleBannerTemplate;
import com.ralneria.zz.localstore.CookieStore;
import com.ralneria.zz.networks.RequestResultListener;
import com.ralneria.zz.uiframework.page.BasePage;
import com.ralneria.zz.uiframework.template.BaseTemplate;
import com.ralneria.zz.util.DataBean;
import com.ralneria.zz.util.Tool;
import com.ralneria.zz.util.image.loader.ImageLoader;

public class ACTIntroductionPage extends BasePage implements View.OnClickListener {
    private static final String TAG = ACTIntroductionPage.class.getSimpleName();
    /**
     * Request code for every screen started from the bottom buttons; onActivityResult takes data
     * only under this code.
     */
    private static final int REQUEST_CODE_ONE = 0;
    public static final String EXTRA_ACTIVITY_ID = "activity_id";
    /**
     * When true, backing out opens the home or login screen before this one finishes.
     */
    public static final String EXTRA_BACKTO_HOME="back_to_home";


    /**
     * Built from the check response, sent to every launched screen as "activity_data", and
     * replaced by the copy a child returns with RESULT_CODE_ONE.
     */
    private HomePromote mHomePromote;
    /**
     * 1 means collected and any other value means not collected; the title toggle reads it to
     * choose cancel or add, and the success callbacks set it to 0 or 1.
     */
    private int mIsCollected;

    /**
     * A child must return this code for onActivityResult to take its updated activity data.
     */
    public static final int RESULT_CODE_ONE =1;

    public ACTIntroductionPage(Context context) {
        super(context);
    }

    @Override
    public void analyzeIntent() {
        super.analyzeIntent();
        // A fresh empty object is made before the request, so its fields keep their defaults until
        // a successful response fills them.
        mHomePromote = new HomePromote();
        int id = getIntent().getIntExtra(EXTRA_ACTIVITY_ID, -1);
        checkActivityInfo(id);
    }

    /**
     * Copies the join flag, status, home image and id from the response into mHomePromote, then
     * loads the banner, hooks up both bottom buttons and starts the collection check. These later
     * steps also run when the response flag is false, using the unfilled object. On a network
     * error only a toast shows and the buttons get no listener.
     */
    public void checkActivityInfo(int activityId) {
       ACTAPI.checkActivityInfo(activityId, new RequestResultListener() {
                    @Override
                    public void requestSuccess(String data)
                    {
                        DataBean dataBean = ACTAPI.parseCheckActivityInfo(data);
                        if (dataBean.mFlag) {
                            ACTBaseActivityInfo activityInfo = (ACTBaseActivityInfo) dataBean.mData;
                            mHomePromote.setJoinActivity(activityInfo.getJoinActivity());
                            mHomePromote.setActivityStatus(activityInfo.getActivityStatus());
                            mHomePromote.setActivityHome(activityInfo.getActivityHome());
                            mHomePromote.setActivityId(activityInfo.getActivityId());
                        }

                        if(mHomePromote!=null){
                            View view = findViewById(R.id.iv_introduct);
                            ImageLoader.loadImage(mHomePromote.getActivityHome(), view, false, new ImageLoader.OnImageDisplayedListener() {
                                @Override
                                public void onImageDisplayed(View imageView, int cacheType) {
                                        // Example: on a 720-pixel-wide screen with an 800x1200
                                        // background, the height becomes 720 * (1200 / 800) =
                                        // 1080.
                                        ViewGroup.LayoutParams para = imageView.getLayoutParams();
                                        Drawable background = imageView.getBackground();
                                        // scale the image height to the screen width, keeping its aspect ratio
                                        para.height = (int) (Tool.getScreenW() * ((float) background.getIntrinsicHeight() / background.getIntrinsicWidth()));
                                }
                                });

                            // The listeners are attached only here, so onClick runs only after
                            // this response has been handled.
                            TextView tvLeft = (TextView)findViewById(R.id.act_tv_introduct_bottom_left);
                                TextView tvRight = (TextView)findViewById(R.id.act_tv_introduct_bottom_right);
                                tvLeft.setOnClickListener(ACTIntroductionPage.this);
                                tvRight.setOnClickListener(ACTIntroductionPage.this);

                                }
                                // Uses the activity id copied above, so the collection check
                                // starts only after the info request succeeds.
                                initCollectInfo();
                                }

                @Override
                public void requestError(VolleyError error) {
                    Tool.showToast("操作失败");
                }
            }, TAG);
                                        }


    /**
     * Asks whether this activity is collected, sets the matching title text and color, and
     * installs the title-bar toggle. Each tap calls cancel or add according to mIsCollected. On
     * success it flips the flag, text and color and stores the new state as the page result. If
     * the query fails, no toggle handler is installed.
     */
    private void initCollectInfo() {
        CollectionAPI.isCollected(CollectionAPI.COLLECT_TYPE_UNIVERSITY_ACTIVITY, mHomePromote.getActivityId(), new RequestResultListener() {
            @Override
            public void requestSuccess(String data) {
                mIsCollected = CollectionAPI.parseIsCollected(data);
                if(mIsCollected==1){
                    setCollectTextStatus(getString(R.string.cancel_collect),getColor(R.color.percent_48_black));

                }else{
                    setCollectTextStatus(getString(R.string.collect),getColor(R.color.m2));
                }
                ((ACTTitleBannerTemplate)getTemplate()).setOnRightTextBtnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(mIsCollected == 1){
                            CollectionAPI.cancelCollection(CollectionAPI.COLLECT_TYPE_UNIVERSITY_ACTIVITY, mHomePromote.getActivityId(), new RequestResultListener() {
                                @Override
                                public void requestSuccess(String data) {
                                    mIsCollected = 0;
                                    setCollectTextStatus(getString(R.string.collect), getColor(R.color.m2));
                                    Tool.showToast("取消收藏成功");
                                    setBackData();
                                }

                                @Override
                                public void requestError(VolleyError error) {
                                    Tool.showToast("操作失败");
                                }
                            },TAG);
                        }else{
                            CollectionAPI.addCollection(CollectionAPI.COLLECT_TYPE_UNIVERSITY_ACTIVITY, mHomePromote.getActivityId(), new RequestResultListener() {
                                @Override
                                public void requestSuccess(String data) {
                                    setCollectTextStatus(getString(R.string.cancel_collect),getColor(R.color.percent_48_black));
                                    Tool.showToast("收藏成功");
                                    mIsCollected = 1;
                                    setBackData();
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

            @Override
            public void requestError(VolleyError error) {

            }
        },TAG);
    }
    /**
     * Puts the activity id, widened to long, and the current collect state into the result; each
     * successful toggle replaces it, so the caller receives the latest state.
     */
    private void setBackData(){
        Intent intent = new Intent();
        intent.putExtra("extra_unique_id", (long) mHomePromote.getActivityId());
        intent.putExtra("extra_collect_status", mIsCollected);
        getActivity().setResult(Activity.RESULT_OK, intent);
    }

    /**
     * The title bar's right text serves as the collect button label, and its color marks the
     * current state.
     */
    private void setCollectTextStatus(String s, int color) {
        ((ACTTitleBannerTemplate)getTemplate()).setRightText(s);
        ((ACTTitleBannerTemplate)getTemplate()).setRightTextColor(color);

    }

    private void setTemplateRightTextContent(String s) {
            ((ACTTitleBannerTemplate)getTemplate()).setRightText(s);
    }

    @Override
    public View createView() {
        return inflateView(R.layout.act_introduction_pager_layout, null);
    }

    @Override
    protected void initView() {
        super.initView();
        ((ACTTitleBannerTemplate)getTemplate()).setOnLeftBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

    }

    @Override
    public void onBackPressed(){
        // Only with EXTRA_BACKTO_HOME set: a valid user with a valid cookie goes to the home
        // screen, and anyone else goes to the login options. In every case this screen then
        // finishes.
        if(getIntent().getBooleanExtra(EXTRA_BACKTO_HOME,false)) {
          ZZUser me = ZZUser.getMe();
                  if (me != null && me.isValid() && CookieStore.isCookieValid()) {
                      Intent intent = new Intent(getActivity(), HomeActivity.class);
                getActivity().startActivity(intent);
            } else {
                Intent intent = new Intent(getActivity(), LoginOptionActivity.class);
                getActivity().startActivity(intent);
            }
        }
        getActivity().finish();

     }


    @Override
    public BaseTemplate createTemplate() {
        return new ACTTitleBannerTemplate(getContext(), "");
    }

    /**
     * Routes both bottom buttons by status and join flag; left is the visitor entry and right the
     * contestant entry. With status 0, join 0 and the right button, it opens join key; any other
     * status-0 tap opens apply detail. Status 1 opens community and status 2 opens result. The
     * exceptions are a user who has not joined tapping right, or one who has joined tapping left,
     * who only get a toast.
     */
    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()){
            case R.id.act_tv_introduct_bottom_left:
            case R.id.act_tv_introduct_bottom_right:
                // For any status other than 0, a user who has not joined may not use the
                // contestant entry.
                if(mHomePromote.getActivityStatus() != 0 && mHomePromote.getJoinActivity() == 0 &&v.getId() == R.id.act_tv_introduct_bottom_right) {
                    Toast.makeText(getContext(), "选手入口，游客止步", Toast.LENGTH_LONG).show();
                    return;
                }
                switch (mHomePromote.getActivityStatus()){
                    case 0:
                        if(mHomePromote.getJoinActivity() == 1){
                            intent = new Intent(mContext, ACTApplyDetailActivity.class);
                        }else{
                            if(v.getId() == R.id.act_tv_introduct_bottom_left){
                                intent = new Intent(mContext, ACTApplyDetailActivity.class);
                            }else{
                                intent = new Intent(mContext, ACTJoinKeyActivity.class);
                            }
                        }

                        break;
                    case 1:
                        if(mHomePromote.getJoinActivity() == 1 && v.getId() == R.id.act_tv_introduct_bottom_left){
                            Toast.makeText(getContext(),"你是选手，还是回到选手入口吧",Toast.LENGTH_LONG).show();
                            return;
                        }
                        intent = new Intent(mContext, ACTCommunityActivity.class);
                        break;
                    case 2:
                        if(mHomePromote.getJoinActivity() == 1 && v.getId() == R.id.act_tv_introduct_bottom_left){
                            Toast.makeText(getContext(),"你是选手，还是回到选手入口吧",Toast.LENGTH_LONG).show();
                            return;
                        }
                        intent = new Intent(mContext, ACTResultActivity.class);
                        break;
                }

                break;
        }
        // The visitor flag follows which button was tapped, not the join flag: left gives true and
        // right gives false.
        if(v.getId() == R.id.act_tv_introduct_bottom_left){
            intent.putExtra("extra_user_is_youke", true);
        }else{
            intent.putExtra("extra_user_is_youke", false);
        }
        intent.putExtra("activity_data", mHomePromote);

        // Started for a result under REQUEST_CODE_ONE so that onActivityResult can take back
        // updated activity data.
        getActivity().startActivityForResult(intent, REQUEST_CODE_ONE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_CODE_ONE reply that carries activity_data replaces mHomePromote; later
        // taps then route on the returned status and join flag.
        if(requestCode == REQUEST_CODE_ONE && resultCode == RESULT_CODE_ONE && data.hasExtra("activity_data")){
            mHomePromote = data.getParcelableExtra("activity_data");
        }
    }
}
