/*
 * Implementers supply an NXPAuthenticationEnvironment through this single getter.
 */
package com.callalin.core_ktx.service;

import com.callalin.core_ktx.auth.NXPAuthenticationEnvironment;

/**
 * What the SDK's host side answers to NXPService.
 */
public interface INXPService {
    NXPAuthenticationEnvironment getAuthenticationEnvironment();
}
