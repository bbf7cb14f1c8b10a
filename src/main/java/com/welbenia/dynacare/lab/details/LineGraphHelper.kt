/*
 * Builds the result graphic for one lab Test, choosing the layout from its status fields and
 * result type. createView first checks the raw interpretation_result_status for message-only
 * states. Otherwise drawGraphByResultType branches on resultType to pick a micro growth,
 * positive/negative, normal/abnormal or numeric three-tier layout. Text labels come from
 * FlashClient, with the bundled string resource used when it returns null. Every view is inflated
 * with a null parent, so the caller must attach it, and the numeric layout positions its bars only
 * after layout has run.
 */
package com.welbenia.dynacare.lab.details

import android.content.Context
import androidx.constraintlayout.widget.ConstraintLayout
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.welbenia.dynacare.R
import com.welbenia.dynacare.lab.Test
import com.welbenia.flash.FlashClient
import org.koin.standalone.KoinComponent
import org.koin.standalone.inject

/**
 * Holds one Test for its whole life, and each createView call inflates a new view from that same
 * data.
 */
class LineGraphHelper(val test: Test): KoinComponent {
    /**
     * Koin resolves this lazily on first access, so a Context definition must be registered before
     * any view is built.
     */
    private val context: Context by inject()
    /**
     * Compared with resultType by exact, case-sensitive equality, unlike the status keys below.
     */
    private val TYPE_NM = "NM"
    private val TYPE_PN = "PN"
    private val TYPE_PT = "PT"
    private val TYPE_NA = "NA"
    private val TYPE_MICRO = "MICRO"
    /**
     * Built once at construction. When observationUnit is null, the text keeps a trailing space
     * after the value.
     */
    private var obString = "${test.observationString} ${test.observationUnit?:""}"
    /**
     * drawGraphByResultType and showRedGreen match these keys against lowercased statuses, so the
     * keys must stay lowercase; createView instead matches them as substrings without lowercasing.
     */
    private val UNINTERPRETED = "uninterpreted"
    private val GROWTH = "growth"
    private val NO_GROWTH = "no_growth"
    private val HIGH = "high"
    private val LOW = "low"
    private val NORMAL = "normal"
    private val ABNORMAL = "abnormal"
    private val PENDING = "pending"
    private val SENSITIVE = "sensitive"
    private val CANCELLED = "cancelled"
    private val UNAVAILABLE = "unavailable"
    private val SEE_DETAIL = "seedetails"
    fun createView(): View {
        val interpretationResultStatus = test.interpretation_result_status
        // Checks run top to bottom as substring tests, so a status containing both "seedetails"
        // and "pending" gets the details text. Only when none match does the result type decide
        // the layout.
        return when {
            interpretationResultStatus.contains(SEE_DETAIL) -> createOtherView(SEE_DETAIL)
            interpretationResultStatus.contains(PENDING) -> createOtherView(PENDING)
            interpretationResultStatus.contains(SENSITIVE) -> createOtherView(SENSITIVE)
            interpretationResultStatus.contains(CANCELLED) -> createOtherView(CANCELLED)
            interpretationResultStatus.contains(UNINTERPRETED) -> createOtherView(UNINTERPRETED)
            interpretationResultStatus.contains(UNAVAILABLE) -> createOtherView(UNAVAILABLE)
            else -> drawGraphByResultType(test.interpretationStatus?:"")
        }
    }

    /**
     * Each branch reads one lowercased status field. Anything unrecognised falls through to
     * createOtherView, which shows the details text for unknown or empty statuses.
     */
    private fun drawGraphByResultType(interpretationStatus: String): View {
        return when {
            test.resultType == TYPE_NM -> {
                // For NM, the message statuses are matched here on interpretationStatus,
                // separately from createView's check on interpretation_result_status. Every other
                // value, including null, normal, high and low, gets the three-tier bar.
                val status = test.interpretationStatus?.toLowerCase()
                when (status) {
                    UNINTERPRETED -> createUninterpretedView()
                    // Same layout and text as createOtherView(SEE_DETAIL).
                    SEE_DETAIL -> LayoutInflater.from(context).inflate(R.layout.line_graph_other, null).apply {
                        this.findViewById<TextView>(R.id.tv_des).text = FlashClient.getString(resources.getString(R.string.labs_res_details))?:resources.getString(R.string.labs_res_details)
                    }
                    PENDING -> LayoutInflater.from(context).inflate(R.layout.line_graph_other, null).apply {
                        this.findViewById<TextView>(R.id.tv_des).text = FlashClient.getString(resources.getString(R.string.labs_res_pending))?:resources.getString(R.string.labs_res_pending)
                    }
                    SENSITIVE -> LayoutInflater.from(context).inflate(R.layout.line_graph_other, null).apply {
                        this.findViewById<TextView>(R.id.tv_des).text = FlashClient.getString(resources.getString(R.string.labs_res_sensitive))?:resources.getString(R.string.labs_res_sensitive)
                    }
                    CANCELLED -> LayoutInflater.from(context).inflate(R.layout.line_graph_other, null).apply {
                        this.findViewById<TextView>(R.id.tv_des).text = FlashClient.getString(resources.getString(R.string.labs_test_cancel))?:resources.getString(R.string.labs_test_cancel)
                    }
                    UNAVAILABLE -> LayoutInflater.from(context).inflate(R.layout.line_graph_other, null).apply {
                        this.findViewById<TextView>(R.id.tv_des).text = FlashClient.getString(resources.getString(R.string.labs_res_unavailable))?:resources.getString(R.string.labs_res_unavailable)
                    }
                    else -> createLowHighView()
                }
            }
            test.resultType == TYPE_MICRO -> {
                // Micro results branch on resultStatus, not interpretationStatus. "no_growth" is
                // matched by equality, so it is never taken for "growth".
                val status = test.resultStatus?.toLowerCase()
                when (status) {
                    GROWTH -> createGrowthView()
                    NO_GROWTH -> createNoGrowthView()
                    else -> createOtherView(test.interpretationStatus?:"")
                }
            }
            // Maps normal to the negative layout and abnormal, low or high to the positive layout.
            test.resultType == TYPE_PN || test.resultType == TYPE_PT -> {
                val status = test.interpretationStatus?.toLowerCase()
                when (status) {
                    NORMAL -> createNegativeView()
                    ABNORMAL, LOW, HIGH -> createPositiveView()
                    else -> createOtherView(test.interpretationStatus?:"")
                }
            }
            // Uses the same status mapping as the PN/PT branch, but with the normal and abnormal
            // layouts.
            test.resultType == TYPE_NA -> {
                val status = test.interpretationStatus?.toLowerCase()
                when (status) {
                    NORMAL -> createNormalView()
                    ABNORMAL, LOW, HIGH -> createAbnormalView()
                    else -> createOtherView(test.interpretationStatus?:"")
                }
            }
            else -> createOtherView(test.interpretationStatus?:"")
        }
    }

    /**
     * Because apply is inline, the return on UNINTERPRETED leaves createOtherView itself and
     * discards the other layout just inflated. Any unmatched status, including an empty string,
     * shows the details text.
     */
    private fun createOtherView(status: String): View {
        return LayoutInflater.from(context).inflate(R.layout.line_graph_other, null).apply {
                when (status) {
                    SEE_DETAIL -> findViewById<TextView>(R.id.tv_des).text = FlashClient.getString(resources.getString(R.string.labs_res_details))?:resources.getString(R.string.labs_res_details)
                    PENDING -> findViewById<TextView>(R.id.tv_des).text = FlashClient.getString(resources.getString(R.string.labs_res_pending))?:resources.getString(R.string.labs_res_pending)
                    SENSITIVE -> findViewById<TextView>(R.id.tv_des).text = FlashClient.getString(resources.getString(R.string.labs_res_sensitive))?:resources.getString(R.string.labs_res_sensitive)
                    CANCELLED -> findViewById<TextView>(R.id.tv_des).text = FlashClient.getString(resources.getString(R.string.labs_test_cancel))?:resources.getString(R.string.labs_test_cancel)
                    UNAVAILABLE -> findViewById<TextView>(R.id.tv_des).text = FlashClient.getString(resources.getString(R.string.labs_res_unavailable))?:resources.getString(R.string.labs_res_unavailable)
                    UNINTERPRETED -> return createUninterpretedView()
                    else -> findViewById<TextView>(R.id.tv_des).text = FlashClient.getString(resources.getString(R.string.labs_res_details))?:resources.getString(R.string.labs_res_details)
                }
        }
    }

    /**
     * Static layout; nothing from the Test is written into it.
     */
    private fun createGrowthView():View {
        return LayoutInflater.from(context).inflate(R.layout.line_graph_micro_growth, null)
    }

    private fun createNoGrowthView():View {
        return LayoutInflater.from(context).inflate(R.layout.line_graph_micro_no_growth, null)
    }

    /**
     * Shows obString when observationValue has text, else the localized negative label. The check
     * reads observationValue, while the text shown comes from observationString and
     * observationUnit.
     */
    private fun createNegativeView():View {
        return LayoutInflater.from(context).inflate(R.layout.line_graph_pn_negative, null).apply {
            if(test.observationValue.isNullOrEmpty()){
                findViewById<TextView>(R.id.tv_neg).text = FlashClient.getString(resources.getString(R.string.lab_graph_neg))?:resources.getString(R.string.lab_graph_neg)
            }else{
                findViewById<TextView>(R.id.tv_neg).text = obString
            }
        }
    }

    /**
     * Same pattern as createNegativeView, but with the positive layout and label.
     */
    private fun createPositiveView():View {
        return LayoutInflater.from(context).inflate(R.layout.line_graph_pn_positive, null).apply {

            if(test.observationValue.isNullOrEmpty()){
                findViewById<TextView>(R.id.tv_pos).text = FlashClient.getString(resources.getString(R.string.lab_graph_pos))?:resources.getString(R.string.lab_graph_pos)
            }else{
                findViewById<TextView>(R.id.tv_pos).text = obString
            }
        }
    }

    /**
     * Same pattern, with the NA normal layout and the normal label.
     */
    private fun createNormalView():View {
        return LayoutInflater.from(context).inflate(R.layout.line_graph_na_normal, null).apply {
            if(test.observationValue.isNullOrEmpty()){
                findViewById<TextView>(R.id.tv_normal).text = FlashClient.getString(resources.getString(R.string.lab_trendchart_normal))?:resources.getString(R.string.lab_trendchart_normal)
            }else{
                findViewById<TextView>(R.id.tv_normal).text = obString
            }
        }
    }

    /**
     * Same pattern, with the NA abnormal layout and label.
     */
    private fun createAbnormalView():View {
        return LayoutInflater.from(context).inflate(R.layout.line_graph_na_abnormal, null).apply {
            if(test.observationValue.isNullOrEmpty()){
                findViewById<TextView>(R.id.tv_abnormal).text = FlashClient.getString(resources.getString(R.string.lab_graph_abnormal))?:resources.getString(R.string.lab_graph_abnormal)
            }else{
                findViewById<TextView>(R.id.tv_abnormal).text = obString
            }
        }
    }

    /**
     * Draws a bar spanning totalRangeMin..totalRangeMax, with a green normal segment and a marker
     * for the numeric value. Any missing bound counts as 0.0.
     */
    private fun createLowHighView():View {
        return LayoutInflater.from(context).inflate(R.layout.line_graph_nm_three_tier, null).apply {
            // Stays invisible until 300 ms after the posted pass has applied widths and margins.
            this.visibility = View.INVISIBLE
            // These params objects are changed here and in the post block, then assigned back
            // there so the changes take effect.
            val vNormalLayoutParams = this.findViewById<View>(R.id.v_normal).layoutParams as ConstraintLayout.LayoutParams
            val anchor3LayoutParams = this.findViewById<View>(R.id.v_anchor3).layoutParams as ConstraintLayout.LayoutParams
            val textViewLayoutParams = this.findViewById<TextView>(R.id.tv_value).layoutParams as ConstraintLayout.LayoutParams
            // Example: totalRangeMin 0, totalRangeMax 200, rangeMin 50 and rangeMax 150 give
            // totalRange 200, greenStart 50, greenWidthPercent 0.5 and startPercent 0.25.
            val totalRange = (test.totalRangeMax?:0.0) - (test.totalRangeMin?:0.0)
            val greenStart = (test.rangeMin?:0.0) - (test.totalRangeMin?:0.0)
            val greenWidthPercent = ((test.rangeMax?:0.0) - (test.rangeMin?:0.0)) / totalRange
            val startPercent = greenStart / totalRange
            // Stays 0.0 when numericObservationValue is null, so the marker then sits at the start of
            // the bar.
            var obPercent = 0.0
            val tvValue = this.findViewById<TextView>(R.id.tv_value)
            tvValue.text = obString
            test.numericObservationValue?.let {
                // In that example, a value of 180 gives 0.9. A value of 250 would give 1.25 and
                // clamp to 1.0, keeping the marker on the bar.
                obPercent = (it - (test.totalRangeMin?:0.0)) / totalRange
                if(obPercent < 0) obPercent = 0.0
                if(obPercent > 1) obPercent = 1.0
                // A null range, or one with no "-", "<" or ">", leaves the value text constraints
                // as inflated.
                test.range?.let { rangeText ->
                    when {
                        // Checked first, so a range text containing both "-" and "<" is treated as
                        // two-sided.
                        rangeText.contains("-") -> {
                            when {
                                it >= (test.rangeMin?:0.0) && it <= (test.rangeMax?:0.0) -> {//范围内 中间
                                    // The text is moved to start at the marker only when rangeMin
                                    // is exactly 0.0; otherwise in-range values keep the layout's
                                    // constraints. showText hides the low label in the same case.
                                    if(test.rangeMin == 0.0) {
                                        textViewLayoutParams.startToStart = R.id.iv_middle
                                        textViewLayoutParams.endToEnd = ConstraintLayout.LayoutParams.UNSET
                                    }
                                }
                                // Example: a value of 180 with rangeMax 150 puts the text ending
                                // at the marker, to its left.
                                it > (test.rangeMax?:0.0) -> {
                                    // UNSET clears a ConstraintLayout constraint. Ending the text at
                                    // the marker makes it extend leftward; starting it at the
                                    // marker makes it extend rightward.
                                    textViewLayoutParams.startToStart = ConstraintLayout.LayoutParams.UNSET
                                    textViewLayoutParams.endToEnd = R.id.iv_middle
                                }
                                else -> {
                                    // Values below rangeMin start the text at the marker, so it
                                    // extends rightward.
                                    textViewLayoutParams.startToStart = R.id.iv_middle
                                    textViewLayoutParams.endToEnd = ConstraintLayout.LayoutParams.UNSET
                                }
                            }
                        }
                        // Upper-bound-only range, where only rangeMax is compared. At or below it,
                        // the text starts at the marker; above it, the text ends at the marker.
                        rangeText.contains("<") || rangeText.contains("<=")->{
                            if(it <= (test.rangeMax?:0.0)){//范围内 中间
                                textViewLayoutParams.startToStart = R.id.iv_middle
                                textViewLayoutParams.endToEnd = ConstraintLayout.LayoutParams.UNSET
                            }else{
                                textViewLayoutParams.startToStart = ConstraintLayout.LayoutParams.UNSET
                                textViewLayoutParams.endToEnd = R.id.iv_middle
                            }
                        }
                        // Lower-bound-only range, the mirror case. At or above rangeMin, the text
                        // extends leftward; below it, the text extends rightward.
                        rangeText.contains(">") || rangeText.contains(">=")->{
                            if(it >= (test.rangeMin?:0.0)){//范围内 中间
                                textViewLayoutParams.startToStart = ConstraintLayout.LayoutParams.UNSET
                                textViewLayoutParams.endToEnd = R.id.iv_middle
                            }else{
                                textViewLayoutParams.startToStart = R.id.iv_middle
                                textViewLayoutParams.endToEnd = ConstraintLayout.LayoutParams.UNSET
                            }
                        }
                        else -> {

                        }
                    }
                }
            }
            // Labels and colours are set before posting, so they are in place when the view first
            // lays out.
            showText(this, test.rangeMin?:0.0, test.rangeMax?:0.0)
            showRedGreen(this)
            // widths are only known after layout, so position the bars in a posted pass
            this.post {
                // With v_total 400 px in the example, v_normal becomes 200 px wide with
                // marginStart 100, and the anchor's marginStart is 360 for the value 180.
                vNormalLayoutParams.width = (this.findViewById<View>(R.id.v_total).width * greenWidthPercent).toInt()
                vNormalLayoutParams.marginStart = (this.findViewById<View>(R.id.v_total).width * startPercent).toInt()
                anchor3LayoutParams.marginStart = ((this.findViewById<View>(R.id.v_total).width) * obPercent).toInt()
                this.findViewById<View>(R.id.v_normal).layoutParams = vNormalLayoutParams
                this.findViewById<View>(R.id.v_anchor3).layoutParams = anchor3LayoutParams
                // Re-applies the text params changed synchronously in the range branches above.
                this.findViewById<TextView>(R.id.tv_value).layoutParams = textViewLayoutParams
                // Runs only after the bars have been repositioned.
                this.postDelayed({
                    this.visibility = View.VISIBLE
                }, 300)
            }
        }
    }

    /**
     * Statuses other than normal, high, low and abnormal, including null, keep the layout's
     * default marker and text colour.
     */
    private fun showRedGreen(rootView: View) {
        when(test.interpretationStatus?.toLowerCase()) {
            NORMAL -> showGreenView(rootView)
            HIGH, LOW, ABNORMAL -> showRedView(rootView)
        }
    }

    private fun showRedView(rootView: View) {
        // Sets the marker's background and the value text colour to the abnormal style.
        rootView.findViewById<ImageView>(R.id.iv_middle).background = context.getDrawable(R.drawable.ic_abnormal_new)
        rootView.findViewById<TextView>(R.id.tv_value).setTextColor(context.resources.getColor(R.color.red1))
    }

    private fun showGreenView(rootView: View) {
        // Sets the marker's background and the value text colour to the normal style.
        rootView.findViewById<ImageView>(R.id.iv_middle).background = context.getDrawable(R.drawable.ic_normal_new)
        rootView.findViewById<TextView>(R.id.tv_value).setTextColor(context.resources.getColor(R.color.green1))
    }

    /**
     * min and max are rangeMin and rangeMax with 0.0 defaults, printed in Double form, so 50 shows
     * as "50.0". A null range leaves all labels as inflated.
     */
    private fun showText(rootView: View, min:Double, max:Double) {
        test.range?.let {
            when {
                // A two-sided range shows the low, normal and high labels together with both
                // bounds.
                it.contains("-") -> {//三个位置都展示
                    rootView.findViewById<TextView>(R.id.tv_middle).visibility = View.VISIBLE
                    if(test.rangeMin == 0.0)
                        rootView.findViewById<TextView>(R.id.tv_start).visibility = View.GONE
                    rootView.findViewById<TextView>(R.id.tv_start).text = FlashClient.getString(rootView.resources.getString(R.string.lab_trendchart_low))?:rootView.resources.getString(R.string.lab_trendchart_low)
                    rootView.findViewById<TextView>(R.id.tv_middle).text = FlashClient.getString(rootView.resources.getString(R.string.lab_trendchart_normal))?:rootView.resources.getString(R.string.lab_trendchart_normal)
                    rootView.findViewById<TextView>(R.id.tv_end).text = FlashClient.getString(rootView.resources.getString(R.string.lab_trendchart_high))?:rootView.resources.getString(R.string.lab_trendchart_high)
                    rootView.findViewById<TextView>(R.id.tv_min).text = "${min}"
                    rootView.findViewById<TextView>(R.id.tv_max).text = "${max}"
                }
                // Start label becomes normal and end label high. The middle label is hidden and
                // only the max bound is printed.
                it.contains("<") || it.contains("<=") -> {
                    rootView.findViewById<TextView>(R.id.tv_middle).visibility = View.GONE
                    rootView.findViewById<TextView>(R.id.tv_start).text = FlashClient.getString(rootView.resources.getString(R.string.lab_trendchart_normal))?:rootView.resources.getString(R.string.lab_trendchart_normal)
                    rootView.findViewById<TextView>(R.id.tv_end).text = FlashClient.getString(rootView.resources.getString(R.string.lab_trendchart_high))?:rootView.resources.getString(R.string.lab_trendchart_high)
                    rootView.findViewById<TextView>(R.id.tv_min).text = ""
                    rootView.findViewById<TextView>(R.id.tv_max).text = "${max}"
                }
                // Start label becomes low and end label normal. The middle label is hidden and
                // only the min bound is printed.
                it.contains(">") || it.contains(">=") -> {
                    rootView.findViewById<TextView>(R.id.tv_middle).visibility = View.GONE
                    rootView.findViewById<TextView>(R.id.tv_start).text = FlashClient.getString(rootView.resources.getString(R.string.lab_trendchart_low))?:rootView.resources.getString(R.string.lab_trendchart_low)
                    rootView.findViewById<TextView>(R.id.tv_end).text = FlashClient.getString(rootView.resources.getString(R.string.lab_trendchart_normal))?:rootView.resources.getString(R.string.lab_trendchart_normal)
                    rootView.findViewById<TextView>(R.id.tv_min).text = "${min}"
                    rootView.findViewById<TextView>(R.id.tv_max).text = ""
                }
            }
        }
    }


    /**
     * Shows obString with no bar and no status colour.
     */
    private fun createUninterpretedView():View {
        return LayoutInflater.from(context).inflate(R.layout.line_graph_nm_uninterpreted, null).apply {
            this.findViewById<TextView>(R.id.tv_value).text = obString
        }
    }

}
