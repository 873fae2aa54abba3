/*
 * Lets the user search existing habits by typing a name and, when no result matches exactly,
 * create a new habit with that name. Each text change in the search banner caps the input at 20
 * GBK bytes and sends a search request. The results fill the list below a header that holds the
 * searching hint, the similar hint and the create button. The page switches between a search mode,
 * with keyboard and delete icon, and a normal mode that shows recommendations, tracked by
 * mIsNormalMode. Picking a result opens the community screen; creating a habit stores it, may open
 * reminder setup, and finishes the page with a result code.
 */
package com.ralneria.zz.page.habit;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.ralneria.zz.R;
import com.ralneria.zz.activity.HomeActivity;
import com.ralneria.zz.activity.community.CommunityActivity;
import com.ralneria.zz.activity.habit.JoinHabitPagerActivity;
import com.ralneria.zz.activity.habit.ReminderSetActivity;
import com.ralneria.zz.api.HabitAPI;
import com.ralneria.zz.entity.HotHabit;
import com.ralneria.zz.entity.JoinHabit;
import com.ralneria.zz.entity.MyHabit;
import com.ralneria.zz.localstore.UserGuideStore;
import com.ralneria.zz.networks.RequestResultListener;
import com.ralneria.zz.networks.VolleyErrorHelper;
import com.ralneria.zz.uiframework.page.AsyncLoadBetterListViewPage;
import com.ralneria.zz.uiframework.template.BaseTemplate;
import com.ralneria.zz.uiframework.template.SearchBannerTemplate;
import com.ralneria.zz.uiframework.widget.LoadingDialog;
import com.ralneria.zz.util.DataBean;
import com.ralneria.zz.util.Tool;
import com.ralneria.zz.widget.adapter.HabitToSearchAdapter;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SearchHabitPage extends AsyncLoadBetterListViewPage {

    private static final String TAG = SearchHabitPage.class.getSimpleName();

    private static final int MSG_SEARCH_DONE = 0;
    private static final int MSG_SEARCH_FAILED = 1;
    private static final int MSG_CREATE_OK = 2;
    private static final int MSG_CREATE_FAILED = 3;
    
    public static final int REQUEST_CODE_OPEN = 4;
    /**
     * Used as the request code for the screens this page starts. RESULT_CODE_BACK + 1 (6) is the
     * result set after a habit is created, and onActivityResult watches for it.
     */
    public static final int RESULT_CODE_BACK = 5;
    public static final int RESPONSE_SEARCH_BACK = 20;
    
    protected static final int REQUEST_SEARCH_CODE = 10;
    
    private SearchBannerTemplate mSearchBannerTemplate;
    
    private TextView mHabitNameView;
    private View mCreateHabitHint;
    private View mSearchingHint;
    private TextView mHasSimilarHintView;
    
    /**
     * Set to false in initOthers; toSearchMode clears it and toNormalMode sets it. While it is
     * true, onSearchDone leaves the list alone, so the recommendations stay in place.
     */
    private volatile boolean mIsNormalMode;
    private List<HotHabit> mRecommendedResult;
    
    private LoadingDialog mLoadingDialog;
    
    private String mAction;
    private int mCurrentPage = 0;		//当前页数

    public SearchHabitPage(Context context) {
        super(context, false);
        mLoadingDialog = new LoadingDialog(getContext());
    }

    /**
     * Sends the keywords to the server and, on a successful parse, hands the list to onSearchDone;
     * a parse with mFlag false shows the server's mInfo. Both callbacks close the loading dialog,
     * and an error also hides the searching hint that onSearchStart may have shown.
     */
    public void searchHabits(String keyWords) {
        HabitAPI.searchHabits(keyWords,

                new RequestResultListener() {

                    @Override
                    public void requestSuccess(String result) {
                        DataBean databean = HabitAPI.parseHotHabits(result);
                        if (databean.mFlag) {
                            onSearchDone((List<HotHabit>) databean.mData);
                        } else {
                            Tool.showToast(databean.mInfo);
                        }
                        if (mLoadingDialog != null) {
                            mLoadingDialog.dismiss();
                        }
                    }

                    @Override
                    public void requestError(VolleyError error) {
                        mLoadingDialog.dismiss();
                        mSearchingHint.setVisibility(View.GONE);
                        Tool.showToast("操作失败,"
                                + VolleyErrorHelper.getMessage(error, mContext));
                    }

                }, TAG);
    }

    @Override
    public void analyzeIntent() {
    	mAction = getIntent().getStringExtra("action");
    	// Setting 20 here means the caller receives it whenever the page finishes without a later
    	// setResult, such as through the cancel button.
    	getActivity().setResult(RESPONSE_SEARCH_BACK);
    }

    /**
     * 初始化搜索框和搜索结果头部视图
     */
    @Override
    protected void initView() {
        super.initView();

        setLoadingBarVisibility(View.GONE);

        manager = ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE));
        // The hint depends on the action extra read in analyzeIntent: "create_habit" asks for a
        // new habit name, and any other value or none asks for a search term.
        if(!TextUtils.isEmpty(mAction) && mAction.equals("create_habit")){
        	 mSearchBannerTemplate.getSearchEditText().setHint(R.string.created_habit_name);
        }else{
        	 mSearchBannerTemplate.getSearchEditText().setHint(R.string.search_habit_any);
        }
        mSearchBannerTemplate.getSearchEditText().setFocusable(true);
        mSearchBannerTemplate.getSearchEditText().setFocusableInTouchMode(true);

        getListView().setDivider(null);

        View headerView = inflateView(R.layout.header_searchhabits, null);
        RelativeLayout.LayoutParams headerLp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        // The header goes in at index 0 of the template, and the list view is anchored BELOW it by
        // the header's id, so results start under the hints.
        getTemplate().addView(headerView, 0, headerLp);
        RelativeLayout.LayoutParams lp =
                (RelativeLayout.LayoutParams) getListView().getLayoutParams();
        lp.addRule(RelativeLayout.BELOW, headerView.getId());
        mSearchingHint = headerView.findViewById(R.id.searching_hint);
        mHabitNameView = (TextView) headerView.findViewById(R.id.tv_habit_second_hint);
        mCreateHabitHint = headerView.findViewById(R.id.rl_add_habits);
        // The create button stays hidden until onTotallyMatchNotFound finds no exact match.
        mCreateHabitHint.setVisibility(View.GONE);
        mHasSimilarHintView = (TextView) headerView.findViewById(R.id.tv_similar_hint);
    }

    @Override
    protected void initOthers() {
        super.initOthers();
        // Tapping the search field switches modes only when the page is in normal mode; in search
        // mode the tap is left to the text field.
        mSearchBannerTemplate.setSearchEditListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mIsNormalMode) {
                    toSearchMode();
                }
            }
        });
        mSearchBannerTemplate.getSearchEditText().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                    // 点击右侧删除图标时清空输入并回到普通模式
                    int x = (int) event.getX();
                    // The delete icon sits at the right edge of the field, so a release within 38
                    // dp of that edge counts as a tap on it. The text is cleared, the page returns
                    // to normal mode, and the event is consumed so the field does not handle it.
                    if(x > v.getWidth() - Tool.dip2px(38)){
                    	mSearchBannerTemplate.getSearchEditText().setText("");
                        toNormalMode();
                        return true;
                    }
                    	
                }
                return false;
            }
        });
        
            mSearchBannerTemplate.getSearchEditText().addTextChangedListener(new TextWatcher() {
	            // length keeps the character count of the last accepted text and is the cut point
	            // for cutToLimit; time is when the too-long toast last showed.
	            int length = 0;//Edittext内容长度
	            long time = 0;
	            @Override
	            public void onTextChanged(CharSequence s, int start, int before, int count) {
	                int l = 0;
	                try {
	                	// If encoding throws, l stays 0 and the text is taken as within the limit.
	                	l = s.toString().getBytes("GBK").length;//GBK编码，一个汉字2个字节
					} catch (Exception e) {
						e.printStackTrace();
					}
	                // Example: with ten Chinese characters (20 bytes) already typed, an eleventh
	                // makes l 22, so the text is cut back to the previous length of ten. setText
	                // calls this watcher again with the cut text, which passes the check, and the
	                // cursor is then moved to the end.
	                if (l>20) {
	                	s = cutToLimit(s, length);
	                	mSearchBannerTemplate.getSearchEditText().setText(s);
	                	mSearchBannerTemplate.getSearchEditText().setSelection(s.length());
	                	if(!TextUtils.isEmpty(mAction) && mAction.equals("create_habit")){
	                		// In create mode the too-long toast is shown at most once every 5000
	                		// ms.
	                		if(System.currentTimeMillis() - time > 5000){	                			
				                Toast.makeText(getContext(), getString(R.string.create_too_more), Toast.LENGTH_LONG).show();
				                time = System.currentTimeMillis();
	                		}
	                	}
	                }
	                length = s.length();
	                // Every non-empty change starts a search; clearing the field only hides the
	                // create button.
	                if (!TextUtils.isEmpty(s)) {
	                    onSearchStart(s.toString());
	                } else {
	                    mCreateHabitHint.setVisibility(View.GONE);
	                }
	            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        setListViewRefreshable(false);
        setLoadMoreEnable(false);
        mIsNormalMode = false;
        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list's header rows are counted in position, so they are subtracted to get
                // the adapter index.
                position = position - getListViewHeadersCount();
                HotHabit h = ((HabitToSearchAdapter) getListAdapter()).getItem(position);
                // Only a result with a name opens its community screen, which receives the habit
                // as a JoinHabit string; the join pager activity is finished as well.
                if (!TextUtils.isEmpty(h.getName())) {
                	JoinHabit joinHabit = new JoinHabit();
                	String joinHabitString = joinHabit.toString(h.getId(), h.getName(), null, 0, h.getCreateTime(),
                			h.getMembers(), 0);
                    Intent intent = new Intent(getContext(), CommunityActivity.class);
					intent.putExtra("extra_habit_string", joinHabitString);
					getActivity().startActivityForResult(intent, RESULT_CODE_BACK);	
					JoinHabitPagerActivity.instance.finish();
                }
            }
        });
        getListView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Touching the list closes the keyboard; returning false lets the list still
                    // scroll and take clicks.
                    hideKeyboard();
                }
                return false;
            }
        });
        mSearchBannerTemplate.setRightBtnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		hideKeyboard();
        		getActivity().finish();
        		// Passing 0 for both animations closes the page with no transition.
        		getActivity().overridePendingTransition( 0 , 0);//界面跳转的时候设置无动画
        	}
        });
    }

    /**
     * Resets the field and returns to normal mode. It opens reminder setup only while
     * UserGuideStore says it has not been shown, and otherwise shows a success toast. The habit is
     * then added to the local habits DAO. A non-negative index sets result 6 (RESULT_CODE_BACK +
     * 1) and finishes this page and the join pager; a negative index leaves the page open.
     */
    private void onHabitCreated(MyHabit habit) {
        mSearchBannerTemplate.getSearchEditText().setText("");
        toNormalMode();
		//第一次创建提醒才需要增加提醒
    	if(!UserGuideStore.getHasShowReminderSet()){
    		Intent intent = new Intent(getContext(), ReminderSetActivity.class);
        	intent.putExtra("extra_habit_string", habit.toString());
        	getActivity().startActivityForResult(intent, RESULT_CODE_BACK);
    	}else{
    		Tool.showToast("习惯创建成功");
    	}

        int index = getApplication().getMyHabitsDao().addItem(habit);
        if (index >= 0) {
        	getActivity().setResult(RESULT_CODE_BACK + 1);
        	getActivity().finish();
        	JoinHabitPagerActivity.instance.finish();
        }
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
        }
        if (msg.what == MSG_SEARCH_DONE) {
            onSearchDone((List<HotHabit>) msg.obj);
        } else if (msg.what == MSG_CREATE_OK) {
            MyHabit h = new MyHabit((JSONObject) msg.obj);
            UserGuideStore.setHasHabbitRefresh(false);
            UserGuideStore.setHasUserRefresh(false);
            onHabitCreated(h);
        } else if (msg.what == MSG_CREATE_FAILED || msg.what == MSG_SEARCH_FAILED) {
            Tool.showToast((String) msg.obj);
        }
    }
    
    /**
     * Hot habit parsing is shared with searchHabits, so the list loader and the search read the
     * same response format.
     */
    @Override
	public DataBean parseData(String response) {
		return HabitAPI.parseHotHabits(response);
	}
    

    @Override
    public void loadDataFromNet() {
		super.loadDataFromNet();
    }

    @Override
    public void onDataLoadOKFromNet(DataBean result) {
    	super.onDataLoadOKFromNet(result);
    }

    @Override
    public void loadMoreDataFromNet() {
    	super.loadMoreDataFromNet();
    }

    @Override
    public void onDataLoadMoreOKFromNet(DataBean result) {
    	super.onDataLoadMoreOKFromNet(result);
    }

    @Override
    public void onDataLoadMoreFailedFromNet() {
        // After a failed load-more, paging stays off until toNormalMode turns it back on.
        super.onDataLoadMoreFailedFromNet();
        setLoadMoreEnable(false);
    }

    @Override
    public BaseAdapter createListAdapter() {
        return new HabitToSearchAdapter();
    }

    @Override
    public BaseTemplate createTemplate() {
        mSearchBannerTemplate = new SearchBannerTemplate(getContext());
        mSearchBannerTemplate.setRightText(getString(R.string.cancel));
        mSearchBannerTemplate.hideLeftWithAnimation(400);
        return mSearchBannerTemplate;
    }

    @Override
    public String getEmptyText() {
        return getString(R.string.load_failed_reload);
    }

    private void onSearchStart(String keyWord) {
        // The searching hint appears only while the list is hidden, as after toSearchMode. Once
        // results are showing, later searches keep the old list visible until new results arrive.
        if (getListView().getVisibility() != View.VISIBLE) {
            mSearchingHint.setVisibility(View.VISIBLE);
        }
        searchHabits(keyWord);
    }

    /**
     * Decides on the create button before showing results: a null or empty result, or one with no
     * name equal to the trimmed input, offers creation. Example: input " Read " becomes "Read",
     * and a result named "Read " trims to the same text, so it counts as an exact match and the
     * button is hidden. The list is updated only in search mode.
     */
    private void onSearchDone(List<HotHabit> result) {
        String habitName = mSearchBannerTemplate.getSearchEditText().getText().toString().trim();
        if (result == null || result.size() == 0) {
            onTotallyMatchNotFound(habitName, false);
        } else {
            boolean flag = false;
            for (HotHabit h : result) {
                if (habitName.equals(h.getName().trim())) {
                    flag = true;
                    break;
                }
            }
            if (!flag) {
                onTotallyMatchNotFound(habitName, true);
            } else {
                onTotallyMatchFound();
            }
        }
        if (!mIsNormalMode) {
            mSearchingHint.setVisibility(View.GONE);
            mHasSimilarHintView.setVisibility(View.VISIBLE);
            if (getListView().getVisibility() != View.VISIBLE) {
                getListView().setVisibility(View.VISIBLE);
            }
            ((HabitToSearchAdapter) getListAdapter()).setData(result);
            getListAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Makes the field focusable again, focuses it and opens the keyboard. It shows the delete icon
     * on the right, which the touch listener's 38 dp check stands for, and hides the list and
     * paging until onSearchDone shows fresh results.
     */
    private void toSearchMode() {
        mIsNormalMode = false;
        mSearchBannerTemplate.getSearchEditText().setFocusable(true);
        mSearchBannerTemplate.getSearchEditText().setFocusableInTouchMode(true);
        mSearchBannerTemplate.getSearchEditText().requestFocus();
        Tool.showKeyBoard(mSearchBannerTemplate.getSearchEditText());
        mHasSimilarHintView.setText(R.string.create_habit_similar);
        mSearchBannerTemplate.getSearchEditText().setCompoundDrawablesWithIntrinsicBounds(getDrawable(R.drawable.friend_sourch), null, getDrawable(R.drawable.edit_delete), null);
        getLoadingBar().setVisibility(View.GONE);
        getListView().setVisibility(View.GONE);
        setLoadMoreEnable(false);
    }

    /**
     * The field loses focus and cannot regain it by touch until the search edit click listener
     * calls toSearchMode. The delete icon is removed, and the list shows mRecommendedResult with
     * load-more enabled.
     */
    private void toNormalMode() {
        mIsNormalMode = true;
        mSearchBannerTemplate.getSearchEditText().clearFocus();
        mSearchBannerTemplate.getSearchEditText().setFocusable(false);
        mSearchBannerTemplate.getSearchEditText().setFocusableInTouchMode(false);
        Tool.hideKeyBoard(mSearchBannerTemplate.getSearchEditText());
        mSearchBannerTemplate.getSearchEditText().setCompoundDrawablesWithIntrinsicBounds(getDrawable(R.drawable.friend_sourch), null, null, null);
        ((HabitToSearchAdapter) getListAdapter()).setData(mRecommendedResult);
        getListAdapter().notifyDataSetChanged();
        setLoadMoreEnable(true);
        mCreateHabitHint.setVisibility(View.GONE);
        mHasSimilarHintView.setVisibility(View.VISIBLE);
        mHasSimilarHintView.setText(R.string.create_habit_recommend);
        getListView().setVisibility(View.VISIBLE);
    }

    private void onTotallyMatchFound() {
        mCreateHabitHint.setVisibility(View.GONE);
    }

    /**
     * An empty trimmed name is treated as found, so no button is offered for blank input.
     * Otherwise the button is shown and its click listener is replaced, so it creates the name
     * from the latest search that reached here.
     */
    private void onTotallyMatchNotFound(final String newName, final boolean hasSimilar) {
        if (TextUtils.isEmpty(newName)) {
            onTotallyMatchFound();
        } else {

            mCreateHabitHint.setVisibility(View.VISIBLE);
            if (hasSimilar) {
                mHasSimilarHintView.setVisibility(View.VISIBLE);
                mHasSimilarHintView.setText(R.string.create_habit_similar);
            }
            mCreateHabitHint.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    createHabit(newName);
                }
            });
        }
    }

    /**
     * 创建新习惯
     */

    private void createHabit(final String habitName) {

        // The dialog stays up until either callback dismisses it.
        mLoadingDialog.show();
        List<Object> params = new ArrayList<>();
        params.add(habitName);
        
        HabitAPI.createHabit(habitName, 
            	new RequestResultListener() {
            	        @Override
            	        public void requestSuccess(String result){
            	             // On success the "habit" object becomes a MyHabit, the habit and user
            	             // refresh flags are set to false, and onHabitCreated runs; a false
            	             // flag shows mInfo instead. The analytics event is sent for every
            	             // successful response, whatever the flag.
            	             DataBean databean=HabitAPI.oParse(result,"habit");;
            	            if(databean.mFlag)
                            {
                                MyHabit h = new MyHabit((JSONObject)databean.mData);
                                UserGuideStore.setHasHabbitRefresh(false);
                                UserGuideStore.setHasUserRefresh(false);
                                onHabitCreated(h);
                            }
                            else {
                                Tool.showToast(databean.mInfo);
                            }
                            mLoadingDialog.dismiss();
                            MobclickAgent.onEvent(getContext(),"CREATE_HABIT");
            	        }

                        @Override
                        public void requestError(VolleyError error) {
                            mLoadingDialog.dismiss();
                            Tool.showToast("操作失败,"+VolleyErrorHelper.getMessage(error,mContext));
                        }
                        
                    }, TAG);
    }

    private InputMethodManager manager;

    /**
     * Starts from the smaller of length and the current text size, and drops characters from the
     * end until the kept part takes at most 20 GBK bytes. Example: "ab" plus ten Chinese
     * characters is 22 bytes; with length 12 the loop removes one character and stops at 11, which
     * is 20 bytes. If encoding throws, the text is cut wherever end had reached.
     */
    private static CharSequence cutToLimit(CharSequence s, int length) {
        int end = Math.min(length, s.length());
        try {
            while (end > 0 && s.subSequence(0, end).toString().getBytes("GBK").length > 20) {
                end--;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return s.subSequence(0, end);
    }

    private void hideKeyboard() {
        // The keyboard is hidden only when the window's soft input mode is not exactly
        // SOFT_INPUT_STATE_HIDDEN and some view has focus. Flag 2 is HIDE_NOT_ALWAYS.
        if (getActivity().getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            if (getActivity().getCurrentFocus() != null)
                manager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 2);
        }
    }

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
        // Reached when a screen started with request code 5 returns 6. The first time, as recorded
        // in UserGuideStore, the home screen opens; after that, 5 is passed back to the caller.
        // Either way this page finishes.
        if(requestCode == RESULT_CODE_BACK && resultCode == RESULT_CODE_BACK + 1){
        	if(!UserGuideStore.hasShowGoToHabit()){
        		UserGuideStore.setHasShowGoToHabit(true);
        		getContext().startActivity(new Intent(getContext(), HomeActivity.class));
        		getActivity().finish();
        	}else{
        		getActivity().setResult(RESULT_CODE_BACK);
        		getActivity().finish();
        	}
        }
	}
}
