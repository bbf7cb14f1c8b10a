/*
 * Turns raw lab test fields into enums and display text, and reads numeric observation values and
 * reference ranges. getInterpretationStatusLabel decodes the result type and hands off to a
 * per-type mapper. That mapper decodes the interpretation status and picks a string resource,
 * which getFlashString resolves with an optional FlashClient replacement. The number helpers strip
 * a leading <=, <, >= or > and pass the rest to countFractionalDigits or parseStringNumber. Every
 * helper sits in the companion, keeps no state and needs no call order.
 */
package com.welbenia.dynacare.lab

import java.util.regex.Pattern
import android.content.Context
import android.view.View

import com.welbenia.dynacare.R
import com.welbenia.flash.FlashClient

/**
 * Accepts one number with optional surrounding whitespace. The first form is an optionally signed
 * integer part with an optional dot and fraction digits (group 6). The second is an optionally
 * signed dot followed by digits (group 10). Exponents, separators and units do not match.
 */
private const val FP_REGEX = "\\s*((([-+]?)(\\d+))(\\.?)(\\d*))\\s*|\\s*(([-+]?)(\\.)(\\d+))\\s*"

/**
 * Compiled once and shared by every countFractionalDigits call; each call builds its own Matcher
 * from it.
 */
private val floatingPointPattern: Pattern = Pattern.compile(FP_REGEX)

/**
 * A class with common lab-related functions, such as decoding the results of a test
 */
class LabFunctions {

        // Holds every helper, so callers use LabFunctions.name without an instance.
        companion object {

            /**
             * Matches the code exactly, so "nm" or "NM " give API_ERROR, the same as null, empty
             * or unknown codes.
             */
            fun decodeResultType(test: Test): TestResultType
            {
                return when(test.resultType) {
                    "NM" -> TestResultType.NM
                    "NA" -> TestResultType.NA
                    "PN" -> TestResultType.PN
                    "PT" -> TestResultType.PT
                    null -> TestResultType.API_ERROR
                    "" -> TestResultType.API_ERROR
                    else -> TestResultType.API_ERROR
                }
            }

            /**
             * Null and empty are handled here so the string overload never sees them; the !! is
             * safe only because the value was just checked non-null, assuming
             * interpretationStatus returns the same value on a second call.
             */
            fun decodeInterpretationStatus(test: Test): TestInterpretationStatus = when (test.interpretationStatus) {
                null -> TestInterpretationStatus.API_ERROR
                "" -> TestInterpretationStatus.API_ERROR
                else -> decodeInterpretationStatus(test.interpretationStatus!!)
            }

            /**
             * Exact, case-sensitive match against lowercase names: "Normal" or "see details"
             * yields API_ERROR, as does any unlisted string. The Test overload above still routes
             * through it.
             */
            @Deprecated("Avoid using simple strings, use a Test object instead", ReplaceWith("Companion.decodeInterpretationStatus(test: Test)")
            )
            fun decodeInterpretationStatus(str: String): TestInterpretationStatus
            {
                return when (str) {
                    "seedetails" -> TestInterpretationStatus.SEE_DETAILS
                    "normal" -> TestInterpretationStatus.NORMAL
                    "pending" -> TestInterpretationStatus.PENDING
                    "unavailable" -> TestInterpretationStatus.UNAVAILABLE
                    "uninterpreted" -> TestInterpretationStatus.UNINTERPRETED
                    "low" -> TestInterpretationStatus.LOW
                    "high" -> TestInterpretationStatus.HIGH
                    "sensitive" -> TestInterpretationStatus.SENSITIVE
                    "cancelled" -> TestInterpretationStatus.CANCELLED
                    "abnormal" -> TestInterpretationStatus.ABNORMAL
                    else -> TestInterpretationStatus.API_ERROR
                }
            }

            /**
             * The result type only decides which mapper runs, and PN and PT share one. An
             * API_ERROR type returns the error label without reading the status. The three mappers
             * currently return the same string for each status.
             */
            fun getInterpretationStatusLabel(context: Context, test: Test): String = when (decodeResultType(test)) {

                TestResultType.NM -> getInterpretationStatusLabelforNM(context, test)
                TestResultType.NA -> getInterpretationStatusLabelforNA(context, test)
                TestResultType.PN -> getInterpretationStatusLabelforPN_PT(context, test)
                TestResultType.PT -> getInterpretationStatusLabelforPN_PT(context, test)
                else -> getFlashString(context, R.string.lab_trendchart_interpretation_error)
            }

            /**
             * Every status but API_ERROR has its own resource; API_ERROR, from null, empty or
             * unknown status text, falls to else.
             */
            fun getInterpretationStatusLabelforNM(context: Context, test: Test): String = when (decodeInterpretationStatus(test)) {
                TestInterpretationStatus.PENDING -> getFlashString(context, R.string.lab_trendchart_pending)
                TestInterpretationStatus.SENSITIVE -> getFlashString(context, R.string.lab_trendchart_sensitive)
                TestInterpretationStatus.NORMAL -> getFlashString(context, R.string.lab_trendchart_normal)
                TestInterpretationStatus.ABNORMAL -> getFlashString(context, R.string.lab_trendchart_abnormal)
                TestInterpretationStatus.LOW -> getFlashString(context, R.string.lab_trendchart_low)
                TestInterpretationStatus.HIGH -> getFlashString(context, R.string.lab_trendchart_high)
                TestInterpretationStatus.CANCELLED -> getFlashString(context, R.string.lab_trendchart_cancelled)
                TestInterpretationStatus.UNAVAILABLE -> getFlashString(context, R.string.lab_trendchart_unavailable)
                TestInterpretationStatus.UNINTERPRETED -> getFlashString(context, R.string.lab_trendchart_uninterpreted)
                TestInterpretationStatus.SEE_DETAILS -> getFlashString(context, R.string.lab_trendchart_see_details)
                else -> getFlashString(context, R.string.lab_trendchart_interpretation_error)
            }

            /**
             * Repeats the NM mapping entry for entry, so a label change in one mapper does not
             * reach the others.
             */
            fun getInterpretationStatusLabelforNA(context: Context, test: Test): String = when (decodeInterpretationStatus(test)) {
                TestInterpretationStatus.PENDING -> getFlashString(context, R.string.lab_trendchart_pending)
                TestInterpretationStatus.SENSITIVE -> getFlashString(context, R.string.lab_trendchart_sensitive)
                TestInterpretationStatus.NORMAL -> getFlashString(context, R.string.lab_trendchart_normal)
                TestInterpretationStatus.ABNORMAL -> getFlashString(context, R.string.lab_trendchart_abnormal)
                TestInterpretationStatus.LOW -> getFlashString(context, R.string.lab_trendchart_low)
                TestInterpretationStatus.HIGH -> getFlashString(context, R.string.lab_trendchart_high)
                TestInterpretationStatus.CANCELLED -> getFlashString(context, R.string.lab_trendchart_cancelled)
                TestInterpretationStatus.UNAVAILABLE -> getFlashString(context, R.string.lab_trendchart_unavailable)
                TestInterpretationStatus.UNINTERPRETED -> getFlashString(context, R.string.lab_trendchart_uninterpreted)
                TestInterpretationStatus.SEE_DETAILS -> getFlashString(context, R.string.lab_trendchart_see_details)
                else -> getFlashString(context, R.string.lab_trendchart_interpretation_error)
            }

            fun getInterpretationStatusLabelforPN_PT(context: Context, test: Test): String = when (decodeInterpretationStatus(test)) {
                TestInterpretationStatus.PENDING -> getFlashString(context, R.string.lab_trendchart_pending)
                TestInterpretationStatus.SENSITIVE -> getFlashString(context, R.string.lab_trendchart_sensitive)
                TestInterpretationStatus.NORMAL -> getFlashString(context, R.string.lab_trendchart_normal)
                TestInterpretationStatus.ABNORMAL -> getFlashString(context, R.string.lab_trendchart_abnormal)
                TestInterpretationStatus.LOW -> getFlashString(context, R.string.lab_trendchart_low)
                TestInterpretationStatus.HIGH -> getFlashString(context, R.string.lab_trendchart_high)
                TestInterpretationStatus.CANCELLED -> getFlashString(context, R.string.lab_trendchart_cancelled)
                TestInterpretationStatus.UNAVAILABLE -> getFlashString(context, R.string.lab_trendchart_unavailable)
                TestInterpretationStatus.UNINTERPRETED -> getFlashString(context, R.string.lab_trendchart_uninterpreted)
                TestInterpretationStatus.SEE_DETAILS -> getFlashString(context, R.string.lab_trendchart_see_details)
                else -> getFlashString(context, R.string.lab_trendchart_interpretation_error)
            }

            /**
             * Resolves the resource text first, then passes that text to FlashClient.getString and
             * uses its result unless it is null.
             */
            fun getFlashString(context: Context, id: Int): String {
                val string:String = context.getResources().getString(id)
                return FlashClient.getString(string) ?: string
            }

            /**
             * Delegates through the view's context, giving the same text as the Context overload.
             */
            fun getFlashString(view: View, id: Int): String {
                return getFlashString(view.getContext(), id)
            }

            /*
             * Returns the number of fractional digits in the given number,
             * or -1 if it is empty or not a recognised number.
             */
            fun countFractionalDigits(number:String?):Int {
                if (number == null) {
                    return -1
                }
                if (number.isEmpty()) {
                    return -1
                }
                // matches() needs the whole string to fit, so " 2.5 " passes but "2.5 mg", "1,000"
                // or "1e3" return -1.
                val m = floatingPointPattern.matcher(number)
                if (!m.matches()) {
                    return -1
                }
                else {
                    // Group 1 is set only when the first form matched: "12.345" gives group 6
                    // "345", so 3, while "12" and "12." give 0.
                    if (m.group(1) != null) {
                        return m.group(6).length
                    }
                    else if (m.group(7) != null) {
                        // Leading-dot form: ".5" gives 1 and "-.25" gives 2 from group 10.
                        return m.group(10).length
                    }
                }
                return 0
            }

            /**
             * Never returns a negative count: null, empty and unreadable input all give 0, unlike
             * countFractionalDigits.
             */
            fun countFractionalDigitsFromRange(testRange:String?):Int {
                if (testRange == null) {
                    return 0
                }
                if (testRange.isEmpty()) {
                    return 0
                }
                var range = testRange.trim()
                // Two-character prefixes are tested before their one-character forms; testing "<"
                // first on "<=0.50" would leave "=0.50", which fails to match and gives 0 instead
                // of 2.
                if (range.indexOf("<=") == 0) {
                    range = range.substring(2)
                    return Math.max(0, countFractionalDigits(range))
                }

                if (range.indexOf("<") == 0) {
                    range = range.substring(1)
                    return Math.max(0, countFractionalDigits(range))
                }

                if (range.indexOf(">=") == 0) {
                    range = range.substring(2)
                    return Math.max(0, countFractionalDigits(range))
                }

                if (range.indexOf(">") == 0) {
                    range = range.substring(1)
                    return Math.max(0, countFractionalDigits(range))
                }

                // Only a hyphen with a space on each side separates bounds: "3.5 - 10.25" gives
                // max(1, 2) = 2, while "3.5-10.25" finds no separator and returns 0.
                val delimIndex = range.indexOf(" - ")
                if (delimIndex > 0) {
                    val fractionalDigits1: Int = countFractionalDigits(range.substring(0, delimIndex))
                    val fractionalDigits2: Int = countFractionalDigits(range.substring(delimIndex + " - ".length))
                    // One unreadable side zeroes the whole range, so "abc - 1.25" gives 0 rather
                    // than 2.
                    if (fractionalDigits1 < 0) {
                        return 0
                    }
                    if (fractionalDigits2 < 0) {
                        return 0
                    }
                    return Math.max(fractionalDigits1, fractionalDigits2)
                }

                // A range that is a single bare number, such as "4.5", also ends here and gives 0.
                return 0
            }

            /**
             * Strips the same prefixes, longest first, but does not clamp. Null or empty gives 0,
             * while non-numeric text such as "positive" gives -1. "<0.05" gives 2, and "< 5.0"
             * gives 1 because the pattern allows the leftover space.
             */
            fun countFractionalDigitsFromObservationValue(observationValue:String?):Int {
                if (observationValue == null) {
                    return 0
                }
                if (observationValue.isEmpty()) {
                    return 0
                }
                var value = observationValue.trim()
                if (value.indexOf("<=") == 0) {
                    value = value.substring(2)
                    return countFractionalDigits(value)
                }
                else if (value.indexOf("<") == 0) {
                    value = value.substring(1)
                    return countFractionalDigits(value)
                }
                else if (value.indexOf(">=") == 0) {
                    value = value.substring(2)
                    return countFractionalDigits(value)
                }
                else if (value.indexOf(">") == 0) {
                    value = value.substring(1)
                    return countFractionalDigits(value)
                }
                return countFractionalDigits(value)
            }

            /**
             * Keeps only the bound and drops the comparison, so "<0.05" and ">0.05" both return
             * 0.05f; null, empty or unparsable text returns null.
             */
            fun parseObservationValue(observationValue:String?):Float? {
                if (observationValue == null) {
                    return null
                }
                if (observationValue.isEmpty()) {
                    return null
                }
                var value = observationValue.trim()
                if (value.indexOf("<=") == 0) {
                    value = value.substring(2)
                    return parseStringNumber(value)
                }
                else if (value.indexOf("<") == 0) {
                    value = value.substring(1)
                    return parseStringNumber(value)
                }
                else if (value.indexOf(">=") == 0) {
                    value = value.substring(2)
                    return parseStringNumber(value)
                }
                else if (value.indexOf(">") == 0) {
                    value = value.substring(1)
                    return parseStringNumber(value)
                }
                return parseStringNumber(value)
            }

            /**
             * toFloat uses Float.parseFloat, which ignores surrounding whitespace and accepts
             * forms FP_REGEX rejects, such as "1e3" or "NaN". Only NumberFormatException becomes
             * null.
             */
            private fun parseStringNumber(number:String):Float? {
                return try {
                    number.toFloat()
                }
                catch (ex:NumberFormatException) {
                    null
                }
            }
    }


    // Produced by decodeInterpretationStatus; API_ERROR covers null, empty and unrecognised status
    // text.
    enum class TestInterpretationStatus {
        PENDING,
        SENSITIVE,
        NORMAL,
        ABNORMAL,
        LOW,
        HIGH,
        CANCELLED,
        UNAVAILABLE,
        UNINTERPRETED,
        SEE_DETAILS,
        API_ERROR
    }

    // Produced by decodeResultType from the same-named codes; API_ERROR covers anything else.
    enum class TestResultType {
        NM,
        NA,
        PN,
        PT,
        API_ERROR
    }

    // mode runs 0 to 4 in declaration order, equal to each ordinal. Because it is stored
    // explicitly, reordering entries changes ordinal but not mode.
    enum class TrendChartPeriod(val mode: Int) {
        MONTH_1(0),
        MONTH_3(1),
        MONTH_6(2),
        YEAR_1(3),
        ALL(4)
    }

    // mode runs 0 to 2 in declaration order, as with TrendChartPeriod.
    enum class LabResultViewMode(val mode: Int) {
        LINE_GRAPH(0),
        TREND_CHART(1),
        INFO_PANEL(2)
    }
}
