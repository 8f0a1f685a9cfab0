/*
 * Shows a bitmap through a grid mesh drawn with drawBitmapMesh and reshapes it as the user drags.
 * onTouchEvent maps each touch from view space into bitmap space and, by the current mode, pushes,
 * pulls, drags or restores nearby interior vertices of mVerts, then invalidates. draw fits the
 * bitmap centered in the view, stores the scale and offsets that touch mapping reads, and blacks
 * out the letterbox bars. Nothing is drawn or warped until setWarpBitmap builds the mesh.
 * recalcAndDraw rescales the mesh to a new bitmap and renders the warped result into the bitmap
 * that getWarpBitmap returns.
 */
package app.photo.video.editor.girlbodyshape;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class WarpView extends View {

	/**
	 * Values for setMode and the constructors; onTouchEvent compares mode against each one to
	 * choose the warp.
	 */
	public static final int MODE_WARP_PULL = 0;
	public static final int MODE_WARP_PUSH = 1;
	public static final int MODE_WARP_MOVE = 2;
	public static final int MODE_WARP_ERASER = 3;

	/**
	 * Divisor createMesh uses to spread the WIDTH+1 columns across the bitmap; reinitilizeValue
	 * sets it to the mesh width, so the last column lands on the bitmap's right edge.
	 */
	float divideValue = 0f;
	float radious_Is = 0f;
	private Bitmap bitmap;
	/**
	 * Output of recalcAndDraw, holding the warped render; null until that method runs.
	 */
	private Bitmap bitmapSave;
	private int mode;
	private Paint paint;
	private Paint pointPaint;
	private Paint blackPaint;
	public boolean showGrid;
	private int WIDTH;
	private int HEIGHT;
	private int GRID;
	private int SUM;
	private int COUNT;
	/**
	 * Current vertex positions in bitmap coordinates, with x and y interleaved, in rows of WIDTH+1
	 * vertices.
	 */
	private float[] mVerts;
	/**
	 * Undeformed positions from createMesh; only warpEraser reads them, to pull vertices back.
	 */
	private float[] mOrig;
	/**
	 * Refers to the same array as mVerts after createMesh, so writes through dst move the drawn
	 * mesh; the warp methods do nothing while it is null.
	 */
	private float[] dst;
	private Matrix mInverse;
	/**
	 * mdx, mdy and sc are set by each on-screen draw and read by onTouchEvent to turn touch
	 * coordinates into bitmap coordinates.
	 */
	private float mdx;
	private float mdy;
	private Paint circlePaint;
	RectF rectBlack;
	private int mLastWarpX;
	private int mLastWarpY;
	private float sc;
	/**
	 * Recent touch positions for move mode, at most ten, cleared on each ACTION_DOWN.
	 */
	private List<PointF> points;
	public boolean touchCircle = false;

	/**
	 * Brush outline in bitmap coordinates; onDraw draws it after draw has applied the fit matrix,
	 * so it scales with the image.
	 */
	int circleRadius;
	float circleX;
	float circleY;

	/**
	 * Each constructor sets up a square grid of Activity_Option.width / 6 cells per side in move
	 * mode; the mesh itself waits for setWarpBitmap, because no bitmap exists yet.
	 */
	public WarpView(Context context) {
		super(context);
		reinitilizeValue(Activity_Option.width / 6, Activity_Option.width / 6,false, WarpView.MODE_WARP_MOVE);
	}

	public WarpView(Context context, AttributeSet attrs) {
		super(context, attrs);
		reinitilizeValue(Activity_Option.width / 6, Activity_Option.width / 6,false,WarpView.MODE_WARP_MOVE);
	}

	public WarpView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		reinitilizeValue(Activity_Option.width / 6, Activity_Option.width / 6,false,WarpView.MODE_WARP_MOVE);
	}

	/**
	 * Resets the mesh size and state. Each vertex takes two floats, so the arrays hold COUNT*2
	 * values. For example, 20 x 20 gives COUNT = 21*21 = 441 vertices and 882 floats. Pass
	 * callInit only once a bitmap is set, because createMesh reads its size.
	 */
	public void reinitilizeValue(int WARP_WIDTH, int WARP_HEIGHT, boolean callInit, int dmode) {
		divideValue = WARP_WIDTH;
		mVerts = null;
		mOrig = null;
		dst = null;
		points = null;
		mInverse = null;
		rectBlack = null;
		WIDTH = WARP_WIDTH;
		HEIGHT = WARP_HEIGHT;
		// When width and height match, SUM is 2*(WIDTH+1), the number of floats in one row, and
		// the warp loops and grid drawing use it as the row stride; WIDTH 20 gives SUM 42.
		SUM = WIDTH + 1 + HEIGHT + 1;
		GRID = WARP_WIDTH;
		COUNT = (WIDTH + 1) * (HEIGHT + 1);
		mode = dmode;
		showGrid = false;
		mVerts = new float[COUNT * 2];
		mOrig = new float[COUNT * 2];

		mInverse = new Matrix();
		mdx = 0;
		mdy = 0;
		rectBlack = new RectF();
		points = new ArrayList<PointF>();
		mLastWarpX = -9999;

		if(callInit) {
			createMesh();
		}
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
	public void setWarpBitmap(Bitmap bitmap) {
		// Works on a mutable ARGB_8888 copy, so later recycling in disposeBitmaps hits the copy
		// and not the caller's bitmap.
		this.bitmap = bitmap.copy(Config.ARGB_8888, true);
		this.bitmap.setHasAlpha(true);
		// Must come after the bitmap is assigned, because createMesh reads its width and height.
		init();
	}

	public Bitmap getWarpBitmap() {
		// Null until recalcAndDraw has run.
		return bitmapSave;
	}

	/**
	 * Creates the paints and rebuilds the mesh; draw skips everything while paint is null, so no
	 * drawing happens before this runs.
	 */
	private void init() {
		setFocusable(true);
		pointPaint = new Paint();
		pointPaint.setColor(Color.BLACK);
		pointPaint.setStrokeCap(Paint.Cap.ROUND);
		pointPaint.setStrokeJoin(Paint.Join.ROUND);

		paint = new Paint();
		paint.setColor(0);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		blackPaint = new Paint();
		blackPaint.setColor(Color.BLACK);
		blackPaint.setStyle(Paint.Style.FILL);

		circlePaint = new Paint();
		circlePaint.setStrokeWidth(2);
		circlePaint.setStyle(Paint.Style.STROKE);
		circlePaint.setColor(Color.GREEN);
		circlePaint.setAntiAlias(true);

		createMesh();
	}

	private void createMesh() {
		float bWidth = bitmap.getWidth();
		float bHeight = bitmap.getHeight();
		int index = 0;
		// Both loops run to WIDTH, so the mesh is (WIDTH+1) by (WIDTH+1) vertices; with bitmap
		// width 600 and WIDTH 20, column x sits at 30*x and ends at 600.
		for (int y = 0; y <= WIDTH; y++) {
			float fy = bHeight * y / divideValue;
			for (int x = 0; x <= WIDTH; x++) {
				float fx = bWidth * x / divideValue;
				setXY(mVerts, index, fx, fy);
				setXY(mOrig, index, fx, fy);
				index += 1;
				dst = mVerts;
			}
		}
	}

	public void toggleGrid() {
		showGrid = !showGrid;
		invalidate();
	}

	public void restore() {
		// Rebuilding the mesh puts every vertex back at its undeformed spot, discarding all warps.
		init();
		invalidate();
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	/**
	 * Vertex n occupies slots 2n and 2n+1.
	 */
	private static void setXY(float[] array, int index, float x, float y) {
		array[index * 2 + 0] = x;
		array[index * 2 + 1] = y;
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
	public void recalcAndDraw(Bitmap bitmap) {
		// The old size is read before the old bitmap is recycled below; the argument must not be
		// this view's current bitmap, since that one is recycled before it is copied.
		int bWidth = this.bitmap.getWidth();
		int bHeight = this.bitmap.getHeight();
		disposeBitmaps();
		this.bitmap = bitmap.copy(Config.ARGB_8888, true);
		this.bitmap.setHasAlpha(true);
		this.bitmapSave = bitmap.copy(Config.ARGB_8888, true);
		this.bitmapSave.setHasAlpha(true);

		int newBWidth = bitmapSave.getWidth();
		int newBHeight = bitmapSave.getHeight();
		// Scales the warped vertices to the new size: old width 600 and new width 1200 give factor
		// 2, moving x 300 to 600.
		float factor = newBWidth / (float) bWidth;
		float factor2 = newBHeight / (float) bHeight;
		for (int k = 0; k < COUNT; k++) {
			mVerts[2 * k + 0] = mVerts[2 * k + 0] * factor;
			mVerts[2 * k + 1] = mVerts[2 * k + 1] * factor2;
		}

		// The true flag renders the mesh into bitmapSave instead, so the Canvas passed here is not
		// drawn on.
		draw(new Canvas(), true);
	}

	public void disposeBitmaps() {
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
		if (bitmapSave != null && !bitmapSave.isRecycled()) {
			bitmapSave.recycle();
		}
	}

	/**
	 * With wannaSaveInvisible true, warps the current bitmap through mVerts straight into
	 * bitmapSave at bitmap scale; otherwise draws to the view as below.
	 */
	public void draw(Canvas canvas, boolean wannaSaveInvisible) {
		if (bitmap == null || bitmap.isRecycled() || paint == null) {
			return;
		}
		if (wannaSaveInvisible) {
			Canvas inBmpCanvas = new Canvas(bitmapSave);

			inBmpCanvas.drawBitmapMesh(this.bitmap, WIDTH, WIDTH, mVerts, 0,
					null, 0, null);
			return;
		}
		float vWidth = getWidth();
		float vHeight = getHeight();
		int bWidth = bitmap.getWidth();
		int bHeight = bitmap.getHeight();
		// For example, a 1080x1920 view and a 600x800 bitmap give sc = 1080/600 = 1.8, mdx = 0 and
		// mdy = (1920-1440)/2 = 240.
		sc = Math.min(vWidth / bWidth, vHeight / bHeight);
		mdx = (vWidth - bWidth * sc) / 2;
		mdy = (vHeight - bHeight * sc) / 2;
		Log.d("skia", "mdx = " + mdx + "mdy = " + mdy);
		Matrix m = new Matrix();
		m.postScale(sc, sc);
		m.postTranslate(mdx, mdy);
		canvas.concat(m);
		canvas.drawBitmapMesh(this.bitmap, WIDTH, WIDTH, mVerts, 0, null, 0,
				null);

		// black out left side
		Matrix inverse = new Matrix(m);
		inverse.invert(inverse);
		rectBlack.set(0.0f, 0.0f, mdx, vHeight);
		inverse.mapRect(rectBlack);
		canvas.drawRect(rectBlack, blackPaint);
		// black out right side
		rectBlack.set(vWidth - mdx, 0.0f, vWidth, vHeight);
		inverse.mapRect(rectBlack);
		canvas.drawRect(rectBlack, blackPaint);
		// black out top side
		rectBlack.set(0.0f, 0.0f, vWidth, mdy);
		inverse.mapRect(rectBlack);
		canvas.drawRect(rectBlack, blackPaint);
		// black out bottom side
		rectBlack.set(0.0f, vHeight - mdy, vWidth, vHeight);
		inverse.mapRect(rectBlack);
		canvas.drawRect(rectBlack, blackPaint);

		if (showGrid) {
			// Horizontal edges join each vertex to the next, skipping the pair where cntr is a
			// multiple of WIDTH+1, which is the jump from one row's end to the next row's start.
			for (int i = 0, cntr = 1; i < mVerts.length - 2; i = i + 2, cntr++) {
				if ((cntr % (WIDTH + 1)) != 0) {
					canvas.drawLine(mVerts[i + 0], mVerts[i + 1], mVerts[i + 2],
							mVerts[i + 3], pointPaint);
				}
			}

			// Vertical edges: k+SUM is the vertex one row down when width and height match.
			for (int k = 0, cntr = 1; k < mVerts.length - (SUM + 1); k = k + 2, cntr++) {
				if ((cntr % (WIDTH + 1)) != 0) {
					canvas.drawLine(mVerts[k + 0],
							mVerts[k + 1], mVerts[k + SUM],
							mVerts[k + SUM + 1], pointPaint);
				}
			}
			canvas.drawPoints(mVerts, pointPaint);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		draw(canvas, false);
		// Calling invalidate here keeps the view redrawing for as long as touchCircle stays true.
		if (touchCircle) {
			canvas.drawCircle(circleX, circleY, circleRadius, circlePaint);
			invalidate();
		}
	}

	/**
	 * Grows circleRadius from 0 to WIDTH/2, the radius of the push falloff; with zero duration the
	 * animator finishes at once, and its end listener clears touchCircle again.
	 */
	public void circlemovePush(float xIs, float yIs, Paint paint) {
		final int radius = WIDTH / 2;
		ValueAnimator offsetAnim = ValueAnimator.ofInt(0, radius);
		offsetAnim.setDuration(0);
		offsetAnim.addUpdateListener(new AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				circleRadius = (Integer) animation.getAnimatedValue();
				touchCircle = true;
				invalidate();
			}
		});
		offsetAnim.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
				touchCircle = true;
				invalidate();
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
				touchCircle = false;
				invalidate();
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				touchCircle = false;
				invalidate();
			}

			@Override
			public void onAnimationCancel(Animator animation) {
				touchCircle = false;
				invalidate();
			}
		});
		offsetAnim.start();
	}

	/**
	 * Same as circlemovePush, but the radius shrinks from WIDTH/2 to 0.
	 */
	public void circlemovePull(float xIs, float yIs, Paint paint) {
		final int radius = WIDTH / 2;
		ValueAnimator offsetAnim = ValueAnimator.ofInt(radius, 0);
		offsetAnim.setDuration(0);
		offsetAnim.addUpdateListener(new AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				circleRadius = (Integer) animation.getAnimatedValue();
				touchCircle = true;
				invalidate();
			}
		});
		offsetAnim.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
				touchCircle = true;
				invalidate();
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
				touchCircle = false;
				invalidate();
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				touchCircle = false;
				invalidate();
			}

			@Override
			public void onAnimationCancel(Animator animation) {
				touchCircle = false;
				invalidate();
			}
		});
		offsetAnim.start();
	}

	private void warpPull(float x, float y) {
		{
			if (dst == null)
				return;

			// Row r starts at float r*SUM, so i covers rows 1 to WIDTH-1 and skips the top and
			// bottom rows; the checks below skip column 0 (remainder 0) and the last column
			// (remainder SUM-2).
			for (int i = SUM; i < SUM * WIDTH; i = i + 2) {
				// leave the border vertices in place
				if (i%SUM == 0) {
					continue;
				} else if (i%SUM == WIDTH+HEIGHT) {
					continue;
				}
				float curX = dst[i + 0];
				float curY = dst[i + 1];

				float dx = x - curX;
				float dy = y - curY;
				float dd = dx * dx + dy * dy;
				double d = Math.sqrt(dd);
				// Linear falloff with radius WIDTH/2 in bitmap pixels, using integer division.
				// With WIDTH 20 the radius is 10, and a vertex 5 away gets 0.5, then 0.025 after
				// the 0.05 scale, moving it 2.5% of the way toward the touch; vertices 10 or more
				// away stay put.
				float pull = (float) (1 - d / (WIDTH /2));
				if (pull < 0)
					pull = 0;

				pull *= 0.05f;
				radious_Is = dx * pull;
				dst[i + 0] = curX + (dx * pull);
				dst[i + 1] = curY + (dy * pull);

			}

		}
	}

	private void warpPush(float x, float y) {
		{
			if (dst == null)
				return;

			for (int i = SUM; i < SUM * WIDTH; i = i + 2) {
				if (i%SUM == 0) {
					continue;
				} else if (i%SUM == WIDTH+HEIGHT) {
					continue;
				}
				float curX = dst[i + 0];
				float curY = dst[i + 1];

				float dx = x - curX;
				float dy = y - curY;
				float dd = dx * dx + dy * dy;
				double d = Math.sqrt(dd);
				float push = (float) (1 - d / (WIDTH /2));
				if (push < 0)
					push = 0;

				push *= 0.05f;
				radious_Is = dx * push;
				// Same falloff as warpPull, but vertices move away from the touch point.
				dst[i + 0] = curX - (dx * push);
				dst[i + 1] = curY - (dy * push);
			}
		}
	}

	/**
	 * Moves interior vertices toward their undeformed mOrig positions; the falloff is not scaled
	 * by 0.05, so a vertex right under the touch snaps fully back and one halfway out covers half
	 * the gap.
	 */
	private void warpEraser(float x, float y) {
		{
			if (dst == null)
				return;

			for (int i = SUM; i < SUM * WIDTH; i = i + 2) {
				if (i%SUM == 0) {
					continue;
				} else if (i%SUM == WIDTH+HEIGHT) {
					continue;
				}

				float curX = dst[i + 0];
				float curY = dst[i + 1];

				float dx = x - curX;
				float dy = y - curY;

				float ddx = mOrig[i + 0] - curX;
				float ddy = mOrig[i + 1] - curY;

				float dd = dx * dx + dy * dy;
				double d = Math.sqrt(dd);
				float push = (float) (1 - d / (WIDTH /2));
				if (push < 0)
					push = 0;

				dst[i + 0] = curX + (ddx * push);
				dst[i + 1] = curY + (ddy * push);
			}
		}
	}

	private void warpMove(float x, float y) {
		{
			if (dst == null)
				return;

			// Keeps a sliding window of the last ten touch points; the first point after
			// ACTION_DOWN only seeds the window.
			points.add(new PointF(x, y));
			if (points.size() > 10)
				points.remove(0);
			if (points.size() < 2)
				return;

			float prevX = points.get(0).x;
			float prevY = points.get(0).y;
			float accX = 0, accY = 0;
			for (int i = 1; i < points.size(); i++) {
				float curX = points.get(i).x;
				float curY = points.get(i).y;
				// The summed deltas collapse to last point minus first, and dividing by the point
				// count rather than the step count shrinks them: ten points spanning 90 pixels
				// give dx 9.
				accX += (curX - prevX);
				accY += (curY - prevY);
				prevX = curX;
				prevY = curY;
			}
			float dx = accX / points.size();
			float dy = accY / points.size();

			for (int i = SUM; i < SUM * WIDTH; i = i + 2) {
				if (i%SUM == 0) {
					continue;
				} else if (i%SUM == WIDTH+HEIGHT) {
					continue;
				}

				float curX = dst[i + 0];
				float curY = dst[i + 1];

				float ddx = x - curX;
				float ddy = y - curY;

				float dd = ddx * ddx + ddy * ddy;
				double d = Math.sqrt(dd);
				float move = (float) (1 - d / (WIDTH /2));
				if (move < 0)
					move = 0;

				// Each interior vertex within WIDTH/2 shifts by that drag step, weighted by its
				// falloff, at half strength.
				dst[i + 0] = curX + (dx * move * 0.5f);
				dst[i + 1] = curY + (dy * move * 0.5f);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Clearing on ACTION_DOWN keeps move mode from blending the previous stroke's drag into
		// this one.
		if (event.getAction() == MotionEvent.ACTION_DOWN)
			points.clear();

		// Undoes draw's fit: bitmap = (view - offset) / sc. With sc 1.8 and mdy 240, view y 240
		// maps to 0.
		float[] xy = { -mdx / sc + event.getX() / sc,
		-mdy / sc + event.getY() / sc };
		mInverse.mapPoints(xy);
		mLastWarpY = (int) xy[1];
		mLastWarpX = (int) xy[0];
		circleX = xy[0];
		circleY = xy[1];
		// Push and pull also show the brush circle, while move and eraser hide it; the chosen warp
		// edits mVerts in place, and invalidate below redraws it.
		if(mode == MODE_WARP_PUSH) {
			circlemovePush(circleX, circleY, circlePaint);
			warpPush(xy[0], xy[1]);
		}
		if(mode == MODE_WARP_PULL) {
			circlemovePull(circleX, circleY, circlePaint);
			warpPull(xy[0], xy[1]);
		}
		if (mode == MODE_WARP_MOVE){
			warpMove(xy[0], xy[1]);
			touchCircle = false;
		}

		if(mode == MODE_WARP_ERASER) {
			warpEraser(xy[0], xy[1]);
			touchCircle = false;
		}

		invalidate();

		// Returning true keeps the rest of the gesture's events coming to this view.
		return true;
	}
}
