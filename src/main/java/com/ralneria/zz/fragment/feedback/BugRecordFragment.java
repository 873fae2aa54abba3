/*
 * First feedback step: the user types a note and attaches up to three pictures, then the right
 * title text moves on to the submit step. Each preview launches the same picker with
 * REQUEST_GALLERY, and onActivityResult places the returned crop in the first empty slot. It keeps
 * that File in mImgFile01..03 and reveals the next preview. The Next handler reads the note and
 * those Files, fills a BugRecordData using empty strings for missing pictures, and replaces this
 * fragment with BugSubmitFragment on the back stack. compressImage is a standalone static helper
 * that resizes, rotates and stores a picture file.
 */
package com.ralneria.zz.fragment.feedback;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.ralneria.zz.R;
import com.ralneria.zz.fightingactivity.template.ACTTitleBannerTemplate;
import com.ralneria.zz.page.checkin.pic.PickOrTakeImageActivity;
import com.ralneria.zz.uiframework.fragment.BaseFragment;
import com.ralneria.zz.uiframework.template.BaseTemplate;
import com.ralneria.zz.util.image.ImageUtil;

import java.io.File;
import java.io.FileInputStream;

import jp.co.cyberagent.android.gpuimage.sample.CropImageData;

public class BugRecordFragment extends BaseFragment {

    public static BugRecordFragment newInstance(){
        return new BugRecordFragment();
    }

    private EditText mEditView;
    private ImageView mBugImg01;
    private ImageView mBugImg02;
    private ImageView mBugImg03;
    /**
     * All three previews use this code, so the result cannot tell which preview was tapped; the
     * slot is chosen only from which Files are still null.
     */
    public static final int REQUEST_GALLERY = 2;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_help_bug_record;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view,savedInstanceState);

        mEditView = (EditText) view.findViewById(R.id.bug_add_note);
        mBugImg01 = (ImageView) view.findViewById(R.id.bug_img_preview1);
        mBugImg02 = (ImageView) view.findViewById(R.id.bug_img_preview2);
        mBugImg03 = (ImageView) view.findViewById(R.id.bug_img_preview3);

    }

    @Override
    protected void initOthers() {
        mBugImg01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(getActivity(), PickOrTakeImageActivity.class), REQUEST_GALLERY);
            }
        });
        mBugImg02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(getActivity(), PickOrTakeImageActivity.class), REQUEST_GALLERY);
            }
        });
        mBugImg03.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(getActivity(), PickOrTakeImageActivity.class), REQUEST_GALLERY);
            }
        });
    }

    @Override
    protected void initView() {
        ((ACTTitleBannerTemplate)getTemplate()).setTitle(getString(R.string.bug_feedback));
        ((ACTTitleBannerTemplate)getTemplate()).setOnLeftBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });
        ((ACTTitleBannerTemplate)getTemplate()).setRightText("下一步");
        ((ACTTitleBannerTemplate)getTemplate()).setRightTextColor(getColor(R.color.percent_24_black));
        ((ACTTitleBannerTemplate)getTemplate()).setOnRightTextBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This is the same rule that sets the colour in afterTextChanged and
                // onActivityResult, but the colour is only a cue, so the click repeats the check.
                // Only the first picture is tested, because the second and third previews become
                // visible only after the slots before them are filled.
                if(!TextUtils.isEmpty(mEditView.getText()) || mImgFile01 != null) {
                    BugRecordData data = new BugRecordData();
                    data.setBugString(mEditView.getText().toString());
                    // Missing pictures become empty strings, which BugSubmitFragment tests with
                    // TextUtils.isEmpty to decide whether to skip the upload.
                    data.setFilePath01(mImgFile01 == null ? "" : mImgFile01.getPath());
                    data.setFilePath02(mImgFile02 == null ? "" : mImgFile02.getPath());
                    data.setFilePath03(mImgFile03 == null ? "" : mImgFile03.getPath());
                    BugSubmitFragment fragment = BugSubmitFragment.newInstance(data);
                    // addToBackStack lets the submit screen's back button return here through
                    // popBackStack.
                    getActivity().getSupportFragmentManager().beginTransaction()
                            .replace(R.id.fragmentContainer, fragment, "BugSubmitFragment")
                            .addToBackStack(null)
                            .commit();
                }
            }
        });

        mEditView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Highlights the Next text when there is text or a first picture and greys it
                // otherwise, so clearing the note while a picture is attached keeps it
                // highlighted.
                if(s.length() > 0 || mImgFile01 != null){
                    ((ACTTitleBannerTemplate)getTemplate()).setRightTextColor(getColor(R.color.m1));
                }else{
                    ((ACTTitleBannerTemplate)getTemplate()).setRightTextColor(getColor(R.color.percent_24_black));
                }
            }
        });

        // Slots two and three start hidden and are revealed one at a time as pictures arrive.
        mBugImg02.setVisibility(View.GONE);
        mBugImg03.setVisibility(View.GONE);
    }

    @Override
    protected BaseTemplate createTemplate() {
        return new ACTTitleBannerTemplate(getActivity());
    }

    /**
     * These are set only in onActivityResult, filled in the order 01, 02, 03, and they are the
     * source of the paths the Next handler passes on.
     */
    private File mImgFile01 = null;
    private File mImgFile02 = null;
    private File mImgFile03 = null;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result with this request code is handled, whatever its result code; only a
        // CropImageData present in the "data" extra leads to a change.
        if (requestCode == REQUEST_GALLERY) {
            try{
                boolean need_compress = data.getBooleanExtra("key_get_pic_from_imagepage", false);

                CropImageData imageData = data.getParcelableExtra("data");
                if (imageData != null) {
                    // Both branches place the picture the same way; the flag only adds
                    // setCrop(true) on the crop data first.
                    if(need_compress){
                        imageData.setCrop(true);
                        Bitmap cropBitmap = BitmapFactory.decodeFile(imageData.getCropPath());
                        // The first empty slot wins: with no pictures the crop goes to slot 01 and
                        // preview 02 appears, and with two pictures it goes to slot 03. Any later
                        // pick replaces slot 03.
                        if(mImgFile01 == null){
                            mBugImg01.setImageBitmap(cropBitmap);
                            mBugImg02.setVisibility(View.VISIBLE);
                            mImgFile01 = new File(imageData.getCropPath());
                        }else if(mImgFile02 == null){
                            mBugImg02.setImageBitmap(cropBitmap);
                            mBugImg03.setVisibility(View.VISIBLE);
                            mImgFile02 = new File(imageData.getCropPath());
                        }else{
                            mBugImg03.setImageBitmap(cropBitmap);
                            mImgFile03 = new File(imageData.getCropPath());
                        }

                    }else{
                    	Bitmap cropBitmap = BitmapFactory.decodeFile(imageData.getCropPath());
                        if(mImgFile01 == null){
                            mBugImg01.setImageBitmap(cropBitmap);
                            mBugImg02.setVisibility(View.VISIBLE);
                            mImgFile01 = new File(imageData.getCropPath());
                        }else if(mImgFile02 == null){
                            mBugImg02.setImageBitmap(cropBitmap);
                            mBugImg03.setVisibility(View.VISIBLE);
                            mImgFile02 = new File(imageData.getCropPath());
                        }else{
                            mBugImg03.setImageBitmap(cropBitmap);
                            mImgFile03 = new File(imageData.getCropPath());
                        }
                    }
                    // A picture in slot 01 allows going on, as the Next button checks.
                    ((ACTTitleBannerTemplate)getTemplate()).setRightTextColor(getColor(R.color.m1));
                }
            }catch (Exception e){
                // Exceptions are printed, and the screen is left as it stood at that point.
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the byte count that available() reports on a fresh stream; a missing file is created
     * empty and reported as 0.
     */
    private static long getFileSize(File f) throws Exception {//取得文件大小
        long size = 0;
        if (f.exists()) {
            FileInputStream fis = null;
            fis = new FileInputStream(f);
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
     * Decodes fromPath and shrinks it when it exceeds the expected byte size, width or height. It
     * then turns the image by the angle ImageUtil.readPictureDegree reports and writes it to
     * toPath with the given quality. toPath is returned in every case.
     */
    public static String compressImage(String fromPath, String toPath, int expectFileSize, int width, int height, Bitmap.Config config, int quality) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions into options.outWidth and outHeight, without
        // allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(fromPath, options);

        float imgWidth = options.outWidth;
        float imgHeight = options.outHeight;

        Bitmap bitmap;

        boolean needCompress = false;
        long fileSize = 0l;
        // With expectFileSize 0 or less the size is never read and stays 0, so at exactly 0 only
        // the dimensions can trigger compression.
        if (expectFileSize > 0) {
            try {
                File outFile = new File(fromPath);
                fileSize = getFileSize(outFile);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // A width or height of 0 makes any decoded image count as too large, and the sample size
        // then targets 1080 in that dimension.
        if ((fileSize > expectFileSize) || (imgWidth > width) || (imgHeight > height)) {
            needCompress = true;
        }

        if (needCompress) {
            int outWidth = width > 0 ? width : 1080;
            int outHeight = height > 0 ? height : 1080;
            int sampleSize;

            // The sample size is the smaller rounded ratio, with a minimum of 1: a 4000x3000
            // picture against 1080x1080 gives round(3.70)=4 and round(2.78)=3, so the result is 3.
            int widthRatio = Math.round((float) imgWidth / (float) outWidth);
            int heightRatio = Math.round((float) imgHeight / (float) outHeight);
            sampleSize = Math.min(widthRatio, heightRatio);
            sampleSize = sampleSize <= 1 ? 1 : sampleSize;
            options.inSampleSize = sampleSize;
            options.inJustDecodeBounds = false;

            // A null config falls back to RGB_565.
            options.inPreferredConfig = config ==null?Bitmap.Config.RGB_565:config;
            bitmap = BitmapFactory.decodeFile(fromPath,options);

            int rotateAngle = ImageUtil.readPictureDegree(fromPath);
            // Only positive angles rotate the image; the rotated copy is stored and then recycled,
            // and in both cases the decoded bitmap is recycled afterwards.
            if (rotateAngle > 0) {
                Bitmap rotated = ImageUtil.rotaingImageView(rotateAngle, bitmap);
                ImageUtil.storeBitmap(toPath, rotated, true, quality);
                if (null != rotated && !rotated.isRecycled()) {
                    rotated.recycle();
                }
            } else {
                ImageUtil.storeBitmap(toPath, bitmap, true, quality);
            }

            if (null != bitmap && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        } else {
            // Without compression the full-size image is decoded and goes through the same rotate
            // and store steps.
            options.inJustDecodeBounds = false;
            options.inPreferredConfig = config ==null?Bitmap.Config.RGB_565:config;
            bitmap = BitmapFactory.decodeFile(fromPath,options);

            int rotateAngle = ImageUtil.readPictureDegree(fromPath);
            if (rotateAngle > 0) {
                Bitmap rotated = ImageUtil.rotaingImageView(rotateAngle, bitmap);
                ImageUtil.storeBitmap(toPath, rotated, true, quality);
                if (null != rotated && !rotated.isRecycled()) {
                    rotated.recycle();
                }
            } else {
                ImageUtil.storeBitmap(toPath, bitmap, true, quality);
            }

            if (null != bitmap && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }

        return toPath;
    }
}
