/*
 * Callback carrying a single action notification with no arguments.
 */
package com.pelnotra.tune.callback;

public interface ActionListener {

	void onAction();
	
}
