/*
 * Extends AdCallback with a success callback that delivers every loaded ad of type T together as
 * one list.
 */
package com.calrizo.ad.listener;

import com.calrizo.ad.base.AdBase;
import com.calrizo.ad.base.AdCallback;

import java.util.List;

public interface AdListListener<T extends AdBase> extends AdCallback<T> {

    /**
     * <pre>
     * 广告加载成功回调
     *
     * @param adsList 广告数据集合
     *                </pre>
     */
    void onAdReceive(List<T> adsList);
}
