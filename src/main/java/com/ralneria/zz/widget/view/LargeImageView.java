/*
 * Draws a fixed card straight onto a canvas, stacked top to bottom: a large coloured heading, two
 * more text lines, a scaled image, a wrapped paragraph, a byline and a bottom image. onDraw and
 * drawContent run the same three steps, so callers can also render the card into their own canvas,
 * and drawBottom then notifies the OnDrawCompleteListener. Positions mix fractions of the screen's
 * pixel size with dp offsets converted by Tool.dip2px. A single TextPaint is reconfigured for
 * every element, so each step sets its colour, size and alignment before drawing.
 */
package com.ralneria.zz.widget.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.ralneria.zz.R;
import com.ralneria.zz.util.Tool;

public class LargeImageView extends View {
    private TextPaint paint;
    public OnDrawCompleteListener mOndrawCompleteListener;

    public LargeImageView(Context context) {
        this(context, null);
    }

    public LargeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * A heightMeasureSpec of 0 means UNSPECIFIED with size 0. It is replaced with AT_MOST 0, so
     * getDefaultSize yields 0 instead of the suggested minimum height.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (heightMeasureSpec == 0) heightMeasureSpec = MeasureSpec
                .makeMeasureSpec(0, MeasureSpec.AT_MOST);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(),
                widthMeasureSpec), getDefaultSize(getSuggestedMinimumHeight(),
                heightMeasureSpec));
    }

    /**
     * A single paint serves every draw step; anti-aliasing, bitmap filtering and dithering smooth
     * both the text and the scaled bitmaps.
     */
    private void init() {
        paint = new TextPaint();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setFilterBitmap(true);
        paint.setDither(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawText(canvas);
        drawBitmap(canvas);
        drawBottom(canvas);
    }

    public void drawContent(Canvas canvas) {
        drawText(canvas);
        drawBitmap(canvas);
        drawBottom(canvas);
    }

    /**
     * Records the screen width and a height of 3000 pixels as the measured size; restore undoes
     * the clip straight away, and then the listener is told that drawing has finished.
     */
    private void drawBottom(Canvas canvas) {
        int scw = getResources().getDisplayMetrics().widthPixels;
        canvas.save();
        canvas.clipRect(0, 0, scw, 3000);
        setMeasuredDimension(scw, 3000);
        canvas.restore();

        // Fires once every part has been drawn.
        if (mOndrawCompleteListener != null) mOndrawCompleteListener.onDrawComplete();
    }

    /**
     * The heading is right-aligned at 85.37% of the canvas width, so its right edge sits there; on
     * a 1080-pixel canvas that is about 922 px, with the baseline 9.5% of the screen height down.
     */
    private void drawText(Canvas canvas) {

        String text1 = "第34867895天";
        int sch = getResources().getDisplayMetrics().heightPixels;
        int w = canvas.getWidth();
        int h = canvas.getHeight();
        float text1X = (float) (0.8537 * w);
        paint.setColor(Color.parseColor("#3dcc89"));
        paint.setTextSize(Tool.dip2px(35f));
        paint.setTextAlign(Paint.Align.RIGHT);
        canvas.save();
        canvas.translate(text1X, (float) (sch * 0.095));
        canvas.drawText(text1, 0, 0, paint);
        canvas.restore();

        canvas.save();
        String text2 = "每天记录一件自己认为";
        paint.setColor(Color.parseColor("#404040"));
        paint.setTextSize(Tool.dip2px(17f));
        // The first two lines are placed at screen-height fractions (9.5% and 17.5%), while the
        // date line uses a fixed 137dp offset, so the spacing between them changes with screen
        // height.
        canvas.translate(text1X, (float) (sch * 0.175));
        StaticLayout text2Layout = new StaticLayout(text2, paint, w, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false);
        text2Layout.draw(canvas);
        canvas.restore();

        canvas.save();
        String text3 = "2015.2.25";
        paint.setColor(Color.parseColor("#d6d6d6"));
        paint.setTextSize(Tool.dip2px(13f));
        canvas.translate(text1X, Tool.dip2px(137f));
        canvas.drawText(text3, 0, 0, paint);
        canvas.restore();

    }


    public interface OnDrawCompleteListener {
        public void onDrawComplete();
    }

    public void setOndrawCompleteListener(OnDrawCompleteListener l) {
        mOndrawCompleteListener = l;
    }


    /**
     * Stacks the image, paragraph, byline and bottom image. Each block's y offset is the previous
     * block's offset plus its measured height and a dp gap, so these blocks must stay in this
     * order.
     */
    private void drawBitmap(Canvas canvas) {
        canvas.save();
        int sch = getResources().getDisplayMetrics().heightPixels;
        int scw = getResources().getDisplayMetrics().widthPixels;
        int w = canvas.getWidth();
        int h = canvas.getHeight();

        Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.start_bg);

        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        // Scales the image uniformly to 288dp wide. For example, a 576-px-wide bitmap on a device
        // where 288dp is 864 px gets scale 1.5, and its height grows by the same factor.
        int newBitmapWidth = Tool.dip2px(288.0f);
        float scale = (float) newBitmapWidth / bitmapWidth;
        Matrix matrix = new Matrix();// 创建操作图片用的matrix对象
        matrix.postScale(scale, scale);// 执行图片的缩放
        // createBitmap returns the scaled copy, and the offsets below use this copy's height, not
        // the original's.
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmapWidth, bitmapHeight, matrix, true);
        canvas.translate((float) (scw * 0.1), (float) (sch * 0.2854));

        canvas.drawBitmap(bitmap, 0, 0, paint);
        canvas.restore();

        canvas.save();
        String text4 = "这是一个悲伤的故事,这是一个悲伤的故事这是一个悲伤的故事这是一个悲伤的故事这是一个悲伤的故事这是一个悲伤的故事这是一个悲伤的故事,这是一个悲伤的故事,这是一个悲伤的故事,这是一个悲伤的故事,这是一个悲伤的故事,这是一个悲伤的故事,这是一个悲伤的故事,这是一个悲伤的故事,这是一个高兴的故事,这是一个高兴的故事,这是一个高兴的故事,这是一个高兴的故事,这是一个高兴的故事,这是一个高兴的故事,这是一个高兴的故事,这是一个高兴的故事,这是一个高兴的故事,这是一个高兴的故事,这是一个高兴的故事.";
        paint.setColor(Color.parseColor("#404040"));
        paint.setTextSize(Tool.dip2px(14f));
        // The paragraph starts 19dp below the scaled image and 36dp from the left, and wraps
        // within 82% of the screen width with 1.5 line spacing.
        canvas.translate(Tool.dip2px(36), (float) (sch * 0.2854) + bitmap.getHeight() + Tool.dip2px(19f));
        paint.setTextAlign(Paint.Align.LEFT);
        StaticLayout text4Layout = new StaticLayout(text4, paint, (int) (scw * 0.82), Layout.Alignment.ALIGN_NORMAL, 1.5F, 0.0F, false);
        text4Layout.draw(canvas);
        canvas.restore();


        canvas.save();
        String by = "by sample_author";
        paint.setTextSize(Tool.dip2px(15f));
        paint.setColor(Color.parseColor("#d6d6d6"));
        paint.setTextAlign(Paint.Align.RIGHT);
        // The byline's y offset is the image top plus the image height, 19dp, the paragraph height
        // and 24dp; its x is 91% of the screen width.
        float byY = (float) (sch * 0.2854) + bitmap.getHeight() + Tool.dip2px(19f) + text4Layout.getHeight() + Tool.dip2px(24f);
        canvas.translate((float) (scw * 0.91), byY);
        StaticLayout byLayout = new StaticLayout(by, paint, scw, Layout.Alignment.ALIGN_NORMAL, 1.5F, 0.0F, false);
        byLayout.draw(canvas);
        canvas.restore();

        canvas.save();
        Bitmap bottom = BitmapFactory.decodeResource(this.getResources(), R.drawable.share_bottom);
        // The bottom image sits 19dp below the byline, lined up with the top image at 10% of the
        // screen width.
        float bottomy = (float) (sch * 0.2854) + bitmap.getHeight() + Tool.dip2px(19f) + text4Layout.getHeight() + Tool.dip2px(24f) + byLayout.getHeight() + Tool.dip2px(19f);
        canvas.translate((float) (scw * 0.1), bottomy);
        canvas.drawBitmap(bottom, 0, 0, paint);
        canvas.restore();

    }


}
