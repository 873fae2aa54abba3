/*
 * Groups integer codes by topic as nested static holders: payment, activity and auction status,
 * join state, banner and note types, habit privacy and login channel. Values are unique only
 * within one holder, so codes from different holders, such as ACTIVITY_ING and AUCTION_ING, which
 * are both 1, must not be compared across groups.
 */
package com.ralneria.zz;

/**
 * 一些常量值
 */

public class Constant {
	
	public static class PayStatus {
		public static final int BAIL_NO_PAY = 0;
		public static final int BAIL_PAY_SUCCESS = 1;
		public static final int BAIL_PAY_FAIL = 3;
	}
	
	public static class ActivityStatus {
		public static final int ACTIVITY_BEFORE = 0;
		public static final int ACTIVITY_ING = 1;
		public static final int ACTIVITY_FINISH = 2;
	}
	
	public static class ActivityIdStatus {
	}
	
	public static class AuctionStatus {
		public static final int AUCTION_NO_START = 0;
		public static final int AUCTION_ING = 1;
		public static final int AUCTION_FINISH = 2;
	}
	
	/**
	 * Join state is a two-value flag, 0 or 1.
	 */
	public static class JoinStatus{
		public static final int auctionNoJoin = 0;
		public static final int auctionJoined = 1;
	}
	
	public static class BannerType {
		public static final int H5 = 2;
		public static final int H5WITHCOMMENTt = 6;
		public static final int READACTIVITY = 8;
	}
	
	public static class HabitPrivateStatus {
		public static final int OPEN_WHOLE = 0;
		public static final int OPEN_FRIEND = 1;
		public static final int OPEN_PEIVATE = 2;
	}
	
	/**
	 * Note types start at 1, so a zero value matches none of them.
	 */
	public static class TeamNoteType {
		public static final int HUNDRED = 1;//百问
		public static final int TRY = 2;//尝试
		public static final int QUESTION = 3;//互动
		public static final int UNIQUE = 4;//成效
		public static final int ANIMIST = 5;
	}
	
	public static class LoginChannel{
		public static final int CHANNEL_OFFICAL = 0;
		public static final int CHANNEL_THIRD_PARTY = 1;
	}


	
}
