/*
 * Checks the MediaStore loaders against rows inserted through Host. It covers album and artist
 * listings with their track and key orders and the sort-order preferences, genre and playlist
 * membership, the recently-added list and the top-tracks and recently-played smart playlists.
 * Songs with is_music 0 are expected to be left out of the album, artist, genre and playlist
 * results. The last test checks that, with no provider answering, every loader returns an empty
 * list and getArtist returns null.
 */
package com.pelnotra.tune.dataloaders;

import android.app.Application;
import android.content.ContentUris;
import android.preference.PreferenceManager;
import android.provider.MediaStore;

import com.pelnotra.tune.host.Host;
import com.pelnotra.tune.model.Artist;
import com.pelnotra.tune.model.Song;
import com.pelnotra.tune.stats.PlayCounter;
import com.pelnotra.tune.stats.StatsTracker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LoadersTest {

    private Application app;

    @Before
    public void setUp() {
        app = Host.start(true);
    }

    @Test
    public void albumsAndArtistsFollowTheirSortOrdersAndLeaveOutNonMusic() {
        // Bridge is track 2 and Zenith track 1 on Rain, so the album lists Zenith first while the
        // artist's song list keeps Bridge first.
        Host.updateSong(Host.addSong("Bridge", "Mira", "Rain", "x", 1000), "track", 2);
        Host.updateSong(Host.addSong("Zenith", "Mira", "Rain", "x", 1000), "track", 1);
        Host.addSong("Anchor", "Otto", "Harbour", "x", 1000);
        // Bell is the only song on Dusk and is not music, so Dusk must not count: Mira has 1 album
        // and 2 songs, and only 2 albums exist.
        Host.updateSong(Host.addSong("Bell", "Mira", "Dusk", "x", 1000), "is_music", 0);

        // getAllSongs puts Bridge second, after Anchor, as the next assert confirms.
        Song bridge = SongRepository.getAllSongs(app).get(1);
        assertEquals("Bridge", bridge.title);
        assertEquals(Arrays.asList("Zenith", "Bridge"), titles(AlbumSongLoader.getSongsForAlbum(app, bridge.albumId)));
        assertEquals(Arrays.asList("Bridge", "Zenith"), titles(ArtistSongLoader.getSongsForArtist(app, bridge.artistId)));
        // With the default album order, Harbour comes before Rain.
        assertEquals(Arrays.asList("Harbour", "Otto", 2), Arrays.asList(AlbumLoader.getAllAlbums(app).get(0).title,
                AlbumLoader.getAllAlbums(app).get(0).artistName, AlbumLoader.getAllAlbums(app).size()));
        assertEquals("Rain", ArtistAlbumLoader.getAlbumsForArtist(app, bridge.artistId).get(0).title);
        Artist mira = ArtistLoader.getAllArtists(app).get(0);
        assertEquals(Arrays.asList("Mira", 1, 2), Arrays.asList(mira.name, mira.albumCount, mira.songCount));
        assertEquals("Mira", ArtistLoader.getArtist(app, bridge.artistId).name);
        // An unknown artist id gives null.
        assertNull(ArtistLoader.getArtist(app, 999));

        // The preferences hold order clauses. With descending keys, Rain comes before Harbour and
        // Otto before Mira.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("album_sort_order", "album_key DESC")
                .putString("artist_sort_order", "artist_key DESC").commit();
        assertEquals("Rain", AlbumLoader.getAllAlbums(app).get(0).title);
        assertEquals("Otto", ArtistLoader.getAllArtists(app).get(0).name);
    }

    @Test
    public void genreAndPlaylistMembersAreMusicOnlyAndPlaylistsInPlayOrder() {
        long a = Host.addSong("Anchor", "Mira", "Rain", "x", 1000);
        long b = Host.addSong("Blue Hour", "Mira", "Rain", "x", 1000);
        long tone = Host.addSong("Bell", "Mira", "Rain", "x", 1000);
        Host.updateSong(tone, "is_music", 0);
        long rock = Host.insert(MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI, "name", "Rock");
        long mix = Host.insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, "name", "Mix");
        // Each pair is an audio id and its play_order. The same ids also join the Rock genre,
        // which gets no play_order.
        long[][] members = {{b, 1}, {tone, 2}, {a, 0}};
        for (long[] member : members) {
            Host.insert(MediaStore.Audio.Genres.Members.getContentUri("external", rock), "audio_id", member[0]);
            Host.insert(MediaStore.Audio.Playlists.Members.getContentUri("external", mix),
                    "audio_id", member[0], "play_order", member[1]);
        }

        // The non-music tone is excluded, so both the genre and the playlist count 2 songs.
        assertEquals(2, GenreRepository.getAllGenres(app).get(0).songCount);
        assertEquals(Arrays.asList("Anchor", "Blue Hour"), titles(GenreRepository.getSongsForGenre(app, rock)));
        assertEquals(2, PlaylistDeleter.getAllPlaylists(app).get(0).songCount);
        // After Anchor is renamed, Zenith still comes first. This shows playlist songs are ordered
        // by play_order (Anchor 0, Blue Hour 1), not by title, and carry the current title.
        Host.updateSong(a, "title", "Zenith");
        assertEquals(Arrays.asList("Zenith", "Blue Hour"), titles(PlaylistSongLoader.getSongsInPlaylist(app, mix)));
    }

    @Test
    public void smartPlaylistsKeepTheirOrder() {
        long a = Host.addSong("Anchor", "Mira", "Rain", "x", 1000);
        long b = Host.addSong("Blue Hour", "Mira", "Rain", "x", 1000);
        long c = Host.addSong("Cold Sun", "Mira", "Rain", "x", 1000);
        // date_added values of 300, 100 and 200 make the recently-added order A, C, B.
        Host.updateSong(a, "date_added", 300);
        Host.updateSong(b, "date_added", 100);
        Host.updateSong(c, "date_added", 200);
        // Plays: c three times, b twice, a once, so top tracks are C, B, A. The last plays are b
        // (6th), c (5th) and a (4th), so recently played is B, C, A.
        for (long id : new long[]{c, b, c, a, c, b}) {
            PlayCounter.getInstance(app).increment(id);
            StatsTracker.getInstance(app).recordPlay(id);
        }

        assertEquals(Arrays.asList("Anchor", "Cold Sun", "Blue Hour"), titles(RecentSongLoader.getSongs(app)));
        assertEquals(Arrays.asList("Cold Sun", "Blue Hour", "Anchor"), titles(smart(PlaylistLoader.PlaylistType.TopTracks)));
        assertEquals(Arrays.asList("Blue Hour", "Cold Sun", "Anchor"), titles(smart(PlaylistLoader.PlaylistType.RecentPlayed)));
        // Once C is deleted from the media store, it no longer appears in the loaded top tracks.
        app.getContentResolver().delete(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, c), null, null);
        assertEquals(Arrays.asList("Blue Hour", "Anchor"), titles(smart(PlaylistLoader.PlaylistType.TopTracks)));
    }

    @Test
    public void aMissingCursorGivesEmptyLists() {
        // With null registered for the media authority, queries get no cursor. Every loader must
        // then return an empty list, and getArtist must return null.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, null);
        List<List<?>> lists = Arrays.asList(SongRepository.getAllSongs(app), SongRepository.searchSongs(app, "a"),
                SongRepository.toSongs(new long[]{1}), AlbumLoader.getAllAlbums(app), AlbumLoader.searchAlbums(app, "a"),
                AlbumSongLoader.getSongsForAlbum(app, 1), ArtistLoader.getAllArtists(app),
                ArtistLoader.searchArtists(app, "a"), ArtistAlbumLoader.getAlbumsForArtist(app, 1),
                ArtistSongLoader.getSongsForArtist(app, 1), GenreRepository.getAllGenres(app),
                GenreRepository.getSongsForGenre(app, 1), PlaylistDeleter.getAllPlaylists(app),
                PlaylistSongLoader.getSongsInPlaylist(app, 1), RecentSongLoader.getSongs(app));
        for (List<?> list : lists) {
            assertTrue(list.isEmpty());
        }
        assertNull(ArtistLoader.getArtist(app, 1));
    }

    private ArrayList<Song> smart(PlaylistLoader.PlaylistType type) {
        // loadPlaylist yields song ids, and toSongs turns them into songs in that same order.
        return SongRepository.toSongs(PlaylistLoader.loadPlaylist(app, type));
    }

    private static List<String> titles(List<Song> songs) {
        List<String> titles = new ArrayList<>();
        for (Song song : songs) {
            titles.add(song.title);
        }
        return titles;
    }
}
