/*
 * An asynchronously loaded list page that adds two bottom overlays to its container: a tappable
 * refresh control at the bottom right that shows either a spinner or a stop icon, and a failure
 * banner that is created lazily and opens the draft box. Scroll and slide callbacks, the network
 * refresh callbacks and clicks on the control all call setLoadingVisibility. That method slides
 * the control in or out and uses the shared mIsTranslating flag so only one slide runs at a time.
 * initView must run before any of these callbacks, because it creates the views they use.
 * onSlidingUp casts the list adapter to BadMindFeedAdapter, so the adapter in use must be of that
 * type. showShare builds a share message from a mind note and opens the share dialog.
 */
package com.ralneria.zz.page.checkin;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.ralneria.zz.R;
import com.ralneria.zz.ZZApplication;
import com.ralneria.zz.activity.DraftBoxActivity;
import com.ralneria.zz.entity.ZZUser;
import com.ralneria.zz.entity.mindnote.MindNote;
import com.ralneria.zz.localstore.UserGuideStore;
import com.ralneria.zz.uiframework.page.AsyncLoadBetterListViewPage;
import com.ralneria.zz.uiframework.template.BaseTemplate;
import com.ralneria.zz.uiframework.widget.BaseListView;
import com.ralneria.zz.uiframework.widget.BetterListView;
import com.ralneria.zz.util.DataBean;
import com.ralneria.zz.util.Tool;
import com.ralneria.zz.widget.adapter.BadMindFeedAdapter;
import com.ralneria.zz.widget.dialog.GuideDialog;
import com.ralneria.zz.widget.dialog.GuideDialogData;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class CommunityBasePage extends AsyncLoadBetterListViewPage {
    /**
     * Request code used when the failure banner starts DraftBoxActivity for a result.
     */
    public static final int REQUEST_CODE_OPEN = 20;
    public static final int RESULT_CODE_BACK = 21;
    private ProgressBar mLoading;
    private TextView mFailText;
    private View mLoadingStop;
    /**
     * True while a slide-in or slide-out animation of the refresh control is running. While it is
     * set, setLoadingVisibility starts no other slide.
     */
    private boolean mIsTranslating = false;
    private View mloadLayout;

    public CommunityBasePage(Context context) {
        super(context, true);
    }

    @Override
    public BaseTemplate createTemplate() {
        return null;
    }

    @Override
    public BaseAdapter createListAdapter() {
        return null;
    }

    @Override
    protected void initView() {
        super.initView();
        initLoadingView();
        // The guide dialog is shown only once: the stored flag is set right after showing, so
        // later page creations skip it.
        if (!UserGuideStore.hasShowCheckinCover()) {
            List<GuideDialogData> listDatas = new ArrayList<>();
            listDatas.add(new GuideDialogData(R.drawable.guide_to_tree_check, getString(R.string.check_dialog_describe)));
            new GuideDialog(getContext(), listDatas).showWithAnimation(R.style.dialogWindowAnimTranslate);
            UserGuideStore.setHasShowCheckinCover();
        }
    }

    @Override
    protected void initOthers() {
        super.initOthers();
        getListView().setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // On SCROLL_STATE_IDLE, reaching the last row starts load-more. With fewer than 3
                // rows scrolled past, the control is hidden and the translating flag is cleared so
                // a stale flag cannot block later animations.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // Example: with 20 rows, a last visible position of 19 means the bottom row is
                    // on screen.
                    if (view.getLastVisiblePosition() == -1 + view.getCount()) {
                        ((BetterListView) getListView()).loadingMoreStart();
                    }
                    if (view.getLastVisiblePosition() < 3) {
                        mIsTranslating = false;
                        setLoadingVisibility(false, true);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        getListView().setOnSlidingListener(new BaseListView.OnSlidingListener() {
            @Override
            public void onSlidingDown() {
                // getLoadingPosition returns 0 here. As a result, sliding down takes the else
                // branch and slides the control in with the stop icon showing.
                if (getLoadingPosition() > 0) {
                    setLoadingVisibility(false, true);
                } else {
                    setLoadingVisibility(false, false);
                }
            }

            @Override
            public void onSlidingUp() {
                setLoadingVisibility(false, true);
                // The adapter flag is set before refreshing, so repeated slide-ups trigger a
                // single refresh until something sets the flag back to false.
                if (!((BadMindFeedAdapter) getListAdapter()).getIsDown()) {
                    ((BadMindFeedAdapter) getListAdapter()).setIsDown(true);
                    refreshListView();
                }
            }
        }, false);
    }

    private View createLoadingView() {
        return inflateView(R.layout.view_loading, null);
    }

    @Override
    protected void failedAndShowReload() {
        super.failedAndShowReload();
        // Keeps the list visible and the loading bar hidden so the reload prompt replaces only the
        // spinner.
        getListView().setVisibility(View.VISIBLE);
        getLoadingBar().setVisibility(View.GONE);
    }

    @Override
    public void onDataRefreshOKFromNet(DataBean bean) {
        super.onDataRefreshOKFromNet(bean);
        // The spinner has to be hidden before setLoadingVisibility is called, because that method
        // does nothing while mLoading is shown.
        mLoading.setVisibility(View.GONE);
        mLoadingStop.setVisibility(View.VISIBLE);
        setLoadingVisibility(false, true);
    }

    @Override
    public void onDataRefreshFailedFromet() {
        super.onDataRefreshFailedFromet();
        // Hiding the spinner first lets the following setLoadingVisibility call pass its guard and
        // slide the control out.
        mLoading.setVisibility(View.GONE);
        setLoadingVisibility(false, true);
    }

    public int getLoadingPosition() {
        return 0;
    }

    private void initLoadingView() {
        mloadLayout = createLoadingView();
        mLoading = ((ProgressBar) mloadLayout.findViewById(R.id.pb_load_check));
        mLoadingStop = mloadLayout.findViewById(R.id.pb_load_stop);
        RelativeLayout.LayoutParams loadingLayoutLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Rules 12 and 11 are RelativeLayout's ALIGN_PARENT_BOTTOM and ALIGN_PARENT_RIGHT, which
        // pin the control to the bottom-right corner. They take effect only if the container is a
        // RelativeLayout.
        loadingLayoutLp.addRule(12);
        loadingLayoutLp.addRule(11);
        mloadLayout.setLayoutParams(loadingLayoutLp);
        ((ViewGroup) getContainerView()).addView(mloadLayout);
        mloadLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The spinner is shown first, while it is still hidden, so the call is not
                // ignored. From then on, setLoadingVisibility ignores calls until a refresh
                // callback hides the spinner again.
                setLoadingVisibility(true, false);
                getListView().setSelection(0);
                ((BetterListView) getListView()).startRefresh();
            }
        });
        // The control starts invisible with the spinner gone. This lets the first
        // setLoadingVisibility call pass its guard and animate the control in.
        mloadLayout.setVisibility(View.INVISIBLE);
        mLoading.setVisibility(View.GONE);
    }

    /**
     * The banner and its click listener are created only on the first call. The listener therefore
     * keeps the habitId from that first call, while each call updates the text and replays the
     * slide-in.
     */
    public void showFailView(String habitString, String text, final long habitId) {
        if (this.mFailText == null) {
            this.mFailText = new TextView(getContext());
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Tool.dip2px(40.0F));
            // Full width and 40dp tall along the container's bottom edge, so the banner covers the
            // same corner as the refresh control.
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            this.mFailText.setBackgroundColor(getColor(R.color.check_hasfail_bgcolor));
            this.mFailText.setLayoutParams(params);
            this.mFailText.setGravity(Gravity.CENTER);
            this.mFailText.setTextSize(14.0F);
            this.mFailText.setTextColor(getColor(R.color.check_hasfail_txcolor));
            ((ViewGroup) getContainerView()).addView(this.mFailText);

            this.mFailText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), DraftBoxActivity.class);
                    intent.putExtra("extra_habit_id", habitId);
                    getActivity().startActivityForResult(intent, REQUEST_CODE_OPEN);
                }
            });
            // Stays hidden until the code below sets the text and starts the animation.
            this.mFailText.setVisibility(View.GONE);
        }
        this.mFailText.setText(text);
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.translate_bottom_in);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationRepeat(Animation arg0) {

            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                mFailText.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationStart(Animation arg0) {

            }
        });
        // The banner is made visible before the animation starts so the slide-in is drawn. The end
        // listener sets VISIBLE again, which leaves it shown when the animation finishes.
        mFailText.setVisibility(View.VISIBLE);
        mFailText.startAnimation(animation);
    }

    public void hideFailView() {
        if (mFailText != null)
            mFailText.setVisibility(View.GONE);
    }

    public void hideLoading() {
        this.mLoading.setVisibility(View.GONE);
        this.mLoadingStop.setVisibility(View.VISIBLE);

        setLoadingVisibility(false, true);
    }

    public void setLoadingVisibility(final boolean isLoading, final boolean isAllHide) {
        // Nothing happens while the spinner is on screen. This keeps an ongoing refresh from being
        // hidden or reset by scroll or slide events.
        if (!mLoading.isShown()) {

            // Hiding runs only when the control is shown and no slide is running. When the
            // slide-out ends, the layout becomes invisible, both icons are hidden and the flag is
            // cleared.
            if (isAllHide) {
                if (mloadLayout.isShown()) {
                    if (!mIsTranslating) {
                        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.translate_refresh_out);
                        animation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationRepeat(Animation anim) {
                            }

                            @Override
                            public void onAnimationEnd(Animation anim) {
                                mloadLayout.setVisibility(View.INVISIBLE);
                                mLoading.setVisibility(View.GONE);
                                mLoadingStop.setVisibility(View.GONE);
                                mIsTranslating = false;
                            }

                            @Override
                            public void onAnimationStart(Animation anim) {

                            }
                        });
                        // The flag is set before the animation starts so that any call arriving
                        // during the slide is skipped.
                        mIsTranslating = true;
                        mloadLayout.startAnimation(animation);
                    }
                }
            } else {
                // The slide-in starts only when the control is not already on screen. The icon
                // states below are applied even if no animation starts.
                if (!mloadLayout.isShown()) {
                    if (!mIsTranslating) {
                        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.translate_refresh_in);
                        animation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationRepeat(Animation arg0) {

                            }

                            @Override
                            public void onAnimationEnd(Animation arg0) {
                                mloadLayout.setVisibility(View.VISIBLE);
                                mIsTranslating = false;
                            }

                            @Override
                            public void onAnimationStart(Animation arg0) {

                            }
                        });
                        mIsTranslating = true;
                        mloadLayout.startAnimation(animation);
                    }
                }
                // isLoading true shows the spinner and hides the stop icon. false does the
                // reverse.
                this.mLoading.setVisibility(isLoading ? View.VISIBLE : View.GONE);
                this.mLoadingStop.setVisibility(isLoading ? View.GONE : View.VISIBLE);
            }
        }
    }


    /**
     * Synchronized on the page so that concurrent calls build and show one share dialog at a time.
     * With a null note, the message has only the habit name and day count, and it falls back to
     * the default link and app icon. A null platform leaves the target platform unset.
     */
    protected synchronized void showShare(String platform, MindNote mMindNote, int keepDay, String habitName) {
        ShareSDK.initSDK(getContext());
        OnekeyShare oks = new OnekeyShare();
        oks.disableSSOWhenAuthorize();
        // The detail link combines the note's user, habit, id and add time with the current user's
        // registration time. It stays null when there is no note.
        String mShareUrl = mMindNote == null ? null : "http://api.habits.example/app/v2.php/Share/detail?u=" + mMindNote.getUserId() + "&h=" + mMindNote.getHabitId()
                + "&mi=" + mMindNote.getId() + "&t=" + mMindNote.getAddTime() + "&ut=" + ZZUser.getMe().getRegisterTime();
        // For example, keepDay 5 puts "第5天" into the text. The note text and the link are added on
        // separate lines only when a note exists.
        String text = "#种子习惯#坚持「" + habitName + "」第" + keepDay + "天！" + (mMindNote == null ? "" : "\n" + mMindNote.getNote() + "\n" + mShareUrl);
        String mShareImgUrl = null;
        // Uses the note's small picture when one is present, and the default app icon otherwise.
        if (mMindNote == null || TextUtils.isEmpty(mMindNote.getPicSmall())) {
            mShareImgUrl = "http://203.0.113.10/app/public/uploads/share/app_icon.png";
        } else {
            mShareImgUrl = mMindNote.getPicSmall();
        }
        // mShareUrl is null exactly when the note is null, so the site-level link is used in that
        // case.
        String url = TextUtils.isEmpty(mShareUrl) ? "http://habits.example" : mShareUrl;
        oks.setTitle(text);
        oks.setTitleUrl(url);
        oks.setUrl(url);
        oks.setSite(text);
        oks.setText(text);
        oks.setSiteUrl(url);
        oks.setImageUrl(mShareImgUrl);
        oks.setSilent(true);

        if (platform != null) {
            oks.setPlatform(platform);
        }

        oks.show(ZZApplication.getContext());
        // The analytics event is recorded after the dialog is requested, whether or not the user
        // completes the share.
        MobclickAgent.onEvent(getContext(), "STAT_CHECKIN_SHARE_WEIBO");
    }
}
