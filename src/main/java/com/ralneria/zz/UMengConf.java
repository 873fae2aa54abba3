/*
 * Defines string keys for statistics, grouped by area: community blocks and feed options, login
 * and settings, page views, clicks, habit and check-in actions, feed interactions split by source,
 * and reading, payment, sharing and picture editing. The class holds no state and no logic. Since
 * the string values are the keys themselves, a constant can be renamed freely but its value must
 * stay as it is, and several values differ from their constant names.
 */
package com.ralneria.zz;

public final class UMengConf {

    /**
     *
     * Community blocks 社区的模块
     *
     */

    public static final String COMMUNITY_HEADER_MARQUEE ="COMMUNITY_HEADER_MARQUEE";

    /**
     *
     * Community options for feed 社区好友feed的选项
     *
     */
    public static final String FEED_OPTION_SELF = "FEED_OPTION_SELF";
    /**
     * The two feed options form a pair, self versus others, and each value equals its constant
     * name.
     */
    public static final String FEED_OPTION_OTHERS = "FEED_OPTION_OTHERS";

    /**
     * Login keys drop the STAT_ prefix in their values; the Weibo key's value is LOGIN_NEW_WEIB,
     * so a search by value must use that exact string.
     */
    public final static String STAT_LOGIN_NEW_WECAHT = "LOGIN_NEW_WECHAT";
	public final static String STAT_LOGIN_NEW_QQ = "LOGIN_NEW_QQ";
	public final static String STAT_LOGIN_NEW_EMAIL = "LOGIN_NEW_EMAIL";
	public final static String STAT_LOGIN_NEW_WEIBO = "LOGIN_NEW_WEIB";
	public final static String STAT_LOGIN_OLD_ALL = "LOGIN_OLD_ALL";
    /**
     * Settings keys, one each for privacy and reminders.
     */
    public final static String STAT_SET_PRIVACY = "SET_PRIVACY";
    public final static String STAT_SET_REMINDER = "SET_REMINDER";
	
	/**
	 * Every page-view value from here through the notification key begins with VIEW_.
	 */
	public final static String STAT_VIEW_MINE_PAGE = "VIEW_MINE_PAGE";
	public final static String STAT_VIEW_FEEDS_PAGE = "VIEW_FEEDS_PAGE";
	public final static String STAT_VIEW_PACT_HABIT = "VIEW_PACT_HABIT";
	public final static String STAT_VIEW_TREE = "VIEW_TREE";
    public final static String STAT_VIEW_PACT_JOIN = "VIEW_PACT_JOIN";
    public final static String STAT_VIEW_PACT_INTRO = "VIEW_PACT_INTRO";
	public final static String STAT_VIEW_STATISTIC = "VIEW_STATISTIC";
	public final static String STAT_VIEW_CHAT = "VIEW_CHAT";
	public final static String STAT_VIEW_SEMSG = "VIEW_SEMSG";
	public final static String STAT_VIEW_OPTION_BANNER = "VIEW_OPTION_BANNER";
    public final static String STAT_VIEW_OPTION_CHOSEN = "VIEW_OPTION_CHOSEN";
    public final static String STAT_VIEW_OPTION_HOT = "VIEW_OPTION_HOT";
    public final static String STAT_VIEW_OPTION_OTHERS = "VIEW_OPTION_OTHERS";
    public final static String STAT_VIEW_OPTION_BANNER_ALL = "VIEW_OPTION_BANNER_ALL";
    /**
     * The value carries OPTION_ like the neighbouring option keys, although the constant name
     * leaves it out.
     */
    public final static String STAT_VIEW_PROMOTE = "VIEW_OPTION_PROMOTE";
    public final static String STAT_VIEW_FRIENDS_FEEDS = "VIEW_FRIENDS_FEEDS";
    public final static String STAT_VIEW_HOTTEST_FEEDS = "VIEW_HOTTEST_FEEDS";
    public final static String STAT_VIEW_DAREN = "VIEW_DAREN";
    /**
     * These two keys split the same history view by whose history is opened, another user's or
     * one's own.
     */
    public final static String STAT_VIEW_OTHERS_HISTORY_FROM_HP = "VIEW_OTHERS_HISTORY_FROM_HP";
    public final static String STAT_VIEW_MY_HISTORY_FROM_HP = "VIEW_MY_HISTORY_FROM_HP";
    public final static String STAT_VIEW_NOTIFICATION = "VIEW_NOTIFICATION";
    
    /**
     * Click keys, kept apart from the view keys above.
     */
    public final static String STAT_CLICK_RECOMMENDED_FRIENDS = "CLICK_RECOMMENDED_FRIENDS";
    public final static String STAT_CLICK_DAREN_TO_DAREN_HOMEPAGE = "CLICK_DAREN_TO_DAREN_HOMEPAGE";
    
    /**
     * Tree, sort and save values gain a VIEW_ prefix that the constant names lack, and the
     * small-tree value is spelled VIEW_TREE_FROM_SAMLL.
     */
    public final static String STAT_TREE_FROM_SMALL = "VIEW_TREE_FROM_SAMLL";
	public final static String STAT_TREE_FROM_CHECK = "VIEW_TREE_FROM_CHECK";
	public final static String STAT_TREE_FROM_FOUND = "VIEW_TREE_FROM_FOUND";
	public final static String STAT_TREE_FROM_OTHER = "VIEW_TREE_FROM_OTHER";
	public final static String STAT_SORT_HABIT = "VIEW_SORT_HABIT";
	public final static String STAT_SAVE_HABIT = "VIEW_SAVE_HABIT";

	/**
	 * Habit actions: creating, joining and searching.
	 */
	public final static String STAT_CREATE_HABIT = "CREATE_HABIT";
	public final static String STAT_JOIN_HABIT = "JOIN_HABIT";
    public final static String STAT_SEARCH_HABIT = "SEARCH_HABIT";
	
	/**
	 * Check-in and its undo are separate keys, so a cancelled check-in is counted on its own
	 * rather than subtracted.
	 */
	public final static String STAT_CHECK_IN = "CHECK_IN";
	public final static String STAT_CANCEL_CHECK_IN = "CANCEL_CHECK_IN";
    public final static String STAT_CHECKIN_ERROR_AGAIN = "CHECKIN_ERROR_AGAIN";

    //社区页面分享微博
    public final static String STAT_CHECKIN_SHARE_WEIBO = "STAT_CHECKIN_SHARE_WEIBO";

	/**
	 * Three content types that cannot overlap: text only, picture only, or both, chosen by what
	 * the posted check-in contains.
	 */
	public final static String STAT_CHECKIN_TYPE_POST_TEXT_ONLY = "CHECKIN_TYPE_POST_TEXT_ONLY";
    public final static String STAT_CHECKIN_TYPE_POST_PIC_ONLY = "CHECKIN_TYPE_POST_PIC_ONLY";
    public final static String STAT_CHECKIN_TYPE_POST_PIC_AND_TEXT = "CHECKIN_TYPE_POST_PIC_AND_TEXT";

	/**
	 * Error key for recording a note, separate from the check-in error key above.
	 */
	public final static String STAT_RECORDNOTE_ERROR = "RECORDNOTE_ERROR";

	/**
	 * Feed actions; liking and cancelling a like are separate keys, as are a plain comment and one
	 * with a mention.
	 */
	public final static String STAT_LIKE_FEED = "LIKE_FEED";
	public final static String STAT_COMMENT_FEED_STRAIGHTLY = "COMMENT_FEED_STRAIGHTLY";
	public final static String STAT_COMMENT_FEED_WITH_AT = "COMMENT_FEED_WITH_AT";
	public final static String STAT_COMPLAINT_FEED = "COMPLAINT_FEED";
	public final static String STAT_SHARE_FEED = "SHARE_FEED";	
	public final static String STAT_CANCEL_LIKE_FEED = "CANCEL_LIKE_FEED";
	public final static String STAT_DELETE_FEED = "DELETE_FEED";	
	public final static String STAT_DELETE_FEED_COMMENT = "DELETE_FEED_COMMENT";	
	
	/**
	 * Friend keys, one for inviting and one for searching.
	 */
	public final static String STAT_INVITE_FRIENDS = "INVITE_FRIENDS";	
	public final static String STAT_SEARCH_FRIENDS = "SEARCH_FRIENDS";

    /**
     * Each like family member adds one of nine source suffixes: CHOSEN, BANNER, HOT, NEWS, FOUND,
     * FRIEND, USER, SMALL or OTHER, with OTHER for anything not listed.
     */
    public final static String STAT_LIKE_FEED_FORM_CHOSEN = "LIKE_FEED_FORM_CHOSEN";
    public final static String STAT_LIKE_FEED_FORM_BANNER = "LIKE_FEED_FORM_BANNER";
    public final static String STAT_LIKE_FEED_FORM_HOT = "LIKE_FEED_FORM_HOT";
    public final static String STAT_LIKE_FEED_FORM_NEWS = "LIKE_FEED_FORM_NEWS";
    public final static String STAT_LIKE_FEED_FORM_FOUND = "LIKE_FEED_FORM_FOUND";
    public final static String STAT_LIKE_FEED_FORM_FRIEND = "LIKE_FEED_FORM_FRIEND";
    public final static String STAT_LIKE_FEED_FORM_USER = "LIKE_FEED_FORM_USER";
    public final static String STAT_LIKE_FEED_FORM_SMALL = "LIKE_FEED_FORM_SMALL";
    public final static String STAT_LIKE_FEED_FORM_OTHER = "LIKE_FEED_FORM_OTHER";

    /**
     * Same nine suffixes as the like family; adding a source means adding one constant to each of
     * the three families.
     */
    public final static String STAT_COMMENT_FEED_STRAIGHTLY_FORM_CHOSEN = "COMMENT_FEED_STRAIGHTLY_FORM_CHOSEN";
    public final static String STAT_COMMENT_FEED_STRAIGHTLY_FORM_BANNER = "COMMENT_FEED_STRAIGHTLY_FORM_BANNER";
    public final static String STAT_COMMENT_FEED_STRAIGHTLY_FORM_HOT = "COMMENT_FEED_STRAIGHTLY_FORM_HOT";
    public final static String STAT_COMMENT_FEED_STRAIGHTLY_FORM_NEWS = "COMMENT_FEED_STRAIGHTLY_FORM_NEWS";
    public final static String STAT_COMMENT_FEED_STRAIGHTLY_FORM_FOUND = "COMMENT_FEED_STRAIGHTLY_FORM_FOUND";
    public final static String STAT_COMMENT_FEED_STRAIGHTLY_FORM_FRIEND = "COMMENT_FEED_STRAIGHTLY_FORM_FRIEND";
    public final static String STAT_COMMENT_FEED_STRAIGHTLY_FORM_USER = "COMMENT_FEED_STRAIGHTLY_FORM_USER";
    public final static String STAT_COMMENT_FEED_STRAIGHTLY_FORM_SMALL = "COMMENT_FEED_STRAIGHTLY_FORM_SMALL";
    public final static String STAT_COMMENT_FEED_STRAIGHTLY_FORM_OTHER = "COMMENT_FEED_STRAIGHTLY_FORM_OTHER";

    /**
     * Third family with the same nine suffixes, for comments that include a mention.
     */
    public final static String STAT_COMMENT_FEED_WITH_AT_FORM_CHOSEN = "COMMENT_FEED_WITH_AT_FORM_CHOSEN";
    public final static String STAT_COMMENT_FEED_WITH_AT_FORM_BANNER = "COMMENT_FEED_WITH_AT_FORM_BANNER";
    public final static String STAT_COMMENT_FEED_WITH_AT_FORM_HOT = "COMMENT_FEED_WITH_AT_FORM_HOT";
    public final static String STAT_COMMENT_FEED_WITH_AT_FORM_NEWS = "COMMENT_FEED_WITH_AT_FORM_NEWS";
    public final static String STAT_COMMENT_FEED_WITH_AT_FORM_FOUND = "COMMENT_FEED_WITH_AT_FORM_FOUND";
    public final static String STAT_COMMENT_FEED_WITH_AT_FORM_FRIEND = "COMMENT_FEED_WITH_AT_FORM_FRIEND";
    public final static String STAT_COMMENT_FEED_WITH_AT_FORM_USER = "COMMENT_FEED_WITH_AT_FORM_USER";
    public final static String STAT_COMMENT_FEED_WITH_AT_FORM_SMALL = "COMMENT_FEED_WITH_AT_FORM_SMALL";
    public final static String STAT_COMMENT_FEED_WITH_AT_FORM_OTHER = "COMMENT_FEED_WITH_AT_FORM_OTHER";

    //分享成功支付
    public final static String STAT_SHARE_PAY = "STAT_SHARE_PAY";


    /**
     * 支付模块的统计常量
     */

    //网页版分享
    public final static String READ_MAIN_SHARE = "READ_MAIN_SHARE";
    /**
     * Two share keys for the web version, one for the main page and one for the introduction.
     */
    public final static String READ_INTRODUCTION_SHARE = "READ_INTRODUCTION_SHARE";

    //交换页
    public final static String READ_BUY_BOOK = "READ_BUY_BOOK";
    /**
     * These values are lower case unlike their neighbours, and String.equals is case-sensitive, so
     * the case must be kept exactly.
     */
    public final static String READ_COMPLETE_PAYMENT= "read_complete_payment";//完成支付
    public final static String READ_CONFIRM_PAYMENT = "read_confirm_payment";//确认支付
    public final static String READ_BUY_OK_SHARE = "READ_BUY_OK_SHARE";

    //邀请
    public final static String READ_INVITE_TO_GET_MONEY = "read_invite_to_get_money";//邀请好友获现金
    /**
     * Also lower case; this key and the one above split the invite action by which text was
     * tapped.
     */
    public final static String READ_INVITE_MY_FRIENDS = "read_invite_my_friends";//邀请好友几个字

    //推广
    public final static String READ_PROMOTE = "READ_PROMOTE";

    //banner
    public final static String READ_BANNER_CLICK = "READ_BANNER_CLICK";

    //摘要分享
    public static final String READ_MIND_NOTE_SHARE = "READ_MIND_NOTE_SHARE";
    /**
     * Visitor and member action keys; the member value is spelled READ_MEBER_ACTION, which a
     * search by value must match.
     */
    public static final String READ_YOUKE_ACTION = "READ_YOUKE_ACTION";
    public static final String READ_MEMBER_ACTION = "READ_MEBER_ACTION";
    /**
     * Suffix key for mind-note entries, next to the mind-note share key above.
     */
    public final static String READ_MIND_NOTE_SUFFIX = "READ_MIND_NOTE_SUFFIX";

    /**
     * 编辑图片模块的统计常量
     */
    public final static String FINISH_EDIT_PIC_BY_FILTER = "EDIT_PIC_BY_FILTER";

    /**
     * The private constructor together with the final class keeps this a plain holder of constants
     * that cannot be instantiated or extended.
     */
    private UMengConf() {}
}
