/*
 * Holds the current game identifiers as process-wide state and notifies registered observers
 * whenever one of the four ids actually changes. Each setter compares against the stored value and
 * notifies only on a difference, so setting the same value twice yields one notification. The
 * finalizer resets the ids through these setters, so observers hear each reset before the observer
 * list is emptied. gameServerCode is a plain property, and changes to it notify no one.
 */
package com.callalin.core_ktx.service.games

import com.callalin.platform.NXPFinalizer
import java.util.concurrent.CopyOnWriteArrayList

object NXPGames: NXPGameIdentifiers {
    private val finalizer = NXPFinalizer {
        gameServerCode = null
        setNXCMDServerID(null)
        setCharacterID(null)
        setChannelID(null)
        setWorldID(null)
        observerList.clear()
    }

    var gameServerCode: String? = null
    private var nXCMDServerID: String? = null
    private var characterID: String? = null
    private var channelID: String? = null
    private var worldID: String? = null

    override fun getNXCMDServerID(): String? {
        return NXPGames.nXCMDServerID
    }

    override fun getCharacterID(): String? {
        return NXPGames.characterID
    }

    override fun getChannelID(): String? {
        return NXPGames.channelID
    }

    override fun getWorldID(): String? {
        return NXPGames.worldID
    }

    fun setNXCMDServerID(nXCMDServerID: String?) {
        if (this.nXCMDServerID != nXCMDServerID) {
            this.nXCMDServerID = nXCMDServerID
            notifyDataSetChanged()
        }
    }

    fun setCharacterID(characterID: String?) {
        if (this.characterID != characterID) {
            this.characterID = characterID
            notifyDataSetChanged()
        }
    }

    fun setChannelID(channelID: String?) {
        if (this.channelID != channelID) {
            this.channelID = channelID
            notifyDataSetChanged()
        }
    }

    fun setWorldID(worldID: String?) {
        if (this.worldID != worldID) {
            this.worldID = worldID
            notifyDataSetChanged()
        }
    }

    /**
     * Copy-on-write lets an observer add or remove observers inside onChange, because
     * notifyDataSetChanged iterates over a snapshot.
     */
    private val observerList: MutableList<NXPGameIdentifiersObserver> = CopyOnWriteArrayList()

    fun addGameIdentifiersChangeObserver(observer: NXPGameIdentifiersObserver) {
        // Duplicates are ignored, so an observer hears each change once however often it
        // registers.
        if (!observerList.contains(observer)) {
            observerList.add(observer)
        }
    }

    fun removeGameIdentifiersChangeObserver(observer: NXPGameIdentifiersObserver) {
        observerList.remove(observer)
    }

    private fun notifyDataSetChanged() {
        for (observer in observerList) {
            observer.onChange(this)
        }
    }
}
