/*
 * Callback reporting a position while it changes and once set.
 */
package com.pelnotra.tune.callback;

public interface PositionListener {

	void onPositionChanged(int position);

	void onPositionSet(int position);
}
