/*
 * Draws a clock-like refresh indicator over its children that builds up in stages as setRadius
 * raises a progress value: a centre dot, a sweeping hand, a ring and a bar on top. Shapes are laid
 * out in a 160 by 160 design box. dispatchDraw centres that box in the view and scales it by
 * screen width over 720. radiusDraw then picks which shapes to draw and how far each has grown.
 */
package com.ralneria.zz.widget.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Join;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.ralneria.zz.util.Tool;

public class TimeRefreshView extends FrameLayout {
	private Paint paint;
	private Path path4;
	
	private float scale = 0;
	private int V_WIDTH = 160;
	private int V_HEIGHT = 160;
	private float marginTop = 0;

	private float mRadius = 0;
	
	public TimeRefreshView(Context context) {
		super(context);
		init();
	}
	
	public TimeRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public TimeRefreshView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	@SuppressLint("NewApi") private void init(){
		setDrawingCacheEnabled(true);
		if(Build.VERSION.SDK_INT >= 11){
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		// marginTop must be set before updatePath, because the hand path bakes the offset in when
		// it is built.
		marginTop = Tool.dip2px(4);
		updatePath();
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(Color.rgb(20, 204, 118));
		paint.setStyle(Style.FILL);
		scale = Tool.getScreenW() / 720f;
	}
	
	private void updatePath() {
		path4 = new Path();
		float padding_x1 = 3f;
		float padding_x2 = 2f;
		float padding_y1 = 6.8f;
		float padding_h1 = 39.1f;
		// A tapering hand pointing straight up from the centre: 6 wide at 6.8 above the centre and
		// 4 wide at 45.9 above, shifted down by marginTop like every other shape.
		path4.moveTo(V_WIDTH / 2 - padding_x1, V_HEIGHT / 2 - padding_y1 + marginTop);
		path4.lineTo(V_WIDTH / 2 - padding_x2, V_HEIGHT / 2 - padding_h1 - padding_y1 + marginTop);
		path4.lineTo(V_WIDTH / 2 + padding_x2, V_HEIGHT / 2 - padding_h1 - padding_y1 + marginTop);
		path4.lineTo(V_WIDTH / 2 + padding_x1, V_HEIGHT / 2 - padding_y1 + marginTop);
		path4.close();
	}
	
	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if(isShown()){
			int saveCount = canvas.save();

			int width = getWidth();
			int hight = getHeight();
			Matrix matrix = new Matrix();
			// setMatrix replaces the canvas matrix. The box is moved to the view centre and then
			// scaled about that centre, for example by 1.5 on a 1080-wide screen.
			matrix.setTranslate((width - V_HEIGHT) / 2, (hight - V_HEIGHT) / 2);
			matrix.postScale(scale, scale, width / 2, hight / 2);
			canvas.setMatrix(matrix);
			
			radiusDraw(canvas, mRadius);
			canvas.restoreToCount(saveCount);
		}else{
			canvas.drawColor(Color.TRANSPARENT);
		}
	}
	
	/**
	 * Schedules a redraw from any thread and returns true once radius reaches 102.
	 */
	public boolean setRadius(float radius){
		mRadius = radius;
		postInvalidate();
		return mRadius >= 102;
	}
	
	private void radiusDraw(Canvas canvas,float radius){
		// Stages by radius: the dot appears above 31, the hand from 44, the ring above 60 and the
		// bar above 83. Every shape but the hand stays at alpha 178 until radius exceeds 102.
		int mAlpha = radius > 102 ? 255 : 178;
		
		// draw center point
		if(radius > 31){
			float r = radius - 31;
			paint.setStyle(Style.FILL);
			paint.setStrokeJoin(Join.ROUND);
			paint.setAlpha(mAlpha);
			// The dot radius grows one per unit past 31 and stops at 7: radius 35 gives 4, and
			// radius 40 gives 7.
			canvas.drawCircle(V_WIDTH / 2, V_HEIGHT / 2 + marginTop, r >= 7 ? 7 : r, paint);
		}
		// draw rotating hand
		if(radius >= 44){
			int saveCount = canvas.save();
			// The hand turns 6.1 degrees per unit past 44, capped at a full turn near radius 103,
			// and fades in at 5.1 per unit: radius 54 gives 61 degrees and alpha 51.
			float degress = 6.1f * (radius - 44);
			canvas.rotate(degress > 360 ? 360 : degress, V_WIDTH / 2, V_HEIGHT / 2 + marginTop);
			int alpha = (int) ((radius - 44) > 50 ? 255 : ((radius - 44) * 5.1));
			paint.setAlpha(alpha);
			paint.setStrokeJoin(Join.BEVEL);
			canvas.drawPath(path4, paint);
			canvas.restoreToCount(saveCount);
		}
		// draw ring
		if(radius > 60){
			// The ring leaves the paint in STROKE, so the dot and the bar set FILL again
			// themselves.
			paint.setStyle(Style.STROKE);
			paint.setStrokeJoin(Join.ROUND);
			paint.setStrokeWidth(6);
			// The ring fades in over 21 units at 8.47 each, reaching about 177 before it switches
			// to mAlpha.
			int alpha = (int) (((radius - 60 > 21) ? mAlpha : (radius - 60) * 8.47f));
			paint.setAlpha(alpha);
			canvas.drawCircle(V_WIDTH / 2, V_HEIGHT / 2 + marginTop, 58, paint);
		}
		// draw bar above the ring
		if(radius > 83){
			paint.setStyle(Style.FILL);
			paint.setStrokeJoin(Join.BEVEL);
			paint.setAlpha(mAlpha);
			// step grows 0.8 per unit past 83 and stops at 13 near radius 99. The half-width is
			// 0.92 times step, so the bar is at most about 24 wide.
			float step = (radius - 83) * 0.8f;
			step = step > 13 ? 13 : step;
			float xpadding = step * 0.92f;
			float ypadding = 3.5f;
			RectF rect = new RectF(V_WIDTH / 2 - xpadding, V_HEIGHT / 2 - 69.5f - ypadding + marginTop, V_WIDTH / 2 + xpadding, V_HEIGHT / 2 - 69.5f + ypadding + marginTop);
			canvas.drawRoundRect(rect, 1.5f, 1.5f, paint);
		}
	}
	
}
