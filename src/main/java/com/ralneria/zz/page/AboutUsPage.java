/*
 * Builds the about screen, showing the app's version name and five contact text views (site,
 * WeChat, Weibo, QQ group, mailbox). Tapping any contact view records its current text and opens
 * one shared drop-down menu under that view. Choosing the first menu entry copies the recorded
 * text to the clipboard and shows a confirmation toast. The version line is filled from the
 * package's versionName through a format string resource.
 */
package com.ralneria.zz.page;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralneria.zz.R;
import com.ralneria.zz.uiframework.page.BasePage;
import com.ralneria.zz.uiframework.template.BaseTemplate;
import com.ralneria.zz.uiframework.template.TitleBannerTemplate;
import com.ralneria.zz.uiframework.widget.BaseDropWindowAdapter;
import com.ralneria.zz.uiframework.widget.ListPopupWindow;
import com.ralneria.zz.util.Tool;

public class AboutUsPage extends BasePage {
    /**
     * Single popup reused by all five contact views, anchored to whichever view was tapped last.
     */
    private ListPopupWindow mOtherDropWindow;
    /**
     * Text clipboard service obtained in initView.
     */
    private ClipboardManager mClipboard;
    /**
     * Text of the last tapped contact view; it is what the copy entry puts on the clipboard.
     */
    private String mClipBoardText;

    public AboutUsPage(Context context) {
        super(context);
    }

    @Override
    protected void initView() {
        super.initView();
        mClipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        final TextView officialView = (TextView) findViewById(R.id.tv_about_official);
        final TextView weixinView = (TextView) findViewById(R.id.tv_about_weixin);
        final TextView weiboView = (TextView) findViewById(R.id.tv_about_weibo);
        final TextView qqunView = (TextView) findViewById(R.id.tv_about_qqun);
        final TextView mailboxView = (TextView) findViewById(R.id.tv_about_mailbox);
        TextView versionName = (TextView) findViewById(R.id.tv_version_name);

        // The Weibo line's text is set in code, so that view's value comes from here rather than
        // from the layout.
        weiboView.setText("@示例账号");
        // Menu entries come from the textview_op_copy string array, and the adapter is created by
        // the popup itself.
        mOtherDropWindow = new ListPopupWindow(getContext()) {
            @Override
            public BaseAdapter createListAdapter() {
                return new BaseDropWindowAdapter(getContext(), getContext().getResources().getStringArray(R.array.textview_op_copy));
            }
        };
        mOtherDropWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the first menu entry copies; any other position does nothing here.
                if (position == 0) {
                    mClipboard.setText(mClipBoardText);
                    Tool.showToast(getContext().getString(R.string.text_copy_already));
                }
            }
        });
        // Each of the five listeners stores its view's current text before showing the menu, so
        // the copy acts on the view just tapped.
        officialView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mClipBoardText = officialView.getText().toString();
                mOtherDropWindow.showAsDropDown(officialView);
            }
        });
        weixinView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mClipBoardText = weixinView.getText().toString();
                mOtherDropWindow.showAsDropDown(weixinView);
            }
        });
        weiboView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mClipBoardText = weiboView.getText().toString();
                mOtherDropWindow.showAsDropDown(weiboView);
            }
        });
        qqunView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mClipBoardText = qqunView.getText().toString();
                mOtherDropWindow.showAsDropDown(qqunView);
            }
        });
        mailboxView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mClipBoardText = mailboxView.getText().toString();
                mOtherDropWindow.showAsDropDown(mailboxView);
            }
        });

        // Looks up this app's own package to read the version name shown at the bottom.
        PackageManager pm = getContext().getPackageManager();
        PackageInfo pInfo;
        try {
            pInfo = pm.getPackageInfo(getContext().getPackageName(), 0);
            // Inserts versionName into the version_fmt resource, for example a value like "1.2.0"
            // into the format's placeholder.
            String versionText = String.format(getString(R.string.version_fmt), pInfo.versionName);
            versionName.setText(versionText);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public View createView() {
        return inflateView(R.layout.page_about_zz, null);
    }

    @Override
    public BaseTemplate createTemplate() {
        return new TitleBannerTemplate(getContext(), getString(R.string.zz_web));
    }
}
