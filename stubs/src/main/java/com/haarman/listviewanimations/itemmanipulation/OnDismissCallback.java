package com.haarman.listviewanimations.itemmanipulation;

/**
 * Stand-in for the changed copy of ListViewAnimations that no registry serves: 2.6.0's callback
 * under this package's name.
 */
public interface OnDismissCallback extends
		com.nhaarman.listviewanimations.itemmanipulation.OnDismissCallback {
}
