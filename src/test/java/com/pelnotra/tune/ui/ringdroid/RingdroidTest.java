/*
 * Tests the ringtone song picker and RingdroidEditActivity, which cuts whole MP3 frames from a
 * song into a new file in the public Ringtones folder. Host writes only a song's title bytes to
 * its file, so tests that cut overwrite that file with mp3(), a generated stream whose frame sizes
 * and timings are known exactly. offset() locates frames of the 44100 Hz stream for byte-level
 * comparison. openEditor() starts the editor on a path passed as the "song_uri" extra, and cut()
 * types a start and end in seconds and presses save. The static findFrames, framesInRange and
 * durationMillis are also checked directly on byte arrays.
 */
package com.pelnotra.tune.ui.ringdroid;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pelnotra.tune.R;
import com.pelnotra.tune.dataloaders.SongRepository;
import com.pelnotra.tune.host.Host;
import com.pelnotra.tune.ui.activity.RingdroidSongSelectActivity;
import com.pelnotra.tune.widgets.FastScroller;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RingdroidTest {

    /** Tag bytes before the first frame of {@link #mp3}. */
    private static final int TAG = 20;

    /**
     * An MP3 stream: a 20-byte ID3v2 tag, then MPEG-1 layer III frames at 128 kbps and 44100 Hz
     * (417 bytes) or 48000 Hz (384 bytes), every odd one padded by a byte, 1152 samples each.
     * The byte after each header holds the frame's index.
     */
    private static byte[] mp3(int frames, boolean rate48k) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // An ID3v2 header: "ID3", version 3, no flags, and a size of 10 for the ten zero bytes
        // written next, making up TAG's 20 bytes.
        out.write(new byte[]{'I', 'D', '3', 3, 0, 0, 0, 0, 0, 10}, 0, 10);
        out.write(new byte[10], 0, 10);
        for (int i = 0; i < frames; i++) {
            // Frames alternate 417 and 418 bytes at 44100 Hz, or 384 and 385 at 48000 Hz; the
            // extra byte on odd indexes matches the padding bit set below.
            byte[] frame = new byte[(rate48k ? 384 : 417) + i % 2];
            frame[0] = (byte) 0xFF;
            frame[1] = (byte) 0xFB;
            // 0x04 selects 48000 Hz, and (i % 2) << 1 sets the padding bit on odd frames.
            frame[2] = (byte) (0x90 | (rate48k ? 0x04 : 0) | (i % 2) << 1);
            // The index byte makes every frame's content differ, so a cut that starts or ends on
            // the wrong frame fails the byte comparison.
            frame[4] = (byte) i;
            out.write(frame, 0, frame.length);
        }
        return out.toByteArray();
    }

    /** Where frame i of a 44100 Hz {@link #mp3} starts. */
    private static int offset(int i) {
        // Frames before i take 417 bytes each plus one for every odd one, i.e. i / 2 extra: frame
        // 2 starts at 20 + 834 + 1 = 855.
        return TAG + i * 417 + i / 2;
    }

    private static String songPath(Application app, String title) {
        // Takes the first search hit; every title used here is distinct.
        return SongRepository.searchSongs(app, title).get(0).path;
    }

    private static void write(String path, byte[] content) throws IOException {
        FileOutputStream out = new FileOutputStream(path);
        out.write(content);
        out.close();
    }

    private static RingdroidEditActivity openEditor(String path) {
        Intent intent = new Intent().putExtra("song_uri", path);
        // setup() runs the editor through create, start and resume, so its labels are filled
        // before the test reads them.
        return Robolectric.buildActivity(RingdroidEditActivity.class, intent).setup().get();
    }

    private static void cut(RingdroidEditActivity editor, String start, String end) {
        ((EditText) editor.findViewById(R.id.ringdroid_start)).setText(start);
        ((EditText) editor.findViewById(R.id.ringdroid_end)).setText(end);
        editor.findViewById(R.id.ringdroid_save).performClick();
    }

    private static File ringtones() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_RINGTONES);
    }

    @Test
    public void pickerListsEverySongWithAFastScrollerAndOpensTheEditor() {
        Host.start(true);
        Host.addSong("Blue Hour", "Mira Solen", "Rain", "a", 180000);
        Host.addSong("Anchor", "The Paper Lanterns", "Harbour", "b", 200000);
        Host.addSong("Yellow Door", "Mira Solen", "Rain", "a", 150000);
        RingdroidSongSelectActivity picker = Robolectric.buildActivity(RingdroidSongSelectActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View root = picker.getWindow().getDecorView();
        // A fixed 1080 x 1920 layout gives the fast scroller a real size, so the touch below can
        // land at its bottom edge.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);

        RecyclerView list = picker.findViewById(R.id.recyclerView);
        assertEquals(3, list.getAdapter().getItemCount());
        FastScroller scroller = picker.findViewById(R.id.fast_scroller);
        long now = SystemClock.uptimeMillis();
        // A press at the scroller's bottom-right corner reaches the list's end, and its first
        // child shows "Y", the initial of Yellow Door, the last title in order.
        scroller.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN,
                scroller.getWidth() - 1, scroller.getHeight() - 1, 0));
        assertEquals("Y", ((TextView) scroller.getChildAt(0)).getText().toString());

        // Rows are ordered by title, so Anchor is row 0 although Blue Hour was added first.
        View row = list.getLayoutManager().findViewByPosition(0);
        assertEquals("Anchor", ((TextView) row.findViewById(R.id.song_title)).getText().toString());
        row.performClick();
        Intent started = shadowOf(picker).getNextStartedActivity();
        assertEquals(RingdroidEditActivity.class.getName(), started.getComponent().getClassName());
        // Clicking a row starts the editor with that song's file path in "song_uri".
        assertEquals(songPath(picker.getApplication(), "Anchor"), started.getStringExtra("song_uri"));
    }

    @Test
    public void editorCutsWholeFramesIntoARingtone() throws IOException {
        Application app = Host.start(true);
        Host.addSong("Blue Hour", "Mira Solen", "Rain", "a", 180000);
        String path = songPath(app, "Blue Hour");
        byte[] song = mp3(200, false);
        write(path, song);
        RingdroidEditActivity editor = openEditor(path);
        // The name label shows the file name, which Host builds from the title with non-word runs
        // turned into underscores.
        assertEquals("Blue_Hour.mp3", ((TextView) editor.findViewById(R.id.ringdroid_song_name)).getText().toString());
        // 200 frames of 1152 samples at 44100 Hz: 5.22 s
        assertEquals("Length: 0:05", ((TextView) editor.findViewById(R.id.ringdroid_song_length)).getText().toString());

        // A cut keeps each frame that starts at or after the start and before the end; frames last
        // 1152 / 44100 s, about 26.12 ms, so 1 to 3 s keeps frames 39 through 114, 76 frames.
        cut(editor, "1", "3");
        // The output name is the song's base name followed by the bounds with one decimal place.
        File out = new File(ringtones(), "Blue_Hour_1.0-3.0.mp3");
        assertEquals("Ringtone saved: Blue_Hour_1.0-3.0.mp3", ShadowToast.getTextOfLatestToast());
        // frame 39 starts at 1.019 s, frame 114 at 2.978 s, frame 115 at 3.004 s
        assertArrayEquals(Arrays.copyOfRange(song, offset(39), offset(115)), Files.readAllBytes(out.toPath()));

        // The saved file gets its own media row, looked up by its absolute path.
        Cursor row = app.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{"title", "is_ringtone", "is_music", "duration"}, "_data = ?",
                new String[]{out.getAbsolutePath()}, null);
        assertTrue(row.moveToFirst());
        // The title drops ".mp3"; the row is marked as a ringtone and not as music.
        assertEquals("Blue_Hour_1.0-3.0", row.getString(0));
        assertEquals(1, row.getInt(1));
        assertEquals(0, row.getInt(2));
        // The duration comes from the kept frames: 76 * 1152 * 1000 / 44100 = 1985 ms, after
        // integer division.
        assertEquals(76 * 1152 * 1000L / 44100, row.getLong(3));
        row.close();
        // a ringtone is no song of the library
        assertEquals(1, SongRepository.getAllSongs(app).size());
    }

    @Test
    public void editorRefusesBadRangesAndFilesWithoutFrames() throws IOException {
        Application app = Host.start(true);
        Host.addSong("Blue Hour", "Mira Solen", "Rain", "a", 180000);
        Host.addSong("Anchor", "The Paper Lanterns", "Harbour", "b", 200000);
        write(songPath(app, "Blue Hour"), mp3(200, false));
        RingdroidEditActivity editor = openEditor(songPath(app, "Blue Hour"));

        // Refused ranges: a missing start or end, a start after the end, equal bounds, a negative
        // start and non-numeric text.
        String[][] refused = {{"", "3"}, {"1", ""}, {"3", "1"}, {"2", "2"}, {"-1", "2"}, {"x", "2"}};
        for (String[] range : refused) {
            // Resetting before each cut keeps the previous range's toast from passing the check.
            ShadowToast.reset();
            cut(editor, range[0], range[1]);
            // The range is the assertion message, so a failure names the range that caused it.
            assertEquals(range[0] + ".." + range[1], app.getString(R.string.ringtone_invalid_range),
                    ShadowToast.getTextOfLatestToast());
        }
        // past the last frame (5.22 s) there is nothing to cut
        cut(editor, "6", "9");
        // A well-formed range that holds no frame gets its own message, and neither it nor the
        // refused ranges wrote a file.
        assertEquals(app.getString(R.string.ringtone_empty_cut), ShadowToast.getTextOfLatestToast());
        assertFalse(ringtones().exists() && ringtones().list().length > 0);

        // Host's placeholder song file holds no MP3 frame
        editor = openEditor(songPath(app, "Anchor"));
        assertEquals("Length: 0:00", ((TextView) editor.findViewById(R.id.ringdroid_song_length)).getText().toString());
        cut(editor, "0", "1");
        // The cut is refused because the file holds no frame at all.
        assertEquals(app.getString(R.string.ringtone_not_mp3), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void framesAreFoundAndCutAtTheirBoundaries() {
        byte[] song = mp3(4, false);
        // junk before the frames is stepped over, a frame cut short at the end is left out
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        data.write(song, 0, TAG);
        // 0xFF followed by 0x00 begins like a frame sync but is not one, so the search must step
        // past these three bytes.
        data.write(new byte[]{0, (byte) 0xFF, 0x00}, 0, 3);
        data.write(song, TAG, song.length - TAG);
        // The first 100 bytes of frame 0 repeated at the end: a valid header whose body is cut
        // short.
        data.write(song, offset(0), 100);
        List<RingdroidEditActivity.Mp3Frame> frames = RingdroidEditActivity.findFrames(data.toByteArray());
        assertEquals(4, frames.size());
        int[] lengths = {417, 418, 417, 418};
        for (int i = 0; i < 4; i++) {
            // Each offset is shifted by the three junk bytes, and odd frames carry their padding
            // byte.
            assertEquals(offset(i) + 3, frames.get(i).offset);
            assertEquals(lengths[i], frames.get(i).length);
        }

        // at 48000 Hz frame 125 starts at exactly 3 s and frame 250 at exactly 6 s:
        // a frame starting at the start is kept, one starting at the end is not
        frames = RingdroidEditActivity.findFrames(mp3(300, true));
        // Frames last 1152 / 48000 s = 24 ms, so 3 to 6 s keeps frames 125 through 249, 125
        // frames.
        List<RingdroidEditActivity.Mp3Frame> cut = RingdroidEditActivity.framesInRange(frames, 3.0, 6.0);
        assertEquals(125, cut.size());
        assertEquals(frames.get(125), cut.get(0));
        assertEquals(frames.get(249), cut.get(124));
        // 125 * 1152 * 1000 / 48000 = 3000 ms exactly, with no rounding.
        assertEquals(3000, RingdroidEditActivity.durationMillis(cut));
    }
}
