/*
 * Shows the account settings screen: a header filled from the presenter's user and membership
 * data, three buttons that log an analytics select event and then navigate to the password,
 * security question and email screens, and switches for biometric login and Google Fit.
 * onViewCreated creates a SettingsPresenter bound to this fragment, and the presenter answers
 * through updateSwitch, updateGoogleFitToggle and showDialog. Turning biometric login off asks for
 * confirmation first. On each resume the presenter re-checks the biometric switch and the Google
 * Fit switch is reset from the current grant state.
 */
package com.welbenia.dynacare.account.settings

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.SharedPreferences
import android.os.Bundle
import androidx.core.content.ContextCompat
import androidx.appcompat.widget.SwitchCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.navigation.fragment.findNavController

import com.welbenia.dynacare.R
import com.welbenia.flash.FlashButton
import com.welbenia.flash.FlashClient
import com.welbenia.flash.FlashTextView
import com.welbenia.utils.AnalyticEventType
import com.welbenia.utils.BaseFragment
import com.welbenia.utils.SingleClickListener
import com.welbenia.utils.Utils

import de.hdodenhof.circleimageview.CircleImageView

import org.koin.android.ext.android.inject

class SettingsFragment : BaseFragment(), SettingsContract.View {
    override fun getPageStringKey(): String {
        return "profile_setting"
    }

    private val pref: SharedPreferences by inject()
    /**
     * Assigned in onViewCreated; setData, every listener and onResume use it, so it must be set
     * before any of them runs.
     */
    private lateinit var presenter: SettingsContract.Presenter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_settings_main, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The presenter is created before setData because setData reads the user and membership
        // data from it.
        presenter = SettingsPresenter(this)
        setData()

        view.findViewById<FlashButton>(R.id.account_my_password).setOnClickListener(object : SingleClickListener() {
            override fun onClickChecked(v: View) {
                analyticManager.trackAnalyticsEvent(AnalyticEventType.SELECT_EVENT, " My Account", "account_settings_changepassword")
                findNavController().navigate(R.id.action_navigation_settingFragment_to_newPassword)
            }
        })
        view.findViewById<FlashButton>(R.id.account_security_question_button).setOnClickListener(object : SingleClickListener() {
            override fun onClickChecked(v: View) {
                analyticManager.trackAnalyticsEvent(AnalyticEventType.SELECT_EVENT, " My Account", "account_settings_changesecurityquestion")
                findNavController().navigate(R.id.action_settingFragment_to_newSecurityQuestionsFragment)
            }
        })
        // A plain click listener on a SwitchCompat runs after the switch has toggled, so isChecked
        // already holds the state the user just chose.
        view.findViewById<SwitchCompat>(R.id.account_touch_id_switch).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val bio = getView()!!.findViewById<SwitchCompat>(R.id.account_touch_id_switch)
                // Switched on means biometrics are enabled at once. Switched off opens a dialog
                // instead. Each label passes the resource text to FlashClient.getString and falls
                // back to that same text when the lookup returns null. "Keep" puts the switch back
                // on through updateSwitch(true). The positive button tells the presenter to
                // disable biometrics.
                if (bio.isChecked) {
                    presenter.onBioControl(true)
                } else {
                    // Ask for confirmation before turning biometric login off
                    val dialog = AlertDialog.Builder(context!!).setTitle(FlashClient.getString(resources.getString(R.string.settings_touchid_title)) ?: resources.getString(R.string.settings_touchid_title))
                            .setMessage(FlashClient.getString(resources.getString(R.string.settings_disabletouchid)) ?: resources.getString(R.string.settings_disabletouchid))
                            .setNegativeButton(FlashClient.getString(resources.getString(R.string.settings_keeptouchid)) ?: resources.getString(R.string.settings_keeptouchid), { dialogInterface: DialogInterface, i: Int -> updateSwitch(true) })
                            .setPositiveButton(android.R.string.yes, { dialog, which ->
                                presenter.onBioControl(false)
                            })
                            .show()
                    // getButton returns the dialog's buttons only after show(), so the colour is
                    // set after the dialog is built and shown.
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(context!!, R.color.turquoise_blue_two))
                    // The dialog cannot be cancelled, so the user must pick a button. Without
                    // this, dismissing it would leave the switch off while the presenter never
                    // heard of the change.
                    dialog.setCancelable(false)
                }

            }
        })

        view.findViewById<SwitchCompat>(R.id.google_fit_toggle).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Passes the host activity and the switch's new checked state. activity!! throws
                // if the fragment is not attached.
                presenter.onGoogleFitToggle(activity!!, getView()!!.findViewById<SwitchCompat>(R.id.google_fit_toggle).isChecked)
            }

        })

        view.findViewById<FlashButton>(R.id.account_my_email).setOnClickListener(object : SingleClickListener() {
            override fun onClickChecked(v: View) {
                analyticManager.trackAnalyticsEvent(AnalyticEventType.SELECT_EVENT, " My Account", "account_settings_changeemail")
                val bundle = Bundle()
                // Forwards the isCorporate flag to the email screen. If the fragment has no
                // arguments, the !! throws. If arguments exist but lack the key, the flag is
                // false.
                bundle.putBoolean("isCorporate", arguments?.getBoolean("isCorporate")!!)
                findNavController().navigate(R.id.action_settingFragment_to_newEmailFragment, bundle)
            }
        })

    }

    /**
     * Setting isChecked in code does not call the switch's OnClickListener, so the presenter can
     * change the switch without reopening the confirmation dialog.
     */
    override fun updateSwitch(isSwitched: Boolean) {
        view!!.findViewById<SwitchCompat>(R.id.account_touch_id_switch).isChecked = isSwitched
    }
    override fun updateGoogleFitToggle(isSwitched: Boolean) {
        view!!.findViewById<SwitchCompat>(R.id.google_fit_toggle).isChecked = isSwitched
    }
    /**
     * Refreshes both switches every time the screen returns to the foreground. The Google Fit
     * switch is set straight from Utils.isGoogleFitGranted, not from the presenter.
     */
    override fun onResume() {
        super.onResume()
        presenter.checkSwitchStatus()
        val isGoogleFitGranted = Utils.isGoogleFitGranted(activity!!.applicationContext!!)
        view!!.findViewById<SwitchCompat>(R.id.google_fit_toggle).isChecked = isGoogleFitGranted

    }
    /**
     * Either user or membership may be null. The safe calls then pass nulls to the text views and
     * to the name string.
     */
    private fun setData() {
        val user = presenter.provideData()
        val membership = presenter.getMembershipData()

        view!!.findViewById<View>(R.id.settings_header_layout).findViewById<TextView>(R.id.account_header_name).visibility = View.VISIBLE
        view!!.findViewById<View>(R.id.settings_header_layout).findViewById<TextView>(R.id.account_header_name).text = getString(R.string.my_account_name_string, user?.firstName, user?.middleName, user?.lastName)
        view!!.findViewById<View>(R.id.settings_header_layout).findViewById<TextView>(R.id.account_header_email_text).text = user?.email
        view!!.findViewById<View>(R.id.settings_header_layout).findViewById<TextView>(R.id.account_header_pin_text).text = user?.PIN
        view!!.findViewById<View>(R.id.settings_header_layout).findViewById<FlashTextView>(R.id.account_header_email).visibility = View.VISIBLE
        view!!.findViewById<View>(R.id.settings_header_layout).findViewById<TextView>(R.id.account_header_email_text).visibility = View.VISIBLE
        view!!.findViewById<View>(R.id.settings_header_layout).findViewById<TextView>(R.id.account_header_email_text).text = user?.email
        // The expiry label and value appear only when membership and its expiryDate are both
        // non-null and non-empty. A null membership makes isNullOrEmpty true, so both views are
        // hidden.
        if(!membership?.expiryDate.isNullOrEmpty()) {
            view!!.findViewById<View>(R.id.settings_header_layout).findViewById<FlashTextView>(R.id.account_header_expiry).visibility = View.VISIBLE
            view!!.findViewById<View>(R.id.settings_header_layout).findViewById<TextView>(R.id.account_header_expiry_text).visibility = View.VISIBLE
            view!!.findViewById<View>(R.id.settings_header_layout).findViewById<TextView>(R.id.account_header_expiry_text).text = Utils.formatDateToUiUse(membership?.expiryDate)
        } else {
            view!!.findViewById<View>(R.id.settings_header_layout).findViewById<FlashTextView>(R.id.account_header_expiry).visibility = View.GONE
            view!!.findViewById<View>(R.id.settings_header_layout).findViewById<TextView>(R.id.account_header_expiry_text).visibility = View.GONE
        }
        // The photo is decoded only when picture holds text. If decoding returns null, the image
        // view keeps whatever it showed before.
        if (!user?.picture.isNullOrEmpty()) {
            // Decode after layout so the target view has its size
            view!!.findViewById<CircleImageView>(R.id.account_header_photo).post {
                val bitmap = Utils.fromBase64ToBitmap(user?.picture, view!!.findViewById<CircleImageView>(R.id.account_header_photo))
                if (bitmap != null) {
                    view!!.findViewById<CircleImageView>(R.id.account_header_photo).setImageBitmap(bitmap)
                }
            }
        }
    }

    /**
     * Only records an error analytics event; no dialog is shown here.
     */
    override fun showDialog() {
        analyticManager.trackAnalyticsEvent(AnalyticEventType.ERROR_EVENT, "Error Event", "we failed to get api result")
    }
}
