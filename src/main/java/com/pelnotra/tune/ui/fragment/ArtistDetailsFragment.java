/*
 * Shows an artist's name, picture and Last.fm biography, all taken from the hosting
 * ArtistInnerActivity when the view is created; any other host makes the casts throw. The
 * biography is parsed from HTML before it is displayed. Nothing is reloaded later, so the view
 * shows whatever the activity held at creation.
 */
package com.pelnotra.tune.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelnotra.tune.R;
import com.pelnotra.tune.analytics.AppUtils;
import com.pelnotra.tune.lastfmapi.models.LastFmArtist;
import com.pelnotra.tune.model.Artist;
import com.pelnotra.tune.ui.activity.ArtistInnerActivity;

public class ArtistDetailsFragment extends Fragment {
  private LastFmArtist lastFmInfo;

  @BindView(R.id.artist_name) TextView artistName;
  @BindView(R.id.artist_img) ImageView artistImg;
  @BindView(R.id.artist_details) TextView artistDetails;

  private Artist artist;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    final View v = inflater.inflate(R.layout.fragment_artist_details, container, false);
    ButterKnife.bind(this, v);
    lastFmInfo = ((ArtistInnerActivity) getActivity()).getLastFmArtist();
    artist = ((ArtistInnerActivity) getActivity()).getArtist();
    // With Last.fm data, bio must be set; the image at index 2 is shown when the list has one.
    // Without it, only placeholder text and image are shown and artistName keeps its layout value.
    if (lastFmInfo != null) {
      // The size check keeps get(2) in range: a list of three images shows the third one, and a
      // list of two shows none, so artistImg keeps its layout image.
      if (lastFmInfo.images.size() > 2) {
        AppUtils.loadImage(lastFmInfo.images.get(2).url, artistImg);
      }
      artistName.setText(artist.name);
      artistDetails.setText(Html.fromHtml(lastFmInfo.bio.content));
    } else {
      artistDetails.setText("No description available.");
      artistImg.setImageDrawable(
          ContextCompat.getDrawable(getActivity(), R.drawable.ic_empty_music2));
    }
    return v;
  }
}
