/*
 * Receives ClickHandler's result: success once a download starts or a URL opens, failure when one
 * cannot open.
 */
package com.sigmob.sdk.ad;

public interface ClickListener {

void onSuccess();

    void onFailure();
}
