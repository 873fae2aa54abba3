/*
 * Base for the following and follower tabs. It reads which user's lists to show, supplies a list
 * backed by UserAdapter with no dividers, and opens the profile of a tapped user. Subclasses use
 * mCurrentUid and the inherited result listeners to request pages. A profile opened from here is
 * started for a result. When it comes back with RESULT_CODE_BACK, the returned user is passed to
 * the adapter's updateData.
 */
package com.ralneria.zz.page.friends;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.ralneria.zz.activity.UserHPActivity;
import com.ralneria.zz.entity.ZZUser;
import com.ralneria.zz.uiframework.page.AsyncLoadBetterListViewPage;
import com.ralneria.zz.uiframework.template.BaseTemplate;
import com.ralneria.zz.widget.adapter.UserAdapter;

public abstract class FriendListPage extends AsyncLoadBetterListViewPage {
    private static final String TAG = FriendListPage.class.getSimpleName();
    public static final String EXTRA_USER_STRING = "extra_user_string";
    /**
     * Set in analyzeIntent, so it holds the right id only after that call. Subclasses read it when
     * they request pages and when they check whose list is shown.
     */
    protected long mCurrentUid;

    public static final int REQUEST_CODE_OPEN = 1, RESULT_CODE_BACK = 2;
    public FriendListPage(Context context, int whatPage) {
        super(context, false);
    }

    @Override
    public void analyzeIntent() {
        super.analyzeIntent();
        // When the intent has no user id, the signed-in user's own lists are shown.
        mCurrentUid = getIntent().getLongExtra(
                FriendsPagerPage.EXTRA_USER_ID, ZZUser.getMe().getId());
    }

    @Override
    public BaseAdapter createListAdapter() {
        return new UserAdapter(getContext(), true, TAG);
    }

    @Override
    protected void initView() {
        super.initView();
        getListView().setDivider(null);
    }

    @Override
    protected void initOthers() {
        super.initOthers();
        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                ZZUser user = ((UserAdapter)getListAdapter())
                        .getItem(position - getListViewHeadersCount());
                // Tapping yourself opens nothing. The user is sent to the profile in its string
                // form, which onActivityResult turns back into a user with ZZUser.fromString.
                if (user != null && user.getId() != ZZUser.getMe().getId()) {
                    Intent intent = new Intent(getContext(), UserHPActivity.class);
                    intent.putExtra(EXTRA_USER_STRING, user.toString());
                    intent.putExtra("extra_user_sync", false);
                    getActivity().startActivityForResult(intent, REQUEST_CODE_OPEN);
                }
            }
        });
    }

    @Override
    public BaseTemplate createTemplate() {
        return new BaseTemplate(getContext());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a profile opened from this list and closed with RESULT_CODE_BACK brings a user back
        // to update.
        if (requestCode == REQUEST_CODE_OPEN && resultCode == RESULT_CODE_BACK) {
            ZZUser user = ZZUser.fromString(data.getStringExtra(EXTRA_USER_STRING));
            ((UserAdapter)getListAdapter()).updateData(user);
        }
    }
}
