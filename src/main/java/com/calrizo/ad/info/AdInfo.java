/*
 * The splash ad object. The material is set at construction, together with one InteractionState
 * whose two flags both start false. The flags record whether the ad and the overlay were clicked.
 * Holders of this info share the same state object.
 */
package com.calrizo.ad.info;

import com.calrizo.ad.base.AdBase;
import com.calrizo.core.entity.AdMaterial;

/**
 * A splash ad, with what the user has done with it.
 */
public class AdInfo extends AdBase {
    private final InteractionState interactionState = new InteractionState();

    public AdInfo(AdMaterial material) {
        setMaterial(material);
    }

    public InteractionState getInteractionState() {
        return interactionState;
    }

    public static class InteractionState {
        private boolean clicked;
        private boolean overlayClicked;

        public boolean isClicked() {
            return clicked;
        }

        public void setClicked(boolean clicked) {
            this.clicked = clicked;
        }

        public boolean isOverlayClicked() {
            return overlayClicked;
        }

        public void setOverlayClicked(boolean overlayClicked) {
            this.overlayClicked = overlayClicked;
        }
    }
}
