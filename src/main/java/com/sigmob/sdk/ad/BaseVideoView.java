/*
 * Base for ad controllers that show a video: subclasses build the VideoView, and layoutVideo
 * inserts it centred at full width beneath the layout's other children before handing the layout
 * to the listener as the screen content.
 */
package com.sigmob.sdk.ad;

import android.app.Activity;
import android.support.annotation.Nullable;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.sigmob.sdk.base.common.BaseAdViewController;
import com.sigmob.sdk.base.common.ViewControllerListener;

public abstract class BaseVideoView extends BaseAdViewController {

    protected BaseVideoView(Activity activity, @Nullable Long timeStamp, ViewControllerListener skipListener) {
        super(activity, timeStamp, skipListener);
    }

    protected abstract VideoView createVideoView();

    @Override
    public void layoutVideo() {
        RelativeLayout.LayoutParams videoViewLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        videoViewLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        // Index 0 puts the video under every other child.
        this.layout.addView(this.createVideoView(), 0, videoViewLayoutParams);
        this.controllerListener.onSetContentView(this.layout);
    }

    /**
     * Only gaining focus is forwarded; a loss of focus is ignored.
     */
    void onFocusChanged(boolean hasWindowFocus) {
        if(hasWindowFocus){
            this.controllerListener.onFocusGained();
        }
    }
}
