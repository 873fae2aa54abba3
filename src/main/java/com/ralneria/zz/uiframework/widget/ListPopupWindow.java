/*
 * Abstract popup that shows a list inflated from a layout and closes itself on an outside touch or
 * after an item click. Subclasses supply the adapter, and showAsPullUp places the popup directly
 * above an anchor view.
 */
package com.ralneria.zz.uiframework.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.ralneria.zz.R;
import com.ralneria.zz.util.Tool;

/**
 * A pop up window with list view.
 */
public abstract class ListPopupWindow extends PopupWindow {
    /**
     * Width applied to every popup at the end of the constructor; the height still wraps its
     * content.
     */
    private static final int DEFAULT_WIDTH = Tool.dip2px(175f);

    private Context mContext;

    private ListView mListView;

    private View mView;

    public ListPopupWindow(Context context) {
        super( LayoutInflater.from(context).inflate(R.layout.list_popup_window, null), ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        mView = getContentView();
        mContext = context;
        mListView = (ListView) getContentView().findViewById(R.id.listview);
        // createListAdapter runs while this constructor is still executing, so subclass fields are
        // not yet assigned when it is called.
        mListView.setAdapter(createListAdapter());
        setOutsideTouchable(true);
        setFocusable(true);
        setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.img_popup));
        // Outside touches close the popup and are consumed.
        setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    dismiss();
                    return true;
                }
                return false;
            }
        });

        setWidth(DEFAULT_WIDTH);
    }

    public Context getContext() {
        return mContext;
    }

    public void setOnItemClickListener(final AdapterView.OnItemClickListener listener) {
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The popup closes after every item click, whether or not a listener was given.
                if (listener != null) {
                    listener.onItemClick(parent, view, position, id);
                }

                dismiss();
            }
        });
    }

    public abstract BaseAdapter createListAdapter();

    public void showAsPullUp(View anchor) {
        // Measuring with zero, unspecified, specs gives the content's natural height before it is
        // shown.
        mView.measure(0, 0);
        int viewHeight = mView.getMeasuredHeight();

        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        // Places the top at the anchor's screen top minus the popup height. For an anchor at
        // y 800 and height 150, the top is at y 650.
        showAtLocation(anchor, Gravity.NO_GRAVITY, location[0], location[1] - viewHeight);
    }
}
