package com.crashlytics.android.answers;

/**
 * Stand-in for the Answers analytics service's predefined rating event.
 */
public class RatingEvent {
}
