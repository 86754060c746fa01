// Stand-in for the Google Analytics v2 ExceptionParser: turns a thrown exception into a description.
package com.google.analytics.tracking.android;

public interface ExceptionParser {

    String getDescription(String threadName, Throwable t);
}
