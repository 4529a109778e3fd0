/*
 * Base type for response objects that gives every implementation default JSON serialization and a
 * decryption check. The interface defaults delegate to static helpers in DefaultImpls. The
 * one-argument toJsonString helper calls back into the interface's toJsonString(boolean), so
 * overriding that method also changes the no-argument form.
 */
package com.callalin.core_ktx.core.networking.interfaces;

import com.callalin.core_ktx.core.utils.NXPJsonUtil;

import kotlin.jvm.internal.Reflection;
import kotlin.reflect.full.KClasses;

public interface NXPResponse {
   default boolean isNeedDecryption() { return DefaultImpls.isNeedDecryption(this); }

   default String toJsonString() { return DefaultImpls.toJsonString(this); }

   default String toJsonString(boolean prettyPrinting) { return DefaultImpls.toJsonString(this, prettyPrinting); }

   public static final class DefaultImpls {
      public static String toJsonString(NXPResponse response) {
         return response.toJsonString(false);
      }

      public static String toJsonString(NXPResponse response, boolean prettyPrinting) {
         return prettyPrinting ? NXPJsonUtil.INSTANCE.toPrettyPrintingJsonString(response)
               : NXPJsonUtil.INSTANCE.toDefaultJsonString(response);
      }

      public static boolean isNeedDecryption(NXPResponse response) {
         // True when the runtime class is NXPDecryptable itself or a subtype of it; the check is
         // made through Kotlin reflection.
         return KClasses.isSubclassOf(Reflection.getOrCreateKotlinClass(response.getClass()), Reflection.getOrCreateKotlinClass(NXPDecryptable.class));
      }
   }
}
