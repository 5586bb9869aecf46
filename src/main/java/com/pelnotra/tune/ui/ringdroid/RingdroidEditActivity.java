package com.pelnotra.tune.ui.ringdroid;

import android.content.ContentValues;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnotra.tune.R;
import com.pelnotra.tune.ui.activity.NowPlayingActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Cuts a start..end stretch (in seconds) out of an MP3 file and saves it as a ringtone. The cut
 * is made on whole MPEG audio frames: every frame whose start time lies in [start, end) is
 * copied. The file path comes in the "song_uri" extra.
 */
public class RingdroidEditActivity extends AppCompatActivity {

    /** MPEG version as the header's two version bits give it. */
    public static final int MPEG1 = 3;
    public static final int MPEG2 = 2;
    public static final int MPEG25 = 0;
    /** Layer as the header's two layer bits give it. */
    public static final int LAYER1 = 3;
    public static final int LAYER2 = 2;
    public static final int LAYER3 = 1;

    /** Bitrates in kbps, by row (see bitrateRow) and the header's four bitrate bits. */
    private static final int[][] BITRATES_KBPS = {
            {0, 32, 64, 96, 128, 160, 192, 224, 256, 288, 320, 352, 384, 416, 448},   // MPEG1 layer I
            {0, 32, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320, 384},      // MPEG1 layer II
            {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320},       // MPEG1 layer III
            {0, 32, 48, 56, 64, 80, 96, 112, 128, 144, 160, 176, 192, 224, 256},      // MPEG2/2.5 layer I
            {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160}            // MPEG2/2.5 layer II, III
    };
    /** MPEG1 sample rates; MPEG2 halves them, MPEG2.5 quarters them. */
    private static final int[] SAMPLE_RATES = {44100, 48000, 32000};

    private EditText startText;
    private EditText endText;
    private String songPath;
    private byte[] audio;
    private List<Mp3Frame> frames;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ringdroid_edit);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle(getString(R.string.ringtone_editor));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        songPath = getIntent().getStringExtra("song_uri");
        File song = new File(songPath);
        try {
            audio = readFile(song);
        } catch (IOException e) {
            // An unreadable file has no frames, so saving is refused.
            audio = new byte[0];
        }
        frames = findFrames(audio);

        ((TextView) findViewById(R.id.ringdroid_song_name)).setText(song.getName());
        ((TextView) findViewById(R.id.ringdroid_song_length)).setText(
                getString(R.string.ringtone_length, NowPlayingActivity.formatTime(durationMillis(frames))));
        startText = findViewById(R.id.ringdroid_start);
        endText = findViewById(R.id.ringdroid_end);
        findViewById(R.id.ringdroid_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    /**
     * Refuses an empty or reversed range, a file without MP3 frames and a range holding no
     * frame; otherwise writes the cut to the ringtones folder and registers it.
     */
    void save() {
        double startSeconds = parseSeconds(startText.getText().toString());
        double endSeconds = parseSeconds(endText.getText().toString());
        if (!isValidRange(startSeconds, endSeconds)) {
            showToast(getString(R.string.ringtone_invalid_range));
            return;
        }
        if (frames.isEmpty()) {
            showToast(getString(R.string.ringtone_not_mp3));
            return;
        }
        List<Mp3Frame> cut = framesInRange(frames, startSeconds, endSeconds);
        if (cut.isEmpty()) {
            showToast(getString(R.string.ringtone_empty_cut));
            return;
        }

        String name = new File(songPath).getName();
        int dot = name.lastIndexOf('.');
        if (dot > 0) {
            name = name.substring(0, dot);
        }
        String title = String.format(Locale.US, "%s_%.1f-%.1f", name, startSeconds, endSeconds);
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_RINGTONES);
        dir.mkdirs();
        File out = new File(dir, title + ".mp3");
        try {
            OutputStream os = new FileOutputStream(out);
            try {
                os.write(copyFrames(audio, cut));
            } finally {
                os.close();
            }
        } catch (IOException e) {
            showToast(getString(R.string.ringtone_save_failed));
            return;
        }
        registerRingtone(out, title, durationMillis(cut));
        showToast(getString(R.string.ringtone_saved, out.getName()));
    }

    /**
     * Adds the file to the media store as a ringtone (not music). The ringtones folder lies on
     * external storage, so the row goes in the external volume.
     */
    private void registerRingtone(File file, String title, long durationMillis) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        values.put(MediaStore.MediaColumns.TITLE, title);
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mpeg");
        values.put(MediaStore.MediaColumns.SIZE, file.length());
        values.put(MediaStore.Audio.Media.DURATION, durationMillis);
        values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
        values.put(MediaStore.Audio.Media.IS_MUSIC, false);
        getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
    }

    private void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private static byte[] readFile(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
            return bytes.toByteArray();
        } finally {
            in.close();
        }
    }

    /**
     * The seconds typed in a field; NaN for an empty field or one that holds no number, which
     * no range accepts.
     */
    static double parseSeconds(String text) {
        try {
            return Double.parseDouble(text.trim());
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }

    /**
     * A range needs a start of 0 or more and an end after the start (NaN fails both).
     */
    public static boolean isValidRange(double startSeconds, double endSeconds) {
        return startSeconds >= 0 && endSeconds > startSeconds;
    }

    /**
     * Bytes taken by an ID3v2 tag at the start of data (10-byte header, syncsafe size, and a
     * 10-byte footer when its flag is set), or 0 when there is none.
     */
    public static int id3v2TagSize(byte[] data) {
        if (data.length < 10 || data[0] != 'I' || data[1] != 'D' || data[2] != '3') {
            return 0;
        }
        int size = ((data[6] & 0x7F) << 21) | ((data[7] & 0x7F) << 14) | ((data[8] & 0x7F) << 7) | (data[9] & 0x7F);
        boolean footer = (data[5] & 0x10) != 0;
        return 10 + size + (footer ? 10 : 0);
    }

    /**
     * Bitrate in bits per second, or -1 for a free, bad or reserved index, version or layer.
     */
    public static int bitrate(int version, int layer, int index) {
        if (version == 1 || layer == 0 || index <= 0 || index >= 15) {
            return -1;
        }
        int row;
        if (version == MPEG1) {
            row = 3 - layer;
        } else {
            row = layer == LAYER1 ? 3 : 4;
        }
        return BITRATES_KBPS[row][index] * 1000;
    }

    /**
     * Sample rate in Hz, or -1 for the reserved index or version.
     */
    public static int sampleRate(int version, int index) {
        if (version == 1 || index < 0 || index > 2) {
            return -1;
        }
        int rate = SAMPLE_RATES[index];
        if (version == MPEG2) {
            rate /= 2;
        } else if (version == MPEG25) {
            rate /= 4;
        }
        return rate;
    }

    /**
     * 384 for layer I, 1152 for layer II and MPEG1 layer III, 576 for MPEG2/2.5 layer III.
     */
    public static int samplesPerFrame(int version, int layer) {
        if (layer == LAYER1) {
            return 384;
        }
        if (layer == LAYER3 && version != MPEG1) {
            return 576;
        }
        return 1152;
    }

    /**
     * Frame length in bytes, header included: layer I counts 4-byte slots, the others bytes.
     * E.g. MPEG1 layer III at 128 kbps and 44100 Hz: 144 * 128000 / 44100 = 417, 418 padded.
     */
    public static int frameLength(int layer, int samplesPerFrame, int bitrate, int sampleRate, int padding) {
        if (layer == LAYER1) {
            return (12 * bitrate / sampleRate + padding) * 4;
        }
        return samplesPerFrame / 8 * bitrate / sampleRate + padding;
    }

    /**
     * The frame whose 4-byte header starts at offset (sync 0xFFE, then version, layer, bitrate,
     * sample rate and padding), or null when no valid header starts there.
     */
    public static Mp3Frame parseFrameHeader(byte[] data, int offset) {
        if (offset < 0 || offset + 4 > data.length) {
            return null;
        }
        int b1 = data[offset] & 0xFF;
        int b2 = data[offset + 1] & 0xFF;
        int b3 = data[offset + 2] & 0xFF;
        if (b1 != 0xFF || (b2 & 0xE0) != 0xE0) {
            return null;
        }
        int version = (b2 >> 3) & 0x03;
        int layer = (b2 >> 1) & 0x03;
        int bitrate = bitrate(version, layer, (b3 >> 4) & 0x0F);
        int sampleRate = sampleRate(version, (b3 >> 2) & 0x03);
        if (bitrate == -1 || sampleRate == -1) {
            return null;
        }
        int padding = (b3 >> 1) & 0x01;
        int samples = samplesPerFrame(version, layer);
        return new Mp3Frame(offset, frameLength(layer, samples, bitrate, sampleRate, padding), samples, sampleRate);
    }

    /**
     * The whole frames of data in file order, after any ID3v2 tag. Bytes that start no valid
     * frame are stepped over one by one; a frame cut short by the end of data is left out.
     */
    public static List<Mp3Frame> findFrames(byte[] data) {
        List<Mp3Frame> frames = new ArrayList<>();
        int offset = id3v2TagSize(data);
        while (offset + 4 <= data.length) {
            Mp3Frame frame = parseFrameHeader(data, offset);
            if (frame != null && offset + frame.length <= data.length) {
                frames.add(frame);
                offset += frame.length;
            } else {
                offset++;
            }
        }
        return frames;
    }

    /**
     * The frames whose start time lies in [startSeconds, endSeconds). Start times are counted in
     * samples at the first frame's sample rate, the one rate of an MP3 stream.
     */
    public static List<Mp3Frame> framesInRange(List<Mp3Frame> frames, double startSeconds, double endSeconds) {
        List<Mp3Frame> inRange = new ArrayList<>();
        if (frames.isEmpty()) {
            return inRange;
        }
        int rate = frames.get(0).sampleRate;
        long samplesBefore = 0;
        for (Mp3Frame frame : frames) {
            if (samplesBefore >= startSeconds * rate && samplesBefore < endSeconds * rate) {
                inRange.add(frame);
            }
            samplesBefore += frame.samples;
        }
        return inRange;
    }

    /**
     * The bytes of the given frames of data, one after another.
     */
    public static byte[] copyFrames(byte[] data, List<Mp3Frame> frames) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Mp3Frame frame : frames) {
            out.write(data, frame.offset, frame.length);
        }
        return out.toByteArray();
    }

    /**
     * Play time of the frames in milliseconds, rounded down.
     */
    public static long durationMillis(List<Mp3Frame> frames) {
        if (frames.isEmpty()) {
            return 0;
        }
        long samples = 0;
        for (Mp3Frame frame : frames) {
            samples += frame.samples;
        }
        return samples * 1000 / frames.get(0).sampleRate;
    }

    /**
     * One MPEG audio frame: where it starts in the file, its length in bytes, and the samples it
     * holds at its sample rate.
     */
    public static final class Mp3Frame {
        public final int offset;
        public final int length;
        public final int samples;
        public final int sampleRate;

        Mp3Frame(int offset, int length, int samples, int sampleRate) {
            this.offset = offset;
            this.length = length;
            this.samples = samples;
            this.sampleRate = sampleRate;
        }
    }
}
