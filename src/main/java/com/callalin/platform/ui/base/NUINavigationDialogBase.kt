/*
 * Shows a stack of child fragments inside a dialog with a shared header that holds the title, back
 * and close buttons and a progress bar. activityCreated shows the subclass's root fragment with no
 * back-stack entry. Later navigate calls swap fragments and make this dialog each NUIFragment's
 * navigation and progress controller. Back pops the child stack until it is empty and only then
 * closes, while close always reports willCloseDialog and dismisses. The header views exist only
 * after createView, so every accessor tolerates null.
 */
package com.callalin.platform.ui.base

import android.app.Fragment
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ProgressBar
import android.widget.TextView

import androidx.annotation.CallSuper

import com.callalin.platform.ui.R
import com.callalin.platform.ui.interfaces.NUINavigation
import com.callalin.platform.ui.interfaces.NUIProgress

internal abstract class NUINavigationDialogBase : NUIDialogBase(), NUINavigation, NUIProgress {
    /**
     * Sends both header buttons to back or close and passes the dialog itself as the fragment, so
     * a close-button click is reported as CloseEventSource.CloseButton.
     */
    private val navigationUIClickHandler = object : NUIClickListener() {
        override fun onSwallowClick(v: View) {
            when (v.id) {
                R.id.backBtn -> back(this@NUINavigationDialogBase)
                R.id.closeBtn -> close(this@NUINavigationDialogBase)
            }
        }
    }

    private var backBtn: View? = null
    private var closeBtn: View? = null
    private var titleTextView: TextView? = null
    private var progressBar: ProgressBar? = null

    /** 프로그레스 중에 디바이스백 버튼을 작동하지 않게 한다.  */
    protected var ignoreDeviceBackEventWhenProgress = true

    /**
     * Tells willCloseDialog what caused the dialog to close.
     */
    enum class CloseEventSource {
        DeviceBackButton,
        CloseButton,
        ChildFragment
    }

    /**
     * 다이얼로그를 닫기 전에 실행되는 핸들러
     * @param source 닫히는 이벤트 발생 소스 : 디바이스 백 버튼, 닫기 버튼, 하위 프래그먼트에서 발생함
     * @param fragment 마지막에 있던 프래그먼트
     */
    open fun willCloseDialog(source: CloseEventSource, fragment: Fragment? = null) {}

    abstract fun onCreateRootFragment(arguments: Bundle?): NUIFragment

    /**
     * Subclasses that override this must call super so that the header views are looked up and
     * their click listeners are attached.
     */
    @CallSuper
    override fun createView(inflater: LayoutInflater, container: ViewGroup?): View =
        inflater.inflate(R.layout.nui_navigation_dialog_base_view, container, false).also { v ->
            titleTextView = v.findViewById(R.id.title)
            backBtn = v.findViewById(R.id.backBtn)
            backBtn?.setOnClickListener(navigationUIClickHandler)
            closeBtn = v.findViewById(R.id.closeBtn)
            closeBtn?.setOnClickListener(navigationUIClickHandler)
            progressBar = v.findViewById(R.id.progressBar)
        }

    /**
     * While the progress bar is visible, a device back press is dropped, unless a subclass clears
     * ignoreDeviceBackEventWhenProgress.
     */
    override fun onBackPressed() {
        if (ignoreDeviceBackEventWhenProgress && (progressBar?.visibility == View.VISIBLE))
            return

        back(this@NUINavigationDialogBase)
    }

    override fun activityCreated() {
        super.activityCreated()
        // The root fragment is not added to the back stack, so the back button starts invisible
        // and a back press at the root closes the dialog.
        navigate(onCreateRootFragment(arguments), false)
    }

    /**
     * Reports GONE before createView has found the button.
     */
    override fun getBackButtonVisibility(): Int = backBtn?.visibility ?: View.GONE

    override fun setBackButtonVisibility(visibility: Int) {
        backBtn?.visibility = visibility
    }

    override fun getNavigationTitle(): String = titleTextView?.text?.toString() ?: ""

    override fun setNavigationTitle(value: String) {
        titleTextView?.text = value
    }

    /**
     * 다이얼로그를 닫기 전에 willCloseDialog 가 실행됩니다.
     */
    override fun back(fragment: Fragment?) {
        // A non-empty child back stack means back only pops one fragment, and the dialog stays
        // open.
        if (childFragmentManager.backStackEntryCount > 0) {
            // With exactly one entry, the pop returns to the root, so the back button is hidden at
            // once, even though popBackStack runs later.
            if (childFragmentManager.backStackEntryCount == 1) {
                setBackButtonVisibility(View.INVISIBLE)
            }
            childFragmentManager.popBackStack()
        } else {
            willCloseDialog(CloseEventSource.DeviceBackButton, fragment)
            super.onBackPressed()
        }
    }

    /**
     * 다이얼로그를 닫기 전에 willCloseDialog 가 실행됩니다.
     */
    override fun close(fragment: Fragment?) {
        // The header buttons pass the dialog itself, while child fragments pass themselves, and
        // this decides the reported source.
        if (fragment is NUINavigationDialogBase) {
            willCloseDialog(CloseEventSource.CloseButton, fragment)
        } else {
            willCloseDialog(CloseEventSource.ChildFragment, fragment)
        }
        dismiss()
    }

    @CallSuper
    override fun navigate(fragment: Fragment, addToBackStack: Boolean) {
        if (fragment is NUIFragment) {
            fragment.navigationController = this@NUINavigationDialogBase
            fragment.progressController = this@NUINavigationDialogBase
        }

        // commitAllowingStateLoss lets navigation happen after the state has been saved, but the
        // change may be lost if the state is restored.
        childFragmentManager.beginTransaction().apply {
            replace(R.id.fragmentContainerView, fragment, null)
            if (addToBackStack) {
                addToBackStack(null)
                setBackButtonVisibility(View.VISIBLE)
            } else {
                // A replace without a back-stack entry keeps the back button visible if older
                // entries still exist, for example when the count is 2.
                setBackButtonVisibility(
                    if (childFragmentManager.backStackEntryCount == 0) View.INVISIBLE
                    else View.VISIBLE
                )
            }
        }.commitAllowingStateLoss()
    }

    override fun showProgress() {
        progressBar?.visibility = View.VISIBLE
        // FLAG_NOT_TOUCH_MODAL lets touches outside the dialog window reach the windows behind it
        // while progress is shown. hideProgress clears the flag again.
        dialog.window?.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL)
    }

    override fun hideProgress() {
        progressBar?.visibility = View.GONE
        dialog.window?.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL)
    }

    override fun isShowingProgress(): Boolean =
        progressBar?.visibility == View.VISIBLE
}
