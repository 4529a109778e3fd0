/*
 * Widens the store contract with two Android-only hooks: a debug activity and disposal.
 */
package kr.co.callalin.npaccount.store;

import android.app.Activity;

public interface NPStoreForAndroid extends NPStoreInterface{

    void setActivityForDebug(Activity activity);
    void dispose();

}
