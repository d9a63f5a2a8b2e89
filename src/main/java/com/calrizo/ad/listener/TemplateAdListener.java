/*
 * Fixes AdListener's ad type to TemplateAdInfo and adds no callbacks.
 */
package com.calrizo.ad.listener;

import com.calrizo.ad.info.TemplateAdInfo;

public interface TemplateAdListener extends AdListener<TemplateAdInfo> {

}
