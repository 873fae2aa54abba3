package com.ralneria.zz.uiframework.activity;

/**
 * The page host most screens extend: BaseFragmentActivity's lifecycle handed to the BasePage
 * that initPage returns.
 */
public abstract class BaseActivity extends BaseFragmentActivity {
}
