/*
 * Callback receiving an NUIWebResponse as the result of a web flow.
 */
package com.callalin.platform.ui.web.legacy;

public interface NUIWebListener {

    void onResult(NUIWebResponse response);

}
