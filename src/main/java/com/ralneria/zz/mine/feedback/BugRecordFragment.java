/*
 * Collects a bug report made of a text note and up to two images, then hands it to
 * BugSubmitFragment. Tapping an empty image slot launches PickOrTakeImageActivity, and tapping a
 * filled one opens PhotoEditorActivity. mCurrentClick records which slot was tapped, so
 * onActivityResult can drop the deleted file, while a picked file goes to the first empty slot.
 * The two File fields are the shared state: slot 1 is filled first, and slot 2 is shown once slot
 * 1 holds an image. The title bar's next text turns to the enabled colour when a note or first
 * image exists. compressImage and getFileSize rewrite a picked file in place, shrunk and rotated,
 * before it is shown.
 */
package com.ralneria.zz.mine.feedback;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralneria.zz.R;
import com.ralneria.zz.activity.PhotoEditorActivity;
import com.ralneria.zz.activity.PickOrTakeImageActivity;
import com.ralneria.zz.events.fightingactivity.template.ACTTitleBannerTemplate;
import com.ralneria.zz.page.PhotoEditorPage;
import com.ralneria.zz.uiframework.fragment.BaseFragment;
import com.ralneria.zz.uiframework.template.BaseTemplate;
import com.ralneria.zz.util.image.ImageUtil;

import java.io.File;
import java.io.FileInputStream;

import jp.co.cyberagent.android.gpuimage.sample.CropImageData;

public class BugRecordFragment extends BaseFragment{

    /**
     * Request code for the editor, kept apart from REQUEST_GALLERY (2) so onActivityResult can
     * tell an edit result from a pick result.
     */
    private static final int KEY_EDIT_FOR_EDIT_PIC = 3;

    public static BugRecordFragment newInstance() {
        return new BugRecordFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_help_bug_record;
    }

    private EditText mEditView;
    private ImageView mBugImg01;
    private ImageView mBugImg02;
    private TextView mTipView;

    /**
     * Files behind the two preview slots; null means the slot is empty. They are instance fields,
     * so they outlive the view while this fragment sits on the back stack, and onViewCreated
     * redraws from them.
     */
    private File mImgFile01 = null;
    private File mImgFile02 = null;


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mEditView = (EditText) view.findViewById(R.id.bug_add_note);
        mBugImg01 = (ImageView) view.findViewById(R.id.bug_img_preview1);
        mBugImg02 = (ImageView) view.findViewById(R.id.bug_img_preview2);
        mTipView = (TextView) view.findViewById(R.id.bug_image_tip);

        // Bitmaps are decoded and set 50 ms later on a main-thread Handler, while the visibility
        // below is applied at once. Both follow the same rule: slot 2 is shown only when slot 1
        // has an existing file.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                if (mImgFile01 != null && mImgFile01.exists()) {
                    Bitmap bitmap = BitmapFactory.decodeFile(mImgFile01.getAbsolutePath());
                    mBugImg01.setImageBitmap(bitmap);
                    mBugImg01.setVisibility(View.VISIBLE);
                    mBugImg02.setVisibility(View.VISIBLE);
                }else{
                    mBugImg02.setVisibility(View.GONE);
                }

                if (mImgFile02 != null && mImgFile02.exists()) {
                    Bitmap bitmap = BitmapFactory.decodeFile(mImgFile02.getAbsolutePath());
                    mBugImg02.setImageBitmap(bitmap);
                    mBugImg02.setVisibility(View.VISIBLE);
                }

            }
        }, 50L);

        if (mImgFile01 != null && mImgFile01.exists()) {
            mBugImg01.setVisibility(View.VISIBLE);
            mBugImg02.setVisibility(View.VISIBLE);
        }else{
            mBugImg02.setVisibility(View.GONE);
        }

        if (mImgFile02 != null && mImgFile02.exists()) {
            mBugImg02.setVisibility(View.VISIBLE);
        }
    }


    @Override
    protected void initOthers() {
        // Uses views assigned in onViewCreated, so this hook must run after it. Tapping slot 1
        // picks a new image when it is empty, and otherwise opens the editor for it.
        mBugImg01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCurrentClick = 1;
                if (mImgFile01 == null) {
                    startActivityForResult(new Intent(getActivity(), PickOrTakeImageActivity.class), REQUEST_GALLERY);
                }else{
                    startEditPicActivity(1);
                }
            }
        });

        mBugImg02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Slot 2 is only visible after slot 1 is filled, so a pick started here lands in
                // slot 2 through the first-empty-slot rule in onActivityResult.
                mCurrentClick = 2;
                if (mImgFile02 == null) {
                    startActivityForResult(new Intent(getActivity(), PickOrTakeImageActivity.class), REQUEST_GALLERY);
                }else{
                    startEditPicActivity(2);
                }
            }
        });
    }


    /**
     * Every cast here relies on createTemplate returning an ACTTitleBannerTemplate. The right text
     * starts in the disabled colour, but the click handler does its own check rather than reading
     * that colour.
     */
    @Override
    protected void initView() {

        ((ACTTitleBannerTemplate) getTemplate()).setTitle(getString(R.string.bug_feedback));

        ((ACTTitleBannerTemplate) getTemplate()).setOnLeftBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        ((ACTTitleBannerTemplate) getTemplate()).setRightText("下一步");
        ((ACTTitleBannerTemplate) getTemplate()).setRightTextColor(getColor(R.color.percent_24_black));

        ((ACTTitleBannerTemplate) getTemplate()).setOnRightTextBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only slot 1 is checked for an image because slots fill in order. A missing file
                // is passed as an empty path; for example, with one image filePath01 holds its
                // path and filePath02 is "".
                if (TextUtils.isEmpty(mEditView.getText()) && mImgFile01 == null) {
                    Toast.makeText(getActivity(), "信息未填写完整", Toast.LENGTH_SHORT).show();
                }else {
                    // The keyboard is hidden before the replace so it does not stay open over
                    // BugSubmitFragment.
                    setKeyboardVisibility(View.GONE);
                    BugRecordData bugData = new BugRecordData();
                    bugData.setBugString(mEditView.getText().toString());
                    bugData.setFilePath01(mImgFile01 == null ? "" : mImgFile01.getPath());
                    bugData.setFilePath02(mImgFile02 == null ? "" : mImgFile02.getPath());
                    BugSubmitFragment fragment = BugSubmitFragment.newInstance(bugData);
                    // The transaction is added to the back stack, so pressing back returns to this
                    // same instance with its fields intact.
                    getActivity().getSupportFragmentManager().beginTransaction()
                            .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, android.R.anim.slide_in_left, android.R.anim.slide_out_right)
                            .replace(R.id.fragmentContainer, fragment, "BugSubmitFragment")
                            .addToBackStack(null)
                            .commit();
                }
            }
        });

        mEditView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // The enabled colour is used whenever there is text or a first image, so deleting
                // all text while an image is present keeps it enabled.
                if (s.length() > 0 || mImgFile01 != null) {
                    ((ACTTitleBannerTemplate) getTemplate()).setRightTextColor(getColor(R.color.m1));

                }else{
                    ((ACTTitleBannerTemplate) getTemplate()).setRightTextColor(getColor(R.color.percent_24_black));
                }
            }
        });
}

    @Override
    protected BaseTemplate createTemplate() {
        return new ACTTitleBannerTemplate(getActivity());
    }

    public static final int REQUEST_GALLERY = 2;

    /**
     * Only identifiers 1 and 2 put a path, and the matching file field must be non-null, which the
     * click handlers ensure before calling. The result comes back under KEY_EDIT_FOR_EDIT_PIC.
     */
    private void startEditPicActivity(int identifier) {
        Intent intent = new Intent(getActivity(), PhotoEditorActivity.class);
        if(identifier == 1){
            intent.putExtra("extra_image_path", mImgFile01.getAbsolutePath());
        }else if(identifier == 2){
            intent.putExtra("extra_image_path", mImgFile02.getAbsolutePath());
        }

        intent.putExtra("extra_image_type", PhotoEditorPage.TYPE_EIDTOR);
        intent.putExtra("extra_image_scale", 0.7F);
        startActivityForResult(intent, KEY_EDIT_FOR_EDIT_PIC);
        getActivity().overridePendingTransition(R.anim.zoom_in_delay, R.anim.no_anim);
    }

    /**
     * Which slot (1 or 2) launched the last activity; it stays 0 until a slot is tapped.
     * onActivityResult reads it only for deletes, while picks go to the first empty slot.
     */
    private int mCurrentClick = 0;

    /**
     * View.VISIBLE forces the soft keyboard open for the note field; any other value hides it
     * through the field's window token.
     */
    private void setKeyboardVisibility(int visibility) {
        InputMethodManager mInputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (visibility == View.VISIBLE) {
            mInputManager.showSoftInput(mEditView, InputMethodManager.SHOW_FORCED);
        } else {
            mInputManager.hideSoftInputFromWindow(mEditView.getWindowToken(), 0);
        }
    }

    private void refreshImage() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultcode, Intent data) {
        super.onActivityResult(requestCode, resultcode, data);

        // Only the editor's RESULT_CODE_DELETE is handled, and it drops the image in the slot
        // that was clicked. Removing slot 1 while slot 2 is filled moves the second file up, so
        // slot 2 is never filled while slot 1 is empty.
        if (requestCode == KEY_EDIT_FOR_EDIT_PIC && resultcode == PhotoEditorPage.RESULT_CODE_DELETE) {
            if (mCurrentClick == 1) {
                if (mImgFile02 != null) {
                    mImgFile01 = null;
                    // The file in slot 2 moves into slot 1, and slot 2 shows the add image again,
                    // staying visible as the next pick target.
                    mImgFile01 = new File(mImgFile02.getAbsolutePath());
                    mImgFile02 = null;
                    Bitmap bitmap = BitmapFactory.decodeFile(mImgFile01.getAbsolutePath());
                    mBugImg01.setImageBitmap(bitmap);
                    mBugImg02.setImageResource(R.drawable.add_img);
                } else {
                    mImgFile01 = null;
                    mBugImg01.setImageResource(R.drawable.add_img);
                    if (mImgFile02 == null) {
                        // INVISIBLE rather than GONE, so slot 2 is hidden but keeps its layout
                        // space.
                        mBugImg02.setVisibility(View.INVISIBLE);
                    }
                }
            } else if (mCurrentClick == 2) {
                mImgFile02 = null;
                mBugImg02.setImageResource(R.drawable.add_img);
            }

            // With both slots empty and no note, the submit text goes back to the disabled colour.
            // With both slots empty, the tip is shown again.
            if (mImgFile01 == null && mImgFile02 == null) {
                if (TextUtils.isEmpty(mEditView.getText())) {
                    ((ACTTitleBannerTemplate) getTemplate()).setRightTextColor(getColor(R.color.percent_24_black));
                }
                mTipView.setVisibility(View.VISIBLE);
            }
        }

        // A picked result carries a CropImageData under "data". A null crop is skipped, and any
        // exception while reading the result is caught below and only printed, leaving both slots
        // unchanged.
        if (requestCode == REQUEST_GALLERY) {
            try {

                boolean flag = data.getBooleanExtra("key_get_pic_from_imagepage", false);
                CropImageData mCrop = (CropImageData) data.getParcelableExtra("data");
                if (null != mCrop) {

                    if (flag) {
                        // With the flag set, the crop file is rewritten in place before display,
                        // using limits of 512 KB and 720x720, RGB_565 decoding and JPEG quality
                        // 50.
                        int fixMaxFileSize = 512 * 1024;
                        int fixMaxImageWidth = 720;
                        int fixMaxImageHeight = 720;
                        int jpegQuality=50;
                        Bitmap.Config type = Bitmap.Config.RGB_565;

                        compressImage(mCrop.getCropPath(), mCrop.getCropPath(), fixMaxFileSize, fixMaxImageWidth, fixMaxImageHeight, type, jpegQuality);
                        mCrop.setCrop(true);
                        Bitmap mNewBitmap = BitmapFactory.decodeFile(mCrop.getCropPath());

                        // The image goes to the first empty slot; with both slots filled it is
                        // decoded but not stored. Filling slot 1 reveals slot 2, enables the next
                        // text and hides the tip.
                        if (mImgFile01 == null) {
                            mBugImg01.setImageBitmap(mNewBitmap);
                            mBugImg02.setVisibility(View.VISIBLE);
                            mImgFile01 = new File(mCrop.getCropPath());
                            ((ACTTitleBannerTemplate) getTemplate()).setRightTextColor(getColor(R.color.m1));
                            mTipView.setVisibility(View.INVISIBLE);
                        } else if (mImgFile02 == null) {
                            mBugImg02.setImageBitmap(mNewBitmap);
                            mImgFile02 = new File(mCrop.getCropPath());
                        }
                    }else{
                        // Without the flag, the crop file is shown as it is, with the same slot
                        // rule.
                        Bitmap mNewBitmap = BitmapFactory.decodeFile(mCrop.getCropPath());
                        if (mImgFile01 == null) {
                            mBugImg01.setImageBitmap(mNewBitmap);
                            mBugImg02.setVisibility(View.VISIBLE);
                            mImgFile01 = new File(mCrop.getCropPath());
                            ((ACTTitleBannerTemplate) getTemplate()).setRightTextColor(getColor(R.color.m1));
                            mTipView.setVisibility(View.INVISIBLE);
                        } else if (mImgFile02 == null) {
                            mBugImg02.setImageBitmap(mNewBitmap);
                            mImgFile02 = new File(mCrop.getCropPath());
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the byte count from FileInputStream.available, which for a local file is its
     * remaining length. A missing file is created empty and reported as 0.
     */
    private static long getFileSize(File f) throws Exception {
        long size = 0;
        if (f.exists()) {
            FileInputStream fis = new FileInputStream(f);
            try {
                size = fis.available();
            } finally {
                fis.close();
            }
        } else {
            f.createNewFile();
        }
        return size;
    }

    /**
     * Reads only the bounds first, decides whether a limit is exceeded, then decodes with
     * subsampling, applies rotation and writes to toPath. fromPath and toPath may be the same
     * file, as in onActivityResult.
     */
    public static String compressImage(String fromPath, String toPath, int maxSize, int maxWidth, int maxHeight, Bitmap.Config type, int jpegQuality) {

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;

        BitmapFactory.decodeFile(fromPath, options);
        float oldWidth = options.outWidth;
        float oldHeight = options.outHeight;
        long oldFileSze=0;
        // A maxSize of 0 or less skips the size read, leaving oldFileSze at 0 so only the
        // dimensions can trigger compression.
        if(maxSize>0) {
            try {
                File resultFile = new File(fromPath);
                oldFileSze = getFileSize(resultFile);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        boolean needCompress=false;
        if(oldFileSze>maxSize||(oldWidth>maxWidth)||(oldHeight>maxHeight)) needCompress=true;
        if (needCompress) {

            int actualMaxWidth=maxWidth;
            int actualMaxHeight=maxHeight;

            // Non-positive dimension limits fall back to 1080 for computing the sample size.
            if(actualMaxWidth<=0){
                actualMaxWidth=1080;
            }
            if(actualMaxHeight<=0){
                actualMaxHeight=1080;
            }


            // Each ratio is rounded to the nearest integer and the smaller one is used, so the
            // less-shrunk axis decides. For a 2000x1500 image with 720x720 limits, round(2.78)=3
            // and round(2.08)=2, giving sampleSize 2 and a decode of 1000x750.
            int widthSample = Math.round(oldWidth / actualMaxWidth);
            int heightSample = Math.round(oldHeight / actualMaxHeight);

            int sampleSize = Math.min(widthSample, heightSample);

            // A ratio below 1.5 rounds to 1 or 0, and both become 1, which means no subsampling.
            sampleSize=sampleSize<=1?1:sampleSize;

            options.inSampleSize = sampleSize;

            options.inJustDecodeBounds = false;
            options.inPreferredConfig = type == null ? Bitmap.Config.RGB_565 : type;

            Bitmap bitmap = BitmapFactory.decodeFile(fromPath, options);
            // A positive degree from ImageUtil.readPictureDegree rotates the bitmap before it is
            // written. The decoded bitmap is recycled after either path.
            int degree = ImageUtil.readPictureDegree(fromPath);
            if (degree > 0) {
                Bitmap newbitmap = ImageUtil.rotaingImageView(degree, bitmap);
                ImageUtil.storeBitmap(toPath, newbitmap, true, jpegQuality);
                if (newbitmap != null && !newbitmap.isRecycled()) {
                    newbitmap.recycle();
                }
            } else {
                ImageUtil.storeBitmap(toPath, bitmap, true, jpegQuality);
            }

            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        } else {

            // Even when no limit is exceeded, the file is decoded at full size and rewritten, so
            // rotation and jpegQuality still apply.
            options.inJustDecodeBounds = false;
            options.inPreferredConfig = type == null ? Bitmap.Config.RGB_565 : type;

            Bitmap bitmap = BitmapFactory.decodeFile(fromPath, options);
            int degree = ImageUtil.readPictureDegree(fromPath);
            if (degree > 0) {
                Bitmap newbitmap = ImageUtil.rotaingImageView(degree, bitmap);
                ImageUtil.storeBitmap(toPath, newbitmap, true, jpegQuality);
                if (newbitmap != null && !newbitmap.isRecycled()) {
                    newbitmap.recycle();
                }
            } else {
                ImageUtil.storeBitmap(toPath, bitmap, true, jpegQuality);
            }

            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
        // toPath is returned whatever happened while decoding or storing.
        return toPath;
    }

}
