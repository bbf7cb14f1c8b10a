package com.welbenia.utils

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkRequest
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import com.welbenia.analytic.AnalyticManager
import com.welbenia.dynacare.ErrorActivity
import com.welbenia.dynacare.R
import com.welbenia.flash.FlashClient
import com.welbenia.oauth.UserCarrier
import org.koin.android.ext.android.inject

/**
 * Base of every activity: the shared toolbar (view_toolbar), the progress overlay (view_progress),
 * and, in activity_main, the bottom navigation and the add-record FAB.
 *
 * Layouts include these views or not, so each is looked up when needed and every member does
 * nothing when its view is absent.
 *
 * The toolbar is the support action bar, so its Up arrow reaches onOptionsItemSelected with
 * android.R.id.home and then onSupportNavigateUp. Its modes:
 * - main icon: the logo only;
 * - main: the title only;
 * - back button: the Up arrow and the title;
 * - records: the Up arrow, the title and the Save button;
 * - profile: the Up arrow, the title and an Edit button that reads Save in edit mode;
 * - lab results: the title with the PDF list icon as navigation icon (tap: NavClickListener) and
 *   the search icon (tap: SearchClickListener); in search mode no navigation icon, and the search
 *   icon becomes a close icon.
 *
 * While an activity is in front it listens to the network: losing every network opens the
 * no-internet page.
 */
abstract class BaseActivity : AppCompatActivity() {

    /**
     * Injected lazily, on first use.
     */
    val analytic: AnalyticManager by inject()

    private var saveEditListener: SaveEditClickListener? = null
    private var searchListener: SearchClickListener? = null
    private var navListener: NavClickListener? = null

    /** True while the lab results mode has replaced the toolbar's navigation click. */
    private var isNavReplaced = false

    /**
     * Only a lost network is acted on; reconnecting does nothing here.
     */
    private val connectivityCallback = ConnectivityCallback(object : ConnectivityListener {
        override fun onConnected() {
        }

        override fun onDisconnected() {
            navErrorPageWithCode(ErrorActivity.NO_INRNET)
        }
    })

    /**
     * Looked up each time rather than cached, so these follow setContentView and are null in
     * layouts without the view.
     */
    private val toolbar: Toolbar?
        get() = findViewById(R.id.main_toolbar)
    private val toolbarTitle: TextView?
        get() = findViewById(R.id.toolbar_title)
    private val toolbarLogo: ImageView?
        get() = findViewById(R.id.toolbar_logo)
    private val toolbarSaveButton: TextView?
        get() = findViewById(R.id.toolbar_save_btn)
    private val toolbarSearchButton: ImageView?
        get() = findViewById(R.id.toolbar_search_btn)
    private val progressOverlay: View?
        get() = findViewById(R.id.progress_overlay)
    private val bottomNavigation: View?
        get() = findViewById(R.id.bottom_navigation_view)
    private val bottomNavigationBorder: View?
        get() = findViewById(R.id.bottom_navigation_top_border)
    private val fab: View?
        get() = findViewById(R.id.fab_btn)

    override fun onContentChanged() {
        super.onContentChanged()
        // Layouts without this toolbar keep the window's default action bar.
        val toolbar = toolbar ?: return
        setSupportActionBar(toolbar)
        // The title goes into toolbar_title, not into the action bar's own title.
        supportActionBar?.setDisplayShowTitleEnabled(false)
        // The listeners are read at click time, so they may be set after the content view.
        toolbarSaveButton?.setOnClickListener { saveEditListener?.onSaveEditClicked() }
        toolbarSearchButton?.setOnClickListener { searchListener?.onSearchClicked() }
    }

    override fun onResume() {
        super.onResume()
        // Paired with the unregister in onPause, so the network is watched only while this
        // activity is in front.
        connectivityManager().registerNetworkCallback(NetworkRequest.Builder().build(), connectivityCallback)
    }

    override fun onPause() {
        super.onPause()
        connectivityManager().unregisterNetworkCallback(connectivityCallback)
        // Reset after unregistering, so the next onResume registers it afresh.
        connectivityCallback.reset()
    }

    private fun connectivityManager() = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    fun setToolBarVisibility(visible: Boolean) {
        toolbar?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun setupMainIconToolbar() {
        showToolbarParts(null, up = false, save = false, search = false, logo = true)
    }

    fun setupMainToolbar(title: String) {
        showToolbarParts(title, up = false, save = false, search = false, logo = false)
    }

    fun setupBackBtnToolbar(title: String) {
        showToolbarParts(title, up = true, save = false, search = false, logo = false)
    }

    /**
     * The Save button keeps the state the form gave it with [setSaveButtonStatus].
     */
    fun setupRecordsToolbar(title: String) {
        showToolbarParts(title, up = true, save = true, search = false, logo = false)
        // Save text only; whether it is enabled is left to setSaveButtonStatus.
        toolbarSaveButton?.text = flashString(R.string.toolbar_save)
    }

    fun setupProfileToolbar(title: String, isEditMode: Boolean) {
        showToolbarParts(title, up = true, save = true, search = false, logo = false)
        toolbarSaveButton?.text = flashString(if (isEditMode) R.string.toolbar_save else R.string.toolbar_edit)
        // In the profile mode, Save or Edit is always enabled.
        setSaveButtonStatus(true)
    }

    fun setupLabResultsToolbar(title: String, isSearch: Boolean) {
        showToolbarParts(title, up = false, save = false, search = true, logo = false)
        toolbarSearchButton?.setImageResource(if (isSearch) R.drawable.ic_toolbar_close else R.drawable.ic_toolbar_search)
        // In search mode the navigation icon stays cleared by showToolbarParts.
        if (!isSearch) {
            val toolbar = toolbar ?: return
            toolbar.navigationIcon = ContextCompat.getDrawable(this, R.drawable.ic_toolbar_pdf_list)
            toolbar.setNavigationOnClickListener { navListener?.onNavClicked() }
            // Marks the Up click as replaced, so the next other mode builds the action bar again.
            isNavReplaced = true
        }
    }

    fun setSaveEditListener(listener: SaveEditClickListener) {
        saveEditListener = listener
    }

    fun setSearchListener(listener: SearchClickListener) {
        searchListener = listener
    }

    fun setToolbarNavListener(listener: NavClickListener) {
        navListener = listener
    }

    /**
     * Enables or disables the toolbar Save button; a disabled one is dimmed.
     */
    fun setSaveButtonStatus(isActive: Boolean) {
        val button = toolbarSaveButton ?: return
        button.isEnabled = isActive
        // Dimmed to 40% when disabled.
        button.alpha = if (isActive) 1f else DISABLED_ALPHA
    }

    fun setFabVisibility(visible: Boolean) {
        fab?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * Slides the bottom navigation back in.
     */
    fun animateBottomNavUp() {
        bottomNavigation?.animate()?.translationY(0f)?.setDuration(BOTTOM_NAV_ANIM_DURATION)?.start()
        bottomNavigationBorder?.animate()?.translationY(0f)?.setDuration(BOTTOM_NAV_ANIM_DURATION)?.start()
    }

    /**
     * Slides the bottom navigation out below the screen edge.
     */
    fun animateBottomNavDown() {
        val navigation = bottomNavigation ?: return
        // Moves it down by its own height plus the border's. For example, 56 px plus 1 px gives 57
        // px, so both leave the screen together.
        val distance = navigation.height.toFloat() + (bottomNavigationBorder?.height ?: 0)
        navigation.animate().translationY(distance).setDuration(BOTTOM_NAV_ANIM_DURATION).start()
        bottomNavigationBorder?.animate()?.translationY(distance)?.setDuration(BOTTOM_NAV_ANIM_DURATION)?.start()
    }

    open fun showProgressBar() {
        progressOverlay?.visibility = View.VISIBLE
    }

    open fun hideProgressBar() {
        progressOverlay?.visibility = View.GONE
    }

    /**
     * Same as BaseFragment.navErrorPageWithCode: opens the error page for [code] unless one is
     * already showing.
     */
    fun navErrorPageWithCode(code: Int, userCarrier: UserCarrier? = null) {
        // The flag is set before the activity starts, so a second call in the meantime opens
        // nothing.
        if (ErrorActivity.isShowing) return
        ErrorActivity.isShowing = true
        val intent = Intent(this, ErrorActivity::class.java)
        intent.putExtra("error_screen_key", code)
        if (userCarrier != null) {
            // Sent only when given, so the error page finds no carrier under this key otherwise.
            intent.putExtra("user_carrier_key", userCarrier)
        }
        startActivity(intent)
    }

    open fun showInternalError() {
        // Hidden first so the overlay is not left on screen behind the error page.
        hideProgressBar()
        navErrorPageWithCode(ErrorActivity.INTERNAL_ERROR)
    }

    /**
     * True when a network is connected.
     */
    fun checkConnectivtiy(): Boolean = Utils.hasNetwork(this) == true

    fun hideKeyboard() {
        val manager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // With nothing focused, the decor view's window token is used.
        val view = currentFocus ?: window.decorView
        manager.hideSoftInputFromWindow(view.windowToken, 0)
    }

    private fun showToolbarParts(title: String?, up: Boolean, save: Boolean, search: Boolean, logo: Boolean) {
        val toolbar = toolbar ?: return
        toolbar.visibility = View.VISIBLE
        // Runs only after lab results mode, so other mode switches keep the current action bar.
        if (isNavReplaced) {
            // A new action bar puts back the Up dispatch the lab results mode replaced.
            toolbar.navigationIcon = null
            setSupportActionBar(toolbar)
            supportActionBar?.setDisplayShowTitleEnabled(false)
            isNavReplaced = false
        }
        // Set on every mode, since the previous mode may have turned Up on.
        supportActionBar?.setDisplayHomeAsUpEnabled(up)
        toolbarTitle?.text = title ?: ""
        toolbarTitle?.visibility = if (title != null) View.VISIBLE else View.GONE
        toolbarLogo?.visibility = if (logo) View.VISIBLE else View.GONE
        toolbarSaveButton?.visibility = if (save) View.VISIBLE else View.GONE
        toolbarSearchButton?.visibility = if (search) View.VISIBLE else View.GONE
        // A hidden Save is also disabled, so it is not still enabled when the next mode shows it.
        if (!save) setSaveButtonStatus(false)
    }

    /**
     * Falls back to the app resource when Flash has no string for its key.
     */
    private fun flashString(id: Int): String = FlashClient.getString(getString(id)) ?: getString(id)

    companion object {
        // In milliseconds, shared by the slide up and the slide down.
        private const val BOTTOM_NAV_ANIM_DURATION = 250L
        private const val DISABLED_ALPHA = 0.4f
    }
}
