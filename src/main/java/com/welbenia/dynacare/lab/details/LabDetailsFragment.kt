/*
 * Shows one lab requisition's tests as swipeable pages, starting at the page that the id, loinCode
 * and optional obrId arguments select. The presenter supplies the tests and the doctor name to
 * LabDetailsAdapter. The adapter calls back here for watch-list changes, trend-history requests
 * and report downloads. Those results come back later as local broadcasts, which this fragment
 * passes to the presenter or to the share step. A swipe hint overlay appears after a delay unless
 * the user has turned it off.
 */
package com.welbenia.dynacare.lab.details

import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.viewpager.widget.ViewPager
import androidx.core.widget.TextViewCompat
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.navigation.fragment.findNavController

import com.welbenia.dynacare.R
import com.welbenia.dynacare.lab.LabContract
import com.welbenia.dynacare.lab.LabDataProvider
import com.welbenia.dynacare.lab.LabFunctions
import com.welbenia.dynacare.lab.LabHistory
import com.welbenia.dynacare.lab.Test
import com.welbenia.flash.FlashButton
import com.welbenia.flash.FlashTextView
import com.welbenia.utils.AnalyticEventType
import com.welbenia.utils.BaseActivity
import com.welbenia.utils.BaseFragment
import com.welbenia.utils.CoroutineManager
import com.welbenia.utils.Utils

import java.io.File
import java.util.Calendar

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import org.koin.standalone.inject

class LabDetailsFragment : BaseFragment(), LabContract.LabDetailsView, LabDetailsContract.AdapterCallback {

    private val pref: SharedPreferences by inject()
    private val coroutineManager: CoroutineManager by inject()

    private var adapter: LabDetailsAdapter? = null
    /**
     * Holds the test while the permission dialog is open, so that onRequestPermissionsResult can
     * resume its download.
     */
    private var lastClickedFir: Test? = null

    /**
     * Set in onViewCreated; the broadcast receiver checks isInitialized before using it.
     */
    lateinit var presenter: LabContract.LabDetailsPresenter
    /**
     * Preference key that becomes true when the user taps the "don't show" button;
     * getOverlayScreen then skips the overlay.
     */
    private val IS_SWIPE_OVERLAY_DONT_SHOW = "swipe_overlay_not_show"
    /**
     * Request code that onRequestPermissionsResult matches to know the result belongs to a report
     * download.
     */
    private val PERMISSIONS_REQUEST_READ_STORAGE = 223

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_viewpager,container,false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        getOverlayScreen()
        // The presenter is created before the receiver is registered and before any data is read
        // from it.
        presenter = LabDetailsPresenter(this)
        setupLabBroadCast()
        val id = arguments?.getString("id") ?: "";
        val loinCode = arguments?.getString("loinCode") ?: ""
        // Null only when there are no arguments at all; Bundle.getInt gives 0 if the key is
        // missing.
        val obrId = arguments?.getInt("obrId")
        // Both id and loinCode are needed to build the pages; otherwise the screen is left at
        // once.
        if (id.isNotEmpty() && loinCode.isNotEmpty()) {
              val listData = presenter.getAllTestsInLabResults(id)
            val drName = presenter.getDrNameByReq(id)
            adapter = LabDetailsAdapter(listData,this,drName)
            this.view!!.findViewById<ViewPager>(R.id.fragment_viewPager).adapter = adapter;
            // The presenter finds the starting page index in listData from loinCode and obrId.
            this.view!!.findViewById<ViewPager>(R.id.fragment_viewPager).currentItem = presenter.getIndexPositionByLoin(loinCode,listData,obrId)

            // The okay button hides the overlay only for now; the other button also stores the
            // flag so it never shows again.
            this.view!!.findViewById<FlashButton>(R.id.swipe_okay_btn).setOnClickListener {
                this.view!!.findViewById<View>(R.id.lab_swipe_overlay_screen).visibility = View.GONE;
            }
            this.view!!.findViewById<FlashTextView>(R.id.swipe_dnt_show_btn).setOnClickListener {
                this.view!!.findViewById<View>(R.id.lab_swipe_overlay_screen).visibility = View.GONE;
                pref.edit().putBoolean(IS_SWIPE_OVERLAY_DONT_SHOW, true).apply()
            }
        }else{
            adapter = null
            findNavController().navigateUp()
        }
    }


    // Shows the swipe hint overlay after a short delay unless the user chose not to see it again
    private fun getOverlayScreen() {
        if (!pref.getBoolean(IS_SWIPE_OVERLAY_DONT_SHOW, false)) {
            // Runs on uiScope; onPause and onDestroy call coroutineManager.cancel(), and the view
            // is only touched after the 2000 ms delay.
            coroutineManager.uiScope.launch {
                delay(2000)
                this@LabDetailsFragment.view!!.findViewById<View>(R.id.lab_swipe_overlay_screen).visibility = View.VISIBLE

                // Uniform auto-size ranges in dip with a step of 1: headers 6–17, bodies 5–18, and
                // the button 5–16.
                TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(this@LabDetailsFragment.view!!.findViewById<FlashTextView>(R.id.labswipe_headerfirst), 6, 17, 1, TypedValue.COMPLEX_UNIT_DIP)
                TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(this@LabDetailsFragment.view!!.findViewById<FlashTextView>(R.id.labswipe_bodyfirst), 5, 18, 1, TypedValue.COMPLEX_UNIT_DIP)

                TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(this@LabDetailsFragment.view!!.findViewById<FlashTextView>(R.id.labswipe_headresecond), 6, 17, 1, TypedValue.COMPLEX_UNIT_DIP)
                TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(this@LabDetailsFragment.view!!.findViewById<FlashTextView>(R.id.labswipe_bodysecond), 5, 18, 1, TypedValue.COMPLEX_UNIT_DIP)


                TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(this@LabDetailsFragment.view!!.findViewById<FlashTextView>(R.id.swipe_dnt_show_btn), 5, 16, 1, TypedValue.COMPLEX_UNIT_DIP)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        (activity as BaseActivity).animateBottomNavDown()
    }

    override fun onPause() {
        super.onPause()
        coroutineManager.cancel()
    }

    override fun onDestroy() {
        super.onDestroy()
        coroutineManager.cancel()
        // The first entry of externalMediaDirs is the same folder that shareFile reads the PDF
        // from.
        val path = context!!.externalMediaDirs[0].path
        Utils.cleanPdfs(path)
        // The adapter is null if the fragment navigated up for missing arguments.
        adapter?.resetViewState()
    }

    override fun closeClick() {
        findNavController().navigateUp()
    }

    override fun addOnWatchList(loinCode: String) {
        presenter.addToWatchList(loinCode)
    }

    override fun deleteFromWatchList(loinCode: String) {
        presenter.deleteFromWatchList(loinCode)
    }

    override fun getLabHistoryData(loinCode: String, period: Int, pos: Int) {
        // ALL sends empty start and end dates. Any other period builds a window that ends today.
        // For example, MONTH_3 gives a start date three months before the end date. A period value
        // with no match falls back to one month.
        if(period == LabFunctions.TrendChartPeriod.ALL.mode){
            presenter.getLabHistory(loinCode, "", "",pos)
        }else {
            val calendar = Calendar.getInstance()
            // The end date is captured before calendar.add changes the same Calendar instance.
            val endDate = Utils.calendarToQueryParam(calendar)
            if (period == LabFunctions.TrendChartPeriod.MONTH_1.mode)
                calendar.add(Calendar.MONTH, -1)
            else if (period == LabFunctions.TrendChartPeriod.MONTH_3.mode)
                calendar.add(Calendar.MONTH, -3)
            else if (period == LabFunctions.TrendChartPeriod.MONTH_6.mode)
                calendar.add(Calendar.MONTH, -6)
            else if (period == LabFunctions.TrendChartPeriod.YEAR_1.mode)
                calendar.add(Calendar.YEAR, -1)
            else
                calendar.add(Calendar.MONTH, -1)
            val startDate = Utils.calendarToQueryParam(calendar)
            presenter.getLabHistory(loinCode, startDate, endDate,pos)
        }
    }

    override fun getPageStringKey(): String {
        return "lab_detail"
    }

    override fun updateLabHistory(loinCode: String, data: LabHistory?, pos: Int) {
        if(isAdded)
            // The response is drawn on the page view tagged with its request position, so it
            // reaches the page that asked for it. The isAdded check covers replies that arrive
            // after the fragment is detached.
            adapter?.updateLabHistory(loinCode, data , view!!.findViewById<ViewPager>(R.id.fragment_viewPager).findViewWithTag("labDetailsAdapter#$pos"))
    }

    override fun showDialog() {
        // API failures are only tracked as an analytics error event; no dialog is shown from this
        // method.
        analyticManager.trackAnalyticsEvent(AnalyticEventType.ERROR_EVENT,"Error Event","we failed to get api result")
    }

    private fun setupLabBroadCast() {
        br = object : BroadcastReceiver() {
            override fun onReceive(contxt: Context, intent: Intent?) {
                // The receiver ignores broadcasts while the fragment is not added or before the
                // presenter exists.
                if(this@LabDetailsFragment.isAdded && this@LabDetailsFragment::presenter.isInitialized) {
                    if (intent?.action == LabDataProvider.LAB_HISTORY_ACTION) {
                        // Missing extras default to an empty loinCode and position 0.
                        this@LabDetailsFragment.presenter.onLabHistoryNotified(intent?.extras?.getString("loinCode") ?: "", intent?.extras?.getInt("indexPos") ?: 0)
                    } else if (intent?.action == LabDataProvider.FIR_RESULT_ACTION) {
                        // Ends the progress indicator that downloadFir started, then shares the
                        // saved file.
                        hideProgressBar()
                        shareFile(intent?.extras?.getString("fileName") ?: "")
                    }
                }
            }
        }

        // One IntentFilter carries both actions, so a single receiver handles history and report
        // results.
        LocalBroadcastManager.getInstance(context!!).registerReceiver(br, IntentFilter(LabDataProvider.LAB_HISTORY_ACTION).apply { this.addAction(LabDataProvider.FIR_RESULT_ACTION) })
    }

    private fun shareFile(fileName: String){
        try {
            // An empty name means no file was produced, so nothing is shared.
            if(fileName.isEmpty()) return
            val path = context!!.externalMediaDirs[0].path
            val fullFileName ="$fileName.pdf"
            val newFile = File(path, fullFileName)
            val uri: Uri? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                FileProvider.getUriForFile(activity as BaseActivity, activity!!.packageName + ".fileprovider", newFile)
            } else {
                Uri.fromFile(newFile)
            }
            // The send intent is started only if the PDF exists, with read permission granted to
            // the receiving app.
            if(newFile.exists()){
                val intent = Intent()
                intent.action = Intent.ACTION_SEND
                intent.type = "application/pdf"
                intent.putExtra(Intent.EXTRA_STREAM, uri)
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                (activity as BaseActivity).startActivity(intent)
            }
        }catch (e : Exception){

        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (requestCode == PERMISSIONS_REQUEST_READ_STORAGE) {
            // grantResults is empty when the permission request was interrupted; lastClickedFir is
            // then kept.
            if (grantResults.isNotEmpty()) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (lastClickedFir != null) {
                        showProgressBar()
                        presenter.downloadFir(lastClickedFir?.firLink?:"",lastClickedFir?.requisitionNumber?:"",lastClickedFir?.name?:"")
                    }
                }
                // Cleared whether the permission was granted or denied.
                lastClickedFir = null
            }
        }
    }

    override fun downloadFir(fir: Test) {
        // Without the permission, the test is stored and permission is requested; the download
        // continues in onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(activity as BaseActivity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            lastClickedFir = fir
            requestPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), PERMISSIONS_REQUEST_READ_STORAGE)
        } else {
            showProgressBar()
            // Null link, requisition number or name are passed as empty strings.
            presenter.downloadFir(fir.firLink?:"",fir.requisitionNumber?:"",fir.name?:"")
        }
    }
}
