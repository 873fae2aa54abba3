/*
 * Activity whose whole content is the SearchFriendPage returned from initPage.
 */
package com.ralneria.zz.activity;

import com.ralneria.zz.page.friends.SearchFriendPage;
import com.ralneria.zz.uiframework.activity.BaseActivity;
import com.ralneria.zz.uiframework.page.BasePage;

public class SearchFriendsActivity extends BaseActivity {
	@Override
	public BasePage initPage() {

		return new SearchFriendPage(SearchFriendsActivity.this);
	}

}
