/*
 * Shows the user's PDF reports and lets them share one. When its view is created, it registers a
 * local broadcast receiver, attaches the adapter, shows a progress bar, asks the presenter for the
 * list and clears the stored pdfFlag; the presenter answers through updatePdfList. A share tap
 * comes back through shareClicked, which checks storage permission and then asks the presenter to
 * download into the first external media directory. shareFile reads from that same directory, and
 * onDestroy passes it to Utils.cleanPdfs. A PDF_LIST_ACTION broadcast is forwarded to the
 * presenter's onPdfResultNotified.
 */
package com.welbenia.dynacare.lab.pdflist

import android.Manifest
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.welbenia.dynacare.R
import com.welbenia.dynacare.lab.LabDataProvider
import com.welbenia.dynacare.lab.PdfModel
import com.welbenia.utils.BaseActivity
import com.welbenia.utils.BaseFragment
import com.welbenia.utils.Utils

import java.io.File
import java.util.ArrayList

import org.koin.standalone.inject

class PdfListFragment : BaseFragment(), PdfListContract.View, PdfListContract.Adapter {

    /**
     * Request code shared by the permission request and its check in onRequestPermissionsResult.
     */
    private val MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 222
    /**
     * Holds the id across the permission dialog, because onRequestPermissionsResult receives no
     * id. It stays empty until the first share tap.
     */
    private var lastSelectedPdf: String = ""
    private val presenter = PdfListPresenter(this)
    private val adapter = PdfListAdapter(this)

    private val pref: SharedPreferences by inject()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        return inflater.inflate(R.layout.fragment_pdf_results, container, false)

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        this.setupLabBroadCast()

        view.findViewById<RecyclerView>(R.id.pdf_list_rv).layoutManager = LinearLayoutManager(view.context)
        view.findViewById<RecyclerView>(R.id.pdf_list_rv).adapter = adapter
        showProgressBar()
        presenter.getPdfList()
        pref.edit().putBoolean("pdfFlag", false).apply()

    }

    override fun updatePdfList(data: ArrayList<PdfModel>?) {
        // A null or empty result shows the empty view and leaves the adapter's previous rows in
        // the hidden list. The progress bar is hidden in both cases.
        if(data != null && data.size > 0) {
            view!!.findViewById<View>(R.id.pdf_empty_view)?.visibility = View.GONE
            view!!.findViewById<RecyclerView>(R.id.pdf_list_rv)?.visibility = View.VISIBLE
            adapter.updateData(data)
        }else {
            view!!.findViewById<View>(R.id.pdf_empty_view)?.visibility = View.VISIBLE
            view!!.findViewById<RecyclerView>(R.id.pdf_list_rv)?.visibility = View.GONE
        }

        hideProgressBar()
    }

    override fun shareClicked(pdfId: String) {
        lastSelectedPdf = pdfId
        checkPermissions(pdfId)
    }

    private fun checkPermissions(pdfId: String) {

        val baseActivity = activity as BaseActivity
        // Only read access is checked, but read and write are requested together. When read access
        // is already granted, the download starts at once.
        if (ContextCompat.checkSelfPermission(
                baseActivity,
                Manifest.permission.READ_EXTERNAL_STORAGE
            )
            != PackageManager.PERMISSION_GRANTED
        ) {
            requestPermissions(
                arrayOf(
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ),
                MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE
            )
        } else {
            val dir = context!!.externalMediaDirs
            presenter.downloadPdf(pdfId, dir[0].path)
        }

    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // A dismissed dialog gives an empty grantResults, so firstOrNull is null and nothing is
        // downloaded. Only the first result, the read permission, is checked.
        if (requestCode == MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE && grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED) {
            val dir = context!!.externalMediaDirs
            presenter.downloadPdf(lastSelectedPdf, dir[0].path)
        }
    }

    override fun shareFile(id: String) {
        try {
            var uri: Uri? = null

            // The file name is the PDF id plus .pdf, inside the same first external media
            // directory that is passed to downloadPdf.
            val file = File(
                context!!.externalMediaDirs[0],
                "$id.pdf"
            )
            uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                FileProvider.getUriForFile(
                    activity as BaseActivity, "${this.activity!!.packageName}.fileprovider",
                    file
                )
            } else {
                Uri.fromFile(file)
            }
            // If the file does not exist, no share sheet is shown.
            if (file.exists()) {
                val shareIntent = Intent()
                shareIntent.action = Intent.ACTION_SEND
                shareIntent.type = "application/pdf"
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri)
                // Lets the receiving app read the content URI without holding storage permission
                // itself.
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                (activity as BaseActivity).startActivity(shareIntent)
            }
        } catch (e: Exception) {
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Marks the PDFs as seen and passes the download directory to Utils.cleanPdfs as the
        // fragment is destroyed.
        presenter.userSeenPdf()
        val path = context!!.externalMediaDirs[0].path
        Utils.cleanPdfs(path)
    }

    override fun getPageStringKey(): String {
        return "PDF"
    }

    private fun setupLabBroadCast() {
        br = object : BroadcastReceiver() {
            override fun onReceive(contxt: Context?, intent: Intent?) {
                if (!this@PdfListFragment.isAdded) {
                    return
                }

                val action = intent?.action
                if (action == LabDataProvider.PDF_LIST_ACTION) {
                    presenter.onPdfResultNotified()
                }
            }
        }
        // The receiver listens only for PDF_LIST_ACTION and is registered again on each
        // onViewCreated.
        LocalBroadcastManager.getInstance(context!!).registerReceiver(br, IntentFilter(LabDataProvider.PDF_LIST_ACTION))
    }
}
