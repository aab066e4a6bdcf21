/*
 * Shows and hides one indeterminate ProgressBar over the activity's content view, placed at a
 * fractional screen position. The constructor captures the activity, its content FrameLayout and
 * the display size. startActivityIndicator records style, scale and position, then on the UI
 * thread creates and adds the bar if none exists and brings it to the front. stopActivityIndicator
 * removes the bar on the UI thread, so the next start builds a new one. Context, activity and
 * layout are static, so every instance shares the values of the most recently constructed one.
 */
package com.tordavan.nativeplugin;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public class ActivityIndicatorView{

    public static Context mContext;
    public static Activity mActivity;
    public static FrameLayout mFrameLayout;
    private Display mDisplay;

    private int displayWidth;
    private int displayHeight;

    public ActivityIndicatorView(ContextWrapper contextWrapper){
        mContext = contextWrapper;
        // Only an Activity gives a window to attach to; any other context clears the shared
        // activity and layout, so later start and stop calls do nothing.
        if(mContext != null && mContext instanceof Activity){
            mActivity = (Activity)mContext;
            // The content view is used as the container only when it is a FrameLayout.
            View contentView = mActivity.getWindow().getDecorView().findViewById(android.R.id.content);
            if(contentView != null && contentView instanceof FrameLayout){
                mFrameLayout = (FrameLayout)contentView;
            }
            mDisplay = mActivity.getWindowManager().getDefaultDisplay();
            if(mDisplay != null){
                // getSize picks the way of measuring the display that fits the running API level.
                Point size = getSize(mDisplay);
                displayWidth = size.x;
                displayHeight = size.y;
            }
        }
        else{
            mActivity = null;
            mFrameLayout = null;
        }
        // Defaults: the first style, scale 1, and centred at half the width and half the height.
        nativeActivityIndicatorStyle = 0;
        nativeActivityIndicatorScale = 1f;
        nativeActivityScreenX = 0.5f;
        nativeActivityScreenY = 0.5f;
    }

    /**
     * Drops the work without running it when there is no activity.
     */
    private void runOnUiThread(Runnable r){
        if(mActivity != null){
            mActivity.runOnUiThread(r);
        }
    }

    /**
     * indicatorX and indicatorY are fractions of the layout width and height that mark the bar's
     * centre; style indexes the four styles below, so it must be 0 to 3.
     */
    public void startActivityIndicator(float indicatorX, float indicatorY, int style, float scale) {
        nativeActivityIndicatorStyle = style;
        nativeActivityIndicatorScale = scale;
        nativeActivityScreenX = indicatorX;
        nativeActivityScreenY = indicatorY;

        if (mFrameLayout != null) {
            runOnUiThread(new Runnable(){
                @Override
                public void run(){
                    // An existing bar is reused as it is: only its visibility and z-order change,
                    // so a new style, scale or position takes effect only after a stop.
                    if(mProgress == null){
                        int[] styles = {android.R.attr.progressBarStyleLarge, android.R.attr.progressBarStyleSmall, android.R.attr.progressBarStyleLargeInverse, android.R.attr.progressBarStyleSmallInverse};
                        int styleAttr = styles[nativeActivityIndicatorStyle];
                        mProgress = new ProgressBar(mContext, null, styleAttr);
                        mProgress.setIndeterminate(true);

                        FrameLayout root = mFrameLayout;
                        int width = root.getWidth();
                        int height = root.getHeight();

                        // The bar is 7% of each layout dimension times scale. For a 1000 by 2000
                        // layout at scale 1 it is 70 by 140, and centred at 0.5, 0.5 its left and
                        // top margins are 465 and 930.
                        int indicatorWidth = (int)(width * 0.07f * nativeActivityIndicatorScale);
                        int indicatorHeight = (int)(height * 0.07f * nativeActivityIndicatorScale);
                        int indicatorX = (int)(width * nativeActivityScreenX) - indicatorWidth / 2;
                        int indicatorY = (int)(height * nativeActivityScreenY) - indicatorHeight / 2;

                        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(indicatorWidth, indicatorHeight);
                        params.setMargins(indicatorX, indicatorY, indicatorX + indicatorWidth, indicatorY + indicatorHeight);

                        mFrameLayout.addView(mProgress, params);
                    }
                    mProgress.setVisibility(View.VISIBLE);
                    mFrameLayout.bringChildToFront(mProgress);
                }
            });
        }
    }

    public void stopActivityIndicator() {
        runOnUiThread(new Runnable(){
            @Override
            public void run(){
                if(mProgress != null){
                    mProgress.setVisibility(View.GONE);
                    ((ViewGroup)mProgress.getParent()).removeView(mProgress);
                    mProgress = null;
                }
            }
        });
    }

    private ProgressBar mProgress;
    private int nativeActivityIndicatorStyle;
    private float nativeActivityIndicatorScale;
    private float nativeActivityScreenX;
    private float nativeActivityScreenY;





    /**
     * Reads the raw display size through reflected getRawWidth and getRawHeight, and returns null
     * if either call fails.
     */
    public static Point getRealSize(Display display){
        Point realSize = new Point();
        try {
            realSize.x = (Integer) Display.class.getMethod("getRawWidth").invoke(display);
            realSize.y = (Integer) Display.class.getMethod("getRawHeight").invoke(display);
            return realSize;
        } catch (Throwable ignored) {
        }
        return null;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public static Point getSize(Display display){
        Point size;
        // From API 17, getRealMetrics gives the full size without subtracting system decorations.
        // On API 14 to 16 the reflected raw size is tried first. Otherwise, or if that fails,
        // getSize is used from API 13, or getWidth and getHeight below that.
        if (Build.VERSION.SDK_INT >= 17) {
            size = new Point();
            DisplayMetrics metrics = new DisplayMetrics();
            display.getRealMetrics(metrics);
            size.x = metrics.widthPixels;
            size.y = metrics.heightPixels;
        } else {
            if (Build.VERSION.SDK_INT >= 14){
                size = getRealSize(display);
                if(size != null){
                    return size;
                }
            }

            size = new Point();
            if (Build.VERSION.SDK_INT >= 13) {
                display.getSize(size);
            } else {
                size.x = display.getWidth();
                size.y = display.getHeight();
            }
        }
        return size;
    }
}
