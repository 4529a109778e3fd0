/*
 * An implementer's finalize also overrides Object.finalize, since both have the same name and
 * parameters.
 */
package com.callalin.platform;

/**
 * Work that clears an SDK part's state when that part is finalized.
 */
public interface NXPFinalizer {
    void finalize();
}
