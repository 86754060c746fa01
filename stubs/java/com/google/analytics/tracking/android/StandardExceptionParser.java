// Stand-in for the Google Analytics v2 StandardExceptionParser: describes an exception by its class,
// message and thread.
package com.google.analytics.tracking.android;

import android.content.Context;

import java.util.Collection;

public class StandardExceptionParser implements ExceptionParser {

    /**
     * Ignored; the real parser picks its stack frame from these packages.
     */
    public StandardExceptionParser(Context context, Collection<String> additionalPackages) {
    }

    @Override
    public String getDescription(String threadName, Throwable t) {
        return t.getClass().getSimpleName() + ": " + t.getMessage() + " {" + threadName + "}";
    }
}
