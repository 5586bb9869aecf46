/*
 * Butter Knife binder for FolderFragment. bind delegates to createUnbinder, which returns a new
 * FolderFragmentUnbinder built from the fragment, the finder and the source.
 */
package com.pelnotra.tune.ui.fragment;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class FolderFragment_ViewBinder implements ViewBinder<FolderFragment> {
  @Override
  public Unbinder bind(Finder finder, FolderFragment target, Object source) {
    return createUnbinder(finder, target, source);
  }

  public Unbinder createUnbinder(Finder finder, FolderFragment target, Object source) {
    return new FolderFragmentUnbinder<>(target, finder, source);
  }
}
