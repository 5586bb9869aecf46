/*
 * Fetches artist details from the Last.fm web service and returns them through ArtistCallback.
 * getArtistInfo reads the base address on the calling thread, then queues the HTTP request on a
 * single background thread, so requests run one at a time in the order made. The JSON answer is
 * parsed with Gson into LastFmArtist, and both the result and the handled failures are posted to
 * the main looper. One shared instance holds only the application context.
 */
package com.pelnotra.tune.lastfmapi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.pelnotra.tune.lastfmapi.callbacks.ArtistCallback;
import com.pelnotra.tune.lastfmapi.models.ArtistInfoRequest;
import com.pelnotra.tune.lastfmapi.models.LastFmArtist;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Last.fm web service client. Requests run on a background thread; callbacks run on the main
 * thread.
 */
public class LastFmClient {

    /**
     * Default SharedPreferences key of the web service's base address.
     */
    public static final String PREF_BASE_URL = "lastfm_base_url";
    public static final String DEFAULT_BASE_URL = "https://ws.audioscrobbler.com/2.0/";
    private static final String API_KEY = "YOUR_LASTFM_API_KEY";
    /**
     * Used for both connecting and reading, so a stalled request gives up after 10 seconds in
     * either phase; the resulting timeout is an IOException and ends in onArtistInfoFailed.
     */
    private static final int TIMEOUT_MILLIS = 10000;

    private static LastFmClient instance;

    private final Context context;
    /**
     * One worker thread, so a second request waits until the first has finished.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Bound to the main looper, so callbacks reach the UI thread whichever thread made the
     * request.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Gson gson = new Gson();

    private LastFmClient(Context context) {
        this.context = context;
    }

    /**
     * Uses the application context, so the cached instance holds no activity.
     */
    public static synchronized LastFmClient getInstance(Context context) {
        if (instance == null) {
            instance = new LastFmClient(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Fetches artist.getinfo for the request's artist from the base address set under
     * PREF_BASE_URL (read on every request). An error answer or a failed request gives
     * onArtistInfoFailed.
     */
    public void getArtistInfo(final ArtistInfoRequest request, final ArtistCallback callback) {
        // Read here, before queuing, so a changed preference applies from the next request on.
        final String baseUrl = PreferenceManager.getDefaultSharedPreferences(context)
                .getString(PREF_BASE_URL, DEFAULT_BASE_URL);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                LastFmArtist artist;
                try {
                    artist = fetchArtistInfo(baseUrl, request.name);
                } catch (IOException | JsonParseException | IllegalStateException e) {
                    postFailed(callback);
                    return;
                }
                if (artist == null) {
                    postFailed(callback);
                    return;
                }
                final LastFmArtist result = artist;
                // Delivery happens on the main thread, so the callback may update views directly.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onArtistInfoLoaded(result);
                    }
                });
            }
        });
    }

    private void postFailed(final ArtistCallback callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onArtistInfoFailed();
            }
        });
    }

    /**
     * The answer's "artist" object; null when Last.fm answers with an error (JSON with "error")
     * or with no artist.
     */
    private LastFmArtist fetchArtistInfo(String baseUrl, String artistName) throws IOException {
        // The artist name is URL-encoded as UTF-8, so "Red Sky" is sent as "Red+Sky"; the method,
        // API key and format=json are fixed query parameters.
        URL url = new URL(baseUrl + "?method=artist.getinfo&artist=" + URLEncoder.encode(artistName, "UTF-8")
                + "&api_key=" + API_KEY + "&format=json");
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setConnectTimeout(TIMEOUT_MILLIS);
        connection.setReadTimeout(TIMEOUT_MILLIS);
        try {
            // Any status other than 200 is handled like a Last.fm error answer: null, which the
            // caller reports as a failure.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            try (Reader reader = new InputStreamReader(connection.getInputStream(), "UTF-8")) {
                JsonObject answer = JsonParser.parseReader(reader).getAsJsonObject();
                if (answer.has("error")) {
                    return null;
                }
                return gson.fromJson(answer.get("artist"), LastFmArtist.class);
            }
        } finally {
            // Runs on every path, including early returns and exceptions, so the connection is
            // released either way.
            connection.disconnect();
        }
    }
}
