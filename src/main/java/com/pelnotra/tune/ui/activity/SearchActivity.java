/*
 * Searches songs, albums and artists as the user types, and shows one mixed list of section-header
 * strings and result objects. onQueryTextChange skips text equal to the previous query. For blank
 * text it shows an empty list; otherwise it runs all three searches, caps each group, and hands
 * the list to the adapter. Submitting the query or touching the results hides the keyboard and
 * records the last query in RecentSearches.
 */
package com.pelnotra.tune.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.pelnotra.tune.App;
import com.pelnotra.tune.R;
import com.pelnotra.tune.dataloaders.AlbumLoader;
import com.pelnotra.tune.dataloaders.ArtistLoader;
import com.pelnotra.tune.dataloaders.SongRepository;
import com.pelnotra.tune.storage.RecentSearches;
import com.pelnotra.tune.model.Album;
import com.pelnotra.tune.model.Artist;
import com.pelnotra.tune.ui.adapter.SearchResultsAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SearchActivity extends AppCompatActivity implements SearchView.OnQueryTextListener, View.OnTouchListener {

    /**
     * Begins as the shared immutable empty list. A non-blank query replaces it with a new
     * ArrayList before anything is added.
     */
    private List results = Collections.emptyList();
    private SearchResultsAdapter resultsAdapter;
    private InputMethodManager inputMethodManager;
    /**
     * Starts null, so the first query always differs and is processed.
     */
    private String lastQuery;
    private SearchView searchView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        searchView = findViewById(R.id.search_view);

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        searchView.setOnQueryTextListener(this);
        searchView.setQueryHint(getString(R.string.search_library));
        searchView.setIconifiedByDefault(false);
        // Together with setIconifiedByDefault(false), this keeps the search field expanded and
        // ready for input as soon as the screen opens.
        searchView.setIconified(false);

        final RecyclerView recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        resultsAdapter = new SearchResultsAdapter(this);
        recyclerView.setAdapter(resultsAdapter);
        // The touch listener only hides the keyboard; it returns false, so the list still scrolls.
        recyclerView.setOnTouchListener(this);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Submitting text that was already typed is skipped by the lastQuery check inside, so in
        // that case the submit only hides the keyboard and records the search.
        onQueryTextChange(query);
        hideKeyboard();
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Guards against repeated identical text, which would otherwise rerun all three searches
        // for the same query.
        if (!newText.equals(lastQuery)) {

            lastQuery = newText;

            // Whitespace-only text counts as blank, for example "   " trims to "".
            if (!lastQuery.trim().equals("")) {

                // Section headers followed by at most 10 songs, 7 albums and 7 artists.
                results = new ArrayList();

                // The three searches run on the calling thread, which is the UI thread, once for
                // each distinct query.
                List songResults = SongRepository.searchSongs(App.context, lastQuery);
                List<Album> albumResults = AlbumLoader.searchAlbums(App.context, lastQuery);
                List<Artist> artistResults = ArtistLoader.searchArtists(App.context, lastQuery);

                if (!songResults.isEmpty()) {
                    results.add("Songs");
                }

                // Capped at 10 songs: 15 matches keep the first 10, and 4 matches keep all 4. A
                // header is added only for a group that has results, so a group with no matches
                // leaves no trace in the list.
                results.addAll(songResults.size() >= 10 ? songResults.subList(0, 10) : songResults);

                if (!albumResults.isEmpty()) {
                    results.add("Albums");
                }

                // The album and artist caps are written the other way round but have the same
                // effect: 7 or more keep the first 7, for example 9 albums give subList(0, 7).
                results.addAll(albumResults.size() < 7 ? albumResults : albumResults.subList(0, 7));

                if (!artistResults.isEmpty()) {
                    results.add("Artists");
                }

                results.addAll(artistResults.size() < 7 ? artistResults : artistResults.subList(0, 7));
            } else {
                results.clear();
                resultsAdapter.setItems(results);
                resultsAdapter.notifyDataSetChanged();
            }
            // The adapter receives one list that mixes String headers with model objects, so it
            // must tell the kinds apart for each position.
            resultsAdapter.setItems(results);
            resultsAdapter.notifyDataSetChanged();
        }
        return true;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        hideKeyboard();
        // Returning false leaves the event unconsumed, so the RecyclerView still scrolls and
        // handles taps.
        return false;
    }

    public void hideKeyboard() {
        if (searchView != null) {
            if (inputMethodManager != null)
                inputMethodManager.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
            searchView.clearFocus();

            // The search is recorded every time the keyboard is hidden, which includes touches on
            // the results as well as submits.
            RecentSearches.getInstance(this).addSearchString(lastQuery);
        }
    }

}
