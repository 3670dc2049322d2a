/*
 * Draws a scrolling two-line chart of percentage values onto an offscreen bitmap, then copies that
 * bitmap to the view in onDraw. Once onSizeChanged supplies a size, start resets the bitmap and
 * posts MSG_REFRESH_DIAGRAM. MyHandler then, every 500 ms, takes a random value from
 * getEntryByPasString, lets addToList derive a raised second value, invalidates the view and
 * reposts itself until stop removes the message. Both lists keep their newest entry at index 0,
 * which is drawn at the right edge, and hold at most 80 points. enable decides whether the orange
 * line repeats the raised green value or shows the base value.
 */
package com.talsator.increase.performance;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.Random;

class DiagramView extends View {

    private static String TAG = "DiagramView";

    /**
     * These layout values are static, so all DiagramView instances share them and the last
     * onSizeChanged call sets them for all.
     */
    private static int mMarginTop;
    private static int mHorMargin;

    private static final int REFRESH_DELAY = 500;

    private final static int EDGE_WIDTH = 3;

    private final static int COLOR_ORINGE = 0xFFFF0000;
    private final static int COLOR_INCREASE = 0xFF00FF00;
    private final static int COLOR_BLUE = 0xFF00A8EC;
    private final static int COLOR_GRAY = 0xFFFFFFDF;

    /**
     * Number of points each list keeps, and number of horizontal slots in the plot.
     */
    private static final int LINE_COUNT = 80;

    public final static int MSG_REFRESH_DIAGRAM = 1;

    private static final float REACH_VALUE_PERCENT = 0.8f;

    private static int mMarginBottom = 440;
    private static int mDiagramH;
    private int mScreenWidth;
    private int mScreenHeight;

    private MyHandler mHandler;
    private Paint mPaintValue;
    private Paint mPaintBgLine;

    private Paint mPaintBlueBg;

    /**
     * A 1x1 placeholder that the canvas is pointed at before the previous bitmap is recycled, so
     * the canvas never holds a recycled bitmap.
     */
    public static final Bitmap s_nullBitmap = Bitmap.createBitmap(1, 1,
            Bitmap.Config.RGB_565);

    private GradientDrawable mBlueBgDrawable;

    private boolean mIsStart = false;
    private static int mPerW;
    /**
     * Pixels per percentage point; it stays 1 until onSizeChanged runs.
     */
    private static float mPerHeight = 1;

    private Bitmap mBitmapDisplay;
    private Canvas mCanvasDisplay;

    /**
     * Both lists are newest-first and capped at LINE_COUNT entries.
     */
    private ArrayList<Integer> mListOrignalValues = new ArrayList<Integer>();
    private ArrayList<Integer> mIncreaseValues = new ArrayList<Integer>();

    private Activity mActivity = null;

    private Random mRandom = new Random();

    private int mMaxValue = 0;

    private int mTextH;
    private int mTextW;

    private int mAvailableW;

    private String mAvailableText;
    private String mActualText;

    private boolean mEnable = false;

    int vv = 0;
    int count = 0;

    public DiagramView(final Context context) {
        super(context);
        init(context);
    }

    public DiagramView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DiagramView(final Context context, final AttributeSet attrs,
            final int defStyle) {
        super(context, attrs);
        init(context);
    }

    private static final int RANGE = 100;
    private static final int WUCHA = 8;
    private static final int SECONDS = 1000;

    private void init(final Context context) {
        mHandler = new MyHandler();

        mPaintValue = new Paint();
        mPaintValue.setColor(COLOR_ORINGE);
        mPaintValue.setAntiAlias(true);
        mPaintValue.setAlpha(255);
        mPaintValue.setTextSize(18);
        mPaintValue.setStrokeWidth(EDGE_WIDTH);

        mPaintBgLine = new Paint();
        mPaintBgLine.setAntiAlias(true);
        mPaintBgLine.setAlpha(255);
        mPaintBgLine.setStrokeWidth(EDGE_WIDTH);
        mPaintBgLine.setTextSize(16);

        final Rect r = new Rect();
        // Only the first three characters, "109", are measured. Height + 10 and width + 15 become
        // the spacing for the axis labels.
        mPaintBgLine.getTextBounds("109%", 0, 3, r);
        mTextH = r.height() + 10;
        mTextW = r.width() + 15;

        mAvailableText = getResources().getString(R.string.available);
        mActualText = getResources().getString(R.string.actual);

        mPaintBgLine.getTextBounds(mAvailableText, 0, mAvailableText.length(),
                r);
        mAvailableW = r.width() + 20;

        mPaintBlueBg = new Paint(Paint.ANTI_ALIAS_FLAG);

        final int color1 = 0xFF121818;
        final int color2 = 0xFF102739;
        final int color3 = 0xFF104066;
        // A dark-light-dark vertical gradient that is symmetrical around color3.
        final int colors[] = new int[5];
        colors[0] = color1;
        colors[1] = color2;
        colors[2] = color3;
        colors[3] = color2;
        colors[4] = color1;
        mBlueBgDrawable = new GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM, colors);
        mBlueBgDrawable.setShape(GradientDrawable.RECTANGLE);
        mBlueBgDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
    }

    public void setActivity(final Activity activity) {
        mActivity = activity;
        // Keeps the screen on while this activity's window is visible. getActivity returns null
        // until this method has been called.
        mActivity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public void start() {
        // Does nothing until onSizeChanged has set a nonzero size, because resetBmp needs those
        // dimensions; onSizeChanged calls start itself once the view is laid out.
        if (mScreenWidth == 0 || mScreenHeight == 0) {
            return;
        }
        resetBmp();
        mIsStart = true;
        mMaxValue = 0;
        // A delay of 0 adds the first point right away; sendMsg clears any pending refresh, so
        // repeated starts don't speed up the loop.
        sendMsg(MSG_REFRESH_DIAGRAM, 0);
    }

    public void enable(boolean enable) {
        mEnable = enable;
    }

    public void stop() {
        mIsStart = false;
        // Removing the queued message ends the self-reposting loop in MyHandler.
        mHandler.removeMessages(MSG_REFRESH_DIAGRAM);
    }

    public Activity getActivity() {
        return mActivity;
    }

    private void addToList(final int value) {
        if (!mIsStart) {
            return;
        }

        // When a list reaches 80 entries, its oldest (last) entry is removed before the new one is
        // inserted at index 0, so the size never exceeds 80.
        if (mListOrignalValues.size() >= LINE_COUNT) {
            mListOrignalValues.remove(LINE_COUNT - 1);
        }

        if (value > mMaxValue) {
            mMaxValue = value;
        }

        if (mIncreaseValues.size() >= LINE_COUNT) {
            mIncreaseValues.remove(LINE_COUNT - 1);
        }

        int increastValue;

        // Values below 6 gain value*(50..57)/100, truncated; for example, 5 gives 5 + 2.5..2.85,
        // which truncates to 7.
        if (value < 6) {
            increastValue = (int) (value + value / (float) (RANGE)
                    * (mRandom.nextInt(8) + 50));
        } else if (value < 30) {
            // Lower bands get larger boosts plus a random 0..7: 20 gives 60..67, and 75 gives
            // 85..92.
            increastValue = (value + 40 + mRandom.nextInt(WUCHA));
        } else if (value < 60) {
            increastValue = value + 30 + mRandom.nextInt(WUCHA);
        } else if (value < 70) {
            increastValue = value + 20 + mRandom.nextInt(WUCHA);
        } else if (value < 80) {
            increastValue = value + 10 + mRandom.nextInt(WUCHA);
        } else if (value < 90) {
            increastValue = value + 5 + mRandom.nextInt(5);
        } else {
            // From 90 up, the boost is a random 0..(100 - value), so 95 gives 95..100. This holds
            // for values up to 100, where seed is at least 1.
            int seed = RANGE - value + 1;
            increastValue = value + mRandom.nextInt(seed);
        }

        mIncreaseValues.add(0, increastValue);
        // When enabled, both lines carry the same raised value, so the orange line covers the
        // green one.
        if (mEnable) {
            mListOrignalValues.add(0, increastValue);
        } else {
            mListOrignalValues.add(0, value);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        mScreenWidth = w;
        mScreenHeight = h;

        // Margins are fractions of the view. For 480x800: top 24, sides 48, bottom 480, diagram
        // height 800-24-480=296, mPerHeight 2.96, and mPerW ceil(384/80)=5.
        mMarginTop = (int) (w * 0.05f);
        mHorMargin = (int) (w * 0.10f);
        mMarginBottom = (int) (h * 0.6f);

        mDiagramH = mScreenHeight - mMarginTop - mMarginBottom;
        mPerHeight = mDiagramH / 100f;
        // Rounding up can make the 80 slots wider than the space between the margins: 80*5=400 >
        // 384 in that example.
        mPerW = (int) Math.ceil((float) (w - mHorMargin * 2) / LINE_COUNT);

        // The gradient covers the plot plus the label and legend rows, down to the separator line
        // that updateBitmap draws.
        mBlueBgDrawable.setBounds(0, 0, w, mMarginTop + mDiagramH + 10
                + mTextH * 3);

        // The bitmap is reallocated at the new size before start uses it.
        resetBmp();

        if (mIsStart == false) {
            start();
        }
    }

    private void resetBmp() {
        if (mCanvasDisplay == null) {
            mCanvasDisplay = new Canvas();
        } else {
            // The canvas is detached onto the placeholder first, so the old bitmap is not attached
            // while it is recycled.
            mCanvasDisplay.setBitmap(s_nullBitmap);
        }

        if (mBitmapDisplay != null) {
            mBitmapDisplay.recycle();
        }

        mBitmapDisplay = Bitmap.createBitmap(mScreenWidth, mScreenHeight,
                Bitmap.Config.ARGB_8888);

        mCanvasDisplay.setBitmap(mBitmapDisplay);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Redraws the whole offscreen bitmap on every invalidate, then copies it to the screen at
        // the origin.
        updateBitmap();
        canvas.drawBitmap(mBitmapDisplay, 0, 0, null);
    }

    private void updateBitmap() {
        mCanvasDisplay.drawColor(0xFF1A1C1B);

        mBlueBgDrawable.draw(mCanvasDisplay);

        mPaintBgLine.setColor(COLOR_BLUE);
        // Frame edges: a thick blue left edge and bottom edge, and thin light right and top edges,
        // each spanning LINE_COUNT * mPerW.
        Rect rectVertical = new Rect(mHorMargin - 3, mMarginTop - 3,
                mHorMargin, mMarginTop + mDiagramH + 3);
        mCanvasDisplay.drawRect(rectVertical, mPaintBgLine);

        mPaintBgLine.setColor(0xFFD4D7DC);
        rectVertical.set(mHorMargin + mPerW * LINE_COUNT, mMarginTop - 1,
                mHorMargin + mPerW * LINE_COUNT + 1, mMarginTop + mDiagramH + 1);
        mCanvasDisplay.drawRect(rectVertical, mPaintBgLine);

        mPaintBgLine.setColor(COLOR_BLUE);
        rectVertical.set(mHorMargin - 3, mMarginTop + mDiagramH, mHorMargin
                + mPerW * LINE_COUNT, mMarginTop + mDiagramH + 3);
        mCanvasDisplay.drawRect(rectVertical, mPaintBgLine);

        mPaintBgLine.setColor(0xFFD4D7DC);
        rectVertical.set(mHorMargin - 1, mMarginTop, mHorMargin + mPerW
                * LINE_COUNT, mMarginTop - 1);
        mCanvasDisplay.drawRect(rectVertical, mPaintBgLine);

        mPaintBgLine.setColor(0xFFD4D7DC);
        // Grid lines lie 80, 60, 40 and 20 times mPerHeight below the top; the loop stops before 0
        // because the top edge is already drawn.
        for (int i = LINE_COUNT; i > 0; i -= 20) {
            final Rect rectline = new Rect(mHorMargin, (int) (i * mPerHeight
                    + mMarginTop), mHorMargin + mPerW * LINE_COUNT,
                    (int) (i * mPerHeight + mMarginTop + 1));
            mCanvasDisplay.drawRect(rectline, mPaintBgLine);
        }

        mPaintBgLine.setColor(COLOR_GRAY);
        // Percent labels run from 100 at the top to 0 on the bottom edge, one every 20.
        for (int i = 100; i >= 0; i -= 20) {
            mCanvasDisplay.drawText(i + "% ", mHorMargin - mTextW,
                    (int) ((100 - i) * mPerHeight) + mMarginTop, mPaintBgLine);
        }

        // The x position is mHorMargin + 80*(1 - i/40)*mPerW, so 40s sits at the left edge and 0s
        // at the right; 80 points at 500 ms each span 40 seconds.
        for (int i = 40; i >= 0; i -= 10) {
            mCanvasDisplay.drawText(i + "s ", mHorMargin
                    + LINE_COUNT * (1 - 1 / (float) (SECONDS) * (i * 25))
                    * mPerW, mMarginTop + mDiagramH + mTextH, mPaintBgLine);
        }

        // The green raised line is drawn first, so the orange line lies on top of it.
        mPaintValue.setColor(COLOR_INCREASE);
        drawValueLine(mIncreaseValues);
        drawDescription(mAvailableText, mScreenWidth / 2 - mAvailableW,
                mMarginTop + mDiagramH + 10 + mTextH * 2, mPaintValue);

        mPaintValue.setColor(COLOR_ORINGE);
        drawValueLine(mListOrignalValues);
        drawDescription(mActualText, mScreenWidth / 2 + 10, mMarginTop
                + mDiagramH + 10 + mTextH * 2, mPaintValue);

        mPaintValue.setColor(0xFF212322);
        mCanvasDisplay.drawLine(0, mMarginTop + mDiagramH + 10 + mTextH * 3,
                mScreenWidth, mMarginTop + mDiagramH + 10 + mTextH * 3,
                mPaintValue);
    }

    /**
     * The caption is drawn with the label paint. A 10 px square in the line's own color, placed 10
     * to 20 px to its left, serves as the legend key.
     */
    private void drawDescription(final String text, final int posX,
            final int posY, final Paint paint) {
        mCanvasDisplay.drawText(text, posX, posY, mPaintBgLine);

        Rect r = new Rect(posX - 20, posY - 10, posX - 10, posY);
        mCanvasDisplay.drawRect(r, paint);
    }

    /**
     * Joins consecutive points with index 0 at the right. Values are clamped to 0..100, and pixels
     * are clamped into the plot. A list with fewer than two entries draws nothing.
     */
    private void drawValueLine(final ArrayList<Integer> list) {
        for (int i = 0; i < list.size() - 1; i++) {

            if (list.get(i) == null || list.get(i + 1) == null) {
                continue;
            }

            int strength1 = list.get(i);
            strength1 = filterValue(strength1);
            int strength2 = list.get(i + 1);
            strength2 = filterValue(strength2);

            final int revertRightPoint = LINE_COUNT - i;

            // For i = 0, x lands one slot past the right edge; filterPointValue pulls it back to
            // the edge.
            int[] point1 = new int[] { mHorMargin + (revertRightPoint + 1)
                    * mPerW, (int) ((100 - strength1) * mPerHeight + mMarginTop) };

            int[] point2 = new int[] { mHorMargin + revertRightPoint * mPerW,
                    (int) ((100 - strength2) * mPerHeight + mMarginTop) };

            filterPointValue(point1);
            filterPointValue(point2);

            mCanvasDisplay.drawLine(point1[0], point1[1], point2[0], point2[1],
                    mPaintValue);
        }
    }

    private int filterValue(int value) {
        if (value < 0) {
            value = 0;
        }

        if (value > 100) {
            value = 100;
        }
        return value;
    }

    private void filterPointValue(final int[] point) {
        point[0] = point[0] > mHorMargin + mPerW * LINE_COUNT ? (mHorMargin + mPerW
                * LINE_COUNT)
                : point[0];
        point[0] = point[0] < mHorMargin ? mHorMargin : point[0];

        point[1] = point[1] > mMarginTop + mDiagramH ? (mMarginTop + mDiagramH)
                : point[1];
        point[1] = point[1] < mMarginTop ? mMarginTop : point[1];
    }

    /**
     * No measurement is taken. The base is 30 when the longer side is under 800 px, 40 at exactly
     * 800, 50 from 801 to 1023 and 60 from 1024 up; random 0..14 is added. For example, 1280x720
     * gives 60..74.
     */
    public int getEntryByPasString() {
        int maxWidth = mScreenHeight > mScreenWidth ? mScreenHeight
                : mScreenWidth;

        int baseScore = 30;
        if (maxWidth < 800) {
            baseScore = 30;
        } else if (maxWidth == 800) {
            baseScore = 40;
        } else if (maxWidth < 1024) {
            baseScore = 50;
        } else if (maxWidth >= 1024) {
            baseScore = 60;
        }

        final int value = baseScore + mRandom.nextInt(15);
        return value;
    }

    /**
     * The activity argument is unused; pausing ends the refresh loop.
     */
    public void onPause(final Activity activity) {
        stop();
    }

    public void onResume(final Activity activity) {
        if (mIsStart == false) {
            start();
        }
    }

    /**
     * Removes any pending message with the same id first, so at most one refresh is ever queued.
     */
    private void sendMsg(final int id, final int delay) {
        mHandler.removeMessages(id);
        final Message sendMsg = mHandler.obtainMessage(id);
        mHandler.sendMessageDelayed(sendMsg, delay);
    }

    /**
     * The handler is created in init, so its messages run on the thread that constructed the view.
     */
    class MyHandler extends Handler {
        @Override
        public void handleMessage(final Message msg) {
            switch (msg.what) {
            case MSG_REFRESH_DIAGRAM: {
                final int entry = getEntryByPasString();
                addToList(entry);
                invalidate();
                // Reposting at the end keeps the 500 ms loop alive until stop or onPause removes
                // the message.
                sendMsg(MSG_REFRESH_DIAGRAM, REFRESH_DELAY);
                break;
            }
            default:
                super.handleMessage(msg);
                break;
            }
        }
    }
}
