/*
 * Shows one contract group's feed of mind notes under a statistics header, and sends the user's
 * new record to the server. The list fills from ContractAPI.getGroupMindNotes: refresh and load
 * ask for page 0 and replace the list, and load-more asks for mPage and appends. setPageData
 * applies every reply and decides whether more pages exist. When the record page returns,
 * onActivityResult builds a note and addNote uploads it with any cropped image. A success reloads
 * the list, notifies the listener and posts a ContractHabitEvent. The header's screen position is
 * kept so a parent can coordinate scrolling.
 */
package com.ralneria.zz.events.contractactivity.page;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.ralneria.zz.api.MindNoteAPI;
import com.ralneria.zz.entity.ZZUser;
import com.ralneria.zz.entity.mindnote.MindFeed;
import com.ralneria.zz.entity.mindnote.MindNote;
import com.ralneria.zz.event.ContractHabitEvent;
import com.ralneria.zz.events.contractactivity.adapter.ContractMindFeedAdapter;
import com.ralneria.zz.events.contractactivity.api.ContractAPI;
import com.ralneria.zz.events.contractactivity.entity.ContractGroupStatis;
import com.ralneria.zz.events.contractactivity.header.ContractPlayingHeader;
import com.ralneria.zz.localstore.StaticDataStore;
import com.ralneria.zz.networks.RequestResultListener;
import com.ralneria.zz.page.checkin.CheckInParams;
import com.ralneria.zz.uiframework.page.AsyncLoadBetterListViewPage;
import com.ralneria.zz.uiframework.template.BaseTemplate;
import com.ralneria.zz.uiframework.widget.BaseListView;
import com.ralneria.zz.util.DataBean;
import com.ralneria.zz.util.FileTool;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.sample.CropImageData;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class ContractPlayingCurrentPage extends AsyncLoadBetterListViewPage {

	private static final String TAG = "ReadCommunityNewestPage";

	/**
	 * Index of the next page to request. It is reset to 0 by refresh and load, and setPageData
	 * adds one after each non-empty reply.
	 */
	private int mPage = 0;

	private int mPactId;
	/**
	 * Taken from the intent extra "habitId" (0 when absent) and sent with every check-in in
	 * addNote.
	 */
	private long mHabitId;
	/**
	 * Set from the "data" extra in onActivityResult. addNote and its success callback read it to
	 * choose the image file, the crop box and the files to delete.
	 */
	private CropImageData mCropImageData;

	/**
	 * Receives onChangePage(1) when the header's current button is clicked. onSendData gets 0 when
	 * a record is about to be sent, 1 after the server accepts it and 2 on any failure.
	 */
	private ContractPlayingPagerPage.OnDataChangeListener onDataChangeListener;

	private ContractPlayingHeader headerView;
	/**
	 * Screen y of the header's task layout, captured once after the first layout; zero until then.
	 */
	private int mChildPosition;

	public ContractPlayingCurrentPage(Context context, int pactId) {
		super(context, true);
		this.mPactId = pactId;
		mHabitId=getIntent().getLongExtra("habitId", 0);
	}
	
	public void setOnDataChangeListener(ContractPlayingPagerPage.OnDataChangeListener listener) {
		this.onDataChangeListener = listener;
	}

	public void setOnSlidingListener(BaseListView.OnSlidingListener onSlidingListener) {
		getListView().setOnSlidingListener(onSlidingListener, false);
	}

	public OnRefreshHeaderDataListener mOnRefreshHeaderDataListener;

	public void setOnRefreshHeaderDataListener(
			OnRefreshHeaderDataListener listener) {
		this.mOnRefreshHeaderDataListener = listener;
	}

	public  interface OnRefreshHeaderDataListener {
		public abstract void onRefreshHeaderData();
	}

	@Override
	public void addListViewHeader() {
		headerView = new ContractPlayingHeader(getContext());
		getListView().addHeaderView(headerView);
		
		headerView.setSelectPage(0);
		
		// The task layout has no screen position until it is laid out, so the position is read in
		// a layout callback. The listener then removes itself so that later layouts and scrolling
		// don't overwrite mChildPosition.
		ViewTreeObserver vto =headerView.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {  
			@SuppressWarnings("deprecation")
			@Override  
			public void onGlobalLayout() {  
				try {
					int[] location = new  int[2] ;
					headerView.getTaskLayout().getLocationOnScreen(location);
					// Index 1 of getLocationOnScreen's array is the vertical coordinate.
					mChildPosition=location[1];
					headerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);    
				}catch(Exception e) {
					e.printStackTrace();
				}
			}  
		});  
		
		headerView.setLoadingVisibility(View.GONE);
	}

	/**
	 * Called once group statistics arrive. It resets the header to its first tab and makes the
	 * list visible.
	 */
	public void updateHeader(ContractGroupStatis contractGroupStatis) {
		headerView.updateHeader(contractGroupStatis);
		
		headerView.setSelectPage(0);
		
		getListView().setVisibility(View.VISIBLE);
	}
	
	//任务布局首次布局时在屏幕上的纵坐标
	public int getChildPosition() {
		return  mChildPosition;
	}
	
	public void  moveToTop() {
		getListView().smoothScrollToPosition(0, 0);
	}
	
	/**
	 * Returns how far the task layout has moved above the reference y, never negative. With
	 * childPosition 300: a current y of 180 gives 120, and a current y of 320 gives 0.
	 */
	public int getScrollY(int childPosition) {
		int[] location = new  int[2] ;
		headerView.getTaskLayout().getLocationOnScreen(location);
		if(location[1]-childPosition>=0) {
			return 0;
		}else {
			return  Math.abs(location[1]-childPosition);
		}
	}
	
	//根据传入的y值进行滚动
	public void setScrollY(int y) {
		// Scrolls by y pixels over 100 ms.
		getListView().smoothScrollBy(y, 100);
	}

	@Override
	protected void initOthers() {
		super.initOthers();
		
		getListView().setDivider(null);
		
		// Lets the header's current button switch the pager to page 1 through the data-change
		// listener.
		headerView.setOnCurrentClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (onDataChangeListener != null) {
					onDataChangeListener.onChangePage(1);
				}
			}
		});
		
		((ContractMindFeedAdapter)getListAdapter()).setPactId(mPactId);
	}

	@Override
	public DataBean parseData(String result) {
		return MindNoteAPI.parseMindNoteDetails(result);
	}

	@Override
	public void refreshDataFromNet() {
		super.refreshDataFromNet();
		
		// A refresh always restarts at the first page; the reply goes through
		// mRefreshResultListener to onDataRefreshOKFromNet.
		mPage = 0;
		
		ContractAPI.getGroupMindNotes(mPage, ZZUser.getMe().getId(), mPactId, mRefreshResultListener, TAG);
	}

	@Override
	public void onDataRefreshOKFromNet(DataBean result) {
		super.onDataRefreshOKFromNet(result);

		// A null or failed result only redraws the list and keeps the items already shown.
		if (result == null
				|| !result.mFlag
				|| ZZUser.getMe().getId() != ZZUser.getMe().getId()) {
			refreshListView();
		} else {
			setPageData((List<MindFeed>) result.mData, false);
		}
	}

	@Override
	public void loadDataFromNet() {
		super.loadDataFromNet();

		// The reply replaces the whole list, so it asks for the first page again (after a record
		// mPage already points past the page shown).
		mPage = 0;
		// Uses its own listener instead of a base-class one: it hides the loading bar, parses with
		// parseData and hands the result to onDataLoadOKFromNet. On a network error it only
		// redraws the list.
		ContractAPI.getGroupMindNotes(mPage,ZZUser.getMe().getId(),mPactId, new RequestResultListener() {

			@Override
			public void requestSuccess(String result) {
				getLoadingBar().setVisibility(View.GONE);
				DataBean dataBean = parseData(result);
				onDataLoadOKFromNet(dataBean);
			}

			@Override
			public void requestError(VolleyError error) {
				getLoadingBar().setVisibility(View.GONE);
				refreshListView();
			}
		}, TAG);
	}

	@Override
	public void onDataLoadOKFromNet(DataBean result) {
		super.onDataLoadOKFromNet(result);

		setPageData((List<MindFeed>) result.mData, false);
	}

	@Override
	public void loadMoreDataFromNet() {
		super.loadMoreDataFromNet();

		// Requests whatever page mPage points to, which setPageData advanced after the previous
		// reply.
		ContractAPI.getGroupMindNotes(mPage, ZZUser.getMe().getId(), mPactId, mLoadMoreResultListener, TAG);
	}

	@Override
	public void onDataLoadMoreOKFromNet(DataBean result) {
		super.onDataLoadMoreOKFromNet(result);

		setPageData((List<MindFeed>) result.mData, true);
	}

	/**
	 * Replaces the adapter's items or appends to them, then updates paging. A reply shorter than
	 * 10 counts as the last page. Example: a refresh returns 10 notes, so mPage becomes 1 and
	 * load-more stays on; the next page returns 4, so mPage becomes 2 and load-more turns off. A
	 * null or empty reply turns load-more off and leaves mPage unchanged.
	 */
	private void setPageData(List<MindFeed> result, boolean isLoadMore) {
		if (isLoadMore) {
			((ContractMindFeedAdapter) getListAdapter()).addData(result);
		} else {
			((ContractMindFeedAdapter) getListAdapter()).setData(result);
		}
		refreshListView();
		
		if (result != null && result.size() > 0) {
			mPage++;
			if (result.size() < 10) {
				setLoadMoreEnable(false);
			} else {
				setLoadMoreEnable(true);
			}
		} else {
			setLoadMoreEnable(false);
		}

		// The empty message depends on the adapter's total count, not on this reply. An empty
		// load-more page therefore keeps the earlier items and shows no message.
		if (getListAdapter().getCount() == 0) {
			headerView.setTvEmpty("啊哦，目前本组还没记录哟╮(╯▽╰)╭");
			headerView.setEmptyTextVisibility(View.VISIBLE);
		} else {
			headerView.setEmptyTextVisibility(View.GONE);
		}
		
		headerView.setLoadingVisibility(View.GONE);
	}

	@Override
	public BaseAdapter createListAdapter() {
		return new ContractMindFeedAdapter(getContext(),false,true,TAG);
	}

	@Override
	public BaseTemplate createTemplate() {
		return new BaseTemplate(getContext());
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a reply from the record page that carries data is handled. mCropImageData is
		// replaced even when the check-in params are missing.
		if (requestCode == ContractRecordPage.RECORD_REQUEST_CODE && data != null) {
			CheckInParams params = data.getParcelableExtra("check_in_params");
			CropImageData cropImageData = data.getParcelableExtra("data");
			mCropImageData = cropImageData;
			if (params != null) {
				if (resultCode == ContractRecordPage.RECORD_RESULT_CODE_ADD_NOTE_SUCC) {
					if (onDataChangeListener != null) {
						// The listener hears code 0 before the note is built. If building throws,
						// the exception is only printed and nothing is sent.
						onDataChangeListener.onSendData(0);
					}
					try {
						// The note is turned into a string and parsed back in addNote, which takes
						// its input as a single string in a list. The image path fills two
						// arguments, and the crop path is passed, or null without crop data.
						MindNote mindNote = MindNote.toMindNote(0, params.getCheckInId(), ZZUser.getMe().getId(), 177,
								params.getNote(), params.getImgPath(), params.getImgPath(), 0, 0, 0,mCropImageData == null?null:mCropImageData.getCropPath());
						List<Object> listParams = new ArrayList<Object>();
						listParams.add(mindNote.toString());
						addNote(listParams);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	private void addNote(List<Object> params) {
		MindNote mindNote = MindNote.fromString((String) params.get(0));
		File file = null;
		String opath = "";
		
		int posX = 0;
		int posY = 0;
		int cropWidth = 0;
		int cropHeight = 0;

		// Without crop data the file stays null and the crop box stays all zeros, so the note is
		// uploaded without an image.
		if (mCropImageData != null) {
			opath = mCropImageData.getOrgPath();
			
			posX = mCropImageData.getStartPosX();
			posY = mCropImageData.getStartPosY();

			cropWidth = mCropImageData.getCropWidth();
			cropHeight = mCropImageData.getCropHeight();
			
			// An empty original path also leaves the file null.
			if (!TextUtils.isEmpty(opath))
				file = new File(opath);
		}
		// Copied to a final local so the anonymous callback can read it.
		final File mImageFile = file;
		StaticDataStore.setCurrent_Edit("");

		ContractAPI.checkinAndAddMindNote((long) mPactId, mHabitId, mindNote.getCheckInId(), 
				mindNote.getNote(), mImageFile,posX,posY,cropWidth,cropHeight, new RequestResultListener() {

			@Override
			public void requestSuccess(String result) {
				// Parses the reply with the key "check_in"; mFlag decides between success and
				// error handling.
				DataBean dataBean = MindNoteAPI.oParse(result, "check_in");
				if (dataBean.mFlag) {
					recordSuccess(dataBean);
					
					try {
						// After a successful upload, local image files are removed and FileTool is
						// asked to rescan each deleted path. With crop data, only a cropped record
						// deletes its crop file and its original; otherwise nothing is deleted.
						if(mCropImageData != null){
							if(mCropImageData.isCrop()){
								File f = new File(mCropImageData.getCropPath());
								if (f != null && f.exists()) {
									f.delete();
									FileTool.requestScanFileForAdd(getContext(), mCropImageData.getCropPath());
								}
								try {
									File orgFile = new File(mCropImageData.getOrgPath());
									if (orgFile != null && orgFile.exists()) {
										orgFile.delete();
										FileTool.requestScanFileForAdd(getContext(), mCropImageData.getOrgPath());
									}
				        		} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}else{
							if (mImageFile != null && mImageFile.exists()) {
								mImageFile.delete();
								FileTool.requestScanFileForAdd(getContext(), mImageFile.getPath());
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					recordError();
					try {
						// A server-side refusal is reported with the server's own status and info.
						MindNoteAPI.sendErrorMsg(dataBean.mStatus, dataBean.mInfo, "", TAG);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void requestError(VolleyError error) {
				recordError();
				// A network failure is reported under the fixed code 5001 with Volley's message.
				MindNoteAPI.sendErrorMsg(5001, "请求出错",
						error.getMessage(), TAG);
			}
		});
	}

	/**
	 * Reloads the first page so the new note appears, then signals code 1 to the listener and
	 * posts ContractHabitEvent(true) on the default EventBus.
	 */
	private void recordSuccess(DataBean result) {
		loadDataFromNet();

		JSONObject jo = (JSONObject) result.mData;
		if (!jo.isNull("mind_note")) {
			try {
				JSONObject mjo = jo.getJSONObject("mind_note");
				new MindNote(mjo);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		if (onDataChangeListener != null) {
			onDataChangeListener.onSendData(1);
		}
		// send event bus
		EventBus.getDefault().post(new ContractHabitEvent(true));
	}

	private void recordError() {
		// Shows a long toast and signals code 2. It is used both for a refused upload and for a
		// network error.
		Toast.makeText(getContext(), "心情发送失败，请重新发送！", Toast.LENGTH_LONG).show();

		if (onDataChangeListener != null) {
			onDataChangeListener.onSendData(2);
		}
	}
}
