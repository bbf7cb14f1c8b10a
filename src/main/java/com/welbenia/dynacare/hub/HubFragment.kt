/*
 * Hosts the hub list screen. It wires up the presenter and list once its view exists, asks for
 * data on each start, and passes row taps from the adapter to the presenter. The presenter answers
 * through updateData, openApp or navStore, which this fragment carries out with Android intents.
 */
package com.welbenia.dynacare.hub

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.welbenia.dynacare.R
import com.welbenia.utils.AnalyticEventType
import com.welbenia.utils.BaseFragment
import com.welbenia.utils.Utils
import kotlinx.android.synthetic.main.fragment_hub.*
import java.util.ArrayList

class HubFragment : BaseFragment(), HubContract.View, HubContract.AdapterCallback {

    private lateinit var presenter: HubContract.Presenter
    private val adapter = HubAdapter(this)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        analyticManager.trackAnalyticsEvent(AnalyticEventType.SELECT_EVENT, "Navigation", "nav_hub")
        return inflater.inflate(R.layout.fragment_hub, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The presenter must exist before onStart calls fetchData, and it is created here because
        // it needs a context.
        presenter = HubPresenter(this, context!!)

        hub_rv.layoutManager = LinearLayoutManager(context!!)
        hub_rv.adapter = adapter
        hub_rv.addItemDecoration(HubItemDecorator(context!!))
    }

    override fun onStart() {
        super.onStart()
        // This runs on every start, so coming back from the store or the app rebuilds the entries
        // and rechecks which apps are installed.
        presenter.fetchData()
    }

    override fun updateData(data: ArrayList<HubModel>) {
        adapter.updateData(data)
    }

    override fun showDialog() {

    }

    override fun navStore(packageName: String) {
        // The store app's market URI is tried first. If no activity can handle it, the web store
        // page opens instead.
        try {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")))
        } catch (e: ActivityNotFoundException) {
            Utils.e(this, e)
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=$packageName")
                )
            )
        }
    }

    override fun openApp(packageName: String) {
        val launchIntent = activity?.packageManager?.getLaunchIntentForPackage(packageName)

        // When no launch intent is found or the fragment is detached, the tap does nothing.
        launchIntent?.let {
            startActivity(launchIntent)
        }
    }

    override fun onButtonClick(adapterPos: Int) {
        presenter.onButtonClick(adapterPos)
    }

    override fun getPageStringKey(): String {
        return "hub"
    }
}
