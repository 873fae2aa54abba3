/*
 * Shows a user's profile page: a list header with avatar, badge, signature and follower counts,
 * above a list of that user's habit feeds. The viewed user comes from the intent, or is the
 * signed-in user when the intent has none, and most paths first check whether it is the signed-in
 * user. Only on the own profile can the signature be edited and the avatar replaced, and only the
 * own profile's feed page is cached. Each of those edits uploads the change, saves the returned
 * user as the signed-in user and re-renders the header. Feeds load in pages keyed by a time
 * cursor, and an empty-state header is shown or removed as results arrive.
 */
package com.ralneria.zz.page.home.user;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.ralneria.zz.R;
import com.ralneria.zz.ZZApplication;
import com.ralneria.zz.activity.FriendsActivity;
import com.ralneria.zz.activity.PhotoEditorActivity;
import com.ralneria.zz.activity.PhotoUserEditorActivity;
import com.ralneria.zz.api.MindNoteAPI;
import com.ralneria.zz.api.UserAPI;
import com.ralneria.zz.db.option.PageJsonOption;
import com.ralneria.zz.entity.ZZUser;
import com.ralneria.zz.entity.mindnote.MindFeed;
import com.ralneria.zz.localstore.MyInfoStore;
import com.ralneria.zz.localstore.UserGuideStore;
import com.ralneria.zz.networks.RequestResultListener;
import com.ralneria.zz.networks.VolleyErrorHelper;
import com.ralneria.zz.page.PhotoEditorPage;
import com.ralneria.zz.page.PhotoUserEditorPage;
import com.ralneria.zz.uiframework.page.AsyncLoadBetterListViewPage;
import com.ralneria.zz.uiframework.template.BaseTemplate;
import com.ralneria.zz.uiframework.widget.BaseDialog;
import com.ralneria.zz.uiframework.widget.BaseListView;
import com.ralneria.zz.uiframework.widget.EditTextDialog;
import com.ralneria.zz.uiframework.widget.LoadingDialog;
import com.ralneria.zz.util.DataBean;
import com.ralneria.zz.util.Tool;
import com.ralneria.zz.util.image.ImageUtil;
import com.ralneria.zz.util.image.loader.ImageLoader;
import com.ralneria.zz.widget.adapter.BadMindFeedAdapter;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.List;

import org.json.JSONObject;

@SuppressLint("NewApi")
public class UserHLPage extends AsyncLoadBetterListViewPage{
    private static final String TAG = UserHLPage.class.getSimpleName();

    public static final String EXTRA_USER_STRING = "extra_user_string";
    /**
     * The profile being shown, set in analyzeIntent; on the own profile refreshUserInfo replaces
     * it with the latest stored signed-in user.
     */
    private ZZUser mCurrentUser;

    /**
     * Shared by the signature and avatar uploads; both dismiss it on success and on error.
     */
    private LoadingDialog mLoadingDialog;

    /**
     * Both icons are given a 13dp square bound in the static block.
     */
    private static final Drawable IC_MALE;
    private static final Drawable IC_FEMALE;
    
    /**
     * Header views are bound in createHeaderView, so they are null until createListView has run.
     */
    private View mHeaderView;
    /**
     * Empty-state header: created in addListViewHeader, only made visible by setPageData, and
     * removed and cleared once feeds arrive.
     */
    private View mEmptyView;
	private View mAvatarView;
    private ImageView mAvatar_auth_v;
	private TextView mSignatureView;
	private TextView mFollowingCountView;
	private TextView mFollowerCountView;
    private TextView mHabbitsCountView;
    
    private View mFollowerBtn;
    private View mFollowingBtn;
    
    private RadioGroup mRgUh;

    /**
     * Three corner-clipped backgrounds, filled in initOthers from three drawable resources in the
     * same order.
     */
    private Drawable[] srcDrawables = new Drawable[3];
    /**
     * Screen Y of the avatar at its first layout, the baseline getScrollY measures against.
     */
    private int mChildPosition = 0;

    /**
     * Paging cursor: -1 asks for the first page, otherwise it holds the add time of the last feed
     * received.
     */
    private long mNextTime = -1;

    /**
     * Picked avatar file; it is deleted and cleared only after a successful upload.
     */
    private File mNewAvatar;

    /**
     * Signature text sent by updateSignInfo; the dialog handler sets it before starting the
     * request.
     */
    private String mNewSignature;
    {
    	// Instance initializers run after the superclass constructor returns, so getContext() is
    	// called after super(context, true).
    	mLoadingDialog = new LoadingDialog(getContext());
    }
    
    static 
    {
    	IC_MALE = ZZApplication.getContext().getResources().getDrawable(R.drawable.ic_gender_male_small);
    	IC_FEMALE = ZZApplication.getContext().getResources().getDrawable(R.drawable.ic_gender_female_small);
    	
    	// Icon side in dp; Tool.dip2px turns it into pixels for the bounds.
    	int icSize = 13;
    	try {
            IC_MALE.setBounds(0, 0, Tool.dip2px(icSize), Tool.dip2px(icSize));
            IC_FEMALE.setBounds(0, 0, Tool.dip2px(icSize), Tool.dip2px(icSize));
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * The true flag goes to AsyncLoadBetterListViewPage; its meaning is defined there.
     */
    public UserHLPage(Context context) {
        super(context, true);
    }
    
    /**
     * Re-renders the header from mCurrentUser, so it must run after createHeaderView has bound the
     * views. On the own profile it first reloads the stored signed-in user, so edits saved
     * elsewhere show up.
     */
    private void refreshUserInfo() {
        if (ZZUser.getMe().getId() == mCurrentUser.getId()) {
            mCurrentUser = ZZUser.getMe();

            String sign = mCurrentUser.getSignature();
            // An empty signature shows an edit prompt instead, and only on the own profile.
            if(TextUtils.isEmpty(sign))
            	setSignature("点击编辑个性签名");
            else
            	setSignature(mCurrentUser.getSignature());
            // The click handler exists only on the own profile; other profiles show their
            // signature read-only.
            setOnSignatureClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final EditTextDialog dialog = new EditTextDialog(getContext());
                    dialog.setDefaultText(getSignature())
                          .setTitleText(R.string.signature)
                          .setRightBtnClickListener(new BaseDialog.OnBtnClickListener() {
                        @Override
                        public void onClick() {
                            String newSignature = dialog.getInputText();
                            // Empty input returns early: no request, and the text shown stays
                            // unchanged.
                            if(TextUtils.isEmpty(newSignature)){
                            	Toast.makeText(getContext(), "签名不能为空", Toast.LENGTH_SHORT).show();
                            	return;
                            }
                            boolean isChange = true;
                            
                            // Compares with the text on screen, so re-entering the current
                            // signature sends nothing.
                            if (getSignature().equals(newSignature)) {
                                isChange = false;
                            }
                            // The new text is shown before the upload finishes and stays if it
                            // fails. mNewSignature has to be set before updateSignInfo, which
                            // reads the field.
                            setSignature(newSignature);
                            mNewSignature = newSignature;
                            
                            if (isChange) {
                                updateSignInfo(dialog);
                            }
                        }
                    }).show();
                }
            });
        } else {
            setSignature(mCurrentUser.getSignature());
        }

        String path;
        // Prefers the large avatar URL and falls back to the small one when it is empty.
        if (TextUtils.isEmpty(mCurrentUser.getAvatarBig())) {
            path = mCurrentUser.getAvatarSmall();
        } else {
            path = mCurrentUser.getAvatarBig();
        }
        loadAvatarImage(path);
        setAvatarAuthVisibility(View.VISIBLE);
        // Type 2 gets the authenticated badge. Otherwise gender 1 gets the male icon and any other
        // value the female one, except for the two ids listed, which get neither and keep the
        // image the layout provides.
        if (mCurrentUser.getType() == 2) { //认证用户
            setAvatarAuthImageResource(R.drawable.auth);
        } else if (mCurrentUser.getId() != 676501 && mCurrentUser.getId() != 676472) {
            if (mCurrentUser.getGender() == 1) {
            	setAvatarAuthImageResource(R.drawable.ic_gender_male_small);
            } else {
            	setAvatarAuthImageResource(R.drawable.ic_gender_female_small);
            }
        }
        
        setFollowingNum(mCurrentUser.getFriendsCount());
        int fansCount = mCurrentUser.getFansCount();
        
        String fansCountStr = null;
        
        // Counts under 10000 are shown in full. Larger ones keep leading digits and a suffix:
        // 12345 gives "12K", 123456 gives "123K", 1234567 gives "1M", 12345678 gives "12M". Counts
        // above 99999999 match no branch, so null is passed on.
        if(fansCount < 10000)				
        	fansCountStr = String.valueOf(fansCount);
        else if(fansCount>=10000&&fansCount<=99999)
        	fansCountStr = getPartNum(fansCount,2)+"K";
        else if(fansCount>=100000&&fansCount<=999999)
        	fansCountStr = getPartNum(fansCount,3)+"K";
        else if(fansCount>=1000000&&fansCount<=9999999)
        	fansCountStr = getPartNum(fansCount,1)+"M";
        else if(fansCount>=10000000&&fansCount<=99999999)
        	fansCountStr = getPartNum(fansCount,2)+"M";
        setFollowerNum(fansCountStr);
    }

    /**
     * The request sends mNewSignature. On a success flag the returned "user" object replaces the
     * stored signed-in user and its JSON, and refreshUserInfo redraws from it. The edit dialog is
     * closed on either flag but stays open on a network error.
     */
    private void updateSignInfo(final EditTextDialog dialog) {
        mLoadingDialog.show();
        UserAPI.updateSignInfo(ZZUser.getMe().getId(),mNewSignature, new RequestResultListener() {
        	
            @Override
            public void requestSuccess(String json) {
                DataBean data = UserAPI.oParse(json, "user");
                if (data.mFlag) {
                    Tool.showToast(getString(R.string.save_user_profile_succeed));

                    ZZUser me = new ZZUser((JSONObject) data.mData);
                    ZZUser.saveMe(me);
                    MyInfoStore.saveMeJson(data.mData.toString());
                    if (mLoadingDialog.isShowing()) {
                        mLoadingDialog.dismiss();
                    }
                    refreshUserInfo();
                } else {
                    if (null != mLoadingDialog && mLoadingDialog.isShowing()) {
                        mLoadingDialog.dismiss();
                    }
                }
                dialog.dismiss();
            }

            @Override
            public void requestError(VolleyError error) {
            	mLoadingDialog.dismiss();
            	Tool.showToast(VolleyErrorHelper.getMessage(error, mContext));
            }

        }, TAG);
    }

    /**
     * Skipped until the header exists, since the count view is created with it.
     */
    public void refreshHabitCount(int count) {
        if (mHeaderView != null) {
             setHabitNum(count);
        }
    }
    /**
     * Only the own profile's signature is replaced from the stored signed-in user.
     */
    public void refreshSignature(){
    	 if (mCurrentUser.getId() == ZZUser.getMe().getId()) {
             setSignature(ZZUser.getMe().getSignature());
         }
    }
    @Override
    public void onResume() {
        super.onResume();
        refreshUserInfo();
        getListAdapter().notifyDataSetChanged();
    }

    /**
     * Returns the first n digits of num. substring throws if n exceeds the digit count; the ranges
     * in refreshUserInfo keep n within it.
     */
    public String getPartNum(int num,int n){
    	String str = String.valueOf(num);
    	str = str.substring(0,n);
    	return str;
    }
    /**
     * Only the following count is set here; initOthers calls this for profiles other than the own
     * one.
     */
    private void configFollowOpBtn() {
    	setFollowingNum(mCurrentUser.getFriendsCount());
    }

    @Override
    public void analyzeIntent() {
        super.analyzeIntent();
        mCurrentUser = getIntent().hasExtra(EXTRA_USER_STRING) ? ZZUser.fromString(getIntent().getStringExtra(EXTRA_USER_STRING)) : ZZUser.getMe();
    }
    
    @Override
    public BaseListView createListView(){
        ListView listView = (ListView) super.createListView();

        mHeaderView = createHeaderView();

        ViewTreeObserver vto = mHeaderView.getViewTreeObserver();
        // Runs once, at the first layout, to record where the avatar sits on screen, then removes
        // itself. getScrollY compares later positions with this value.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            
            @Override
            public void onGlobalLayout() {
                try {
                    int[] location = new int[2];
                    mAvatarView.getLocationOnScreen(location);
                    mChildPosition = location[1];
                    
                    mHeaderView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        listView.addHeaderView(mHeaderView);
        
        refreshUserInfo();
        return (BaseListView) listView;
    }
    
    /**
     * initPage picks the opening tab in FriendsActivity: the follower button passes 1 and the
     * following button 0.
     */
    private void toFriendsPage(int initPage) {
        Intent intent = new Intent(getContext(), FriendsActivity.class);
        intent.putExtra("extra_init_page", initPage);
        intent.putExtra("extra_user_id", mCurrentUser.getId());
        intent.putExtra("extra_user_name", mCurrentUser.getNickName());
        getContext().startActivity(intent);
    }
    
    @Override
    protected void initView() {
    	super.initView();
        ((ListView)getListView()).setVisibility(View.VISIBLE);
        
        // These setters skip silently when the header views are still null, so the listeners are
        // attached only if the header was already created.
        setOnFollowerBtnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                toFriendsPage(1);
            }
        });
        
        
        setOnFollowingBtnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                toFriendsPage(0);
            }
        });

        // On the own profile the avatar opens the editor and awaits a result handled in
        // onActivityResult. Other profiles open a view-only photo page. With no avatar URL a toast
        // is shown instead.
        setOnAvatarClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                String urlPath;
                if (TextUtils.isEmpty(mCurrentUser.getAvatarBig())) {
                    urlPath = mCurrentUser.getAvatarSmall();
                } else {
                    urlPath = mCurrentUser.getAvatarBig();
                }
                if (TextUtils.isEmpty(urlPath) == false) {
                	
                	if(mCurrentUser.getId() == ZZUser.getMe().getId())
                	{
                		Intent photoIntent = new Intent(getContext(), PhotoUserEditorActivity.class);
                        photoIntent.putExtra("extra_image_path", urlPath);
                        getActivity().startActivityForResult(photoIntent, PhotoUserEditorPage.REQUEST_CODE);
                	}
                	else
                	{
                		Intent photoIntent = new Intent(getContext(), PhotoEditorActivity.class);
                        photoIntent.putExtra("extra_image_type", PhotoEditorPage.TYPE_NO_EIDTOR);
                        photoIntent.putExtra("extra_image_path", urlPath);
                        getActivity().startActivityForResult(photoIntent, PhotoEditorPage.REQUEST_CODE);
                	}

                    getActivity().overridePendingTransition(R.anim.zoom_in, 0);
                } else {
					Toast.makeText(getContext(), getString(R.string.view_not_img),
							Toast.LENGTH_SHORT).show();
                }
            }
        });
        
        getListView().setDivider(null);
    }
    @Override
    public void onInitedShow() {
        super.onInitedShow();
        // Refreshes the own profile from the network when the stored flag is false;
        // loadDataFromCache sets it to false for the own profile.
        if (!UserGuideStore.getHasUserRefresh() && ZZUser.getMe().getId() == mCurrentUser.getId()) {
            refreshListView();
        }
    }
    @Override
	public BaseTemplate createTemplate() {
		return new BaseTemplate(this.getContext());
	}
    @Override
    protected void initOthers() {
        super.initOthers();
		// configFollowOpBtn runs only for other users; a ClassCastException there is printed and
		// page setup carries on.
		if (ZZUser.getMe().getId() != mCurrentUser.getId()) {
			try {
				configFollowOpBtn();
			} catch (ClassCastException e) {
				e.printStackTrace();
			}
		}
        //clip bg
        int[] backgroundId = new int[]{R.drawable.usr_note_bg0, R.drawable.usr_note_bg1, R.drawable.usr_note_bg2}; 
        for(int i=0; i < srcDrawables.length; i++) {
            srcDrawables[i] = ImageUtil.clipToCornerDrawable(getContext(), backgroundId[i], true, 0);
        }
        // Loading more starts off; setPageData turns it on only after receiving a full page.
        setLoadMoreEnable(false);
    }
    @Override
    protected void failedAndShowReload (){
    	// Keeps the list visible when the reload state is shown, so the profile header stays on
    	// screen.
    	super.failedAndShowReload();
        ((ListView)getListView()).setVisibility(View.VISIBLE);
    }
    
    @Override
    public void addListViewHeader() {
    	super.addListViewHeader();
    	if (mEmptyView == null) {
    		mEmptyView = LayoutInflater.from(getContext()).inflate(R.layout.view_empty, null);
        	ImageView mImgIcon = (ImageView)mEmptyView.findViewById(R.id.img_empty_icon);
    		TextView mDescribeText = (TextView)mEmptyView.findViewById(R.id.tv_empty_describe); 
    		mImgIcon.setVisibility(View.GONE);
    		
    		mEmptyView.setPadding(0, Tool.dip2px(126), 0, Tool.dip2px(50));
    		mImgIcon.setBackgroundResource(R.drawable.empty_nohistory);
    		mDescribeText.setText(getString(R.string.empty_no_history));
    		mDescribeText.setTextSize(13.2f);
    		mEmptyView.setClickable(false);
    		getListView().addHeaderView(mEmptyView);
    	}
    	mEmptyView.setVisibility(View.GONE);
    }
    
    private void showUserEmptyView() {
        if (mEmptyView != null) {
            mEmptyView.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Unlike showUserEmptyView, this detaches the view and clears the field, so an empty result
     * after that shows no empty state until addListViewHeader runs again.
     */
    private void hideUserEmptyView() {
        if (mEmptyView != null) {
            mEmptyView.setVisibility(View.GONE);
            getListView().removeHeaderView(mEmptyView);
            mEmptyView = null;
        }
    }
    @Override
    public void refreshListView() {
        super.refreshListView();
    }
    
    /**
     * How far the avatar has moved up since its first layout, never negative. Example: baseline
     * 300 and avatar now at 180 gives 120; now at 320 gives 0.
     */
    public int getScrollY() { 
        int[] location = new int[2];
        mAvatarView.getLocationOnScreen(location);
        return (location[1] - mChildPosition >= 0) ? 0 : Math.abs(location[1] - mChildPosition); 
    }

    public void setScrollY(int y) {
        // Scrolls the list by y pixels with a duration of 0.
        getListView().smoothScrollBy(y, 0);
    }
    
    public void moveToTop() {
        getListView().setSelection(0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result from the own-profile avatar editor starts an upload. An empty
        // path keeps the file picked earlier, and nothing is sent unless that file exists.
        if (requestCode == PhotoUserEditorPage.REQUEST_CODE) {
            if (resultCode == PhotoUserEditorPage.RESULT_CODE_SUCC) {
                String imagePath = data.getStringExtra("extra_image_path");
                if (!TextUtils.isEmpty(imagePath)) {
                    mNewAvatar = new File(imagePath);
                }
                if ((mNewAvatar != null) && (mNewAvatar.exists())) {
                    UserAPI.updateAvatarInfo(ZZUser.getMe().getId(),mNewAvatar, new RequestResultListener() {
                        @Override
                        public void requestSuccess(String json) {
                            DataBean data = UserAPI.oParse(json, "user");
                            if (data.mFlag) {
                                Tool.showToast(getString(R.string.save_user_profile_succeed));

                                ZZUser me = new ZZUser((JSONObject) data.mData);
                                ZZUser.saveMe(me);
                                MyInfoStore.saveMeJson(data.mData.toString());

                                // The local picked file is deleted only after the server reports
                                // success; if it does not, the file stays for a later attempt.
                                if ((mNewAvatar != null) && (mNewAvatar.exists())) {
                                    mNewAvatar.delete();
                                    mNewAvatar = null;
                                }

                                if (mLoadingDialog.isShowing()) {
                                    mLoadingDialog.dismiss();
                                }

                                refreshUserInfo();
                            } else {
                                if (null != mLoadingDialog && mLoadingDialog.isShowing()) {
                                    mLoadingDialog.dismiss();
                                }
                            }
                        }

                        @Override
                        public void requestError(VolleyError error) {
                        	mLoadingDialog.dismiss();
                        	Tool.showToast(VolleyErrorHelper.getMessage(error, mContext));
                        }
                    }, TAG);
                    // The loading dialog is shown after the upload request is issued.
                    mLoadingDialog.show();
                }
            }
        }
    }
    
    @Override
    public BaseAdapter createListAdapter() {
        return new BadMindFeedAdapter(getContext(), 7, true, TAG);
    }
    
    @Override
    public void refreshDataFromNet() {
        // A refresh always restarts paging from the first page.
        super.refreshDataFromNet();
        mNextTime = -1;
        MindNoteAPI.getHabitLastFeeds(mNextTime, mCurrentUser.getId(),mRefreshResultListener, TAG);
    }
    @Override
    public void onDataRefreshOKFromNet(DataBean result) {
        super.onDataRefreshOKFromNet(result);
        // A successful result is applied, and only the own profile's is cached under key 4.
        // Otherwise the list is just redrawn with its previous data.
        if (null != result && result.mFlag) {
            if (ZZUser.getMe().getId() == mCurrentUser.getId()) {
                // Cached under key 4, which loadDataFromCache reads back; other users' feeds are
                // never cached.
                PageJsonOption.getInstance().save(result.json, 4);
            }
            setPageData((List) result.mData, false);
            return;
        }
        refreshListView();
    }

    @Override
    protected void loadDataFromCache() {
        super.loadDataFromCache();
        if (mCurrentUser.getId() == ZZUser.getMe().getId()) {
            UserGuideStore.setHasUserRefresh(false);
            String json = PageJsonOption.getInstance().find(4);
            DataBean result = TextUtils.isEmpty(json) ? null : MindNoteAPI.parseMindNoteDetails(json);
	        if (result != null) {
	            try {
	                onDataLoadOKFromCache(result.mData);
	            } catch (Exception e) {
	                e.printStackTrace();
	            }
	        }
        }
    }

    @Override
    protected void onDataLoadOKFromCache(Object data) {
        super.onDataLoadOKFromCache(data);
        setPageData((List) data, false);
    }

    @Override
    public void loadDataFromNet() {
        // The first load starts from the first page and does not cache anything itself;
        // onDataLoadOKFromNet does.
        super.loadDataFromNet();
        mNextTime = -1;
        MindNoteAPI.getHabitLastFeeds(mNextTime,mCurrentUser.getId(),mLoadResultListener, TAG);
    }

    @Override
    public DataBean parseData(String json) {
        return MindNoteAPI.parseMindNoteDetails(json);
    }

    @Override
    public void onDataLoadOKFromNet(DataBean data) {
        super.onDataLoadOKFromNet(data);

            if (null != data && data.mFlag && ZZUser.getMe().getId() == mCurrentUser.getId()) {
                PageJsonOption.getInstance().save(data.json, 4);
            }
            setPageData((List) data.mData, false);
        
        MobclickAgent.onEvent(getContext(), "VIEW_FEEDS_PAGE");
    }

    @Override
    public void onDataLoadFailedFromNet() {
        super.onDataLoadFailedFromNet();
        if (getListAdapter().getCount() > 0) {
            setLoadingBarVisibility(View.GONE);
        }
    }
    
    @Override
    public void loadMoreDataFromNet() {
        super.loadMoreDataFromNet();

        MindNoteAPI.getHabitLastFeeds(mNextTime, mCurrentUser.getId(),mLoadMoreResultListener, TAG);
    }
    @Override
    public void onDataLoadMoreOKFromNet(DataBean data) {
        super.onDataLoadMoreOKFromNet(data);
        setPageData((List) data.mData, true);
    }

    /**
     * Replaces the adapter's data on load or refresh and appends it on load more. The last item's
     * add time becomes the next cursor. A page of 10 or more enables loading more (10 items enable
     * it, 7 do not); an empty or null page shows the empty view and disables it.
     */
    private void setPageData(List<MindFeed> result, boolean isLoadMore) {
        //reset data
        if (isLoadMore) {
            ((BadMindFeedAdapter) getListAdapter()).addData(result);
        } else {
            ((BadMindFeedAdapter) getListAdapter()).setData(result);
        }
        refreshListView();

        if (null != result && result.size() > 0) {
            mNextTime = result.get((result.size() - 1)).getMindNote().getAddTime();
            hideUserEmptyView();
            
            if (result.size() < 10) {
                setLoadMoreEnable(false);
        	} else {
                setLoadMoreEnable(true);
        	}
            
        } else {
            if (mEmptyView != null) {
                mEmptyView.setVisibility(View.VISIBLE);
            }
            setLoadMoreEnable(false);
        }
    }
    
    /**
     * Inflates the header and binds every view the setters use; the habit tab starts checked.
     */
    protected View createHeaderView() {
    	View v = LayoutInflater.from(getContext()).inflate(R.layout.header_userhp_page1, null);
    	mAvatarView = v.findViewById(R.id.avatar);
		mAvatar_auth_v = (ImageView) v.findViewById(R.id.avatar_auth_type);
    	mSignatureView = (TextView)v.findViewById(R.id.signature);
    	mHabbitsCountView = (TextView)v.findViewById(R.id.uh_habbits_count);
    	mFollowingCountView = (TextView)v.findViewById(R.id.following_count);
    	mFollowerCountView = (TextView)v.findViewById(R.id.follower_count);
    	mFollowingBtn = v.findViewById(R.id.following_btn);
    	mFollowerBtn = v.findViewById(R.id.follower_btn);
    	mRgUh = (RadioGroup)v.findViewById(R.id.rg_uh);
    	mRgUh.check(R.id.rb_habit);
    	return v;
    }
    
    /**
     * 0 checks the habit tab and any other value the time tab.
     */
    public void setCurrentChecked(int id){
    	if(id == 0){
        	mRgUh.check(R.id.rb_habit);
    	} else {
        	mRgUh.check(R.id.rb_time);
    	}
    }
    
    public void setAvatarAuthImageResource(int id){
    	mAvatar_auth_v.setImageResource(id);
    }
    
    public void loadAvatarImage(String path){
    	ImageLoader.loadImage(path, mAvatarView, new ImageUtil.ClipRect(Tool.dip2px(80), Tool.dip2px(80)), true);
	}
    
    public void setFollowingNum(int num){
    	// Turned into a String first, since setText(int) would treat the number as a string
    	// resource id.
    	mFollowingCountView.setText(""+num);
	}
    
    public void setFollowerNum(String num){
    	mFollowerCountView.setText(num);
	}
    
    public void setHabitNum(int num){
    	mHabbitsCountView.setText(""+num);
    }
    public void setSignature(String signature){
    	// Turns each literal backslash-n pair in the stored text into a real line break.
    	mSignatureView.setText(signature.replace("\\n", "\n"));
    }
    
    public String getSignature(){
    	// Returns an empty string until the header has been created.
    	return mSignatureView == null ? "":mSignatureView.getText().toString();
    }
    
    public void setAvatarAuthVisibility(int visibility){
    	mAvatar_auth_v.setVisibility(visibility);
    }
    
    public void setOnSignatureClickListener(View.OnClickListener l){
    	if(mSignatureView!=null)
    	mSignatureView.setOnClickListener(l);
    }
    
    public void setOnAvatarClickListener(View.OnClickListener l){
    	if(mAvatarView!=null)
    	mAvatarView.setOnClickListener(l);
    }
    public void setOnFollowerBtnClickListener(View.OnClickListener l){
    	if(mFollowerBtn!=null)
    	mFollowerBtn.setOnClickListener(l);
    }
    public void setOnFollowingBtnClickListener(View.OnClickListener l){
    	if(mFollowingBtn!=null)
    	mFollowingBtn.setOnClickListener(l);
    }
    public void setOnUhClickListener(View.OnClickListener l){
    	// A click listener on the radio group itself, not a checked-change listener, and skipped
    	// while the header is missing.
    	if(mRgUh!=null)
    	mRgUh.setOnClickListener(l);
    }
    
}
