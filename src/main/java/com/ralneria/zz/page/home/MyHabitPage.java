/*
 * Shows the user's joined habits as a list and lets them check in, sort, set reminders and
 * privacy, hang up or quit a habit. Data loads cache-first from MyHabitStore into the
 * application-wide habit DAO, then from the server. Quit and hang-up network callbacks post
 * messages that handleMessage applies to that DAO. refreshListView is the common sink: it sorts
 * the DAO, refreshes alarms when a flag says so, and switches between the list and an empty view
 * with an animated add-habit pointer. EventBus events from other screens trigger a server resync
 * or adjust one habit's check-in count.
 */
package com.ralneria.zz.page.home;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.ralneria.zz.R;
import com.ralneria.zz.activity.RouterActivity;
import com.ralneria.zz.activity.habit.JoinHabitPagerActivity;
import com.ralneria.zz.activity.habit.ReminderActivity;
import com.ralneria.zz.activity.habit.SetHabitPrivacyActivity;
import com.ralneria.zz.activity.habit.SortHabitActivity;
import com.ralneria.zz.api.HabitAPI;
import com.ralneria.zz.entity.HabitPreview;
import com.ralneria.zz.entity.MyHabit;
import com.ralneria.zz.entity.checkin.CheckInHabit;
import com.ralneria.zz.event.ContractHabitEvent;
import com.ralneria.zz.event.SetHabitCheckInStatusEvent;
import com.ralneria.zz.events.readactivity.localstore.ReadStore;
import com.ralneria.zz.globaldao.MyHabitsDao;
import com.ralneria.zz.habit.activity.CheckInActivity;
import com.ralneria.zz.localstore.MyHabitStore;
import com.ralneria.zz.localstore.UserGuideStore;
import com.ralneria.zz.networks.RequestResultListener;
import com.ralneria.zz.networks.VolleyErrorHelper;
import com.ralneria.zz.page.habit.SortHabitPage;
import com.ralneria.zz.uiframework.page.AsyncLoadListViewPage;
import com.ralneria.zz.uiframework.template.BaseTemplate;
import com.ralneria.zz.uiframework.template.TitleBannerTemplate;
import com.ralneria.zz.uiframework.widget.BaseDialog;
import com.ralneria.zz.uiframework.widget.BeautifulListViewDialog;
import com.ralneria.zz.uiframework.widget.LoadingDialog;
import com.ralneria.zz.uiframework.widget.TextViewDialog;
import com.ralneria.zz.util.DataBean;
import com.ralneria.zz.util.HiThread;
import com.ralneria.zz.util.Tool;
import com.ralneria.zz.util.alarm.ZZAlarmManager;
import com.ralneria.zz.widget.adapter.MyHabitAdapter;
import com.nineoldandroids.animation.ObjectAnimator;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.tag.TagManager;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MyHabitPage extends AsyncLoadListViewPage {
    private static final String TAG = "MyHabitPage";
    /**
     * Message codes handled in handleMessage. The quit and hang-up callbacks send the OK and
     * FAILED pairs, and MSG_START_SYNC carries the rank string built off the UI thread by
     * mSyncHabitRank.
     */
    private static final int MSG_QUIT_HABIT_OK = 4;
    private static final int MSG_QUIT_HABIT_FAILED = 5;
    private static final int MSG_SAVE_HABIT_OK = 7;
    private static final int MSG_SAVE_HABIT_FAILED = 8;
    private static final int MSG_START_SYNC = 9;
    /**
     * Shown while a quit or hang-up request is running, and dismissed by handleMessage or by
     * requestErrorHandle.
     */
    private LoadingDialog mLoadingDialog;
    /**
     * Null while the pointer is hidden. hideAddHabitView resets it to null, so the next
     * showAddHabitView builds a new view and starts a new animation.
     */
    private View mAddHabitView;

    public MyHabitPage(Context context) {
        super(context, true);
        // Registering here means a pending sticky SetHabitCheckInStatusEvent is delivered at once.
        // onDestroy does the matching unregister.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void initView() {
        super.initView();
        mLoadingDialog = new LoadingDialog(getContext());
        addFooterView();
    }

    private void addFooterView() {
        TextView footerBlank = new TextView(mContext);
        // A 3dp blank footer that pairs with the 3dp blank header added in addListViewHeader.
        footerBlank.setHeight(Tool.dip2px(3));
        getListView().addFooterView(footerBlank);
    }

    @Override
    protected void initOthers() {
        super.initOthers();
        ((TitleBannerTemplate) getTemplate()).setLeftText("编辑");
        ((TitleBannerTemplate) getTemplate()).setRightImgIc(R.drawable.ic_banner_add_habit);

        ((TitleBannerTemplate) getTemplate()).setLeftBtnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The left banner button opens the sort screen, and its result comes back to
                // onActivityResult under SortHabitPage.REQUEST_CODE_OPEN.
                // overridePendingTransition(0, 0) turns off the activity transition animation.
                Intent intent = new Intent(getContext(), SortHabitActivity.class);
                getActivity().startActivityForResult(intent, SortHabitPage.REQUEST_CODE_OPEN);
                getActivity().overridePendingTransition(0, 0);
            }
        });
        ((TitleBannerTemplate) getTemplate()).setRightBtnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), JoinHabitPagerActivity.class);
                getActivity().startActivityForResult(intent, 3);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The ReadStore flag is one-shot: when set, the page fetches from the server and clears
        // the flag. Later resumes only redraw from the DAO.
        if (ReadStore.getSyncHabit()) {
            syncFromServer();
            ReadStore.saveSyncHabit(false);
        } else {
            refreshListView();
        }
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // Network callbacks send their results here, so all DAO updates, dialog dismissal and
        // redraws after a quit or hang-up happen in one place.
        switch (msg.what) {
            case MSG_QUIT_HABIT_FAILED:{
                mLoadingDialog.dismiss();
                Tool.showToast(getString(R.string.delete_failed));
                break;
            }
            case MSG_QUIT_HABIT_OK:{
                mLoadingDialog.dismiss();
                MyHabit habit = (MyHabit) msg.obj;
                // Check-ins are removed before the habit itself. Alarms are then rebuilt from the
                // reduced DAO data. Clearing the habit refresh flag also makes the following
                // refreshListView run refreshAlarm again.
                getApplication().getMyCheckInsDao().removeHabitCheckIns(habit.getId());
                getHabitDao().removeItem(habit);
                refreshAlarm();
                UserGuideStore.setHasHabbitRefresh(false);
                UserGuideStore.setHasUserRefresh(false);
                refreshListView();
                break;
            }
            case MSG_START_SYNC:{
                String sortString = (String) msg.obj;
                // The ranks are sent to the server, and success only logs an analytics event.
                // Errors are ignored, and the local order stays as the sort screen left it.
                HabitAPI.syncHabitRank(sortString, new RequestResultListener() {

                    @Override
                    public void requestSuccess(String json) {
                        DataBean bean = HabitAPI.aParse(json);
                        if (bean.mFlag) {
                            MobclickAgent.onEvent(getContext(), "VIEW_SORT_HABIT");
                        }
                    }

                    @Override
                    public void requestError(VolleyError error) {

                    }
                }, TAG);
                break;
            }
            case MSG_SAVE_HABIT_FAILED: {
                mLoadingDialog.dismiss();
                Tool.showToast(getString(R.string.habit_save_fail));
                break;
            }
            case MSG_SAVE_HABIT_OK: {
                mLoadingDialog.dismiss();
                MyHabit mMyHabit = (MyHabit) msg.obj;
                // Status 3 is the value set after a successful hangUpHabit call. The DAO entry is
                // replaced with it, and the matching preview entries below get the same status.
                mMyHabit.setStatus(3);
                getHabitDao().replace(mMyHabit);
                UserGuideStore.setHasHabbitRefresh(false);
                UserGuideStore.setHasUserRefresh(false);
                refreshListView();
                Tool.showToast(getString(R.string.habit_save_succ));
                List<HabitPreview> mData = getApplication().getMyHabitsPreviewDao().getData();
                // The preview list may be null. Every entry whose id matches is updated, not just
                // the first one.
                if (mData != null) {
                    for (int i = 0; i < mData.size(); i++) {
                        if (mData.get(i).getId() == mMyHabit.getId()) {
                            mData.get(i).setStatus(3);
                        }
                    }
                }
                break;
            }

        }
    }

    @Override
    public DataBean parseData(String json) {
        // Called with the server JSON; the parsing is delegated to HabitAPI.parseMyHabits.
        return HabitAPI.parseMyHabits(json);
    }

    private void syncFromServer() {
        // The response goes to the inherited mLoadResultListener, not to a local callback, so it
        // follows the page's normal load path.
        HabitAPI.getHabitList(mLoadResultListener, TAG);
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void refreshNetEvent(ContractHabitEvent event) {
        // Only events flagged as a refresh cause a server fetch; any other ContractHabitEvent is
        // ignored.
        if (event.isRefresh()) {
            syncFromServer();
        }
    }

    @Override
    public void loadDataFromNet() {
        super.loadDataFromNet();
        // Cache-first: a non-empty stored list is shown immediately. A null or empty one falls
        // through to a server fetch.
        List<MyHabit> habits = MyHabitStore.get();
        if (habits != null && !habits.isEmpty()) {
            onDataLoadOKFromCache(habits);
        } else {
            syncFromServer();
        }
    }

    @Override
    public void onDataLoadOKFromCache(Object result) {
        // This cache path does not call the superclass success handler, so it hides the loading
        // bar and releases the reload listener itself. It still calls syncFromServer at the end,
        // so fresh server data replaces the cache. Push tags are only updated on the network path.
        getLoadingBar().setVisibility(View.GONE);
        releaseOnReloadListener();
        List<MyHabit> habitList = (List<MyHabit>) result;
        getHabitDao().setData(habitList);
        getHabitDao().store();
        refreshListView();
        syncFromServer();
    }

    @Override
    public void onDataLoadOKFromNet(DataBean bean) {
        super.onDataLoadOKFromNet(bean);
        // Replaces the whole DAO list with the server list, persists it, redraws, and updates push
        // tags to the current habit ids.
        List<MyHabit> habits = (List<MyHabit>) bean.mData;
        getHabitDao().setData(habits);
        getHabitDao().store();
        refreshListView();
        addTag(habits);
    }

    @Override
    public void onDataLoadFailedFromNet() {
        super.onDataLoadFailedFromNet();
        // Hides the empty view after the base failure handling.
        hideEmptyView();
    }

    public void addTag(List<MyHabit> habits) {
        // Joins habit ids with commas, e.g. ids 12, 40 and 7 give "12,40,7". A null or empty list
        // gives an empty string, and the task still runs.
        StringBuilder tags = new StringBuilder();
        if (habits != null && habits.size() > 0) {
            for (int i = 0; i < habits.size(); i++) {
                if (i < habits.size() - 1) {
                    tags.append(habits.get(i).getId() + ",");
                } else {
                    tags.append(habits.get(i).getId());
                }
            }
        }
        new AddTagTask(tags.toString()).execute();
    }

    /**
     * Splits the id string back into an array and adds the ids as push tags on a background
     * thread. Any exception, including one from a null RouterActivity.mPushAgent, is printed and
     * leaves the result null. onPostExecute ignores the result.
     */
    class AddTagTask extends AsyncTask<Void, Void, String> {

        String tagString;
        String[] tags;
        public AddTagTask(String tagString) {
            this.tagString = tagString;
            this.tags = tagString.split(",");
        }

        @Override
        protected String doInBackground(Void... arg0) {
            String result = null;
            try {
                TagManager.Result tagResult = RouterActivity.mPushAgent.getTagManager().add(tags);
                result = tagResult.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
        }
    }

    @Override
    public void addListViewHeader() {
        super.addListViewHeader();

        TextView headerBlank = new TextView(mContext);
        headerBlank.setHeight(Tool.dip2px(3));
        // The 3dp blank header is added as selectable; it matches the footer added in initView.
        getListView().addHeaderView(headerBlank, null, true);
    }

    private void deleteHabbit(final MyHabit habit) {
        long habitId = habit.getId();
        // A successful parse flag sends MSG_QUIT_HABIT_OK with the habit so handleMessage can
        // remove it. A false flag sends the failure message. A network error only shows a toast
        // and leaves the DAO untouched.
        HabitAPI.quitHabit(habitId, new RequestResultListener() {
            @Override
            public void requestSuccess(String json) {
                DataBean bean = HabitAPI.parse(json, null, null);
                boolean isSucc = bean.mFlag;
                if (isSucc) {
                    sendMessageToPage(MSG_QUIT_HABIT_OK, habit);
                } else {
                    sendMessageToPage(MSG_QUIT_HABIT_FAILED);
                }
            }

            @Override
            public void requestError(VolleyError error) {
                requestErrorHandle(error);
            }
        }, TAG);
        mLoadingDialog.show();
    }

    private void handUpHabbit(final MyHabit habit) {
        long habitId = habit.getId();
        // Same flow as deleteHabbit, but success sends MSG_SAVE_HABIT_OK, and handleMessage then
        // sets the habit's status to 3.
        HabitAPI.hangUpHabit(habitId, new RequestResultListener() {
            @Override
            public void requestSuccess(String json) {
                DataBean bean = HabitAPI.parse(json, null, null);
                boolean isSucc = bean.mFlag;
                if (isSucc) {
                    sendMessageToPage(MSG_SAVE_HABIT_OK, habit);
                } else {
                    sendMessageToPage(MSG_SAVE_HABIT_FAILED);
                }
            }

            @Override
            public void requestError(VolleyError error) {
                requestErrorHandle(error);
            }
        }, TAG);
        MobclickAgent.onEvent(getContext(), "VIEW_SAVE_HABIT");
        mLoadingDialog.show();
    }

    private void requestErrorHandle(VolleyError error) {
        // Shared error path for quit and hang-up: it shows Volley's error text and closes the
        // loading dialog. No page message is sent.
        Tool.showToast(VolleyErrorHelper.getMessage(error, mContext));
        mLoadingDialog.dismiss();
    }

    /**
     * One reused thread rebuilds all alarms from the DAO's current habit list.
     */
    private HiThread mRefreshAlarmThread = new HiThread() {
        @Override
        public void run() {
            ZZAlarmManager.refreshAlarms(getContext(), getHabitDao().getData());
        }
    };

    /**
     * Synchronized so that two callers can't interleave the stop and start. An exception from stop
     * is printed and ignored, so start still runs.
     */
    private synchronized void refreshAlarm() {
        try {
            mRefreshAlarmThread.stop();
        } catch (Exception e) {
            e.printStackTrace();
        }
        mRefreshAlarmThread.start();
    }

    public MyHabitsDao getHabitDao() {
        // The DAO belongs to the application. Adapter positions and the extra_habit_index values
        // passed to other activities index into this same list.
        return getApplication().getMyHabitsDao();
    }

    @Override
    public void onDestroy() {
        // The DAO is persisted before both DAOs are recycled; reversing the order would store
        // recycled data.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        getHabitDao().store();
        getHabitDao().recycle();
        getApplication().getMyHabitsPreviewDao().recycle();
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.POSTING)
    public void SetHabitCheckInStatus(SetHabitCheckInStatusEvent event) {
        // Looks the habit up in the in-memory DAO first, then falls back to
        // getHabitFromHabitIdByStore.
        MyHabit mHabit = getApplication().getMyHabitsDao().getHabitFromHabitId(event.getHabitId());
        if (mHabit == null) {
            mHabit = getHabitDao().getHabitFromHabitIdByStore(event.getHabitId());
        }

        if (mHabit != null) {
            // The event adds or removes one check-in. The last check-in time changes only when the
            // event is for the current day.
            if (event.isHoldCountPlus() == true) {
                mHabit.setCheckInCount(mHabit.getCheckInCount() + 1);
            } else {
                mHabit.setCheckInCount(mHabit.getCheckInCount() - 1);
            }
            if (event.isCurrentDay() == true) {
                mHabit.setLastCheckinTime(event.getCheckInTime());
            }
            getHabitDao().replace(mHabit);
        }
        // The list is redrawn even when no habit matched. Removing the sticky event stops it from
        // being delivered again on the next registration.
        refreshListView();
        EventBus.getDefault().removeStickyEvent(event);
    }

    @Override
    public void refreshListView() {
        super.refreshListView();
        // Sorting comes before the empty-state check and the redraw of the shared list.
        getHabitDao().sort();
        // Alarms are rebuilt once here, and then the flag suppresses rebuilds until the quit or
        // hang-up handlers clear it.
        if (!UserGuideStore.getHasHabbitRefresh()) {
            refreshAlarm();
            UserGuideStore.setHasHabbitRefresh(true);
        }
        // 新用户添加习惯空白页
        if ((getHabitDao().getCount() - getHabitDao().getSaveCount()) == 0
                && getLoadingBar() != null && getLoadingBar().getVisibility() != View.VISIBLE) {
            // Reached when getCount minus getSaveCount is zero, e.g. 3 habits with getSaveCount
            // also 3, or no habits at all, and the loading bar isn't showing. The edit button is
            // hidden because there is nothing to sort.
            initEmptyView(Tool.dip2px(147), R.drawable.empty_no_habit, getString(R.string.empty_no_habit),
                    0);
            // 到添加习惯的引导
            showAddHabitView();
            ((TitleBannerTemplate) getTemplate()).setLeftTextVisibility(View.GONE);
        } else {
            // Otherwise the pointer is removed and the edit button is shown again.
            hideAddHabitView();
            ((TitleBannerTemplate) getTemplate()).setLeftTextVisibility(View.VISIBLE);
        }

        if (!UserGuideStore.hasShowGoToHabit()) {
            // Marks the go-to-habit guide as shown on the first refresh.
            UserGuideStore.setHasShowGoToHabit(true);
        }
    }

    private void showAddHabitView() {
        // The pointer is built only once: 17 by 9 dp, aligned to the container's right edge with a
        // 16dp top and 17dp right margin.
        if (mAddHabitView == null) {
            mAddHabitView = new View(getContext());
            RelativeLayout.LayoutParams mAddHabitViewParams = new RelativeLayout.LayoutParams(
                    Tool.dip2px(17), Tool.dip2px(9));
            mAddHabitViewParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            mAddHabitViewParams.setMargins(0, Tool.dip2px(16), Tool.dip2px(17), 0);
            mAddHabitView.setLayoutParams(mAddHabitViewParams);
            mAddHabitView.setBackgroundResource(R.drawable.guide_to_add_habit);
            ((ViewGroup) getContainerView()).addView(mAddHabitView);
            // getTop is only valid after layout, so the animation starts in the first global
            // layout callback. It moves y from top minus 10dp to top over 300ms, reversing forever
            // after a 130ms delay. Removing the listener stops later layouts from starting more
            // animators.
            mAddHabitView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    ObjectAnimator mTranslationDown = ObjectAnimator.ofFloat(mAddHabitView, "y", new float[]{
                            mAddHabitView.getTop() - Tool.dip2px(10), mAddHabitView.getTop()});
                    mTranslationDown.setInterpolator(new LinearInterpolator());
                    mTranslationDown.setDuration(300);
                    mTranslationDown.setRepeatCount(ObjectAnimator.INFINITE);
                    mTranslationDown.setRepeatMode(ObjectAnimator.REVERSE);
                    mTranslationDown.setStartDelay(130);
                    mTranslationDown.start();
                    mAddHabitView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            });
        }
        // Runs on every call, so the pointer stays above sibling views in the container.
        mAddHabitView.bringToFront();
    }

    private void hideAddHabitView() {
        if (mAddHabitView != null) {
            // A removal failure is printed, and the field is cleared either way.
            try {
                ((ViewGroup) getContainerView()).removeView(mAddHabitView);
            } catch (Exception e) {
                e.printStackTrace();
            }
            mAddHabitView = null;
        }
    }

    @Override
    public BaseAdapter createListAdapter() {
        // The adapter reads straight from the shared DAO, so DAO changes followed by
        // refreshListView show up in the list.
        MyHabitAdapter myHabitAdapter = new MyHabitAdapter(getHabitDao(), getContext());
        myHabitAdapter.setOnPumpListener(new MyHabitAdapter.onPumpListener() {
                    @Override
                    public void onPumpFinish(int position) {
                        MyHabit habit = getHabitDao().getData().get(position);
                        // Copies the habit into a CheckInHabit for the check-in screen, casting
                        // the member count to int. Request code 20 with result 3 makes
                        // onActivityResult reload the list.
                        CheckInHabit checkInHabit = new CheckInHabit(habit.getId(), habit.getName(), habit.getTag(), habit.getPrivacy(), habit.getCheckInCount(),
                                                                    (int) (habit.getMembers()), habit.getDescription(), habit.getCreateTime(), habit.getCreatingUserId(),
                                                                    habit.getJoinDayCount(), habit.getJoiningTime(), habit.getAlarmIsOn(), habit.getLastCheckinTime());
                        Intent intent = new Intent(getContext(), CheckInActivity.class);
                        intent.putExtra("check_in_habit", checkInHabit);
                        intent.putExtra("extra_habit_index", position);
                        intent.putExtra("extra_banner", habit.getBanner());
                        getActivity().startActivityForResult(intent, 20);
                    }

                    @Override
                    public void onLongTouch(final int position) {
                        final MyHabit item = getHabitDao().getItem(position);
                        // The dialog's items are replaced below depending on isAlarmSet, so entry
                        // 0 reads as add or change reminder. The four icons follow the order of
                        // cases 0 to 3.
                        final BeautifulListViewDialog mLongClickDialog = new BeautifulListViewDialog(getContext(), getStringArray(R.array.habit_op_option_add),
                                new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                                        switch (pos) {
                                            case 0:
                                                // The reminder screen is started without a result.
                                                // The privacy screen uses request code 0, which
                                                // onActivityResult here doesn't act on.
                                                Intent intent = new Intent(getContext(), ReminderActivity.class);
                                                intent.putExtra("extra_habit_index", position);
                                                getContext().startActivity(intent);
                                                break;
                                            case 1:
                                                Intent setPrivacy = new Intent(getContext(), SetHabitPrivacyActivity.class);
                                                setPrivacy.putExtra("extra_habit_index", position);
                                                getActivity().startActivityForResult(setPrivacy, 0);
                                                break;
                                            case 2:
                                                // Hang-up needs confirmation; the right button calls
                                                // handUpHabbit.
                                                TextViewDialog dialog = new TextViewDialog(getContext());
                                                dialog.setContentText(getString(R.string.habit_save_decribe)).setTitleText(R.string.hang_habit_sure);
                                                dialog.setRightBtnClickListener(new BaseDialog.OnBtnClickListener() {
                                                    @Override
                                                    public void onClick() {
                                                        handUpHabbit(item);
                                                    }
                                                });
                                                dialog.show();
                                                break;
                                            case 3:
                                                // In the delete dialog the left button is OK and
                                                // calls deleteHabbit, the right button is cancel,
                                                // and both texts are red.
                                                new TextViewDialog(getContext()).setContentText(strFmt(R.string.quit_hint_sure, item.getName()))
                                                                                .setTitleText(R.string.delete_habit).setLeftTextColor(Color.RED).setRightTextColor(Color.RED)
                                                                                .setLeftBtnText(getString(R.string.ok)).setRightBtnText(getString(R.string.cancel))
                                                                                .setLeftBtnClickListener(new BaseDialog.OnBtnClickListener() {
                                                                                    @Override
                                                                                    public void onClick() {
                                                                                        deleteHabbit(item);
                                                                                    }
                                                                                }).show();
                                                break;
                                        }
                                    }
                                });
                        mLongClickDialog.setIcons(new int[]{R.drawable.ic_dialog_item_reminder, R.drawable.ic_dialog_item_privacy,
                                R.drawable.ic_dialog_item_save, R.drawable.ic_dialog_item_delete});
                        mLongClickDialog.setCanceledOnTouchOutside(true);
                        mLongClickDialog.setItems(getStringArray(item.isAlarmSet() ? R.array.habit_op_option_change : R.array.habit_op_option_add));
                        mLongClickDialog.setTitleText(item.getName()).show();
                    }
        });
        return myHabitAdapter;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After a check-in that returns result 3, loadDataFromNet reloads cache-first and then
        // from the server.
        if (requestCode == 20) {
            if (resultCode == 3) {
                loadDataFromNet();
            }
        }
        //习惯排序回掉
        if (requestCode == SortHabitPage.REQUEST_CODE_OPEN) {
            // Ranks are sent to the server only on RESULT_CODE_BACK, but the list is redrawn on
            // any return from the sort screen.
            if (resultCode == SortHabitPage.RESULT_CODE_BACK) {
                mSyncHabitRank();
            }
            refreshListView();
        }
    }

    private void mSyncHabitRank() {
        new HiThread() {

            @Override
            public void run() {
                // Builds "id|rank" pairs joined by "#", e.g. habit 5 with rank 1 and habit 9 with
                // rank 2 give "5|1#9|2". The string is built on a HiThread and handed to
                // handleMessage, which sends it.
                StringBuilder sortString = new StringBuilder();
                List<MyHabit> habitList = getApplication().getMyHabitsDao().getData();
                int size = habitList.size();
                for (int i = 0; i < size; i++) {
                    sortString.append(habitList.get(i).getId());
                    sortString.append("|");
                    sortString.append(habitList.get(i).getRank());
                    if (i < size - 1) {
                        sortString.append("#");
                    }
                }
                sendMessageToPage(MSG_START_SYNC, sortString.toString());
            }
        }.start();
    }

    @Override
    public BaseTemplate createTemplate() {
        // initOthers casts getTemplate to TitleBannerTemplate, so this must keep returning that
        // type.
        return new TitleBannerTemplate(getContext(), getString(R.string.habit));
    }
}
