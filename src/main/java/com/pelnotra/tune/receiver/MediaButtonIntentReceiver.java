/*
 * Handles media button broadcasts: it reads the key event, and on a key-down maps the key code to
 * an action string, then starts PlayerService with an intent carrying that action. Other
 * broadcasts and keys start nothing.
 */
package com.pelnotra.tune.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.pelnotra.tune.core.PlayerService;

/**
 * Turns headset and media key presses (MEDIA_BUTTON) into PlayerService actions.
 */
public class MediaButtonIntentReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
            return;
        }
        KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        // Each press comes as a down and an up event; only the down event acts.
        if (event == null || event.getAction() != KeyEvent.ACTION_DOWN) {
            return;
        }

        String action = null;
        // The headset hook and the play, pause and play/pause keys all send "toggle", so this
        // receiver never checks the playback state itself.
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_HEADSETHOOK:
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
            case KeyEvent.KEYCODE_MEDIA_PLAY:
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                action = "toggle";
                break;
            case KeyEvent.KEYCODE_MEDIA_NEXT:
                action = "next";
                break;
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                action = "previous";
                break;
            case KeyEvent.KEYCODE_MEDIA_STOP:
                action = "stop_self";
                break;
        }

        // A key code not listed above leaves action null, so no service is started.
        if (action != null) {
            Intent serviceIntent = new Intent(context, PlayerService.class);
            serviceIntent.setAction(action);
            context.startService(serviceIntent);
        }
    }
}
