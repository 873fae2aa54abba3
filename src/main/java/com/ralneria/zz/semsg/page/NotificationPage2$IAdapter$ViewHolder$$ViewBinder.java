/*
 * Binds the ten views of one notification row to the matching fields of a NotificationPage2 row
 * holder, and later clears them. bind looks up each view by resource id inside source, casts it to
 * the field's type and assigns it. It returns an unbinder that holds the target until unbind sets
 * every field back to null. The unbinder works once: a second unbind call throws.
 */
package com.ralneria.zz.semsg.page;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.ralneria.zz.R;

public class NotificationPage2$IAdapter$ViewHolder$$ViewBinder<T extends NotificationPage2.IAdapter.ViewHolder> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, final T target, Object source) {
    // The unbinder is created before any lookup, but it is only returned after all ten fields are
    // assigned.
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // The quoted string names the field in the failure message that Butter Knife raises when the
    // id is not found in source.
    view = finder.findRequiredView(source, R.id.noti_item, "field 'mNotiItem'");
    // castView converts the found view to the field's declared type, such as LinearLayout,
    // ImageView or TextView.
    target.mNotiItem = finder.castView(view, R.id.noti_item, "field 'mNotiItem'");
    view = finder.findRequiredView(source, R.id.avatar, "field 'mAvatar'");
    target.mAvatar = finder.castView(view, R.id.avatar, "field 'mAvatar'");
    view = finder.findRequiredView(source, R.id.avatar_auth_v, "field 'mAvatarV'");
    target.mAvatarV = finder.castView(view, R.id.avatar_auth_v, "field 'mAvatarV'");
    view = finder.findRequiredView(source, R.id.gen_time, "field 'mGenTime'");
    target.mGenTime = finder.castView(view, R.id.gen_time, "field 'mGenTime'");
    view = finder.findRequiredView(source, R.id.message, "field 'mMessage'");
    target.mMessage = finder.castView(view, R.id.message, "field 'mMessage'");
    view = finder.findRequiredView(source, R.id.noti_cmt, "field 'mCmt'");
    target.mCmt = finder.castView(view, R.id.noti_cmt, "field 'mCmt'");
    view = finder.findRequiredView(source, R.id.noti_from_content, "field 'mMindText'");
    target.mMindText = finder.castView(view, R.id.noti_from_content, "field 'mMindText'");
    view = finder.findRequiredView(source, R.id.noti_from_avatar, "field 'mFromAvatar'");
    target.mFromAvatar = finder.castView(view, R.id.noti_from_avatar, "field 'mFromAvatar'");
    view = finder.findRequiredView(source, R.id.right_avatar_auth_v, "field 'mRightAvatarV'");
    target.mRightAvatarV = finder.castView(view, R.id.right_avatar_auth_v, "field 'mRightAvatarV'");
    view = finder.findRequiredView(source, R.id.noti_from_pic, "field 'mMindImg'");
    target.mMindImg = finder.castView(view, R.id.noti_from_pic, "field 'mMindImg'");
    return unbinder;
  }

  /**
   * Subclasses can override this to return an unbinder that clears more fields.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  /**
   * Keeps a reference to the bound holder, so the holder's views can be released on request.
   */
  protected static class InnerUnbinder<T extends NotificationPage2.IAdapter.ViewHolder> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // After the first unbind the target is null, so this check makes any repeated call fail
      // instead of silently doing nothing.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    /**
     * Clears exactly the ten fields that bind assigned.
     */
    protected void unbind(T target) {
      target.mNotiItem = null;
      target.mAvatar = null;
      target.mAvatarV = null;
      target.mGenTime = null;
      target.mMessage = null;
      target.mCmt = null;
      target.mMindText = null;
      target.mFromAvatar = null;
      target.mRightAvatarV = null;
      target.mMindImg = null;
    }
  }
}
