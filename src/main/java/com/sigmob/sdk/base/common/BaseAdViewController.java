package com.sigmob.sdk.base.common;

import android.app.Activity;
import android.support.annotation.Nullable;
import android.widget.RelativeLayout;

/**
 * Builds an ad screen's views into one layout and hands it to its listener.
 */
public abstract class BaseAdViewController {
    protected final Activity activity;
    protected final RelativeLayout layout;
    protected final ViewControllerListener controllerListener;

    protected BaseAdViewController(Activity activity, @Nullable Long timeStamp, ViewControllerListener controllerListener) {
        this.activity = activity;
        this.controllerListener = controllerListener;
        // Created before any subclass code runs, so layoutVideo can add views to it.
        this.layout = new RelativeLayout(activity);
    }

    public abstract void layoutVideo();
}
