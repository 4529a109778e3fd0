/*
 * Holds campaign state shared across the module: config, written from a background coroutine, and
 * the participant, which lives on KmmIdentityManager so that updateParticipant and
 * getCampaignObject read the same value.
 */
package io.lorralor.sharedmodule.manager

import io.lorralor.sharedmodule.enum_.KmmParseResponseType
import io.lorralor.sharedmodule.model.KmmCampaignParticipant
import io.lorralor.sharedmodule.model.KmmParseObject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonObject

/** The campaign data of the signed-in user: the module's settings and the participant. */
object KmmThinkerDataManager {
    var config: JsonObject? = null
        private set

    /** Fetches the settings in the background; a failed call leaves the last ones. */
    fun getKmmConfig() {
        CoroutineScope(Dispatchers.Default).launch {
            try {
                // A reply whose result is not a JSON object sets config to null, and only a thrown
                // call keeps the previous value. Readers may see the old config until the
                // coroutine finishes.
                config = KmmNetworkManager.parseCloudKMM("getConfig", null, KmmParseResponseType.JSON_OBJECT) as? JsonObject
            } catch (e: Throwable) {
                KmmParseCloud.printError(e)
            }
        }
    }

    fun updateParticipant(participant: KmmCampaignParticipant) {
        KmmIdentityManager.participant = participant
    }

    /** The campaign of the stored participant with that id, if it is the one stored. */
    fun getCampaignObject(participantId: String): KmmParseObject? =
        KmmIdentityManager.participant?.takeIf { it.objectId == participantId }?.campaign
}
