package com.pelnotra.tune.ui.dialog;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pelnotra.tune.R;
import com.pelnotra.tune.analytics.AnalyticsEvents;
import com.pelnotra.tune.analytics.LocalBroadcaster;
import com.pelnotra.tune.model.Song;

/**
 * Edits a song's title, artist and album. Saving writes them to the song's media store row and
 * tells the lists to reload.
 */
public class EditTrackInfoDialog extends DialogFragment {

    private static final String SONG = "song";

    public static EditTrackInfoDialog newInstance(Song song) {
        EditTrackInfoDialog dialog = new EditTrackInfoDialog();
        Bundle args = new Bundle();
        args.putParcelable(SONG, song);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Context context = getActivity();
        final Song song = getArguments().getParcelable(SONG);

        MaterialDialog dialog = new MaterialDialog.Builder(context)
                .title(R.string.edit_track_info)
                .customView(R.layout.dialog_edit_track_info, true)
                .positiveText(R.string.dialog_save)
                .negativeText(R.string.dialog_cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction action) {
                        View view = dialog.getCustomView();
                        saveTrackInfo(context, song.id,
                                ((EditText) view.findViewById(R.id.et_track_title)).getText().toString(),
                                ((EditText) view.findViewById(R.id.et_track_artist)).getText().toString(),
                                ((EditText) view.findViewById(R.id.et_track_album)).getText().toString());
                    }
                })
                .build();

        View view = dialog.getCustomView();
        ((EditText) view.findViewById(R.id.et_track_title)).setText(song.title);
        ((EditText) view.findViewById(R.id.et_track_artist)).setText(song.artistName);
        ((EditText) view.findViewById(R.id.et_track_album)).setText(song.album);
        return dialog;
    }

    /**
     * Writes title, artist and album to the media row with the song's id, then broadcasts
     * META_CHANGED and logs the change. A blank field keeps the row's current value. Returns the
     * number of rows updated.
     */
    static int saveTrackInfo(Context context, long songId, String title, String artist, String album) {
        ContentValues values = new ContentValues();
        putIfNotBlank(values, MediaStore.Audio.Media.TITLE, title);
        putIfNotBlank(values, MediaStore.Audio.Media.ARTIST, artist);
        putIfNotBlank(values, MediaStore.Audio.Media.ALBUM, album);
        int rows = values.size() == 0 ? 0 : context.getContentResolver().update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values,
                MediaStore.Audio.Media._ID + " = ?", new String[]{String.valueOf(songId)});
        LocalBroadcaster.broadcastMetaChanged();
        AnalyticsEvents.logSongMetaChanged();
        return rows;
    }

    private static void putIfNotBlank(ContentValues values, String key, String value) {
        if (!value.trim().isEmpty()) {
            values.put(key, value);
        }
    }
}
