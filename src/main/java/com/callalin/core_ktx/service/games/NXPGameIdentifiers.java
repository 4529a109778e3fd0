/*
 * Four String getters that implementers fill in; no nullability or format rule is imposed here.
 */
package com.callalin.core_ktx.service.games;

/**
 * The game's current server, character, channel and world ids.
 */
public interface NXPGameIdentifiers {
    String getNXCMDServerID();

    String getCharacterID();

    String getChannelID();

    String getWorldID();
}
