/*
 * Builds a paged emoji picker with two sets: small expressions, four pages of 20 plus a delete
 * cell each, and big expressions, three pages of 8. The small and big radio buttons swap the pages
 * shown in one shared ViewPager adapter. The row of dots under the pager is rebuilt on each page
 * change and each swap. Taps on any cell are passed to the registered OnGridClickListener, with a
 * flag that tells whether the cell came from the big set.
 */
package com.ralneria.zz.page;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import com.ralneria.zz.R;
import com.ralneria.zz.ZZApplication;
import com.ralneria.zz.chat.ExpandGridView;
import com.ralneria.zz.chat.ExpressionAdapter;
import com.ralneria.zz.chat.ExpressionBigAdapter;
import com.ralneria.zz.chat.ExpressionPagerAdapter;
import com.ralneria.zz.util.SmileyParser;
import com.ralneria.zz.util.Tool;

import java.util.ArrayList;
import java.util.List;

public class ViewPagerExpression extends RelativeLayout {

    private ExpressionPagerAdapter mExpressionPagerAdapter;
    private ViewPager mExpressionViewpager;
    private LinearLayout mDotLinearLayout;
    private RadioButton mSamllExpression;
    private RadioButton mBigExpression;
    private View mConvertView;
    /**
     * Public and may be null; taps on cells are dropped until a listener is set.
     */
    public OnGridClickListener gridClickListener;
    private List<String> reslist;
    private List<String> reslistBig;

    public ViewPagerExpression(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        pageInit();
    }

    public ViewPagerExpression(Context context, AttributeSet attrs) {
        super(context, attrs);
        pageInit();
    }

    public ViewPagerExpression(Context context) {
        super(context);
        pageInit();
    }

    private void pageInit(){
        // Every constructor runs this, so the picker builds its content no matter how the view is
        // created. It inflates with the application context, not this view's context.
        mConvertView = LayoutInflater.from(ZZApplication.getContext()).inflate(R.layout.view_expression, null);
        mExpressionViewpager = (ViewPager) mConvertView.findViewById(R.id.vPager_expression_page);
        mDotLinearLayout = (LinearLayout) mConvertView.findViewById(R.id.ll_expression_page_dots);
        mSamllExpression = (RadioButton) mConvertView.findViewById(R.id.expression_page_samll);
        mBigExpression = (RadioButton) mConvertView.findViewById(R.id.expression_page_big);

        // Small pages read indexes 0 to 59 and then 60 to the end, and big pages read 0 to 23, so
        // these lists need at least 60 and 24 names or subList throws.
        reslist = SmileyParser.getExpressionName(80);
        reslistBig = SmileyParser.getExpressionBigName(24);

        final List<View> viewsBig = new ArrayList<View>();
        final List<View> views = new ArrayList<View>();
        // Small pages are built at once; the big ones are built only the first time the big button
        // is checked.
        views.add(getGridChildView(1));
        views.add(getGridChildView(2));
        views.add(getGridChildView(3));
        views.add(getGridChildView(4));

        mExpressionPagerAdapter = new ExpressionPagerAdapter(views);
        mExpressionViewpager.setAdapter(mExpressionPagerAdapter);
        mExpressionViewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int i) {
                dotRefresh(i,mExpressionPagerAdapter.getCount());
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        // Draws the first dots and checks the small button before the listeners are attached, so
        // this first check does not trigger setData.
        dotRefresh(0,mExpressionPagerAdapter.getCount());
        mSamllExpression.setChecked(true);
        addView(mConvertView,new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT));
        mSamllExpression.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Only the button that becomes checked acts, and the pager jumps back to page 0
                // with dots redrawn for the new page count.
                if (isChecked) {
                    mExpressionPagerAdapter.setData(views);
                    mExpressionViewpager.setCurrentItem(0);
                    dotRefresh(0,mExpressionPagerAdapter.getCount());
                }
            }
        });

        mBigExpression.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    // The big pages are built on the first check and reused on every later switch.
                    if (viewsBig.size() == 0) {
                        viewsBig.add(getGridChildBigView(1));
                        viewsBig.add(getGridChildBigView(2));
                        viewsBig.add(getGridChildBigView(3));
                    }
                    mExpressionPagerAdapter.setData(viewsBig);
                    mExpressionViewpager.setCurrentItem(0);
                    dotRefresh(0,mExpressionPagerAdapter.getCount());
                }
            }
        });
    }

    public void hideExpressionSelector() {
        if (mConvertView != null) {
            // Hides the view with id expression_page_selector; showExpressionSelector makes it
            // visible again.
            mConvertView.findViewById(R.id.expression_page_selector).setVisibility(GONE);
        }
    }

    public void showExpressionSelector() {
        if (mConvertView != null) {
            mConvertView.findViewById(R.id.expression_page_selector).setVisibility(VISIBLE);
        }
    }

    /**
     * Draws pageCount dots, 6dp square with 5dp on each side, and gives only the one at position
     * the white background; for example, position 1 with 4 pages gives gray, white, gray, gray.
     */
    private void dotRefresh(int position,int pageCount) {
        mDotLinearLayout.removeAllViews();
        for (int j = 0; j < pageCount; j++) {
            View dotView = new View(getContext());
            if (j == position) {
                dotView.setBackgroundResource(R.drawable.white_dot);
            } else {
                dotView.setBackgroundResource(R.drawable.gray_dot);
            }
            LinearLayout.LayoutParams img_params = new LinearLayout.LayoutParams(
                    Tool.dip2px(6), Tool.dip2px(6));

            img_params.setMargins(Tool.dip2px(5), 0, Tool.dip2px(5), 0);

            mDotLinearLayout.addView(dotView, img_params);
        }
    }

    private View getGridChildView(int pageIndex) {
        View view = View.inflate(getContext(), R.layout.expression_gridview,
                null);
        ExpandGridView gv = (ExpandGridView) view
                .findViewById(R.id.gridview);
        // A fully transparent selector, so a tapped cell gets no highlight.
        gv.setSelector(new ColorDrawable(0));
        List<String> list = new ArrayList<String>();
        switch (pageIndex) {
            case 1:
                list.addAll(reslist.subList(0, 20));
                break;
            case 2:
                list.addAll(reslist.subList(20, 40));
                break;
            case 3:
                list.addAll(reslist.subList(40, 60));
                break;
            case 4:
                // The last page takes whatever is left after index 60, which is 20 names when 80
                // were loaded.
                list.addAll(reslist.subList(60, reslist.size()));
                break;
        }
        // Each small page ends with the delete entry, which reaches the listener as
        // SmileyParser.DELETE_EXPRESSION like any other cell.
        list.add(SmileyParser.DELETE_EXPRESSION);
        final ExpressionAdapter expressionAdapter = new ExpressionAdapter(getContext(), 1,
                list);
        gv.setAdapter(expressionAdapter);
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (gridClickListener != null) {
                    // Passes false to mark a small expression, with the adapter item at the tapped
                    // position.
                    gridClickListener.onGridClick(false,expressionAdapter.getItem(position));
                }
            }
        });
        return view;
    }

    private View getGridChildBigView(int pageIndex) {
        View view = View.inflate(getContext(), R.layout.expression_gridview_big,
                null);
        ExpandGridView gv = (ExpandGridView) view
                .findViewById(R.id.gridview);
        gv.setSelector(new ColorDrawable(0));
        List<String> list = new ArrayList<String>();
        switch (pageIndex) {
            case 1:
                list.addAll(reslistBig.subList(0, 8));
                break;
            case 2:
                list.addAll(reslistBig.subList(8, 16));
                break;
            case 3:
                list.addAll(reslistBig.subList(16, 24));
                break;
        }
        // Big pages have no delete entry; each holds exactly 8 names.
        final ExpressionBigAdapter expressionAdapter = new ExpressionBigAdapter(getContext(), 1,
                list);
        gv.setAdapter(expressionAdapter);
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (gridClickListener != null) {
                    // Passes true to mark a big expression.
                    gridClickListener.onGridClick(true,expressionAdapter.getItem(position));
                }
            }
        });
        return view;
    }

    public void setOnGridClickListener(OnGridClickListener gridClickListener) {
        this.gridClickListener = gridClickListener;
    }

    public interface OnGridClickListener {
        public void onGridClick(boolean isBig,String data);
    }

}
