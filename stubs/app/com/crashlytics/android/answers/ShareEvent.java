package com.crashlytics.android.answers;

/**
 * Stand-in for the Answers analytics service's predefined share event.
 */
public class ShareEvent {
}
