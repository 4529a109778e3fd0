/*
 * Contract for an object with a cached response: it reads, saves or removes that response and
 * exposes an identifier string.
 */
package com.callalin.core_ktx.core.networking.interfaces;

public interface NXPCacheable {
   NXPResponse getCachedResponse();

   String getIdentifier();

   void saveCacheIfNeeded(NXPResponse response);

   boolean removeCacheResponse();
}
