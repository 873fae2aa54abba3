/*
 * Shows a user's profile as a pager of two child pages and keeps its title banner in step with who
 * is being viewed and how they relate to the signed-in user. The user comes from the intent or
 * falls back to the signed-in user, and each resume reloads that user's info by id and rebuilds
 * the layout. The two children never swipe: each child's click listener copies scroll and display
 * state to the other page, then switches pages without animation. Follow and unfollow requests
 * finish through the page message handler, which dismisses the loading dialog and redraws the
 * follow button. On back, the current user is returned to the caller as text with result code 2.
 */
package com.ralneria.zz.page.home.user;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.ralneria.zz.R;
import com.ralneria.zz.activity.AddFriendsActivity;
import com.ralneria.zz.api.FriendAPI;
import com.ralneria.zz.api.UserAPI;
import com.ralneria.zz.chat.ChatPage;
import com.ralneria.zz.entity.ZZUser;
import com.ralneria.zz.mine.setting.activity.SettingActivity;
import com.ralneria.zz.networks.RequestResultListener;
import com.ralneria.zz.networks.VolleyErrorHelper;
import com.ralneria.zz.uiframework.page.BasePage;
import com.ralneria.zz.uiframework.page.PagerPage;
import com.ralneria.zz.uiframework.template.BaseTemplate;
import com.ralneria.zz.uiframework.template.TitleBanner2Template;
import com.ralneria.zz.uiframework.widget.LoadingDialog;
import com.ralneria.zz.uiframework.widget.OnDoubleTouchListener;
import com.ralneria.zz.util.DataBean;
import com.ralneria.zz.util.Tool;

import org.json.JSONException;
import org.json.JSONObject;

public class UserHPPagerPage extends PagerPage {

    private static final String TAG = "UserHPPagerPage";
    /**
     * Intent extra keys read in analyzeIntent; EXTRA_USER_STRING is also the key of the result
     * extra written in onBackPressed.
     */
    public static final String EXTRA_USER_STRING = "extra_user_string";
    public static final String EXTRA_USER_SYNC = "extra_user_sync";
    public static final String EXTRA_USER_ID = "extra_user_id";

    public static final String EXTRA_REQUEST_BACK = "extra_request_back";

    /**
     * Fallback id for the info request, used only while mCurrentUser is null; onResume otherwise
     * overwrites it with mCurrentUser's id.
     */
    private long userId;

    private ZZUser mCurrentUser;

    /**
     * mIsSyncUser defaults to true and allows the relation request in updateLayout; mRequestBack
     * defaults to false and, when true, gives even the signed-in user's own profile the
     * back-button banner.
     */
    private boolean mIsSyncUser, mRequestBack;

    private UserHPPage mUserHPPage;
    private UserHLPage mUserHLPage;

    /**
     * Private codes posted through sendMessageToPage and dispatched in handleMessage.
     */
    private static final int MSG_FOLLOW_UNFOLLOW_DONE = 0x8001;
    private static final int MSG_FOLLOW_UNFOLLOW_FAIL = 0x8002;
    private static final int MSG_FOLLOW_UNFOLLOW_SEND = 0x8003;

    private LoadingDialog mLoadingDialog;

    public UserHPPagerPage(Context context) {
        super(context);
        // Swiping is turned off, so the visible child changes only through the setCurrentItem
        // calls in updateLayout's listeners.
        mViewPager.enabled = false;
        mLoadingDialog = new LoadingDialog(getContext());
    }

    @Override
    public void analyzeIntent() {
        super.analyzeIntent();
        mCurrentUser = getIntent().hasExtra(EXTRA_USER_STRING) ? ZZUser.fromString(getIntent().getStringExtra(EXTRA_USER_STRING)) : ZZUser.getMe();
        mIsSyncUser = getIntent().getBooleanExtra(EXTRA_USER_SYNC, true);
        userId = getIntent().getLongExtra(EXTRA_USER_ID, 0);
        mRequestBack = getIntent().getBooleanExtra(EXTRA_REQUEST_BACK, false);
    }

    @Override
    public void addPages() {
        mUserHPPage = new UserHPPage(getContext());
        mUserHLPage = new UserHLPage(getContext());
        // Order sets the indices: 0 is mUserHPPage and 1 is mUserHLPage, which onInitedShow and
        // updateLayout depend on.
        addPage(mUserHPPage, "");
        addPage(mUserHLPage, "");
    }

    @Override
    public void onResume() {
        super.onResume();
        // The id of the user already loaded wins over the EXTRA_USER_ID value.
        if (mCurrentUser != null) {
            userId = mCurrentUser.getId();
        }
        UserAPI.getUserInfo(userId, new RequestResultListener() {

            @Override
            public void requestSuccess(String response) {
                DataBean bean = UserAPI.parseUserInfo(response);
                // The dialog is dismissed and the user replaced only when parsing succeeds; the
                // empty error callback leaves the previously shown user in place.
                if (bean.mFlag) {
                    UserHPPagerPage.this.mLoadingDialog.dismiss();
                    mCurrentUser = (ZZUser) bean.mData;
                    // Viewing one's own profile never gets a follow or unfollow button.
                    if (mCurrentUser.getId() != ZZUser.getMe().getId()) {
                        configFollowOpBtn();
                    }
                    if (mUserHLPage != null) {
                        updateLayout();
                    }
                }
            }

            @Override
            public void requestError(VolleyError error) {

            }
        }, TAG);
    }

    @Override
    protected void initOthers() {
        super.initOthers();
        // Builds the layout at once from the intent user, before onResume's fresh data arrives and
        // calls updateLayout again.
        updateLayout();
    }

    public void updateLayout() {

        // Each rebuild starts on the first child before the id check at the end may move it.
        mViewPager.setCurrentItem(0);

        final TitleBanner2Template bannerTemplate = (TitleBanner2Template) getTemplate();

        // Own profile without mRequestBack: settings on the right, add-friend on the left and no
        // back handling; every other case goes to the back-button branch.
        if (ZZUser.getMe().getId() == mCurrentUser.getId() && !mRequestBack) {
            bannerTemplate.setTitle(mCurrentUser.getNickName());
            bannerTemplate.setRightImgIc(R.drawable.ic_banner_set);
            bannerTemplate.setRightBtnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // Opens settings for a result with request code 0.
                    getActivity().startActivityForResult(new Intent(getContext(), SettingActivity.class), 0);
                }
            });

            bannerTemplate.setLeftBtnIc(R.drawable.ic_banner_add_friend);
            bannerTemplate.setLeftBtnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent in = new Intent(mContext, AddFriendsActivity.class);
                    getActivity().startActivity(in);
                }

            });
        } else {
            try {
                bannerTemplate.setTitle(mCurrentUser.getNickName());
                bannerTemplate.setLeftBtnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        onBackPressed();
                    }
                });
                // The relation is fetched only when the sync flag is set and the profile is not the
                // signed-in user's. Otherwise the relation already carried by the user object is used.
                if (mIsSyncUser && mCurrentUser.getId() != ZZUser.getMe().getId()) {
                    FriendAPI.getRelation(mCurrentUser.getId(), new RequestResultListener() {

                        @Override
                        public void requestSuccess(String json) {
                            DataBean bean = FriendAPI.aParse(json);
                            if (bean.mFlag && bean.mData instanceof JSONObject) {
                                JSONObject jo = (JSONObject) (bean.mData);
                                try {
                                    // Stores the server's relation code before the button is
                                    // redrawn, since configFollowOpBtn chooses its branch from
                                    // getRelationWithMe.
                                    mCurrentUser.setRelation(jo.getInt("relation_with_me"));
                                    UserHPPagerPage.this.sendMessageToPage(MSG_FOLLOW_UNFOLLOW_DONE);
                                    configFollowOpBtn();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void requestError(VolleyError error) {

                        }
                    } , TAG);
                }
            } catch (ClassCastException e) {
                e.printStackTrace();
            }
        }

        // A double touch on the banner hands off to startTopRefresh for whichever child is
        // visible.
        bannerTemplate.setOnTouchListener(new OnDoubleTouchListener() {
            @Override
            public void OnDoubleTouch() {
                startTopRefresh();
            }
        });

        // Tapping the first child copies its scroll offset, habit count and signature to the
        // second, then after a 5 ms post shows index 1, checks tab 0 and scrolls the first child
        // back to its top.
        mUserHPPage.setOnUhClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mUserHLPage.setScrollY(mUserHPPage.getScrollY());
                mUserHLPage.refreshHabitCount(mUserHPPage.getHabitCount());
                mUserHLPage.refreshSignature();
                mViewPager.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mViewPager.setCurrentItem(1, false);
                        mUserHLPage.setCurrentChecked(0);
                        mUserHPPage.moveToTop();
                        mViewPager.removeCallbacks(this);
                    }
                }, 5);
            }
        });

        // Mirror of the listener above: copies scroll and signature back to the first child, shows
        // index 0, checks tab 1 and resets the second child.
        mUserHLPage.setOnUhClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mUserHPPage.setScrollY(mUserHLPage.getScrollY());
                mUserHPPage.refreshSignature();
                mViewPager.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mViewPager.setCurrentItem(0, false);
                        mUserHPPage.setCurrentChecked(1);
                        mUserHLPage.moveToTop();
                        mViewPager.removeCallbacks(this);
                    }
                }, 5);
            }
        });

        // Keeps the second child's habit count equal to the first child's whenever the first
        // reloads its data.
        mUserHPPage.setOnLDataRefreshListener(new UserHPPage.OnLDataRefreshListener() {

            @Override
            public void onLDataRefresh() {
                mUserHLPage.refreshHabitCount(mUserHPPage.getHabitCount());
            }
        });

        // For these two ids the page opens directly on the second child; every other user stays on
        // the first with tab 1 checked.
        if (mCurrentUser != null && (mCurrentUser.getId() == 676501 || mCurrentUser.getId() == 676472)) {
            mViewPager.setCurrentItem(1, false);
            mUserHLPage.setCurrentChecked(0);
            mUserHPPage.moveToTop();
        } else {
            mUserHPPage.setCurrentChecked(1);
        }
    }

    public void startTopRefresh() {
        // Refreshes the second child, or scrolls the first child's list to row 0; the cast assumes
        // only these two page types are added.
        BasePage page = getPage(getCurrentPage());
        if (page instanceof UserHLPage) {
            ((UserHLPage) page).startRefresh();
        } else {
            ((UserHPPage) page).getListView().setSelection(0);
        }
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // Every message, whatever its code, dismisses the loading dialog first.
        mLoadingDialog.dismiss();
        switch (msg.what) {
            case MSG_FOLLOW_UNFOLLOW_DONE:
                configFollowOpBtn();
                break;
            case MSG_FOLLOW_UNFOLLOW_FAIL:
                // The failure message expects its text in msg.obj.
                Toast.makeText(getContext(), (String) msg.obj, Toast.LENGTH_SHORT).show();
                break;
            case MSG_FOLLOW_UNFOLLOW_SEND:
                // Sent to the viewed user's IM account, posted 1500 ms after a successful follow.
                ChatPage.sendCommentOrLikeText("zz#msg#type#care#", mCurrentUser.getIMUser());
                break;
        }
    }

    /**
     * Sets the banner's right text and its click action from the relation code; codes outside 0 to
     * 3 leave the banner exactly as it was.
     */
    private void configFollowOpBtn() {
        TitleBanner2Template bannerTemplate = (TitleBanner2Template) getTemplate();

        // For this id the right text is hidden and no follow action is attached.
        if (mCurrentUser.getId() == 676472) {
            bannerTemplate.setRightTextVisibility(View.GONE);
        } else {
            switch (mCurrentUser.getRelationWithMe()) {
                case 1:
                case 2:
                    bannerTemplate.setRightText(getString(R.string.unfollow));
                    // The title is capped at 180 dp so the longer unfollow text still fits beside
                    // it.
                    bannerTemplate.setTitleMaxWidth(Tool.dip2px(180));
                    bannerTemplate.setRightBtnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            mLoadingDialog.show();
                            FriendAPI.unFollowUser(mCurrentUser.getId(), new RequestResultListener() {

                                @Override
                                public void requestError(VolleyError error) {
                                    mLoadingDialog.dismiss();
                                    // On a network error only the dialog closes and a toast shows;
                                    // counters and relation stay unchanged.
                                    Tool.showToast("操作失败，" + VolleyErrorHelper.getMessage(error, mContext));
                                }

                                @Override
                                public void requestSuccess(String response) {
                                    DataBean bean = FriendAPI.parse(response, null, null);
                                    // The friend count, local relation and local followings store
                                    // change only when bean.mFlag is set.
                                    if (bean.mFlag) {
                                        ZZUser.getMe().minusFriendsCount();
                                        // Flips the local relation so the configFollowOpBtn call
                                        // below redraws the button as follow.
                                        mCurrentUser.cancelFollow();
                                        UserHPPagerPage.this.sendMessageToPage(MSG_FOLLOW_UNFOLLOW_DONE);
                                        configFollowOpBtn();
                                        getApplication().getMyFollowingsDao().removeItem(mCurrentUser.getId());
                                    }
                                    mLoadingDialog.dismiss();
                                }
                            }, TAG);
                        }
                    });
                    break;
                case 0:
                case 3:
                    bannerTemplate.setRightText(getString(R.string.follow));
                    bannerTemplate.setRightBtnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            mLoadingDialog.show();
                            FriendAPI.followUser(mCurrentUser.getId(), new RequestResultListener() {

                                @Override
                                public void requestError(VolleyError error) {
                                    mLoadingDialog.dismiss();
                                    Tool.showToast("操作失败，" + VolleyErrorHelper.getMessage(error, mContext));
                                }

                                @Override
                                public void requestSuccess(String response) {
                                    // The result is judged twice: the raw JSON's status field
                                    // decides success, and mFlag separately decides whether the
                                    // followed user can be stored.
                                    DataBean bean = FriendAPI.oParse(response, "user");
                                    try {
                                        JSONObject jo = new JSONObject(bean.json);
                                        int status = jo.optInt("status");
                                        // A missing status reads as 0 through optInt; any non-zero
                                        // status aborts before the friend count or the relation
                                        // changes.
                                        if (status != 0) {
                                            Tool.showToast("关注失败~");
                                            mLoadingDialog.dismiss();
                                            return;
                                        }
                                        // Runs whenever status is 0, even if mFlag is false, so
                                        // the count and relation can change without the local
                                        // followings store being updated.
                                        ZZUser.getMe().plusFriendsCount();
                                        mCurrentUser.addFollow();
                                        UserHPPagerPage.this.sendMessageToPage(MSG_FOLLOW_UNFOLLOW_DONE);
                                        if (bean.mFlag) {
                                            // Replaces the parsed JSONObject with a ZZUser so it
                                            // can be added to the followings store.
                                            bean.mData = new ZZUser((JSONObject) bean.mData);
                                            getApplication().getMyFollowingsDao().addItem((ZZUser) bean.mData);
                                            UserHPPagerPage.this.sendMessageToPageDelay(MSG_FOLLOW_UNFOLLOW_SEND, 1500);
                                        }
                                        mLoadingDialog.dismiss();
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        mLoadingDialog.dismiss();
                                        Tool.showToast("关注失败~");
                                    }

                                }
                            }, TAG);
                        }
                    });
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onInitedShow() {
        super.onInitedShow();
        // Forwards the first-show call only to the child at the current index.
        if (getCurrentPage() == 0) {
            mUserHPPage.onInitedShow();
        } else {
            mUserHLPage.onInitedShow();
        }
    }

    @Override
    public BaseTemplate createTemplate() {
        // The banner starts with the intent user's nickname, and updateLayout sets the title again
        // after each load.
        return new TitleBanner2Template(getContext(), mCurrentUser.getNickName());
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // return data, to update parent page
        Intent intent = new Intent();
        // An empty string stands in when no user is loaded, so the caller always receives the
        // extra.
        intent.putExtra(EXTRA_USER_STRING, mCurrentUser == null ? "" : mCurrentUser.toString());
        // Result code 2 with the user text lets the opening page pick up relation changes made
        // here.
        getActivity().setResult(2, intent);
        getActivity().finish();

    }

}
