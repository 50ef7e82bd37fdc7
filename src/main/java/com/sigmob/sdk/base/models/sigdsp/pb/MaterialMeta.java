package com.sigmob.sdk.base.models.sigdsp.pb;

import java.io.Serializable;

/**
 * The creative of an ad: how a click acts and what the ad screen shows.
 */
public class MaterialMeta implements Serializable {
    /**
     * 2 is an image creative; any other value a JavaScript one.
     */
    public int creative_type;
    /**
     * 2 downloads, 3 follows the deep link and downloads the landing page if that fails; any other
     * value follows the deep link or opens the landing page.
     */
    public int interaction_type;
    public String landing_page;
    public String deeplink_url;
    /**
     * The ad screen's VideoView plays this URL.
     */
    public String video_url;
    public String icon_url;
    public String title;
    public String desc;
    public String button_text;
    public float score;
}
