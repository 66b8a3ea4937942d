/*
 * Callback reporting that the list item at a position was checked or unchecked.
 */
package com.CalraDor.collab8.Pojo.Listener;

public interface IVideoListItemCheckedListener {

	public abstract void onVideoListItemChecked(final Integer position,
			final Boolean isChecked);
}
