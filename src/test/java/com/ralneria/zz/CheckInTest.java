package com.ralneria.zz;

import static com.ralneria.zz.AppDriver.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralneria.zz.activity.DraftBoxActivity;
import com.ralneria.zz.activity.FeedBackActivity;
import com.ralneria.zz.activity.HomeActivity;
import com.ralneria.zz.activity.PhotoEditorActivity;
import com.ralneria.zz.activity.PickOrTakeImageActivity;
import com.ralneria.zz.activity.StatisticActivity;
import com.ralneria.zz.activity.checkin.RecordToolResultActivity;
import com.ralneria.zz.activity.checkin.RecordNoteFragmentActivity;
import com.ralneria.zz.api.CheckInAPI;
import com.ralneria.zz.api.HabitAPI;
import com.ralneria.zz.api.MindNoteAPI;
import com.ralneria.zz.db.entity.LpFailNotes;
import com.ralneria.zz.db.option.FailMindOption;
import com.ralneria.zz.entity.ZZUser;
import com.ralneria.zz.entity.mindnote.MindNote;
import com.ralneria.zz.habit.activity.CheckInActivity;
import com.ralneria.zz.page.checkin.pic.ActivityGallery;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.List;

/**
 * Jobs 31-38 (check-in and notes): open a habit's check-in screen, check in, cancel it, write a mind note with a
 * picture, time a plank, resend failed notes, statistics and tree, pick/take/crop/view a photo.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CheckInTest {
	@Rule
	public final AppDriver.Session session = new AppDriver.Session();
	private JSONObject habit;
	private long habitId;

	@Before
	public void signInWithAHabit() throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		AppDriver.signUp("t3");
		habit = (JSONObject) HabitAPI.oParse(call(l -> HabitAPI.createHabit("晨跑" + System.nanoTime(), l, "t")), "habit").mData;
		habitId = habit.getLong("habit_id");
	}

	@Test
	public void job31_openAHabitsCheckInScreen() {
		AppDriver app = openCheckIn();
		assertTrue(app.texts().contains(habit.optString("name")));
		assertTrue(app.view(R.id.image_check_in).isShown());
	}

	@Test
	public void job32_checkInToAHabit() throws Exception {
		AppDriver app = openCheckIn();
		app.click(R.id.image_check_in);
		assertTrue(app.runUntil(RecordNoteFragmentActivity.class, 3000) instanceof RecordNoteFragmentActivity);
		assertEquals(1, today().getInt("is_check_in"));
	}

	@Test
	public void job32_aSecondCheckInOnTheSameDayIsRefused() throws Exception {
		AppDriver app = openCheckIn();
		call(l -> CheckInAPI.checkIn(habitId, System.currentTimeMillis() / 1000, l, "t"));
		app.click(R.id.image_check_in);
		app.run(500);
		assertEquals("错误，请重试...", ShadowToast.getTextOfLatestToast());
		assertTrue(app.top() instanceof CheckInActivity);
		assertEquals(1, new JSONObject(call(l -> CheckInAPI.getAllCheckInList(habitId, l, "t"))).getJSONObject("data").getJSONArray("check_ins").length());
	}

	@Test
	public void job33_cancelTodaysCheckIn() throws Exception {
		call(l -> CheckInAPI.checkIn(habitId, System.currentTimeMillis() / 1000, l, "t"));
		AppDriver app = openCheckIn();
		app.click(R.id.image_check_in);
		AppDriver.press(ShadowDialog.getLatestDialog().findViewById(R.id.btn_right));
		app.run(500);
		assertEquals("已取消签到", ShadowToast.getTextOfLatestToast());
		assertEquals(0, today().getInt("is_check_in"));
	}

	@Test
	public void job34_writeAMindNoteWithAPicture() throws Exception {
		File photo = photo("gallery.jpg", 640, 480);
		AppDriver app = openRecordPage();
		app.click(R.id.ll_checkin_img);
		assertTrue(app.runUntil(PickOrTakeImageActivity.class, 1000) instanceof PickOrTakeImageActivity);
		AppDriver.press(galleryCell(app, 1));
		app.back();
		app.type(R.id.et_add_checkin_note, "今天跑了五公里");
		app.click(R.id.banner_btn_right);
		app.back();
		app.run(1500);
		assertTrue(app.view(R.id.image_check_in).isShown());
		assertTrue(!app.view(R.id.tv_checkin_record).isShown());
		JSONObject note = new JSONObject(call(l -> MindNoteAPI.getHabitNewestFeeds(-1, habitId, l, "t")))
				.getJSONObject("data").getJSONArray("notes").getJSONObject(0);
		assertEquals("今天跑了五公里", note.getString("mind_note"));
		try (InputStream in = new URL(note.getString("mind_pic_small")).openStream()) {
			Bitmap served = BitmapFactory.decodeStream(in);
			assertEquals(640, served.getWidth());
			assertEquals(480, served.getHeight());
		}
		assertTrue(photo.exists());
	}

	@Test
	public void job34_anEmptyNoteIsNotSentAndARefusedOneIsKeptAsADraftAndReported() throws Exception {
		AppDriver app = openRecordPage();
		app.click(R.id.banner_btn_right);
		assertEquals("请添加图片或文字", ShadowToast.getTextOfLatestToast());
		assertTrue(app.top() instanceof RecordNoteFragmentActivity && !app.top().isFinishing());
		long checkInId = today().getLong("check_in_id");
		call(l -> CheckInAPI.cancelCheckIn(checkInId, habitId, l, "t"));
		app.type(R.id.et_add_checkin_note, "晚到的心情");
		app.click(R.id.banner_btn_right);
		app.back();
		app.run(1000);
		List<LpFailNotes> drafts = FailMindOption.getInstance().find(ZZUser.getMe().getId(), habitId);
		assertEquals(1, drafts.size());
		assertTrue(drafts.get(0).getMindNote().contains("晚到的心情"));
		assertTrue(AppDriver.server().rows("records").stream().anyMatch(r -> r.has("error_msg") && r.get("error_msg").getAsString().contains(checkInId + habit.optString("name"))));
	}

	@Test
	public void job35_timeAPlankAndPostTheResult() throws Exception {
		habitId = AppDriver.server().seed("habits", "{\"name\":\"平板支撑" + System.nanoTime() + "\",\"tag\":1,\"description\":\"\",\"logo_url\":\"\"}").get("id").getAsLong();
		call(l -> HabitAPI.quitHabit(habit.optLong("habit_id"), l, "t"));
		call(l -> HabitAPI.joinHabit(habitId, l, "t"));
		AppDriver app = openRecordPage();
		View start = app.view(R.id.time_start);
		AppDriver.touch(start, 5, 5);
		app.run(3000);
		app.click(R.id.time_complete);
		AppDriver.press(ShadowDialog.getLatestDialog().findViewById(R.id.plank_dialog_share));
		assertTrue(app.runUntil(RecordToolResultActivity.class, 1000) instanceof RecordToolResultActivity);
		String checkInId = today().getString("check_in_id");
		assertTrue(app.runUntil(() -> timer(checkInId) != null, 1000));
		long seconds = timer(checkInId).get("score").getAsLong();
		assertTrue(seconds == 2 || seconds == 3);
		app.click(R.id.view_tool_img_preview);
		assertTrue(app.runUntil(PhotoEditorActivity.class, 1000) instanceof PhotoEditorActivity);
		app.run(500);
		assertEquals(750, ((BitmapDrawable) ((ImageView) app.top().findViewById(R.id.zoom_image)).getDrawable()).getBitmap().getWidth());
		app.top().onBackPressed();
		app.back();
		app.type(R.id.et_add_checkin_note, "撑住了");
		app.click(R.id.banner_btn_right);
		app.back();
		app.back();
		app.run(1500);
		JSONObject note = new JSONObject(call(l -> MindNoteAPI.getHabitNewestFeeds(-1, habitId, l, "t")))
				.getJSONObject("data").getJSONArray("notes").getJSONObject(0);
		assertEquals("撑住了", note.getString("mind_note"));
		try (InputStream in = new URL(note.getString("mind_pic_small")).openStream()) {
			assertEquals(750, BitmapFactory.decodeStream(in).getWidth());
		}
	}

	@Test
	public void job36_resendANoteFromTheDraftBox() throws Exception {
		JSONObject checkIn = new JSONObject(call(l -> CheckInAPI.checkIn(habitId, System.currentTimeMillis() / 1000, l, "t"))).getJSONObject("data").getJSONObject("check_in");
		MindNote note = MindNote.toMindNote(0, checkIn.getLong("id"), ZZUser.getMe().getId(), habitId, "没发出去的", null, null, checkIn.getLong("check_in_time"), 0, 0, null);
		FailMindOption.getInstance().save(new LpFailNotes(ZZUser.getMe().getId(), habitId, checkIn.getLong("id"), 1, note.toString(), habit.getString("name"), 0, 0, note.getAddTime()));
		AppDriver app = openCheckIn();
		View bar = AppDriver.withText(app.top().getWindow().getDecorView(), "有1条记录发送失败，点击查看");
		AppDriver.press(bar);
		assertTrue(app.runUntil(DraftBoxActivity.class, 1000) instanceof DraftBoxActivity);
		assertTrue(app.texts().contains("没发出去的"));
		AppDriver.press(app.shown(R.id.draft_box_option));
		// the upload is answered on a network thread: let the answer come before the main thread runs on
		untilDraftsLeft(0);
		app.run(1000);
		assertEquals("发送记录成功", ShadowToast.getTextOfLatestToast());
		app.top().onBackPressed();
		app.back();
		assertTrue(!bar.isShown());
		assertTrue(FailMindOption.getInstance().find(ZZUser.getMe().getId(), habitId).isEmpty());
		JSONObject sent = new JSONObject(call(l -> MindNoteAPI.getHabitNewestFeeds(-1, habitId, l, "t")))
				.getJSONObject("data").getJSONArray("notes").getJSONObject(0);
		assertEquals("没发出去的", sent.getString("mind_note"));
	}

	/** With more drafts than the screen shows, the edit button puts every one into delete mode, also those not drawn yet. */
	@Test
	public void job36_editingMoreDraftsThanTheScreenShows() throws Exception {
		for (int i = 0; i < 12; i++) {
			draft(1000 + i, "草稿" + i, System.currentTimeMillis() / 1000);
		}
		AppDriver app = openDraftBox(12);
		app.click(R.id.banner_btn_right); // 编辑
		View last = app.rowIn(AppDriver.find(app.top().getWindow().getDecorView(), ListView.class), "草稿11");
		assertTrue(last.findViewById(R.id.draft_box_delete).isShown());
	}

	/** A draft's send is answered while the user scrolls down a list longer than the screen: the list scrolls on to its end. */
	@Test
	public void job36_aDraftSentWhileTheListIsScrolledLeavesItAsTheScrollEnds() throws Exception {
		long now = System.currentTimeMillis() / 1000;
		draft(new JSONObject(call(l -> CheckInAPI.checkIn(habitId, now, l, "t"))).getJSONObject("data").getJSONObject("check_in").getLong("id"), "今天的", now);
		for (int i = 0; i < 11; i++) {
			draft(1000 + i, "草稿" + i, now);
		}
		AppDriver app = openDraftBox(12);
		ListView list = AppDriver.find(app.top().getWindow().getDecorView(), ListView.class);
		AppDriver.press(AppDriver.row(list, "今天的").findViewById(R.id.draft_box_option));
		// the answer comes on a network thread while the main thread scrolls the list, frame by frame
		untilDraftsLeft(11);
		for (int i = 0; i < 20; i++) {
			list.scrollListBy(list.getHeight() / 3);
		}
		app.run(1000);
		assertEquals("发送记录成功", ShadowToast.getTextOfLatestToast());
		assertEquals(11, list.getCount());
		assertTrue(app.rowIn(list, "草稿10") != null);
	}

	/**
	 * A draft whose note the server already holds (an earlier send arrived, its answer did not: 13100) leaves the list
	 * itself, though the row above it was deleted while it was being sent.
	 */
	@Test
	public void job36_aDraftTheServerAlreadyHasLeavesTheListAfterTheRowAboveIsDeleted() throws Exception {
		long now = System.currentTimeMillis() / 1000;
		draft(new JSONObject(call(l -> CheckInAPI.checkIn(habitId, now - 2 * 86400, l, "t"))).getJSONObject("data").getJSONObject("check_in").getLong("id"), "前天的", now - 2 * 86400);
		long sent = new JSONObject(call(l -> CheckInAPI.checkIn(habitId, now - 86400, l, "t"))).getJSONObject("data").getJSONObject("check_in").getLong("id");
		draft(sent, "昨天的", now - 86400);
		draft(new JSONObject(call(l -> CheckInAPI.checkIn(habitId, now, l, "t"))).getJSONObject("data").getJSONObject("check_in").getLong("id"), "今天的", now);
		call(l -> MindNoteAPI.addNote(habitId, sent, "昨天的", null, 0, 0, -1, -1, l));
		AppDriver app = openDraftBox(3);
		ListView list = AppDriver.find(app.top().getWindow().getDecorView(), ListView.class);
		// a slow server: it answers the send only after the first row has been deleted
		synchronized (AppDriver.server()) {
			AppDriver.press(AppDriver.row(list, "昨天的").findViewById(R.id.draft_box_option));
			app.click(R.id.banner_btn_right); // 编辑
			AppDriver.press(AppDriver.row(list, "前天的").findViewById(R.id.draft_box_option));
			AppDriver.press(ShadowDialog.getLatestDialog().findViewById(R.id.btn_left));
		}
		// the upload is answered on a network thread: let the answer come before the main thread runs on
		untilDraftsLeft(1);
		app.run(1000);
		assertEquals(1, FailMindOption.getInstance().find(ZZUser.getMe().getId(), habitId).size());
		assertTrue(AppDriver.row(list, "今天的") != null);
		assertTrue(AppDriver.row(list, "昨天的") == null);
	}

	/** A draft whose delete is confirmed after the row above it was sent (while the dialog was open) is the one that goes. */
	@Test
	public void job36_aDraftDeletedAfterTheRowAboveWasSentIsTheOneThatGoes() throws Exception {
		long now = System.currentTimeMillis() / 1000;
		draft(new JSONObject(call(l -> CheckInAPI.checkIn(habitId, now, l, "t"))).getJSONObject("data").getJSONObject("check_in").getLong("id"), "今天的", now);
		draft(1000, "草稿", now);
		AppDriver app = openDraftBox(2);
		ListView list = AppDriver.find(app.top().getWindow().getDecorView(), ListView.class);
		// a slow server: it answers the send only once the delete dialog is open
		synchronized (AppDriver.server()) {
			AppDriver.press(AppDriver.row(list, "今天的").findViewById(R.id.draft_box_option));
			app.click(R.id.banner_btn_right); // 编辑
			AppDriver.press(AppDriver.row(list, "草稿").findViewById(R.id.draft_box_option));
		}
		untilDraftsLeft(1);
		app.run(1000);
		AppDriver.press(ShadowDialog.getLatestDialog().findViewById(R.id.btn_left));
		app.run(300);
		assertTrue(FailMindOption.getInstance().find(ZZUser.getMe().getId(), habitId).isEmpty());
		assertEquals(0, list.getCount());
	}

	@Test
	public void job37_seeHabitStatisticsAndTree() throws Exception {
		call(l -> CheckInAPI.checkIn(habitId, System.currentTimeMillis() / 1000, l, "t"));
		AppDriver app = openCheckIn();
		app.click(R.id.pager_layout_community_and_calendar);
		assertTrue(app.runUntil(StatisticActivity.class, 1000) instanceof StatisticActivity);
		// it opens on the tree tab
		assertTrue(app.runUntil(() -> app.shown(R.id.tree_statistic_time) != null, 3000));
		assertTrue(((TextView) app.shown(R.id.tree_statistic_time)).getText().toString().matches("\\d+:\\d\\d:\\d\\d:\\d\\d"));
		app.click(R.id.banner_tab_radio_btn_01);
		assertTrue(app.runUntil(() -> app.shown(R.id.tv_calendar_insist) != null, 3000));
		assertEquals("1", ((TextView) app.shown(R.id.tv_calendar_insist)).getText().toString());
	}

	@Test
	public void job38_takeAPhotoCropItAndSeeItOnTheRecordPage() throws Exception {
		AppDriver app = takePhoto(false);
		assertTrue(app.top() instanceof RecordNoteFragmentActivity);
		assertTrue(app.view(R.id.iv_delete_note_pic).isShown());
		Bitmap shown = ((BitmapDrawable) ((ImageView) app.view(R.id.view_checkin_img_preview)).getDrawable()).getBitmap();
		assertEquals(600, shown.getWidth());
		assertEquals(600, shown.getHeight());
	}

	@Test
	public void job38_aPictureTappedWhileTheNextFolderOpensIsTheOneShown() throws Exception {
		MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Images.Media._ID, MediaStore.Images.ImageColumns.BUCKET_ID,
				MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, MediaStore.Images.ImageColumns.DATA,
				MediaStore.Images.ImageColumns.DATE_TAKEN, MediaStore.Images.ImageColumns.ORIENTATION, MediaStore.Images.Media.DATA});
		File one = photo("one.jpg", 20, 20);
		// decoded once here first: Robolectric's native graphics can abort when its first decode is on three gallery threads at once
		BitmapFactory.decodeFile(one.getPath());
		for (int i = 0; i < 9; i++) {
			File f = new File(ZZConf.STORAGE_PATH_CAMERA, (i < 8 ? "Summer/s" : "Winter/w") + i + ".jpg");
			f.getParentFile().mkdirs();
			java.nio.file.Files.copy(one.toPath(), f.toPath());
			f.setLastModified(1_600_000_000_000L - i * 1000L); // the folder lists newest first: s0 ... s7
			c.addRow(new Object[]{i, i < 8 ? 1 : 2, i < 8 ? "Summer" : "Winter", f.getPath(), 0, 0, f.getPath()});
		}
		Gallery.rows = c;
		AppDriver app = openRecordPage();
		app.click(R.id.ll_checkin_img);
		app.runUntil(PickOrTakeImageActivity.class, 1000);
		galleryCell(app, 0);
		app.click(R.id.layout_title_iv).run(500);
		AppDriver.press(AppDriver.row(app.view(R.id.lv), "Summer"));
		app.run(1000);
		app.click(R.id.layout_title_iv).run(500);
		AppDriver.press(AppDriver.row(app.view(R.id.lv), "Winter"));
		// the folder list slides away; the third row of Summer's pictures shows again and is tapped
		app.run(500);
		AppDriver.press(((GridView) app.view(R.id.gv_content)).getChildAt(6).findViewById(R.id.iv_content));
		Intent picked = shadowOf(app.top()).getResultIntent();
		assertEquals(new File(ZZConf.STORAGE_PATH_CAMERA, "Summer/s5.jpg").getPath(), ((jp.co.cyberagent.android.gpuimage.sample.CropImageData) picked.getParcelableExtra("data")).getOrgPath());
	}

	/** A camera that names the file it wrote (the output file it was given) as its answer's data: the photo stays whole. */
	@Test
	public void job38_aCameraAnsweringWithItsOutputFileKeepsThePhoto() throws Exception {
		AppDriver app = takePhoto(true);
		Bitmap shown = ((BitmapDrawable) ((ImageView) app.view(R.id.view_checkin_img_preview)).getDrawable()).getBitmap();
		assertEquals(600, shown.getWidth());
	}

	/**
	 * From the record page's picture button, takes an 800x600 photo with the camera (whose answer names the file it
	 * wrote, or names none) and keeps it through the crop screen back to the record page.
	 */
	private AppDriver takePhoto(boolean answerNamesItsFile) throws Exception {
		photo("old.jpg", 100, 100);
		AppDriver app = openRecordPage();
		app.click(R.id.ll_checkin_img);
		app.runUntil(PickOrTakeImageActivity.class, 1000);
		AppDriver.press(galleryCell(app, 0));
		Intent camera = shadowOf(app.top()).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		write(new File(out.getPath()), 800, 600);
		shadowOf(app.top()).receiveResult(camera, Activity.RESULT_OK, answerNamesItsFile ? new Intent().setData(out) : new Intent());
		assertTrue(app.runUntil(ActivityGallery.class, 1000) instanceof ActivityGallery);
		app.click(R.id.gallery_ok);
		app.back();
		app.back();
		return app;
	}

	/** A bug report's picture deleted in the full-size viewer: the closing viewer still draws it (its exit animation). */
	@Test
	public void job38_aPictureDeletedInTheViewerIsStillDrawnAsTheViewerCloses() throws Exception {
		photo("bug.jpg", 640, 480);
		AppDriver app = AppDriver.open(FeedBackActivity.class, new Intent());
		app.click(R.id.bug_problem);
		app.click(R.id.bug_img_preview1);
		assertTrue(app.runUntil(PickOrTakeImageActivity.class, 1000) instanceof PickOrTakeImageActivity);
		AppDriver.press(galleryCell(app, 1));
		app.back();
		app.click(R.id.bug_img_preview1);
		assertTrue(app.runUntil(PhotoEditorActivity.class, 1000) instanceof PhotoEditorActivity);
		app.run(500);
		app.click(R.id.btn_photo_delete);
		assertTrue(app.top().isFinishing());
		app.savePng(new File(RuntimeEnvironment.getApplication().getCacheDir(), "closing-viewer.png"));
		app.back();
		assertTrue(app.view(R.id.bug_image_tip).isShown());
	}

	/** Keeps a note that could not be sent for the check-in as a draft, as the record page does. */
	private void draft(long checkInId, String text, long checkInTime) throws Exception {
		MindNote note = MindNote.toMindNote(0, checkInId, ZZUser.getMe().getId(), habitId, text, null, null, checkInTime, 0, 0, null);
		FailMindOption.getInstance().save(new LpFailNotes(ZZUser.getMe().getId(), habitId, checkInId, 1, note.toString(), habit.getString("name"), 0, 0, note.getAddTime()));
	}

	/** Waits (real time, at most 5 s) until a send's answer, which comes on a network thread, leaves this many drafts kept, and a little more. */
	private void untilDraftsLeft(int drafts) throws InterruptedException {
		for (int i = 0; i < 100 && FailMindOption.getInstance().find(ZZUser.getMe().getId(), habitId).size() > drafts; i++) {
			Thread.sleep(50);
		}
		Thread.sleep(200);
	}

	/** The draft box, opened from the failed-notes bar of the check-in screen. */
	private AppDriver openDraftBox(int drafts) {
		AppDriver app = openCheckIn();
		AppDriver.press(AppDriver.withText(app.top().getWindow().getDecorView(), "有" + drafts + "条记录发送失败，点击查看"));
		assertTrue(app.runUntil(DraftBoxActivity.class, 1000) instanceof DraftBoxActivity);
		return app;
	}

	/** The plank result the server got for a check-in (Timer/addTimer). */
	private static com.google.gson.JsonObject timer(String checkInId) {
		return AppDriver.server().rows("records").stream().filter(r -> r.has("score") && r.get("check_in_id").getAsString().equals(checkInId)).findFirst().orElse(null);
	}

	/** Signs in through the launcher, lands on Home and taps the habit like a user. */
	private AppDriver openCheckIn() {
		AppDriver app = AppDriver.launch();
		app.runUntil(HomeActivity.class, 2000);
		app.run(500);
		ListView list = findList(app.top().getWindow().getDecorView());
		AppDriver.touch(list.getChildAt(list.getHeaderViewsCount()), 5, 5);
		app.runUntil(CheckInActivity.class, 2000);
		app.run(800);
		return app;
	}

	/** The record page that opens after checking in on the check-in screen. */
	private AppDriver openRecordPage() {
		AppDriver app = openCheckIn();
		app.click(R.id.image_check_in);
		app.runUntil(RecordNoteFragmentActivity.class, 3000);
		return app;
	}

	private JSONObject today() throws Exception {
		JSONArray days = new JSONObject(call(l -> CheckInAPI.getLastWeekCheckIn(habitId, System.currentTimeMillis() / 1000, l, "t")))
				.getJSONObject("data").getJSONArray("check_ins");
		return days.getJSONObject(days.length() - 1);
	}

	/** A picture in the device gallery (the media store answers with it). */
	static File photo(String name, int w, int h) throws Exception {
		File f = new File(ZZConf.STORAGE_PATH_CAMERA, "dcim_" + name);
		write(f, w, h);
		MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Images.Media._ID, MediaStore.Images.ImageColumns.BUCKET_ID,
				MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, MediaStore.Images.ImageColumns.DATA,
				MediaStore.Images.ImageColumns.DATE_TAKEN, MediaStore.Images.ImageColumns.ORIENTATION, MediaStore.Images.Media.DATA});
		c.addRow(new Object[]{1, 1, "camera", f.getPath(), System.currentTimeMillis(), 0, f.getPath()});
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Gallery.rows = c;
		Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
		return f;
	}

	/** The device's media store, holding the pictures the test put in the gallery. */
	public static class Gallery extends ContentProvider {
		static MatrixCursor rows;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return rows;
		}

		@Override
		public String getType(Uri uri) {
			return "image/jpeg";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	static void write(File f, int w, int h) throws Exception {
		f.getParentFile().mkdirs();
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		b.eraseColor(0xff3366cc);
		try (FileOutputStream o = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.JPEG, 90, o);
		}
	}

	private static ListView findList(View v) {
		if (v instanceof ListView && v.isShown() && ((ListView) v).getChildCount() > 0) {
			return (ListView) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				ListView l = findList(((ViewGroup) v).getChildAt(i));
				if (l != null) {
					return l;
				}
			}
		}
		return null;
	}

	/**
	 * The picture of the gallery screen's cell at the position (the first is the camera), once the gallery has been read
	 * (on a thread: its loading dialog closes as the cells are bound anew) and laid out.
	 */
	static View galleryCell(AppDriver app, int position) {
		assertTrue(app.runUntil(() -> {
			GridView grid = app.view(R.id.gv_content);
			View cell = grid.getChildCount() > position ? grid.getChildAt(position).findViewById(R.id.iv_content) : null;
			return !ShadowDialog.getLatestDialog().isShowing() && cell != null && cell.isShown() && cell.getWidth() > 0 && !cell.isLayoutRequested();
		}, 5000));
		return ((GridView) app.view(R.id.gv_content)).getChildAt(position).findViewById(R.id.iv_content);
	}
}
