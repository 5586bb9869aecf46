/*
 * Supplies the six main tabs to a ViewPager as fragments, creating a new fragment for each page
 * the pager requests and remembering it by position until the pager destroys it. TAB_TITLES fixes
 * the page count and titles, and its order must match the position cases in getItem. Because every
 * page reports POSITION_NONE, a data set change makes the pager drop and recreate all pages, which
 * again passes through getItem and destroyItem and keeps the cache in step.
 */
package com.pelnotra.tune.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.pelnotra.tune.ui.fragment.AlbumsFragment;
import com.pelnotra.tune.ui.fragment.ArtistFragment;
import com.pelnotra.tune.ui.fragment.FolderFragment;
import com.pelnotra.tune.ui.fragment.GenresFragment;
import com.pelnotra.tune.ui.fragment.PlaylistsFragment;
import com.pelnotra.tune.ui.fragment.SongsFragment;

import java.util.HashMap;
import java.util.Map;

public class MainPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Index i is the title of the page getItem builds at position i, e.g. 3 gives "Artists" and an
     * ArtistFragment.
     */
    private static final String TAB_TITLES[] = new String[] {
            "Songs",
            "Albums",
            "Genres",
            "Artists",
            "Playlists",
            "Folders"};

    /**
     * Holds only fragments created by getItem and not yet removed by destroyItem(). A position with no entry
     * returns null from getCachedFragment.
     */
    private Map<Integer, Fragment> fragments = new HashMap<>();

    public MainPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {

        Fragment fragment;

        switch (position) {
            case 0:
                fragment = new SongsFragment();
                fragments.put(position, fragment);
                return fragment;
            case 1:
                fragment = new AlbumsFragment();
                fragments.put(position, fragment);
                return fragment;
            case 2:
                fragment = new GenresFragment();
                fragments.put(position, fragment);
                return fragment;
            case 3:
                fragment = new ArtistFragment();
                fragments.put(position, fragment);
                return fragment;
            case 4:
                fragment = new PlaylistsFragment();
                fragments.put(position, fragment);
                return fragment;
            case 5:
                fragment = new FolderFragment();
                fragments.put(position, fragment);
                return fragment;
            default:
                // Positions outside 0 to 5 throw, and getCount keeps the pager within that range.
                throw new IllegalArgumentException();
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        // Removing the entry after the superclass call keeps getCachedFragment from returning a
        // fragment the pager has let go.
        fragments.remove(position);
    }

    @Override
    public int getCount() {
        return TAB_TITLES.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // E.g. position 0 gives "SONGS".
        return TAB_TITLES[position].toUpperCase();
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE; // force reload
    }

    public Fragment getCachedFragment(int position) {
        return fragments.get(position);
    }
}
