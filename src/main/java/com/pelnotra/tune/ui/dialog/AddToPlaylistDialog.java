package com.pelnotra.tune.ui.dialog;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.pelnotra.tune.R;
import com.pelnotra.tune.analytics.AnalyticsEvents;
import com.pelnotra.tune.analytics.LocalBroadcaster;
import com.pelnotra.tune.analytics.ToastHelper;
import com.pelnotra.tune.dataloaders.PlaylistDeleter;
import com.pelnotra.tune.model.Playlist;
import com.pelnotra.tune.model.Song;

import java.util.ArrayList;

/**
 * Lists "new playlist" followed by the user's playlists. Choosing a playlist adds the songs to
 * it; "new playlist" asks for a name, creates that playlist and adds the songs to it.
 */
public class AddToPlaylistDialog extends DialogFragment {

    private static final String SONG_IDS = "song_ids";

    public static AddToPlaylistDialog newInstance(Song song) {
        return newInstance(new long[]{song.id});
    }

    public static AddToPlaylistDialog newInstance(ArrayList<Song> songs) {
        long[] ids = new long[songs.size()];
        for (int i = 0; i < songs.size(); i++) {
            ids[i] = songs.get(i).id;
        }
        return newInstance(ids);
    }

    public static AddToPlaylistDialog newInstance(long[] ids) {
        AddToPlaylistDialog dialog = new AddToPlaylistDialog();
        Bundle args = new Bundle();
        args.putLongArray(SONG_IDS, ids);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Kept, because the name dialog is shown after this fragment has been dismissed.
        final Context context = getActivity();
        final long[] songIds = getArguments().getLongArray(SONG_IDS);
        final ArrayList<Playlist> playlists = PlaylistDeleter.getAllPlaylists(context);

        ArrayList<CharSequence> items = new ArrayList<>();
        items.add(context.getString(R.string.new_playlist));
        for (Playlist playlist : playlists) {
            items.add(playlist.name);
        }

        return new MaterialDialog.Builder(context)
                .title(R.string.add_to_playlist)
                .items(items)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                        // Row 0 is "new playlist"; row n is playlist n - 1.
                        if (position == 0) {
                            showNewPlaylistDialog(context, songIds);
                        } else {
                            addToPlaylist(context, playlists.get(position - 1).id, songIds);
                        }
                    }
                })
                .build();
    }

    /**
     * Asks for the new playlist's name. An empty name creates nothing and shows the failure
     * toast.
     */
    static void showNewPlaylistDialog(final Context context, final long[] songIds) {
        new MaterialDialog.Builder(context)
                .title(R.string.new_playlist)
                .input(context.getString(R.string.playlist_name), "", true, new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input) {
                        createPlaylist(context, input.toString(), songIds);
                    }
                })
                .positiveText(R.string.playlist_create)
                .negativeText(R.string.dialog_cancel)
                .show();
    }

    /**
     * Adds the songs to an existing playlist, then toasts, logs and tells the playlist screens.
     */
    static void addToPlaylist(Context context, long playlistId, long[] songIds) {
        addSongsToPlaylist(context, playlistId, songIds);
        ToastHelper.showToast(context, ToastHelper.ToastMessage.ADD_TO_PLAYLIST);
        AnalyticsEvents.logAddToPlaylist();
        LocalBroadcaster.broadcastAddToPlaylist();
    }

    /**
     * Creates a playlist named name (surrounding blanks dropped) holding the songs. Returns the
     * new playlist's id, or -1 when nothing was created.
     */
    static long createPlaylist(Context context, String name, long[] songIds) {
        String playlistName = name.trim();
        long playlistId = -1;
        if (!playlistName.isEmpty()) {
            playlistId = insertPlaylist(context, playlistName);
        }
        if (playlistId == -1) {
            ToastHelper.showToast(context, ToastHelper.ToastMessage.PLAYLIST_CREATION_FAIL);
            return -1;
        }
        addSongsToPlaylist(context, playlistId, songIds);
        ToastHelper.showToast(context, ToastHelper.ToastMessage.CREATE_PLAYLIST);
        AnalyticsEvents.logPlaylistCreate();
        LocalBroadcaster.broadcastAddToPlaylist();
        return playlistId;
    }

    /**
     * Inserts a playlist row; -1 when the media store gives no row back.
     */
    static long insertPlaylist(Context context, String name) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Playlists.NAME, name);
        Uri uri = context.getContentResolver().insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values);
        return uri != null ? ContentUris.parseId(uri) : -1;
    }

    /**
     * Appends the songs to the playlist's members, their play order continuing after the
     * highest one already there (members 1, 2, 3 then get 4, 5, ...). Returns the rows inserted.
     */
    static int addSongsToPlaylist(Context context, long playlistId, long[] songIds) {
        ContentResolver resolver = context.getContentResolver();
        Uri membersUri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId);

        int lastPlayOrder = 0;
        Cursor cursor = resolver.query(membersUri, new String[]{MediaStore.Audio.Playlists.Members.PLAY_ORDER}, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                lastPlayOrder = Math.max(lastPlayOrder, cursor.getInt(0));
            }
            cursor.close();
        }

        ContentValues[] rows = new ContentValues[songIds.length];
        for (int i = 0; i < songIds.length; i++) {
            rows[i] = new ContentValues();
            rows[i].put(MediaStore.Audio.Playlists.Members.AUDIO_ID, songIds[i]);
            rows[i].put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, lastPlayOrder + i + 1);
        }
        return resolver.bulkInsert(membersUri, rows);
    }
}
