package com.welbenia.dynacare.lab

import java.util.Locale

data class Test(
    val loincCode: String? = null,
    val name: String? = null,
    val requisitionNumber: String? = null,
    val testState: String? = null,
    val observationDate: String? = null,
    val observationValue: String? = null,
    val observationUnit: String? = null,
    val resultType: String? = null,
    val resultStatus: String? = null,
    val interpretationStatus: String? = null,
    val range: String? = null,
    val rangeXMin: String? = null,
    val rangeXMax: String? = null,
    var watched: Boolean = false,
    val nteComponent: String? = null,
    val firLink: String? = null,
    val comments: String? = null,
    val obrId: Int? = null,
    var labHistory: LabHistory? = null,
    val smartContent: String? = null,
    var labDetailsViewState: Int = 0,
    var labDetailsButtonState: Int = 0,
    var labDetailsAbnormalPanel: Boolean = false
) {
    /**
     * A null status concatenates as the text "null", so the result can be, for example,
     * "null.final".
     */
    val interpretation_result_status: String
        get() = (interpretationStatus + "." + resultStatus).lowercase(Locale.getDefault())

    val rangeMin: Double?
        get() = range?.let {
            // Parsing throws NumberFormatException on non-numeric bounds, unlike
            // numericObservationValue, which returns null. "3.5-7.0" gives 3.5 here and 7.0 in
            // rangeMax.
            if (range.contains("-")) {
                range.split("-")[0].trim().toDouble()
            } else if (range.contains(">") || range.contains(">=")) {
                // For ">=5", splitting on ">" gives ["", "=5"], and splitting each part on "="
                // leaves "5" at [1][1]. For ">5" the part after ">" is used directly.
                val min = if (range.split(">")[1].contains("="))
                    range.split(">").map { it.split("=") }
                        .get(1)[1]
                else
                    range.split(">")[1]

                min.trim().toDouble()

            } else if (range.contains("<") || range.contains("<=")) {
                //Do not have min value
                0.0
            } else {
                0.0
            }
        }

    val rangeMax: Double?
        get() = range?.let {
            if (range.contains("-")) {
                range.split("-")[1].trim().toDouble()
            } else if (range.contains("<") || range.contains("<=")) {
                // Same as rangeMin: "<=10" yields "10", and "<10" yields "10".
                val max = if (range.split("<")[1].contains("="))
                    range.split("<").map { it.split("=") }
                        .get(1)[1]
                else
                    range.split("<")[1]

                max.trim().toDouble()

            } else if (range.contains(">") || range.contains(">=")) {
                //If the style is like >xx, we use 2 * xx as the max
                2 * rangeMin!!
            } else {
                0.0
            }
        }

    val totalRangeMin: Double?
        get() = range?.let {
            if (range.contains("-")) {
                //If the style is like xx-yy, we extend below xx by the width of the range
                if (this.rangeMin == 0.0)
                    0.0
                else
                    this.rangeMin!! - (rangeMax!! - rangeMin!!)
            } else {
                0.0
            }
        }

    val totalRangeMax: Double?
        get() = range?.let {
            if (range.contains("-")) {
                //If the style is like xx-yy, we extend above yy by the width of the range
                rangeMax!! + (rangeMax!! - rangeMin!!)
            } else if (range.contains("<") || range.contains("<=")) {
                //If the style is like <xx, we use 2 * xx as the total max
                2 * rangeMax!!
            } else if (range.contains(">") || range.contains(">=")) {
                //If the style is like >xx, we do not know the max
                rangeMax!!
            } else {
                rangeMax!!
            }
        }

    val numericObservationValue: Double?
        get() {
            // Any parse failure yields null rather than an exception, so values like "Positive"
            // have no numeric form.
            return try {
                observationValue?.let {
                    if (it.isNotEmpty()) {
                        // ">=" and "<=" must be tested before ">" and "<". Removing ">" from ">=5"
                        // would leave "=5", which fails to parse.
                        when {
                            it.contains(">=") -> it.replace(">=", "")
                            it.contains(">") -> it.replace(">", "")
                            it.contains("<=") -> it.replace("<=", "")
                            it.contains("<") -> it.replace("<", "")
                            else -> {
                                it
                            }
                        }.toDouble()
                    } else {
                        null
                    }
                }
            } catch (e: Exception) {
                null
            }
        }

    val observationString: String
        get() = observationValue?.let {
            if (it.isNotEmpty()) {
                // A trailing period is dropped, so "5." displays as "5".
                if (it.endsWith(".")) {
                    it.substring(0, it.length - 1)
                } else {
                    it
                }
            } else {
                ""
            }
        } ?: ""
}
