/*
 * Connects each view field of the pay-choice activity to its view in the layout, and clears those
 * fields again later. bind looks up every required id in the source through the Finder, casts the
 * result to the field's declared type and assigns it. It then returns an InnerUnbinder that holds
 * the activity. Calling unbind on that object nulls the same set of fields, so the bind list and
 * the unbind list must be changed together whenever a field is added or removed.
 */
package com.ralneria.zz.events.contractactivity.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.ralneria.zz.R;
import com.ralneria.zz.events.payactivity.widget.AutoTextSizeTextView;

/**
 * T is bounded to the activity so the binder can write its package-private view fields directly;
 * for that access to compile, the binder must stay in the activity's package.
 */
public class ContractPayChoiceActivity$$ViewBinder<T extends com.ralneria.zz.events.contractactivity.activity.ContractPayChoiceActivity> implements ViewBinder<T> {
  /**
   * source is the object searched for views, which is the activity itself because onCreate calls
   * ButterKnife.bind(this); the unbinder is created first so it can be returned once every field
   * is set.
   */
  @Override public Unbinder bind(final Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // If the id is absent from the inflated layout, findRequiredView throws an exception naming
    // the quoted field, so every id here must exist before bind runs; the description string only
    // feeds that error message.
    view = finder.findRequiredView(source, R.id.banner_iv_back, "field 'mBannerIvBack'");
    // castView converts the found View to the field's declared type, such as ImageView here or
    // AutoTextSizeTextView for mTextWaresPrice, and fails with the same description if the view in
    // the layout has a different type.
    target.mBannerIvBack = finder.castView(view, R.id.banner_iv_back, "field 'mBannerIvBack'");
    view = finder.findRequiredView(source, R.id.banner_tv_back, "field 'mBannerTvBack'");
    target.mBannerTvBack = finder.castView(view, R.id.banner_tv_back, "field 'mBannerTvBack'");
    view = finder.findRequiredView(source, R.id.banner_btn_left, "field 'mBannerBtnLeft'");
    target.mBannerBtnLeft = finder.castView(view, R.id.banner_btn_left, "field 'mBannerBtnLeft'");
    view = finder.findRequiredView(source, R.id.banner_iv_user, "field 'mBannerIvUser'");
    target.mBannerIvUser = finder.castView(view, R.id.banner_iv_user, "field 'mBannerIvUser'");
    view = finder.findRequiredView(source, R.id.banner_iv_more, "field 'mBannerIvMore'");
    target.mBannerIvMore = finder.castView(view, R.id.banner_iv_more, "field 'mBannerIvMore'");
    view = finder.findRequiredView(source, R.id.banner_tv_more, "field 'mBannerTvMore'");
    target.mBannerTvMore = finder.castView(view, R.id.banner_tv_more, "field 'mBannerTvMore'");
    view = finder.findRequiredView(source, R.id.banner_btn_right, "field 'mBannerBtnRight'");
    target.mBannerBtnRight = finder.castView(view, R.id.banner_btn_right, "field 'mBannerBtnRight'");
    view = finder.findRequiredView(source, R.id.banner_tv_title, "field 'mBannerTvTitle'");
    target.mBannerTvTitle = finder.castView(view, R.id.banner_tv_title, "field 'mBannerTvTitle'");
    view = finder.findRequiredView(source, R.id.banner, "field 'mBanner'");
    target.mBanner = finder.castView(view, R.id.banner, "field 'mBanner'");
    view = finder.findRequiredView(source, R.id.container, "field 'mContainer'");
    target.mContainer = finder.castView(view, R.id.container, "field 'mContainer'");
    view = finder.findRequiredView(source, R.id.rl_banner, "field 'mRlBanner'");
    target.mRlBanner = finder.castView(view, R.id.rl_banner, "field 'mRlBanner'");
    view = finder.findRequiredView(source, R.id.text_wares_price, "field 'mTextWaresPrice'");
    target.mTextWaresPrice = finder.castView(view, R.id.text_wares_price, "field 'mTextWaresPrice'");
    view = finder.findRequiredView(source, R.id.wares_price_home, "field 'mWaresPriceHome'");
    target.mWaresPriceHome = finder.castView(view, R.id.wares_price_home, "field 'mWaresPriceHome'");
    view = finder.findRequiredView(source, R.id.image_wechat, "field 'mImageWechat'");
    target.mImageWechat = finder.castView(view, R.id.image_wechat, "field 'mImageWechat'");
    view = finder.findRequiredView(source, R.id.image_wechat_choice, "field 'mImageWechatChoice'");
    target.mImageWechatChoice = finder.castView(view, R.id.image_wechat_choice, "field 'mImageWechatChoice'");
    view = finder.findRequiredView(source, R.id.pay_wechat_home, "field 'mPayWechatHome'");
    target.mPayWechatHome = finder.castView(view, R.id.pay_wechat_home, "field 'mPayWechatHome'");
    view = finder.findRequiredView(source, R.id.image_alipay, "field 'mImageAlipay'");
    target.mImageAlipay = finder.castView(view, R.id.image_alipay, "field 'mImageAlipay'");
    view = finder.findRequiredView(source, R.id.image_alipay_choice, "field 'mImageAlipayChoice'");
    target.mImageAlipayChoice = finder.castView(view, R.id.image_alipay_choice, "field 'mImageAlipayChoice'");
    view = finder.findRequiredView(source, R.id.pay_alipay_home, "field 'mPayAlipayHome'");
    target.mPayAlipayHome = finder.castView(view, R.id.pay_alipay_home, "field 'mPayAlipayHome'");
    view = finder.findRequiredView(source, R.id.image_pocket_money, "field 'mImagePocketMoney'");
    target.mImagePocketMoney = finder.castView(view, R.id.image_pocket_money, "field 'mImagePocketMoney'");
    view = finder.findRequiredView(source, R.id.image_pocket_money_choice, "field 'mImagePocketMoneyChoice'");
    target.mImagePocketMoneyChoice = finder.castView(view, R.id.image_pocket_money_choice, "field 'mImagePocketMoneyChoice'");
    view = finder.findRequiredView(source, R.id.pay_pocket_money_home, "field 'mPayPocketMoneyHome'");
    target.mPayPocketMoneyHome = finder.castView(view, R.id.pay_pocket_money_home, "field 'mPayPocketMoneyHome'");
    view = finder.findRequiredView(source, R.id.text_pay, "field 'mTextPay'");
    target.mTextPay = finder.castView(view, R.id.text_pay, "field 'mTextPay'");
    // The caller keeps this object and must call unbind once the views should be released.
    return unbinder;
  }

  /**
   * This is a separate protected method so a subclass binder can supply its own unbinder subclass.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  /**
   * Holds the bound activity until unbind runs, and is the only place where the view references
   * are released.
   */
  protected static class InnerUnbinder<T extends com.ralneria.zz.events.contractactivity.activity.ContractPayChoiceActivity> implements Unbinder {
    /**
     * Becomes null after the first unbind, and that null doubles as the flag that blocks a second
     * release.
     */
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override public final void unbind() {
      // A second unbind call on the same object throws instead of silently doing nothing.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      // Dropping the reference lets the activity be garbage-collected even if the unbinder object
      // outlives it.
      target = null;
    }

    /**
     * Nulls exactly the fields that bind assigned; a field set in bind but left out here would
     * stay referenced after unbind.
     */
    protected void unbind(T target) {
      target.mBannerIvBack = null;
      target.mBannerTvBack = null;
      target.mBannerBtnLeft = null;
      target.mBannerIvUser = null;
      target.mBannerIvMore = null;
      target.mBannerTvMore = null;
      target.mBannerBtnRight = null;
      target.mBannerTvTitle = null;
      target.mBanner = null;
      target.mContainer = null;
      target.mRlBanner = null;
      target.mTextWaresPrice = null;
      target.mWaresPriceHome = null;
      target.mImageWechat = null;
      target.mImageWechatChoice = null;
      target.mPayWechatHome = null;
      target.mImageAlipay = null;
      target.mImageAlipayChoice = null;
      target.mPayAlipayHome = null;
      target.mImagePocketMoney = null;
      target.mImagePocketMoneyChoice = null;
      target.mPayPocketMoneyHome = null;
      target.mTextPay = null;


    }
  }
}
