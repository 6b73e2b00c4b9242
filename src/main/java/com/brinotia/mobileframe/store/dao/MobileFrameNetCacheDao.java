/*
 * Declares operations on MobileFrameNetCache rows: batch insert, removal by key, lookup by exact
 * key and search by key prefix.
 */
package com.brinotia.mobileframe.store.dao;

import com.brinotia.mobileframe.store.model.MobileFrameNetCache;

import java.util.List;

public interface MobileFrameNetCacheDao {
    void insertNetCache(List<MobileFrameNetCache> netCache);

    void removeNetCacheFromKey(String key);

    List<MobileFrameNetCache> getNetCacheFromKey(String key);

    List<MobileFrameNetCache> searchNetCacheFromPrefix(String prefix);
}
