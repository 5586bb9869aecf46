/*
 * Binds the artist image and the name and details text views of the fragment, one required lookup
 * each, when constructed; unbind() nulls all three fields and then the target.
 */
package com.pelnotra.tune.ui.fragment;

import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.pelnotra.tune.R;

public class ArtistDetailsFragmentUnbinder<T extends ArtistDetailsFragment> implements Unbinder {
  protected T target;

  public ArtistDetailsFragmentUnbinder(T target, Finder finder, Object source) {
    this.target = target;

    // Each lookup is required, so binding fails if the layout lacks any of the three ids.
    target.artistImg = finder.findRequiredViewAsType(source, R.id.artist_img, "field 'artistImg'", ImageView.class);
    target.artistName = finder.findRequiredViewAsType(source, R.id.artist_name, "field 'artistName'", TextView.class);
    target.artistDetails = finder.findRequiredViewAsType(source, R.id.artist_details, "field 'artistDetails'", TextView.class);
  }

  @Override public void unbind() {
    T target = this.target;
    // A repeated unbind() is rejected because target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.artistImg = null;
    target.artistName = null;
    target.artistDetails = null;

    this.target = null;
  }
}
