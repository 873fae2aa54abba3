package com.ralneria.zz.chat;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;

import java.io.File;

/**
 * Loads a chat picture's thumbnail off the UI thread: the saved thumbnail, else the picture
 * scaled down. Arguments: thumbnail path, picture path, remote dir, chat type, ImageView, Activity,
 * message. The loaded thumbnail is cached, shown, and opens the picture in ShowBigImage on tap: the
 * local file if it is there, else the one at the remote dir.
 */
public class LoadImageTask extends AsyncTask<Object, Void, Bitmap> {
	private static final int THUMBNAIL_SIZE = 160;

	private String thumbnailPath;
	private String localFullSizePath;
	private String remoteDir;
	private ImageView iv;
	private Activity activity;

	@Override
	protected Bitmap doInBackground(Object... args) {
		thumbnailPath = (String) args[0];
		localFullSizePath = (String) args[1];
		remoteDir = (String) args[2];
		iv = (ImageView) args[4];
		activity = (Activity) args[5];
		if (new File(thumbnailPath).exists()) {
			return BitmapFactory.decodeFile(thumbnailPath);
		}
		if (localFullSizePath == null || !new File(localFullSizePath).exists()) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(localFullSizePath, options);
		options.inSampleSize = Math.max(1, Math.max(options.outWidth, options.outHeight) / THUMBNAIL_SIZE);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(localFullSizePath, options);
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		if (bitmap == null) {
			return;
		}
		ImageCache.getInstance().put(thumbnailPath, bitmap);
		iv.setImageBitmap(bitmap);
		iv.setClickable(true);
		iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, ShowBigImage.class);
				File file = new File(localFullSizePath);
				if (file.exists()) {
					intent.putExtra("uri", Uri.fromFile(file));
				} else {
					intent.putExtra("remotepath", remoteDir);
				}
				activity.startActivity(intent);
			}
		});
	}
}
