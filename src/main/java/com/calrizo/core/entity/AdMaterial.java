/*
 * Holds one ad's material as parsed from the server's JSON by parse. When a template object is
 * present, parse creates a TemplateMaterial; otherwise it creates a plain AdMaterial, and it then
 * fills every field the same way on either. Missing keys never throw: strings become empty,
 * numbers zero, booleans false and lists empty, while appInfo and adTypeInfo stay null when their
 * objects are absent. Fields are set only inside parse, so an instance built through a constructor
 * keeps Java defaults.
 */
package com.calrizo.core.entity;

import com.calrizo.core.model.AppInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One ad's material as the ad server answers it. A material that names a template parses into a
 * TemplateMaterial.
 */
public class AdMaterial {
    private String adId;
    private int materialType;
    private String title;
    private String desc;
    private String imageUrl;
    private int imageWidth;
    private int imageHeight;
    private String videoUrl;
    private String actionText;
    private String source;
    private String landingUrl;
    private String bottomAd;
    private int showStyle;
    private int interactionType;
    private int interactionSubType;
    /**
     * Filled from the JSON key configRaft, not from a key of its own name.
     */
    private double shakeCoefficient;
    private String imageLayerUrl;
    private String imageOverlayUrl;
    private String gravityImageUrl;
    private List<String> rainImages;
    private boolean showAppInfo;
    private AppInfo appInfo;
    /**
     * Null when the answer has no adType object.
     */
    private AdTypeInfo adTypeInfo;
    private int countdown;
    private long expireTime;
    private List<String> impressionUrls;
    private List<String> clickUrls;

    /**
     * json must not be null. The subclass is chosen first because the template can only be passed
     * through TemplateMaterial's constructor; a template object without templateId still gives a
     * TemplateMaterial, whose id is empty.
     */
    public static AdMaterial parse(JSONObject json) {
        JSONObject template = json.optJSONObject("template");
        AdMaterial material = template != null ? new TemplateMaterial(new Template(template.optString("templateId"))) : new AdMaterial();
        material.adId = json.optString("adId");
        material.materialType = json.optInt("materialType");
        material.title = json.optString("title");
        material.desc = json.optString("desc");
        material.imageUrl = json.optString("imageUrl");
        material.imageWidth = json.optInt("imageWidth");
        material.imageHeight = json.optInt("imageHeight");
        material.videoUrl = json.optString("videoUrl");
        material.actionText = json.optString("actionText");
        material.source = json.optString("source");
        material.landingUrl = json.optString("landingUrl");
        material.bottomAd = json.optString("bottomAd");
        material.showStyle = json.optInt("showStyle");
        material.interactionType = json.optInt("interactionType");
        material.interactionSubType = json.optInt("interactionSubType");
        // Falls back to 0 when configRaft is absent or not a number.
        material.shakeCoefficient = json.optDouble("configRaft", 0);
        material.imageLayerUrl = json.optString("imageLayerUrl");
        material.imageOverlayUrl = json.optString("imageOverlayUrl");
        material.gravityImageUrl = json.optString("gravityImageUrl");
        material.rainImages = strings(json.optJSONArray("rainImages"));
        // showAppInfo and appInfo are read independently, so the flag can be true while appInfo is
        // null.
        material.showAppInfo = json.optBoolean("showAppInfo");
        JSONObject app = json.optJSONObject("appInfo");
        if (app != null) {
            // Each AppInfo text falls back to an empty string and infoHidden to false, so whether
            // appInfo is set depends only on whether the appInfo object is present.
            material.appInfo = new AppInfo(app.optString("appName"), app.optString("versionName"), app.optString("developer"),
                    app.optString("permissionsUrl"), app.optString("permissions"), app.optString("privacyUrl"), app.optBoolean("infoHidden"));
        }
        JSONObject adType = json.optJSONObject("adType");
        if (adType != null) {
            material.adTypeInfo = new AdTypeInfo(adType.optString("typeCode"));
        }
        material.countdown = json.optInt("countdown");
        // An absent expireTime parses as 0.
        material.expireTime = json.optLong("expireTime");
        // Both tracking lists are always set, and are empty rather than null when the arrays are
        // absent.
        material.impressionUrls = strings(json.optJSONArray("impressionUrls"));
        material.clickUrls = strings(json.optJSONArray("clickUrls"));
        return material;
    }

    /**
     * Returns a new list that is empty when array is null; elements are read with optString, so a
     * number comes back as its string form.
     */
    private static List<String> strings(JSONArray array) {
        List<String> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(array.optString(i));
        }
        return list;
    }

    public String getAdId() {
        return adId;
    }

    /**
     * 4 is a video material; every other type is an image.
     */
    public int getMaterialType() {
        return materialType;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    /**
     * Returns the same value as getDesc.
     */
    public String getDescription() {
        return getDesc();
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getImageWidth() {
        return imageWidth;
    }

    public int getImageHeight() {
        return imageHeight;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public String getActionText() {
        return actionText;
    }

    public String getSource() {
        return source;
    }

    public String getLandingUrl() {
        return landingUrl;
    }

    public String getBottomAd() {
        return bottomAd;
    }

    public int getShowStyle() {
        return showStyle;
    }

    public int getInteractionType() {
        return interactionType;
    }

    public int getInteractionSubType() {
        return interactionSubType;
    }

    public double getShakeCoefficient() {
        return shakeCoefficient;
    }

    public String getImageLayerUrl() {
        return imageLayerUrl;
    }

    public String getImageOverlayUrl() {
        return imageOverlayUrl;
    }

    public String getGravityImageUrl() {
        return gravityImageUrl;
    }

    public List<String> getRainImages() {
        return rainImages;
    }

    public boolean isShowAppInfo() {
        return showAppInfo;
    }

    public AppInfo getAppInfo() {
        return appInfo;
    }

    public AdTypeInfo getAdTypeInfo() {
        return adTypeInfo;
    }

    /**
     * Only a TemplateMaterial has a template.
     */
    public Template getTemplate() {
        return null;
    }

    public int getCountdown() {
        return countdown;
    }

    /**
     * Epoch milliseconds after which the ad may no longer be shown with interactions; 0 never
     * expires.
     */
    public long getExpireTime() {
        return expireTime;
    }

    public List<String> getImpressionUrls() {
        return impressionUrls;
    }

    public List<String> getClickUrls() {
        return clickUrls;
    }

    /**
     * Wraps the adType object's typeCode, which is empty when that object has none.
     */
    public static class AdTypeInfo {
        private final String typeCode;

        public AdTypeInfo(String typeCode) {
            this.typeCode = typeCode;
        }

        public String getTypeCode() {
            return typeCode;
        }
    }

    /**
     * parse builds a Template from the template object's templateId.
     */
    public static class Template {
        private final String templateId;

        public Template(String templateId) {
            this.templateId = templateId;
        }

        public String getTemplateId() {
            return templateId;
        }
    }
}
