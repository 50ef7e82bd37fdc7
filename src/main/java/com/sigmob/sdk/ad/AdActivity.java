/*
 * Hosts VideoAdController. onCreate builds the controller from the serialized AdUnit extra and has
 * it lay out its views, which come back through onSetContentView. Focus changes, pause and destroy
 * are forwarded so the controller can resume, pause or stop playback.
 */
package com.sigmob.sdk.ad;

import android.os.Bundle;
import android.view.View;

import com.sigmob.sdk.base.common.ViewControllerListener;
import com.sigmob.sdk.base.models.AdUnit;

/**
 * The rewarded-video ad screen; it is started with the AdUnit in the extra EXTRA_AD.
 */
public class AdActivity extends BaseAdActivity implements ViewControllerListener {
    public static final String EXTRA_AD = "ad";

    private VideoAdController controller;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        controller = new VideoAdController(this, (AdUnit) getIntent().getSerializableExtra(EXTRA_AD), this);
        controller.layoutVideo();
    }

    @Override
    public void onSetContentView(View view) {
        setContentView(view);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        controller.onFocusChanged(hasFocus);
    }

    @Override
    public void onFocusGained() {
        controller.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        controller.pause();
    }

    @Override
    protected void onDestroy() {
        // The controller is torn down before super.onDestroy, so a shown endcard is reported
        // closed while the activity is still alive.
        controller.destroy();
        super.onDestroy();
    }
}
