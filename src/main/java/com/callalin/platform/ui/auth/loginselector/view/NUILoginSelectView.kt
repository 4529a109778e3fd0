/*
 * Builds the login selection screen as a custom constraint layout whose child views are cached in
 * initView and then filled by the host through setters for text, visibility and listeners. One
 * internal click listener handles the close and history buttons and is also handed to both
 * recycler adapters. It routes each click by view id to whichever host listener is registered at
 * that moment. The host passes the allowed login types to setMembershipList and then calls
 * updateMembershipUI, which builds the login grid and shows the extra list and divider only when
 * LoginTypeNexonPlay.value is among those types.
 */
package com.callalin.platform.ui.auth.loginselector.view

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

import com.callalin.core_ktx.auth.NXPLoginType
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.service.NXPService
import com.callalin.platform.ui.R
import com.callalin.platform.ui.auth.adapter.NUILoginViewAdapter
import com.callalin.platform.ui.auth.adapter.NUILoginWithNexonPlayViewAdapter
import com.callalin.platform.ui.auth.util.NUIGridSpacingItemDecoration
import com.callalin.platform.ui.auth.util.getOrientation
import com.callalin.platform.ui.base.NUIClickListener
import com.callalin.platform.ui.base.NUIConstraintLayout

class NUILoginSelectView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : NUIConstraintLayout(context, attrs, defStyleAttr) {
    private var loginDescriptionTextView: TextView? = null
    private var loginTitleTextView: TextView? = null
    private var loginTitleImageView: ImageView? = null
    private var loginSelectLayout: ConstraintLayout? = null
    private var closeButtonClickListener: OnClickListener? = null
    private var loginButtonClickListener: NUILoginButtonClickListener? = null
    private var loginHistoryClickListener: OnClickListener? = null
    private var btnLoginHistory: ImageButton? = null
    /**
     * Login type values shown as buttons; setMembershipList sets it, and updateMembershipUI reads
     * it.
     */
    private var membershipList: List<Int> = listOf()
    /**
     * Shared by the buttons and both adapters, so registering or replacing a host listener later
     * takes effect without rebinding any view.
     */
    private val onSwallowClickListener: NUIClickListener = object : NUIClickListener() {
        override fun onSwallowClick(view: View) {
            when (view.id) {
                R.id.login_button -> {
                    // A login button reports its kind through its tag, so the host receives the
                    // tag as a string rather than the view.
                    loginButtonClickListener?.onClick(view.tag.toString())
                }

                R.id.closeBtn -> {
                    closeButtonClickListener?.onClick(view)
                }

                R.id.btnLoginHistory -> {
                    loginHistoryClickListener?.onClick(view)
                }

                else -> {}
            }
        }
    }

    /**
     * Each lookup yields null if the layout lacks that id, and every setter below then does
     * nothing for that view.
     */
    override fun initView() {
        loginSelectLayout = findViewById(R.id.loginSelectLayout)
        loginTitleImageView = findViewById(R.id.login_title_image)
        loginTitleTextView = findViewById(R.id.tvLoginTitleArea)
        loginDescriptionTextView = findViewById(R.id.tvMessageArea)
        btnLoginHistory = findViewById(R.id.btnLoginHistory)
        btnLoginHistory?.setOnClickListener(onSwallowClickListener)
        findViewById<View>(R.id.closeBtn)?.setOnClickListener(onSwallowClickListener)
    }

    /**
     * 로그인 화면을 보이거나 숨깁니다.
     *
     * @param visibility - [NUIConstraintLayout.VISIBLE], [NUIConstraintLayout.GONE]
     */
    fun setLoginSelectLayoutVisibility(visibility: Int) {
        loginSelectLayout?.visibility = visibility
    }

    fun setOnCloseButtonClickListener(listener: OnClickListener?) {
        closeButtonClickListener = listener
    }

    fun setOnLoginButtonClickListener(listener: NUILoginButtonClickListener?) {
        loginButtonClickListener = listener
    }

    fun setTitleText(text: String?) {
        loginTitleTextView?.text = text
    }

    fun setTitleTextVisibility(visibility: Int) {
        loginTitleTextView?.visibility = visibility
    }

    fun setTitleImageVisibility(visibility: Int) {
        loginTitleImageView?.visibility = visibility
    }

    fun setDescriptionText(text: String?) {
        loginDescriptionTextView?.text = text
    }

    fun setTermsAndPrivacyPolicy(listener: OnClickListener?) {
        val policyTermsLayout = findViewById<NUITermsPrivacyPolicyView>(R.id.login_selector_terms_policy_layout)
        policyTermsLayout?.let {
            it.setButtonClickListener(listener)
            // Forces the light onPrimary colour for both plain and link text before show builds
            // the spans.
            it.setTextColor(it.resources.getColor(R.color.toy_theme_light_onPrimary))
            it.show()
        }
    }

    /**
     * An empty list is only logged and is still stored, so the next updateMembershipUI shows no
     * membership buttons.
     */
    fun setMembershipList(membershipList: List<Int>) {
        ToyLog.d("setMembershipList :$membershipList")
        if (membershipList.isEmpty()) {
            ToyLog.d("membershipList is null")
        }
        this.membershipList = membershipList
    }

    fun updateMembershipUI(context: Context) {
        // Two columns unless the device is in portrait, for example portrait gives a one-column
        // grid.
        var largeSpanCount = 2
        if (context.getOrientation() == Configuration.ORIENTATION_PORTRAIT) largeSpanCount = 1

        findViewById<RecyclerView>(R.id.midContainer)?.apply {
            layoutManager = GridLayoutManager(context, largeSpanCount)
            (layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin = resources.getDimensionPixelSize(R.dimen.login_selector_scroll_margin_top)
            // The adapter and spacing decoration are created only on the first call, so repeated
            // calls do not stack decorations; later calls just refresh the existing adapter.
            adapter?.notifyDataSetChanged() ?: run {
                // The adapter gets a copy of membershipList taken now, so setMembershipList must
                // run before the first updateMembershipUI for its list to appear.
                adapter = NUILoginViewAdapter(membershipList.toMutableList(), onSwallowClickListener, NXPService.getAuthenticationEnvironment())
                addItemDecoration(NUIGridSpacingItemDecoration(context))
            }
        }

        findViewById<RecyclerView>(R.id.nexonPlayContainer)?.apply {
            // The same membership check drives this list and the divider below, so the two always
            // appear or vanish together.
            if (membershipList.contains(NXPLoginType.LoginTypeNexonPlay.value)) { // 넥슨 플레이 멤버쉽이 있는 경우에만 보여야함.
                visibility = VISIBLE
                layoutManager = GridLayoutManager(context, 1)
                adapter?.notifyDataSetChanged() ?: run {
                    adapter = NUILoginWithNexonPlayViewAdapter(onSwallowClickListener)
                    addItemDecoration(NUIGridSpacingItemDecoration(context))
                }
            } else {
                visibility = GONE
            }
        }

        findViewById<ConstraintLayout>(R.id.divider_layout)?.apply {
            // When shown, the divider gets equal top and bottom margins and its text is recoloured
            // to match the light onPrimary theme.
            if (membershipList.contains(NXPLoginType.LoginTypeNexonPlay.value)) { // 넥슨 플레이 멤버쉽이 있는 경우에만 보여야함.
                (layoutParams as? ViewGroup.MarginLayoutParams)?.apply {
                    topMargin = resources.getDimensionPixelSize(R.dimen.login_selector_divider_margin)
                    bottomMargin = resources.getDimensionPixelSize(R.dimen.login_selector_divider_margin)
                }
                findViewById<TextView>(R.id.or_text)?.setTextColor(resources.getColor(R.color.toy_theme_light_onPrimary))
                visibility = VISIBLE
            } else {
                visibility = GONE
            }
        }
    }

    /**
     * Drops the left-edge constraint and pins the button's right edge to the parent; layout params
     * of any other type are left untouched.
     */
    fun setLoginHistoryButtonToRight() {
        btnLoginHistory?.layoutParams?.let {
            if (it is LayoutParams) {
                it.leftToLeft = ConstraintLayout.LayoutParams.UNSET
                it.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID
            }
        }
    }

    fun setLoginHistoryButtonVisibility(visibility: Int) {
        btnLoginHistory?.visibility = visibility
    }

    fun setOnHistoryRequestClickListener(listener: OnClickListener?) {
        this.loginHistoryClickListener = listener
    }

    /**
     * Receives the clicked login button's tag text.
     */
    fun interface NUILoginButtonClickListener {
        fun onClick(type: String)
    }
}
