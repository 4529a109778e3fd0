/*
 * Shows a list of login options in a grid and sends every click through one shared listener to
 * callbacks set by the caller. initView finds the title image, the description text and the
 * history button, and wires back, close and history to onSwallowClickListener. updateMembershipUI
 * gives the same listener to the adapters it builds, so list item clicks take the same route. Call
 * setMembershipList before updateMembershipUI, because membershipList is lateinit and read there.
 * updateMembershipUI uses one or two columns depending on orientation, and shows the second
 * RecyclerView and the divider only when the list contains one particular login type.
 */
package com.callalin.platform.ui.auth.accountmenu.view

import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.callalin.core_ktx.auth.NXPLoginType as NXToyLoginType
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.service.NXPService
import com.callalin.platform.ui.R
import com.callalin.platform.ui.auth.accountmenu.interfaces.NUIAccountMenuOnClickListener
import com.callalin.platform.ui.auth.adapter.NUILoginViewAdapter
import com.callalin.platform.ui.auth.adapter.NUILoginWithNexonPlayViewAdapter
import com.callalin.platform.ui.auth.loginselector.view.NUITermsPrivacyPolicyView
import com.callalin.platform.ui.auth.util.NUIGridSpacingItemDecoration
import com.callalin.platform.ui.auth.util.getOrientation
import com.callalin.platform.ui.base.NUIClickListener
import com.callalin.platform.ui.base.NUIConstraintLayout
import com.callalin.platform.ui.util.NUIColorSystem
import com.callalin.platform.ui.util.NUILocaleManager
import com.callalin.platform.ui.util.getCurrentColorSystem

internal class NUIAccountMenuChangeView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : NUIConstraintLayout(context, attrs, defStyleAttr), NUIAccountMenuOnClickListener {
    /**
     * These three callbacks start as null and stay silent until set; onSwallowClickListener picks
     * one of them based on the clicked view's id.
     */
    private var buttonClickListener: OnClickListener? = null
    private var closeButtonClickListener: OnClickListener? = null
    private var loginHistoryClickListener: OnClickListener? = null

    private var loginTitleImageView: ImageView? = null
    private var accountMenuLinkAccountDesc: TextView? = null
    private var btnLoginHistory: ImageButton? = null

    /**
     * Reading this before setMembershipList runs throws UninitializedPropertyAccessException, so
     * updateMembershipUI depends on that call order.
     */
    private lateinit var membershipList: List<Int>

    override fun initView() {
        loginTitleImageView = findViewById(R.id.account_menu_selector_title_image)
        accountMenuLinkAccountDesc = findViewById(R.id.account_menu_link_account_desc)

        findViewById<View>(R.id.backBtn)?.setOnClickListener(onSwallowClickListener)
        findViewById<View>(R.id.closeBtn)?.setOnClickListener(onSwallowClickListener)
        btnLoginHistory = findViewById<ImageButton>(R.id.btnLoginHistory)?.apply {
            setOnClickListener(onSwallowClickListener)
        }
    }

    /**
     * This overrides View.setOnClickListener and only stores the listener, so the layout itself
     * gets no click handler. The stored listener receives clicks from backBtn and the list items,
     * which all fall through to the else branch of onSwallowClickListener.
     */
    override fun setOnClickListener(buttonClickListener: OnClickListener?) {
        this.buttonClickListener = buttonClickListener
    }

    override fun setCloseButtonClickListener(listener: OnClickListener?) {
        this.closeButtonClickListener = listener
    }

    /**
     * 로그인 히스토리 버튼 클릭 리스너를 설정합니다.
     *
     * @param loginHistoryClickListener 로그인 히스토리 버튼 클릭 시 호출될 리스너
     */
    fun setLoginHistoryClickListener(loginHistoryClickListener: OnClickListener?) {
        this.loginHistoryClickListener = loginHistoryClickListener
    }

    /**
     * GameCenter and any unknown type both get the common text, so only the guest type changes the
     * description. The title is reset on every call.
     */
    fun setAccountDescription(loginType: Int) {
        val localizedContext = NUILocaleManager.localizedContext(context)
        findViewById<TextView>(R.id.title)?.text = localizedContext.getString(R.string.npres_account_menu_title)
        accountMenuLinkAccountDesc?.text = when (loginType) {
            NXToyLoginType.LoginTypeGameCenter.value -> {
                localizedContext.getString(R.string.npres_account_menu_link_account_common)
            }

            NXToyLoginType.LoginTypeGuest.value -> {
                localizedContext.getString(R.string.npres_account_menu_link_account_guest)
            }

            else -> {
                localizedContext.getString(R.string.npres_account_menu_link_account_common)
            }
        }
    }

    fun setTermsAndPrivacyPolicy(listener: OnClickListener?) {
        findViewById<NUITermsPrivacyPolicyView>(R.id.account_menu_change_terms_policy_layout)?.apply {
            // The text colour is chosen from the current colour system, so the light scheme passes
            // true. show() runs only when the terms view exists in the layout.
            setTextColorByUI(getCurrentColorSystem(context) == NUIColorSystem.LIGHT)
            setButtonClickListener(listener)
        }?.show()
    }

    fun setTitleImageVisibility(visibility: Int) {
        loginTitleImageView?.visibility = visibility
    }

    fun setMembershipList(membershipList: List<Int>?) {
        ToyLog.d("setMembershipList :$membershipList")
        if (membershipList == null) {
            ToyLog.d("membershipList is null")
        }
        // A null list becomes an empty list, so a later updateMembershipUI still works and simply
        // shows no options.
        this.membershipList = membershipList ?: mutableListOf()
    }

    // 로그인 히스토리 버튼 표시 여부를 설정하는 함수
    fun setLoginHistoryButtonVisibility(visibility: Int) {
        btnLoginHistory?.visibility = visibility
    }

    fun setLoginHistoryButtonToRight() {
        // The existing params object is changed in place: the start constraint is cleared and the
        // end is pinned to the parent's end. If the params are not ConstraintLayout params,
        // nothing happens.
        val layoutParams = btnLoginHistory?.layoutParams as? ConstraintLayout.LayoutParams
        layoutParams?.apply {
            startToStart = ConstraintLayout.LayoutParams.UNSET
            endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
        }
    }

    fun updateMembershipUI(context: Context) {
        // This re-reads the orientation on every call, so calling it again after a configuration
        // change switches the grid between 1 column (portrait) and 2 columns (any other
        // orientation).
        val orientation = context.getOrientation()

        findViewById<RecyclerView>(R.id.midContainer)?.apply {
            val columnCount = if (orientation == Configuration.ORIENTATION_PORTRAIT) 1 else 2
            layoutManager = GridLayoutManager(context, columnCount)

            (layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin =
                resources.getDimensionPixelSize(R.dimen.account_menu_change_button_top_margin)

            // Item decorations stack on a RecyclerView, so spacing is added only when the first
            // adapter is set. Later calls replace the adapter but do not add more spacing.
            val firstCall = adapter == null
            // Each call sets a new adapter with a copy of membershipList, which setMembershipList
            // may have replaced since the last call.
            adapter = NUILoginViewAdapter(
                membershipList.toMutableList(),
                onSwallowClickListener,
                NXPService.authenticationEnvironment
            )
            if (firstCall) {
                addItemDecoration(NUIGridSpacingItemDecoration(context))
            }
        }

        findViewById<RecyclerView>(R.id.nexonPlayContainer)?.apply {
            // The existing adapter on the second RecyclerView is reused and only refreshed. The
            // adapter and its spacing decoration are created together once, the first time the
            // list contains this type.
            if (membershipList.contains(NXToyLoginType.LoginTypeNexonPlay.value)) {
                visibility = View.VISIBLE

                layoutManager = GridLayoutManager(context, 1)
                if (adapter != null) {
                    adapter?.notifyDataSetChanged()
                } else {
                    adapter = NUILoginWithNexonPlayViewAdapter(onSwallowClickListener)
                    addItemDecoration(NUIGridSpacingItemDecoration(context))
                }
            } else {
                visibility = View.GONE
            }
        }

        findViewById<ConstraintLayout>(R.id.divider_layout)?.apply {
            // The divider follows the same check as the second RecyclerView, so both appear or
            // hide together. The margins are applied only when it is shown.
            if (membershipList.contains(NXToyLoginType.LoginTypeNexonPlay.value)) {
                val layoutParams = layoutParams as? ViewGroup.MarginLayoutParams
                layoutParams?.apply {
                    topMargin =
                        resources.getDimensionPixelSize(R.dimen.account_menu_change_divider_margin)
                    bottomMargin =
                        resources.getDimensionPixelSize(R.dimen.account_menu_change_divider_margin)
                }
                visibility = View.VISIBLE
            } else {
                visibility = View.GONE
            }
        }
    }

    private val onSwallowClickListener = object : NUIClickListener() {
        override fun onSwallowClick(view: View) {
            // Clicks are routed by view id: close goes to closeButtonClickListener,
            // btnLoginHistory goes to loginHistoryClickListener, and everything else, including
            // backBtn, goes to buttonClickListener.
            when (view.id) {
                R.id.closeBtn -> {
                    closeButtonClickListener?.onClick(view)
                }

                R.id.btnLoginHistory -> {
                    // 로그인 히스토리 버튼 클릭 시 처리 로직
                    loginHistoryClickListener?.onClick(view)
                }

                else -> {
                    buttonClickListener?.onClick(view)
                }
            }
        }
    }
}
