/*
 * Draws an animated guide background on a SurfaceView: a solid fill with eight translucent white
 * bubbles rising from below the screen. A worker thread started by onResume redraws roughly every
 * 25 ms until onStop clears the running flag and waits for it. Each bubble row holds its state,
 * and the x and y arrays hold its position. When a bubble passes its fade height it loses alpha
 * until it is marked empty, and the next frame respawns it below the bottom edge.
 */
package com.ralneria.zz.widget.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.ralneria.zz.util.ZZTool;

import java.util.Random;

public class GuideBackgroundView extends SurfaceView implements Runnable {

    private SurfaceHolder holder;

    private Thread surfaceThread;

    /**
     * Volatile so the drawing thread sees the false value that threadStop writes from the caller's
     * thread.
     */
    private volatile boolean running = true;

    private int view_width = 720;
    private int view_height = 1280;
    private int[][] bubble;//气泡 最多8 [状态0无1有 开始变淡的Y坐标 左右方向 大小 透明度]
    private float[] y_pos;
    private float[] x_pos;//记录气泡坐标

    public GuideBackgroundView(Context context, AttributeSet attrs) {
        super(context, attrs);

        bubble = new int[8][5];
        y_pos = new float[8];
        x_pos = new float[8];

        holder = getHolder();

        // The screen size is read once here; the bubble spawn and fade positions are taken from
        // it.
        view_width = ZZTool.getScreenW();
        view_height = ZZTool.getScreenH();

        for(int i = 0; i < bubble.length; i ++){
            initOneBubble(i, true);
        }
    }

    private void initOneBubble(int i,boolean init){
        if (i > bubble.length)
            return;
        Random rand = new Random();
        int x_plus = ZZTool.dip2px(20);
        // Each pass of this loop rerolls x and y as well, so the last pass sets the final
        // position. Startup spawns sit up to a third of the screen higher than later respawns, so
        // some bubbles are visible at once.
        for(int j = 0; j < bubble[i].length; j ++){
            //坐标
            y_pos[i] = rand.nextInt(ZZTool.dip2px(300)) + view_height
                    + (init? -view_height/3:0);
            x_pos[i] = -x_plus + rand.nextInt(view_width + 2*x_plus);
            if(j == 0){//1有气泡
                bubble[i][0] = 1;
            }else if(j == 1){//2气泡高度程度
                // Fading starts once the bubble rises above about half the screen height, minus up
                // to 20 dp.
                bubble[i][1] = view_height/2 - rand.nextInt(x_plus);
            }else if(j == 2){//3气泡随机左/右
                bubble[i][2] = rand.nextInt(3);
            }else if(j == 3){//4气泡大小
                // Radius ranges from 20 dp up to just under 40 dp. Alpha starts at either 90 or
                // 130.
                bubble[i][3] = rand.nextInt(ZZTool.dip2px(20)) + x_plus;
            }else if(j == 4){//5气泡透明度
                bubble[i][4] = rand.nextInt(2) == 0 ? 90 : 130;
            }
        }
    }

    /**
     * One tick counter shared by all bubbles and bumped once per bubble drawn, so the rate of
     * alpha loss depends on how many bubbles are alive.
     */
    int count = 0;

    protected void drawCir(Canvas canvas) {
        // Every frame fully repaints the background, so earlier bubble positions are cleared.
        canvas.drawARGB(255, 20, 179, 255);

        for(int i = 0; i < bubble.length; i ++){
            drawCtrcleIndex(canvas,i);
        }
    }

    private void drawCtrcleIndex(Canvas canvas,int i) {
        // An empty slot is refilled here and draws nothing this frame.
        if(bubble[i][0] == 0){
            initOneBubble(i,false);
            return;
        }else if (bubble[i][4] < 0){
            bubble[i][0] = 0;
            bubble[i][4] = 0;
            return;
        }

        // Direction code 0 drifts right by 0.05 px per frame, 1 goes straight up, and 2 drifts
        // left by 0.08 px.
        float x_var = bubble[i][2] == 0 ? 0.05f :
                (bubble[i][2] == 1 ? 0 : -0.08f);

        if (y_pos[i] < bubble[i][1]){
            // Above the fade height, alpha falls by 1 on every third tick, so a 130-alpha bubble
            // needs 130 decrements to vanish.
            if (count % 3 == 0){
                bubble[i][4] --;
                if (bubble[i][4] <= 0){
                    bubble[i][4] = 0;
                    bubble[i][0] = 0;
                }
            }
        }
        count++;
        if (count > 300)
            count= 0;

        Paint mPaint = new Paint();
        mPaint.setARGB(bubble[i][4], 255, 255, 255);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setAntiAlias(true);

        // Bubbles rise 1.5 px per frame, which is about 60 px per second at the 25 ms frame
        // target.
        y_pos[i] -= 1.5f;
        x_pos[i] += x_var;
        canvas.drawCircle(x_pos[i], y_pos[i], bubble[i][3], mPaint);
    }

    private void threadStart(){
        running = true;
        surfaceThread = new Thread(this);
        surfaceThread.start();
    }

    private void threadStop(){
        running = false;
        if ( surfaceThread != null){
            try{
                // join blocks the caller until the current frame is finished, so no drawing
                // happens after onStop returns.
                surfaceThread.join();
            }catch (InterruptedException e){
                e.printStackTrace();
            }
        }
    }

    public void onResume(){
        threadStart();
    }

    public void onStop(){
        threadStop();
    }

    @Override
    public void run() {
        while(running){
            try{
                long startTime = System.currentTimeMillis();
                if (holder.getSurface().isValid()){
                    Canvas canvas = holder.lockCanvas(null);
                    if (canvas != null){
                        drawCir(canvas);
                        holder.unlockCanvasAndPost(canvas);
                    }
                    // Sleeps for whatever is left of a 25 ms frame; a frame that took 10 ms sleeps
                    // 15 ms, and a slow frame sleeps 0.
                    Thread.sleep(Math.max(0, 25 - (System.currentTimeMillis() - startTime)));
                }
            }catch (InterruptedException e){
                e.printStackTrace();
            }
        }
    }
}
