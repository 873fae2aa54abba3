/*
 * Shows habits in two modes: a recommended "hot" list and keyword search results, both drawn in
 * the main list through HabitToSearchAdapter. setSearchText starts a search through onSearchStart
 * and searchHabits, and the response arrives in onSearchDone. onSearchDone fills the main list
 * only while mIsNormalMode is false, and toNormalMode puts mRecommendedResult back. The hot list
 * comes from loadDataFromNet and onDataLoadOKFromNet into mRecommendedResult, which also feeds a
 * second list inside the header (mHabitListView); that list is shown when a search finds nothing.
 * Tapping a row in either list opens CommunityActivity with the habit serialized as a JoinHabit
 * string.
 */
package com.ralneria.zz.page.home.mindfeeds;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.ralneria.zz.R;
import com.ralneria.zz.activity.community.CommunityActivity;
import com.ralneria.zz.api.HabitAPI;
import com.ralneria.zz.entity.HotHabit;
import com.ralneria.zz.entity.JoinHabit;
import com.ralneria.zz.networks.RequestResultListener;
import com.ralneria.zz.networks.VolleyErrorHelper;
import com.ralneria.zz.uiframework.page.AsyncLoadBetterListViewPage;
import com.ralneria.zz.uiframework.template.BaseTemplate;
import com.ralneria.zz.uiframework.widget.BaseListView;
import com.ralneria.zz.uiframework.widget.LoadingDialog;
import com.ralneria.zz.util.DataBean;
import com.ralneria.zz.util.Tool;
import com.ralneria.zz.util.image.loader.ImageLoader;
import com.ralneria.zz.widget.adapter.HabitToSearchAdapter;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class MindFeedsSearchHabitPage extends AsyncLoadBetterListViewPage {
    private static final String TAG = MindFeedsSearchHabitPage.class.getSimpleName();

    /**
     * Request code used by both click paths when starting CommunityActivity, so the host activity
     * can tell results from that screen apart from other results.
     */
    private static final int REQUEST_CODE = 5;

    public MindFeedsSearchHabitPage(Context context) {
        super(context, false);
    }

    private View mHotheaderView;
    private TextView mSearchingHint;
    private BaseListView mHabitListView;
    private int mCurrentPage = 0;

    /**
     * Parses the search reply with the same parser as the hot list. When the flag is false, only
     * the server's info is toasted and onSearchDone is not called, so the searching hint stays up.
     */
    public void searchHabits(String text) {
        HabitAPI.searchHabits(text, new RequestResultListener() {
            @Override
            public void requestSuccess(String result) {
                DataBean data = HabitAPI.parseHotHabits(result);
                if (data.mFlag) {
                    onSearchDone((List<HotHabit>) data.mData);
                } else {
                    Tool.showToast(data.mInfo);
                }
                if (mLoadingDialog != null) {
                    mLoadingDialog.dismiss();
                }
            }

            @Override
            public void requestError(VolleyError error) {
                mLoadingDialog.dismiss();
                Tool.showToast("操作失败," + VolleyErrorHelper.getMessage(error, mContext));
                // Passing null makes onSearchDone hide the hint, show the header's hot list and
                // clear the main list in search mode.
                onSearchDone(null);
            }
        }, TAG);
    }

    @Override
    public void onResume() {
        // Redraws the rows every time the page resumes, including the return from the community
        // screen started here.
        getListAdapter().notifyDataSetChanged();
        super.onResume();
    }

    @Override
    protected void initView() {
        super.initView();

        // The header goes in at index 0 of the template, and the main list is laid out BELOW it
        // using the header's own id.
        View headerView = inflateView(R.layout.header_click_to_search, null);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        getTemplate().addView(headerView, 0, layoutParams);

        RelativeLayout.LayoutParams listLayoutParams = (RelativeLayout.LayoutParams) getListView().getLayoutParams();
        listLayoutParams.addRule(RelativeLayout.BELOW, headerView.getId());

        // A second list that lives inside the header, separate from the main list, and shows the
        // hot habits.
        mHabitListView = (BaseListView) headerView.findViewById(R.id.valuable_habit_or_user_list);
        headerView.findViewById(R.id.click_to_search).setVisibility(View.GONE);
        mSearchingHint = (TextView) headerView.findViewById(R.id.searching_hint);

        mSearchingHint.setVisibility(View.GONE);
        setProgressBarVisibility(View.GONE);

        // Pull-to-refresh is off and paging is on.
        setListViewRefreshable(false);
        setLoadMoreEnable(true);

        mHotheaderView = inflateView(R.layout.header_hot, null);
        TextView headerText = (TextView) mHotheaderView.findViewById(R.id.txt_header_hot);
        headerText.setText(R.string.hot_habit);

        // The non-selectable header moves every row of mHabitListView down by one, which
        // mOnItemClickListener undoes with position - 1.
        mHabitListView.addHeaderView(mHotheaderView, null, false);

        mHabitListView.setOnItemClickListener(mOnItemClickListener);
    }

    @Override
    protected void initOthers() {
        super.initOthers();
        setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Turns the list position into an adapter index. For example, with one header,
                // tapping position 3 reads item 2.
                int index = position - getListViewHeadersCount();

                HotHabit habit = ((HabitToSearchAdapter) getListAdapter()).getItem(index);
                // Rows whose habit has no name do nothing when tapped.
                if (!TextUtils.isEmpty(habit.getName())) {
                    JoinHabit joinHabit = new JoinHabit();
                    // Fields a HotHabit doesn't carry are passed as null and 0L; the result goes
                    // to CommunityActivity under "extra_habit_string".
                    String joinHabitString = joinHabit.toString(habit.getId(), habit.getName(), null, 0L,
                            habit.getCreateTime(), habit.getMembers(), 0L);
                    Intent intent = new Intent(getContext(), CommunityActivity.class);
                    intent.putExtra("extra_habit_string", joinHabitString);
                    getActivity().startActivityForResult(intent, REQUEST_CODE);
                }
            }
        });

        getListView().setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false lets scrolling and item clicks still handle the same touch.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {// 按下时让键盘消失
                    if (mOnSearchListener != null) {
                        mOnSearchListener.onHideKeyBoard();
                    }
                }
                return false;
            }
        });
        // The page starts in search mode, so search results are written into the main list until
        // toNormalMode is called.
        mIsNormalMode = false;
    }

    public BaseListView getmHabitListView() {
        return mHabitListView;
    }

    private List<HotHabit> mHabitList;
    /**
     * Read by onSearchDone and onDataLoadOKFromNet to decide whether search results or the
     * recommended list own the main list.
     */
    private volatile boolean mIsNormalMode;

    private MindFeedsPagerPage.OnSearchListener mOnSearchListener;

    /**
     * Built when the page is constructed, after the superclass constructor has run.
     */
    private LoadingDialog mLoadingDialog = new LoadingDialog(getContext());

    /**
     * Hides the main list and turns off paging so that load-more can't append hot habits to a
     * pending search, then shows the hint and sends the request.
     */
    private void onSearchStart(String keyWords) {
        setLoadingBarVisibility(View.INVISIBLE);
        setLoadMoreEnable(false);
        getListView().setVisibility(View.GONE);

        if (mOnSearchListener != null) {
            mOnSearchListener.onSearchStart();
        }
        mSearchingHint.setVisibility(View.VISIBLE);
        searchHabits(keyWords);

    }

    public void onSearchDone(List<HotHabit> cards) {
        mSearchingHint.setVisibility(View.GONE);
        // With no results, the hot list in the header stays as a fallback; with results, it is
        // hidden.
        if (cards == null || cards.size() == 0) {
            mHabitListView.setVisibility(View.VISIBLE);
            setProgressBarVisibility(View.GONE);
        } else {
            mHabitListView.setVisibility(View.GONE);
        }

        // If toNormalMode ran while the request was in flight, the results are dropped, but the
        // listener is still told the search finished.
        if (!mIsNormalMode) {

            if (getListView().getVisibility() != View.VISIBLE) {
                getListView().setVisibility(View.VISIBLE);
            }
            ((HabitToSearchAdapter) getListAdapter()).setData(cards);
            getListAdapter().notifyDataSetChanged();
        }

        if (mOnSearchListener != null) {
            mOnSearchListener.onSearchDone();
        }

    }

    /**
     * Handles taps in the header's hot list. addHeaderView wraps the adapter, so the
     * ValuableHabitAdapter has to be unwrapped from the HeaderViewListAdapter.
     */
    public AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            mOnSearchListener.onHideKeyBoard();
            HeaderViewListAdapter listViewAdapter = (HeaderViewListAdapter) mHabitListView.getAdapter();
            ValuableHabitAdapter habitAdapter = (ValuableHabitAdapter) listViewAdapter.getWrappedAdapter();

            // Skips the single hot header. For example, position 1 is the first habit, at index 0.
            HotHabit habit = habitAdapter.getItem(position - 1);

            JoinHabit joinHabit = new JoinHabit();
            String joinHabitString = joinHabit.toString(habit.getId(), habit.getName(), null, 0L,
                    habit.getCreateTime(), habit.getMembers(), 0L);
            final Intent intent = new Intent(getContext(), CommunityActivity.class);
            intent.putExtra("extra_habit_string", joinHabitString);
            // Starts the activity 50 ms later, after the keyboard-hide call above has been made.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    getActivity().startActivityForResult(intent, REQUEST_CODE);
                }

            }, 50L);

        }
    };

    /**
     * Clears the list area for a coming search: it hides the loading bar and main list and turns
     * off paging.
     */
    public void toSearchMode() {
        mIsNormalMode = false;

        getLoadingBar().setVisibility(View.GONE);

        getListView().setVisibility(View.GONE);
        setLoadMoreEnable(false);
    }

    /**
     * Refills the main list with the stored hot list and turns paging back on; the list is empty
     * if the hot list hasn't loaded yet.
     */
    public void toNormalMode() {
        mIsNormalMode = true;

        ((HabitToSearchAdapter) getListAdapter()).setData(mRecommendedResult);
        getListAdapter().notifyDataSetChanged();

        setLoadMoreEnable(true);
        getListView().setVisibility(View.VISIBLE);
    }

    public class ViewHolder {
        ImageView userAvater;
        TextView userName;
        TextView userRecord;
    }

    /**
     * Reads mRecommendedResult directly, so a newly loaded list shows up when onDataLoadOKFromNet
     * sets a fresh instance on mHabitListView.
     */
    public class ValuableHabitAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mRecommendedResult == null ? 0 : mRecommendedResult.size();
        }

        @Override
        public HotHabit getItem(int position) {
            return mRecommendedResult.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A recycled row is reused only if it carries a ViewHolder tag; otherwise a new row is
            // inflated and tagged.
            if (convertView != null && convertView.getTag() != null) {
                holder = (ViewHolder) convertView.getTag();
            } else {
                holder = new ViewHolder();
                convertView = View.inflate(mContext, R.layout.valuable_habit_or_user_list_item, null);
                holder.userAvater = (ImageView) convertView.findViewById(R.id.iv_logo);
                holder.userName = (TextView) convertView.findViewById(R.id.text_name);
                holder.userRecord = (TextView) convertView.findViewById(R.id.text_record);
                convertView.setTag(holder);
            }

            // The background depends on the row's place. One row gets rounded corners; with three
            // rows, positions 0 and 1 get the center selector and position 2 gets the last-row
            // selector.
            if (getCount() != 0) {
                if (getCount() == 1) {
                    convertView.setBackgroundResource(R.drawable.bg_roundcorner_bg_white_3);
                } else {
                    if (position == getCount() - 1) {
                        convertView
                                .setBackgroundResource(R.drawable.selector_search_habit_user_hot_last);
                    } else {
                        convertView
                                .setBackgroundResource(R.drawable.selector_search_habit_user_hot_center_item);
                    }
                }
            }

            HotHabit habit = getItem(position);
            ImageLoader.loadImage(habit.getIconUrl(), holder.userAvater, false);
            holder.userName.setText(habit.getName());
            // Shows the member count followed by the suffix "people keeping it up".
            holder.userRecord.setText(habit.getMembers() + "人在坚持");
            return convertView;
        }

    }

    @Override
    public BaseAdapter createListAdapter() {
        return new HabitToSearchAdapter();
    }

    @Override
    public DataBean parseData(String data) {
        return HabitAPI.parseHotHabits(data);
    }

    private List<HotHabit> mRecommendedResult;

    @Override
    public void loadDataFromNet() {
        super.loadDataFromNet();
        // Sends the hot-habit request with the base class's load listener.
        HabitAPI.getHotHabits(mLoadResultListener, TAG);
    }

    @Override
    public void onDataLoadOKFromNet(DataBean data) {
        super.onDataLoadOKFromNet(data);

        // Stores the hot list and binds a new adapter to the header list so it shows this data.
        mRecommendedResult = (List<HotHabit>) data.mData;
        mHabitListView.setAdapter(new ValuableHabitAdapter());

        if (mIsNormalMode) {
            // In normal mode, fewer than 10 items counts as the last page. For example, 7 items
            // turns load-more off, and so does a null list.
            if (mRecommendedResult == null || mRecommendedResult.size() < 10) {
                setLoadMoreEnable(false);
            }
        }

        MobclickAgent.onEvent(getContext(), "SEARCH_HABIT");
    }

    @Override
    public void loadMoreDataFromNet() {
        super.loadMoreDataFromNet();
        HabitAPI.getHotHabits(mLoadMoreResultListener, TAG);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onDataLoadMoreOKFromNet(DataBean data) {
        super.onDataLoadMoreOKFromNet(data);

        List<HotHabit> newItems = (List<HotHabit>) data.mData;
        ((HabitToSearchAdapter) getListAdapter()).getData().addAll(newItems);
        refreshListView();

        // Uses the same rule: a page shorter than 10 stops further paging.
        if (newItems.size() < 10) {
            setLoadMoreEnable(false);
        }
    }

    @Override
    public BaseTemplate createTemplate() {
        return new BaseTemplate(getContext());
    }

    public void setOnSearchListener(MindFeedsPagerPage.OnSearchListener OnSearchListener) {
        mOnSearchListener = OnSearchListener;
    }

    /**
     * Any value other than VISIBLE, including INVISIBLE, collapses the header list to GONE.
     */
    public void setValueHabitListViewVisibility(int visibility) {
        if (visibility == View.VISIBLE) {
            mHabitListView.setVisibility(View.VISIBLE);
        } else {
            mHabitListView.setVisibility(View.GONE);
        }
    }

    public boolean isNormalMode() {
        return mIsNormalMode;
    }

    private OnTextQueryListener onTextQueryListener;

    public interface OnTextQueryListener {
        public void onTextQuery();
    }

    /**
     * Empty text hides the list and doesn't search.
     */
    public void setSearchText(String text) {
        if (!TextUtils.isEmpty(text)) {
            onSearchStart(text);
        } else {
            setListViewVisibility(View.GONE);
        }
    }

    private void setOnTextQueryListener(OnTextQueryListener listener) {
        onTextQueryListener = listener;
    }

}
