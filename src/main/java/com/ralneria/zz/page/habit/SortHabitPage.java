/*
 * Lets the user reorder their active habits by dragging and quit a habit after confirming it. On
 * open, habits from the app's habit store are split: those with status 3 are held aside and the
 * rest fill the drag list. Quitting calls the quit API, and its callbacks post messages that
 * handleMessage acts on to update the local stores and the list. The banner's right button writes
 * every habit back with new ranks, sets a result code and closes the activity.
 */
package com.ralneria.zz.page.habit;

import android.content.Context;
import android.os.Message;
import android.view.View;

import com.android.volley.VolleyError;
import com.ralneria.zz.R;
import com.ralneria.zz.api.HabitAPI;
import com.ralneria.zz.entity.MyHabit;
import com.ralneria.zz.localstore.UserGuideStore;
import com.ralneria.zz.networks.RequestResultListener;
import com.ralneria.zz.uiframework.page.BasePage;
import com.ralneria.zz.uiframework.template.BaseTemplate;
import com.ralneria.zz.uiframework.template.TitleBannerTemplate;
import com.ralneria.zz.uiframework.widget.BaseDialog;
import com.ralneria.zz.uiframework.widget.LoadingDialog;
import com.ralneria.zz.uiframework.widget.TextViewDialog;
import com.ralneria.zz.util.Tool;
import com.ralneria.zz.widget.adapter.DragListAdapter;
import com.ralneria.zz.widget.view.DragListView;

import java.util.ArrayList;
import java.util.List;

public class SortHabitPage extends BasePage {
	
	public static final int REQUEST_CODE_OPEN = 0x5001;
	public static final int RESULT_CODE_BACK = 0x5002;
	private static final String TAG = SortHabitPage.class.getSimpleName();
	
	private static final int MSG_QUIT_HABIT_OK = 4;
	private static final int MSG_QUIT_HABIT_FAILED = 5;
	
	private DragListAdapter adapter = null;
	private DragListView dragListView;
	
	/**
	 * Held habits never appear in the adapter, but they are appended after the shown ones on save
	 * so they stay in the store.
	 */
	private List<MyHabit> hangHabits = new ArrayList<MyHabit>();
	private LoadingDialog mLoadingDialog = new LoadingDialog(getContext());
	
	public SortHabitPage(Context context) {
		super(context);
	}

	@Override
	public BaseTemplate createTemplate() {
		return new TitleBannerTemplate(getContext(), getString(R.string.habit));
	}
	
	@Override
	public View createView() {
		return inflateView(R.layout.drag_list_main, null);
	}
	
	@Override
	protected void initView() {
		super.initView();
    	((TitleBannerTemplate)getTemplate()).setLeftImgVisibility(View.GONE);
    	((TitleBannerTemplate)getTemplate()).setRightText(getString(R.string.complete));
    	((TitleBannerTemplate)getTemplate()).setRightBtnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				List<MyHabit> habits = adapter.getData();
				habits.addAll(hangHabits);
				// Ranks follow list order and start at 1. For example, two dragged habits followed
				// by one held habit get ranks 1, 2 and 3.
				for(int i=0;i<habits.size();i++){
					habits.get(i).setRank(i+1);
				}
				getApplication().getMyHabitsDao().setData(habits);
				
				 //setResult --> 搞定处理onActivityResult的工作
		         //setResult只能在Activity中使用，不能在Fragment中使用
				getActivity().setResult(RESULT_CODE_BACK);
				getActivity().finish();
				// Passing 0 for both animations turns off the activity's exit transition.
				getActivity().overridePendingTransition(0, 0);
			}});
    	
		dragListView = (DragListView) findViewById(R.id.other_drag_list);
		List<MyHabit> habits = getApplication().getMyHabitsDao().getData();
		
		List<MyHabit> wakeHabits = new ArrayList<MyHabit>();
		if(habits!=null){
			for(int i=0;i<habits.size();i++){
				MyHabit habit = habits.get(i);
				// status 3: habit is on hold
				if(habit.getStatus() == 3){
					hangHabits.add(habit);
				}else{
					wakeHabits.add(habit);
				}
			}
		}
		
		adapter = new DragListAdapter(getContext(), wakeHabits);
		adapter.setOnDeleteHabitListener(new DragListAdapter.OnDeleteHabitListener(){

			@Override
			public void onDeleteHabit(int position) {
				// The habit is looked up now, while the position still matches, and the confirm
				// action works on that object.
				final MyHabit item = adapter.getData().get(position);
				new TextViewDialog(getContext())  
				.setContentText(strFmt(R.string.quit_hint_fmt, item.getName()))
				.setTitleText(R.string.delete_habit)
		        .setLeftBtnText(getString(R.string.ok))
		        .setRightBtnText(getString(R.string.cancel))
		        .setLeftBtnClickListener(new BaseDialog.OnBtnClickListener(){

					@Override
					public void onClick() {
						deleteHabbit(item);
					}
		        	
		        })
		        .show();
				
			}});
		dragListView.setAdapter(adapter);
	}
	
	@Override
    public void handleMessage(Message msg) {
    	// Both cases dismiss the loading dialog that deleteHabbit showed.
    	super.handleMessage(msg);
    	
    	switch(msg.what){
    	case MSG_QUIT_HABIT_OK:{
    		mLoadingDialog.dismiss();
    		
    		MyHabit myHabit = (MyHabit) msg.obj;
    		
    		// Check-ins are cleared by the habit's id, then the habit itself is removed from the
    		// habit store.
    		getApplication().getMyCheckInsDao().removeHabitCheckIns(myHabit.getId());
    		getApplication().getMyHabitsDao().removeItem(myHabit);           
    		
    		//updateUI
    		//刷新首页习惯
    		UserGuideStore.setHasHabbitRefresh(false);
    		// Clearing these refresh flags tells other screens that their habit and user data are
    		// out of date.
    		UserGuideStore.setHasUserRefresh(false);

    		 // The habit sent in the message is removed from the adapter's data, and the list is
    		 // redrawn.
    		 adapter.getData().remove(myHabit);
    		 adapter.notifyDataSetChanged();
    		
    		break;
    	}
    	case MSG_QUIT_HABIT_FAILED:{
    		mLoadingDialog.dismiss();
    		Tool.showToast(getString(R.string.delete_failed));
    		break;
    	}
    	}
	}
	
	private void deleteHabbit(final MyHabit habit){
		 //退出习惯需要传入id
        long habitId = habit.getId();
        HabitAPI.quitHabit(habitId, new RequestResultListener() {

            @Override
            public void requestSuccess(String result) {
                // Only the success flag of the parsed reply is used. Success sends the habit with
                // the message so the handler knows which one to remove.
                boolean isSucc = HabitAPI.parse(result, null, null).mFlag;
                if (isSucc) {
                    // 退出习惯成功
                	sendMessageToPage(MSG_QUIT_HABIT_OK, habit);
                } else {
                	// 退出习惯失败
                	sendMessageToPage(MSG_QUIT_HABIT_FAILED);
                }
            }

            @Override
            public void requestError(VolleyError error) {
            	// A network error is handled the same way as a reply whose flag is false.
            	sendMessageToPage(MSG_QUIT_HABIT_FAILED);
            }

        }, TAG);
        // The dialog is shown once the request has been started. It stays up until one of the two
        // messages arrives.
        mLoadingDialog.show();
	}
}
