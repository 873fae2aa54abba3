/*
 * Gives list rows rounded pressed and resting backgrounds so the list looks like one rounded card.
 * On ACTION_DOWN, the touched row and its position decide which pressed drawable it gets: the
 * first row, the only row, the last row, or the row just under a single header. ACTION_UP puts
 * back the matching resting drawable for the same row. resetListView reapplies the resting corners
 * to all visible children, using the header count saved by the last press.
 */
package com.ralneria.zz.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ralneria.zz.R;
import com.ralneria.zz.uiframework.widget.BaseListView;

public class CornerListView extends BaseListView {
    private boolean callHeaderChanged;
    /**
     * Taken on each ACTION_DOWN that lands on a row, and read again by resetListView, so it stays
     * 0 until the first such press.
     */
    private int headerCount;

    private int startX;
    private int startY;
    /**
     * The adapter position from ACTION_DOWN. ACTION_UP reuses it instead of hit-testing again, so
     * the same row gets restored even if the finger moved.
     */
    private int itemnum;
    private boolean hasShow;

    public CornerListView(Context context) {
        super(context);
    }

    public CornerListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CornerListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:

                startX = (int) ev.getX();
                startY = (int) ev.getY();
                // 发生点击的item的索引
                itemnum = pointToPosition(startX, startY);
                // 避免越界(点到分隔线或者没有点到item)
                if (itemnum == INVALID_POSITION)
                    break;
                // Stored before choosing backgrounds, because the single-header case and
                // resetListView both depend on it.
                headerCount = getHeaderViewsCount();
                // Position 0 is the top row. When the adapter holds one item, that row is also the
                // bottom one, so it gets the fully rounded "only one" drawable.
                if (itemnum == 0) {
                    if (itemnum == getAdapter().getCount() - 1) { // 只有一个item
                        // Adapter positions are turned into child indexes by subtracting the first
                        // visible position, e.g. position 5 with first visible 3 is child 2.
                        getChildAt(itemnum - getFirstVisiblePosition()).setBackgroundResource(R.drawable.bg_search_header_pressed_only_one);
                    } else {
                        getChildAt(itemnum - getFirstVisiblePosition()).setBackgroundResource(R.drawable.bg_search_header_pressed_center_item);
                    }

                } else {
                    // With exactly one header, the first row under it is pressed. The header at
                    // child 0 gets the center drawable while that row gets either the last-item or
                    // the no-corner look.
                    if (itemnum == 1 && headerCount == 1) {
                        getChildAt(0).setBackgroundResource(R.drawable.bg_search_header_pressed_center_item);

                        // This case compares with getCount() and not getCount() - 1, so the row
                        // counts as last when its position equals the adapter count.
                        if (itemnum == getAdapter().getCount()) { // 最后一个item
                            getChildAt(itemnum - getFirstVisiblePosition()).setBackgroundResource(R.drawable.bg_search_header_pressed_last_item);
                        } else {
                            getChildAt(itemnum - getFirstVisiblePosition()).setBackgroundResource(R.drawable.bg_search_header_pressed_no_corner);
                        }
                    } else {
                        // Other rows get a pressed drawable only when they are last; middle rows
                        // keep the background they already have.
                        if (itemnum == getAdapter().getCount() - 1) { // 最后一个item
                            getChildAt(itemnum - getFirstVisiblePosition()).setBackgroundResource(R.drawable.bg_search_header_pressed_last_item);
                        }
                    }
                }
                break;
            // Mirrors each ACTION_DOWN branch and swaps in the matching resting white drawable.
            case MotionEvent.ACTION_UP:
                if (itemnum != INVALID_POSITION) {
                    if (itemnum == 0) {
                        if (itemnum == getAdapter().getCount() - 1) { // 只有一个item
                            getChildAt(itemnum - getFirstVisiblePosition()).setBackgroundResource(R.drawable.bg_roundcorner_bg_white_3);
                        } else {
                            getChildAt(itemnum - getFirstVisiblePosition()).setBackgroundResource(R.drawable.bg_roundcorner_bg_white_3_upper_half);
                        }

                    } else {
                        if (itemnum == 1 && headerCount == 1) {
                            getChildAt(0).setBackgroundResource(R.drawable.bg_roundcorner_bg_white_3);

                            if (itemnum == getAdapter().getCount()) { // 最后一个item
                                getChildAt(itemnum - getFirstVisiblePosition()).setBackgroundResource(R.drawable.bg_roundcorner_bg_white_3_bottom_half);
                            } else {
                                getChildAt(itemnum - getFirstVisiblePosition()).setBackgroundResource(R.drawable.bg_no_corner_bg_white_3);
                            }
                        } else {
                            if (itemnum == getAdapter().getCount() - 1) { // 最后一个item
                                getChildAt(itemnum - getFirstVisiblePosition()).setBackgroundResource(R.drawable.bg_roundcorner_bg_white_3_bottom_half);
                            }
                        }
                    }
                    hasShow = false;
                }
                break;
            default:
                break;

        }
        // Events always go on to the base list, so scrolling and click handling work as before;
        // the return value only comes from super.
        return super.onTouchEvent(ev);
    }

    // reset the rounded backgrounds of the visible items
    public void resetListView(){
        // Works on visible children only. A single child is fully rounded, while with more
        // children only the ends change and middle rows are left alone.
        int count = getChildCount();
        if(count == 1){
            View lastchild = getChildAt(count - 1);
            lastchild.setBackgroundResource(R.drawable.bg_roundcorner_bg_white_3);
        }else{
            for(int i = 0; i < count; i ++){
                // With no header, child 0 gets the upper-half corners and the last child gets the
                // lower-half corners.
                if (headerCount == 0){
                    if(i == 0)
                        getChildAt(i).setBackgroundResource(R.drawable.bg_roundcorner_bg_white_3_upper_half);
                    else if(i == count - 1)
                        getChildAt(i).setBackgroundResource(R.drawable.bg_roundcorner_bg_white_3_bottom_half);
                }else if(headerCount != 0){
                    // With a header, child 0 is made non-clickable and fully rounded, and the last
                    // child gets the bottom corners. These same calls run on every pass of the
                    // loop.
                    getChildAt(0).setClickable(false);           //不处理滑动header
                    getChildAt(0).setBackgroundResource(R.drawable.bg_roundcorner_bg_white_3);
                    getChildAt(getChildCount() - 1).setBackgroundResource(R.drawable.bg_roundcorner_bg_white_3_bottom_half);
                }
            }
        }

    }
}
