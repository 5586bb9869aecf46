/*
 * Callback that receives the Song that was selected.
 */
package com.pelnotra.tune.callback;

import com.pelnotra.tune.model.Song;

public interface SongListener {
	
	void onSongSelected(Song song);
	
}
