/*
 * Builds the app bar from a fixed layout holding a toolbar, an image view and a linear progress
 * indicator, then sets its title and navigation icon from XML attributes. A home-type bar shows a
 * menu icon and gets no click handler. Any other bar shows a close or back icon, and tapping it
 * finishes the host activity. The progress and loading methods post their work to the main looper,
 * so they may be called from any thread; the views update on a later main-thread turn.
 */
package io.lorralor.sdk.common.custom.widget

import android.app.Activity
import android.content.Context
import android.content.res.TypedArray
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.progressindicator.BaseProgressIndicator
import com.google.android.material.progressindicator.LinearProgressIndicator
import io.lorralor.sdk.common.R
import io.lorralor.sdk.common.util.Util

class MTKNavigationBarLayout(context : Context, attrs: AttributeSet?) : AppBarLayout(context, attrs) {
    var toolbar: MaterialToolbar? = null
    var imageView: ImageView? = null
    var loadingIndicator: LinearProgressIndicator? = null
    /**
     * Read from XML in init; it decides both the icon and whether the finish-on-tap listener gets
     * attached.
     */
    private var isHomeType = false

    init {
        inflate(context, R.layout.mtk_navigation_appbar_layout, this)
        toolbar = findViewById(R.id.toolbar_internal)
        imageView = findViewById(R.id.toolbar_image_view)
        toolbar?.setTitleTextColor(resources.getColor(R.color.baseTextColor))
        loadingIndicator = findViewById(R.id.loading_indicator)

        // Without attributes the toolbar has no title and no navigation icon, but it still gets
        // the finish listener.
        attrs?.let {
            val attributes: TypedArray = context.obtainStyledAttributes(attrs, R.styleable.MTKNavigationBarLayout,0,0)
            val title = attributes.getText(R.styleable.MTKNavigationBarLayout_mtk_nav_title)
            // The default 1 means the close icon; any other value gives the back arrow. Both are
            // overridden when the home flag is set.
            val iconType = attributes.getInt(R.styleable.MTKNavigationBarLayout_mtk_nav_icon_type,1)
            val isHome = attributes.getBoolean(R.styleable.MTKNavigationBarLayout_mtk_nav_type_home, false)
            toolbar?.title = title
            isHomeType = isHome


            if(isHomeType){
                toolbar?.navigationIcon = context.getDrawable(R.drawable.ic_baseline_menu_24)
            } else{
                if(iconType == 1){
                    toolbar?.navigationIcon = context.getDrawable(R.drawable.ic_baseline_close_24)
                }
                else {
                    toolbar?.navigationIcon = context.getDrawable(R.drawable.ic_baseline_arrow_back_24)
                }
            }


            toolbar?.setNavigationIconTint(resources.getColor(R.color.base2TextColor))
            attributes.recycle()
        }

        // The listener casts the context to Activity, so a non-home bar must sit in a view tree
        // whose context is an Activity.
        if(!isHomeType) {
            toolbar?.setNavigationOnClickListener { view ->
                Util.addHaptic(view)
                (context as Activity).finish()
            }
        }
    }

    /**
     * Only the flag changes; the icon and the click listener chosen in init stay as they were.
     */
    fun setHomeType(isHome: Boolean) {
        isHomeType = isHome

    }

    /**
     * Any value other than "close" shows the back arrow.
     */
    fun setNavigationIcon(navType: String) {
        if (navType == "close") {
            toolbar?.navigationIcon = context.getDrawable(R.drawable.ic_baseline_close_24)
        }
        else{
            toolbar?.navigationIcon = context.getDrawable(R.drawable.ic_baseline_arrow_back_24)
        }
    }

    /**
     * When the context is an AppCompatActivity, the action bar's own title is turned off so only
     * the toolbar title is shown; otherwise only the toolbar title is set.
     */
    fun setTitleText(textId: Int) {
        // 기본 타이틀 삭제
        val activity = context as? AppCompatActivity
        activity?.supportActionBar?.setDisplayShowTitleEnabled(false)
        toolbar?.title = resources.getString(textId)

    }

    fun setTitleText(titleText: String?) {
        val activity = context as? AppCompatActivity
        activity?.supportActionBar?.setDisplayShowTitleEnabled(false);
        toolbar?.title = titleText
    }

    /**
     * A progress of 0 hides the bar. For example, 40 makes it visible and determinate and sets it
     * to 40.
     */
    fun setProgressIndicatorProgress(progress: Int){
        Handler(Looper.getMainLooper()).post {
            if (progress == 0) {
                loadingIndicator?.visibility = GONE
            } else {
                loadingIndicator?.visibility = VISIBLE
                loadingIndicator?.isIndeterminate = false
                // SHOW_NONE makes the bar appear without the grow-in animation.
                loadingIndicator?.showAnimationBehavior = BaseProgressIndicator.SHOW_NONE
                // Animated progress needs API 24 (N); older devices jump straight to the value.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    loadingIndicator?.setProgress(progress, true)
                }
                else {
                    loadingIndicator?.setProgress(progress);
                }

            }
        }
    }

    /**
     * Shows the bar with an inward animation. Whether it spins or fills depends on the last
     * setProgressIndicatorProgress call, since this method doesn't reset isIndeterminate.
     */
    fun showLoadingOnNavigationBar(){
        Handler(Looper.getMainLooper()).post {
            loadingIndicator?.visibility = VISIBLE;
            loadingIndicator?.showAnimationBehavior = BaseProgressIndicator.SHOW_INWARD
            loadingIndicator?.show();
        }
    }

    /**
     * GONE takes effect at once, before hide() runs.
     */
    fun hideLoadingOnNavigationBar() {
        Handler(Looper.getMainLooper()).post {
            loadingIndicator?.visibility = GONE;
            loadingIndicator?.hide();
        }
    }

}
