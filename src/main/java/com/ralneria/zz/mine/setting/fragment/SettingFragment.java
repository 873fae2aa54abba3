/*
 * Shows the signed-in user's settings page: the avatar, a type badge and an update dot, entries
 * that open other screens, and logout. Views and click handlers are wired by ButterKnife
 * annotations onto the layout named by getLayoutId. initOthers loads the avatar, sets the badge
 * and the dot, and asks the server for the user's info. Logout runs in two steps: the click shows
 * a loading dialog and sends MSG_LOGOUT_OK. handleMessage then clears local session data, alarms
 * and the share account, calls the server logout, opens the login options screen and finishes the
 * activity. Because the dialog is created in initView, the view must be set up before either step
 * runs.
 */
package com.ralneria.zz.mine.setting.fragment;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;

import com.android.volley.VolleyError;
import com.ralneria.zz.R;
import com.ralneria.zz.ZZApplication;
import com.ralneria.zz.activity.AccountManageActivity;
import com.ralneria.zz.activity.BlackListActivity;
import com.ralneria.zz.activity.CollectionActivity;
import com.ralneria.zz.activity.FeedBackActivity;
import com.ralneria.zz.activity.MsgSettingActivity;
import com.ralneria.zz.activity.OrderFormActivity;
import com.ralneria.zz.activity.ZZActivityManager;
import com.ralneria.zz.activity.login.BindAccountActivity;
import com.ralneria.zz.activity.login.LoginOptionActivity;
import com.ralneria.zz.api.UserAPI;
import com.ralneria.zz.base.fragment.AppBaseFragment;
import com.ralneria.zz.db.ZZSQLiteOpenHelper;
import com.ralneria.zz.entity.ZZUser;
import com.ralneria.zz.localstore.MyInfoStore;
import com.ralneria.zz.localstore.UserGuideStore;
import com.ralneria.zz.localstore.VersionStore;
import com.ralneria.zz.mine.setting.activity.Html5Activity;
import com.ralneria.zz.mine.setting.activity.WalletActivity;
import com.ralneria.zz.networks.RequestResultListener;
import com.ralneria.zz.uiframework.template.BaseTemplate;
import com.ralneria.zz.uiframework.template.TitleBannerTemplate;
import com.ralneria.zz.uiframework.widget.LoadingDialog;
import com.ralneria.zz.util.DataBean;
import com.ralneria.zz.util.Tool;
import com.ralneria.zz.util.alarm.ZZAlarmManager;
import com.ralneria.zz.util.image.ImageUtil;
import com.ralneria.zz.util.image.loader.ImageLoader;

public class SettingFragment extends AppBaseFragment implements View.OnClickListener {


    /**
     * Used as the request tag for the user-info call in getSecretInfo.
     */
    private static final String TAG = "SettingFragment";
    /**
     * Package-private rather than private because the binder in this package assigns these fields
     * directly.
     */
    @BindView(R.id.setting_view_avatar)
    View mViewAvatar;
    @BindView(R.id.setting_view_auth_avatar)
    ImageView mViewAuthAvatar;

    @BindView(R.id.setting_ll_avatar)
    RelativeLayout mSettingLlAvatar;
    @BindView(R.id.tv_collect)
    TextView mTvCollect;
    @BindView(R.id.tv_order_form)
    TextView mTvOrderForm;
    @BindView(R.id.tv_wallet)
    TextView mTvWallet;
    @BindView(R.id.setting_tv_problem)
    TextView mSettingTvProblem;
    @BindView(R.id.setting_for_help)
    TextView mSettingForHelp;
    @BindView(R.id.setting_tv_message)
    TextView mSettingTvMessage;
    @BindView(R.id.setting_blacklist)
    TextView mSettingBlacklist;
    @BindView(R.id.setting_tv_us)
    TextView mSettingTvUs;
    @BindView(R.id.setting_dot)
    ImageView mSettingDot;
    @BindView(R.id.setting_tv_rl_us)
    RelativeLayout mSettingTvRlUs;
    @BindView(R.id.logout_btn)
    Button mLogoutBtn;
    @BindView(R.id.ll_setting_bind)
    LinearLayout mLlSettingBind;
    @BindView(R.id.tv_helper)
    TextView mTvHelper;

    /**
     * Created in initView, shown on logout, and dismissed when MSG_LOGOUT_OK is handled.
     */
    private LoadingDialog mLoadingDialog;
    /**
     * The what code sent by logout and matched in handleMessage. Any other code gets only the
     * superclass handling.
     */
    private static final int MSG_LOGOUT_OK = 3;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting;
    }

    @Override
    protected BaseTemplate createTemplate() {
        return new TitleBannerTemplate(getActivity(), getString(R.string.set));
    }

    @Override
    public void handleMessage(Message msg) {
        // Base handling runs first for every message; only MSG_LOGOUT_OK is handled further here.
        super.handleMessage(msg);

        switch (msg.what) {
            case MSG_LOGOUT_OK:
                mLoadingDialog.dismiss();
                // Local teardown comes before the server call and the screen change. It logs out
                // at application level, recycles both DAOs and cancels all alarms for this
                // activity's context.
                ZZApplication.logout();
                getApplication().getMyHabitsDao().recycle();
                getApplication().getMyCheckInsDao().recycle();
                ZZAlarmManager.cancelAllAlarms(getActivity());

                // 登出分享平台
                ShareSDK.initSDK(getActivity());
                // initSDK is called before getPlatform so the lookup works in this process. An
                // account is removed only when the platform exists and isValid reports true.
                Platform plat = ShareSDK.getPlatform(getActivity(), SinaWeibo.NAME);
                if (plat != null && plat.isValid()) {
                    plat.removeAccount();
                }

                ZZActivityManager.getInstance().finishAddActivity();
                UserGuideStore.setHasCheckinShareWeibo(false);
                ZZSQLiteOpenHelper.getInstance().clearAllDbData(false);

                // Sent after all local clearing, with empty callbacks and an empty tag. A failed
                // request therefore does not stop the switch to the login screen below.
                UserAPI.logout(new RequestResultListener() {
                    @Override
                    public void requestSuccess(String json) {

                    }

                    @Override
                    public void requestError(VolleyError error) {
                    }

                }, "");

                // The login options screen is started before this activity finishes. Result code 5
                // is set so the activity that started this one receives it.
                startActivity(new Intent(getActivity(), LoginOptionActivity.class));
                getActivity().setResult(5);
                getActivity().finish();
                break;
        }
    }

    @Override
    protected void initView(View rootView) {
        // Must run before logout or handleMessage, since both use this dialog.
        mLoadingDialog = new LoadingDialog(getActivity());
    }

    @Override
    public void initOthers() {

        // Setting Avatar
        ImageLoader.loadImage(ZZUser.getMe().getAvatarSmall(), mViewAvatar,
                new ImageUtil.ClipRect(Tool.dip2px(48.0F), Tool.dip2px(48.0F)), true);


        // The badge shows only when the user type equals 2. INVISIBLE, not GONE, keeps its space
        // in the layout.
        if (ZZUser.getMe().getType() == 2) {
            mViewAuthAvatar.setVisibility(View.VISIBLE);
        } else {
            mViewAuthAvatar.setVisibility(View.INVISIBLE);
        }


        // The update dot is set synchronously from stored data, while the user-info result arrives
        // later on its listener.
        getUpdateInfo();
        getSecretInfo();
    }

    private void getUpdateInfo() {
        // 获取版本信息
        try {
            // Any failure, including the package lookup's NameNotFoundException, is only printed,
            // leaving the dot as the layout defined it.
            PackageManager pm = getActivity().getPackageManager();
            PackageInfo pInfo = pm.getPackageInfo(
                    getActivity().getPackageName(), 0);
            // 获取当前版本信息
            int vLocationCode = pInfo.versionCode;
            // 若有新版本，显示提示标识
            if (VersionStore.getVersionCode() > vLocationCode) {
                // Example: a stored code of 12 and an installed versionCode of 11 show the dot. 11
                // and 11 hide it with GONE, which also frees its space.
                mSettingDot.setVisibility(View.VISIBLE);
            } else {
                mSettingDot.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            // 发生异常
            e.printStackTrace();
        }


    }

    /**
     * 获取自己的信息
     */
    private void getSecretInfo() {
        // Runs asynchronously. The returned user is used only when parsing sets mFlag, and request
        // errors are ignored.
        UserAPI.getUserInfo(ZZUser.getMe().getId(), new RequestResultListener() {
            @Override
            public void requestSuccess(String json) {
                DataBean dataBean = UserAPI.parseUserInfo(json);
                if (dataBean.mFlag) {
                    ZZUser item = (ZZUser) dataBean.mData;
                    saveAccountType(item);
                }
            }

            @Override
            public void requestError(VolleyError error) {

            }
        }, TAG);
    }

    /**
     * 保存accountType字段
     *
     * @param item
     */
    private void saveAccountType(ZZUser item) {
        // -1 is treated as no saved channel. The server's account type is stored only then, so an
        // existing value is never overwritten here.
        if (MyInfoStore.getLoginChannel() == -1) {
            MyInfoStore.saveLoginChannel(item.getAccountType());
        }
    }

    public static SettingFragment newInstance() {
        // An empty Bundle is still attached, so getArguments returns a non-null value.
        Bundle args = new Bundle();

        SettingFragment fragment = new SettingFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @OnClick(R.id.setting_ll_avatar)
    public void editInformation() {
        Intent intent = new Intent(getActivity(), AccountManageActivity.class);
        intent.putExtra("from", 1);
        startActivity(intent);
    }

    @OnClick(R.id.tv_collect)
    public void collect() {
        // 收藏
        Intent intent = new Intent(getActivity(), CollectionActivity.class);
        startActivity(intent);
    }

    @OnClick(R.id.tv_order_form)
    public void orderManager() {
        // 订单管理
        Intent intent = new Intent(getActivity(), OrderFormActivity.class);
        startActivity(intent);
    }

    @OnClick(R.id.tv_wallet)
    public void wallet() {
        // 钱包
        Intent intent = new Intent(getActivity(), WalletActivity.class);
        startActivity(intent);
    }

    @OnClick(R.id.tv_helper)
    public void applyHelper() {
        // 申请成为帮帮手
        String url = "http://api.habit.example/zhongzi/v2.php/Bang/listBangActivity?user_id=" + ZZUser.getMe().getId();
        // The current user's id is appended to the page address as a query parameter. The url,
        // title and to_where are passed as extras to Html5Activity.
        Intent intent = new Intent(getActivity(), Html5Activity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", "我是帮帮手");
        intent.putExtra("to_where", Html5Activity.TO_BANG);
        startActivity(intent);
    }

    @OnClick(R.id.setting_for_help)
    public void helpCenter() {
        Intent intent = new Intent(getActivity(), FeedBackActivity.class);
        // Started through the host activity rather than the fragment, so any result goes to the
        // activity.
        getActivity().startActivity(intent);
    }

    @OnClick(R.id.setting_tv_message)
    public void msgRemindSet() {
        Intent intent = new Intent(getActivity(), MsgSettingActivity.class);
        startActivity(intent);
    }

    @OnClick(R.id.setting_blacklist)
    public void blackListSet() {
        // 黑名单
        Intent intent = new Intent(getActivity(), BlackListActivity.class);
        startActivity(intent);
    }

    @OnClick(R.id.setting_tv_rl_us)
    public void aboutUs() {

        // A new AboutUsFragment is created on each click. It is added into fragmentContainer while
        // this fragment is hidden, not removed, and the back stack entry lets Back reverse both.
        AboutUsFragment fragment = AboutUsFragment.newInstance();

        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        if (!fragment.isAdded()) {
            // The four animations are enter, exit, pop-enter and pop-exit, so returning with Back
            // slides the opposite way.
            ft.setCustomAnimations(R.anim.slide_in_right,
                    R.anim.slide_out_left, android.R.anim.slide_in_left,
                    android.R.anim.slide_out_right).
                    hide(this).
                    add(R.id.fragmentContainer, fragment).
                    addToBackStack(null).
                    commit();
        } else {
            ft.hide(this).show(fragment)
                    .setCustomAnimations(R.anim.slide_in_right,
                            R.anim.slide_out_left,
                            android.R.anim.slide_in_left,
                            android.R.anim.slide_out_right).addToBackStack(null)
                    .commit();
        }
    }

    @OnClick(R.id.ll_setting_bind)
    public void bind() {
        getActivity().startActivity(new Intent(getActivity(), BindAccountActivity.class));
    }

    @OnClick(R.id.logout_btn)
    public void logout() {
        // Only the dialog and the user-level logout happen on the click. The rest waits until
        // handleMessage receives MSG_LOGOUT_OK.
        mLoadingDialog.show();
        ZZUser.logout();
        sendMessageToPage(MSG_LOGOUT_OK);
    }
}
