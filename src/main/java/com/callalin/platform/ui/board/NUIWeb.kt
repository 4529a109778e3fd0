/*
 * Opens a web dialog for the given web info over an activity, optionally as an overlay. It
 * registers the optional close callback, which takes a tag and a result code, before the dialog is
 * shown.
 */
package com.callalin.platform.ui.board

import android.app.Activity
import com.callalin.platform.ui.web.legacy.NUIWebDialog
import com.callalin.platform.ui.web.legacy.NUIWebInfo

class NUIWeb {
    companion object {
        /**
         * 웹 다이얼로그를 띄우고, 다이얼로그가 닫힐 때 closeListener를 호출한다.
         */
        @JvmStatic
        @JvmOverloads
        fun showWeb(
            activity: Activity,
            webInfo: NUIWebInfo,
            isOverlay: Boolean = false,
            closeListener: ((tag: String, resultCode: Int) -> Unit)? = null
        ) {
            val dialog = NUIWebDialog.newInstance(activity, webInfo, isOverlay)

            // 웹 다이얼로그 클로즈시 호출할 콜백 등록
            dialog.setCloseListener(closeListener)

            dialog.showDialog(activity, "")
        }
    }
}
