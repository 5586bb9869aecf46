/*
 * Checks the artist-info client: a known artist yields its name, five images and a biography. An
 * unknown artist, or a base URL pointing at a closed port, leads to onArtistInfoFailed. In every
 * case the callback must run on the main thread. ask turns the asynchronous callback into a return
 * value by recording it in an Answer and idling until it is marked done.
 */
package com.pelnotra.tune.lastfmapi;

import android.app.Application;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.pelnotra.tune.host.Host;
import com.pelnotra.tune.lastfmapi.callbacks.ArtistCallback;
import com.pelnotra.tune.lastfmapi.models.ArtistInfoRequest;
import com.pelnotra.tune.lastfmapi.models.LastFmArtist;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LastFmClientTest {

    private Application app;

    @Before
    public void setUp() {
        app = Host.start(true);
    }

    @Test
    public void answerGivesTheArtistsImagesAndBioOnTheMainThread() {
        Answer answer = ask("Mira Solen");
        assertTrue(answer.onMainThread);
        assertEquals("Mira Solen", answer.artist.name);
        assertEquals(5, answer.artist.images.size());
        // The images come in a fixed order; index 3 has size "extralarge".
        assertEquals("https://images.example.com/lastfm/mira-solen/300.png", answer.artist.images.get(3).url);
        assertEquals("extralarge", answer.artist.images.get(3).size);
        assertTrue(answer.artist.bio.content.startsWith("Mira Solen is a singer-songwriter"));
        // Links in the biography remain as HTML anchors.
        assertTrue(answer.artist.bio.content.contains("<a href=\"https://www.last.fm/music/Mira+Solen\">"));
    }

    @Test
    public void errorAnswerAndUnreachableServerCallFailedOnTheMainThread() throws Exception {
        Answer unknown = ask("Nobody Here");
        assertTrue(unknown.failed);
        assertTrue(unknown.onMainThread);

        // Binding to port 0 picks a free port. Closing the socket right away leaves nothing
        // listening there, so a connection to it is refused.
        int port;
        try (ServerSocket closed = new ServerSocket(0)) {
            port = closed.getLocalPort();
        }
        // Pointing PREF_BASE_URL at that port makes the request fail at the connection rather than
        // through an error reply.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(LastFmClient.PREF_BASE_URL, "http://127.0.0.1:" + port + "/").commit();
        Answer unreachable = ask("Mira Solen");
        assertTrue(unreachable.failed);
        assertTrue(unreachable.onMainThread);
    }

    /** Asks the client for the artist and waits (at most 5 s) for its callback. */
    private Answer ask(String name) {
        final Answer answer = new Answer();
        LastFmClient.getInstance(app).getArtistInfo(new ArtistInfoRequest(name), new ArtistCallback() {
            @Override
            public void onArtistInfoLoaded(LastFmArtist artist) {
                answer.artist = artist;
                // Records which thread delivered the result, so the tests can require the main
                // looper.
                answer.onMainThread = Looper.myLooper() == Looper.getMainLooper();
                answer.done = true;
            }

            @Override
            public void onArtistInfoFailed() {
                answer.failed = true;
                // The failure path records the thread too, so both outcomes are checked for
                // main-thread delivery.
                answer.onMainThread = Looper.myLooper() == Looper.getMainLooper();
                answer.done = true;
            }
        });
        // idleUntil returns false if neither callback arrived in time, which fails the test here.
        assertTrue(Host.idleUntil(() -> answer.done));
        return answer;
    }

    /**
     * Filled in by whichever callback runs; done marks that one of them has run.
     */
    private static class Answer {
        LastFmArtist artist;
        boolean failed;
        boolean onMainThread;
        boolean done;
    }
}
