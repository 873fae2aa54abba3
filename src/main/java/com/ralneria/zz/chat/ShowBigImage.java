package com.ralneria.zz.chat;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.ralneria.zz.R;
import com.ralneria.zz.util.image.loader.ImageLoader;

/**
 * A chat picture full screen: the local file given as the "uri" extra, else the one at
 * "remotepath". A tap closes it.
 */
public class ShowBigImage extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_big_image);
		ImageView image = (ImageView) findViewById(R.id.zoom_image);
		Uri uri = getIntent().getParcelableExtra("uri");
		if (uri != null) {
			image.setImageURI(uri);
		} else {
			ImageLoader.loadImage(getIntent().getStringExtra("remotepath"), image);
		}
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
