/*
 * Shows the user's account header and routes taps to profile, contact, settings, FAQ, terms and
 * logout. onViewCreated builds the presenter with this fragment as its view and shows the progress
 * bar. onResume subscribes the presenter and onStop unsubscribes it. setUserData fills the header,
 * stores the user model that the contact and settings taps read, and hides the progress bar.
 * Logout removes the stored token, restarts Koin and starts the login flow in a fresh task.
 */
package com.welbenia.dynacare.account

import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.navigation.fragment.findNavController
import com.welbenia.dynacare.R
import com.welbenia.dynacare.login.LoginFlowActivity
import com.welbenia.utils.AnalyticEventType
import com.welbenia.utils.BaseFragment
import com.welbenia.utils.MainApplication
import com.welbenia.utils.SingleClickListener
import com.welbenia.utils.Utils
import kotlinx.android.synthetic.main.fragment_account.view.*
import org.koin.android.ext.android.inject

class AccountFragment : BaseFragment(), AccountContract.View {

    /**
     * Created in onViewCreated, which runs before onResume and onStop use it.
     */
    private lateinit var presenter: AccountContract.Presenter
    /**
     * Stays uninitialized until setUserData runs, so every reader checks isInitialized first.
     */
    private lateinit var userModel: UserModel
    /**
     * Injected through Koin; holds the token and the touch ID flag that logout removes.
     */
    private val pref: SharedPreferences by inject()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Each time this view is created, one navigation event for the profile tab is logged.
        analyticManager.trackAnalyticsEvent(AnalyticEventType.SELECT_EVENT, "Navigation",  "nav_profile")
        return inflater.inflate(R.layout.fragment_account, container, false)
    }

    override fun getPageStringKey() = "account"

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A new presenter is built, with this fragment as its view, every time the view is
        // recreated.
        presenter = AccountPresenter(this)
        // Stays visible until setUserData hides it.
        showProgressBar()

        this.view!!.account_profile_button.setOnClickListener(object: SingleClickListener(){
            override fun onClickChecked(v: View) {
                analyticManager.trackAnalyticsEvent(AnalyticEventType.SELECT_EVENT, " My Account",  "account_myprofile")
                findNavController().navigate(R.id.action_navigation_account_to_profileFragment)
            }
        })

        this.view!!.account_contact_button.setOnClickListener(object: SingleClickListener(){
            override fun onClickChecked(v: View) {
                analyticManager.trackAnalyticsEvent(AnalyticEventType.SELECT_EVENT, " My Account",  "account_contactus")
                val bundle = Bundle()
                // userModel is set only in setUserData; before the profile data arrives the form
                // opens without it.
                if (::userModel.isInitialized) bundle.putParcelable("contactData", userModel)
                findNavController().navigate(R.id.action_navigation_account_to_contactUsFragment, bundle)
            }
        })

        this.view!!.account_settings_button.setOnClickListener(object: SingleClickListener(){
            override fun onClickChecked(v: View) {
                // Settings wait for the profile data, which tells whether the user is corporate.
                if (!::userModel.isInitialized) return
                // A user counts as corporate when either ID has non-whitespace text. For example,
                // employeeId null and employerId "E7" gives true, while both blank gives false.
                val isCorporate = !userModel.employeeId.isNullOrBlank() || !userModel.employerId.isNullOrBlank()
                val bundle = Bundle()
                bundle.putBoolean("isCorporate", isCorporate)
                analyticManager.trackAnalyticsEvent(AnalyticEventType.SELECT_EVENT, " My Account",  "account_settings")
                findNavController().navigate(R.id.action_navigation_account_to_settingFragment, bundle)
            }
        })

        this.view!!.account_faq_button.setOnClickListener(object: SingleClickListener(){
            override fun onClickChecked(v: View) {
                analyticManager.trackAnalyticsEvent(AnalyticEventType.SELECT_EVENT, " My Account",  "account_faqs")
                findNavController().navigate(R.id.action_navigation_account_to_faqFragment)
            }
        })

        this.view!!.account_terms_button.setOnClickListener(object: SingleClickListener(){
            override fun onClickChecked(v: View) {
                analyticManager.trackAnalyticsEvent(AnalyticEventType.SELECT_EVENT, " My Account",  "account_terms")
                findNavController().navigate(R.id.action_navigation_account_to_termsFragment)
            }
        })

        this.view!!.account_logout_button.setOnClickListener {
            performLogout()
        }

    }

    override fun onResume() {
        super.onResume()
        // Subscribing on each resume and unsubscribing on each stop pairs every subscription with
        // one release.
        presenter.subscribe()
    }

    override fun onStop() {
        super.onStop()
        presenter.unsubscribe()
    }

    override fun showDialog() {
        analyticManager.trackAnalyticsEvent(AnalyticEventType.ERROR_EVENT, "Error Event",  "we failed to get api result")
    }

    override fun setUserData(data: ProfileModel){
        userModel = data.userModel
        // Fills the name template with the first, middle and last names in that order.
        view!!.account_header_layout.account_header_name.text = getString(R.string.my_account_name_string, userModel.firstName, userModel.middleName, userModel.lastName)
        view!!.account_header_layout.account_header_email_text.text = userModel.email

        // A null membership makes the safe call yield null, so the expiry row is hidden just as it
        // is for an empty date.
        if(data.membership?.expiryDate.isNullOrEmpty()){
            view!!.account_header_layout.account_header_expiry.visibility = View.GONE
            view!!.account_header_layout.account_header_expiry_text.visibility = View.GONE
        }else{
            view!!.account_header_layout.account_header_expiry.visibility = View.VISIBLE
            view!!.account_header_layout.account_header_expiry_text.visibility = View.VISIBLE
            view!!.account_header_layout.account_header_expiry_text.text = Utils.formatDateToUiUse(data.membership?.expiryDate)
        }

        view!!.account_header_layout.account_header_pin_text.text = userModel.PIN

        // The picture is a Base64 string; if decoding returns null, the photo view keeps whatever
        // image it already had.
        if(!userModel.picture.isNullOrEmpty()) {
            val bitmap = Utils.fromBase64ToBitmap(userModel.picture, view!!.account_header_photo)
            if(bitmap != null){
                view!!.account_header_photo.setImageBitmap(bitmap)
            }
        }
        hideProgressBar()
    }

    private fun performLogout(){
        val intent = Intent(context, LoginFlowActivity::class.java)
        // NEW_TASK with CLEAR_TASK starts the login activity as the root of a new task and
        // finishes the existing activities, so Back cannot return to this screen.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NO_ANIMATION
        pref.edit().remove("token_pref_key").apply()
        // The touch ID flag is removed only when it is true; a false or absent flag is left in
        // place.
        if(pref.getBoolean("is_touch_id_enabled", false)){
            pref.edit().remove("is_touch_id_enabled").apply()
        }
        // Koin is restarted before the login activity starts. The cast throws if the application
        // is not a MainApplication.
        activity!!.application.let {
            (it as MainApplication).restartKoin()
        }
        startActivity(intent)
    }
}
