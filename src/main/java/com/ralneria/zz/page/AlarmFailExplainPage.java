/*
 * Shows a page of six explanation rows that work as an accordion: tapping a row's header expands
 * its picture and collapses any other open one. initView finds the six row containers and posts
 * MSG_VIEW_INIT with a 1000 ms delay. handleMessage then looks up each row's icon, text and
 * picture and attaches the click listeners, so rows do not respond to taps during that first
 * second. The shared arrays are indexed by row, and ExpandCollapseHelper animates a picture's
 * layout height between zero and its measured height.
 */
package com.ralneria.zz.page;

import android.content.Context;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralneria.zz.R;
import com.ralneria.zz.uiframework.page.BasePage;
import com.ralneria.zz.uiframework.template.BaseTemplate;
import com.ralneria.zz.uiframework.template.TitleBannerTemplate;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ValueAnimator;

public class AlarmFailExplainPage extends BasePage {
	public static final String EXTRA_FIRST_ENTER = "extra_first_enter";
	/**
	 * Read from the launching intent; false when the extra is absent.
	 */
	private boolean mFirstEnter;
	/**
	 * Six slots, one per row; all four arrays use the same index for the same row, and the loops
	 * bounded by explainIcons.length expect them all to have length 6.
	 */
	private LinearLayout explainlls[] = new LinearLayout[6];
	private ImageView[] explainIcons = new ImageView[6];
	private TextView[] explainTexts = new TextView[6];
	private ImageView[] explainImg = new ImageView[6];
	/**
	 * The only message handleMessage reacts to; it is posted once from initView.
	 */
	private static final int MSG_VIEW_INIT = 65537;

	public AlarmFailExplainPage(Context context) {
		super(context);
	}

	@Override
	public void analyzeIntent() {
		super.analyzeIntent();
		mFirstEnter = getIntent().getBooleanExtra(EXTRA_FIRST_ENTER, false);
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		if (msg.what == MSG_VIEW_INIT) {
			// These id tables must keep the same row order as ll_id in initView, since index i
			// ties a container to its icon, text and picture.
			int[] icon_id = { R.id.expand_icon1, R.id.expand_icon2, R.id.expand_icon3, R.id.expand_icon4, R.id.expand_icon5, R.id.expand_icon6, };
			int[] text_id = { R.id.expand_text1, R.id.expand_text2, R.id.expand_text3, R.id.expand_text4, R.id.expand_text5, R.id.expand_text6, };
			int[] img_id = { R.id.expand_img1, R.id.expand_img2, R.id.expand_img3, R.id.expand_img4, R.id.expand_img5, R.id.expand_img6, };
			for (int i = 0; i < explainIcons.length; i++) {
				explainIcons[i] = (ImageView) findViewById(icon_id[i]);
				explainTexts[i] = (TextView) findViewById(text_id[i]);
				explainImg[i] = (ImageView) findViewById(img_id[i]);
			}

			for (int i = 0; i < explainIcons.length; i++) {
				// Copied into a final local so each anonymous listener captures its own row index
				// rather than the loop variable.
				final int item = i;
				explainlls[i].setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						for (int j = 0; j < explainTexts.length; j++) {
							// Only the tapped row expands, and only if its picture is not already
							// shown. Tapping an open row falls into the else branch and collapses
							// it, so tapping row 2 twice opens it and then closes it. Every other
							// row is reset to the normal icon and secondary text colour.
							if (j == item && !explainImg[j].isShown()) {
								explainIcons[j].setBackgroundResource(R.drawable.explain_pressed);
								explainTexts[j].setTextColor(getColor(R.color.theme_color));
								if (!explainImg[j].isShown())
									ExpandCollapseHelper.animateExpanding(explainImg[j]);
							} else {
								explainIcons[j].setBackgroundResource(R.drawable.explain_normal);
								explainTexts[j].setTextColor(getColor(R.color.text_color_second));
								// Collapses only pictures that are currently shown, so rows
								// already GONE are not animated again.
								if (explainImg[j].isShown())
									ExpandCollapseHelper.animateCollapsing(explainImg[j]);
							}
						}
					}
				});
			}

		}
	}

	@Override
	protected void initView() {
		super.initView();
		// On first entry the title banner's left button gets a different icon; the cast requires
		// createTemplate to return a TitleBannerTemplate.
		if (mFirstEnter)
			((TitleBannerTemplate) getTemplate()).setLeftBtnIc(R.drawable.alarm_x);

		int[] ll_id = { R.id.alarm_explain_list1, R.id.alarm_explain_list2, R.id.alarm_explain_list3, R.id.alarm_explain_list4, R.id.alarm_explain_list5, R.id.alarm_explain_list6, };
		for (int i = 0; i < explainIcons.length; i++)
			explainlls[i] = (LinearLayout) findViewById(ll_id[i]);

		// Delays the lookup of the remaining views and the wiring of the click listeners by one
		// second.
		sendMessageToPageDelay(MSG_VIEW_INIT, 1000);
	}

	@Override
	protected void initOthers() {
		super.initOthers();
	}

	@Override
	public View createView() {
		return inflateView(R.layout.activity_alarmfail_explain, null);
	}

	private static class ExpandCollapseHelper {
		public static void animateCollapsing(final View view) {
			// Animates from the current on-screen height down to 0.
			int origHeight = view.getHeight();
			ValueAnimator animator = createHeightAnimator(view, origHeight, 0);
			animator.addListener(new AnimatorListenerAdapter() {
				/**
				 * {@inheritDoc}
				 */
				@Override
				public void onAnimationEnd(Animator animation) {
					// Setting GONE at the end makes isShown false, which the click listener uses
					// to tell whether a row is open.
					view.setVisibility(View.GONE);
				}
			});
			animator.start();
		}

		public static void animateExpanding(View v) {
			// The view must be VISIBLE for the growing height to be drawn; a GONE view takes no
			// space.
			v.setVisibility(View.VISIBLE);
			// UNSPECIFIED specs let the picture report its full natural height, which becomes the
			// animation's end value.
			final int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
			final int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
			v.measure(widthSpec, heightSpec);

			ValueAnimator mAnimator = createHeightAnimator(v, 0, v.getMeasuredHeight());
			mAnimator.start();
		}

		/**
		 * Returns an animator that has not been started; callers add listeners and call start
		 * themselves.
		 */
		public static ValueAnimator createHeightAnimator(final View view, int from, int to) {
			ValueAnimator animator = ValueAnimator.ofInt(from, to);

			animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator valueAnimator) {
					int value = (Integer) valueAnimator.getAnimatedValue();
					ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
					// Each frame writes the animated integer into the height and reassigns the
					// params, so the view is laid out again at the new size.
					layoutParams.height = value;
					view.setLayoutParams(layoutParams);
				}
			});
			return animator;
		}
	}

	@Override
	public BaseTemplate createTemplate() {
		return new TitleBannerTemplate(getContext(), getString(R.string.zz_alarm_explain));
	}
}
