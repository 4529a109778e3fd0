/*
 * Reports the usable bytes on the volume that holds the app's files folder.
 */
package com.callalin.pub.bar;

import android.content.Context;

class StorageHelper {

    /** The bytes free for the app in its own storage. */
    static long getFreeSpace(Context context) {
        return context.getFilesDir().getUsableSpace();
    }
}
