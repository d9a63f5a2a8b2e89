/*
 * Carries the template for a parsed material; AdMaterial.parse creates one, and getTemplate then
 * returns that template instead of null.
 */
package com.calrizo.core.entity;

/**
 * A material that names the template it is to be shown with.
 */
public class TemplateMaterial extends AdMaterial {
    private final Template template;

    public TemplateMaterial(Template template) {
        this.template = template;
    }

    @Override
    public Template getTemplate() {
        return template;
    }
}
