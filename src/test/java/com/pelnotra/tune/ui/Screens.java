package com.pelnotra.tune.ui;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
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

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Steps the tests take on the screens. */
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

    /** Starts the screen the activity asked for, with the intent it sent. */
    public static <T extends Activity> T open(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T screen = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return screen;
    }

    /** The view of the activity's fragment of that class. */
    public static View view(AppCompatActivity activity, Class<? extends Fragment> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The list of the activity's fragment of that class, laid out so its rows exist. */
    public static RecyclerView list(AppCompatActivity activity, Class<? extends Fragment> type, int listId) {
        return layout((RecyclerView) view(activity, type).findViewById(listId));
    }

    /** Tall enough for every row the tests look at. */
    private static RecyclerView layout(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 8000);
        return list;
    }

    public static View row(RecyclerView list, int position) {
        return layout(list).getLayoutManager().findViewByPosition(position);
    }

    public static String text(View view, int textViewId) {
        return ((TextView) view.findViewById(textViewId)).getText().toString();
    }

    public static String text(RecyclerView list, int position, int textViewId) {
        return text(row(list, position), textViewId);
    }

    /** Each row's text in the first of those views that it has, e.g. a section's header, else a song's title. */
    public static List<String> texts(RecyclerView list, int... textViewIds) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = row(list, i);
            int k = 0;
            while (k < textViewIds.length - 1 && row.findViewById(textViewIds[k]) == null) {
                k++;
            }
            texts.add(text(row, textViewIds[k]));
        }
        return texts;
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
