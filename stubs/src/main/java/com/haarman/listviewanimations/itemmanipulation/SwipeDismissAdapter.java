package com.haarman.listviewanimations.itemmanipulation;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.nhaarman.listviewanimations.BaseAdapterDecorator;

/**
 * Stand-in for the changed copy of ListViewAnimations that no registry serves. It adds to 2.6.0's
 * adapter decorator what 2.6.0 lacks: the touched row's front view follows the finger and uncovers
 * a back view, and a swipe past a third of the row's width calls onDismiss for that row, whose
 * front view then slides back.
 */
public class SwipeDismissAdapter extends BaseAdapterDecorator {

	private final OnDismissCallback callback;

	private int frontViewResId;
	private int backLTViewResId;
	private int backRTViewResId;

	/** 0: both directions, 1: only to the left, 2: only to the right. */
	private int moveDirection = 0;

	public SwipeDismissAdapter(BaseAdapter baseAdapter, OnDismissCallback callback) {

		super(baseAdapter);
		this.callback = callback;
	}

	@Override
	public void setAbsListView(AbsListView listView) {

		super.setAbsListView(listView);
		listView.setOnTouchListener(new SwipeTouchListener(listView));
	}

	public void setFrontViewResId(int id) {

		frontViewResId = id;
	}

	/** The back view that a swipe to the right uncovers. */
	public void setBackLTViewResId(int id) {

		backLTViewResId = id;
	}

	/** The back view that a swipe to the left uncovers. */
	public void setBackRTViewResId(int id) {

		backRTViewResId = id;
	}

	public void setMoveDirection(int direction) {

		moveDirection = direction;
	}

	private boolean isAllowed(float dx) {

		return moveDirection == 0 || (moveDirection == 1 ? dx < 0 : dx > 0);
	}

	private class SwipeTouchListener implements View.OnTouchListener {

		private final AbsListView listView;
		private final int touchSlop;

		private float downX;
		private float downY;
		private int position;
		private View row;
		private View front;
		private boolean swiping;

		SwipeTouchListener(AbsListView listView) {

			this.listView = listView;
			touchSlop = ViewConfiguration.get(listView.getContext()).getScaledTouchSlop();
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			switch (event.getActionMasked()) {

			case MotionEvent.ACTION_DOWN:

				downX = event.getX();
				downY = event.getY();
				swiping = false;
				position = listView.pointToPosition((int) downX, (int) downY);
				row = listView.getChildAt(position - listView.getFirstVisiblePosition());
				front = (position == AdapterView.INVALID_POSITION || row == null) ? null
						: row.findViewById(frontViewResId);

				// Keeps a horizontally scrolling parent, such as the sliding menu, from taking the
				// swipe.
				if (front != null && isParentHorizontalScrollContainer())
					listView.requestDisallowInterceptTouchEvent(true);

				return false;

			case MotionEvent.ACTION_MOVE:

				if (front == null)
					return false;

				float dx = event.getX() - downX;

				if (!swiping && Math.abs(dx) > touchSlop
						&& Math.abs(dx) > Math.abs(event.getY() - downY) && isAllowed(dx)) {

					swiping = true;

					// The list itself stops treating the gesture as a tap or a scroll.
					MotionEvent cancel = MotionEvent.obtain(event);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					listView.onTouchEvent(cancel);
					cancel.recycle();
				}

				if (swiping) {

					if (!isAllowed(dx))
						dx = 0;

					front.setTranslationX(dx);
					showBack(backLTViewResId, dx > 0);
					showBack(backRTViewResId, dx < 0);
				}

				return swiping;

			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:

				if (!swiping)
					return false;

				swiping = false;

				if (event.getActionMasked() == MotionEvent.ACTION_UP
						&& Math.abs(front.getTranslationX()) > front.getWidth() / 3f)
					callback.onDismiss(listView, new int[] { position });

				showBack(backLTViewResId, false);
				showBack(backRTViewResId, false);
				front.animate().translationX(0);

				return true;
			}

			return false;
		}

		private void showBack(int id, boolean show) {

			View back = row.findViewById(id);

			if (back != null)
				back.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
		}
	}
}
