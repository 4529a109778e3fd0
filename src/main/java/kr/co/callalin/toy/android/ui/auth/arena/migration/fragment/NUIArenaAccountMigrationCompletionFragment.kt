/*
 * Shows the final screen of an account migration and reports success when the user confirms.
 * newInstance puts the account email, the linked account's email and the provider code in the
 * arguments. onViewCreated reads them back and hands them to the view model, which the layout
 * reads through data binding. The back button is hidden, leaving the confirm button as the
 * screen's action.
 */
package kr.co.callalin.toy.android.ui.auth.arena.migration.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import com.callalin.npaccount.R
import com.callalin.npaccount.databinding.NuiArenaAccountMigrationCompletionViewBinding
import com.callalin.platform.ui.base.NUIClickListener
import com.callalin.platform.ui.base.NUIFragment
import kr.co.callalin.npaccount.NXToyLocaleManager
import kr.co.callalin.toy.android.ui.auth.arena.migration.viewmodel.NUIArenaAccountMigrationCompletionViewModel

/**
 * 계정 마이그레이션 완료 화면을 표시하는 NUIFragment
 * 이전 계정에서 아레나 계정으로의 마이그레이션이 완료되었음을 사용자에게 알림
 */
class NUIArenaAccountMigrationCompletionFragment : NUIFragment() {

    private var binding: NuiArenaAccountMigrationCompletionViewBinding? = null
    private var completionViewModel = NUIArenaAccountMigrationCompletionViewModel()
    
    private val clickHandler = object : NUIClickListener() {
        override fun onSwallowClick(view: View) {
            // Only the confirm button is given this handler, in onViewCreated.
            if (view.id == R.id.confirmBtn) {
                 // dispatchSuccessResult runs only while a binding exists, so a click delivered
                 // after onDestroyView does nothing.
                 binding?.let {
                     dispatchSuccessResult()
                 }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup?, savedInstanceState: Bundle?): View? {
        val binding = DataBindingUtil.inflate<NuiArenaAccountMigrationCompletionViewBinding>(inflater, R.layout.nui_arena_account_migration_completion_view, parent, false)

        this.binding = binding

        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding?.let {
            it.viewModel = completionViewModel

            val localeManager = NXToyLocaleManager.getInstance(applicationContext)

            it.confirmBtn.text = localeManager.getString(R.string.confirm)
            it.confirmBtn.setOnClickListener(clickHandler)

            // The keys match those written in newInstance; a missing string becomes empty, and a
            // missing provider code reads as 0, the default of Bundle.getInt.
            arguments.let { bundle ->
                completionViewModel.initialize(
                    bundle.getString("accountEmail") ?: "",
                    bundle.getString("tpaEmail") ?: "",
                    bundle.getInt("currentProviderCode"))
            }
        }

        /* Hide back button */
        navigationController?.setBackButtonVisibility(View.INVISIBLE)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropped so the fragment keeps no reference to destroyed views; no observers were
        // registered here, so nothing else needs undoing.
        binding = null
    }

    companion object {
        /**
         * 마이그레이션 완료 화면 인스턴스 생성
         * @param emailAccountID 아레나 계정 이메일
         * @param tpaEmail 연동 계정 이메일
         * @param currentProviderCode 현재 로그인 제공자 코드
         * @return 생성된 NUIArenaAccountMigrationCompletionFragment 인스턴스
         */
        fun newInstance(emailAccountID: String, tpaEmail: String, currentProviderCode: Int): NUIArenaAccountMigrationCompletionFragment {
            val fragment = NUIArenaAccountMigrationCompletionFragment()
            val args = Bundle()
            // These three keys must stay in step with the reads in onViewCreated, or the view
            // model gets empty strings or 0.
            args.putString("accountEmail", emailAccountID)
            args.putString("tpaEmail", tpaEmail)
            args.putInt("currentProviderCode", currentProviderCode)
            fragment.arguments = args
            return fragment
        }
    }
}
