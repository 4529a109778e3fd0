/*
 * Shows an account menu whose state, a login type and a bind flag, lives in a view model reached
 * through data binding. initView attaches propertyChangeObserver to both observables, hides the
 * back button, sets localized texts, and wires close and the two action buttons to clickHandler.
 * clickHandler sends the two action buttons to buttonClickListener and close to
 * closeButtonClickListener. setLoginType and setIsBindBeanfunAccount write into the view model.
 * onDestroyView removes the callbacks that initView added.
 */
package com.callalin.platform.ui.auth.accountmenu.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import androidx.databinding.Observable
import androidx.databinding.ObservableBoolean
import androidx.databinding.ObservableInt
import com.callalin.platform.ui.R
import com.callalin.platform.ui.auth.accountmenu.interfaces.NUIAccountMenuOnClickListener
import com.callalin.platform.ui.auth.accountmenu.viewmodel.NUIAccountMenuGamaniaViewModel
import com.callalin.platform.ui.base.NUIClickListener
import com.callalin.platform.ui.base.NUILinearLayout
import com.callalin.platform.ui.databinding.NuiAccountMenuGamaniaBinding
import com.callalin.platform.ui.util.NUILocaleManager

class NUIAccountMenuGamaniaView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : NUILinearLayout(context, attrs, defStyleAttr), NUIAccountMenuOnClickListener {

    private var buttonClickListener: OnClickListener? = null
    private var closeButtonClickListener: OnClickListener? = null
    /**
     * The layout is bound lazily on first access, so the first use of binding (in initView or the
     * getters and setters) calls bind on this view.
     */
    private val binding: NuiAccountMenuGamaniaBinding by lazy {
        NuiAccountMenuGamaniaBinding.bind(this)
    }
    private val accountMenuGamaniaViewModel = NUIAccountMenuGamaniaViewModel()

    override fun initView() {
        binding.viewModel = accountMenuGamaniaViewModel.apply {
            loginType.addOnPropertyChangedCallback(propertyChangeObserver)
            isBindBeanfunAccount.addOnPropertyChangedCallback(propertyChangeObserver)
        }

        val localizedContext = NUILocaleManager.localizedContext(context)
        with(binding.accountMenuTopContainer) {
            // requireViewById throws if the included top container lacks any of these ids, instead
            // of skipping them as findViewById with a null check would.
            requireViewById<View>(R.id.backBtn).visibility = View.INVISIBLE
            requireViewById<TextView>(R.id.title).text = localizedContext.getString(R.string.npres_account_menu_title)
            requireViewById<View>(R.id.closeBtn).setOnClickListener(clickHandler)
        }

        with(binding.accountMenuLinkBeanfunAccountBtn) {
            setOnClickListener(clickHandler)
            text = localizedContext.getString(R.string.npres_account_menu_link_to_other_account_btn)
        }

        with(binding.accountMenuChangeAccountBtn) {
            setOnClickListener(clickHandler)
            text = localizedContext.getString(R.string.npres_account_menu_change_account_btn)
        }

    }

    /**
     * A null argument is ignored and the earlier listener stays in place, so passing null cannot
     * clear the callback.
     */
    override fun setOnClickListener(buttonClickListener: OnClickListener?) {
        buttonClickListener?.let {
            this.buttonClickListener = buttonClickListener
        }
    }

    override fun setCloseButtonClickListener(closeButtonListener: OnClickListener?) {
        closeButtonListener?.let {
            this.closeButtonClickListener = closeButtonListener
        }
    }

    /**
     * binding.run forces the lazy binding before the value is read. The value comes from the view
     * model field, not from the views.
     */
    fun getLoginType(): Int = binding.run { accountMenuGamaniaViewModel.loginType.get() }

    fun setLoginType(type: Int) {
        binding.run {
            accountMenuGamaniaViewModel.loginType.set(type)
        }
    }

    fun setIsBindBeanfunAccount(isBindBeanfunAccount: Boolean) {
        binding.run {
            accountMenuGamaniaViewModel.isBindBeanfunAccount.set(isBindBeanfunAccount)
        }
    }

    /**
     * This removes the same callback object that initView added to each observable. Each
     * observable has its own callback list, so both removals are needed.
     */
    fun onDestroyView() = with(accountMenuGamaniaViewModel) {
        loginType.removeOnPropertyChangedCallback(propertyChangeObserver)
        isBindBeanfunAccount.removeOnPropertyChangedCallback(propertyChangeObserver)
    }


    private val propertyChangeObserver = object : Observable.OnPropertyChangedCallback() {
        override fun onPropertyChanged(sender: Observable?, propertyId: Int) {
            when (sender) {
                accountMenuGamaniaViewModel.loginType -> {
                    // This sets each observable to the value it already holds. ObservableInt and
                    // ObservableBoolean notify only when a value actually changes, so this set
                    // does not fire the callback again.
                    val loginType = (sender as? ObservableInt)
                    loginType?.let {
                        accountMenuGamaniaViewModel.loginType.set(it.get())
                    }
                }

                accountMenuGamaniaViewModel.isBindBeanfunAccount -> {
                    val isBindBeanfunAccount = (sender as? ObservableBoolean)
                    isBindBeanfunAccount?.let {
                        accountMenuGamaniaViewModel.isBindBeanfunAccount.set(it.get())
                    }
                }
            }
        }
    }

    /**
     * Only the two action buttons and close are forwarded. Any other view id that reaches this
     * handler is dropped.
     */
    private val clickHandler = object : NUIClickListener() {
        override fun onSwallowClick(view: View) {
            when (view.id) {
                R.id.account_menu_link_beanfun_account_btn,
                R.id.account_menu_change_account_btn -> {
                    buttonClickListener?.onClick(view)
                }
                R.id.closeBtn -> {
                    closeButtonClickListener?.onClick(view)
                }
                else -> { }
            }
        }
    }

}
