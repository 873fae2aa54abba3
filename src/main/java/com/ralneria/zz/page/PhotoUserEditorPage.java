/*
 * Shows one image, named by the EXTRA_IMAGE_PATH extra, full screen with zoom, and offers to save
 * it or replace it. analyzeIntent must run before initView, because initView starts the background
 * load that reads path. The load thread fills the shared bitmap field and posts a message, and
 * handleMessage either shows the bitmap or closes the page. Saving writes that same bitmap to
 * storage. Picking a replacement returns its file path with RESULT_CODE_SUCC, while tapping the
 * image or pressing back returns RESULT_CODE_CANCEL.
 */
package com.ralneria.zz.page;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.ralneria.zz.R;
import com.ralneria.zz.ZZConf;
import com.ralneria.zz.activity.PhotoUserEditorActivity;
import com.ralneria.zz.chat.CommonUtils;
import com.ralneria.zz.entity.ZZUser;
import com.ralneria.zz.uiframework.page.BasePage;
import com.ralneria.zz.uiframework.template.BaseTemplate;
import com.ralneria.zz.util.FileTool;
import com.ralneria.zz.util.OutBean;
import com.ralneria.zz.util.ZZTool;
import com.ralneria.zz.util.image.ImageUtil;
import com.ralneria.zz.util.image.loader.ImageLoader;
import com.ralneria.zz.widget.dialog.SimpleDescribeDialog;
import com.ralneria.zz.widget.view.ZoomableImageView;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class PhotoUserEditorPage extends BasePage {
    public static final String EXTRA_IMAGE_PATH = "extra_image_path";
    /**
     * Request and result codes exchanged with the calling activity; the three result codes are
     * distinct so the caller can tell delete, cancel and success apart.
     */
    public static final int REQUEST_CODE = 0x9001;
    public static final int RESULT_CODE_DELETE = 0x9002;
    public static final int RESULT_CODE_CANCEL = 0x9003;
    public static final int RESULT_CODE_SUCC = 0x9004;

    /**
     * Values of msg.what posted from loadImgThread and switched on in handleMessage.
     */
    public static final int MSG_LOAD_IMG_SUCCEED = 0x9005;
    public static final int MSG_LOAD_IMG_FAIL = 0x9006;

    private ZoomableImageView imageView;
    private Button mSaveButton;
    private Button mChangeButton;
    private ProgressBar loadLocalPb;
    private SimpleDescribeDialog mLongClickDialog;
    private String path;
    /**
     * Written by the load thread and then read on the page's callbacks; it is recycled when the
     * page finishes.
     */
    private Bitmap bitmap;

    public PhotoUserEditorPage(Context container) {
        super(container);
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // Runs before the switch, so any message, including an unknown what, hides the loading
        // spinner.
        loadLocalPb.setVisibility(View.GONE);

        switch (msg.what) {
            case MSG_LOAD_IMG_SUCCEED:
                imageView.setImageBitmap(bitmap);
                break;
            case MSG_LOAD_IMG_FAIL:
                // When the load fails the page closes and then shows a toast through the context,
                // so the message still appears after the activity starts finishing.
                finishActivity(true);
                Toast.makeText(getContext(), getString(R.string.view_not_img), Toast.LENGTH_SHORT).show();
                break;
        }
    }

    @Override
    public View createView() {
        return inflateView(R.layout.page_user_photo_editor, null);
    }

    @Override
    public BaseTemplate createTemplate() {
        return new BaseTemplate(getContext());
    }

    @Override
    public void analyzeIntent() {
        super.analyzeIntent();

        path = getIntent().getStringExtra(EXTRA_IMAGE_PATH);
        // Without an image path there is nothing to show, so the page finishes at once with
        // RESULT_CODE_CANCEL.
        if (path == null) {
            finishActivity(false);
        }
    }

    @Override
    protected void initView() {
        super.initView();

        imageView = (ZoomableImageView) findViewById(R.id.zoom_image);
        mSaveButton = (Button) findViewById(R.id.photo_save);
        mChangeButton = (Button) findViewById(R.id.photo_change_image);
        loadLocalPb = (ProgressBar) findViewById(R.id.pb_load_local);
        // Starts the background load only after all the views are looked up, because the message
        // handler touches imageView and loadLocalPb.
        loadImage();

        // The dialog's image, text and divider are all hidden, which leaves only its remaining
        // content visible.
        mLongClickDialog = new SimpleDescribeDialog(getContext());
        mLongClickDialog.setImgVisibility(View.GONE);
        mLongClickDialog.setTvVisibility(View.GONE);
        mLongClickDialog.setDividerVisibility(View.GONE);
    }

    @Override
    protected void initOthers() {
        super.initOthers();

        // A tap on the image closes the page the same way back does.
        imageView.setOnImageTouchedListener(new ZoomableImageView.OnImageTouchedListener() {
            @Override
            public void onImageTouched() {
                finishActivity(true);
            }
        });

        mSaveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The boolean returned by saveImageToDCIM is ignored here; the user sees the
                // outcome through its toasts.
                saveImageToDCIM();
            }
        });

        mChangeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((PhotoUserEditorActivity) getActivity()).requestTakePhoto(getString(R.string.avatar),
                        ZZTool.genImageName(ZZUser.getMe()),200,100,1,new OutBean.OnPhotoPickerListener() {
                    @Override
                    public void onPhotoPickFailed() {
                        Toast.makeText(getContext(), getString(R.string.hint_record_getimg_fail),
                                Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onPhotoPrepared(String filePath) {
                        // Shows the newly picked file briefly before the activity finishes, so the
                        // zoom_out exit animates the new picture.
                        imageView.setImageBitmap(BitmapFactory.decodeFile(filePath));
                        imageView.zoomIn(0.7f);

                        Intent intent = new Intent();
                        intent.putExtra(EXTRA_IMAGE_PATH, filePath);
                        // The caller receives the new file path under EXTRA_IMAGE_PATH together
                        // with RESULT_CODE_SUCC.
                        getActivity().setResult(RESULT_CODE_SUCC, intent);
                        getActivity().finish();
                        getActivity().overridePendingTransition(0, R.anim.zoom_out);

                        // Here the old bitmap is recycled right away, not on detach, because
                        // imageView now holds the newly decoded bitmap and no longer draws the old
                        // one.
                        if (bitmap != null && !bitmap.isRecycled()) {
                            bitmap.recycle();
                        }
                    }

                    @Override
                    public void onPhotoPickCancel() {
                    }
                });
            }
        });
    }

    /**
     * A single Thread object can be started only once, so loadImage must not be called a second
     * time; a second start throws IllegalThreadStateException.
     */
    private Thread loadImgThread = new Thread(new Runnable() {

        @Override
        public void run() {
            try {
                // Tries a local file derived from the path first, then falls back to loading from
                // the path as a URL.
                bitmap = ImageUtil.loadBitmap(ImageLoader.url2FilePath(path), null);

                if (bitmap == null) {
                    bitmap = ImageUtil.loadBitmapFromUrl(path);
                }

                // Images narrower than 80 pixels are scaled three times with filtering; for
                // example, a 60x40 image becomes 180x120. If both loads gave null, getWidth throws
                // here and the catch reports MSG_LOAD_IMG_FAIL.
                if (bitmap.getWidth() < 80) {
                    Matrix matrix = new Matrix();
                    matrix.postScale(3, 3);
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                            bitmap.getHeight(), matrix, true);
                }

                if (bitmap != null) {
                    sendMessageToPage(MSG_LOAD_IMG_SUCCEED);
                } else {
                    sendMessageToPage(MSG_LOAD_IMG_FAIL);
                }
            } catch (Exception e) {
                // Any exception, whether from decoding, the network or a null bitmap, reaches the
                // page as a load failure.
                sendMessageToPage(MSG_LOAD_IMG_FAIL);
            }
        }
    });

    private void loadImage() {
        loadImgThread.start();
        // The spinner is shown at the start of the load; handleMessage hides it when the result
        // arrives.
        loadLocalPb.setVisibility(View.VISIBLE);
    }

    /**
     * Returns true whenever the storage check passes, even if there is no bitmap or the write
     * fails; it returns false only when isExitsSdcard reports no card.
     */
    private boolean saveImageToDCIM() {
        boolean flag = false;
        if (CommonUtils.isExitsSdcard()) {
            if (bitmap != null) {
                // The file name is the current time formatted by timeFmtFromMillis plus a .jpg
                // suffix, inside ZZConf.STORAGE_PATH_CAMERA.
                File fSavePic = new File(ZZConf.STORAGE_PATH_CAMERA + ZZTool.timeFmtFromMillis(System.currentTimeMillis()) + ".jpg");
                FileOutputStream fout = null;
                try {
                    fout = new FileOutputStream(fSavePic);
                    BufferedOutputStream bos = new BufferedOutputStream(fout);
                    // Uses quality 100, the maximum for JPEG, and the stream is flushed before
                    // closing so all buffered bytes reach the file.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                    bos.flush();
                    bos.close();
                    Toast.makeText(getContext(), "成功保存到：" + fSavePic.getAbsolutePath(), Toast.LENGTH_SHORT).show();
                    // Asks the system to scan the new file so it shows up in media galleries.
                    FileTool.requestScanFileForAdd(getContext(), fSavePic.getAbsolutePath());
                } catch (Exception e) {
                    Toast.makeText(getContext(), "保存失败! 请重试。", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                } finally {
                    // If compress or flush throws, bos is never closed, so the underlying file
                    // stream is closed here; close errors are ignored.
                    if (fout != null) {
                        try {
                            fout.close();
                        } catch (Exception ignored) {
                        }
                    }
                }
            } else {
                Toast.makeText(getContext(), "保存失败!  没有图片", Toast.LENGTH_SHORT).show();
            }
            flag = true;
        } else {
            Toast.makeText(getContext(), "保存失败!  请插入存储卡", Toast.LENGTH_SHORT).show();
        }
        return flag;
    }

    /**
     * Always reports RESULT_CODE_CANCEL and plays the zoom-out exit. The bitmap is recycled once
     * the image view is detached, after the exit animation has drawn it.
     */
    private void finishActivity(boolean isFadingOut) {
        getActivity().setResult(RESULT_CODE_CANCEL);
        getActivity().finish();
        getActivity().overridePendingTransition(0, R.anim.zoom_out);

        if (bitmap != null && !bitmap.isRecycled()) {
            recycleBitmapOnDetach();
        }
    }

    private void recycleBitmapOnDetach() {
        // The current bitmap is copied into a final local so the listener recycles this exact
        // object even if the field is reassigned later.
        final Bitmap target = bitmap;
        imageView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                if (!target.isRecycled()) {
                    target.recycle();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Overrides the default back handling so back reports RESULT_CODE_CANCEL and plays the
        // zoom-out exit.
        finishActivity(true);
    }
}
