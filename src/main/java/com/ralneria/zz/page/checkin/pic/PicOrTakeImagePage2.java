/*
 * Lets the user pick one device picture, or take a new one, and hands the choice back to the
 * calling Activity as a CropImageData extra. initOthers scans the MediaStore on a worker thread
 * into a newest-first path list and one FolderBean per parent folder. mHandler then fills a grid,
 * with a camera tile first, and a folder drop-down list, with an all-pictures row first. Tapping
 * the title arrow slides the folder list in or out; choosing a folder lists its files on another
 * thread and delivers them through the page message to handleMessage. A plain tap returns the
 * picture at once, while a long press or a camera shot goes through ActivityGallery first and
 * onActivityResult forwards its result.
 */
package com.ralneria.zz.page.checkin.pic;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralneria.zz.R;
import com.ralneria.zz.localstore.UserGuideStore;
import com.ralneria.zz.uiframework.page.BasePage;
import com.ralneria.zz.uiframework.template.BaseTemplate;
import com.ralneria.zz.uiframework.template.TitleBannerTemplate;
import com.ralneria.zz.uiframework.widget.LoadingDialog;
import com.ralneria.zz.util.OutBean;
import com.ralneria.zz.util.Tool;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.regex.PatternSyntaxException;

import jp.co.cyberagent.android.gpuimage.sample.CropImageData;

/**
 * <br/>功能简述:图片获取页面
 */
public class PicOrTakeImagePage2 extends BasePage implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * What the scan thread sends to mHandler once mAllImgPaths and mFolderBeans are filled; any
     * other value only dismisses the loading dialog without binding adapters.
     */
    protected static final int DATA_LOADED = 0x110;
    /**
     * Extra set to false on the Intent a plain grid tap returns; KEY_GET_PIC_FROM_IMAGEPAGE below
     * is set to true on that same Intent.
     */
    public static final String KEY_STORE = "key_store";
    public static final String KEY_GET_PIC_FROM_IMAGEPAGE = "key_get_pic_from_imagepage";
    /**
     * Request codes told apart in onActivityResult: 3 for the camera launched from the grid's
     * first cell, 4 for ActivityGallery opened by a long press or after a camera shot.
     */
    public static final int CODE_FOR_TAKE_PIC = 3;
    public static final int CODE_FOR_EDIT_PIC = 4;

    /**
     * TYPE_ONE and TYPE_TWO are the two values of showStyle; they pick the list a grid tap or long
     * press reads its path from.
     */
    public static final int TYPE_ONE = 0;//代表全部图片
    public static final int TYPE_TWO = 1;//代表目录

    /**
     * Set by onItemClick; until a folder row is chosen it keeps the int default 0, which is
     * TYPE_ONE, matching the grid first bound to mAllImgPaths.
     */
    private int showStyle;//用于区分全部图片和目录图片模式

    /**
     * Every non-empty DATA path from the scan, newest DATE_TAKEN first; filled on the scan thread
     * and read on the main thread only after DATA_LOADED arrives.
     */
    private List<String> mAllImgPaths = new ArrayList<String>();
    /**
     * One entry per distinct parent folder, in the order its newest picture appears in the scan;
     * entry i is drop-down list position i + 2 and ListViewAdapter row i + 1.
     */
    private List<FolderBean> mFolderBeans = new ArrayList<FolderBean>();
    /**
     * Folder being listed by onItemClick's worker thread; only that thread reads it.
     */
    private File mCurrentDir;
    /**
     * Image paths of the selected folder, replaced whole in handleMessage; grid taps read it when
     * showStyle is TYPE_TWO.
     */
    private List<String> mImgs = new ArrayList<String>();
    private ImageAdapter mImageAdapter;
    private ListViewAdapter mListViewAdapter;

    private GridView mGridView;
    private ListView mListView;
    private TextView mHeaderView;
    /**
     * True from the moment showTopListView starts until the hide slide ends, so the title arrow
     * toggles between opening and closing the folder list.
     */
    private boolean clickFlag;

    /**
     * Backdrop view behind the folder list: visible while the list is open, and a tap on it closes
     * the list.
     */
    private View mRootView;

    /**
     * Created and shown only when external storage is mounted; mHandler dismisses it when the scan
     * posts its message.
     */
    private LoadingDialog mLoadingDialog ;

    // 图片扫描完成后关闭加载框并显示数据
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // new Handler() binds to the Looper of the thread that constructs the page, so this
            // runs there and not on the scan thread, which lets adapters be set on the views here.
            mLoadingDialog.dismiss();
            if (msg.what == DATA_LOADED) {
                data2View();
            }
        }
    };

    private TitleBannerTemplate mTemplate;
    private String mTitleName;
    private Context mContext;


    /**
     * Keeps the Context for the adapters, the loading dialog and the scan's content resolver;
     * views are looked up later, in initView.
     */
    public PicOrTakeImagePage2(Context context){
        super(context);
        mContext = context;

    }

    /**
     * Binds the grid to the full path list and the drop-down to mFolderBeans; the item listener is
     * set only here, after the scan data exists.
     */
    private void data2View() {
        mImageAdapter = new ImageAdapter(mContext, mAllImgPaths);
        mGridView.setAdapter(mImageAdapter);
        mListView.setOnItemClickListener(this);
        mListViewAdapter = new ListViewAdapter();
        mListView.setAdapter(mListViewAdapter);
    }


    /**
     * The inflated layout must contain gv_content, lv and root_view, which initView looks up.
     */
    @Override
    public View createView() {
        return inflateView(R.layout.pic_activity_pick_or_take_image_activity, null);
    }


    /**
     * Dereferences mTemplate, so createTemplate must already have run. The folder list starts
     * hidden and gets a 10 dp white header view, which shifts every list position by one: the
     * all-pictures row is position 1 and folder i is position i + 2 in onItemClick.
     */
    @Override
    protected void initView() {
        super.initView();
        mGridView = (GridView) findViewById(R.id.gv_content);
        mTemplate.setTitleVisibility(View.VISIBLE);
        mTemplate.setTitleCenterIvVisibility(View.VISIBLE);
        mTemplate.setLayoutTitleIvListener(this);
        mListView = (ListView) findViewById(R.id.lv);
        mListView.setDivider(null);
        mListView.setVisibility(View.GONE);
        mHeaderView = new TextView(mContext);
        mHeaderView.setBackgroundColor(Color.WHITE);
        mHeaderView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Tool.dip2px(10)));
        mListView.addHeaderView(mHeaderView);
        mRootView = findViewById(R.id.root_view);
        mRootView.setOnClickListener(this);
        mListView.setBackgroundColor(Color.WHITE);
        mListView.setDividerHeight(0);
    }

    /**
     * 利用ContentProvider扫描手机中的图片，扫描在线程中运行
     */
    @Override
    protected void initOthers() {
        // Without mounted storage the method returns after a toast, no loading dialog is made and
        // no adapter is ever bound.
        super.initOthers();
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Tool.showToast("当前存储卡不可用");
            return;
        }
        mLoadingDialog = new LoadingDialog(mContext) ;
        mLoadingDialog.show();
        new Thread() {
            @Override
            public void run() {
                Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                ContentResolver mContentResolver =getActivity().getContentResolver();
                String[] projectionPhotos = {MediaStore.Images.Media._ID, MediaStore.Images.ImageColumns.BUCKET_ID,
                        MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
                        MediaStore.Images.ImageColumns.DATA,
                        MediaStore.Images.ImageColumns.DATE_TAKEN,
                        MediaStore.Images.ImageColumns.ORIENTATION,
                        MediaStore.Images.Media.DATA
                };
                // Ordered by DATE_TAKEN descending, so mAllImgPaths runs newest first and the
                // first path met in each folder is that folder's newest picture, which becomes its
                // cover.
                Cursor cursor = MediaStore.Images.Media.query(
                        mContext.getContentResolver(),
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        projectionPhotos,
                        "",
                        null,
                        MediaStore.Images.Media.DATE_TAKEN + " DESC");
                // Parent folder paths already seen; a folder gets one FolderBean however many of
                // its pictures the cursor returns.
                HashSet<String> mParentPathsList = new HashSet<String>();
                while (cursor.moveToNext()) {
                    String path = cursor.getString(cursor
                            .getColumnIndex(MediaStore.Images.Media.DATA));
                    if (TextUtils.isEmpty(path)) {
                        continue;
                    }
                    // Added before any folder check, so pictures whose folder is skipped below
                    // still show under all pictures.
                    mAllImgPaths.add(path);
                    File parentFile = new File(path).getParentFile();
                    if (parentFile == null) {
                        continue;
                    }
                    String parentPath = parentFile.getAbsolutePath();
                    if (mParentPathsList.contains(parentPath)) {
                        continue;
                    }
                    mParentPathsList.add(parentPath);
                    FolderBean folderBean = new FolderBean();
                    folderBean.setDir(parentPath);
                    folderBean.setFirstImgPath(path);
                    // An unreadable folder is not added to mFolderBeans, though its path stays in
                    // mParentPathsList so later rows from it are skipped too.
                    if (parentFile.list() == null) {
                        continue;
                    }
                    // The count comes from the folder's files on disk, not from cursor rows: a
                    // name passes when it ends in one of the listed extensions, matched
                    // case-sensitively, so a.jpg and b.PNG count as 2 while c.Gif counts as none.
                    int picSize = parentFile.list(new FilenameFilter() {
                        @Override
                        public boolean accept(File dir, String filename) {
                            if (filename.endsWith(".jpg")
                                    || filename.endsWith(".jpeg")
                                    || filename.endsWith(".png")
                                    || filename.endsWith(".bmp")
                                    || filename.endsWith(".gif")
                                    || filename.endsWith(".JPG")
                                    || filename.endsWith(".JPEG")
                                    || filename.endsWith(".PNG"))
                                return true;
                            return false;
                        }
                    }).length;
                    folderBean.setCount(picSize);
                    mFolderBeans.add(folderBean);
                }
                cursor.close();
                // Sent after the cursor is closed, so the main thread sees both lists complete.
                mHandler.sendEmptyMessage(DATA_LOADED);
            }
        }.start();
    }

    /**
     * True once the long-press counter kept by UserGuideStore reaches 7; until then the first
     * picture cell shows the guide text.
     */
    public boolean hasShowLongPressPic() {
        return UserGuideStore.getPressShowLongPressPicCount() >= 7;
    }

    /**
     * Shared OutBean holding the camera output path and the pick listener; fetched on each use
     * rather than kept in a field.
     */
    protected OutBean getOutBean(){
        return OutBean.getOutbeanInstance() ;
    }

    /**
     * The title arrow is made unclickable until the slide ends. The list slides from -410 dp to
     * -10 dp in 400 ms with a mild overshoot, and hideTopListView starts from that same -10 dp.
     */
    private void showTopListView() {
        mTemplate.setmLayoutTitleIvClickable(false);
        mListView.setVisibility(View.VISIBLE);
        ObjectAnimator animShow1 = ObjectAnimator.ofFloat(mListView, "translationY", -Tool.dip2px(410), Tool.dip2px(-10));
        animShow1.setInterpolator(new OvershootInterpolator(0.8f));
        animShow1.setDuration(400).start();
        clickFlag = true;
        mRootView.setVisibility(View.VISIBLE);
        mTemplate.setTitleCenterIvImg(R.drawable.arrow_up);
        animShow1.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator arg0) {
            }

            @Override
            public void onAnimationRepeat(Animator arg0) {
            }

            @Override
            public void onAnimationEnd(Animator arg0) {
                mTemplate.setmLayoutTitleIvClickable(true);
            }

            @Override
            public void onAnimationCancel(Animator arg0) {
            }
        });
    }

    /**
     * Two-step close: a 200 ms drop from -10 dp to 0, then after a 60 ms delay a 300 ms
     * accelerating slide up to -410 dp. While it runs the title arrow is disabled and the backdrop
     * consumes every touch; only the end of the second slide clears clickFlag, hides the backdrop
     * and hands touches back.
     */
    @SuppressWarnings("deprecation")
    private void hideTopListView() {
        mTemplate.setTitleCenterIvImg(R.drawable.arrow_down);
        mTemplate.setmLayoutTitleIvClickable(false);
        // Returning true swallows the backdrop's touches, so its click cannot call this method
        // again while the animation runs.
        mRootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        ObjectAnimator animHide1 = ObjectAnimator.ofFloat(mListView, "translationY", -Tool.dip2px(10), 0);
        animHide1.setDuration(200).start();
        animHide1.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator arg0) {

            }

            @Override
            public void onAnimationRepeat(Animator arg0) {
            }

            @Override
            public void onAnimationEnd(Animator arg0) {
                ObjectAnimator animHide1 = ObjectAnimator.ofFloat(mListView, "translationY", 0, -Tool.dip2px(410));
                animHide1.setStartDelay(60);
                animHide1.setDuration(300).start();
                animHide1.setInterpolator(new AccelerateInterpolator());
                animHide1.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator arg0) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator arg0) {
                    }

                    @Override
                    public void onAnimationEnd(Animator arg0) {
                        mTemplate.setmLayoutTitleIvClickable(true);
                        mRootView.setVisibility(View.GONE);
                        clickFlag = false;
                        // Returning false lets the backdrop's click reach onClick again the next
                        // time the list is open.
                        mRootView.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                return false;
                            }
                        });
                    }

                    @Override
                    public void onAnimationCancel(Animator arg0) {
                    }
                });
            }

            @Override
            public void onAnimationCancel(Animator arg0) {
            }
        });
    }

    /**
     * Builds the title bar whose center icon toggles the folder list; mTemplate set here is used
     * by initView and by both list animations.
     */
    @Override
    public BaseTemplate createTemplate() {
        mTitleName = "相机胶卷";
        mTemplate = new TitleBannerTemplate(getContext(), mTitleName);
        mTemplate.setLeftImgVisibility(View.GONE);
        mTemplate.setLeftText("取消");
        mTemplate.setTitleCenterIvVisibility(View.VISIBLE);
        return mTemplate;
    }

    /**
     * Handles the delayed message sent by onItemClick's folder thread; msg.obj must be the
     * List<String> built there.
     */
    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // A folder thread's new list becomes mImgs only here, on the main thread.
        mImgs = (List<String>) msg.obj;
        mImageAdapter = new ImageAdapter(mContext, mImgs);
        mGridView.setAdapter(mImageAdapter);
    }

    /**
     * The hide animation starts first in both cases. Position counts the header view: 1 is the
     * all-pictures row, bound at once; any higher position p selects mFolderBeans.get(p - 2),
     * whose files are read off the main thread. For example a tap on position 3 lists the second
     * folder.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        hideTopListView();
        if (position == 1) {
            showStyle = TYPE_ONE;
            mTemplate.setTitle("相机胶卷");
            mImageAdapter = new ImageAdapter(mContext, mAllImgPaths);
            mGridView.setAdapter(mImageAdapter);
        } else {
            showStyle = TYPE_TWO;
            mTemplate.setTitle(getPicDirName(position - 2));
            new Thread() {
                @Override
                public void run() {
                    // The folder index comes from the final position captured at click time, so a
                    // later click cannot change which folder this thread lists.
                    mCurrentDir = new File(mFolderBeans.get(position - 2)
                            .getDir());
                    // Folder files are sorted by modification time, newest first. Only names with
                    // an image extension are kept, in a new list of this folder's own.
                    List<File> mfiles = Arrays.asList(mCurrentDir.listFiles());
                    Collections.sort(mfiles, new FileComparator());
                    List<String> imgs = new ArrayList<String>();
                    for (File file : mfiles) {
                        String path = file.getAbsolutePath();
                        if (path.endsWith(".jpg") || path.endsWith(".png") || path.endsWith(".jpeg") || path.endsWith(".bmp") || path.endsWith(".gif") || path.endsWith(".JPG") || path.endsWith(".JPEG") || path.endsWith(".PNG")) {
                            imgs.add(path);
                        }
                    }
                    // The 560 ms delay equals the hide animation run by hideTopListView: 200 ms
                    // bounce, then a 60 ms start delay and a 300 ms slide. The BasePage message
                    // carries the list to handleMessage, which makes it mImgs and rebinds the grid.
                    sendMessageToPage(Message.obtain(null, 0, imgs), 560L);
                }
            }.start();
        }
    }


    /**
     * Shows the viewTrans overlay while a finger is down or moving on a cell and hides it on any
     * other action, such as up or cancel. Returning false leaves the event to the view, so click
     * and long-click listeners still fire.
     */
    public class OnTouchListenerWithHolder implements View.OnTouchListener {
        GridViewHolder holder;

        public OnTouchListenerWithHolder(GridViewHolder holder) {
            this.holder = holder;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    holder.viewTrans.setVisibility(View.VISIBLE);
                    break;
                case MotionEvent.ACTION_MOVE:
                    holder.viewTrans.setVisibility(View.VISIBLE);
                    break;
                default:
                    holder.viewTrans.setVisibility(View.GONE);
                    break;
            }
            return false;
        }

    }

    /**
     * The backdrop closes the list; the title arrow opens it when closed and closes it when open,
     * with clickFlag telling the two apart. An empty library shows a toast instead of opening the
     * list.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.root_view:
                hideTopListView();
                break;
            case R.id.layout_title_iv:
                if (!clickFlag) {
                    if (!mAllImgPaths.isEmpty()) {
                        showTopListView();
                    } else {
                        Tool.showToast("暂无本地图片");
                    }
                } else {
                    hideTopListView();
                }
                break;
        }
    }

    /**
     * Reads holder.position when the tap happens, so a recycled cell uses the index getView gave
     * it last.
     */
    private class OnclickListenerWithHolder implements View.OnClickListener {
        GridViewHolder holder;

        public OnclickListenerWithHolder(GridViewHolder holder) {
            this.holder = holder;
        }

        @Override
        public void onClick(View v) {
            // A data index, already one less than the grid position because of the camera tile.
            int position = holder.position;
            switch (v.getId()) {
                case R.id.iv_content:
                    //获取本地图片
                    Intent intent = new Intent();
                    intent.putExtra(KEY_GET_PIC_FROM_IMAGEPAGE, true);
                    intent.putExtra(KEY_STORE, false);
                    String path;
                    if (showStyle == TYPE_ONE) {
                        path = mAllImgPaths.get(position);
                    } else {
                        path = mImgs.get(position);
                    }
                    // Crop is false and both paths are the picked file, so the caller gets the
                    // original picture back with RESULT_OK and the page's Activity finishes.
                    CropImageData data = new CropImageData();
                    data.setCrop(false);
                    data.setCropPath(path);
                    data.setOrgPath(path);
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("data", data);
                    intent.putExtras(bundle);
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    getActivity().finish();

                    break;
            }
        }
    }

    /**
     * A long press sends the picture to ActivityGallery for editing instead of returning it; the
     * edited result comes back through onActivityResult as CODE_FOR_EDIT_PIC.
     */
    private class OnLongClickListenerWithHolder implements View.OnLongClickListener {

        GridViewHolder holder;

        public OnLongClickListenerWithHolder(GridViewHolder holder) {
            this.holder = holder;
        }

        @Override
        public boolean onLongClick(View v) {
            int position = holder.position;
            switch (v.getId()) {
                case R.id.iv_content:
                    String path;
                    if (showStyle == TYPE_ONE) {
                        path = Uri.parse(mAllImgPaths.get(position)).toString();
                    } else {
                        path = Uri.parse(mImgs.get(position)).toString();
                    }
                    // The counter stops at 7, the value at which hasShowLongPressPic turns true
                    // and the guide text stops showing.
                    int longPressCount = UserGuideStore.getPressShowLongPressPicCount();
                    if (longPressCount < 7) {
                        UserGuideStore.setShowLongPressPic(longPressCount + 1);
                    }
                    //进行裁剪操作
                    Intent intent = new Intent(getActivity(), ActivityGallery.class);
                    intent.putExtra("intput_path", path);
                    getActivity().startActivityForResult(intent, CODE_FOR_EDIT_PIC);

                    break;
            }
            // Returning true consumes the long press, so the cell's click listener does not also
            // return the picture.
            return true;
        }

    }

    /**
     * Orders newer files first: a file modified at 2000 against one at 1000 gives -1, so the 2000
     * file sorts ahead; equal times give 0.
     */
    private class FileComparator implements Comparator<File> {
        @Override
        public int compare(File lhs, File rhs) {
            return lhs.lastModified() == rhs.lastModified() ? 0 : lhs.lastModified() < rhs.lastModified() ? 1 : -1;
        }

    }

    /**
     * Takes index i into mFolderBeans, not a list position. Upper-cases the first character and
     * the character after the first underscore, so wei_xin becomes Wei_Xin. replaceFirst treats
     * the first character as a regex; if that throws PatternSyntaxException the first character
     * stays as it is.
     */
    private String getPicDirName(int i) {
        String name = mFolderBeans.get(i).getName();
        try {
            name = name.replaceFirst(name.substring(0, 1), name.substring(0, 1).toUpperCase());
        } catch (PatternSyntaxException pattex) {
            pattex.printStackTrace();
        }
        // Skipped when the underscore is the last character, since nothing follows it to
        // upper-case.
        if (name.contains("_")) {
            int underscoreIndex = name.indexOf("_");
            if (underscoreIndex != name.length() - 1) {
                name = name.replace(name.substring(underscoreIndex + 1, underscoreIndex + 2), name.substring(underscoreIndex + 1, underscoreIndex + 2).toUpperCase());
            }
        }
        return name;
    }

    /**
     * Both request codes are started from this page's Activity; other codes are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case CODE_FOR_TAKE_PIC:
                //从相机拍摄的
                if (resultCode == getActivity().RESULT_OK && !TextUtils.isEmpty(getOutBean().outFilePath)) {
                    try {
                        backupPicFromGallery(data.getData());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // If the output file exists the shot opens in ActivityGallery with
                    // key_delete_pic set; otherwise the pick listener is told of the failure and
                    // any exception from that call is ignored.
                    File f = new File(getOutBean().outFilePath);
                    if (f.exists()) {
                        Intent intent1 = new Intent(getActivity(), ActivityGallery.class);
                        intent1.putExtra("intput_path", getOutBean().outFilePath);
                        intent1.putExtra("key_delete_pic", true);
                        getActivity().startActivityForResult(intent1, CODE_FOR_EDIT_PIC);

                    } else {
                        try {
                            getOutBean().listener.onPhotoPickFailed();
                        } catch (Exception e) {

                        }
                    }
                }
                break;
            case CODE_FOR_EDIT_PIC:
                //裁剪结果,有返回值则直接finish
                CropImageData cropData = (CropImageData) (data == null ? null : data.getParcelableExtra("data"));
                if (cropData != null) {
                    Uri outUri = Uri.parse(cropData.getCropPath());
                    if (outUri != null) {
                        Bundle bundle = new Bundle();
                        Intent intent = new Intent( );
                        bundle.putParcelable("data", cropData);
                        intent.putExtras(bundle);
                        getActivity().setResult(101,intent);
                        getActivity().finish();
                    }
                }
                break;
        }
    }

    /**
     * Copies the image the camera reported into OutBean's output file. The source starts as the
     * URI path and is replaced by the MediaStore DATA column when the resolver returns a cursor;
     * query errors are logged and the URI path is kept.
     */
    private void backupPicFromGallery(Uri dataUri)
            throws Exception {
        String srcFilePath = dataUri.getPath();
        try {
            String[] filePathColumn = {MediaStore.Images.Media.DATA};
            Cursor cursor = getActivity().getContentResolver().query(dataUri, filePathColumn, null, null, null);
            if (cursor != null) {
                int columnIndex = cursor.getColumnIndexOrThrow(filePathColumn[0]);
                cursor.moveToFirst();
                srcFilePath = cursor.getString(columnIndex);
                try {
                    cursor.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A camera that wrote the shot to the output file itself answers with that same file: it is
        // in place already, and opening it for writing would empty it before it is read.
        if (new File(srcFilePath).getCanonicalPath().equals(new File(getOutBean().outFilePath).getCanonicalPath())) {
            return;
        }
        FileInputStream fis = null;
        FileOutputStream fos = null;
        // Either stream failing to open is logged and rethrown to onActivityResult; both streams
        // are closed in finally, each in its own try, so one failed close does not skip the other.
        try {
            try {
                fis = new FileInputStream(srcFilePath);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                throw e;
            }
            try {
                fos = new FileOutputStream(getOutBean().outFilePath);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                throw e;
            }
            int count = 0;
            // Copies in 2 KB chunks until read returns -1 at end of file; a 5000-byte file takes
            // reads of 2048, 2048 and 904 bytes.
            byte[] buffer = new byte[1024 * 2];
            while (true) {
                count = fis.read(buffer);
                if (count == -1)
                    break;
                fos.write(buffer, 0, count);
            }

        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Drives the folder drop-down: row 0 is all pictures and row r of 1 or more is
     * mFolderBeans.get(r - 1), so getCount is the folder count plus one; the ListView's header
     * view sits before row 0.
     */
    private class ListViewAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mFolderBeans.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
        @Override
        public int getItemViewType(int position) {
            if(position==0){
                return 0;
            }else{
                return 1;
            }
        }
        @Override
        public int getViewTypeCount() {
            return 2;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ListViewHolder holder = null;
            int type = getItemViewType(position);
            // A view without a tag is inflated fresh; both row types share one layout and one
            // holder, so any tagged view can be reused for either.
            if (convertView == null || convertView.getTag() == null) {
                convertView = inflateView(R.layout.pic_item_list_view_album_directory, null);
                holder = new ListViewHolder();
                holder.iv_directory_pic = (ImageView) convertView.findViewById(R.id.iv_directory_pic);
                holder.tv_directory_name = (TextView) convertView.findViewById(R.id.tv_directory_name);
                holder.tv_directory_nums = (TextView) convertView.findViewById(R.id.tv_directory_nums);
                convertView.setTag(holder);
            } else {
                holder = (ListViewHolder) convertView.getTag();
            }

            switch (type) {
                case 0:
                    holder.tv_directory_name.setText(getString(R.string.all_pic));
                    // Shows the total count and uses mAllImgPaths.get(0), the newest picture, as
                    // cover; onClick only opens the list when mAllImgPaths is non-empty.
                    holder.tv_directory_nums.setText("(" + mAllImgPaths.size() + ")");
                    holder.iv_directory_pic.setImageResource(getColor(R.color.default_pic_color));

                    ImageLoader.getInstance(3, ImageLoader.Type.LIFO)
                            .loadImage(mAllImgPaths.get(0),
                                    holder.iv_directory_pic);
                    break;
                case 1:
                    // The cover is the folder's first scanned picture and the count is the on-disk
                    // count taken during the scan.
                    FolderBean folderBean = mFolderBeans.get(position - 1);
                    String dir_name = getPicDirName(position-1);
                    holder.iv_directory_pic.setImageResource(getColor(R.color.default_pic_color));
                    ImageLoader.getInstance(3, ImageLoader.Type.LIFO)
                            .loadImage(folderBean.getFirstImgPath(),
                                    holder.iv_directory_pic);
                    holder.tv_directory_name
                            .setText(dir_name);
                    holder.tv_directory_nums.setText("("
                            + folderBean.getCount() + ")");
                    break;
            }
            return convertView;
        }

        private class ListViewHolder {
            public ImageView iv_directory_pic;
            public TextView tv_directory_name;
            public TextView tv_directory_nums;
            public int position;
        }
    }

    /**
     * Grid adapter over one path list: cell 0 is the camera tile and cell c of 1 or more shows
     * path c - 1, so getCount is the list size plus one.
     */
    private class ImageAdapter extends BaseAdapter {

        private LayoutInflater mInflater;
        private List<String> mImgPaths;
        private String mDirPath;

        public ImageAdapter(Context context, List<String> mDatas) {
            this.mImgPaths = mDatas;
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return mImgPaths.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            return mImgPaths.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            if(position==0){
                return 0;
            }else{
                return 1;
            }
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            GridViewHolder holder = null;
            int type = getItemViewType(position);
            // Untagged views are inflated fresh; the holder is cached in the tag so a reused cell
            // skips the findViewById lookups.
            if (convertView == null || convertView.getTag() == null) {
                convertView = inflateView(R.layout.pic_item_pick_up_image, null);
                holder = new GridViewHolder();
                holder.iv_content = (ImageView) convertView.findViewById(R.id.iv_content);
                holder.tvGuide = (TextView) convertView.findViewById(R.id.tv_guide);
                holder.viewTrans = convertView.findViewById(R.id.view_trans);
                convertView.setTag(holder);
            } else {
                holder = (GridViewHolder) convertView.getTag();
            }

            switch (type) {
                case 0:
                    // The capture app is asked to write to OutBean's output path, and its result
                    // returns as CODE_FOR_TAKE_PIC.
                    holder.iv_content.setBackgroundResource(R.drawable.take_pic);
                    holder.iv_content.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                                Uri outUri = Uri.fromFile(new File(getOutBean().outFilePath));
                                Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                                intent.putExtra(MediaStore.EXTRA_OUTPUT, outUri);
                                getActivity().startActivityForResult(intent, CODE_FOR_TAKE_PIC);
                        }
                    });
                    break;
                default:
                    holder.iv_content.setImageResource(getColor(R.color.default_pic_color));
                    // Converts the grid position to a data index: grid position 5, for instance,
                    // shows and picks data index 4.
                    holder.position = position - 1;
                    if(holder.position==0&&!hasShowLongPressPic()){
                        holder.tvGuide.setVisibility(View.VISIBLE);
                    }else{
                        holder.tvGuide.setVisibility(View.GONE);
                    }

                    ImageLoader.getInstance(3, ImageLoader.Type.LIFO).loadImage(mImgPaths.get(holder.position),
                            holder.iv_content);

                    // New listeners on each bind, each holding this holder and reading
                    // holder.position when the event arrives.
                    OnclickListenerWithHolder onclickListenerWithHolder = new OnclickListenerWithHolder(holder);
                    OnLongClickListenerWithHolder onLongClickListenerWithHolder = new OnLongClickListenerWithHolder(holder);
                    OnTouchListenerWithHolder onTouchListenerWithHolder = new OnTouchListenerWithHolder(holder);

                    holder.iv_content.setOnClickListener(onclickListenerWithHolder);
                    holder.iv_content.setOnLongClickListener(onLongClickListenerWithHolder);
                    holder.iv_content.setOnTouchListener(onTouchListenerWithHolder);
                    break;
            }
            // Applied after the switch so the camera tile gets the press overlay too; for picture
            // cells it replaces the touch listener just set.
            OnTouchListenerWithHolder onTouchListenerWithHolder = new OnTouchListenerWithHolder(holder);
            holder.iv_content.setOnTouchListener(onTouchListenerWithHolder);
            return convertView;


        }
    }

    /**
     * Per-cell state kept in the view tag; position is the data index, one less than the grid
     * position.
     */
    private class GridViewHolder {
        public ImageView iv_content;
        public int position;
        private View viewTrans;
        private TextView tvGuide;
    }

}
