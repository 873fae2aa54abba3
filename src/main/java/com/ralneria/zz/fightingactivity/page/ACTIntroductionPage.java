/*
 * Introduces an activity and routes the user to the next screen depending on activity status and
 * whether they have joined. The HomePromote passed in the intent as "activity_data" drives the
 * title, the intro image and the routing. checkActivityInfo then refreshes its join flag, status
 * and home image asynchronously. The two bottom buttons, a visitor entry on the left and a player
 * entry on the right, start a child screen for result and pass it the promote. A child can send
 * back an updated promote with RESULT_CODE_ONE. Back optionally returns to home or login first.
 */
package com.ralneria.zz.fightingactivity.page;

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
import com.ralneria.zz.entity.HomePromote;
import com.ralneria.zz.entity.ZZUser;
import com.ralneria.zz.fightingactivity.activity.ACTApplyDetailActivity;
import com.ralneria.zz.fightingactivity.activity.ACTCommunityActivity;
import com.ralneria.zz.fightingactivity.activity.ACTJoinKeyActivity;
import com.ralneria.zz.fightingactivity.activity.ACTResultActivity;
import com.ralneria.zz.fightingactivity.api.ACTAPI;
import com.ralneria.zz.fightingactivity.entity.ACTBaseActivityInfo;
import com.ralneria.zz.fightingactivity.template.ACTTitleBannerTemplate;
import com.ralneria.zz.localstore.CookieStore;
import com.ralneria.zz.networks.RequestResultListener;
import com.ralneria.zz.uiframework.page.BasePage;
import com.ralneria.zz.uiframework.template.BaseTemplate;
import com.ralneria.zz.util.DataBean;
import com.ralneria.zz.util.Tool;
import com.ralneria.zz.util.image.loader.ImageLoader;

public class ACTIntroductionPage extends BasePage implements View.OnClickListener {

    /**
     * Request code for every child started here; onActivityResult accepts a reply only with this
     * code together with RESULT_CODE_ONE, which ACTJoinKeyPage sets after a successful join.
     */
    private static final int REQUEST_CODE_ONE = 0;
    public static final int RESULT_CODE_ONE = 1;
    public static final String EXTRA_BACKTO_HOME = "back_to_home";

    private static final String TAG = ACTIntroductionPage.class.getSimpleName();
    private HomePromote mHomePromote;

    /**
     * Copies the join flag, status and home image URL from the server into mHomePromote on
     * success. A failed request is ignored, so the values from the intent remain in use.
     */
    public void checkActivityInfo() {
        ACTAPI.checkActivityInfo(mHomePromote.getActivityId(), new RequestResultListener() {
            @Override
            public void requestSuccess(String strResp) {
                DataBean dataBean = ACTAPI.parseCheckActivityInfo(strResp);
                if (dataBean.mFlag) {
                    ACTBaseActivityInfo baseActivityInfo = (ACTBaseActivityInfo) dataBean.mData;
                    mHomePromote.setJoinActivity(baseActivityInfo.getJoinActivity());
                    mHomePromote.setActivityStatus(baseActivityInfo.getActivityStatus());
                    mHomePromote.setActivityHome(baseActivityInfo.getActivityHome());
                }
            }

            @Override
            public void requestError(VolleyError error) {

            }
        }, TAG);
    }

    public ACTIntroductionPage(Context context) {
        super(context);
    }

    @Override
    public void analyzeIntent() {
        super.analyzeIntent();
        mHomePromote = getIntent().getParcelableExtra("activity_data");
        // An empty HomePromote stands in when the extra is missing, so later getters are not
        // called on null.
        if (mHomePromote == null)
            mHomePromote = new HomePromote();
    }

    @Override
    public View createView() {
        return inflateView(R.layout.act_introduction_pager_layout, null);
    }

    @Override
    protected void initView() {
        super.initView();
        ((ACTTitleBannerTemplate) getTemplate()).setOnLeftBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        View ivIntroduct = findViewById(R.id.iv_introduct);

        // The image URL is read now, before checkActivityInfo has replied, so a changed home image
        // does not reload this view.
        ImageLoader.loadImage(mHomePromote.getActivityHome(), ivIntroduct, false,
                new ImageLoader.OnImageDisplayedListener() {

                    @Override
                    public void onImageDisplayed(View imageView, int decodeState) {
                        // Scale the view height to the screen width, keeping the image aspect ratio
                        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
                        Drawable drawable = imageView.getBackground();
                        // Worked example: an 800x1600 image gives a ratio of 2.0, so a 720 px
                        // screen width yields a height of 1440.
                        float orirateHeight = (float) drawable.getIntrinsicHeight()
                                / drawable.getIntrinsicWidth();
                        layoutParams.height = (int) (Tool.getScreenW() * orirateHeight);
                    }
                });
        TextView tvLeft = (TextView) findViewById(R.id.act_tv_introduct_bottom_left);
        TextView tvRight = (TextView) findViewById(R.id.act_tv_introduct_bottom_right);
        tvLeft.setOnClickListener(this);
        tvRight.setOnClickListener(this);

        // Until this reply arrives, button clicks route by the status and join flag from the
        // intent.
        checkActivityInfo();
    }

    @Override
    public void onBackPressed() {
        // With back_to_home set, a valid user plus a valid cookie opens HomeActivity, otherwise
        // LoginOptionActivity. The page finishes in every case.
        boolean backToHome = getIntent().getBooleanExtra(EXTRA_BACKTO_HOME, false);
        if(backToHome){
            ZZUser zzUser = ZZUser.getMe();
            if(zzUser != null && zzUser.isValid() && CookieStore.isCookieValid()){
                Intent intent = new Intent(getActivity(), HomeActivity.class);
                getActivity().startActivity(intent);
            }else {
                Intent intent = new Intent(getActivity(), LoginOptionActivity.class);
                getActivity().startActivity(intent);
            }
        }
        getActivity().finish();
    }

    @Override
    public BaseTemplate createTemplate() {
        return new ACTTitleBannerTemplate(getContext(), mHomePromote.getUrlTitle());
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            case R.id.act_tv_introduct_bottom_right:{
                // Player entry guard: while the activity is past status 0, a user who has not
                // joined gets a "players only, visitors stop here" toast. At status 0 a non-member
                // falls through and is sent to the join key screen.
                if (mHomePromote.getActivityStatus() != 0 &&
                        mHomePromote.getJoinActivity() == 0) {
                    Toast.makeText(getContext(), "选手入口，游客止步", Toast.LENGTH_LONG).show();
                    return;
                }
            }
            // fall through to the shared handling
            case R.id.act_tv_introduct_bottom_left:{
                // Routing: status 0 sends a member, or anyone on the left button, to apply detail,
                // and a non-member on the right button to the join key screen. Status 1 goes to
                // the community screen and status 2 to results. In both, a member pressing the
                // left button gets a toast telling them to use the player entry instead.
                switch (mHomePromote.getActivityStatus()) {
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
                            Toast.makeText(getContext(), "你是选手，还是回到选手入口吧", Toast.LENGTH_LONG).show();
                            return;
                        }
                        intent = new Intent(mContext, ACTCommunityActivity.class);
                        break;
                    case 2:
                        if(mHomePromote.getJoinActivity() == 1 && v.getId() == R.id.act_tv_introduct_bottom_left){
                            Toast.makeText(getContext(), "你是选手，还是回到选手入口吧", Toast.LENGTH_LONG).show();
                            return;
                        }
                        intent = new Intent(mContext, ACTResultActivity.class);
                        break;
                    default:
                        break;
                }
            }break;

        }
        // The left button marks the user as a visitor in "extra_user_is_youke"; the right button
        // marks them as a player.
        if(v.getId() == R.id.act_tv_introduct_bottom_left){
            intent.putExtra("extra_user_is_youke", true);
        }else{
            intent.putExtra("extra_user_is_youke", false);
        }
        intent.putExtra("activity_data", mHomePromote);
        // Started through the activity so the reply reaches onActivityResult with
        // REQUEST_CODE_ONE.
        getActivity().startActivityForResult(intent, REQUEST_CODE_ONE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The returned promote replaces the current one wholesale. It affects later clicks and is
        // also what later children receive.
        if(requestCode == REQUEST_CODE_ONE && resultCode == RESULT_CODE_ONE && data.hasExtra("activity_data")){
            HomePromote activityData = data.getParcelableExtra("activity_data");
            mHomePromote = activityData;

        }
    }
}
