/*
 * Runs a DIN search screen: once the search field holds three or more characters, each edit asks
 * MedicationPresenter to search, and the outcome comes back through updateData or updateError. A
 * tapped row travels through the adapter callback to the presenter, and itemClickedData receives a
 * Medication that opens the detail screen; the manual-entry button opens the same screen with the
 * incoming arguments. The fragment also acts as RecordContract.View for a Koin-injected presenter
 * that is subscribed only between onStart and onStop.
 */
package com.welbenia.dynacare.phr.records.medication

import android.content.DialogInterface
import android.os.Bundle
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.material.textfield.TextInputLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.navigation.fragment.findNavController

import com.welbenia.dynacare.R
import com.welbenia.dynacare.phr.DINItem
import com.welbenia.dynacare.phr.Medication
import com.welbenia.dynacare.phr.records.RecordContract
import com.welbenia.flash.FlashClient
import com.welbenia.flash.FlashEditText
import com.welbenia.flash.FlashTextView
import com.welbenia.utils.BaseFragment
import com.welbenia.utils.SingleClickListener

import java.util.ArrayList

import org.koin.android.ext.android.inject

class MedicationFragment : BaseFragment(), MedicationContract.View, MedicationContract.AdapterCallback, RecordContract.View {

    override fun getPageStringKey(): String {
        return "phr_record_din_search"
    }

    /**
     * Both are built in onCreateView, so anything using them must run after that, as onViewCreated
     * does.
     */
    private lateinit var adapter: DinSearchAdapter
    private lateinit var medicationPresenter: MedicationContract.Presenter
    private val presenter: RecordContract.Presenter by inject()

    override fun getPath(): String {
        return "medications"
    }

    override fun onStart() {
        super.onStart()
        presenter.subscribe(this)
    }

    override fun onStop() {
        super.onStop()
        presenter.unsubscribe()
    }

    override fun onSaveEditClicked() {
    }

    override fun setSaveListener() {
        setOnSaveEditClickListener(this)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Registers this fragment for save/edit clicks once the activity exists.
        setSaveListener()
    }

    /**
     * The progress bar is hidden before the dialog appears, and pressing OK pops this screen off
     * the back stack.
     */
    override fun showError() {
        hideProgressBar()
        val dialogCallback = DialogInterface.OnClickListener { dialog, id ->
            findNavController().popBackStack()
        }

        // Each text comes from FlashClient when it has a value and falls back to the string
        // resource when it returns null. The title and the second button are passed as empty
        // strings.
        showDialog("", FlashClient.getString(getString(R.string.tryAgain)) ?: getString(R.string.tryAgain), FlashClient.getString(getString(R.string.ok)) ?: getString(R.string.ok), "", dialogCallback)
    }

    override fun navMain() {
        findNavController().popBackStack()
    }

    /**
     * Navigation happens only when SingleClickListener.checkTimestamp allows it, and the
     * fragment's own arguments are passed through unchanged.
     */
    private fun navigateNext() {
        if (SingleClickListener.checkTimestamp())
            findNavController().navigate(R.id.action_medicationFragment_to_medicationDetailFragment, arguments)
    }

    override fun showDialog() {
        showDialog("FAILED", "Something Happened Wrong, Please try again")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        adapter = DinSearchAdapter(this)
        medicationPresenter = MedicationPresenter(this)
        return inflater.inflate(R.layout.fragment_medication_din, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        requireView().findViewById<TextInputLayout>(R.id.medication_din_search_layout).visibility = View.VISIBLE
        requireView().findViewById<RecyclerView>(R.id.medication_din_search_rv).visibility = View.VISIBLE

        // Touching the list or the root hides the keyboard and clears focus. Returning false
        // leaves the event unconsumed, so scrolling and row taps still work.
        requireView().findViewById<RecyclerView>(R.id.medication_din_search_rv).setOnTouchListener { _, _ ->
            hideKeyBoard()
            requireView().findViewById<FlashEditText>(R.id.medication_din_search_edit).clearFocus()

            false
        }
        requireView().findViewById<ConstraintLayout>(R.id.din_search_root).setOnTouchListener { _, _ ->
            hideKeyBoard()
            requireView().findViewById<FlashEditText>(R.id.medication_din_search_edit).clearFocus()

            false
        }

        // The clear icon tracks whether the field is empty. A search runs only past two
        // characters: "12" does nothing, while "123" searches, and every later edit searches
        // again.
        requireView().findViewById<FlashEditText>(R.id.medication_din_search_edit).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {
                val s = editable.toString()
                if (s.isNotEmpty()) {
                    requireView().findViewById<ImageView>(R.id.medication_din_search_clear).visibility = View.VISIBLE
                } else {
                    requireView().findViewById<ImageView>(R.id.medication_din_search_clear).visibility = View.GONE
                }

                if (s.length > 2) {
                    medicationPresenter.searchDin(s)
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                // no-op
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // no-op
            }

        })

        // setText("") fires afterTextChanged with an empty string, which hides the clear icon and
        // skips the search. clearData then empties the list and refreshes it.
        requireView().findViewById<ImageView>(R.id.medication_din_search_clear).setOnClickListener {
            requireView().findViewById<FlashEditText>(R.id.medication_din_search_edit).setText("")
            adapter.clearData()
        }

        requireView().findViewById<FlashTextView>(R.id.enter_drug_manually_btn).setOnClickListener {
            navigateNext()
        }

        requireView().findViewById<RecyclerView>(R.id.medication_din_search_rv).layoutManager = LinearLayoutManager(view.context)
        requireView().findViewById<RecyclerView>(R.id.medication_din_search_rv).adapter = adapter
    }

    override fun backToMain() {
        findNavController().popBackStack()
    }

    /**
     * The list is shown and the error hidden. notifyDataSetChanged is needed because
     * adapter.updateData does not notify on its own.
     */
    override fun updateData(item: ArrayList<DINItem>) {
        requireView().findViewById<RecyclerView>(R.id.medication_din_search_rv).visibility = View.VISIBLE
        requireView().findViewById<FlashTextView>(R.id.medication_din_search_error).visibility = View.GONE
        adapter.updateData(item)
        adapter.notifyDataSetChanged()
    }

    /**
     * Hides the list and shows the error text. The adapter's data stays as it was until the next
     * update or clear.
     */
    override fun updateError() {
        requireView().findViewById<RecyclerView>(R.id.medication_din_search_rv).visibility = View.GONE
        requireView().findViewById<FlashTextView>(R.id.medication_din_search_error).visibility = View.VISIBLE
    }

    /**
     * Only the position is forwarded. If a Medication is produced for it, it comes back through
     * itemClickedData.
     */
    override fun onItemCLick(adapterPos: Int) {
        medicationPresenter.onItemClick(adapterPos)
    }

    override fun showSpinner() {
        showProgressBar()
    }

    /**
     * Opens the same destination as manual entry, but with a fresh bundle holding the Medication
     * under "medicationdetaildata" in place of the incoming arguments.
     */
    override fun itemClickedData(model: Medication) {
        if (SingleClickListener.checkTimestamp()) {
            val bundle = Bundle()
            bundle.putParcelable("medicationdetaildata", model)
            findNavController().navigate(R.id.action_medicationFragment_to_medicationDetailFragment, bundle)
        }
    }
}
