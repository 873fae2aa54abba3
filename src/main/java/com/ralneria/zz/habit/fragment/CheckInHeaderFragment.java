/*
 * Shows one check-in page for a habit and lets the user check in, cancel a check-in or record a
 * note from it. newInstance hands in a CheckIns, which onCreate reads back; ButterKnife binds
 * mCheckInPerPageLayout, and onActivityCreated then draws the UI and sets the click listener for
 * the current check-in state. A tap sends a check-in or asks to cancel one through CheckInAPI. A
 * successful check-in runs the page animation with this fragment as its listener; when it ends,
 * the header layout animates and RecordNoteFragmentActivity opens. Its result comes back in
 * onActivityResult, which uploads the note through MindNoteAPI, stores failed uploads with
 * FailMindOption and reports state changes to other screens as EventBus sticky events.
 */
package com.ralneria.zz.habit.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.sina.weibo.SinaWeibo;

import com.android.volley.VolleyError;
import com.ralneria.zz.R;
import com.ralneria.zz.ZZApplication;
import com.ralneria.zz.activity.checkin.RecordNoteFragmentActivity;
import com.ralneria.zz.api.CheckInAPI;
import com.ralneria.zz.api.MindNoteAPI;
import com.ralneria.zz.db.entity.LpFailNotes;
import com.ralneria.zz.db.option.FailMindOption;
import com.ralneria.zz.entity.ZZUser;
import com.ralneria.zz.entity.checkin.CheckIns;
import com.ralneria.zz.entity.mindnote.MindNote;
import com.ralneria.zz.event.AddNewNoteFailEvent;
import com.ralneria.zz.event.CanceCheckInEvent;
import com.ralneria.zz.event.CheckInSuccEvent;
import com.ralneria.zz.event.ControlIfCanPullEvent;
import com.ralneria.zz.event.RePostNoteSuccEvent;
import com.ralneria.zz.event.RecordWithContentEvent;
import com.ralneria.zz.event.SetHabitCheckInStatusEvent;
import com.ralneria.zz.habit.page.RecordNotePage2;
import com.ralneria.zz.localstore.StaticDataStore;
import com.ralneria.zz.localstore.UserGuideStore;
import com.ralneria.zz.networks.RequestResultListener;
import com.ralneria.zz.networks.VolleyErrorHelper;
import com.ralneria.zz.page.checkin.CheckInParams;
import com.ralneria.zz.uiframework.widget.BaseDialog;
import com.ralneria.zz.uiframework.widget.TextViewDialog;
import com.ralneria.zz.util.DataBean;
import com.ralneria.zz.util.FileTool;
import com.ralneria.zz.util.Tool;
import com.ralneria.zz.util.ZZTool;
import com.ralneria.zz.widget.view.CheckInHeaderLayout;
import com.ralneria.zz.widget.view.CheckInPerPageLayout;
import com.nineoldandroids.animation.Animator;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import jp.co.cyberagent.android.gpuimage.sample.CropImageData;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The animation listener role serves the animation that checkIn passes to endCheckInWithSucc; only
 * onAnimationEnd does any work.
 */
public class CheckInHeaderFragment extends Fragment implements Animator.AnimatorListener{
    private static final String TAG = "CheckInHeaderFragment";
    private CheckInHeaderLayout mCheckInHeaderLayout;
    /**
     * Check-in state codes: 0 not checked in, 1 checked in without content, 2 checked in with a
     * note or image. They match CheckIns.getIsCheckIn, refreshCheckInStatus writes them back, and
     * the click handler expects the button's tag to hold one of them.
     */
    public static final int STATUS_CHECK_IN_WITHOUT_CONTENT = 1;
    /**
     * Both flags start false, so a tap on the check-in image does nothing until
     * setCheckAndContract(true, …) is called.
     */
    private boolean isCanCheck=false;
    private boolean isContract=false;
    public void setCheckAndContract(boolean isCheck,boolean contract){
        this.isCanCheck=isCheck;
        this.isContract=contract;
    }

    /**
     * Used both as the argument key in newInstance and as the Intent extra key that carries
     * mCheckIns to RecordNoteFragmentActivity.
     */
    private static final String KEY_CHECK_IN = "check_ins";
    @BindView(R.id.layout_checkin_per) CheckInPerPageLayout mCheckInPerPageLayout;
    private Unbinder mUnbinder;
    private CheckIns mCheckIns;
    /**
     * Set from the "data" extra in onActivityResult and stays null when no image was picked.
     * addNote and its upload callbacks read this field rather than a copy, so they see whatever
     * the latest result stored.
     */
    private CropImageData mCropImageData;
    private View.OnClickListener mListener;
    private static final String KEY_ANIM_LAYOUT="anim_layout";

    private static final int STATUS_NOT_CHECK_IN = 0;
    private static final int STARUS_CHECKIN_WITH_CONTENT = 2;


    /**
     * The CheckIns goes into the arguments Bundle rather than a field, so it is restored when the
     * system recreates the fragment through the public no-argument constructor.
     */
    public static CheckInHeaderFragment newInstance(CheckIns checkIns){
        Bundle args=new Bundle();
        args.putParcelable(KEY_CHECK_IN, checkIns);
        CheckInHeaderFragment fragment=new CheckInHeaderFragment();
        fragment.setArguments(args);
        return fragment;
    }
    public CheckInHeaderFragment(){

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment must have been created through newInstance; otherwise getArguments returns
        // null and this line throws.
        mCheckIns = getArguments().getParcelable(KEY_CHECK_IN);
        // One listener serves both the check-in image and the record text. setCheckStatusListener
        // attaches it for each state.
        mListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.image_check_in:
                                // Checks run in this order: clickable flag, then network, then the
                                // isCanCheck gate, then the contract mode that redirects to
                                // contract check-in with a toast. Only after all of these does the
                                // tag decide between check-in and cancel.
                                if(mCheckIns.isClickable() == 0){
                                    Tool.showToast(getString(R.string.hint_forbid_checkin));
                                }
                                else
                                {
                                    if(!Tool.isNetworkConnect()){
                                        Tool.showToast(getString(R.string.load_failed_network));
                                    }else{
                                        if(isCanCheck){
                                            if(isContract){
                                                Tool.showToast("契约期间，请进入右上角契约打卡");
                                            }else {
                                                // The tag must be an Integer set on the view; a
                                                // missing tag makes the unboxing throw
                                                // NullPointerException.
                                                int status = (Integer) v.getTag();
                                                if (status == STATUS_NOT_CHECK_IN) {
                                                    // A page for today checks in at the current epoch
                                                    // second. Any other day uses getOffsetTimeMill,
                                                    // which keeps that page's date but takes the current
                                                    // clock time. The spinner starts before the request,
                                                    // so checkIn's callbacks must end it.
                                                    if (mCheckIns.getIsToday() == 1) {
                                                        mCheckInPerPageLayout.startCheckIn();
                                                        checkIn(System.currentTimeMillis() / 1000L, true);
                                                    } else {
                                                        mCheckInPerPageLayout.startCheckIn();
                                                        checkIn(getOffsetTimeMill(), false);
                                                    }
                                                } else if (status == STATUS_CHECK_IN_WITHOUT_CONTENT
                                                        || status == STARUS_CHECKIN_WITH_CONTENT) {
                                                    // States 1 and 2 both lead to the cancel dialog.
                                                    // isCurrentDay is carried through to
                                                    // SetHabitCheckInStatusEvent.
                                                    if (mCheckIns.getIsToday() == 1) {
                                                        cancelCheckIn(true);
                                                    } else {
                                                        cancelCheckIn(false);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }

                        break;
                    // The record text opens the note screen straight away, with no animation and
                    // no state checks.
                    case R.id.tv_checkin_record:
                        startRecordActivity();
                        break;
                    default:
                        break;
                }
            }
        };
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View root= inflater.inflate(R.layout.fragment_check_in_per,container,false);
        return root;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding happens here so that mCheckInPerPageLayout is set before onActivityCreated calls
        // initView, which dereferences it.
        mUnbinder= ButterKnife.bind(this,view);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();

        initOthers();

    }

    @Override
    public void onResume() {
        super.onResume();

        // onResume runs on every return to the foreground. EventBus throws if the same subscriber
        // registers twice, so the check is needed.
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }

    }

    @Override
    public void onDestroy() {
        // Unregistering happens only in onDestroy, so events still arrive after onDestroyView has
        // cleared the bound view; refreshCheckInStatus handles that null view.
        EventBus.getDefault().unregister(this);
        // This clears every sticky event on the default bus, including ones posted by other
        // screens, not only those this fragment posted.
        EventBus.getDefault().removeAllStickyEvents();
        super.onDestroy();
    }
    /**
     * Because the subscription is sticky, the last RePostNoteSuccEvent is also delivered at
     * registration. Only an event for this page's check-in id changes the state to 2.
     */
    @Subscribe(sticky = true,threadMode = ThreadMode.POSTING)
    public void rePostNoteSucc(RePostNoteSuccEvent event){
        if(event.getCheckInId()==mCheckIns.getCheckInId()){
            refreshCheckInStatus(STARUS_CHECKIN_WITH_CONTENT);
        }
    }
    /**
     * Same sticky matching by check-in id as rePostNoteSucc, but the id comes from the CheckIns
     * carried in the event.
     */
    @Subscribe(sticky = true,threadMode = ThreadMode.POSTING)
    public void recordWithContent(RecordWithContentEvent event){
        CheckIns checkIns=event.getCheckIns();
        if(mCheckIns.getCheckInId()==checkIns.getCheckInId()){
            refreshCheckInStatus(STARUS_CHECKIN_WITH_CONTENT);
        }
    }

    public CheckIns getCheckIns(){
        return mCheckIns;
    }

    /**
     * 取消打卡
     */
    private void cancelCheckIn(final boolean isCurrentDay) {
        // Only the dialog's right button sends the request; the left button just dismisses. On a
        // successful reply the page drops to state 0 and the events are posted. The hold count
        // goes down by one only after CanceCheckInEvent has captured the old count. Finally,
        // stored failed notes for this check-in are cleared.
        new TextViewDialog(getContext()).setContentText(R.string.hint_cancel_checkin)
        .setTitleText(R.string.cancel_checkin)
        .setRightBtnText(R.string.ok)
        .setLeftBtnText(R.string.present_no)
        .setRightBtnClickListener(new BaseDialog.OnBtnClickListener() {
            @Override
            public void onClick() {
                //提交取消打卡请求
                CheckInAPI.cancelCheckIn(mCheckIns.getCheckInId(),
                        mCheckIns.getHabitId(), new RequestResultListener() {
                            @Override
                            public void requestSuccess(String json) {
                                DataBean bean=CheckInAPI.parse(json,null,null);
                                boolean isSucc=bean.mFlag;
                                if(isSucc){
                                    refreshCheckInStatus(STATUS_NOT_CHECK_IN);
                                    // getHoldCount is read here, before the decrement two
                                    // statements later. The event therefore carries the count as
                                    // it was while the check-in existed.
                                    EventBus.getDefault().postSticky(new CanceCheckInEvent(mCheckIns.getHoldCount(),
                                            mCheckIns.getCheckInTime()));
                                    EventBus.getDefault().postSticky(
                                            new SetHabitCheckInStatusEvent(false, 0, mCheckIns.getHabitId(), isCurrentDay));
                                    mCheckIns.setHoldCount(mCheckIns.getHoldCount() - 1);
                                    Tool.showToast(getString(R.string.cancel_checkin_succ));
                                    // 清除该打卡的失败记录
                                    FailMindOption.getInstance().clearByCheck(ZZUser.getMe().getId(), mCheckIns.getCheckInId());
                                }else {
                                    isDataError();
                                }
                            }

                            @Override
                            public void requestError(VolleyError e) {
                                isDataError();
                            }
                        },"CheckInHeaderFragment");
            }
        })
        .show();
    }

    /**
     * Shared failure path for cancel and check-in. It tells a lost network apart from any other
     * error by checking connectivity again at reply time.
     */
    private void isDataError(){
        // A reply can arrive after the fragment is detached, when getString would throw.
        if (!isAdded()) {
            return;
        }
        if (!Tool.isNetworkConnect()) {
            Tool.showToast(getString(R.string.load_failed_network));
        } else {
            Tool.showToast("发生错误，操作失败...");
        }

    }

    /**
     * On success the server's check-in time and id replace the local ones and the hold count goes
     * up by one. This happens before the end animation, so the record screen opened later receives
     * the new id. A reply flagged as failed, or with no CheckIns in it, only shows a toast.
     */
    private void checkIn(long time, final boolean isCurrentDay) { //time是打卡的时间
        CheckInAPI.checkIn(mCheckIns.getHabitId(), time,
                new RequestResultListener() {
            @Override
            public void requestSuccess(String json) {
                DataBean bean= CheckInAPI.parseCheckIn(json);
                if(bean.mFlag) {
                    CheckIns checkIns = (CheckIns) bean.mData;
                    if (checkIns != null) {
                        mCheckIns.setCheckInTime(checkIns.getCheckInTime());//新的打卡时间
                        mCheckIns.setHoldCount(mCheckIns.getHoldCount() + 1);
                        mCheckIns.setCheckInId(checkIns.getCheckInId());//checkin的ID

                        // Passing this fragment as the listener is what later leads to
                        // onAnimationEnd and the record screen.
                        mCheckInPerPageLayout.endCheckInWithSucc(CheckInHeaderFragment.this);
                        // The time sent is the server's check-in time, not the one this request
                        // used.
                        EventBus.getDefault().postSticky(
                                new SetHabitCheckInStatusEvent(true, checkIns.getCheckInTime(), mCheckIns.getHabitId(), isCurrentDay));

                    } else {
                        Tool.showToast("错误，请重试...");
                    }
                }else{
                    Tool.showToast("错误，请重试...");
                }
            }

            // Runs for transport failures only. Replies that arrive but are flagged as failed go
            // through requestSuccess instead.
            @Override
            public void requestError(VolleyError e) {
                // Ends the check-in animation started before the request and lets the pager pull again.
                if (mCheckInPerPageLayout != null) {
                    mCheckInPerPageLayout.setGreenRingImageVisibility(View.GONE);
                }
                EventBus.getDefault().post(new ControlIfCanPullEvent(true));
                isDataError();
            }
        },"CheckInHeaderFragment");

    }

    /**
     * Needs both mCheckIns from onCreate and the bound view from onViewCreated, which is why it
     * runs in onActivityCreated.
     */
    private void initView() {
        //设置打卡日期
        mCheckInPerPageLayout.setCheckInDate(ZZTool.getMonthAndDay(mCheckIns.getCheckInTime(), false));
        //设置打卡是否完成
        setCheckStatusUI();
        //设置打卡按钮点击事件
        setCheckStatusListener();
    }

    /**
     * Any value other than 0 or 1 shows the with-content UI. For example, isCheckIn 3 shows it,
     * while setCheckStatusListener attaches no listener for 3.
     */
    private void setCheckStatusUI(){
        int isCheckIn = mCheckIns.getIsCheckIn();
        if (isCheckIn == 0) {
            mCheckInPerPageLayout.setNotCheckInUI(STATUS_NOT_CHECK_IN);
        } else if (isCheckIn == 1) {
            mCheckInPerPageLayout.setCheckInWithoutContentUI(STATUS_CHECK_IN_WITHOUT_CONTENT);
        } else {
            mCheckInPerPageLayout.setOnCheckInWithContentUI(STARUS_CHECKIN_WITH_CONTENT);
        }
    }
    /**
     * The listener is attached through the state-specific setter, so it has to be attached again
     * whenever the state changes, as refreshCheckInStatus does.
     */
    private void setCheckStatusListener() {
        int isCheckIn = mCheckIns.getIsCheckIn();
        if (isCheckIn == 0) {
            //not checkin
            mCheckInPerPageLayout.setNotCheckInListener(mListener);
        } else if (isCheckIn == 1) {
            //check in, not write
            mCheckInPerPageLayout.setCheckInWithoutContentListener(mListener);
        } else if(isCheckIn==2){
            //check in, and has write
            mCheckInPerPageLayout.setOnCheckInWithContentListener(mListener);
        }
    }

    private void initOthers() {


    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mUnbinder.unbind();
    }

    // 打卡日期配上当前的时间，以秒返回并写回 mCheckIns
    private long getOffsetTimeMill(){
        // Example: a page for the third day of a month, tapped at 14:25:37, gives that third day
        // at 14:25 with the seconds and milliseconds of now. The hour and minute sets below write
        // back the values the calendar already had, so only the date changes.
        long checkInTime= mCheckIns.getCheckInTime();
        Calendar calendar = ZZTool.calendar(checkInTime);
        int year=calendar.get(Calendar.YEAR);
        int month=calendar.get(Calendar.MONTH);
        int day=calendar.get(Calendar.DAY_OF_MONTH);

        Calendar c = Calendar.getInstance(TimeZone.getDefault());
        c.set(Calendar.YEAR,year);
        c.set(Calendar.MONTH,month);
        c.set(Calendar.DATE,day);
        c.set(Calendar.HOUR_OF_DAY,c.get(Calendar.HOUR_OF_DAY));
        c.set(Calendar.MINUTE,c.get(Calendar.MINUTE));
        // Integer division by 1000 drops the milliseconds, giving whole epoch seconds like those
        // in checkIn's other branch.
        long offsetTime=c.getTime().getTime()/1000;
        mCheckIns.setCheckInTime(offsetTime);
        return offsetTime;
    }
    /**
     * Must be called before a check-in animation ends. Otherwise onAnimationEnd shows an error
     * toast and returns without opening the record screen.
     */
    public void  setAnimLayout(CheckInHeaderLayout checkInHeaderLayout){
        this.mCheckInHeaderLayout=checkInHeaderLayout;
    }
    @Override
    public void onAnimationStart(Animator animation) {

    }

    /**
     * Switches the page to the checked-in image and hides the green ring. It then plays the header
     * layout animation; when that finishes, pulling is allowed again and the record screen opens.
     */
    @Override
    public void onAnimationEnd(Animator animation) {
        if(mCheckInHeaderLayout==null){
            Tool.showToast("签到发生错误，请返回重试");
            return;
        }
        mCheckInPerPageLayout.setGreenRingImageVisibility(View.GONE);
        mCheckInPerPageLayout.setCheckInImageBitmap(R.drawable.check_in);
        if(mCheckInHeaderLayout!=null){
            mCheckInHeaderLayout.startLayoutAnim(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    EventBus.getDefault().post(new ControlIfCanPullEvent(true));
                    startRecordActivity();
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        }else {
            mCheckInPerPageLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startRecordActivity();
                }
            },320+360L);
        }
    }

    @Override
    public void onAnimationCancel(Animator animation) {

    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }
    /**
     * Guarded by isAdded because animation callbacks and delayed runnables can fire after the
     * fragment is detached. The request code is matched again in onActivityResult.
     */
    public void startRecordActivity() {
        if(isAdded()) {
            Intent intent = new Intent(ZZApplication.getContext(), RecordNoteFragmentActivity.class);
            intent.putExtra(KEY_CHECK_IN, mCheckIns);
            startActivityForResult(intent, RecordNotePage2.RECORD_REQUEST_CODE);
            getActivity().overridePendingTransition(android.R.anim.fade_in , android.R.anim.fade_out);//进入和退出不闪屏
        }
    }

    /**
     * The header animation layout is hidden for every result, before any filtering. Results with
     * another request code, with no data or with no check_in_params extra are then ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(mCheckInHeaderLayout!=null)
            mCheckInHeaderLayout.setAnimLayoutVisibility(View.GONE);

        if (requestCode != RecordNotePage2.RECORD_REQUEST_CODE) {
            return;

        }
        if (data == null) {
            return;
        }

        mCropImageData = data.getParcelableExtra("data");
        CheckInParams cip=data.getParcelableExtra("check_in_params");
        if(cip==null)return;

        // A habit id of 0 in the params falls back to this page's habit. If the note is empty and
        // there is no image, the page becomes state 1 and nothing is uploaded.
        if(resultCode == RecordNotePage2.RECORD_RESULT_CODE_ADD_NOTE_SUCC ){
            //record回写了东西

            try {
                long habitId = 0;
                if (cip.getHabitId() == 0) {
                    habitId = mCheckIns.getHabitId();
                } else {
                    habitId = cip.getHabitId();
                }


                String note = cip.getNote();
                if (TextUtils.isEmpty(note) && mCropImageData == null) {
                    refreshCheckInStatus(STATUS_CHECK_IN_WITHOUT_CONTENT);
                    return;
                }
                // The new note gets id 0 and the check-in time of this page. The image path fills
                // both picture fields, and the crop path is null when no image was cropped.
                MindNote mindNote = MindNote.toMindNote(0, cip.getCheckInId(),ZZUser.getMe().getId(),
                        habitId, cip.getNote(), cip.getImgPath(),
                    cip.getImgPath(), mCheckIns.getCheckInTime(), 0, 0,mCropImageData==null?null:mCropImageData.getCropPath());

                // Privacy 0 posts the local note at once. Values 1 and 2 only show a visibility
                // toast, and any other value does neither.
                if(mCheckIns.getPrivacy()==0){
                    EventBus.getDefault().postSticky(new CheckInSuccEvent(mindNote,true,mCheckIns.getCheckInTime()));
                }else if(mCheckIns.getPrivacy()==1){
                    Toast.makeText(getContext(),"该条记录仅对好友可见", Toast.LENGTH_LONG).show();
                }else if(mCheckIns.getPrivacy()==2){
                    Toast.makeText(getContext(), "该条记录仅对自己可见", Toast.LENGTH_LONG).show();
                }

                refreshCheckInStatus(STARUS_CHECKIN_WITH_CONTENT);//记录已经打卡

                // addNote reads this list by position: 0 is the note as a string, 1 the hold count
                // as Integer, 2 the sync flag, where 1 means share to Weibo. Changing the order
                // breaks the casts there.
                List<Object> listParams=new ArrayList<Object>();
                listParams.add(mindNote.toString());
                listParams.add(mCheckIns.getHoldCount());
                listParams.add(cip.getCheckInSync());

                addNote(listParams);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }else if(resultCode==RecordNotePage2.RECORD_RESULT_CODE_ADD_NOTE_FAILED){
            //record 跳过记录
            EventBus.getDefault().postSticky(new CheckInSuccEvent(null,true,mCheckIns.getCheckInTime()));
            refreshCheckInStatus(STATUS_CHECK_IN_WITHOUT_CONTENT);




        }
    }
    /**
     * When there is no crop data, or its original path is empty, the upload sends no file and all
     * crop values are 0. The current edit in StaticDataStore is cleared before the request goes
     * out.
     */
    private void addNote(final List<Object> list) {
        final MindNote mindNote = MindNote.fromString((String)list.get(0));
        int startPosX=0;
        int startPosY=0;
        int cropWidth=0;
        int cropHeight=0;
        File cZZSmallFile=null;
        if (mCropImageData != null) {
            String opath=mCropImageData.getOrgPath();
            startPosX = mCropImageData.getStartPosX();
            startPosY = mCropImageData.getStartPosY();
            cropWidth = mCropImageData.getCropWidth();
            cropHeight = mCropImageData.getCropHeight();
            if(TextUtils.isEmpty(opath)){
            }else{
                cZZSmallFile=new File(opath);
            }
        }
        final File mImageCompressFile=cZZSmallFile;
        StaticDataStore.setCurrent_Edit("");
        MindNoteAPI.addNote(mindNote.getHabitId(), mindNote.getCheckInId(),
                mindNote.getNote(), mImageCompressFile, startPosX, startPosY, cropWidth, cropHeight, new RequestResultListener() {
                    @Override
                    public void requestSuccess(String json) {
                        // After a successful upload the temporary images are deleted, and each
                        // deletion is followed by a media scan of that path. An uncropped image is
                        // kept, and the original is deleted only after the cropped file has been
                        // handled.
                        DataBean bean = MindNoteAPI.oParse(json, "check_in");
                        if (bean.mFlag) {
                            recordSuccess(bean, (Integer) list.get(2) == 1);
                            try {
                                    if (mCropImageData == null) {
                                        if (mImageCompressFile.exists()) {
                                            mImageCompressFile.delete();
                                            //更新MediaStore
                                            FileTool.requestScanFileForAdd(getContext(), mImageCompressFile.getPath());
                                        }
                                        return;
                                    }

                                    if (!mCropImageData.isCrop()) {
                                        return;
                                    }
                                    //被截取后的图片
                                    File cZZSmallFile = new File(mCropImageData.getCropPath());

                                    if (cZZSmallFile.exists()) {
                                        cZZSmallFile.delete();
                                        //更新MediaStore
                                        FileTool.requestScanFileForAdd(getContext(), mCropImageData.getCropPath());
                                    }

                            } catch (Exception e) {
                                // If handling the cropped file throws, this return also skips
                                // deleting the original.
                                e.printStackTrace();
                                return;
                            }
                            //被压缩的原图
                            try {
                                File mOpOringinalFile = new File(mCropImageData.getOrgPath());
                                if (mOpOringinalFile.exists()) {
                                    mOpOringinalFile.delete();
                                    FileTool.requestScanFileForAdd(getContext(), mCropImageData.getOrgPath());
                                }

                            } catch (Exception e) {

                            }

                        }
                        else {
                            try {
                                // Status 13100 is only reported, with an empty detail, and is not
                                // stored for retry. Any other failure status is saved as a failed
                                // note with its hold count and sync flag, then reported with the
                                // check-in id joined to the habit name.
                                if (bean.mStatus == 13100) {
                                    MindNoteAPI.sendErrorMsg(bean.mStatus, bean.mInfo, "","CheckInHeaderFragment");
                                    return;
                                } else {
                                    FailMindOption.getInstance().save(new LpFailNotes(ZZUser.getMe().getId(), mindNote.getHabitId(),mindNote.getCheckInId(), (Integer) list.get(1), mindNote.toString(),
                                            mCheckIns.getHabitName(), (Integer) list.get(2),
                                            0, mindNote.getAddTime()));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            try {
                                MindNoteAPI.sendErrorMsg(bean.mStatus, bean.mInfo, mindNote.getCheckInId() + mCheckIns.getHabitName(),"CheckInHeaderFragment");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }


                    // Transport failure: the note is saved for retry, recordError posts the
                    // failed-note count, and the error is reported with code 5001 and the Volley
                    // message.
                    @Override
                    public void requestError(VolleyError e) {
                        try {
                            FailMindOption.getInstance().save(new LpFailNotes(ZZUser.getMe().getId(), mindNote.getHabitId(),mindNote.getCheckInId(), (Integer) list.get(1), mindNote.toString(),
                                    mCheckIns.getHabitName(), (Integer) list.get(2),
                                    0, mindNote.getAddTime()));
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                        recordError();

                        if (e != null) {
                            MindNoteAPI.sendErrorMsg(5001, "请求出错", VolleyErrorHelper.getMessage(e, ZZApplication.getContext()),"CheckInHeaderFragment");
                        }
                    }
                });


    }
    public void recordError() {
        getSendFailNotes();
    }
    /**
     * An empty habit name skips the lookup. Otherwise the count covers every stored failed note
     * for this user and habit, not only this check-in, and an event is posted only when there is
     * at least one.
     */
    public void getSendFailNotes(){
        List<LpFailNotes> list=null;
        if(TextUtils.isEmpty(mCheckIns.getHabitName())){
            list=null;
        }else{list=FailMindOption.getInstance().find(ZZUser.getMe().getId(), mCheckIns.getHabitId() );}

        if(list!=null && list.size() > 0){
            EventBus.getDefault().post(new AddNewNoteFailEvent(mCheckIns.getHabitId(), list.size()));
        }
    }

    /**
     * bean.mData must be a JSONObject. The share and the privacy-0 event both use the note as the
     * server returned it, and the event carries time 0 with a false flag, unlike the local event
     * in onActivityResult.
     */
    private void recordSuccess(DataBean bean, boolean isShare) {
        UserGuideStore.setHasUserRefresh(false);

        JSONObject jo = (JSONObject) bean.mData;
        if (!jo.isNull("mind_note")) {
            try {
                JSONObject mjo = jo.getJSONObject("mind_note");
                MindNote mindNote=new MindNote(mjo);
                // 分享到新浪微博
                if (isShare) {
                    showShare(SinaWeibo.NAME, mindNote, mCheckIns.getHoldCount(), mCheckIns.getHabitName());
                }
                if(mCheckIns.getPrivacy()==0){
                    EventBus.getDefault().postSticky(new CheckInSuccEvent(mindNote,false,0));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * 构造分享内容
     */
    protected synchronized void showShare(String platform, MindNote mMindNote, int keepDay, String habitName) {
        // Title, site and text all use the same string: the habit name, the kept-day count, the
        // note and the share link, separated by newlines. An empty small picture falls back to a
        // default image, and an empty link falls back to a default site. Silent mode sends with no
        // share UI, and an analytics event is logged after the share is started.
        ShareSDK.initSDK(getContext());
        OnekeyShare oks = new OnekeyShare();
        oks.disableSSOWhenAuthorize();
        String mShareUrl = (mMindNote == null) ? null : "http://api.habit.example/v2.php/Share/detail?u=" + mMindNote.getUserId() + "&h="
                + mMindNote.getHabitId() + "&mi=" + mMindNote.getId() + "&t=" + mMindNote.getAddTime() + "&ut="
                + ZZUser.getMe().getRegisterTime();

        String text = "#种子习惯#坚持「" + habitName + "」第" + keepDay
                + "天！\n" + mMindNote.getNote() + "\n" + mShareUrl;

        String mShareImgUrl = TextUtils.isEmpty(mMindNote.getPicSmall()) ? "http://203.0.113.10/public/uploads/share/app.png" : mMindNote.getPicSmall();
        String title = text;
        String site = title;
        String siteUrl = TextUtils.isEmpty(mShareUrl) ? "http://habit.example" : mShareUrl;
        String titleUrl = siteUrl;
        oks.setTitle(title);
        oks.setTitleUrl(titleUrl);
        oks.setUrl(siteUrl);
        oks.setSite(site);
        oks.setText(text);
        oks.setSiteUrl(siteUrl);

        oks.setImageUrl(mShareImgUrl);

        oks.setSilent(true); // 后台分享,隐藏掉ShareSDKUI
        if (null != platform) {
            oks.setPlatform(platform);
        }
        oks.show(ZZApplication.getContext());

        MobclickAgent.onEvent(getContext(), "STAT_CHECKIN_SHARE_WEIBO");
    }

    /**
     * The status is written into mCheckIns before the null check, so the model stays correct after
     * onDestroyView. The UI and listener are refreshed only while the view is still bound.
     */
    public void refreshCheckInStatus(int status){
        mCheckIns.setIsCheckIn(status);
        if (mCheckInPerPageLayout == null) {
            return;
        }
        setCheckStatusUI();
        setCheckStatusListener();
    }
    /**
     * The cast needs an attached fragment, because getActivity returns null after detach.
     */
    public ZZApplication getApplication() {
        return (ZZApplication) getActivity().getApplication();
    }

}
