/*
 * Android creates this application object once per process, and onCreate keeps it in a static
 * field. That field is what getContext and logout read, so both need onCreate to have run first.
 * onCreate then sets up the storage folders through ZZConf and starts the chat SDK. The user DAOs
 * and the page-to-page transporters are final fields created with the instance, so there is one of
 * each for the life of the process. Every screen reaches that same object through its getter.
 */
package com.ralneria.zz;

import android.app.Application;
import android.content.Context;

import com.easemob.chat.EMChat;
import com.ralneria.zz.events.auctionActivity.AuctionMindNoteTransporter;
import com.ralneria.zz.events.doublehundredactivity.DoubleMindNoteTransporter;
import com.ralneria.zz.events.fightingactivity.ACTMindNoteTransporter;
import com.ralneria.zz.events.payactivity.PAYMindNoteTransporter;
import com.ralneria.zz.events.qaanddoonething.QDMindNoteTransporter;
import com.ralneria.zz.events.readactivity.ReadMindNoteTransporter;
import com.ralneria.zz.events.spokenactivity.SpokenMindNoteTransporter;
import com.ralneria.zz.globaldao.FeedLikersTransporter;
import com.ralneria.zz.globaldao.MindFeedTransporter;
import com.ralneria.zz.globaldao.MyCheckInsDao;
import com.ralneria.zz.globaldao.MyFollowingsDao;
import com.ralneria.zz.globaldao.MyHabitsDao;
import com.ralneria.zz.globaldao.MyHabitsPreviewDao;

/**
 * Holds the app-wide context, the in-memory data of the signed-in user (DAOs) and the
 * transporters that hand a note from one page to the next (push before starting, pop on arrival).
 */
public class ZZApplication extends Application {

	/**
	 * Null until onCreate runs, so getContext returns null before then, and logout needs it to be
	 * set.
	 */
	private static ZZApplication sInstance;

	/**
	 * Created with the application and never replaced; logout clears only the followings and
	 * previews, so the others keep their contents until their users recycle them.
	 */
	private final MyHabitsDao mMyHabitsDao = new MyHabitsDao();
	private final MyCheckInsDao mMyCheckInsDao = new MyCheckInsDao();
	private final MyFollowingsDao mMyFollowingsDao = new MyFollowingsDao();
	private final MyHabitsPreviewDao mMyHabitsPreviewDao = new MyHabitsPreviewDao();

	/**
	 * Because each transporter exists once per process, the note a page pushes before starting the
	 * next page is the same object the next page pops.
	 */
	private final MindFeedTransporter mMindFeedTransporter = new MindFeedTransporter();
	private final FeedLikersTransporter mFeedLikersTransporter = new FeedLikersTransporter();
	private final ACTMindNoteTransporter mActMindNoteTransporter = new ACTMindNoteTransporter();
	private final DoubleMindNoteTransporter mDoubleMindNoteTransporter = new DoubleMindNoteTransporter();
	private final QDMindNoteTransporter mQDMindNoteTransporter = new QDMindNoteTransporter();
	private final PAYMindNoteTransporter mPayMindNoteTransporter = new PAYMindNoteTransporter();
	private final SpokenMindNoteTransporter mSpokenMindNoteTransporter = new SpokenMindNoteTransporter();
	private final ReadMindNoteTransporter mReadMindNoteTransporter = new ReadMindNoteTransporter();
	private final AuctionMindNoteTransporter mAuctionMindNoteTransporter = new AuctionMindNoteTransporter();

	@Override
	public void onCreate() {
		super.onCreate();
		// Stored before anything else, so getContext works for all code that runs from here on.
		sInstance = this;
		// ZZConf's STORAGE_PATH fields stay null until this call, so nothing may read them
		// earlier.
		ZZConf.init(this);
		// Chat is set up once here; the home screen later marks the app ready (setAppInited).
		EMChat.getInstance().init(this);
	}

	/**
	 * Returns the application itself, which outlives every activity; it is null if called before
	 * onCreate.
	 */
	public static Context getContext() {
		return sInstance;
	}

	/**
	 * Drops the signed-in user's followings and habit previews. The callers recycle the habit and
	 * check-in DAOs themselves right after.
	 */
	public static void logout() {
		// Uses sInstance directly, so it is only valid after the application's onCreate.
		sInstance.mMyFollowingsDao.recycle();
		sInstance.mMyHabitsPreviewDao.recycle();
	}

	public MyHabitsDao getMyHabitsDao() {
		return mMyHabitsDao;
	}

	public MyCheckInsDao getMyCheckInsDao() {
		return mMyCheckInsDao;
	}

	public MyFollowingsDao getMyFollowingsDao() {
		return mMyFollowingsDao;
	}

	public MyHabitsPreviewDao getMyHabitsPreviewDao() {
		return mMyHabitsPreviewDao;
	}

	public MindFeedTransporter getMindFeedTransporter() {
		return mMindFeedTransporter;
	}

	public FeedLikersTransporter getFeedLikersTransporter() {
		return mFeedLikersTransporter;
	}

	public ACTMindNoteTransporter getActMindNoteTransporter() {
		return mActMindNoteTransporter;
	}

	public DoubleMindNoteTransporter getDoubleMindNoteTransporter() {
		return mDoubleMindNoteTransporter;
	}

	public QDMindNoteTransporter getQDMindNoteTransporter() {
		return mQDMindNoteTransporter;
	}

	public PAYMindNoteTransporter getPayMindNoteTransporter() {
		return mPayMindNoteTransporter;
	}

	public SpokenMindNoteTransporter getSpokenMindNoteTransporter() {
		return mSpokenMindNoteTransporter;
	}

	public ReadMindNoteTransporter getReadMindNoteTransporter() {
		return mReadMindNoteTransporter;
	}

	public AuctionMindNoteTransporter getAuctionMindNoteTransporter() {
		return mAuctionMindNoteTransporter;
	}
}
