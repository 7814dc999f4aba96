package com.jeremyfeinstein.slidingmenu.lib;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Stand-in for the SlidingMenu library, which no registry serves: a small working sliding menu
 * with only the members this app calls. The menu lies behind the window's content; opening it
 * slides the content aside until only the behind offset of it is in view.
 */
public class SlidingMenu extends FrameLayout {

	/** The whole window, action bar included, slides; the only style served here. */
	public static final int SLIDING_WINDOW = 0;

	/** A horizontal drag anywhere opens or closes the menu; the default lets no drag do so. */
	public static final int TOUCHMODE_FULLSCREEN = 1;

	private View above;
	private View behind;
	private boolean open = false;
	/**
	 * Mode 0 lets no drag move the menu in this stub; in the SlidingMenu library, 0 is
	 * TOUCHMODE_MARGIN, where a drag from the content's edge does.
	 */
	private int touchModeAbove = 0;
	private int behindOffset = 0;
	private int shadowWidth = 0;
	private Drawable shadow;
	private float fadeDegree = 0;

	private final int touchSlop;
	private float downX;
	private float downY;
	private float startSlide;
	private boolean dragging;

	public SlidingMenu(Context context) {

		super(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setTouchModeAbove(int mode) {

		touchModeAbove = mode;
	}

	public void setShadowWidthRes(int resId) {

		shadowWidth = getResources().getDimensionPixelSize(resId);
	}

	public void setShadowDrawable(int resId) {

		shadow = getResources().getDrawable(resId);
	}

	public void setBehindOffsetRes(int resId) {

		behindOffset = getResources().getDimensionPixelSize(resId);
	}

	public void setFadeDegree(float degree) {

		fadeDegree = degree;
	}

	/** Moves the window's content into this view, above the menu. */
	public void attachToActivity(Activity activity, int slideStyle) {

		// slideStyle is ignored here, and the decor's child always slides as with SLIDING_WINDOW;
		// the library's SLIDING_CONTENT moves only the content view.
		ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();

		above = decor.getChildAt(0);
		decor.removeView(above);

		// The content gets the window's background, so that the menu does not show through it.
		TypedArray a = activity.getTheme().obtainStyledAttributes(
				new int[] { android.R.attr.windowBackground });
		above.setBackgroundResource(a.getResourceId(0, 0));
		a.recycle();

		addView(above);
		decor.addView(this, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** Inflates the menu behind the content. */
	public void setMenu(int layoutResId) {

		behind = LayoutInflater.from(getContext()).inflate(layoutResId, this, false);
		addView(behind, 0);
		setSlide(0);
	}

	public void toggle() {

		toggle(true);
	}

	public void toggle(boolean animate) {

		open = !open;
		slideTo(open ? openWidth() : 0, animate);
	}

	private int openWidth() {

		return Math.max(1, getWidth() - behindOffset);
	}

	private void slideTo(float x, boolean animate) {

		if (!animate) {
			setSlide(x);
			return;
		}

		ValueAnimator anim = ValueAnimator.ofFloat(above.getTranslationX(), x);

		anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {

				setSlide((Float) animation.getAnimatedValue());
			}
		});
		anim.start();
	}

	/** Slides the content to x and fades the menu in as it opens. */
	private void setSlide(float x) {

		above.setTranslationX(x);
		behind.setAlpha(1 - fadeDegree * (1 - x / openWidth()));
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {

		super.onSizeChanged(w, h, oldw, oldh);

		if (behind != null)
			setSlide(open ? openWidth() : 0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {

		return touchModeAbove == TOUCHMODE_FULLSCREEN && isDragging(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		if (touchModeAbove != TOUCHMODE_FULLSCREEN)
			return false;

		if (isDragging(event)) {

			setSlide(Math.max(0, Math.min(openWidth(), startSlide + event.getX() - downX)));

			int action = event.getActionMasked();

			if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {

				dragging = false;
				open = above.getTranslationX() > openWidth() / 2f;
				slideTo(open ? openWidth() : 0, true);
			}
		}

		return true;
	}

	/** Follows a gesture; true once it has become a horizontal drag. */
	private boolean isDragging(MotionEvent event) {

		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {

			downX = event.getX();
			downY = event.getY();
			startSlide = above.getTranslationX();
			dragging = false;

		} else if (!dragging && event.getActionMasked() == MotionEvent.ACTION_MOVE) {

			float dx = event.getX() - downX;

			dragging = Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(event.getY() - downY);
		}

		return dragging;
	}

	/** Draws the shadow at the content's left edge, over the menu. */
	@Override
	protected void dispatchDraw(Canvas canvas) {

		super.dispatchDraw(canvas);

		if (shadow != null && above != null) {

			int left = (int) above.getTranslationX();

			shadow.setBounds(left - shadowWidth, 0, left, getHeight());
			shadow.draw(canvas);
		}
	}
}
