/*
 * Base activity for ad screens that serves the audio service from the application context and
 * gives up audio focus when destroyed.
 */
package com.sigmob.sdk.ad;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.media.AudioManager;

import com.sigmob.sdk.base.common.logging.Logger;

public class BaseAdActivity extends Activity {

    @Override
    protected void attachBaseContext(Context newBase) {
        Context context = new ContextWrapper(newBase) {
            @Override
            public Object getSystemService(String name) {
                if (Context.AUDIO_SERVICE.equals(name)) {
                    // The returned AudioManager is then bound to the application context, not to
                    // this activity.
                    return getApplicationContext().getSystemService(name);
                }
                return super.getSystemService(name);
            }
        };
        super.attachBaseContext(context);
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
        // The lookup goes through the wrapper above, so this is the application-context audio
        // manager.
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (null != audioManager) {
            audioManager.abandonAudioFocus(null);
        }

        Logger.log("BaseAdActivity onDestroy() called");
    }

}
