/*
 * Keeps the image placement in one Matrix that every gesture edits and setImageMatrix applies.
 * currentZoom must change with every scale of the matrix, since image sizes and edge checks are
 * computed from it. The touch, scale and gesture listeners built in setUp receive this view, and
 * the package-level members are the ones they can reach. fitImageToView resets to zoom 1 whenever
 * the view or drawable size changes, and applies a zoom that was asked for too early.
 * touchToBitmap and bitmapToTouch convert between view and drawable pixels through the same
 * matrix.
 */
package com.dalrofen.playment;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/**
 * ImageView that shows its image fitted to the view at zoom 1 and lets the user pinch, double tap,
 * drag and fling it. The image is never moved past its own edges, and a horizontal pager around it
 * only gets the swipe once the image shows its left or right edge.
 */
public class TouchImageView extends ImageView {
	// During a pinch the zoom may overshoot the limits by these factors before animating back.
	private static final float PINCH_MIN_FACTOR = 0.75f;
	/**
	 * Example: with maxZoom 3 a pinch may reach 3.75, and with minZoom 1 it may go down to 0.75.
	 */
	private static final float PINCH_MAX_FACTOR = 1.25f;
	/**
	 * Default upper zoom; setMaxZoom changes it together with the pinch limit.
	 */
	private static final float DEFAULT_MAX_ZOOM = 3f;

	Context context;
	/**
	 * The one transform from drawable pixels to view pixels: scale in the MSCALE entries, image
	 * top left in MTRANS_X and MTRANS_Y.
	 */
	Matrix matrix;
	/**
	 * Scratch array shared by every method here; its contents hold only until the next getValues
	 * call.
	 */
	float[] matrixValues;
	/**
	 * Current gesture mode; setUp starts it at NONE.
	 */
	ImageTouchState state;

	// Zoom relative to the fitted image: 1 shows the whole image.
	float currentZoom;
	float minZoom;
	float maxZoom;
	/**
	 * Looser limits used when scaleImage gets stretchImageToSuper true; pinchMinZoom is set once
	 * in setUp from minZoom, and pinchMaxZoom by every setMaxZoom.
	 */
	private float pinchMinZoom;
	private float pinchMaxZoom;

	/**
	 * Measured size from onMeasure; both stay 0 until the first measure, which blocks fitting.
	 */
	int viewWidth, viewHeight;
	// Size of the image on screen at zoom 1.
	private float fitWidth, fitHeight;
	// View and drawable sizes the current fit was made for; fitted is false until a fit is made.
	private boolean fitted;
	private int fittedViewWidth, fittedViewHeight, fittedDrawableWidth, fittedDrawableHeight;
	// Zoom asked for before the view could be fitted, applied by the first fit; its translateX and
	// translateY hold the image point to centre, as fractions of the image width and height.
	private ImageState pendingZoom;

	FlingAnimation fling;
	ScaleGestureDetector scaleDetector;
	GestureDetector gestureDetector;
	GestureDetector.OnDoubleTapListener doubleTapListener;
	/**
	 * The listener passed to setOnTouchListener, stored here instead of being given to the View.
	 */
	View.OnTouchListener userTouchListener;
	/**
	 * Told when zoomAround changes the matrix; may be null.
	 */
	OnImageMatrixChangedListener matrixChangedListener;

	public TouchImageView(Context context) {
		super(context);
		setUp(context);
	}

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setUp(context);
	}

	private void setUp(Context context) {
		this.context = context;
		super.setClickable(true);
		scaleDetector = new ScaleGestureDetector(context, new ScaleListener(this));
		gestureDetector = new GestureDetector(context, new GestureListener(this));
		matrix = new Matrix();
		matrixValues = new float[9];
		currentZoom = 1f;
		minZoom = 1f;
		// Called instead of setting maxZoom directly so that pinchMaxZoom follows it.
		setMaxZoom(DEFAULT_MAX_ZOOM);
		pinchMinZoom = PINCH_MIN_FACTOR * minZoom;
		// With the MATRIX scale type, ImageView draws with the matrix given to setImageMatrix;
		// other scale types would ignore it.
		setScaleType(ScaleType.MATRIX);
		setImageMatrix(matrix);
		setState(ImageTouchState.NONE);
		// super is needed because this class's setOnTouchListener only records a listener;
		// TouchListener is the one the View itself calls.
		super.setOnTouchListener(new TouchListener(this));
		// A drawable given in the layout was set before the fields above existed.
		fitImageToView();
	}

	/**
	 * The view handles its own touches; a listener set here is called after them.
	 */
	@Override
	public void setOnTouchListener(View.OnTouchListener listener) {
		userTouchListener = listener;
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// Called by ImageView's constructor before setUp has run.
		if (matrix == null)
			return;
		// A new image always starts fitted at zoom 1.
		fitted = false;
		// Clearing fitted above makes the fit run even when the new image has the old one's size,
		// which would otherwise keep the old position while zoom reads 1.
		currentZoom = 1f;
		fitImageToView();
	}

	void setState(ImageTouchState state) {
		this.state = state;
	}

	public void setMaxZoom(float max) {
		maxZoom = max;
		// Example: setMaxZoom(4) lets a pinch stretch to 5.
		pinchMaxZoom = PINCH_MAX_FACTOR * max;
	}

	/**
	 * Zooms to scale around the image centre. Before the view has been measured with an image the
	 * request is kept and applied by the first fit.
	 */
	public void setZoom(float scale) {
		if (!fitted) {
			// 0.5 and 0.5 put the image's middle at the view centre; a later setZoom before the
			// fit replaces this request.
			pendingZoom = new ImageState(this, scale, 0.5f, 0.5f, getScaleType());
			return;
		}
		zoomAround(scale, 0.5f, 0.5f);
	}

	float getImageWidth() {
		// Example: a fit 1080 px wide at zoom 2 is 2160 px wide on screen.
		return fitWidth * currentZoom;
	}

	float getImageHeight() {
		return fitHeight * currentZoom;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		Drawable drawable = getDrawable();
		int drawableWidth = drawable == null ? 0 : drawable.getIntrinsicWidth();
		int drawableHeight = drawable == null ? 0 : drawable.getIntrinsicHeight();
		// With no drawable the content size is 0, so a wrap_content side measures 0 unless the
		// parent sets it exactly.
		viewWidth = measureSide(widthMeasureSpec, drawableWidth);
		viewHeight = measureSide(heightMeasureSpec, drawableHeight);
		setMeasuredDimension(viewWidth, viewHeight);
		// Fitting runs after the sizes are stored; it returns at once when nothing changed since
		// the last fit.
		fitImageToView();
	}

	private static int measureSide(int measureSpec, int contentSize) {
		int size = MeasureSpec.getSize(measureSpec);
		// EXACTLY uses the parent's size, AT_MOST the drawable size capped by it, UNSPECIFIED the
		// drawable size; e.g. AT_MOST 500 with an 800 px drawable gives 500.
		switch (MeasureSpec.getMode(measureSpec)) {
			case MeasureSpec.EXACTLY:
				return size;
			case MeasureSpec.AT_MOST:
				return Math.min(Math.max(contentSize, 0), size);
			default:
				return Math.max(contentSize, 0);
		}
	}

	/**
	 * Scales the image to fit inside the view, centred, as zoom 1. Nothing changes while the view
	 * and the drawable keep the sizes of the last fit.
	 */
	private void fitImageToView() {
		Drawable drawable = getDrawable();
		// No drawable or no measured size yet: the view stays unfitted, so setZoom keeps queueing.
		if (drawable == null || viewWidth <= 0 || viewHeight <= 0)
			return;
		int drawableWidth = drawable.getIntrinsicWidth();
		int drawableHeight = drawable.getIntrinsicHeight();
		// Drawables without an intrinsic size report -1, for example colour drawables, and are
		// never fitted.
		if (drawableWidth <= 0 || drawableHeight <= 0)
			return;
		if (fitted && viewWidth == fittedViewWidth && viewHeight == fittedViewHeight
				&& drawableWidth == fittedDrawableWidth && drawableHeight == fittedDrawableHeight)
			return;

		// The pending zoom is taken and cleared before fitting, so it is applied once.
		ImageState keep = pendingZoom;
		pendingZoom = null;

		// Example: a 1080x1920 view with a 2000x1000 drawable gives scale min(0.54, 1.92) = 0.54,
		// a fit of 1080x540, and a shift of (0, 690) that centres it vertically.
		float scale = Math.min((float) viewWidth / drawableWidth, (float) viewHeight / drawableHeight);
		fitWidth = scale * drawableWidth;
		fitHeight = scale * drawableHeight;
		matrix.setScale(scale, scale);
		matrix.postTranslate((viewWidth - fitWidth) / 2f, (viewHeight - fitHeight) / 2f);
		// Any earlier zoom is dropped: a size change always restarts at zoom 1.
		currentZoom = 1f;
		fitted = true;
		fittedViewWidth = viewWidth;
		fittedViewHeight = viewHeight;
		fittedDrawableWidth = drawableWidth;
		fittedDrawableHeight = drawableHeight;

		// zoomAround applies the matrix itself and tells matrixChangedListener; the plain fit only
		// applies it.
		if (keep != null)
			zoomAround(keep.zoom, keep.translateX, keep.translateY);
		else
			setImageMatrix(matrix);
	}

	/**
	 * Zooms to scale (relative to the fit) and puts the image point at the given fractions of the
	 * image width and height at the view centre, as far as the edges allow. The zoom is kept within
	 * minZoom and maxZoom.
	 */
	private void zoomAround(float scale, float focusFractionX, float focusFractionY) {
		// scaleImage takes a factor, so the target zoom is divided by the current one; with
		// stretchImageToSuper false it clamps to minZoom and maxZoom.
		scaleImage(scale / currentZoom, viewWidth / 2f, viewHeight / 2f, false);
		matrix.getValues(matrixValues);
		// The translation is then set directly so the focus point lands at the view centre.
		// Example: view 1080 wide, image 2160 wide, fraction 0.5 gives 540 - 1080 = -540.
		matrixValues[Matrix.MTRANS_X] = viewWidth / 2f - focusFractionX * getImageWidth();
		matrixValues[Matrix.MTRANS_Y] = viewHeight / 2f - focusFractionY * getImageHeight();
		matrix.setValues(matrixValues);
		// The image is then pulled back inside its edges, so a focus near a border ends up off
		// centre.
		fixScaleTranslation();
		setImageMatrix(matrix);
		if (matrixChangedListener != null)
			matrixChangedListener.onImageMatrixChanged();
	}

	/**
	 * Multiplies the zoom by deltaScale around the focus point, keeping the result within the
	 * zoom limits (the wider pinch limits when stretchImageToSuper is true).
	 */
	void scaleImage(double deltaScale, float focusX, float focusY, boolean stretchImageToSuper) {
		float lowest = stretchImageToSuper ? pinchMinZoom : minZoom;
		float highest = stretchImageToSuper ? pinchMaxZoom : maxZoom;
		float previousZoom = currentZoom;
		// deltaScale is a factor, not a zoom: 1.1 means 10% more.
		float newZoom = (float) (previousZoom * deltaScale);
		// Example: currentZoom 2, deltaScale 2 and highest 3 clamp newZoom to 3, and the matrix is
		// scaled by 1.5.
		if (newZoom > highest)
			newZoom = highest;
		else if (newZoom < lowest)
			newZoom = lowest;
		currentZoom = newZoom;
		// Scaling by the ratio, not by newZoom, keeps the matrix in step with currentZoom.
		float factor = newZoom / previousZoom;
		// postScale around the focus keeps the pixel under the fingers in place until the edges
		// are fixed.
		matrix.postScale(factor, factor, focusX, focusY);
		fixScaleTranslation();
	}

	/**
	 * Maps a point of the view to the drawable's own pixels; with clipToBitmap the result is kept
	 * inside the drawable.
	 */
	PointF touchToBitmap(float x, float y, boolean clipToBitmap) {
		float[] point = { x, y };
		Matrix inverse = new Matrix();
		// A matrix that cannot be inverted, as with a zero scale, leaves the point unchanged.
		if (matrix.invert(inverse))
			inverse.mapPoints(point);
		Drawable drawable = getDrawable();
		if (clipToBitmap && drawable != null) {
			// The bounds run from 0 to the intrinsic size, with the far edge included.
			point[0] = Math.min(Math.max(point[0], 0f), drawable.getIntrinsicWidth());
			point[1] = Math.min(Math.max(point[1], 0f), drawable.getIntrinsicHeight());
		}
		return new PointF(point[0], point[1]);
	}

	/**
	 * Maps a point of the drawable's own pixels to where it is shown in the view.
	 */
	PointF bitmapToTouch(float bitmapX, float bitmapY) {
		float[] point = { bitmapX, bitmapY };
		matrix.mapPoints(point);
		return new PointF(point[0], point[1]);
	}

	/**
	 * Moves the image back so no gap opens between an image edge and the view edge on a side where
	 * the image is larger than the view, and keeps a smaller image inside the view.
	 */
	void fixTranslation() {
		matrix.getValues(matrixValues);
		float dx = edgeCorrection(matrixValues[Matrix.MTRANS_X], viewWidth, getImageWidth());
		float dy = edgeCorrection(matrixValues[Matrix.MTRANS_Y], viewHeight, getImageHeight());
		if (dx != 0f || dy != 0f)
			matrix.postTranslate(dx, dy);
	}

	/**
	 * Returns the shift that brings translation into range. Example: view 1080 and image 2160
	 * allow -1080 to 0, so 50 returns -50 and -1200 returns 120; an image 540 wide must stay
	 * within 0 to 540.
	 */
	private static float edgeCorrection(float translation, int viewSize, float imageSize) {
		float lowest, highest;
		if (imageSize <= viewSize) {
			lowest = 0f;
			highest = viewSize - imageSize;
		} else {
			lowest = viewSize - imageSize;
			highest = 0f;
		}
		if (translation < lowest)
			return lowest - translation;
		if (translation > highest)
			return highest - translation;
		return 0f;
	}

	/**
	 * After a zoom: like fixTranslation, and centres the image on each axis where it is smaller
	 * than the view.
	 */
	void fixScaleTranslation() {
		// fixTranslation may move the matrix, so the values are read again after it.
		fixTranslation();
		matrix.getValues(matrixValues);
		// On an axis where the image is smaller than the view, centring overrides the clamped
		// value; on a larger axis the clamp stands.
		if (getImageWidth() < viewWidth)
			matrixValues[Matrix.MTRANS_X] = (viewWidth - getImageWidth()) / 2f;
		if (getImageHeight() < viewHeight)
			matrixValues[Matrix.MTRANS_Y] = (viewHeight - getImageHeight()) / 2f;
		matrix.setValues(matrixValues);
	}

	/**
	 * A drag moves the image only along an axis where it is larger than the view.
	 */
	float fixDragTranslation(float delta, int viewSize, float imageSize) {
		// Example: in a 1080 view, a 40 px drag becomes 0 for an image 900 wide and stays 40 for
		// one 2160 wide.
		if (imageSize <= viewSize)
			return 0f;
		return delta;
	}

	/**
	 * Runs the step of an animation on the next frame.
	 */
	@TargetApi(16)
	void postOnNextFrame(Runnable runnable) {
		// Before API 16, a delay of 1000/60 = 16 ms (integer division) approximates one frame.
		if (Build.VERSION.SDK_INT >= 16)
			postOnAnimation(runnable);
		else
			postDelayed(runnable, 1000 / 60);
	}

	/**
	 * True while the image hides part of itself beyond the view's left (direction < 0) or right
	 * (direction > 0) edge, so a pager only takes the swipe at the image edge.
	 */
	@Override
	public boolean canScrollHorizontally(int direction) {
		// Before the fit, or while the whole width is visible, the pager always gets the swipe.
		if (!fitted || getImageWidth() <= viewWidth)
			return false;
		matrix.getValues(matrixValues);
		float left = matrixValues[Matrix.MTRANS_X];
		float right = left + getImageWidth();
		// The 1 px slack keeps rounding from holding the swipe at an edge; a left edge at -0.5
		// counts as reached, so direction -1 returns false.
		if (direction < 0)
			return left < -1f;
		if (direction > 0)
			return right > viewWidth + 1f;
		return false;
	}
}
