/*
 * Shows fixed, localized toast messages chosen by enum constant and hands the text to
 * AppUtils.showToast.
 */
package com.pelnotra.tune.analytics;

import android.content.Context;

import com.pelnotra.tune.App;
import com.pelnotra.tune.R;

public class ToastHelper {
    public static void showToast(Context context, ToastMessage toastMessage) {
        AppUtils.showToast(context, toastMessage.getText());
    }

    public enum ToastMessage {
        /**
         * Each text is read from resources once, when the enum class is first used. App.context
         * must be set by then, and the strings keep that first locale afterwards.
         */
        PLAY(App.context.getString(R.string.play_songs)),
        PLAY_NEXT(App.context.getString(R.string.playing_next)),
        ADD_TO_QUEUE(App.context.getString(R.string.added_queue)),
        ADD_TO_PLAYLIST(App.context.getString(R.string.added_playlist)),
        DELETE(App.context.getString(R.string.song_deleted)),
        CREATE_PLAYLIST(App.context.getString(R.string.playlist_created)),
        PLAYLIST_CREATION_FAIL(App.context.getString(R.string.playlist_create_fail));
        String text;
        ToastMessage(String text) {
            this.text = text;
        }

        public String getText() {
            return text;
        }
    }


}
