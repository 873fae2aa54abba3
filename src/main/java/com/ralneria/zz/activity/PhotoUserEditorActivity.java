/*
 * Screen hosting PhotoUserEditorPage on top of TakePhotoActivity; its onCreate only defers to the
 * superclass, so all setup comes from the base class and the page.
 */
package com.ralneria.zz.activity;

import android.os.Bundle;

import com.ralneria.zz.page.PhotoUserEditorPage;
import com.ralneria.zz.uiframework.activity.TakePhotoActivity;
import com.ralneria.zz.uiframework.page.BasePage;

/**
 * 用户头像编辑的页面
 *
 */
public class PhotoUserEditorActivity extends TakePhotoActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public BasePage initPage() {
        return new PhotoUserEditorPage(this);
    }
}
