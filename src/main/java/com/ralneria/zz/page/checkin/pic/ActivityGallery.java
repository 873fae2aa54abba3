package com.ralneria.zz.page.checkin.pic;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.ralneria.zz.R;
import com.ralneria.zz.ZZConf;
import com.ralneria.zz.util.Tool;
import com.ralneria.zz.util.image.ImageUtil;

import java.io.File;

import jp.co.cyberagent.android.gpuimage.sample.CropImageData;

/**
 * Picture editor of the record pages. It shows the picture at "intput_path" either whole or cut
 * to its centred square (the crop button switches between them; it starts cut) and on confirm
 * returns RESULT_OK with a CropImageData under "data": the original path and the path of the
 * picture to use, which is a new square file when cut and the original otherwise. Cancelling
 * deletes the input when "key_delete_pic" is set, since that file is then a camera shot the
 * caller made only for this edit.
 */
public class ActivityGallery extends Activity implements View.OnClickListener {

	private String mOrgPath;
	private boolean mDeletePic;
	private boolean mCrop = true;
	private int mSample;
	private Bitmap mBitmap;
	private ImageView mImageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gallery);
		mOrgPath = getIntent().getStringExtra("intput_path");
		mDeletePic = getIntent().getBooleanExtra("key_delete_pic", false);
		mImageView = (ImageView) findViewById(R.id.gallery_image);
		findViewById(R.id.gallery_cancel).setOnClickListener(this);
		findViewById(R.id.gallery_crop).setOnClickListener(this);
		findViewById(R.id.gallery_ok).setOnClickListener(this);
		mBitmap = decode(mOrgPath);
		if (mBitmap == null) {
			Tool.showToast("图片读取失败");
			finish();
			return;
		}
		showPicture();
	}

	/**
	 * Decodes the picture upright at about screen width.
	 */
	private Bitmap decode(String path) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int size = Tool.getScreenW();
		mSample = 1;
		while (opts.outWidth / (mSample * 2) >= size && opts.outHeight / (mSample * 2) >= size) {
			mSample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = mSample;
		Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
		int degree = ImageUtil.readPictureDegree(path);
		return (bitmap != null && degree > 0) ? ImageUtil.rotaingImageView(degree, bitmap) : bitmap;
	}

	private int squareSize() {
		return Math.min(mBitmap.getWidth(), mBitmap.getHeight());
	}

	private void showPicture() {
		mImageView.setImageBitmap(mCrop ? ImageUtil.clipBmp(mBitmap, new ImageUtil.ClipRect(squareSize(), squareSize())) : mBitmap);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.gallery_cancel:
			onBackPressed();
			break;
		case R.id.gallery_crop:
			mCrop = !mCrop;
			showPicture();
			break;
		case R.id.gallery_ok:
			CropImageData data = new CropImageData();
			data.setOrgPath(mOrgPath);
			data.setCrop(mCrop);
			if (mCrop) {
				int size = squareSize();
				String cropPath = ZZConf.STORAGE_PATH_CAMERA + "crop_" + System.currentTimeMillis() + ".jpg";
				ImageUtil.storeBitmap(cropPath, ImageUtil.clipBmp(mBitmap, new ImageUtil.ClipRect(size, size)), true, 100);
				data.setStartPosX((mBitmap.getWidth() - size) / 2 * mSample);
				data.setStartPosY((mBitmap.getHeight() - size) / 2 * mSample);
				data.setCropWidth(size * mSample);
				data.setCropHeight(size * mSample);
				data.setCropPath(cropPath);
			} else {
				data.setCropPath(mOrgPath);
			}
			Intent intent = new Intent();
			intent.putExtra("data", data);
			setResult(RESULT_OK, intent);
			finish();
			break;
		}
	}

	@Override
	public void onBackPressed() {
		if (mDeletePic) {
			new File(mOrgPath).delete();
		}
		setResult(RESULT_CANCELED);
		super.onBackPressed();
	}
}
