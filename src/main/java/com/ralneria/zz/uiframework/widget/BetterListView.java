/*
 * Pull-to-refresh and load-more list built on BaseListView. Touches flow through
 * dispatchTouchEvent, onInterceptTouchEvent and onTouchEvent, which track the finger and resize a
 * header row to half the drag distance; on release, MyHandler animates that header to its resting
 * height (REFRESH) or to zero (NORMAL) by posting one message per step. Refresh starts when the
 * finger lifts after the header grew past mHeaderHeight, and callers end it with
 * completeRefreshing. A scroll listener fires load-more when the list settles at its last row, and
 * completeLoadingMore must be called before it can fire again.
 */
package com.ralneria.zz.uiframework.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralneria.zz.R;
import com.ralneria.zz.util.Tool;

import java.lang.ref.WeakReference;

public class BetterListView extends BaseListView {
    /**
     * Handler message code that animates the header down to mHeaderHeight and keeps it there while
     * refreshing.
     */
    private static final int REFRESH = 0;

    /**
     * Handler message code that animates the header down to zero height.
     */
    private static final int NORMAL = 1;

    /**
     * Multiplied by the display density in initialize, so at density 2 the header threshold is 96
     * px.
     */
    private static final int HEADER_HEIGHT_DP = 48;

    /**
     * head listview's item
     */
    private View mHeaderContainer = null;

    /**
     * head listview's item
     */
    private View mHeaderView = null;

    /**
     * refresh progressbar
     */
    private View mProgressBar;

    /**
     * Refresh Text
     */
    private TextView mHeaderText = null;

    /**
     * Load holder view
     */
    private View mFooterView = null;

    /**
     * down position y
     */
    private float mY = 0.0f;

    /**
     * last move position y
     */
    private float mHistoricalY = 0.0f;

    /**
     * VisibleItem-Top
     */
    private int mHistoricalTop = 0;

    /**
     * Header container height captured on ACTION_DOWN; every drag height is this base plus half
     * the finger travel.
     */
    private int mInitialHeight = 0;

    /**
     * Set when an upward drag has rewritten one event to ACTION_DOWN, so that happens once per
     * gesture; cleared on release and by startRefresh.
     */
    private boolean mFlag = false;

    /**
     * Up Arrows or not
     */
    private boolean mArrowUp = false;

    /**
     * Touch event or not
     */
    private boolean mIsTouch = false;

    /**
     * Refresh/HoldOn or not
     */
    private boolean mIsRefreshing = false;

    /**
     * LoadMore/HoldOn or not
     */
    private boolean mIsLoadingMore = false;

    /**
     * Pixel threshold past which a release starts a refresh, and the height the header rests at
     * while refreshing.
     */
    private int mHeaderHeight = 0;

    /**
     * Runs the header collapse animation; ACTION_DOWN removes its queued messages so a new touch
     * stops any animation in progress.
     */
    private MyHandler mHandler;

    private OnRefreshListener mRefreshListener = null;

    private OnLoadMoreListener mLoadMoreListener = null;

    /**
     * listview Horizontal Slide
     */
    private float xDistance, yDistance, xLast, yLast;

    /**
     * When true, startRefreshing adds top padding to the header container; completeRefreshing
     * resets it.
     */
    private boolean isDivider = false;

    /**
     * LoadMore option
     */
    private boolean mLoadMoreEnabled = true;

    /**
     * Refresh option
     */
    private boolean mRefreshable = true;


    /**
     * When true, dispatchTouchEvent sums the x and y travel so horizontal swipes skip the pull
     * handling.
     */
    private boolean isHeaderViewPager = false;

    /**
     * list view is in the bottom of list
     */
    private boolean isBottom;

    public BetterListView(Context context) {

        super(context);

        initialize();
    }

    public BetterListView(Context context, AttributeSet attrs) {

        super(context, attrs);

        initialize();
    }

    public BetterListView(Context context, AttributeSet attrs, int defStyle) {

        super(context, attrs, defStyle);

        initialize();
    }

    public static interface OnRefreshListener {
        public void onStartRefreshing();
    }

    public static interface OnLoadMoreListener {
        public void onStartLoadingMore();
    }

    public void setOnRefreshListener(OnRefreshListener l) {
        mRefreshListener = l;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener l) {
        mLoadMoreListener = l;
    }

    /**
     * Enable or disable load more; disabling removes the footer view
     */
    public void setLoadMoreEnable(boolean flag) {
        // Disabling removes mFooterView; enabling adds it back only when the list has no footer at
        // all.
        mLoadMoreEnabled = flag;
        if (!mLoadMoreEnabled) {
            disableFooterView();
        } else {
            enableFooterView();
        }
    }

    public boolean isLoadingMoreEnable() {
        return mLoadMoreEnabled;
    }

    private void enableFooterView() {
        if (this.getFooterViewsCount() == 0) {
            this.addFooterView(mFooterView);
        }
    }

    private void disableFooterView() {
        if (this.getFooterViewsCount() > 0 && mFooterView != null) {
            this.removeFooterView(mFooterView);
        }
    }

    /**
     * option refresh
     */
    public void setRefreshable(boolean flag) {
        mRefreshable = flag;
    }

    /**
     * Complete refresh and collapse the header
     */
    public void completeRefreshing() {
        // Padding added by startRefreshing is removed before the header animates from
        // mHeaderHeight to zero.
        mHeaderContainer.setPadding(0, 0, 0, 0);
        mHandler.sendMessage(mHandler.obtainMessage(NORMAL, mHeaderHeight, 0));
        // The flag is cleared before the handler runs its first step, so setHeaderHeight updates
        // the pull text again during the collapse.
        mIsRefreshing = false;
        invalidateViews();
    }

    public void completeLoadingMore() {
        // Clearing the flag lets the next stop at the bottom call the load-more listener again.
        mIsLoadingMore = false;
        mFooterView.setVisibility(GONE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        if (mRefreshable) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    // Stopping a running animation leaves the header at its current height, which
                    // is then read as mInitialHeight.
                    mHandler.removeMessages(NORMAL);
                    mHandler.removeMessages(REFRESH);
                    mY = ev.getY();
                    mHistoricalY = mY;
                    if (mHeaderContainer.getLayoutParams() != null) mInitialHeight = mHeaderContainer.getLayoutParams().height;
                    setPrecedingPositionY((int) ev.getY());
                    break;
                }
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        if (mRefreshable) {

            switch (ev.getAction()) {
                case MotionEvent.ACTION_UP:

                    mIsTouch = false;

                    if (!mIsRefreshing) {

                        // mArrowUp is true only when the header was last set taller than
                        // mHeaderHeight, so this release starts the refresh.
                        if (mArrowUp) {
                            // Release the refresh data
                            startRefreshing();

                            // Increase the corresponding categories ( Increase
                            // refresh girthy below)
                            // mInitialHeight part of the distance ratio = 1:2
                            mHandler.sendMessage(mHandler.obtainMessage(REFRESH, (int) (ev.getY() - mY) / 2
                                    + mInitialHeight, 0));
                        } else {
                            // The header collapses only when the first child is flush with the
                            // top; a scrolled list is left as it is.
                            if (getChildAt(0).getTop() == 0)

                                // Release does not refresh, from the header
                                // data, head Gotham away
                                mHandler.sendMessage(mHandler.obtainMessage(NORMAL, (int) (ev.getY() - mY) / 2
                                        + mInitialHeight, 0));
                        }
                    } else {
                        // In addition to the normal release other than the head
                        // view and adjusting the refresh bar view Gotham Out
                        mHandler.sendMessage(mHandler.obtainMessage(REFRESH, (int) (ev.getY() - mY) / 2
                                + mInitialHeight, 0));
                    }
                    mFlag = false;
                    break;

                case MotionEvent.ACTION_MOVE:
                    View view = getChildAt(0);

                    mHistoricalTop = view.getTop();
                    break;

                default:
                    break;
            }
        }
        return super.onTouchEvent(ev);
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.view.View#dispatchTouchEvent(android.view.MotionEvent)
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        boolean result = false;

        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            mIsTouch = true;
            if (isHeaderViewPager) {
                xDistance = yDistance = 0f;
                xLast = ev.getX();
                yLast = ev.getY();
            }
            break;
        // Accumulated travel since ACTION_DOWN decides the swipe direction; once x exceeds y, the
        // event goes straight to super with no header resizing.
        case MotionEvent.ACTION_MOVE:
            // /against the fast slide refresh
            if (isHeaderViewPager) {
                final float curX = ev.getX();
                final float curY = ev.getY();

                xDistance += Math.abs(curX - xLast);
                yDistance += Math.abs(curY - yLast);
                xLast = curX;
                yLast = curY;

                if (xDistance > yDistance) {
                    return super.dispatchTouchEvent(ev);
                }
            }
            // refresh
            if (mRefreshable) {
                // Pull handling applies only while row 0, the header, is the first visible row.
                if (getFirstVisiblePosition() == 0) {// List scroll to the top,
                                                     // only one case
                    float moveY = ev.getY() - mHistoricalY;// That movable Y
                                                           // direction
                    int y1 = (int) (ev.getY() - mY) / 2 + mInitialHeight;
                    if (y1 < 0) y1 = 0;
                    float tempY = Math.abs(mY - ev.getY());
                    ViewConfiguration viewConfiguration = ViewConfiguration.get(getContext());
                    // Movement within the system touch slop is ignored, so taps and small jitters
                    // do not resize the header.
                    if (tempY > viewConfiguration.getScaledTouchSlop()) {
                        if (moveY > 0) {// Drop-down
                            if (getChildAt(0).getTop() == 0) {// Drop-down list
                                                              // has been
                                                              // the top
                                if (mHistoricalTop < 0) {// Description from
                                                         // minus Gotham
                                                         // pullback, head

                                }
                                setHeaderHeight(y1);
                                // Rewriting the event to ACTION_CANCEL stops the list from
                                // scrolling or pressing a row while the header stretches.
                                ev.setAction(MotionEvent.ACTION_CANCEL);
                                mFlag = false;
                            }
                        } else if (moveY < 0) { // Over the head up the swipe
                            if (getChildAt(0).getTop() == 0) {
                                setHeaderHeight(y1);

                                // List pull, bubbles from the top of the
                                // pull-up
                                if (getChildAt(1) != null && getChildAt(1).getTop() <= 1 && !mFlag) {
                                    ev.setAction(MotionEvent.ACTION_DOWN);
                                    mFlag = true;
                                }
                            }
                        }
                    }
                    // Each move is compared with the previous one, so moveY's sign gives the
                    // direction of this step only.
                    mHistoricalY = ev.getY();
                }
            }
            break;
        case MotionEvent.ACTION_UP:
        default:
            break;
        }

        // Exceptions from the framework dispatch are printed and swallowed, and the event is then
        // reported as not handled.
        try {
            result = super.dispatchTouchEvent(ev);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.ListView#performItemClick(android.view.View, int,
     * long)
     */
    @Override
    public boolean performItemClick(View view, int position, long id) {
        // A click on position 0, the first row, is reported as handled without calling the item
        // listener, so taps there do nothing.
        return (position == 0 || super.performItemClick(view, position, id));
    }

    private void initialize() {

        mHeaderContainer = inflate(getContext(), R.layout.better_listview_header, null);
        mHeaderView = mHeaderContainer.findViewById(R.id.refreshable_list_header);
        mProgressBar = mHeaderContainer.findViewById(R.id.progressbar);
        mProgressBar.setVisibility(GONE);
        mHeaderText = (TextView) mHeaderContainer.findViewById(R.id.refreshable_list_text);
        this.addHeaderView(mHeaderContainer);

        // Density scaling converts the dp constant into pixels for comparison with the layout
        // heights.
        mHeaderHeight = (int) (HEADER_HEIGHT_DP * getContext().getResources().getDisplayMetrics().density);
        // The header starts collapsed and invisible.
        setHeaderHeight(0);

        mFooterView = inflate(getContext(), R.layout.widget_loading, null);
        mFooterView.setPadding(0, Tool.dip2px(7f), 0, Tool.dip2px(7f));

        addFooterView(mFooterView);

        mHandler = new MyHandler(this);

        // setOnClickListener marks the view clickable even with a null listener, so the header
        // consumes its own taps.
        mHeaderContainer.setOnClickListener(null);

        // Scroll refresh listeners
        this.setOnScrollListener(new OnScrollListener() {

            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // when listview idle
                if (OnScrollListener.SCROLL_STATE_IDLE == scrollState) {
                    // determine draw scrolling list view to the top / bottom
                    if (view.getLastVisiblePosition() == view.getCount() - 1) {
                        // // Activate the request when sliding the data bottom
                        if (mLoadMoreEnabled) startLoadingMore();
                        else disableFooterView();
                        isBottom = true;
                    } else {
                        isBottom = false;
                    }
                } else
                    isBottom = false;
            }

            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}
        });

    }

    /**
     * Sets the header container's height to padding and updates the pull text, which depends on
     * whether padding is above, below or equal to mHeaderHeight.
     */
    private void setHeaderHeight(int padding) {
        // At 1 px or less the inner header is hidden so no sliver of it shows.
        mHeaderView.setVisibility(padding <= 1 ? GONE : VISIBLE);
        AbsListView.LayoutParams headerLp = (AbsListView.LayoutParams) mHeaderContainer.getLayoutParams();
        if (headerLp == null) {
            headerLp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                    AbsListView.LayoutParams.WRAP_CONTENT);
        }
        headerLp.height = padding;

        mHeaderContainer.setLayoutParams(headerLp);

        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderView.getLayoutParams();
        if (lp == null) {
            lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
        }
        lp.gravity = Gravity.CENTER_VERTICAL;
        mHeaderView.setLayoutParams(lp);

        if (!mIsRefreshing) {
            mProgressBar.setVisibility(GONE);
            mHeaderText.setVisibility(VISIBLE);
            // Release Swipe
            if (padding > mHeaderHeight) {
                if (!mArrowUp) {
                    mHeaderText.setText(getContext().getString(R.string.releast_to_refresh));
                    mArrowUp = true;
                }
            } else if (padding < mHeaderHeight) {
                // When the header drops back below the threshold, this call only clears the flag;
                // the next call picks the pull text.
                if (mArrowUp) {
                    // Drop-down also if the slide distance is less than the
                    // head, the text and never turn upside down
                    mArrowUp = false;
                } else if (!mArrowUp) {
                    // Down the rebound, is smaller than the head
                    // Pull text is maintained, only less the head after
                    // re-down
                    if (mIsTouch) mHeaderText.setText(getContext().getString(R.string.pull_to_refresh));
                    else mHeaderText.setText("");
                }
            }
        }
    }

    /**
     * Switches the header to its progress state and tells the listener; it does not change the
     * header height.
     */
    private void startRefreshing() {
        if (isDivider) mHeaderContainer.setPadding(0, Tool.dip2px(10f), 0, 0);
        mProgressBar.setVisibility(VISIBLE);
        mHeaderText.setText("");
        mHeaderText.setVisibility(GONE);
        mIsRefreshing = true;

        if (mRefreshListener != null) mRefreshListener.onStartRefreshing();
    }

    public void startRefresh() {
        // Programmatic refresh: the REFRESH message starts at exactly mHeaderHeight, so the
        // handler sets that height once and stops.
        if (!mIsRefreshing) {
            setHeaderHeight(mHeaderHeight);
            startRefreshing();
            mHandler.sendMessage(mHandler.obtainMessage(REFRESH, mHeaderHeight, 0));
            mFlag = false;
        }
    }

    public boolean isRefreshing() {
        return mIsRefreshing;
    }

    private void startLoadingMore(){
        // Guarded so repeated stops at the bottom call the listener only once until
        // completeLoadingMore.
        if (!mIsLoadingMore) {
            mIsLoadingMore = true;
            mFooterView.setVisibility(View.VISIBLE);

            if (mLoadMoreListener != null) mLoadMoreListener.onStartLoadingMore();
        }
    }
    /**
     * Public trigger with the same rule as the scroll listener: load more when enabled, otherwise
     * drop the footer.
     */
    public void loadingMoreStart() {
        if (mLoadMoreEnabled) startLoadingMore();
        else disableFooterView();
    }

    /**
     * Whether the header hosts a horizontally swiping view pager
     */
    public void setHeaderViewPager(boolean isHead) {
        isHeaderViewPager = isHead;
    }

    public void setHeaderDividerEnable(boolean isEnable) {
        isDivider = isEnable;
    }

    private static final class MyHandler extends Handler {

        /**
         * Held weakly so queued animation steps do not keep a detached list alive; a collected
         * list ends the loop.
         */
        private WeakReference<BetterListView> lvRef;

        public MyHandler(BetterListView lv) {

            lvRef = new WeakReference<BetterListView>(lv);
        }

        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);

            BetterListView lv = null;

            if (lvRef != null) {
                lv = lvRef.get();
                if (lv == null) return;
            }

            // Head will be stopped here to
            int height = 0;

            switch (msg.what) {

                case REFRESH:

                    height = lv.mHeaderHeight;
                    break;

                case NORMAL:

                    height = 0;
                    break;
            }

            // Each step sets the header to arg1 and reposts with a quarter of the remaining
            // distance removed, or 1 once that quarter rounds to 0; the loop stops when arg1 falls
            // below the target. For NORMAL from 100: 100, 75, 57, 43 and so on, then 3, 2, 1, 0,
            // and -1 ends it, so the header ends at exactly 0.
            if (msg.arg1 >= height) {

                lv.setHeaderHeight(msg.arg1);

                int temp = -(height - msg.arg1) / 4;

                if (temp == 0) {

                    this.sendMessage(this.obtainMessage(msg.what, msg.arg1 - 1, 0));
                } else {

                    this.sendMessage(this.obtainMessage(msg.what, msg.arg1 - temp, 0));
                }
            }
        }
    }

    /**
     * List is at the bottom of the list,caculate in OnScrollListener
     */
    public boolean isBottom(){
        return isBottom;
    }
}
