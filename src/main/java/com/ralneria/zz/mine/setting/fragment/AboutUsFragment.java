/*
 * Drives the About page. It shows the installed version name and compares the installed version
 * code with VersionStore to show or hide an update dot. It also shows a cache size added up from
 * the app's data folder and the image folder. Tapping the version row or the clear row shows a
 * loading dialog and starts a HiThread. That thread reports back through sendMessageToPage, and
 * handleMessage then updates the UI on the page side. The contact row fills a list of contact rows
 * on first tap and then toggles it with a height animation and a rotating arrow. The privacy row
 * opens Html5Activity.
 */
package com.ralneria.zz.mine.setting.fragment;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralneria.zz.R;
import com.ralneria.zz.ZZApplication;
import com.ralneria.zz.ZZConf;
import com.ralneria.zz.db.ZZSQLiteOpenHelper;
import com.ralneria.zz.localstore.VersionStore;
import com.ralneria.zz.mine.setting.activity.Html5Activity;
import com.ralneria.zz.uiframework.fragment.BaseFragment;
import com.ralneria.zz.uiframework.template.BaseTemplate;
import com.ralneria.zz.uiframework.template.TitleBannerTemplate;
import com.ralneria.zz.uiframework.widget.BaseDialog;
import com.ralneria.zz.uiframework.widget.LoadingDialog;
import com.ralneria.zz.uiframework.widget.TextViewDialog;
import com.ralneria.zz.util.FileTool;
import com.ralneria.zz.util.HiThread;
import com.ralneria.zz.util.Tool;
import com.ralneria.zz.version.UpdateHelper;
import com.ralneria.zz.version.UpdateInfo;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ValueAnimator;

import java.io.File;

public class AboutUsFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Message codes passed from the worker threads to handleMessage. MSG_NEW_VERSION carries an
     * UpdateInfo in obj, and the other two carry nothing.
     */
    private static final int MSG_NEW_VERSION = 1;
    private static final int MSG_CLEAR_LOCATION_SUCC = 2;
    private static final int MSG_NO_UPDATE = 3;
    private TextView tvVersionName;
    private View btnGo;
    private ImageView ivAboutDot;
    private LoadingDialog mLoadingDialog;
    /**
     * Holds the contact rows. It stays empty until the first tap, and its child count is what
     * marks that first tap.
     */
    private LinearLayout secondLayout;
    private TextView tvCacheSize;
    private TextView tvVersionRemind;

    @Override
    protected int getLayoutId() {
        return R.layout.page_about_zz;
    }

    @Override
    protected void initView() {
        // Relies on tvVersionName already being bound in onViewCreated.
        mLoadingDialog = new LoadingDialog(getActivity());
        PackageManager pm = getActivity().getPackageManager();
        try {
            PackageInfo pInfo = pm.getPackageInfo(getActivity().getPackageName(), 0);
            String versionName = pInfo.versionName;
            String versionText = String.format(getString(R.string.version_fmt), versionName);
            // If the package lookup fails, the exception is only logged and the version text keeps
            // its layout value.
            tvVersionName.setText(versionText);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void initOthers() {
        ((TitleBannerTemplate) getTemplate()).setLeftBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().getSupportFragmentManager().popBackStack(); // 实现后退功能
            }
        });
        // Both the cache size and the update hint are recomputed each time initOthers runs.
        calculateCacheSizeAndShow();
        getUpdateInfo();
    }

    private void getUpdateInfo() {
        try {
            PackageManager pm = getActivity().getPackageManager();
            PackageInfo pInfo = pm.getPackageInfo(getActivity().getPackageName(), 0);
            int vLocationCode = pInfo.versionCode;
            // Example: a stored code of 12 against an installed 11 shows the dot and the
            // has_update text. A stored 11 or lower hides the dot and shows is_up_to_date.
            if (VersionStore.getVersionCode() > vLocationCode) {//有版本更新
                ivAboutDot.setVisibility(View.VISIBLE);
                tvVersionRemind.setText(getString(R.string.has_update));
            } else {
                ivAboutDot.setVisibility(View.GONE);
                tvVersionRemind.setText(getString(R.string.is_up_to_date));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static AboutUsFragment newInstance() {
        Bundle args = new Bundle();
        AboutUsFragment fragment = new AboutUsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // Every message code handled below is sent by a thread started right after
        // mLoadingDialog.show() in onClick, so the dialog is dismissed before any branch runs.
        mLoadingDialog.dismiss();
        switch (msg.what) {
            case MSG_NEW_VERSION:
                try {
                    // obj is the UpdateInfo that autoCheckUpdate attached. A bad cast or a dialog
                    // failure is caught and only logged.
                    UpdateInfo info = (UpdateInfo) msg.obj;
                    updateDialog(info);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case MSG_CLEAR_LOCATION_SUCC:
                // Recomputes the sizes so the row shows the state after the clear.
                calculateCacheSizeAndShow();//更新缓存
                Tool.showToast(getString(R.string.is_clear_succeed));
                break;
            case MSG_NO_UPDATE:
                Tool.showToast(getString(R.string.is_up_to_date));
                break;
        }
    }

    private void updateDialog(final UpdateInfo info) {
        TextViewDialog dialog = new TextViewDialog(getActivity());
        // The title is formatted with the new version's name, and the body is its description
        // text.
        dialog.setTitleText(String.format(getString(R.string.zz_new_feature_fmt),info.getVersionName()));
        dialog.setContentText(info.getDescription());
        dialog.setRightBtnText(R.string.update_now);
        dialog.setRightBtnClickListener(new BaseDialog.OnBtnClickListener() {
                    @Override
                    public void onClick() {
                        // The download is started with the application context rather than the
                        // fragment's activity.
                        UpdateHelper.downLoadNewVersion(info, ZZApplication.getContext());
                    }
                });
        dialog.show();
    }

    private void calculateCacheSizeAndShow() {
        try {
            // The app's private data directory is built from the package name. Its size is added
            // to the image storage folder's size.
            File localFile = new File("/data/data/" + getActivity().getPackageName());
            File file = new File(ZZConf.STORAGE_PATH_IMAGE);
            long localSize = FileTool.getFolderSize(localFile);//获取本地文件夹大小
            // The two sizes are added as FileTool.getFolderSize returns them and shown with an M
            // suffix. Any exception is logged and the previous text stays.
            long cacheSize = localSize + FileTool.getFolderSize(file);//获取缓存文件夹大小
            tvCacheSize.setText("缓存大小" + String.valueOf(cacheSize) + "M");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected BaseTemplate createTemplate() {
        return new TitleBannerTemplate(getActivity(), "关于种子习惯");
    }

    private void autoCheckUpdate() {
        // The update check runs off the main thread. Its result reaches the UI only through
        // sendMessageToPage.
        new HiThread() {
            @Override
            public void run() {
                UpdateInfo updateInfo = UpdateHelper.updateCheck(getActivity());
                // A null result means no newer version was found, which produces the no-update
                // toast.
                if (updateInfo != null) { // 有新版本
                    sendMessageToPage(MSG_NEW_VERSION, updateInfo);
                } else { // 无新版本
                    sendMessageToPage(MSG_NO_UPDATE);
                }
            }
        }.start();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tvVersionName = (TextView) $(view, R.id.tv_version_name); // 版本
        $(view, R.id.about_rl_version).setOnClickListener(this);
        ivAboutDot = (ImageView) $(view, R.id.about_us_dot);
        tvVersionRemind = (TextView) $(view, R.id.about_tv_version); // 当前版本
        $(view, R.id.about_rl_clear).setOnClickListener(this);
        tvCacheSize = (TextView) $(view, R.id.about_tv_clear); // 缓存大小
        $(view, R.id.about_rl_contact_us).setOnClickListener(this); // 联系我们
        $(view, R.id.about_rl_secret).setOnClickListener(this); // 隐私协议
        secondLayout = (LinearLayout) $(view, R.id.about_ll_contact_us);
        btnGo = $(view, R.id.about_btn_go);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.about_rl_version:  // 版本
                mLoadingDialog.show();
                autoCheckUpdate();
                break;
            case R.id.about_rl_clear: // 清除缓存
                mLoadingDialog.show();
                // Clearing runs on a background thread. The success message is sent after both
                // steps finish, and handleMessage then refreshes the size.
                new HiThread() {
                    @Override
                    public void run() {
                        ZZSQLiteOpenHelper.getInstance().clearAllDbData(true); // 清除所有数据库中的数据
                        File file = new File(ZZConf.STORAGE_PATH_IMAGE);
                        if (file.exists()) {
                            // The image cache is trimmed only when its folder exists.
                            FileTool.deleteEarliestFile(ZZConf.STORAGE_PATH_IMAGE, 1600);// 删除图片缓存
                        }
                        sendMessageToPage(MSG_CLEAR_LOCATION_SUCC);
                    }
                }.start();
                break;

            case R.id.about_rl_contact_us:  // 联系我们
                // An empty layout means the first tap: four text rows are added, the layout is
                // hidden, and it is then expanded.
                if (secondLayout.getChildCount() == 0) { // 第一次打开

                    String[] contactWays = {"微信：example-app", "微博：@示例APP", "Q群：100000000", "官网：http://www.app.example"};
                    for (String contactWay : contactWays) {
                        secondLayout.addView(createSecondView(contactWay));
                    }
                    secondLayout.setVisibility(View.GONE);
                    // The arrow turns from 0 to 90 degrees around its centre over 400 ms.
                    // fillAfter keeps it at 90 while the list is open.
                    Animation animation = new RotateAnimation(0f, 90f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    animation.setDuration(400);
                    animation.setFillAfter(true);
                    btnGo.startAnimation(animation);
                    ExpandCollapseHelper.animateExpanding(secondLayout);
                } else {   // 点击收起
                    // Visibility picks the direction. Because collapsing sets GONE only when its
                    // animation ends, a tap during a collapse still sees VISIBLE and collapses
                    // again.
                    if (secondLayout.getVisibility() == View.VISIBLE) { // 收起
                        Animation animation = new RotateAnimation(90, 0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                        animation.setDuration(400);
                        // With fillAfter off, the arrow drops back to its unrotated look once the
                        // closing rotation ends.
                        animation.setFillAfter(false);
                        btnGo.startAnimation(animation);
                        ExpandCollapseHelper.animateCollapsing(secondLayout);
                    } else { // 展开
                        Animation animation = new RotateAnimation(0f, 90f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                        animation.setDuration(400);
                        animation.setFillAfter(true);
                        btnGo.startAnimation(animation);
                        ExpandCollapseHelper.animateExpanding(secondLayout);
                    }
                }
                break;

            case R.id.about_rl_secret: // 隐私协议
                // Html5Activity receives the page address and the title as the url and title
                // string extras.
                Intent intent = new Intent(getActivity(), Html5Activity.class);
                intent.putExtra("url", "http://api.app.example/website/Question/userInfo.html");
                intent.putExtra("title", "使用协议");
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    private View createSecondView(String contactWay) {
        TextView tvSecond = new TextView(getActivity());
        // Each row has grey 16sp text with a 20dp left padding and a fixed 30dp height, so a row's
        // height does not depend on its text.
        tvSecond.setTextColor(Color.rgb(137, 143, 156));
        tvSecond.setTextSize(16);
        tvSecond.setPadding(Tool.dip2px(20), 0, 0, 0);
        tvSecond.setGravity(Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Tool.dip2px(30));
        tvSecond.setLayoutParams(params);
        tvSecond.setText(contactWay);
        return tvSecond;
    }

    private static class ExpandCollapseHelper {

        public static void animateCollapsing(final View view) {
            // Collapsing animates from the current laid-out height down to 0 and sets GONE at the
            // end. The height parameter is left at 0.
            int origHeight = view.getHeight();

            ValueAnimator animator = createHeightAnimator(view, origHeight, 0);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animator) {
                    view.setVisibility(View.GONE);
                }
            });
            animator.start();
        }

        public static void animateExpanding(final View view) {
            // The view is made VISIBLE before measuring so that it takes part in layout while the
            // height grows from 0.
            view.setVisibility(View.VISIBLE);
            final int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            final int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            // Measuring the view directly with UNSPECIFIED specs ignores its own layout params, so
            // the natural height is found even after a collapse has left the height at 0.
            view.measure(widthSpec, heightSpec);

            ValueAnimator animator = createHeightAnimator(view, 0, view.getMeasuredHeight());
            animator.start();
        }

        public static ValueAnimator createHeightAnimator(final View view, int start, int end) {
            // ofInt steps between the two heights. For example, going from 0 to 120 px sets the
            // height to each intermediate value, one per animation frame.
            ValueAnimator animator = ValueAnimator.ofInt(start, end);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    int value = (Integer) valueAnimator.getAnimatedValue();
                    ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                    layoutParams.height = value;
                    // Setting the params again on every frame triggers a new layout, so the parent
                    // resizes along with the view.
                    view.setLayoutParams(layoutParams);
                }
            });
            return animator;
        }
    }
}
