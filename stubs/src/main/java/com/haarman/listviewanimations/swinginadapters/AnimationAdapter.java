package com.haarman.listviewanimations.swinginadapters;

import android.widget.BaseAdapter;

/**
 * Stand-in for the changed copy of ListViewAnimations that no registry serves: 2.6.0's
 * AnimationAdapter, which sets the list and passes data-set observers to the wrapped adapter.
 */
public abstract class AnimationAdapter extends
		com.nhaarman.listviewanimations.swinginadapters.AnimationAdapter {

	public AnimationAdapter(BaseAdapter baseAdapter) {

		super(baseAdapter);
	}
}
