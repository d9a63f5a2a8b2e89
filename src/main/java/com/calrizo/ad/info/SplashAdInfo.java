package com.calrizo.ad.info;

import com.calrizo.ad.base.AdBase;

/**
 * Ad object of the callback types that name it.
 */
public class SplashAdInfo extends AdBase {
}
