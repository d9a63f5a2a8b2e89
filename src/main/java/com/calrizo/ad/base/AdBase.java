/*
 * A holder for one material. getMaterial and getAdMaterial return the same field, which is null
 * until setMaterial is called.
 */
package com.calrizo.ad.base;

import com.calrizo.core.entity.AdMaterial;

/**
 * Base of every ad object an app receives: it holds the ad's material.
 */
public class AdBase {
    private AdMaterial material;

    public AdMaterial getMaterial() {
        return material;
    }

    public AdMaterial getAdMaterial() {
        return material;
    }

    public void setMaterial(AdMaterial material) {
        this.material = material;
    }
}
