/*
 * Receives the result of the icon request started by AdCardLayout.loadImage and puts the bitmap
 * into the card's icon view, making the icon visible.
 */
package com.sigmob.sdk.base.widget;

import android.view.View;
import com.sigmob.image.ImageContainer;
import com.sigmob.image.ImageListener;

class AdCardImageListener implements ImageListener {
    final AdCardLayout owner;


    AdCardImageListener(AdCardLayout owner) {
        this.owner = owner;
    }

    @Override
    public void onResponse(ImageContainer imageContainer, boolean isImmediate) {

        if (imageContainer.getBitmap() != null) {
            owner.iconView.setImageBitmap(imageContainer.getBitmap());
            owner.iconView.setVisibility(View.VISIBLE);

            // If the card was already asked to show, the icon's arrival starts the entrance
            // animation; otherwise setVisibility(VISIBLE) starts it later.
            if (owner.visible) owner.playEntranceAnimation();

        }
    }
}
