/*
 * Profile header that inflates a fixed layout into itself, binds its avatar, badge, signature,
 * counts, buttons, divider and radio group, and exposes a setter for each. Its own layout pass
 * centres every child in the view instead of arranging them in a line. The isInit flag limits that
 * centring to once per measure or invalidate call. The habit radio button starts checked.
 */
package com.ralneria.zz.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralneria.zz.R;
import com.ralneria.zz.util.Tool;
import com.ralneria.zz.util.image.ImageUtil;
import com.ralneria.zz.util.image.loader.ImageLoader;

/**
 * 增加了 头像、认证标志、签名、习惯总数、关注数、粉丝数
 *
 */
public class UserHeaderView extends LinearLayout {

	private View mAvatarView;
	private ImageView mAvatar_auth_v;
	private TextView mSignatureView;
	private TextView mHabbitsCountView;
	private TextView mFollowingCountView;
	private TextView mFollowerCountView;
	private View mHabbitsBtn;
	private View mFollowingBtn;
	private View mFollowerBtn;
	private View mDivider;
	private RadioGroup mRgUh;
	
	/**
	 * While false, the next onLayout centres the children again. It is set after centring and
	 * cleared by onMeasure and invalidate.
	 */
	private boolean isInit = false;

	public UserHeaderView(Context context) {
		// Delegates with null attributes, so both constructors inflate and bind the same way.
		this(context, null);
	}

	public UserHeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.header_userhp_page1, this);
		// Binding must follow inflation, because the lookups search the children that were just
		// added.
		onflate(this);
		setBackgroundColor(context.getResources().getColor(R.color.btn_blue_pressed));
	}
	
	/**
	 * Children are centred on the first layout after construction, a new measure or invalidate();
	 * other passes keep their positions. r and b stand in for this view's width and height, which
	 * holds only when l and t are 0. For example, r = 1080 and a child 600 wide gives left = 240.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if(!isInit){
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				// 得到子孩子的宽和高
				int width = child.getMeasuredWidth();
				int height = child.getMeasuredHeight();
				// 求出居中后的左上角
				int mLeft = (r - width) / 2;
				int mTop = (b - height) / 2;
				// 设置子孩子的位置
				child.layout(mLeft, mTop, mLeft + width, mTop + height);
			}
			isInit = true;
		}
	}
	
	@Override
	public void invalidate() {
		isInit = false;
		super.invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Children get measured sizes from the parent's own specs, which onLayout then uses for
		// centring. A new measure (a child's text changed, say) has them centred again.
		isInit = false;
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	protected void onflate(View v) {
		mAvatarView = v.findViewById(R.id.avatar);
		mAvatar_auth_v = (ImageView) v.findViewById(R.id.avatar_auth_type);
		mSignatureView = (TextView) v.findViewById(R.id.signature);
		mHabbitsCountView = (TextView) v.findViewById(R.id.uh_habbits_count);
		mFollowingCountView = (TextView) v.findViewById(R.id.following_count);
		mFollowerCountView = (TextView) v.findViewById(R.id.follower_count);
		mHabbitsBtn = v.findViewById(R.id.uh_habbits_btn);
		mFollowingBtn = v.findViewById(R.id.following_btn);
		mFollowerBtn = v.findViewById(R.id.follower_btn);
		mDivider = v.findViewById(R.id.divider);
		
		mRgUh = (RadioGroup) v.findViewById(R.id.rg_uh);
		mRgUh.check(R.id.rb_habit);
	}

	/**
	 * 0 selects the habit button; any other value, negative included, selects the time button.
	 */
	public void setCurrentChecked(int index){
		if(index == 0){
			mRgUh.check(R.id.rb_habit);
		} else {
			mRgUh.check(R.id.rb_time);
		}
	}
	
	public void setDividerVisibility(int visibility){
		mDivider.setVisibility(visibility);
	}
	
	/**
	 * height is in dp and is converted to pixels. The divider's layout params must be
	 * RelativeLayout params, or the cast throws ClassCastException.
	 */
	public void setDividerHeight(int height){
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mDivider.getLayoutParams();
		layoutParams.height = Tool.dip2px(height);
		mDivider.setLayoutParams(layoutParams);
	}
	
	public void setAvatarAuthImageResource(int resId){
		mAvatar_auth_v.setImageResource(resId);
	}
	
	public void loadAvatarImage(String path){
		// Loads the avatar into an 80 by 80 dp clip rectangle.
		ImageLoader.loadImage(path, mAvatarView, new ImageUtil.ClipRect(Tool.dip2px(80), Tool.dip2px(80)),true);
	}
	
	public void setFollowingNum(int count){
		// Concatenating with an empty string turns the int into its decimal text.
		mFollowingCountView.setText("" + count);
	}

	public void setFollowerNum(int count){
		mFollowerCountView.setText("" + count);
	}
	
	/**
	 * This String overload shows the text as given, so callers can pass preformatted counts.
	 */
	public void setFollowerNum(String count){
		mFollowerCountView.setText(count);
	}

	public void setHabitNum(int count){
		mHabbitsCountView.setText("" + count);
	}

	public void setSignature(String sign){
		mSignatureView.setText(sign);
	}
	
	public String getSignature(){
		// Returns an empty string when the signature view was not found.
		return mSignatureView == null ? "" : mSignatureView.getText().toString();
	}
	
	public void setAvatarAuthVisibility(int visibility){
		mAvatar_auth_v.setVisibility(visibility);
	}
	
	/**
	 * Each listener setter skips the call when its view is missing from the layout.
	 */
	public void setOnSignatureClickListener(OnClickListener l){
		if(mSignatureView != null){
			mSignatureView.setOnClickListener(l);
		}
	}
	
	public void setOnAvatarClickListener(OnClickListener l){
		if(mAvatarView != null){
			mAvatarView.setOnClickListener(l);
		}
	}
	
	public void setOnHabitBtnClickListener(OnClickListener l){
		if(mHabbitsBtn != null){
			mHabbitsBtn.setOnClickListener(l);
		}
	}
	
	public void setOnFollowerBtnClickListener(OnClickListener l){
		if(mFollowerBtn != null){
			mFollowerBtn.setOnClickListener(l);
		}
	}
	
	public void setOnFollowingBtnClickListener(OnClickListener l){
		if(mFollowingBtn != null){
			mFollowingBtn.setOnClickListener(l);
		}
	}
	
	/**
	 * Registers a plain click listener on the radio group; changes of the checked button are not
	 * reported through it.
	 */
	public void setOnUhClickListener(OnClickListener l){
		if(mRgUh != null){
			mRgUh.setOnClickListener(l);
		}
	}
	
}
