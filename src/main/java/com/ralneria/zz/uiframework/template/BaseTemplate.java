package com.ralneria.zz.uiframework.template;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralneria.zz.R;

/**
 * The frame a page sits in. The whole view is the inflated template layout (a banner, if the
 * template has one, above a RelativeLayout with id container); the page's own views are added to
 * that container. BaseTemplate itself uses template_base, which holds just the container.
 */
public class BaseTemplate {

    private View mWholeView;
    private ViewGroup mContainerView;

    public BaseTemplate(Context context) {
        this(context, R.layout.template_base);
    }

    public BaseTemplate(Context context, int layoutId) {
        mWholeView = LayoutInflater.from(context).inflate(layoutId, null);
        mContainerView = (ViewGroup) mWholeView.findViewById(R.id.container);
    }

    public View getWholeView() {
        return mWholeView;
    }

    public View getContainerView() {
        return mContainerView;
    }

    public void addView(View child) {
        mContainerView.addView(child);
    }

    public void addView(View child, ViewGroup.LayoutParams params) {
        mContainerView.addView(child, params);
    }

    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        mContainerView.addView(child, index, params);
    }
}
