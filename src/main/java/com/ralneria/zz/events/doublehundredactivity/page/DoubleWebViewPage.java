/*
 * Shows one event article in a web view and fills a bottom bar with its prop, comment and share
 * counts. The flow starts with the mind note id from the intent: getHundredsOfNote fetches the
 * article's details from DoubleAPI, builds the load URL from them, fills the counters, loads the
 * page and reveals the bar. A single shared animator and the status and top_y fields slide the bar
 * 55dp out of view when the user drags the content upward. It slides back when the user drags
 * downward or the content reaches its end. JSON messages posted by the page open user, habit,
 * article, comment or plain web screens. Back navigation goes home or to login when the intent
 * asks for it, and otherwise may relaunch the router so the app is not left empty.
 */
package com.ralneria.zz.events.doublehundredactivity.page;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.ralneria.zz.R;
import com.ralneria.zz.activity.HomeActivity;
import com.ralneria.zz.activity.RouterActivity;
import com.ralneria.zz.activity.SimpleWebViewActivity;
import com.ralneria.zz.activity.UserHPActivity;
import com.ralneria.zz.activity.community.CommunityActivity;
import com.ralneria.zz.activity.login.LoginOptionActivity;
import com.ralneria.zz.api.CollectionAPI;
import com.ralneria.zz.api.MindNoteAPI;
import com.ralneria.zz.entity.ChoiceHabit;
import com.ralneria.zz.entity.OfficialActivity;
import com.ralneria.zz.entity.ZZUser;
import com.ralneria.zz.entity.mindnote.MindNote;
import com.ralneria.zz.events.doublehundredactivity.activity.DoubleCommunityActivity;
import com.ralneria.zz.events.doublehundredactivity.activity.DoubleWebViewActivity;
import com.ralneria.zz.events.doublehundredactivity.api.DoubleAPI;
import com.ralneria.zz.events.doublehundredactivity.entity.DoubleMindNote;
import com.ralneria.zz.events.doublehundredactivity.template.DoubleTitleBannerTemplate;
import com.ralneria.zz.localstore.CookieStore;
import com.ralneria.zz.networks.RequestResultListener;
import com.ralneria.zz.uiframework.page.WebViewPage;
import com.ralneria.zz.uiframework.template.BaseTemplate;
import com.ralneria.zz.uiframework.widget.ShareDialog;
import com.ralneria.zz.util.DataBean;
import com.ralneria.zz.util.Tool;
import com.ralneria.zz.widget.view.SimpleWebView;
import com.nineoldandroids.animation.ObjectAnimator;

import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DoubleWebViewPage extends WebViewPage {
  /**
   * Stays null until getHundredsOfNote succeeds, because that is the only place it is assigned;
   * getInitUrl and the share dialog both read it.
   */
  private String mUrl;

  private static final int MSG_TYPE_ONE = 0;
  private static final int MSG_TYPE_TWO = 1;
  private static final int MSG_TYPE_THREE = 2;
  private static final int MSG_TYPE_FOUR = 3;
  private static final int MSG_TYPE_FIVE = 4;
  /**
   * Request codes for startActivityForResult. onActivityResult refreshes the article details for
   * the comment screen and reloads the page for the plain web view.
   */
  private static final int REQUEST_2_DOUBLE_COMMUNITY = 1;
  private static final int REQUEST_2_TAOBAO = 2;

  private static final String TAG = "DoubleWebViewPage";

  /**
   * Intent extra keys shared with the screens launched here; analyzeIntent reads
   * EXTRA_MIND_NOTE_ID and both back paths read EXTRA_BACKTO_HOME.
   */
  public static final String EXTRA_MIND_NOTE_ID = "mind_note_id";
  public static final String EXTRA_BACKTO_HOME = "back_to_home";
  public static final String EXTRA_URL_WEBVIEW = "url_webview";
  public static final String EXTRA_URL_TITLE = "url_title";
  public static final String EXTRA_ARTICLE = "article";
  public static final String EXTRA_ARTICLE_ID = "article_id";
  public static final String EXTRA_ARTICLE_TYPE = "article_type";


  /**
   * Starts as -1 when the intent has no id, and is replaced by the id the server returns in
   * getHundredsOfNote.
   */
  private long mMindNoteId;

  private long mArticleId;

  /**
   * Chooses the share text. Only types 1, 4 and 5 set a text; any other value leaves the shared
   * text unset.
   */
  private int mArticleType;

  private String mPicUrl;

  private int mPeriods;

  private String mShareTitle;

  private LinearLayout propHome, commentHome, shareHome;

  private ImageView ivPropArticle;

  private TextView tvPropCount, tvCommentCount, tvShareCount;

  /**
   * True when the current user has propped the article. It is loaded from the server's isProp == 1
   * and flipped only inside the success callbacks of the like and cancel requests.
   */
  private boolean mIsProp;

  private View bottomView;

  /**
   * Y position of the last ACTION_DOWN. Every ACTION_MOVE is measured against it, so the distance
   * grows with the whole drag rather than resetting on each step.
   */
  private int startY;

  /**
   * Top of the bottom bar, captured after its first layout. While it is still 0, every slide path
   * skips its animation.
   */
  private float top_y;

  /**
   * Prop clicks that come less than MIN_DELAY_TIME after the last accepted one are ignored. For
   * example, with clicks at 5000, 5600 and 6000 ms, the second is dropped and the third is
   * accepted because 6000 - 5000 >= 1000.
   */
  private long lastClickTime = 0;

  private static final long MIN_DELAY_TIME = 1000;

  /**
   * 1 means collected, as parsed by CollectionAPI; every other value is treated as not collected.
   */
  private int mIsCollected;



  public DoubleWebViewPage(Context context) {
    super(context);
  }

  /**
   * UP means the bar sits in its laid-out position; DOWM means it has slid 55dp below it.
   */
  private enum AnimationStatus {
    UP, DOWM
  }

  private AnimationStatus status = AnimationStatus.UP;


  @Override
  public void analyzeIntent() {
    super.analyzeIntent();

    mMindNoteId = getIntent().getLongExtra(EXTRA_MIND_NOTE_ID, -1);
  }

  @TargetApi(Build.VERSION_CODES.HONEYCOMB)
  @Override
  public void onResume() {
    super.onResume();
    // Keeps the screen on only while this page is resumed; onPause clears the same flag.
    getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    if (getView() != null) {
      getView().onResume();
    }

  }

  @Override
  public void onPause() {
    getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    super.onPause();
  }


  @Override
  protected String getInitUrl() {
    return mUrl;
  }

  @Override
  public void initView() {
    super.initView();

    bottomView = inflateView(R.layout.double_page_bottom, null);
    propHome = (LinearLayout) bottomView.findViewById(R.id.prop_home);
    commentHome = (LinearLayout) bottomView.findViewById(R.id.comment_home);
    shareHome = (LinearLayout) bottomView.findViewById(R.id.share_home);
    ivPropArticle = (ImageView) bottomView.findViewById(R.id.iv_prop_article);
    tvPropCount = (TextView) bottomView.findViewById(R.id.tv_article_prop_count);
    tvCommentCount = (TextView) bottomView.findViewById(R.id.tv_article_comment_count);
    tvShareCount = (TextView) bottomView.findViewById(R.id.tv_article_share_count);

    RelativeLayout.LayoutParams params =
        new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, Tool.dip2px(50));
    params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    getTemplate().addView(bottomView, params);

    // One animator serves both directions. Every start path first calls setFloatValues and sets an
    // interpolator, so these first values, built while top_y is still 0, are never played.
    final ObjectAnimator translationDown =
        ObjectAnimator.ofFloat(bottomView, "y", new float[] {top_y, top_y + Tool.dip2px(55)});
    translationDown.setInterpolator(new AccelerateInterpolator());
    translationDown.setDuration(400);
    translationDown.setRepeatCount(0);

    bottomView.getViewTreeObserver().addOnGlobalLayoutListener(
        new ViewTreeObserver.OnGlobalLayoutListener() {
          @Override
          public void onGlobalLayout() {
            // Reads the bar's top once and removes the listener, so later layouts cannot overwrite
            // top_y. The bar is then hidden until getHundredsOfNote succeeds.
            top_y = bottomView.getTop();
            bottomView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            //初始化为不可见状态
            bottomView.setVisibility(View.GONE);
          }
        });


    mWebView.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
          case MotionEvent.ACTION_DOWN:
            startY = (int) event.getY();
            break;
          case MotionEvent.ACTION_MOVE:
            int endY = (int) event.getY();
            int distancesY = endY - startY;
            // Only drags longer than the system touch slop count, so taps and small jitter never
            // toggle the bar.
            if (Math.abs(distancesY) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
              // A positive distance means the finger moved down, which scrolls the content back
              // toward the top and shows the bar again.
              if (distancesY > 0) {
                if (status == AnimationStatus.DOWM && top_y != 0 && !translationDown.isStarted()) {
                  translationDown.setFloatValues(top_y + Tool.dip2px(55), top_y);
                  status = AnimationStatus.UP;
                  translationDown.setInterpolator(new DecelerateInterpolator());
                  translationDown.start();
                }
              } else {
                // 向上滚动
                float webContentHeight = mWebView.getContentHeight() * mWebView.getScale(); // 获取内容高度
                // Content height times scale gives the scaled document height, and view height
                // plus scrollY gives the current visible bottom. For example, 2000 * 1.5 = 3000
                // against 1200 + 1800 = 3000 means the end has been reached, so the bar is shown
                // even though the drag is upward.
                float webContentHeightNow = mWebView.getHeight() + mWebView.getScrollY();
                if (webContentHeight - webContentHeightNow == 0) {
                  // 滑到底部
                  if (status == AnimationStatus.DOWM && top_y != 0 && !translationDown.isStarted()) {
                    translationDown.setFloatValues(top_y + Tool.dip2px(55), top_y);
                    status = AnimationStatus.UP;
                    translationDown.setInterpolator(new DecelerateInterpolator());
                    translationDown.start();
                  }

                } else {
                  // Any other upward drag hides the bar. It uses an accelerate interpolator, while
                  // showing uses decelerate.
                  if (status == AnimationStatus.UP && top_y != 0 && !translationDown.isStarted()) {
                    translationDown.setFloatValues(top_y, top_y + Tool.dip2px(55));
                    status = AnimationStatus.DOWM;
                    translationDown.setInterpolator(new AccelerateInterpolator());
                    translationDown.start();
                  }

                }
              }
            }
            break;
          default:
            break;
        }

        // Returning false leaves the event to the web view, so scrolling and links keep working
        // under this listener.
        return false;
      }
    });

    mWebView.setOnCustomScrollChangeListener(new SimpleWebView.ScrollInterface() {
      @Override
      public void onChanged(int l, int t, int oldl, int oldt) {
        // Fires on every scroll change, including scrolls that continue after the finger lifts. If
        // such a scroll lands exactly at the end of the content while the bar is hidden, the bar
        // is shown again with the same test as the touch listener.
        float webContentHeight = mWebView.getContentHeight() * mWebView.getScale(); // 获取内容高度
        float webContentHeightNoew = mWebView.getHeight() + mWebView.getScrollY();

        if (webContentHeight - webContentHeightNoew == 0 && status == AnimationStatus.DOWM
            && top_y != 0 && !translationDown.isStarted()) {
          // 滑到底部
          translationDown.setFloatValues(top_y + Tool.dip2px(55), top_y);
          status = AnimationStatus.UP;
          translationDown.setInterpolator(new DecelerateInterpolator());
          translationDown.start();
        }

        if (mWebView.getScrollY() == 0) {
        }

      }
    });

  }

  @Override
  public void initOthers() {
    super.initOthers();

    // First details load. It uses the id from the intent, and a success both loads the page and
    // makes the bar visible.
    getHundredsOfNote();

    propHome.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Wall-clock time in milliseconds, compared with lastClickTime to throttle prop clicks.
        long currentTime = Calendar.getInstance().getTimeInMillis();
        if (currentTime - lastClickTime >= MIN_DELAY_TIME) {
          lastClickTime = currentTime;
          // The icon and counter change before the request is sent. The counter never goes below 0
          // on cancel, while mIsProp changes only when the server confirms.
          if (mIsProp) {
            ivPropArticle.setImageDrawable(getDrawable(R.drawable.double_prop_no));
            int propCount = Integer.parseInt(tvPropCount.getText().toString());
            if (propCount > 0) {
              tvPropCount.setText(String.valueOf(--propCount));
            }
            MindNoteAPI.cancelLike(mMindNoteId, new RequestResultListener() {

              @Override
              public void requestSuccess(String json) {
                mIsProp = false;
                // After a confirmed change the prop button is disabled for one more second, on top
                // of the click throttle.
                setTvPropClickable();
              }

              @Override
              public void requestError(VolleyError e) {

              }

            }, TAG);
          } else {
            ivPropArticle.setImageDrawable(getDrawable(R.drawable.double_prop));
            int propCount = Integer.parseInt(tvPropCount.getText().toString());
            tvPropCount.setText(String.valueOf(++propCount));
            MindNoteAPI.likeFeed(mMindNoteId, new RequestResultListener() {

              @Override
              public void requestSuccess(String json) {
                mIsProp = true;
                setTvPropClickable();
              }

              @Override
              public void requestError(VolleyError e) {

              }

            }, TAG);
          }
        }
      }
    });


    commentHome.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent intent = new Intent(getContext(), DoubleCommunityActivity.class);
        intent.putExtra(EXTRA_ARTICLE_ID, mArticleId);
        intent.putExtra(EXTRA_ARTICLE_TYPE, mArticleType);
        intent.putExtra(EXTRA_MIND_NOTE_ID, mMindNoteId);
        // Opened for a result, so returning with RESULT_OK re-runs getHundredsOfNote and refreshes
        // the counts.
        getActivity().startActivityForResult(intent, REQUEST_2_DOUBLE_COMMUNITY);
      }
    });

    shareHome.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        OfficialActivity officialActivity = new OfficialActivity();
        officialActivity.title = mShareTitle;

        // Builds the share text from the article type and the period number loaded with the
        // details, for example period 7 of type 4 gives that type's prefix followed by 7.
        if (mArticleType == 1) {
          officialActivity.text = "100个坚持百天的人第" + mPeriods + "期";
        } else if (mArticleType == 4) {
          officialActivity.text = "一个特立独行的习惯第" + mPeriods + "期";
        } else if (mArticleType == 5) {
          officialActivity.text = "万物有情第" + mPeriods + "期";
        }
        officialActivity.url = mUrl;
        // Passes an empty string instead of null when no picture URL was loaded.
        officialActivity.picture = TextUtils.isEmpty(mPicUrl) ? "" : mPicUrl;

        ShareDialog mShareDialog =
            new ShareDialog(getContext(), officialActivity, 2);

        mShareDialog.setOnShareSucceedListener(new ShareDialog.OnShareSucceedListener() {
          @Override
          public void onShareSucceed() {
            // Adds one to the displayed share count first. Once the server records the share, the
            // details are fetched again, which also reloads the page through getHundredsOfNote.
            int shareCount = Integer.valueOf(tvShareCount.getText().toString());
            tvShareCount.setText(String.valueOf(++shareCount));
            DoubleAPI.addShareCount(mMindNoteId, new RequestResultListener() {

              @Override
              public void requestSuccess(String json) {
                getHundredsOfNote();
              }

              @Override
              public void requestError(VolleyError e) {

              }
            }, TAG);
          }
        });
        mShareDialog.show();
      }
    });


    // Messages from the page are JSON with msg_type: 0 opens a user page, 1 a habit community, 2
    // another article in a new DoubleWebViewActivity, 3 the comments (not for a result, unlike the
    // bottom bar) and 4 a plain web view for a result. Other types do nothing, and malformed JSON
    // or a missing key is caught and printed.
    setOnMessageListener(new OnMessageListener() {
      @Override
      public void onMessage(String msg) {
        JSONObject jo;
        try {
          jo = new JSONObject(msg);
          int msgType = jo.getInt("msg_type");
          if (msgType == 0) {
            ZZUser user = new ZZUser(jo.getJSONObject("user"));
            Intent intent = new Intent(getContext(), UserHPActivity.class);
            intent.putExtra("extra_user_string", user.toString());
            intent.putExtra("extra_user_id", user.getId());
            getActivity().startActivity(intent);
          } else if (msgType == 1) {
            ChoiceHabit habit = new ChoiceHabit(jo.getJSONObject("habit"));
            Intent intent = new Intent(getContext(), CommunityActivity.class);
            intent.putExtra("extra_lfe_style_habit_string", habit.toString());
            getActivity().startActivity(intent);
          } else if (msgType == 2) {
            MindNote mindNote = new MindNote(jo.getJSONObject(EXTRA_ARTICLE));
            long mindnoteId = mindNote.getId();
            Intent intent = new Intent(mContext, DoubleWebViewActivity.class);
            intent.putExtra(EXTRA_MIND_NOTE_ID, mindnoteId);
            getActivity().startActivity(intent);
          } else if (msgType == 3) {
            Intent intent = new Intent(mContext, DoubleCommunityActivity.class);
            intent.putExtra(EXTRA_ARTICLE_ID, mArticleId);
            intent.putExtra(EXTRA_ARTICLE_TYPE, mArticleType);
            intent.putExtra(EXTRA_MIND_NOTE_ID, mMindNoteId);
            getActivity().startActivity(intent);
          } else if (msgType == 4) {
            JSONObject webJo = jo.getJSONObject("web_data");
            String title = webJo.getString("url_title");
            String url = webJo.getString("url_webview");
            Intent intent = new Intent(mContext, SimpleWebViewActivity.class);
            intent.putExtra(EXTRA_URL_TITLE, title);
            intent.putExtra(EXTRA_URL_WEBVIEW, url);
            getActivity().startActivityForResult(intent, REQUEST_2_TAOBAO);
          }
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }
    });

    ((DoubleTitleBannerTemplate) getTemplate())
        .setOnLeftBtnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // Finishes this screen first and then starts the next one. With EXTRA_BACKTO_HOME set,
            // that is home for a valid user with a valid cookie and login otherwise; without it,
            // back2MainOrOldPage decides.
            getActivity().finish();

            if (getIntent().getBooleanExtra(EXTRA_BACKTO_HOME, false)) {
              ZZUser me = ZZUser.getMe();
              if (me != null && me.isValid() && CookieStore.isCookieValid()) {
                Intent intent = new Intent(getActivity(), HomeActivity.class);
                getActivity().startActivity(intent);
              } else {
                Intent intent = new Intent(getActivity(), LoginOptionActivity.class);
                getActivity().startActivity(intent);
              }
            } else {
              back2MainOrOldPage();
            }
          }
        });

    // Asks for the collection state once the other listeners are attached. The right title button
    // gets no listener here until this query succeeds.
    initCollectedInfo();
  }

  private void initCollectedInfo() {
    CollectionAPI.isCollected(1, mMindNoteId,
        new RequestResultListener() {
          @Override
          public void requestSuccess(String json) {
            // The right text and its color follow mIsCollected, and the click listener reads it
            // again on every click, so each click toggles according to the latest confirmed state.
            mIsCollected = CollectionAPI.parseIsCollected(json);
            if (mIsCollected == 1) {
              setCollectTextStatus(getString(R.string.cancel_collect),
                  getColor(R.color.percent_48_black));
            } else {
              setCollectTextStatus(getString(R.string.collect), getColor(R.color.m2));
            }
            ((DoubleTitleBannerTemplate) getTemplate())
                .setOnRightTextBtnClickListener(new View.OnClickListener() {
                  @Override public void onClick(View v) {
                    if (mIsCollected == 1) {
                      CollectionAPI.cancelCollection(1, mMindNoteId, new RequestResultListener() {
                        @Override
                        public void requestSuccess(String json) {
                          mIsCollected = 0;
                          setCollectTextStatus(getString(R.string.collect), getColor(R.color.m2));
                          // Records the new state as this activity's result so the caller can
                          // update its list.
                          setBackData();
                          Tool.showToast("取消收藏成功");
                        }

                        @Override
                        public void requestError(VolleyError e) {
                          Tool.showToast("操作失败");
                        }
                      }, "DoubleWebViewPage");
                    } else {
                      CollectionAPI.addCollection(1, mMindNoteId, new RequestResultListener() {
                        @Override
                        public void requestSuccess(String json) {
                          mIsCollected = 1;
                          setCollectTextStatus(getString(R.string.cancel_collect), getColor(R.color.percent_48_black));
                          Tool.showToast("收藏成功");
                          setBackData();
                        }

                        @Override
                        public void requestError(VolleyError e) {
                          Tool.showToast("操作失败");
                        }
                      }, "DoubleWebViewPage");
                    }
                  }
                });
          }

          @Override
          public void requestError(VolleyError e) {

          }
        }, "DoubleWebViewPage");
  }

  /**
   * Returns the article id and collection state with RESULT_OK. A later call replaces the earlier
   * result, so the last confirmed state is what the caller receives.
   */
  private void setBackData() {
    Intent intent = new Intent();
    intent.putExtra("extra_unique_id", mMindNoteId);
    intent.putExtra("extra_collect_status", mIsCollected);
    getActivity().setResult(Activity.RESULT_OK, intent);
  }

  private void setCollectTextStatus(String text, int colorIds) {
    ((DoubleTitleBannerTemplate) getTemplate()).setRightText(text);
    ((DoubleTitleBannerTemplate) getTemplate()).setRightTextColor(colorIds);
  }

  private void setTvPropClickable() {
    propHome.setClickable(false);
    // Re-enables the prop button 1000 ms later through a Handler bound to the calling thread's
    // looper.
    new Handler().postDelayed(new Runnable() {
      @Override
      public void run() {
        propHome.setClickable(true);
      }
    }, 1000);
  }

  @Override
  public void onBackPressed() {
    // Runs the base back handling first and then the same navigation as the left title button,
    // except that no explicit finish is done here.
    super.onBackPressed();
    if (getIntent().getBooleanExtra(EXTRA_BACKTO_HOME, false)) {
      ZZUser me = ZZUser.getMe();
      if (me != null && me.isValid() && CookieStore.isCookieValid()) {
        Intent intent = new Intent(getActivity(), HomeActivity.class);
        getActivity().startActivity(intent);
      } else {
        Intent intent = new Intent(getActivity(), LoginOptionActivity.class);
        getActivity().startActivity(intent);
      }
    } else {
      back2MainOrOldPage();
    }
  }

  @Override
  public BaseTemplate createTemplate() {
    return new DoubleTitleBannerTemplate(getContext());
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // Only RESULT_OK results act; a cancelled comment or web screen changes nothing.
    if (resultCode == Activity.RESULT_OK) {
      if (requestCode == REQUEST_2_DOUBLE_COMMUNITY) {
        getHundredsOfNote();
      } else if (requestCode == REQUEST_2_TAOBAO) {
        getView().reload();
      }
    }
  }

  /**
   * Fetches the article's details. When the parsed bean reports success, it stores the share
   * fields, replaces the id with the server's, builds the URL, fills the counters and prop icon,
   * loads the page and shows the bar. A failed request or a false flag leaves every field and view
   * unchanged.
   */
  private void getHundredsOfNote() {

    DoubleAPI.getHundredsOfNote(mMindNoteId, new RequestResultListener() {

      @Override
      public void requestSuccess(String json) {
        DataBean bean = DoubleAPI.parseGetHundredsOfNoteData(json);

        if (bean.mFlag) {
          DoubleMindNote doubleMindNote = (DoubleMindNote) bean.mData;

          int propCount = doubleMindNote.getPropCount();
          int commentCount = doubleMindNote.getCommentCount();
          int shareCount = doubleMindNote.getShareCount();
          int isProp = doubleMindNote.getIsProp();
          String bannerTitle = doubleMindNote.getTtitle();
          mPicUrl = doubleMindNote.getMindPicSmall();
          mPeriods = doubleMindNote.getPeriods();
          mShareTitle = doubleMindNote.getShareTitle();


          // The id is replaced before the URL is built, so the URL and all later API calls use the
          // server's id.
          mMindNoteId = doubleMindNote.getId();
          // Appends the id to the server's load URL. For example, a load URL ending in "?a=1" with
          // id 42 becomes "?a=1&&mind_note_id=42".
          mUrl = doubleMindNote.getLoadUrl() + "&&mind_note_id=" + mMindNoteId;
          mArticleId = doubleMindNote.getmArticleId();
          mArticleType = doubleMindNote.getArticleType();
          ((DoubleTitleBannerTemplate) getTemplate()).setTitle(bannerTitle);

          tvPropCount.setText(String.valueOf(propCount));
          tvCommentCount.setText(String.valueOf(commentCount));
          tvShareCount.setText(String.valueOf(shareCount));
          // Only 1 counts as propped; any other value shows the unpropped icon.
          if (isProp == 1) {
            ivPropArticle.setImageResource(R.drawable.double_prop);
            mIsProp = true;
          } else {
            ivPropArticle.setImageResource(R.drawable.double_prop_no);
            mIsProp = false;
          }
          // Each successful call reloads the page, including the ones made after a share or a
          // return from comments.
          mWebView.loadUrl(mUrl);
          bottomView.setVisibility(View.VISIBLE);
        }
      }

      @Override
      public void requestError(VolleyError e) {

      }
    }, TAG);
  }

  /**
   * Looks through up to 20 running tasks and keeps the last one whose top activity belongs to the
   * app's package. If no such task exists, or its only activity is DoubleWebViewActivity, it
   * starts RouterActivity with a MAIN/LAUNCHER intent so the app does not close to nothing;
   * otherwise it does nothing.
   */
  public void back2MainOrOldPage() {
    ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
    List<ActivityManager.RunningTaskInfo> runningTaskInfos = am.getRunningTasks(20);
    String topActivityName = "";
    ActivityManager.RunningTaskInfo zzTaskInfo = null;
    // A later match overwrites an earlier one, so both zzTaskInfo and topActivityName come from
    // the same, last matching task.
    for (int i = 0; i < runningTaskInfos.size(); i++) {
      ActivityManager.RunningTaskInfo info = runningTaskInfos.get(i);
      ComponentName f = info.topActivity;
      if (f.getPackageName().equals("com.ralneria.zz")) {
        zzTaskInfo = info;
        topActivityName = f.getShortClassName();
      }
    }
    // A missing task counts as 0 activities. The check below already relaunches in that case
    // before the count is compared.
    int numActivities = zzTaskInfo == null ? 0 : zzTaskInfo.numActivities;
    if (zzTaskInfo == null || (numActivities == 1 && topActivityName.equals(".events.doublehundredactivity.activity.DoubleWebViewActivity"))) {
      Intent intent = new Intent("android.intent.action.MAIN");
      intent.addCategory("android.intent.category.LAUNCHER");
      ComponentName cn = new ComponentName("com.ralneria.zz", RouterActivity.class.getName());
      intent.setComponent(cn);
      mContext.startActivity(intent);
    }
  }
}
