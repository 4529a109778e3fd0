/*
 * Turns the permission info's map into two arrays: permission names from the keys and grant
 * results from the values. An empty map gives two empty arrays.
 */
package com.callalin.platform.ui.policy.permission

/**
 * Both arrays follow map insertion order, so index i in each refers to the same permission.
 */
internal fun NUIRequestPermissionInfo.toArrayRequestPermissions(): Array<String> =
    if (requestPermissionsHashMap.isEmpty()) {
        arrayOf()
    } else {
        requestPermissionsHashMap.keys.toTypedArray()
    }

internal fun NUIRequestPermissionInfo.toArrayRequestPermissionResults(): IntArray {
    if (requestPermissionsHashMap.isEmpty()) {
        return intArrayOf()
    }

    // Sized from the map; for example, three entries give slots 0 to 2 for the loop to fill.
    val intArray = IntArray(requestPermissionsHashMap.size)
    var index = 0

    // Writes fill every slot because the array size equals the value count.
    for (item in requestPermissionsHashMap.values) {
        intArray[index++] = item.grantResult
    }

    return intArray
}
