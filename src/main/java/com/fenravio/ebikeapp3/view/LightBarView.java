/*
 * Draws a background image scaled to the view size and erases a pie-shaped wedge from it, so the
 * part left visible works as a meter. startMeter sets a target mask percent and posts a handler
 * message. Each message moves the current percent one step toward the target and invalidates, and
 * each onDraw rebuilds the frame and posts the next message 10 ms later. When current and target
 * are equal, no invalidate happens, the loop stops and the listener gets the view's id. The two
 * bitmaps, the paint and the canvas are shared by the draw helpers and released by cleanup.
 */
package com.fenravio.ebikeapp3.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.fenravio.ebikeapp3.R;
import com.fenravio.ebikeapp3.module.util.Util;

public class LightBarView extends View {
	// the Unit of Bar
	private final int ONE_BAR_UNIT = 1;
	private final int MAX_PERCENT = 100;
	private final int MIN_PERCENT = 0;
	private static final String TAG = "LightBarView";
	private Bitmap mBkgBmp;
	private Bitmap mMutableBmp = null;
	private Canvas mCanvas;
	private Paint mPaint;
	private Drawable mBackground;
	// the max sweep angle of mask
	private int mMaskMaxSweepAngle;
	// the start angle of mask arc
	private int mMaskStartAngle;
	/**
	 * Current and requested share of the maximum sweep covered by the mask, from 0 to 100; both
	 * start at 100, so the wedge first spans the full maximum angle.
	 */
	private int mMaskNowPercent = 100;
	private int mMaskReqPercent = 100;
	/**
	 * Sweep in degrees drawn now, recomputed from mMaskNowPercent by setNowMaskPercent.
	 */
	private int mMaskSweepedAngle;
	private float mHeight;
	/**
	 * Scale the arc's bounding oval relative to the view's height and width.
	 */
	private float maskHeightCoeff;
	private float mWidth;
	private float maskWidthCoeff;
	private RefreshHandler mRefreshHandler = new RefreshHandler();
	// ID of the view in the Activity layout
	private int mId;
	private OnMeterFreeListener mListener;

	public class RefreshHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			if (isNeedToUpdate()) {
				invalidate();
			}
		}

		/**
		 * Replaces any pending message with a single delayed one, so calls from onDraw and
		 * startMeter never stack up several steps in one delay.
		 */
		public void sleep(long delayMillis) {
			this.removeMessages(0);
			sendMessageDelayed(obtainMessage(0), delayMillis);
		}
	};

	public LightBarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		previewInit(context, attrs);
	}

	public LightBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		previewInit(context, attrs);
	}

	/**
	 * Skips previewInit, so attributes, paint and canvas are left unset.
	 */
	public LightBarView(Context context) {
		super(context);
	}

	/**
	 * The background is scaled to the current size once and copied once into a mutable bitmap;
	 * every call then repaints that copy and cuts the mask wedge into it.
	 */
	private Bitmap createAFrame() {
		if (null == mBkgBmp) {
			if (null == mBackground) {
				mBackground = getContext().getResources().getDrawable(
						R.drawable.bkg_fitness_hr_bar_blue);
			}
			mBkgBmp = Bitmap.createScaledBitmap(Util
					.drawableToBitmap(mBackground), (int) mWidth,
					(int) mHeight, false);
		}
		if (null == mMutableBmp) {
			mMutableBmp = mBkgBmp.copy(Bitmap.Config.ARGB_8888, true);
		}
		// Repaint first so the previous, possibly larger, wedge is covered before the new one is
		// cleared.
		refreshFrame();
		drawMaskArc();
		return mMutableBmp;
	}

	private void decreaseMask() {
		setNowMaskPercent(mMaskNowPercent - ONE_BAR_UNIT);
	}

	/**
	 * The CLEAR paint with useCenter true makes a pie slice from the start angle transparent
	 * rather than painting it.
	 */
	private void drawMaskArc() {
		mCanvas.drawArc(getArcRange(), mMaskStartAngle, mMaskSweepedAngle,
				true, mPaint);
	}

	/**
	 * Oval anchored at the top-left corner; a 200x100 view with both coefficients 2 gives a
	 * 400x200 oval centred on the view's bottom-right corner. With the default coefficients of 0
	 * the oval is empty and nothing is cleared.
	 */
	private RectF getArcRange() {
		return new RectF(0, 0, mWidth * maskWidthCoeff, mHeight
				* maskHeightCoeff);
	}

	private void increaseMask() {
		setNowMaskPercent(mMaskNowPercent + ONE_BAR_UNIT);
	}

	private void initFromAttrs(AttributeSet attrs) {
		TypedArray ta = getContext().obtainStyledAttributes(attrs,
				R.styleable.LightBarView);
		// All default to 0.
		this.mMaskStartAngle = ta.getInt(R.styleable.LightBarView_lbStartAngle, 0);
		this.mMaskMaxSweepAngle = ta.getInt(R.styleable.LightBarView_lbMaxSweepAngle, 0);
		this.maskHeightCoeff = ta.getFloat(R.styleable.LightBarView_lbCoeffHeight, 0);
		this.maskWidthCoeff = ta.getFloat(R.styleable.LightBarView_lbCoeffWidth, 0);
		mBackground = ta.getDrawable(R.styleable.LightBarView_lbBackground);
	}

	/**
	 * Matches the initial percent of 100; the multiply and divide by 100 cancel.
	 */
	private void initMaskSweepAngle() {
		mMaskSweepedAngle = mMaskMaxSweepAngle
				* MAX_PERCENT / MAX_PERCENT;
	}

	private boolean isJustEnough() {
		return mMaskReqPercent == mMaskNowPercent;
	}

	/**
	 * Runs on each handler message, stepping the current percent one unit toward the requested one
	 * and reporting whether a redraw is needed. When the two are equal it notifies the listener
	 * and returns false, which ends the redraw loop until startMeter posts again.
	 */
	private boolean isNeedToUpdate() {
		if (isNotEnough()) {
			this.increaseMask();
			return true;
		} else if (isJustEnough()) {
			if (null != mListener) {
				mListener.OnMeterFree(mId);
			}
			return false;
		} else {
			this.decreaseMask();
			return true;
		}
	}

	private boolean isNotEnough() {
		return mMaskReqPercent - mMaskNowPercent > 0;
	}

	private void previewInit(Context context, AttributeSet attrs) {
		// View's constructor records the layout's id without calling setId.
		mId = super.getId();
		initFromAttrs(attrs);
		initMaskSweepAngle();
		if (null == this.mPaint) {
			mPaint = new Paint();
			// CLEAR makes every pixel the paint covers fully transparent; it wipes the frame and
			// cuts the wedge.
			mPaint
					.setXfermode(new PorterDuffXfermode(
							PorterDuff.Mode.CLEAR));
			mPaint.setAntiAlias(true);
		}
		if (null == mCanvas) {
			mCanvas = new Canvas();
		}
	}

	/**
	 * Binds the shared canvas to the mutable bitmap, wipes it and redraws the background at the
	 * origin.
	 */
	private void refreshFrame() {
		mCanvas.setBitmap(mMutableBmp);
		mCanvas.drawRect(new Rect(0, 0, mMutableBmp.getWidth(), mMutableBmp
				.getHeight()), this.mPaint);
		mCanvas.drawBitmap(mBkgBmp, new Matrix(), null);
	}

	private void setNowMaskPercent(int newMaskPercent) {
		this.mMaskNowPercent = newMaskPercent;
		// Integer division truncates: with a 270 degree maximum, 33 percent gives 8910 / 100 = 89
		// degrees.
		mMaskSweepedAngle = mMaskNowPercent * mMaskMaxSweepAngle
				/ MAX_PERCENT;
	}

	/**
	 * createAFrame can rebuild the bitmaps, but the paint and canvas are created only in
	 * previewInit.
	 */
	public void cleanup() {
		if (null != mBkgBmp)
			mBkgBmp.recycle();
		if (null != mMutableBmp)
			mMutableBmp.recycle();
		mBkgBmp = null;
		mMutableBmp = null;
		mBackground = null;
		mPaint = null;
		mCanvas = null;
	}

	@Override
	public int getId() {
		return mId;
	}

	public int getNowPercent() {
		return mMaskNowPercent;
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawBitmap(createAFrame(), 0, 0, null);
		// Keeps the view redrawing every 10 ms while the percent moves.
		mRefreshHandler.sleep(10);
	}

	@Override
	public void onMeasure(int widthSpec, int heightSpec) {
		//fixed size
        //设置默认的图片宽高值
        int d_width = 0;
        int d_height = 0;
        try{
            if (null == mBackground) {
                setMeasuredDimension(d_width, d_height);
            } else {
            	
                // Width follows the background's aspect ratio from the given height; a 200x100
                // drawable at height 50 measures 100x50. The width spec is not read.
                int heightSize = View.MeasureSpec.getSize(heightSpec);
                float whRatio = (float) mBackground.getIntrinsicWidth()
                        / (float) mBackground.getIntrinsicHeight();
                setMeasuredDimension((int) (heightSize * whRatio), heightSize);
            }
        }catch (Exception e){
			
		}


	}

	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Used by createAFrame and setBackground to scale the background; bitmaps already built
		// are not rescaled here.
		this.mHeight = h;
		this.mWidth = w;
		super.onSizeChanged(w, h, oldw, oldh);
	}

	@Override
	public void setBackground(Drawable bg) {
		this.mBackground = bg;
		// Rebuilds both bitmaps at the current size; View's own background is left unchanged.
		// Before the view has a size, createAFrame builds them at the first draw.
		if (mWidth == 0 || mHeight == 0)
			return;
		mBkgBmp = Bitmap.createScaledBitmap(Util.drawableToBitmap(bg),
				(int) mWidth, (int) mHeight, false);
		mMutableBmp = mBkgBmp.copy(Bitmap.Config.ARGB_8888, true);
	}

	/*
	 * set a ID for the view in the layout of the Activity
	 */
	@Override
	public void setId(int id) {
		// The id is kept here to be passed to the listener, and given to View so that the view
		// can be found by it.
		super.setId(id);
		this.mId = id;
	}

	public void setOnMeterFreeListener(OnMeterFreeListener l) {
		mListener = l;
	}

	/**
	 * The argument is the share left visible, so the mask target is its complement: 30 gives 70,
	 * below 0 gives 100 and above 100 gives 0. Going from 100 to 70 then takes 30 steps of 10 ms.
	 */
	public void startMeter(int beginPercent) {
		if (beginPercent < MIN_PERCENT) {
			this.mMaskReqPercent = MAX_PERCENT - MIN_PERCENT;
		} else if (beginPercent > MAX_PERCENT) {
			this.mMaskReqPercent = MAX_PERCENT - MAX_PERCENT;
		} else {
			this.mMaskReqPercent = MAX_PERCENT - beginPercent;
		}
		mRefreshHandler.sleep(10);
	}

	/*
	 * notified with the view's ID once the meter reaches the requested percent
	 */
	public interface OnMeterFreeListener {
		void OnMeterFree(int id);
	}

}
