package com.pelnotra.tune.widgets;

/**
 * Implemented by adapters whose rows {@link FastScroller} names in its bubble while dragging.
 */
public interface SectionNameProvider {

    String getSectionName(int position);
}
