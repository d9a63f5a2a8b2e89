/*
 * Declares a single release hook for objects that free held resources.
 */
package com.calrizo.ad.interaction;

public interface Releasable {

    /**
     * 资源回收接口
     */
    void release();
}
