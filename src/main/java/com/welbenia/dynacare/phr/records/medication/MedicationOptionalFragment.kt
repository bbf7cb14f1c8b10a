/*
 * Shows an intro screen with two routes: search by DIN or enter a drug manually. When the view is
 * created, the description and both buttons get uniform auto-size text, the description is filled
 * from FlashClient with the string resource as fallback, and each button navigates while
 * forwarding this fragment's arguments unchanged.
 */
package com.welbenia.dynacare.phr.records.medication

import android.os.Bundle
import androidx.core.widget.TextViewCompat
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.navigation.fragment.findNavController

import com.welbenia.dynacare.R
import com.welbenia.flash.FlashClient
import com.welbenia.flash.FlashTextView
import com.welbenia.utils.BaseFragment
import com.welbenia.utils.SingleClickListener

class MedicationOptionalFragment : BaseFragment() {
    override fun getPageStringKey(): String {
        return "phr_record_din_search"
    }

    /**
     * These are dp bounds for the auto-size calls in onViewCreated, which shrink text from 18 down
     * to 9 to fit each view.
     */
    private val minTxtSize: Int = 9
    private val maxTxtSize: Int = 18

    fun getMinTxtSize(): Int {
        return minTxtSize
    }

    fun getMaxTxtSize(): Int {
        return maxTxtSize
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_medication_optional, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        // A step of 1 in COMPLEX_UNIT_DIP means every whole dp size from 9 to 18 is a candidate.
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
            requireView().findViewById<FlashTextView>(R.id.vh_record_din_desc),
            getMinTxtSize(), getMaxTxtSize(), 1, TypedValue.COMPLEX_UNIT_DIP
        )

        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
            requireView().findViewById<FlashTextView>(R.id.din_search_btn),
            getMinTxtSize(), getMaxTxtSize(), 1, TypedValue.COMPLEX_UNIT_DIP
        )

        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
            requireView().findViewById<FlashTextView>(R.id.enter_drug_manually_bt),
            getMinTxtSize(), getMaxTxtSize(), 1, TypedValue.COMPLEX_UNIT_DIP
        )

        // If FlashClient returns null for this key, the local resource text is shown instead.
        requireView().findViewById<FlashTextView>(R.id.vh_record_din_desc).text =
            FlashClient.getString(getString(R.string.medication_din_what_is_din_desc)) ?: getString(R.string.medication_din_what_is_din_desc)

        // The navigation runs in onClickChecked, so the arguments this screen received reach the
        // detail screen as they are.
        requireView().findViewById<FlashTextView>(R.id.enter_drug_manually_bt).setOnClickListener(object : SingleClickListener() {
            override fun onClickChecked(v: View) {
                findNavController().navigate(R.id.action_medicationOptionalFragment_to_medicationDetailFragment, arguments)
            }
        })

        // This button leads to the DIN search screen, MedicationFragment, and passes along the
        // same arguments.
        requireView().findViewById<FlashTextView>(R.id.din_search_btn).setOnClickListener(object : SingleClickListener() {
            override fun onClickChecked(v: View) {
                findNavController().navigate(R.id.action_medicationOptionalFragment_to_medicationFragment, arguments)
            }
        })
    }
}
