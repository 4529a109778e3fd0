package com.callalin.core_ktx.core.networking.interfaces

/**
 * Marks a response whose body comes encrypted.
 */
interface NXPDecryptable
