package com.sigmob.sdk.base.common;

import android.view.View;

/**
 * The screen that hosts an ad view controller.
 */
public interface ViewControllerListener {
    void onSetContentView(View view);

    /**
     * AdActivity answers by resuming the controller.
     */
    void onFocusGained();
}
