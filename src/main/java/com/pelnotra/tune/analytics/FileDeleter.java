/*
 * Deletes a file by path and logs a song-delete event for the songs screen first, so the event is
 * sent even when delete() returns false.
 */
package com.pelnotra.tune.analytics;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class FileDeleter {
    static Map<File, Boolean> fileCache = new HashMap<>(100);

    public static boolean deleteFile(final String path) {
        File file = new File(path);
        AnalyticsEvents.logSongDelete(AnalyticsEvents.Screen.SONGS);
        return file.delete();
    }
}
