/*
 * Heartbeat check-in activity whose whole content is the CheckInCommunityPage returned from
 * initPage.
 */
package com.ralneria.zz.activity.checkin;

import com.ralneria.zz.page.checkin.CheckInCommunityPage;
import com.ralneria.zz.uiframework.activity.BaseActivity;
import com.ralneria.zz.uiframework.page.BasePage;

/**
 * 心跳打卡页
 */
public class CheckInActivity extends BaseActivity {

	@Override
	public BasePage initPage() {
		return new CheckInCommunityPage(CheckInActivity.this);
	}
}
