/*
 * Shows a notice about moving from a previous account to a new account and leads the user on to
 * the sign-up screen. The arguments carry the previous account's identifiers, member type,
 * provider code and a migration token. onViewStateRestored uses them to ask the view model for the
 * notice info, and fetches it only while none is held. A shared observer turns the view model's
 * loading flag into the progress indicator and its error into a failure result. The create button
 * opens the sign-up screen, and the guide link opens the notice URL in a web view without a title
 * bar.
 */
package kr.co.callalin.toy.android.ui.auth.arena.migration.fragment

import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.UnderlineSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.databinding.Observable
import androidx.databinding.ObservableBoolean
import androidx.databinding.ObservableField
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.npaccount.R
import com.callalin.npaccount.databinding.NuiArenaAccountMigrationNoticeViewBinding
import com.callalin.platform.ui.base.NUIClickListener
import com.callalin.platform.ui.base.NUIFragment
import com.callalin.platform.ui.model.NUIError
import kr.co.callalin.mdev.android.web.NXPWebInfo
import kr.co.callalin.npaccount.NXToyLocaleManager
import kr.co.callalin.npaccount.board.NXBoardManager
import kr.co.callalin.toy.android.ui.auth.arena.migration.viewmodel.NUIArenaAccountMigrationNoticeViewModel

/**
 * 계정 마이그레이션 공지 화면을 표시하는 NUIFragment
 * 이전 계정에서 아레나 계정으로의 마이그레이션 안내 정보를 표시하고,
 * 계정 생성 화면으로 이동한다.
 */
class NUIArenaAccountMigrationNoticeFragment : NUIFragment() {

    /**
     * Nullable so onDestroyView can drop it; setup in onViewCreated runs only while it is set.
     */
    private var binding: NuiArenaAccountMigrationNoticeViewBinding? = null

    /**
     * Kept for the fragment's whole life, so notice info fetched once is still present when the
     * view is recreated.
     */
    private val migrationViewModel = NUIArenaAccountMigrationNoticeViewModel()

    // Click event handling

    private val clickHandler = object : NUIClickListener() {
        override fun onSwallowClick(view: View) {
            when (view.id) {
                R.id.createBtn -> {
                    // 계정 생성 버튼을 클릭한 경우 회원가입 화면으로 이동한다.

                    // 이전 계정 회원정보

                    val prevGuid = arguments.getString("prevGuid") ?: ""
                    // Missing identifiers become empty strings and are passed on to the sign-up
                    // screen unchanged.
                    val prevMemberID = arguments.getString("prevMemberID") ?: ""

                    val migrationNoticeInfo = migrationViewModel.migrationNoticeInfo.get()

                    // Sign-up needs the current user from the fetched info, so until the fetch has
                    // filled it the click is logged and ignored.
                    if (migrationNoticeInfo == null) {
                        ToyLog.e("migrationNoticeInfo is null")
                        return
                    }

                    // The previous guid and member ID come from this fragment's arguments, while
                    // the current user comes from the view model's fetched info.
                    val joinFragment = NUIArenaAccountSignUpFragment.newInstance(prevGuid, prevMemberID, migrationNoticeInfo.currentUser)

                    navigationController?.navigate(joinFragment)
                }

                R.id.migrationGuideLinkTextView -> {
                    // 가이드 링크가 클릭된 경우 링크를 연다.

                    val migrationNoticeInfo = migrationViewModel.migrationNoticeInfo.get()

                    // Before the info has arrived a tap on the link does nothing.
                    if (migrationNoticeInfo != null) {
                        showWeb(migrationNoticeInfo.migrationNoticeLinkUrlString)
                    }
                }
            }
        }
    }

    private val propertyChangeObserver = object : Observable.OnPropertyChangedCallback() {
        override fun onPropertyChanged(observable: Observable?, propertyId: Int) {
            when (observable) {
                migrationViewModel.isLoading() -> {
                    // When there is no progress controller, loading changes are ignored entirely.
                    progressController?.let {
                        if ((observable as ObservableBoolean).get()) {
                            it.showProgress()
                        } else {
                            it.hideProgress()
                        }
                    }
                }

                migrationViewModel.error -> {
                    // A null error returns here without dispatching; otherwise its code, message
                    // and detail are reported as a failure result.
                    val error = (observable as ObservableField<*>).get() as NUIError? ?: return
                    dispatchFailureResult(error.code, error.message, error.detail)
                }
            }
        }

    }

    override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup?, savedInstanceState: Bundle?): View? {
        val binding = DataBindingUtil.inflate<NuiArenaAccountMigrationNoticeViewBinding>(inflater, R.layout.nui_arena_account_migration_notice_view, parent, false)

        this.binding = binding

        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding?.let {
            with(migrationViewModel) {
                // Paired with the removals in onDestroyView, so recreating the view does not stack
                // duplicate callbacks on the long-lived view model.
                isLoading().addOnPropertyChangedCallback(propertyChangeObserver)
                error.addOnPropertyChangedCallback(propertyChangeObserver)
            }

            it.viewModel = migrationViewModel

            it.createBtn.setOnClickListener(clickHandler)
            it.migrationGuideLinkTextView.setOnClickListener(clickHandler)

            val localeManager = NXToyLocaleManager.getInstance(applicationContext)

            it.createBtn.text = localeManager.getString(R.string.npres_auth_arena_account_creation_button_text)
            it.titleTextView.text = localeManager.getString(R.string.npres_auth_arena_account_migration_notice_title_text)

            // Format Migration Guide Link

            val migrationGuideLinkText = localeManager.getString(R.string.npres_auth_arena_account_migration_guide_link_text)

            // The UnderlineSpan covers offsets 0 to length, underlining the whole guide text so it
            // reads as a link.
            it.migrationGuideLinkTextView.text = SpannableString(migrationGuideLinkText)
                .apply {
                    setSpan(UnderlineSpan(), 0, length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                }
        }
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)

        // This check keeps a recreated view from fetching again when the view model already holds
        // the info.
        if (migrationViewModel.migrationNoticeInfo.get() != null) {
            return
        }

        // This runs after onViewCreated, so the loading and error observers are already attached
        // when the fetch starts. A missing int argument reads as 0.
        arguments.let {
            migrationViewModel.fetchMigrationNoticeInfo(
                it.getString("prevGuid") ?: "",
                it.getInt("prevMemberType"),
                it.getInt("currentProviderCode"),
                it.getString("migrationToken") ?: "")
        }
    }

    /**
     * Show Web view
     */
    fun showWeb(urlString: String) {
        // Only the title bar is turned off; the URL is used as given in the notice info.
        val webInfo = NXPWebInfo(urlString).apply {
            setTitleBar(false)
        }

        NXBoardManager.getInstance().showWeb(activity, webInfo, true, null)
    }

    // Lifecycle

    override fun onDestroyView() {
        super.onDestroyView()

        binding = null

        with(migrationViewModel) {
            isLoading().removeOnPropertyChangedCallback(propertyChangeObserver)
            error.removeOnPropertyChangedCallback(propertyChangeObserver)
        }
    }

    companion object {
        /**
         * The five keys written here must match those read in onViewStateRestored and the click
         * handler; token is stored as migrationToken.
         */
        fun newInstance(prevGuid: String, prevMemberID: String, token: String, prevMemberType: Int, currentProviderCode: Int): NUIArenaAccountMigrationNoticeFragment {
            val fragment = NUIArenaAccountMigrationNoticeFragment()
            val args = Bundle()

            args.putString("prevGuid", prevGuid)
            args.putInt("prevMemberType", prevMemberType)
            args.putInt("currentProviderCode", currentProviderCode)
            args.putString("migrationToken", token)
            args.putString("prevMemberID", prevMemberID)

            fragment.arguments = args
            return fragment
        }
    }
}
