package com.pelnotra.tune.ui;

import android.app.Application;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.pelnotra.tune.R;
import com.pelnotra.tune.core.PlayerQueue;
import com.pelnotra.tune.host.Host;
import com.pelnotra.tune.model.Song;
import com.pelnotra.tune.ui.activity.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** Steps the tests of song and list actions take on the screens. */
public final class Screens {

    private Screens() {
    }

    /** Host.start; AsyncTasks run where they are started (their results still post). */
    public static Application start() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        return Host.start(true);
    }

    public static MainActivity main() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static RecyclerView list(AppCompatActivity activity, Class<? extends Fragment> type, int listId) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment.getView().findViewById(listId);
            }
        }
        throw new AssertionError(type.getSimpleName());
    }

    public static View row(RecyclerView list, int position) {
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return list.getLayoutManager().findViewByPosition(position);
    }

    public static String text(RecyclerView list, int position, int textViewId) {
        return ((TextView) row(list, position).findViewById(textViewId)).getText().toString();
    }

    public static PopupMenu menu(RecyclerView list, int position, int buttonId) {
        row(list, position).findViewById(buttonId).performClick();
        return ShadowPopupMenu.getLatestPopupMenu();
    }

    public static void pick(RecyclerView list, int position, int itemId) {
        pick(menu(list, position, R.id.popup_menu), itemId);
    }

    public static void pick(PopupMenu popup, int itemId) {
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
        idle();
    }

    /** Whether the analytics stand-in logged that event, e.g. "PLAY_NEXT {SCREEN=SONGS}". */
    public static boolean logged(String event) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Answers")) {
            if (item.msg.equals("custom " + event)) {
                return true;
            }
        }
        return false;
    }

    public static List<Long> queue() {
        List<Long> ids = new ArrayList<>();
        for (Song song : PlayerQueue.getInstance().getQueue()) {
            ids.add(song.id);
        }
        return ids;
    }
}
