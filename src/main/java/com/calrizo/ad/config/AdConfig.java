/*
 * Mutable display settings whose setters return this so they can be chained, for example new
 * AdConfig().setTemplateType(2).setCompact(true). The defaults are type 1 and not compact.
 */
package com.calrizo.ad.config;

/**
 * The app's display settings for an ad: template type (1 popup, 2 full screen) and compact mode.
 */
public class AdConfig {
    private int templateType = 1;
    private boolean compact;

    public int getTemplateType() {
        return templateType;
    }

    public AdConfig setTemplateType(int templateType) {
        this.templateType = templateType;
        return this;
    }

    public boolean isCompact() {
        return compact;
    }

    public AdConfig setCompact(boolean compact) {
        this.compact = compact;
        return this;
    }
}
