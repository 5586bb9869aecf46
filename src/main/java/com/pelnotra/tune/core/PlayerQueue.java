/*
 * Holds the single process-wide play queue: the song list, the index and Song at its head, and a
 * playback state that the service writes and others read. Lookups such as getSongAt, getFirst,
 * getNextSong and getPreviousSong also move the head. Every head move and list change is written
 * through to Settings, so the service's loadQueue can rebuild the queue later. Next and previous
 * read the shuffle and repeat settings on each call.
 */
package com.pelnotra.tune.core;

import com.pelnotra.tune.App;
import com.pelnotra.tune.analytics.AppLog;
import com.pelnotra.tune.analytics.AppUtils;
import com.pelnotra.tune.analytics.Settings;
import com.pelnotra.tune.model.Song;

import java.util.ArrayList;
import java.util.Random;

/**
 * The player queue
 */
public class PlayerQueue {

    /**
     * Built when the class loads, so App.context must already be set for the Settings it creates.
     */
    private static final PlayerQueue INSTANCE = new PlayerQueue();
    private Song currentSong;
    private ArrayList<Song> queue = new ArrayList<>();
    /**
     * -1 means there is no current song. The edit methods shift it so that it keeps pointing at
     * the same song.
     */
    private int position = -1;
    private PlaybackState playbackState;
    /**
     * Set by add and setQueue and never reset in this class, not even by clear.
     */
    private boolean queueSet;
    private Settings settings;

    private PlayerQueue(){
        settings = new Settings(App.context);
    }

    public static PlayerQueue getInstance() {
        return INSTANCE;
    }

    public int size() {
        return queue.size();
    }

    /**
     * Songs are matched with contains and indexOf. An equal song already queued is not added
     * again, and the head jumps to its first occurrence.
     */
    public void add(Song song) {
        queueSet = true;
        if (!queue.contains(song)){
            queue.add(song);
            notifyChanged();
        }
        setCurrent(queue.indexOf(song), song);
    }

    public enum PlaybackState {
        PLAYING, PAUSED, STOPPED
    }

    /**
     * Returns null and leaves the head alone for an index outside 0..size-1. Otherwise that index
     * becomes current.
     */
    public Song getSongAt(int position) {
        Song song = null;
        if (isValidIndex(position)){
            setCurrent(position, queue.get(position));
            song = queue.get(position);
        }
        return song;
    }

    public Song getFirst() {
        Song song = null;
        if (queue != null && queue.size() > 0) {
            setCurrent(0, queue.get(0));
            song = queue.get(0);
        }
        return song;
    }

    /**
     * Repeat ONE returns the current song without moving. Shuffle picks any index at random, the
     * current one included. Otherwise it steps forward; past the end, repeat OFF yields null
     * unless force is set, and everything else wraps, so size 4 at position 3 gives index 0.
     */
    public Song getNextSong(boolean force) {
        Song song = null;
        if(queue.isEmpty()) return null;
        boolean shuffle = settings.isShuffle();
        Settings.RepeatMode repeatMode = settings.getRepeatMode();
        if (repeatMode == Settings.RepeatMode.ONE) {
            return currentSong;
        } else if (shuffle) {
            int p = new Random().nextInt(queue.size());
            setCurrent(p, queue.get(p));
            song = queue.get(p);
        } else {
            int p = position + 1;
            if (p >= queue.size()) {
                if (repeatMode == Settings.RepeatMode.OFF && !force) {
                    return null;
                }
                p = 0;
            }
            setCurrent(p, queue.get(p));
            song = queue.get(p);
        }
        return song;
    }

    /**
     * Works like getNextSong without force. At index 0 repeat OFF gives null, while other modes
     * wrap to the last index, so size 5 gives 4.
     */
    public Song getPreviousSong() {
        Song song = null;
        if(queue.isEmpty()) return null;
        boolean shuffle = settings.isShuffle();
        Settings.RepeatMode repeatMode = settings.getRepeatMode();
        if (repeatMode == Settings.RepeatMode.ONE) {
            return currentSong;
        } else if (shuffle) {
            int p = new Random().nextInt(queue.size());
            setCurrent(p, queue.get(p));
            song = queue.get(p);
        } else {
            int p = position - 1;
            if (p < 0) {
                if (repeatMode == Settings.RepeatMode.OFF) {
                    return null;
                }
                p = queue.size() - 1;
            }
            setCurrent(p, queue.get(p));
            song = queue.get(p);
        }
        return song;
    }

    public void append(Song song) {
        queue.add(song);
        notifyChanged();
    }

    public void appendAll(ArrayList<Song> songs) {
        if (!AppUtils.isEmpty(songs)) {
            queue.addAll(songs);
            notifyChanged();
        }
    }

    /**
     * Inserts at position + 1, so with no current song (-1) the song goes to index 0. It appends
     * only when that slot lies past the end.
     */
    public void insertNext(Song song) {
        if (position + 1 > queue.size()) {
            queue.add(song);
        } else {
            queue.add(position + 1, song);
        }
        notifyChanged();
    }

    public void insertAllNext(ArrayList<Song> songs) {
        if (!songs.isEmpty()) {
            if (position + 1 > queue.size()) {
                queue.addAll(songs);
            } else {
                queue.addAll(position + 1, songs);
            }
            notifyChanged();
        }
    }

    /**
     * The current song cannot be removed, and the call returns false for it. Removing an earlier
     * index shifts the head down: at position 3, removing 1 makes the head 2.
     */
    public boolean removeAt(int position) {
        if (!isValidIndex(position) || this.position == position) {
            return false;
        }
        queue.remove(position);
        if (position < this.position) {
            setCurrent(--this.position, currentSong);
        }
        notifyChanged();
        return true;
    }

    /**
     * Only existing indices are accepted, so this cannot append at size. Inserting at or before
     * the head pushes it up: at position 2, inserting at 2 makes the head 3.
     */
    public void insertAt(int position, Song song) {
        if (isValidIndex(position)) {
            queue.add(position, song);
            if (position <= this.position) {
                setCurrent(++this.position, currentSong);
            }
            notifyChanged();
        }
    }

    /**
     * from and to must be valid indices or ArrayList throws. With the head at 2, moving 4 to 1
     * makes it 3, moving 0 to 3 makes it 1, and moving 2 to 5 makes it 5.
     */
    public void move(int from, int to) {
        Song song = queue.remove(from);
        queue.add(to, song);
        AppLog.log("PlayerQueue", String.format("Move from : %s, to : %s", from, to));
        // adjust current position of the playing song
        if (from == position) {
            setCurrent(to, currentSong);
        } else if (from > position && to <= position) {
            setCurrent(position + 1, currentSong);
        } else if (from < position && to >= position) {
            setCurrent(position - 1, currentSong);
        }
        notifyChanged();
    }

    public void clear() {
        queue.clear();
        setCurrent(-1, null);
        notifyChanged();
    }

    public boolean hasQueue() {
        return queueSet;
    }

    public PlaybackState getPlaybackState() {
        return playbackState;
    }

    public void setPlaybackState(PlaybackState state) {
        this.playbackState = state;
    }

    public ArrayList<Song> getQueue() {
        return queue;
    }

    /**
     * Keeps the given list object itself rather than a copy, so later changes to that list change
     * the queue.
     */
    public void setQueue(ArrayList<Song> queue) {
        this.queue = queue;
        queueSet = true;
        notifyChanged();
    }

    public boolean isValidIndex(int index) {
        return index >= 0 && index < queue.size();
    }

    public Song getCurrentSong() {
        return currentSong;
    }

    /**
     * Persists the head song and index to Settings on every call, even when they are unchanged.
     */
    public void setCurrent(int position, Song currentSong) {
        this.currentSong = currentSong;
        this.position = position;
        AppLog.log("PlayerQueue", String.format("Head : %s \nPosition : %s", currentSong, position));
        settings.setHead(currentSong);
        settings.setHeadPosition(position);
    }

    private void notifyChanged() {
        settings.setPlayingQueue(queue);
    }

    public int getCurrentPosition() {
        return position;
    }
}
