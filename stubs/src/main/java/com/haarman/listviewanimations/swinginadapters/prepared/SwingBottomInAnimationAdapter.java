package com.haarman.listviewanimations.swinginadapters.prepared;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.haarman.listviewanimations.swinginadapters.AnimationAdapter;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;

/**
 * Stand-in for the changed copy of ListViewAnimations that no registry serves: slides each row in
 * from the bottom of the list the first time it shows.
 */
public class SwingBottomInAnimationAdapter extends AnimationAdapter {

	public SwingBottomInAnimationAdapter(BaseAdapter baseAdapter) {

		super(baseAdapter);
	}

	@Override
	public Animator[] getAnimators(ViewGroup parent, View view) {

		return new Animator[] { ObjectAnimator.ofFloat(view, "translationY", parent.getHeight(), 0) };
	}
}
