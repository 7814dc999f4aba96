package com.haarman.listviewanimations.itemmanipulation.contextualundo;

/**
 * Stand-in for the changed copy of ListViewAnimations that no registry serves: holds only 2.6.0's
 * DeleteItemCallback under this package's name.
 */
public class ContextualUndoAdapter {

	public interface DeleteItemCallback extends
			com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.contextualundo.ContextualUndoAdapter.DeleteItemCallback {
	}
}
