package kr.co.callalin.npaccount.store

import com.callalin.platform.ui.store.NUIStore

/** What a test reads of the store behind the game's store API. */
object NUIStoreTestAccess {
    fun vendorInitialized() = NUIStore.store.vendorInitialized
}
