/*
 * Lets the user search lab results by date range, physician name or order number, then open a
 * chosen result. The three selector buttons act as one choice: a tap selects its button, deselects
 * the other two, shows only its input, clears the results and the input, and attaches the shared
 * text watcher. On each edit the watcher reads the mode from the button states and, past a length
 * check, calls showResults, which asks the presenter for matches and gives them to SearchAdapter.
 * The presenter is created in onCreateView and the adapter in onViewCreated, before the selector's
 * first click needs them.
 */
package com.welbenia.dynacare.lab.search

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter

import androidx.navigation.fragment.findNavController

import com.welbenia.dynacare.R
import com.welbenia.dynacare.lab.LabContract
import com.welbenia.dynacare.phr.Practitioner
import com.welbenia.flash.FlashClient
import com.welbenia.utils.AnalyticEventType
import com.welbenia.utils.BaseFragment
import com.welbenia.utils.SearchType
import com.welbenia.utils.SetEditText
import com.welbenia.utils.SingleClickListener
import com.welbenia.utils.Utils

import kotlinx.android.synthetic.main.fragment_search.view.*

class SearchFragment : BaseFragment(), SearchContract.View {

    // Created in onCreateView; every search in showResults goes through it and returns its matches
    // directly.
    private lateinit var presenter: LabContract.LabSearchPresenter
    // Built in onViewCreated before initSearchSelector, whose performClick calls
    // adapter.clearData(), so that order must hold.
    private lateinit var adapter: SearchAdapter
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        setOnSearchClickListener(this)
        presenter = SearchPresenter(this)
        analyticManager.trackAnalyticsEvent(AnalyticEventType.SELECT_EVENT, "My Lab Results", "labs_search")
        return inflater.inflate(R.layout.fragment_search, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        this.view!!.search_results_rv.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        adapter = SearchAdapter(this)
        this.view!!.search_results_rv.adapter = adapter
        // initSearchSelector must run after the adapter is attached, since its closing
        // performClick clears the adapter.
        initSearchSelector()
        initViews()
    }

    override fun onSearchClicked() {
        // Leaves the search screen by returning to the previous destination in the navigation
        // graph.
        findNavController().navigateUp()
    }

    override fun showDialog() {
        // Only records an error analytics event; nothing is shown on screen here.
        analyticManager.trackAnalyticsEvent(AnalyticEventType.ERROR_EVENT, "Error Event", "we failed to get api result")
    }

    override fun onPractitionersReceived(list: ArrayList<Practitioner>?) {
        // The practitioner list can arrive after the fragment is detached, when context and view
        // are gone, or after only its view was destroyed.
        if (isAdded) {
            // A null or empty list leaves any earlier suggestions in place.
            if (!list.isNullOrEmpty()) {
                val names = ArrayList<String>()
                // Keeps the practitioners' order, so suggestion positions match the received list.
                list.mapTo(names) { it.name }
                val physicianAdapter = ArrayAdapter<String>(context!!, android.R.layout.simple_list_item_1, names)
                // Safe calls cover the case where the fragment is still added but its view was
                // destroyed.
                view?.search_physician_layout?.setAdapter(physicianAdapter)
            }
        }
    }

    override fun onItemClicked(id: String) {
        // Navigation happens only when SingleClickListener.checkTimestamp() returns true;
        // otherwise the tap is ignored.
        if (SingleClickListener.checkTimestamp()) {
            val bundle = Bundle()
            // The result id travels under the key "id" to the lab destination.
            bundle.putString("id", id)
            findNavController().navigate(R.id.action_searchFragment_to_navigation_lab, bundle)
        }
    }

    private fun initSearchSelector() {
        view!!.search_date_button.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Re-tapping the active mode does nothing, so the current input and results are
                // kept.
                if (!v.isSelected) {
                    v.isSelected = true
                    analyticManager.trackAnalyticsEvent(AnalyticEventType.TASK_EVENT, "My Lab Results", "lab_search_date")
                    view!!.search_physician_button.isSelected = false
                    view!!.search_order_button.isSelected = false
                    view!!.search_date_layout.visibility = View.VISIBLE
                    view!!.search_physician_layout.visibility = View.GONE
                    view!!.search_order_layout.visibility = View.GONE
                    // Date values come from pickers rather than typing, so the keyboard is closed.
                    hideKeyBoard()
                    /* clear views*/
                    listenDateFields()
                }
            }
        })

        view!!.search_physician_button.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (!v!!.isSelected) {
                    v.isSelected = true
                    analyticManager.trackAnalyticsEvent(AnalyticEventType.TASK_EVENT, "My Lab Results", "lab_search_orderedby")
                    view!!.search_date_button.isSelected = false
                    view!!.search_order_button.isSelected = false
                    view!!.search_physician_layout.visibility = View.VISIBLE
                    view!!.search_date_layout.visibility = View.GONE
                    view!!.search_order_layout.visibility = View.GONE
                    hideKeyBoard()
                    /* clear views*/
                    listenPhysicianField()
                }
            }
        })

        view!!.search_order_button.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (!v!!.isSelected) {
                    v.isSelected = true
                    analyticManager.trackAnalyticsEvent(AnalyticEventType.TASK_EVENT, "My Lab Results", "lab_search_ordernum")
                    view!!.search_date_button.isSelected = false
                    view!!.search_physician_button.isSelected = false
                    view!!.search_order_layout.visibility = View.VISIBLE
                    view!!.search_date_layout.visibility = View.GONE
                    view!!.search_physician_layout.visibility = View.GONE
                    // Order numbers are typed, so this mode focuses its field and opens the
                    // keyboard, unlike the other two modes.
                    view!!.search_order_layout.requestFocus()
                    showKeyboard(view!!.search_order_layout)
                    /* clear views*/
                    listenOrderField()
                }
            }
        })

        // No button is selected yet, so this click passes the isSelected check and starts the
        // screen in date mode.
        view!!.search_date_button.performClick()
    }

    private fun initViews() {
        view!!.search_date_from.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                var toTime = Utils.UiTimeInMills(view!!.search_date_to.text.toString())
                // A non-positive parse result counts as no end date, so the from picker's upper
                // limit falls back to now.
                if (toTime <= 0)
                    toTime = System.currentTimeMillis()
                // No lower limit is passed for the start date; the upper limit is the chosen end
                // date or today.
                Utils.showDatePickerWithDateRange(context!!, object : SetEditText {
                    override fun onSetEditText(value: String) {
                        view!!.search_date_from.setText(value)
                    }
                }, null, toTime)
            }
        })

        view!!.search_date_to.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The start date becomes the end picker's lower limit, and the upper limit is
                // always now.
                val fromTime = Utils.UiTimeInMills(view!!.search_date_from.text.toString())
                Utils.showDatePickerWithDateRange(context!!, object : SetEditText {
                    override fun onSetEditText(value: String) {
                        view!!.search_date_to.setText(value)
                    }
                }, fromTime, System.currentTimeMillis())
            }
        })

        // FlashClient is looked up with the resource text as key; a null answer falls back to that
        // text.
        view!!.search_physician_layout.hint = FlashClient.getString(getString(R.string.search_select_physician))
                ?: getString(R.string.search_select_physician)
    }

    private fun listenDateFields() {
        adapter.clearData()
        view!!.search_date_from.text?.clear()
        view!!.search_date_to.text?.clear()
        // Both date fields share the watcher, so editing either one reruns the search with both
        // current values.
        view!!.search_date_to.addTextChangedListener(fieldListener)
        view!!.search_date_from.addTextChangedListener(fieldListener)
    }

    private fun listenPhysicianField() {
        adapter.clearData()
        view!!.search_physician_layout.text.clear()
        view!!.search_physician_layout.addTextChangedListener(fieldListener)
    }

    private fun listenOrderField() {
        adapter.clearData()
        view!!.search_order_layout.text.clear()
        view!!.search_order_layout.addTextChangedListener(fieldListener)
    }

    // One watcher serves every field; it ignores which field changed and acts on the mode read
    // from the selector buttons.
    private val fieldListener = object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
            when (getSearchType()) {
                SearchType.DATE -> {
                    // The key is empty because the date search reads both date fields itself in
                    // showResults.
                    showResults("")
                }
                SearchType.PHYSICIAN -> {
                    // Needs more than three characters: "Smit" searches and "Smi" does not. Length
                    // is checked before trimming, so "Ab  " passes and searches "Ab". Shorter
                    // input leaves earlier results on screen.
                    if (!view!!.search_physician_layout.text.isNullOrEmpty() && view!!.search_physician_layout.text.length > 3) {
                        showResults(view!!.search_physician_layout.text.toString().trim())
                    }
                }
                SearchType.ORDER -> {
                    // Needs at least two characters: "12" searches and "1" does not.
                    if (view!!.search_order_layout.text.length > 1) {
                        showResults(view!!.search_order_layout.text.toString().trim())
                    }
                }
            }
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        }
    }

    private fun showResults(searchKey: String) {
        val results: ArrayList<SearchResult>
        val type = getSearchType()
        // The else branch handles DATE and reads both date fields as trimmed text.
        when (type) {
            SearchType.PHYSICIAN -> {
                results = presenter.getSearchResultByName(searchKey)
            }
            SearchType.ORDER -> {
                results = presenter.getSearchResultByOrderNumber(searchKey)
            }
            else -> {
                results = presenter.getSearchResultByDate(view!!.search_date_from.text.toString().trim(), view!!.search_date_to.text.toString().trim())
            }
        }
        // The mode is passed along with the results, so the adapter knows which search produced
        // them.
        adapter.updateAdapter(results, type)
    }

    private fun getSearchType(): SearchType {
        // Physician is checked before order, and date is the fallback when neither of those
        // buttons is selected.
        return when {
            view!!.search_physician_button.isSelected -> SearchType.PHYSICIAN
            view!!.search_order_button.isSelected -> SearchType.ORDER
            else -> SearchType.DATE
        }
    }

    override fun getPageStringKey(): String {
        return "lab_search"
    }
}
