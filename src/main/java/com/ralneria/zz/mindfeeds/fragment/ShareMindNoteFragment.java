/*
 * Builds a vertical share preview in code: the optional picture on top, then three text lines with
 * the habit name and check-in count, the content, and the user name. newInstance stores the entity
 * and the picture bytes in the arguments, and getBundleParams copies them into mEntity and mImage.
 * createView works only from those two fields, so it sees data only after getBundleParams has run.
 * If a field is null, its part of the preview is left out.
 */
package com.ralneria.zz.mindfeeds.fragment;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralneria.zz.base.fragment.AppBaseFragment;
import com.ralneria.zz.entity.ShareEntity;
import com.ralneria.zz.uiframework.template.BaseTemplate;
import com.ralneria.zz.uiframework.template.TitleBannerTemplate;

/**
 * 分享心情：预览要分享的心情（图片、习惯与坚持天数、内容、发布者）
 */
public class ShareMindNoteFragment extends AppBaseFragment {
    private static final String EXTRA_SHARE_ENTITY = "extra_share_entity";
    private static final String EXTRA_SHARE_IMAGE = "extra_share_image";

    private ShareEntity mEntity;
    private byte[] mImage;

    /**
     * Either argument may be null. A null image leaves out the picture, and a null entity leaves
     * out all three text lines.
     */
    public static ShareMindNoteFragment newInstance(ShareEntity entity, byte[] image) {
        Bundle args = new Bundle();
        args.putParcelable(EXTRA_SHARE_ENTITY, entity);
        args.putByteArray(EXTRA_SHARE_IMAGE, image);
        ShareMindNoteFragment fragment = new ShareMindNoteFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void getBundleParams(Bundle arguments) {
        mEntity = arguments.getParcelable(EXTRA_SHARE_ENTITY);
        mImage = arguments.getByteArray(EXTRA_SHARE_IMAGE);
    }

    @Override
    protected int getLayoutId() {
        return 0;
    }

    @Override
    protected View createView() {
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        // The whole byte array is decoded at full size. If the bytes are not a decodable image,
        // decodeByteArray returns null and the image view is added empty.
        if (mImage != null) {
            ImageView image = new ImageView(getActivity());
            // Lets the view resize to the bitmap's aspect ratio so a full-width picture is not
            // letterboxed.
            image.setAdjustViewBounds(true);
            image.setImageBitmap(BitmapFactory.decodeByteArray(mImage, 0, mImage.length));
            layout.addView(image);
        }
        if (mEntity != null) {
            // A habit named 跑步 with 5 check-ins reads 坚持「跑步」第5天.
            addText(layout, "坚持「" + mEntity.getHabitName() + "」第" + mEntity.getCheckinTimes() + "天");
            addText(layout, mEntity.getContent());
            addText(layout, mEntity.getUserName());
        }
        return layout;
    }

    /**
     * Each call appends a TextView at the bottom, so the call order in createView sets the
     * top-to-bottom order of the lines.
     */
    private void addText(LinearLayout layout, String text) {
        TextView tv = new TextView(getActivity());
        tv.setText(text);
        layout.addView(tv);
    }

    @Override
    protected BaseTemplate createTemplate() {
        return new TitleBannerTemplate(getActivity(), "分享");
    }
}
