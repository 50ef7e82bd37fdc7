/*
 * Opens a URI with a view intent in a new task, and fails with a checked exception when no
 * activity on the device can handle it.
 */
package com.sigmob.sdk.base.common.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.sigmob.sdk.base.exceptions.IntentNotResolvableException;

/**
 * Opens URIs in whatever on the device handles them.
 */
public final class Intents {
    private Intents() {
    }

    public static void launchUri(Context context, Uri uri) throws IntentNotResolvableException {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // This is checked first because startActivity would throw for an intent nothing resolves.
        if (context.getPackageManager().resolveActivity(intent, 0) == null) {
            throw new IntentNotResolvableException("No activity handles " + uri);
        }
        context.startActivity(intent);
    }
}
