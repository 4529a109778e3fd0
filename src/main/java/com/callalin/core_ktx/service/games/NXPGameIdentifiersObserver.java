/*
 * Observer whose onChange receives the current NXPGameIdentifiers value.
 */
package com.callalin.core_ktx.service.games;

public interface NXPGameIdentifiersObserver {
   void onChange(NXPGameIdentifiers currentIdentifiers);
}
