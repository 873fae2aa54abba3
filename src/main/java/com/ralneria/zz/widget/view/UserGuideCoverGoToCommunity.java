/*
 * Guide overlay that shows one image near the bottom centre of the screen and closes on any tap.
 * When dismissed, it records through UserGuideStore that it has been shown.
 */
package com.ralneria.zz.widget.view;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.RelativeLayout;

import com.ralneria.zz.R;
import com.ralneria.zz.localstore.UserGuideStore;
import com.ralneria.zz.util.Tool;

public class UserGuideCoverGoToCommunity extends UserGuideCover {

	public UserGuideCoverGoToCommunity(Context context) {
		super(context);
		// This listener runs on every dismissal, the tap dismissal below included.
		setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				UserGuideStore.setHasShowCommunityCover();
			}
		});
	}
	
	@Override
	public View createContentView() {
		RelativeLayout layout = new RelativeLayout(getContext());
		layout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
		View guideImage = new View(getContext());
		guideImage.setBackgroundResource(R.drawable.img_ug_checkin_community);
		RelativeLayout.LayoutParams guideImageParams = new RelativeLayout.LayoutParams(Tool.dip2px(207), Tool.dip2px(100));
		guideImageParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		guideImageParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		// The left margin centres the image: screen width minus image width, halved. For example,
		// 1080 and 621 give 229.
		guideImageParams.setMargins((Tool.getScreenW() - Tool.dip2px(207)) / 2, 0, 0, Tool.dip2px(10));
		guideImage.setLayoutParams(guideImageParams);
		layout.addView(guideImage);
		
		// The listener sits on the whole layout, so a tap anywhere closes the cover.
		layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				UserGuideCoverGoToCommunity.this.dismiss();
			}
		});
		return layout;
	}

}
