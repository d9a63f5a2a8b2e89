/*
 * Fixes AdListener's ad type to FeedAdInfo and adds no callbacks.
 */
package com.calrizo.ad.listener;

import com.calrizo.ad.info.FeedAdInfo;

public interface FeedAdListener extends AdListener<FeedAdInfo> {

}
