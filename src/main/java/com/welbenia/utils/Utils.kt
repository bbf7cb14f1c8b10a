/*
 * Gathers app-wide helpers in one companion object. They cover date parsing and formatting between
 * the API's timestamp pattern, the UI's long-month pattern and a plain yyyy-MM-dd query pattern.
 * They also show date, time, list and height picker dialogs that hand the chosen value to a
 * SetEditText or similar callback. Other helpers validate postal codes, emails, passwords and
 * special characters, map province names to codes and form keys through one cached map, and handle
 * lab status icons, Google Fit permissions, JSON request bodies and bitmap decoding and encoding.
 * Every date parsing helper turns null, empty or unparseable input into a fixed fallback rather
 * than throwing. All province helpers go through returnProvinceHashMap, whose map is built on the
 * first call and reused for the life of the process.
 */
package com.welbenia.utils

import android.app.Activity
import android.app.AlertDialog
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.Context
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.net.ConnectivityManager
import android.os.Build
import com.google.android.material.textfield.TextInputLayout
import androidx.core.content.ContextCompat
import android.text.TextUtils
import android.text.format.DateFormat
import android.util.Base64
import android.util.Log
import android.util.Patterns
import android.view.View
import android.view.WindowManager
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.ListView
import android.widget.NumberPicker

import com.welbenia.dynacare.account.SecurityQuestionDialogueModel
import com.welbenia.dynacare.account.SecurityQuestionModel
import com.welbenia.dynacare.lab.Test
import com.welbenia.dynacare.phr.Appointment
import com.welbenia.dynacare.phr.Medication
import com.welbenia.dynacare.phr.Practitioner
import com.welbenia.dynacare.phr.SelfReportsTest
import com.welbenia.dynacare.phr.Vaccine
import com.welbenia.flash.FlashButton
import com.welbenia.flash.FlashClient
import com.welbenia.flash.FlashEditText
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.fitness.FitnessOptions
import com.google.android.gms.fitness.data.DataType
import com.google.android.gms.fitness.data.HealthDataTypes
import com.google.gson.Gson

import java.io.ByteArrayOutputStream
import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.regex.Pattern

import okhttp3.MediaType
import okhttp3.RequestBody

import org.medhelp.dp.R

/**
 * Holds no instance state; all helpers live in the companion object and are called as
 * Utils.name(...).
 */
class Utils {

    companion object {

        /**
         * Media type for the bodies built by both getRequestBody overloads, so the server receives
         * JSON with a UTF-8 charset.
         */
        private val JSON = MediaType.parse("application/json; charset=utf-8")

        /**
         * Timestamp pattern used by the API: date, a literal T, time with milliseconds, and a
         * numeric zone offset such as -0500 from the Z letter.
         */
        private const val apiDateFormat = "yyyy-MM-dd'T'HH:mm:ss.SSSZ"
        /**
         * A new SimpleDateFormat is made on every call because that class keeps mutable state and
         * is not safe to share between threads; the other three factories follow the same rule.
         */
        private fun getApiDateSDF() = SimpleDateFormat(apiDateFormat)

        /**
         * Long-month pattern shown to users; month names follow the device's default locale.
         */
        private const val uiDateFormat = "MMMM dd, yyyy"
        internal fun getUiDateSDF() = SimpleDateFormat(uiDateFormat)

        private const val uiDateTimeFormat = "MMMM dd,  yyyy hh:mm aa"
        internal fun getUiDateTimeSDF() = SimpleDateFormat(uiDateTimeFormat)

        /**
         * Plain yyyy-MM-dd form used for query parameters and as the input of
         * formatDateToUiDOBuse.
         */
        private fun getQueryDateSDF() = SimpleDateFormat("yyyy-MM-dd")

        /**
         * Byte budget that fromBitmapToBinary divides by the bitmap's memory size to pick a JPEG
         * quality; see the worked numbers there.
         */
        private const val bitmapSizeAllowed = 8000000

        /**
         * Serializes any object to JSON with a fresh Gson instance, which is handy for logging
         * whole models.
         */
        fun toString(data: Any): String {
            return Gson().toJson(data)
        }

        /**
         * Logs at error level with the caller's simple class name plus a backtick-tilde suffix as
         * the tag, so the app's lines are easy to filter; a null message prints as the text null.
         */
        fun e(caller: Any, message: Any? = "no message provided") {
            Log.e("${caller.javaClass.simpleName}`~", message.toString())
        }

        /**
         * Debug-level twin of e, using the same tag scheme.
         */
        fun d(caller: Any, message: Any? = "no message provided") {
            Log.d("${caller.javaClass.simpleName}`~", message.toString())
        }

        /**
         * Parses an API timestamp into epoch milliseconds. Null, empty or unparseable text all
         * give 0, so callers cannot tell a bad value from the epoch itself.
         */
        fun ApiTimeInMills(time: String?): Long = try {
            if (time.isNullOrEmpty()) throw Exception()
            getApiDateSDF().parse(time).time
        } catch (e: Exception) {
            0L
        }

        /**
         * Same as ApiTimeInMills but for the UI long-month pattern. The result is local midnight
         * of that day, or 0 on any failure.
         */
        fun UiTimeInMills(time: String?): Long = try {
            if (time.isNullOrEmpty()) throw Exception()
            getUiDateSDF().parse(time).time
        } catch (e: Exception) {
            0L
        }

        /**
         * Turns an API timestamp into UI long-month text through android.text.format.DateFormat,
         * and returns an empty string on null, empty or bad input. The inner return leaves the try
         * directly, which gives the same result as the try expression.
         */
        fun formatDateToUiUse(beforeFormat: String?): String {
            return try {
                if (beforeFormat.isNullOrEmpty()) throw Exception()
                val date = getApiDateSDF().parse(beforeFormat)
                return DateFormat.format(uiDateFormat, date).toString()
            } catch (e: Exception) {
                ""
            }
        }

        /**
         * Converts a yyyy-MM-dd date into UI long-month text, or into an empty string on any
         * failure.
         */
        fun formatDateToUiDOBuse(beforeFormat: String?): String {
            return try {
                if (beforeFormat.isNullOrEmpty()) throw Exception()
                getUiDateSDF().format(getQueryDateSDF().parse(beforeFormat))
            } catch (e: Exception) {
                ""
            }
        }

        /**
         * Returns the parsed Date, or null when the input is null, empty or does not match the API
         * pattern.
         */
        fun parseDateFromApi(beforeFormat: String?): Date? {
            return try {
                if (beforeFormat.isNullOrEmpty()) throw Exception()
                getApiDateSDF().parse(beforeFormat)
            } catch (e: Exception) {
                null
            }
        }

        /**
         * The current time in the API timestamp pattern, with the device's zone offset.
         */
        fun getCurrentTimeInApiFormat(): String {
            return getApiDateSDF().format(Date())
        }

        /**
         * Parses a UI long-month date and renders it in the API pattern through
         * android.text.format.DateFormat; the _v2 variant does the same with SimpleDateFormat.
         * Empty or unparseable input returns an empty string.
         */
        @Deprecated(message = "Use method formatDateToApiUse_v2(..) instead")
        fun formatDateToApiUse(beforeFormat: String): String {
            return try {
                if (beforeFormat.isEmpty()) throw Exception()
                val date = getUiDateSDF().parse(beforeFormat)
                return DateFormat.format(apiDateFormat, date).toString()
            } catch (e: Exception) {
                ""
            }
        }

        /**
         * Parses UI long-month text to a Date at local midnight and writes it in the API pattern
         * with SimpleDateFormat, so the zone offset is the device's. Empty or unparseable input
         * gives an empty string.
         */
        fun formatDateToApiUse_v2(beforeFormat: String): String {
            return try {
                if (beforeFormat.isEmpty()) throw Exception()
                val date = getUiDateSDF().parse(beforeFormat)
                return getApiDateSDF().format(date)
            } catch (e: Exception) {
                ""
            }
        }

        /**
         * Shows a date dialog opened on today's date, with a DateTimePickerTimeListener wrapped
         * inside the date listener. Both listeners receive the same Calendar instance. type sets
         * the allowed date range in pickDate.
         */
        fun showDateTimePicker(context: Context, type: PhrTypes?, listener: SetEditText) {
            val calendar = Calendar.getInstance()
            pickDate(
                context, type,
                DateTimePickerDateListener(
                    calendar,
                    context,
                    DateTimePickerTimeListener(
                        calendar,
                        listener
                    )
                ),
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)
            )
        }

        /**
         * Opens the date dialog on today's date; DatePickerCurrentDateListener receives the chosen
         * date along with listener.
         */
        fun showDatePicker(context: Context, type: PhrTypes?, listener: SetEditText) {
            val calendar = Calendar.getInstance()
            pickDate(
                context, type,
                DatePickerCurrentDateListener(calendar, listener),
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)
            )
        }

        /**
         * Opens the dialog on a given date instead of today. month is zero-based as in Calendar,
         * so 0 is January and 11 is December.
         */
        fun showDatePicker(
            context: Context,
            type: PhrTypes?,
            listener: SetEditText,
            year: Int,
            month: Int,
            day: Int
        ) {
            // This calendar only goes to the listener; the dialog's start date comes from year,
            // month and day.
            val calendar = Calendar.getInstance()
            pickDate(
                context, type,
                DatePickerSelectedDateListener(
                    calendar,
                    listener
                ),
                year,
                month,
                day
            )
        }

        /**
         * Date dialog opened on today's date with optional bounds in epoch milliseconds. A null,
         * zero or negative value for either bound leaves that side open, which is why both default
         * to 0.
         */
        fun showDatePickerWithDateRange(
            context: Context,
            listener: SetEditText,
            minDate: Long? = 0,
            maxDate: Long? = 0
        ) {
            val calendar = Calendar.getInstance()
            val datePicker = DatePickerDialog(
                context, R.style.DateTimePickerStyle,
                DatePickerRangeListener(
                    calendar,
                    listener
                ),
                calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)
            )

            // Example: minDate = 0 and maxDate = now lets the user pick any date up to today.
            if (null != minDate && minDate > 0L)
                datePicker.datePicker.minDate = minDate
            if (null != maxDate && maxDate > 0L)
                datePicker.datePicker.maxDate = maxDate

            datePicker.show()
        }

        /**
         * Builds and shows the styled date dialog; type narrows the range, and a null type leaves
         * it open.
         */
        private fun pickDate(
            context: Context,
            type: PhrTypes?,
            listener: DatePickerDialog.OnDateSetListener,
            year: Int,
            month: Int,
            day: Int
        ) {

            val datePicker =
                DatePickerDialog(context, R.style.DateTimePickerStyle, listener, year, month, day)

            type?.let {
                when (type) {
                    // Appointments can only be set from the current moment onward.
                    PhrTypes.APPOINTMENT -> {
                        datePicker.datePicker.minDate = System.currentTimeMillis()
                    }
                    // These four types cap the picker at now, so no future date can be chosen;
                    // other types get no limit.
                    PhrTypes.MEDICATION,
                    PhrTypes.ALLERGIES,
                    PhrTypes.FAMILY_HISTORY,
                    PhrTypes.MEDICAL_HISTORY -> {
                        datePicker.datePicker.maxDate = System.currentTimeMillis()
                    }
                    else -> {}
                }
            }
            datePicker.show()
        }

        /**
         * Time dialog in 24-hour mode, opened at the current hour and minute; the listener
         * receives hour of day 0..23 and the minute.
         */
        fun pickTime(context: Context, listener: TimePickerDialog.OnTimeSetListener) {
            val calendar = Calendar.getInstance()
            val hour = calendar.get(Calendar.HOUR_OF_DAY)
            val minute = calendar.get(Calendar.MINUTE)

            TimePickerDialog(
                context, R.style.DateTimePickerStyle, listener, hour, minute, true
            ).show()
        }

        /**
         * Converts dp to pixels by the display density, cutting off the fraction rather than
         * rounding; any result of 0, including for 0 dp, becomes 1. Example: density 2.0 and 10.5
         * dp give 21; density 1.0 and 0.4 dp give 0, returned as 1.
         */
        fun dpToPixels(context: Context, value: Float): Int {
            val scale = context.resources.displayMetrics.density
            val pixels = (value * scale).toInt()
            return if (pixels == 0) 1 else pixels
        }

        fun showPicker(
            context: Context,
            items: Array<String>,
            listener: SetEditText,
            negativeListener: DialogInterface.OnClickListener? = null
        ) {
            // Plain list dialog; PickerItemClickListener gets both listener and items. The cancel
            // label uses FlashClient's text when it returns one and the bundled string otherwise.
            // The button colour is set on the dialog returned by show, because getButton has no
            // button until the dialog is created.
            AlertDialog.Builder(context)
                .setItems(
                    items,
                    PickerItemClickListener(
                        listener,
                        items
                    )
                )
                .setNegativeButton(FlashClient.getString(context.getString(R.string.cancel)) ?: context.getString(R.string.cancel), negativeListener)
                .show()
                .getButton(AlertDialog.BUTTON_NEGATIVE)
                .setTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.turquoise_blue
                    )
                )
        }

        /**
         * Shows the touch ID prompt built from view. It has a transparent window background, a
         * fixed width of 800 and cannot be cancelled by back press or outside touch. Each of its
         * two buttons gets a listener that holds both listener and the dialog.
         */
        fun showTouchIdDialog(context: Context, view: View, listener: TouchIdDialogListener) {

            val dialog = AlertDialog.Builder(context)
                .setView(view)
                .create()

            // A transparent background lets the custom view's own shape show instead of the
            // default dialog frame.
            dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            // The fresh LayoutParams copies the current window attributes so only the width
            // changes; 800 is raw pixels, not dp.
            val params: WindowManager.LayoutParams = WindowManager.LayoutParams()
            params.copyFrom(dialog.window?.attributes)
            params.width = 800
            dialog.window?.attributes = params

            // setCancelable(false) after show still applies, since it governs later back presses
            // and outside touches.
            dialog.show()
            dialog.setCancelable(false)

            view.findViewById<FlashButton>(com.welbenia.dynacare.R.id.dialog_enable_touch_dont_allow)
                .setOnClickListener(
                    TouchIdDontAllowListener(
                        listener,
                        dialog
                    )
                )

            view.findViewById<FlashButton>(com.welbenia.dynacare.R.id.dialog_enable_touch_ok).setOnClickListener(
                TouchIdOkListener(
                    listener,
                    dialog
                )
            )
        }

        /**
         * Same transparent, fixed-width, non-cancelable dialog as showTouchIdDialog, but with a
         * single cancel button; here the width is applied after show.
         */
        fun showProvideTouchDialog(context: Context, view: View) {

            val dialog = AlertDialog.Builder(context)
                .setView(view)
                .create()

            dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialog?.show()

            val params: WindowManager.LayoutParams = WindowManager.LayoutParams()
            params.copyFrom(dialog.window?.attributes)
            params.width = 800
            dialog.window?.attributes = params

            dialog.setCancelable(false)

            view.findViewById<FlashButton>(com.welbenia.dynacare.R.id.dialog_provide_touch_cancel)
                .setOnClickListener(
                    ProvideTouchCancelListener(
                        dialog
                    )
                )
        }

        /**
         * Terms dialog with accept and cancel buttons, each wired to listener and the dialog;
         * unlike the other touch dialogs, it keeps the default window width.
         */
        fun showTouchTermsDialog(context: Context, view: View, listener: TouchIdDialogListener) {

            val dialog = AlertDialog.Builder(context)
                .setView(view)
                .create()

            dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialog?.show()
            dialog.setCancelable(false)

            view.findViewById<FlashButton>(com.welbenia.dynacare.R.id.dialog_touch_terms_accept)
                .setOnClickListener(
                    TouchTermsAcceptListener(
                        listener,
                        dialog
                    )
                )

            view.findViewById<FlashButton>(com.welbenia.dynacare.R.id.dialog_touch_terms_cancel)
                .setOnClickListener(
                    TouchTermsCancelListener(
                        listener,
                        dialog
                    )
                )
        }

        /**
         * Shows a list of topics inside view. The adapter puts each string into the
         * txt_contact_dialog text view of its row. A row tap goes to ContactTopicClickListener
         * with listener, the list and the dialog, and the cancel button gets the dialog.
         */
        fun showContactUsTopicList(
            context: Context,
            view: View,
            listener: SetEditText,
            list: List<String>
        ) {

            val dialog = AlertDialog.Builder(context, R.style.DynaCareAlertListItemStyles)
                .setView(view)
                .create()

            view.findViewById<FlashButton>(com.welbenia.dynacare.R.id.contact_cancel).setOnClickListener(
                ContactCancelListener(
                    dialog
                )
            )

            val listView = view.findViewById<ListView>(com.welbenia.dynacare.R.id.contact_dialog_list)
            listView.adapter = ArrayAdapter(
                context,
                R.layout.contactus_dialog_item,
                R.id.txt_contact_dialog,
                list
            )
            dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

            listView.onItemClickListener = ContactTopicClickListener(
                listener,
                list,
                dialog
            )

            dialog.show()
            dialog.setCancelable(false)
        }

        /**
         * Shows feet and inches wheels from view, sets their start values from currentValue, and
         * passes both pickers to ImperialHeightOkListener on OK. Feet run 0..8. The inches picker
         * has 24 positions labelled from vitals_inches_values, so its value is an index into that
         * array rather than a number of inches, and the array must supply a label for each
         * position.
         */
        fun showHeightImperialPicker(
            context: Context,
            view: View,
            currentValue: String,
            listener: SetEditText
        ) {

            val feetPicker = view.findViewById<NumberPicker>(com.welbenia.dynacare.R.id.picker_feet)
            val inchesPicker = view.findViewById<NumberPicker>(com.welbenia.dynacare.R.id.picker_inches)

            feetPicker.minValue = 0
            feetPicker.maxValue = 8

            inchesPicker.minValue = 0
            inchesPicker.maxValue = 23

            inchesPicker.displayedValues =
                context.resources.getStringArray(R.array.vitals_inches_values)

            // Empty input starts at 5 feet and inches position 12; which label position 12 shows
            // depends on the array.
            if (currentValue.isEmpty()) {
                feetPicker.value = 5
                inchesPicker.value = 12
            } else {
                // value IS IN FORMAT 5'2"
                val values = currentValue.split("\'")
                // The text must contain a ' or values[1] does not exist. Example: 5'2" splits into
                // 5 and 2", and 2 is then looked up among the inches labels.
                val feet = values[0].toInt()
                val inchesDisplayedValue =
                    inchesPicker.displayedValues
                        .indexOf(values[1].replace("\"", "").trim())

                // The stored value is applied only when feet is non-zero and the inches label is
                // found in the array; a value such as 0'x" leaves the pickers as they are.
                if (feet != 0 && inchesDisplayedValue >= 0) {
                    feetPicker.value = feet
                    inchesPicker.value = inchesDisplayedValue
                }
            }

            AlertDialog.Builder(context)
                .setView(view)
                .setTitle(
                    FlashClient.getString(context.resources.getString(R.string.vitals_select_height))
                        ?: context.resources.getString(R.string.vitals_select_height)
                )
                .setPositiveButton(
                    android.R.string.ok,
                    ImperialHeightOkListener(
                        listener,
                        feetPicker,
                        inchesPicker
                    )
                )
                .show().getButton(AlertDialog.BUTTON_POSITIVE)
                .setTextColor(ContextCompat.getColor(context, R.color.turquoise_blue_two))

        }

        /**
         * Centimetre wheel 0..299 that opens at 150 when currentValue is empty. Otherwise
         * currentValue must be a whole number, because toInt fails on text such as 170.5. The
         * picker is handed to MetricHeightOkListener on OK.
         */
        fun showHeightMetricPicker(
            context: Context,
            view: View,
            currentValue: String,
            listener: SetEditText
        ) {
            val heightPicker = view.findViewById<NumberPicker>(com.welbenia.dynacare.R.id.picker_cm)
            heightPicker.minValue = 0
            heightPicker.maxValue = 299
            if (currentValue.isEmpty()) {
                heightPicker.value = 150
            } else {
                // value IS IN cm
                heightPicker.value = currentValue.toInt()
            }

            AlertDialog.Builder(context)
                .setView(view)
                .setTitle(
                    FlashClient.getString(context.resources.getString(R.string.vitals_select_height))
                        ?: context.resources.getString(R.string.vitals_select_height)
                )
                .setPositiveButton(
                    android.R.string.ok,
                    MetricHeightOkListener(
                        listener,
                        heightPicker
                    )
                )
                .show().getButton(AlertDialog.BUTTON_POSITIVE)
                .setTextColor(ContextCompat.getColor(context, R.color.turquoise_blue_two))

        }

        /**
         * Returns BMI with one decimal, computed from metres and kilograms. Null or empty input
         * gives 0.0, and any result above 99 is replaced by 0.0. String.format uses the default
         * locale, so a French locale writes a comma. Example, metric: 170 cm and 70 kg give 70 /
         * 1.7² = 24.22, shown as 24.2.
         */
        fun calculateBmi(height: String?, weight: String?, isMetric: Boolean): String {
            if (height.isNullOrEmpty() || weight.isNullOrEmpty()) return "0.0"
            val meters: Double
            val kilograms: Double
            if (!isMetric) {
                // height IS IN FORMAT 5'2"
                val values = height.split("\'")
                // The height must contain a ' mark. Example, imperial: 5'10" and 154 lb give 70
                // inches, 1.778 m, 69.76 kg and a BMI of 22.1.
                val feet = values[0].toDouble()
                val inches = values[1].replace("\"", "").toDouble()
                val totalInches = (feet * 12) + inches
                meters = totalInches * 0.0254
                // Pounds are converted with the factor 0.453, so the result is in kilograms.
                kilograms = weight.toDouble() * 0.453
            } else {
                // height IS IN cm
                meters = height.toDouble() / 100
                kilograms = weight.toDouble()
            }
            // A zero height divides by zero and gives infinity, which is also above 99 and so
            // becomes 0.0.
            val bmi = (kilograms / (meters * meters)).let { num ->
                if (num > 99) 0.0 else num
            }
            return String.format("%.1f", bmi)
        }

        /**
         * Decides whether a record's details section starts open. For Appointment,
         * SelfReportsTest, Vaccine and Practitioner it is true when any listed optional text is
         * non-empty, and it is false for any type not listed. The Medication branch applies its
         * own field-by-field checks, and a null using value counts as true there.
         */
        fun <T> expandDetails(data: T): Boolean =
            when (data) {
                is Appointment ->
                    data.procedureName.isNotEmpty() ||
                            data.reason.isNotEmpty() ||
                            data.notes.isNotEmpty()
                is Medication ->
                    data.pharmacy.isNullOrEmpty() ||
                            data.using ?: true ||
                            data.instructions.isNullOrEmpty() ||
                            data.reasons.isNullOrEmpty() ||
                            !data.lastFillDate.isNullOrEmpty() ||
                            data.notes.isNullOrEmpty()
                is SelfReportsTest ->
                    data.result.isNotEmpty() ||
                            data.unit.isNotEmpty() ||
                            data.reference.isNotEmpty() ||
                            data.notes.isNotEmpty()
                is Vaccine ->
                    data.purpose.isNotEmpty() ||
                            data.notes.isNotEmpty()
                is Practitioner ->
                    data.address2.isNotEmpty() ||
                            data.altPhoneNumber.isNotEmpty() ||
                            data.faxNumber.isNotEmpty()
                else ->
                    false
            }

        /**
         * True when a saved record has optional details filled in, so its details section starts
         * expanded; the same rule as expandDetails.
         */
        fun hasPhrSolidData(data: Any): Boolean = expandDetails(data)

        /**
         * Returns false when there is no active network or it is not connected; the elvis operator
         * means the result is never null in practice. Reading the network state needs the
         * ACCESS_NETWORK_STATE permission.
         */
        fun hasNetwork(context: Context): Boolean? =
            (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
                .activeNetworkInfo
                ?.isConnected ?: false

        /**
         * Checks letter, digit, letter, any character, digit, letter, digit in the first seven
         * characters, as in A1B 2C3 or A1B-2C3. Index 3 is not checked and anything after index 6
         * is ignored. Case is not checked, and isLetter accepts any Unicode letter.
         */
        fun isPostalValid(code: String): Boolean {
            if (code.isNullOrEmpty()) return false
            val c = code.toCharArray()
            if (c.size < 7) return false
            return (c[0].isLetter()
                    && c[1].isDigit()
                    && c[2].isLetter()
                    && c[4].isDigit()
                    && c[5].isLetter()
                    && c[6].isDigit())
        }

        /**
         * True when the package manager knows the package. Only NameNotFoundException is caught,
         * so other failures propagate.
         */
        fun isAppInstalled(context: Context, packageName: String): Boolean {
            return try {
                context.packageManager.getApplicationInfo(packageName, 0)
                true
            } catch (e: PackageManager.NameNotFoundException) {
                false
            }
        }

        /**
         * Attaches PostalCodeTextWatcher and PostalCodeFocusListener to edit, both holding layout.
         * Calling this twice adds a second text watcher, since text watchers accumulate while the
         * focus listener is replaced.
         */
        fun initPostalCodeChecks(edit: FlashEditText, layout: TextInputLayout) {
            edit.addTextChangedListener(PostalCodeTextWatcher(layout))
            edit.onFocusChangeListener = PostalCodeFocusListener(edit, layout)
        }

        /**
         * Maps a lab test's result status to its icon in two steps: text to LabTestStatus, then
         * status to drawable.
         */
        fun getStatusImgByStatus(context: Context, data: Test): Drawable =
            getStatusImgByStatus(context, getLabStatusByData(data))

        /**
         * Matches the lowercased status: low, high, positive and abnormal all map to ABNORMAL, and
         * negative maps to NORMAL. A null status becomes an empty string; it and any unknown text
         * are logged and shown as UNAVAILABLE.
         */
        private fun getLabStatusByData(data: Test): LabTestStatus =
            when (data.resultStatus?.toLowerCase() ?: "") {
                "seedetails" -> LabTestStatus.SEE_DETAILS
                "growth" -> LabTestStatus.GROWTH
                "normal" -> LabTestStatus.NORMAL
                "pending" -> LabTestStatus.PENDING
                "unavailable" -> LabTestStatus.UNAVAILABLE
                "uninterpreted" -> LabTestStatus.UNINTERPRETED
                "low" -> LabTestStatus.ABNORMAL
                "high" -> LabTestStatus.ABNORMAL
                "no_growth" -> LabTestStatus.NO_RELEVANT_GROWTH
                "sensitive" -> LabTestStatus.SENSITIVE
                "cancelled" -> LabTestStatus.CANCELLED
                "positive" -> LabTestStatus.ABNORMAL
                "negative" -> LabTestStatus.NORMAL
                "abnormal" -> LabTestStatus.ABNORMAL
                else -> {
                    e(this, "ERROR ON LAB TEST STATUS FILTER")
                    LabTestStatus.UNAVAILABLE
                }
            }

        /**
         * Covers every LabTestStatus value, so adding a status requires a new branch here.
         * UNINTERPRETED and UNAVAILABLE share one icon, and !! throws if a drawable cannot be
         * loaded.
         */
        private fun getStatusImgByStatus(context: Context, status: LabTestStatus): Drawable =
            when (status) {
                LabTestStatus.NORMAL -> ContextCompat.getDrawable(
                    context,
                    R.drawable.ic_lab_normal_green
                )!!
                LabTestStatus.ABNORMAL -> ContextCompat.getDrawable(
                    context,
                    R.drawable.ic_test_type_abnormal
                )!!
                LabTestStatus.PENDING -> ContextCompat.getDrawable(
                    context,
                    R.drawable.ic_test_type_pending
                )!!
                LabTestStatus.GROWTH -> ContextCompat.getDrawable(
                    context,
                    R.drawable.ic_test_type_no_growth
                )!!
                LabTestStatus.NO_RELEVANT_GROWTH -> ContextCompat.getDrawable(
                    context,
                    R.drawable.ic_test_type_no_relevant
                )!!
                LabTestStatus.UNINTERPRETED -> ContextCompat.getDrawable(
                    context,
                    R.drawable.ic_test_type_unavailable_uinterpreted
                )!!
                LabTestStatus.CANCELLED -> ContextCompat.getDrawable(
                    context,
                    R.drawable.ic_test_type_cancel
                )!!
                LabTestStatus.UNAVAILABLE -> ContextCompat.getDrawable(
                    context,
                    R.drawable.ic_test_type_unavailable_uinterpreted
                )!!
                LabTestStatus.SENSITIVE -> ContextCompat.getDrawable(
                    context,
                    R.drawable.ic_test_type_private_2
                )!!
                LabTestStatus.SEE_DETAILS -> ContextCompat.getDrawable(
                    context,
                    R.drawable.ic_test_type_see_details
                )!!
            }

        /**
         * One FitnessOptions set is used by askGoogleFitPermission, disconnectGoogleFit and
         * isGoogleFitGranted, so the access requested, revoked and checked is the same; adding a
         * data type here changes all three.
         */
        fun provideFitnessOptions(): FitnessOptions {
            return FitnessOptions.builder()
                .addDataType(DataType.TYPE_WORKOUT_EXERCISE, 0)
                .addDataType(DataType.TYPE_WEIGHT, 0)
                .addDataType(DataType.TYPE_CALORIES_EXPENDED, 0)
                .addDataType(DataType.AGGREGATE_STEP_COUNT_DELTA, 0)
                .addDataType(DataType.TYPE_STEP_COUNT_DELTA, 0)
                .addDataType(HealthDataTypes.AGGREGATE_BLOOD_GLUCOSE_SUMMARY, 0)
                .build()
        }

        /**
         * Requests the Fit data types for the last signed-in account. The outcome returns to the
         * activity's onActivityResult with request code 111, which the caller must match.
         */
        fun askGoogleFitPermission(activity: Activity) {
            val fitnessOptions = provideFitnessOptions()

            GoogleSignIn.requestPermissions(
                activity,
                111,
                GoogleSignIn.getLastSignedInAccount(activity.applicationContext),
                fitnessOptions
            )
        }

        /**
         * Revokes access through a client built with the same Fit options. The returned Task is
         * not kept, so callers get no completion signal from this method.
         */
        fun disconnectGoogleFit(context: Context) {
            GoogleSignIn.getClient(
                context,
                GoogleSignInOptions.Builder()
                    .addExtension(provideFitnessOptions())
                    .build()
            ).revokeAccess()
        }

        /**
         * Checks the last signed-in account against the same Fit options that
         * askGoogleFitPermission requests.
         */
        fun isGoogleFitGranted(context: Context): Boolean {
            val fitnessOptions = provideFitnessOptions()
            return GoogleSignIn.hasPermissions(
                GoogleSignIn.getLastSignedInAccount(context),
                fitnessOptions
            )
        }

        /**
         * Epoch milliseconds as a decimal string.
         */
        fun getCurrentTimeStamp(): String = System.currentTimeMillis().toString()

        /**
         * Shows security questions in a list dialog. Texts and keys are copied into two parallel
         * lists, so row i has text questionStringList[i] and key questionKeyList[i].
         * SecurityQuestClickListener gets both lists along with listener and the dialog, and a
         * null model list yields an empty list.
         */
        fun showSecurityQuestUsTopicList(
            questListModel: ArrayList<SecurityQuestionDialogueModel>?,
            context: Context, view: View, listener: SetEditTextwithId
        ) {
            var isCustomQuestion = false
            val questionStringList: ArrayList<String> = ArrayList()
            val questionKeyList: ArrayList<String> = ArrayList()

            questListModel?.let {
                for (item in it) {
                    questionStringList.add(item.questionValue)
                    questionKeyList.add(item.questionKey)
                }
            }

            val dialog = AlertDialog.Builder(context, R.style.DynaCareAlertListItemStyles)
                .setView(view).create()

            view.findViewById<FlashButton>(com.welbenia.dynacare.R.id.contact_cancel).setOnClickListener(
                SecurityQuestCancelListener(dialog)
            )

            val listView = view.findViewById<ListView>(com.welbenia.dynacare.R.id.contact_dialog_list)
            listView.adapter = ArrayAdapter(
                context,
                R.layout.security_quest_list_item, R.id.txt_contact_dialog,
                questionStringList
            )
            dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

            // isCustomQuestion is passed as a plain false value, so nothing the listener does can
            // change this local variable.
            listView.onItemClickListener =
                SecurityQuestClickListener(isCustomQuestion, questionStringList, listener, questionKeyList, dialog)

            dialog.show()
            dialog.setCancelable(false)
        }

        /**
         * Wraps any object's Gson JSON in a request body with the JSON media type.
         */
        fun getRequestBody(data: Any): RequestBody {
            return RequestBody.create(JSON, Gson().toJson(data))
        }

        /**
         * Returns fr-ca when the primary locale text starts with fr_, as in fr_CA or fr_FR, and
         * en-ca for everything else, including a bare fr with no country. API 24 and up reads the
         * first entry of the locale list; older versions use the single configuration locale.
         */
        fun getCurrentLocale(context: Context): String {
            val currentLocale: String = if (Build.VERSION.SDK_INT >= 24) {
                context.resources.configuration.locales.get(0).toString().take(3)
            } else {
                context.resources.configuration.locale.toString().take(3)
            }
            return when (currentLocale) {
                "fr_" -> "fr-ca"
                else -> "en-ca"
            }
        }

        /**
         * Empty text fails at once; other text must match Android's EMAIL_ADDRESS pattern as a
         * whole.
         */
        fun isValidEmail(email: String): Boolean {
            return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches()
        }

        /**
         * Builds the same body as the Any overload; Kotlin picks this one for an ArrayList of
         * SecurityQuestionModel because it is the more specific type.
         */
        fun getRequestBody(data: ArrayList<SecurityQuestionModel>): RequestBody {
            return RequestBody.create(JSON, Gson().toJson(data))
        }

        /**
         * Removes runs of hyphens, dots and parentheses; spaces and plus signs stay. Example:
         * (416)555-1234 becomes 4165551234.
         */
        fun formatPhoneNumberCleanState(phoneNumber: String?): String {
            if (phoneNumber.isNullOrEmpty()) return ""
            val regex = Regex("[-.()]+")
            return regex.replace(phoneNumber, "")
        }

        /**
         * Cleans the number, then adds dots. Seven or more characters get dots after the 3rd and
         * 6th characters, 4 to 6 get one dot after the 3rd, and 3 or fewer stay unchanged.
         * Example: 416-555-1234 cleans to 4165551234 and becomes 416.555.1234; 12345 becomes
         * 123.45.
         */
        fun formatPhoneNumberForUiPurpose(phoneNumber: String?): String {
            return if (phoneNumber.isNullOrEmpty()) {
                ""
            } else {
                val cleanString = formatPhoneNumberCleanState(phoneNumber.trim())
                val format = StringBuilder(cleanString)
                if (format.length >= 7) {
                    format.insert(3, '.')
                    format.insert(7, '.')
                } else if (format.length in 4..6) {
                    format.insert(3, '.')
                }

                return format.toString()
            }
        }

        /**
         * Same grouping as formatPhoneNumberForUiPurpose but with hyphens: 4165551234 becomes
         * 416-555-1234.
         */
        fun formatPhoneNumberForAPIPurpose(phoneNumber: String?): String {
            return if (phoneNumber.isNullOrEmpty()) {
                ""
            } else {
                val cleanString = formatPhoneNumberCleanState(phoneNumber.trim())
                val format = StringBuilder(cleanString)
                if (format.length >= 7) {
                    format.insert(3, '-')
                    format.insert(7, '-')
                } else if (format.length in 4..6) {
                    format.insert(3, '-')
                }

                return format.toString()
            }
        }

        /**
         * Flags text containing a backslash, dollar, ampersand, single quote, angle bracket,
         * caret, asterisk, brace or double quote. It sets errorMsg on layout when one is found,
         * clears the error otherwise, and returns whether one was found.
         */
        fun isContainingSpecialCharacters(
            text: String,
            layout: TextInputLayout,
            errorMsg: String
        ): Boolean {
            val regex: Pattern = Pattern.compile("[\\\\\$&'<>^*{}\"]")

            return if (regex.matcher(text).find()) {
                layout.error = errorMsg
                true
            } else {
                layout.error = null
                false
            }
        }

        /**
         * Valid means isPasswordValid passes and no angle bracket appears. Success clears the
         * error; failure turns error display on and sets errorMsg. Example: Abcdef12 passes, while
         * Abcdef1< fails on the bracket alone.
         */
        fun isPasswordValidated(password: String, layout: TextInputLayout, errorMsg: String): Boolean {

            return if (isPasswordValid(password) && !containsAngleBracket(password)) {
                layout.error = null
                true
            } else {
                layout.isErrorEnabled = true
                layout.error = errorMsg
                false
            }
        }

        /**
         * Needs at least 8 characters with one digit, one lower-case and one upper-case ASCII
         * letter, which the lookaheads may find anywhere. The dot does not match line breaks, so a
         * password with a newline fails.
         */
        fun isPasswordValid(password: String): Boolean {
            val regex: Pattern = Pattern.compile("^(?=.*[0-9])(?=.*[a-z])(?=.*[A-Z]).{8,}$")
            return regex.matcher(password).matches()
        }

        /**
         * True if < or > occurs anywhere in the text.
         */
        fun containsAngleBracket(password: String): Boolean {
            val regex: Pattern = Pattern.compile("[<>]")
            return regex.matcher(password).find()
        }

        /**
         * Reverse lookup that scans every entry. With no break, the last matching key wins, and no
         * match returns an empty string.
         */
        fun valuesToKey(map: Map<String, String>, value: String): String {
            var key: String = ""
            for (entry in map.entries) {
                if (entry.value == value) {
                    key = entry.key
                }
            }
            return key
        }

        /**
         * provinceName must equal the cached display name exactly, including case and accents, or
         * an empty code comes back.
         */
        fun getProviceCode(context: Context, provinceName: String): String {
            return valuesToKey(returnProvinceHashMap(context), provinceName)
        }

        /**
         * Returns an empty string for an unknown code.
         */
        fun getProvinceName(context: Context, provinceKey: String): String {
            return returnProvinceHashMap(context)[provinceKey] ?: ""
        }

        /**
         * Lazy cache for the code-to-name map. It is filled on the first call of
         * returnProvinceHashMap and never reset, so names keep the text they had then, even if the
         * locale later changes.
         */
        private var provinceHash: LinkedHashMap<String, String>? = null
        /**
         * Returns the shared map itself, so a caller that changes it changes it for every caller.
         * The LinkedHashMap keeps the listing order below.
         */
        fun returnProvinceHashMap(context: Context): LinkedHashMap<String, String> {
            if (null != provinceHash)
                return provinceHash!!

            // Each name prefers the FlashClient text and falls back to the bundled string.
            provinceHash =
                linkedMapOf(
                    "AB" to (FlashClient.getString(context.getString(R.string.province_alberta)) ?: context.getString(R.string.province_alberta)),
                    "BC" to (FlashClient.getString(context.getString(R.string.province_bc)) ?: context.getString(R.string.province_bc)),
                    "MB" to (FlashClient.getString(context.getString(R.string.province_manitoba)) ?: context.getString(R.string.province_manitoba)),
                    "NB" to (FlashClient.getString(context.getString(R.string.province_brunswick)) ?: context.getString(R.string.province_brunswick)),
                    "NL" to (FlashClient.getString(context.getString(R.string.province_newfoundland)) ?: context.getString(R.string.province_newfoundland)),
                    "NT" to (FlashClient.getString(context.getString(R.string.province_nt)) ?: context.getString(R.string.province_nt)),
                    "NS" to (FlashClient.getString(context.getString(R.string.province_novascotia)) ?: context.getString(R.string.province_novascotia)),
                    "NU" to (FlashClient.getString(context.getString(R.string.province_nunavut)) ?: context.getString(R.string.province_nunavut)),
                    "ON" to (FlashClient.getString(context.getString(R.string.province_ontario)) ?: context.getString(R.string.province_ontario)),
                    "PE" to (FlashClient.getString(context.getString(R.string.province_pei)) ?: context.getString(R.string.province_pei)),
                    "QC" to (FlashClient.getString(context.getString(R.string.province_quebeck)) ?: context.getString(R.string.province_quebeck)),
                    "SK" to (FlashClient.getString(context.getString(R.string.province_saska)) ?: context.getString(R.string.province_saska)),
                    "YT" to (FlashClient.getString(context.getString(R.string.province_yukon)) ?: context.getString(R.string.province_yukon))
                )
            return provinceHash!!
        }

        /**
         * Turns a displayed province name into the pharmacy form key by way of its code; unknown
         * names give an empty string. getPharmacyProvinceName performs the reverse.
         */
        fun getPharmacyProvinceKey(context: Context, provinceName: String): String {

            val code = valuesToKey(returnProvinceHashMap(context), provinceName)

            return when (code) {
                "YT" -> "form.pharmacy.province.yukon"
                "BC" -> "form.pharmacy.province.british.columbia"
                "SK" -> "form.pharmacy.province.saskatchewan"
                "MB" -> "form.pharmacy.province.manitoba"
                "AB" -> "form.pharmacy.province.alberta"
                "NB" -> "form.pharmacy.province.new.brunswick"
                "NU" -> "form.pharmacy.province.nunavut"
                "NT" -> "form.pharmacy.province.northwest.territories"
                "PE" -> "form.pharmacy.province.prince.edward.island"
                "NL" -> "form.pharmacy.province.newfoundland.and.labrador"
                "QC" -> "form.pharmacy.province.quebec"
                "ON" -> "form.pharmacy.province.ontario"
                "NS" -> "form.pharmacy.province.nova.scotia"
                else -> ""
            }
        }

        /**
         * Same as getPharmacyProvinceKey with the healthcare practitioner prefix. These keys must
         * match those in getHealthcarePractitionerProvinceName character for character, or the
         * round trip fails.
         */
        fun getHealthPractitionerProvinceKey(context: Context, provinceName: String): String {
            val code = valuesToKey(returnProvinceHashMap(context), provinceName)

            return when (code) {
                "YT" -> "form.healthcare.pratcitioner.province.yukon"
                "BC" -> "form.healthcare.pratcitioner.province.british.columbia"
                "SK" -> "form.healthcare.pratcitioner.province.saskatchewan"
                "MB" -> "form.healthcare.pratcitioner.province.manitoba"
                "AB" -> "form.healthcare.pratcitioner.province.alberta"
                "NB" -> "form.healthcare.pratcitioner.province.new.brunswick"
                "NU" -> "form.healthcare.pratcitioner.province.nunavut"
                "NT" -> "form.healthcare.pratcitioner.province.northwest.territories"
                "PE" -> "form.healthcare.pratcitioner.province.prince.edward.island"
                "NL" -> "form.healthcare.pratcitioner.province.newfoundland.and.labrador"
                "QC" -> "form.healthcare.pratcitioner.province.quebec"
                "ON" -> "form.healthcare.pratcitioner.province.ontario"
                "NS" -> "form.healthcare.pratcitioner.province.nova.scotia"
                else -> ""
            }
        }


        /**
         * Maps a pharmacy form key back to a display name through its code. An unknown key comes
         * back in square brackets followed by a cloud sign, which makes the miss visible on
         * screen.
         */
        fun getPharmacyProvinceName(context: Context, provinceKey: String): String {
            return when (provinceKey) {
                "form.pharmacy.province.yukon" -> Utils.getProvinceName(context, "YT")
                "form.pharmacy.province.british.columbia" -> Utils.getProvinceName(context, "BC")
                "form.pharmacy.province.saskatchewan" -> Utils.getProvinceName(context, "SK")
                "form.pharmacy.province.manitoba" -> Utils.getProvinceName(context, "MB")
                "form.pharmacy.province.alberta" -> Utils.getProvinceName(context, "AB")
                "form.pharmacy.province.new.brunswick" -> Utils.getProvinceName(context, "NB")
                "form.pharmacy.province.nunavut" -> Utils.getProvinceName(context, "NU")
                "form.pharmacy.province.northwest.territories" -> Utils.getProvinceName(
                    context,
                    "NT"
                )
                "form.pharmacy.province.prince.edward.island" -> Utils.getProvinceName(
                    context,
                    "PE"
                )
                "form.pharmacy.province.newfoundland.and.labrador" -> Utils.getProvinceName(
                    context,
                    "NL"
                )
                "form.pharmacy.province.quebec" -> Utils.getProvinceName(context, "QC")
                "form.pharmacy.province.ontario" -> Utils.getProvinceName(context, "ON")
                "form.pharmacy.province.nova.scotia" -> Utils.getProvinceName(context, "NS")
                else -> "[$provinceKey]☁"
            }
        }

        /**
         * Healthcare practitioner counterpart of getPharmacyProvinceName, with the same bracketed
         * fallback for unknown keys.
         */
        fun getHealthcarePractitionerProvinceName(context: Context, provinceKey: String): String {
            return when (provinceKey) {
                "form.healthcare.pratcitioner.province.yukon" -> Utils.getProvinceName(
                    context,
                    "YT"
                )
                "form.healthcare.pratcitioner.province.british.columbia" -> Utils.getProvinceName(
                    context,
                    "BC"
                )
                "form.healthcare.pratcitioner.province.saskatchewan" -> Utils.getProvinceName(
                    context,
                    "SK"
                )
                "form.healthcare.pratcitioner.province.manitoba" -> Utils.getProvinceName(
                    context,
                    "MB"
                )
                "form.healthcare.pratcitioner.province.alberta" -> Utils.getProvinceName(
                    context,
                    "AB"
                )
                "form.healthcare.pratcitioner.province.new.brunswick" -> Utils.getProvinceName(
                    context,
                    "NB"
                )
                "form.healthcare.pratcitioner.province.nunavut" -> Utils.getProvinceName(
                    context,
                    "NU"
                )
                "form.healthcare.pratcitioner.province.northwest.territories" -> Utils.getProvinceName(
                    context,
                    "NT"
                )
                "form.healthcare.pratcitioner.province.prince.edward.island" -> Utils.getProvinceName(
                    context,
                    "PE"
                )
                "form.healthcare.pratcitioner.province.newfoundland.and.labrador" -> Utils.getProvinceName(
                    context,
                    "NL"
                )
                "form.healthcare.pratcitioner.province.quebec" -> Utils.getProvinceName(
                    context,
                    "QC"
                )
                "form.healthcare.pratcitioner.province.ontario" -> Utils.getProvinceName(
                    context,
                    "ON"
                )
                "form.healthcare.pratcitioner.province.nova.scotia" -> Utils.getProvinceName(
                    context,
                    "NS"
                )
                else -> "[$provinceKey]☁"
            }
        }


        /**
         * Decodes twice. The first pass reads only the dimensions into options, the second decodes
         * at the computed sample size. Both passes depend on the width and height of imageView, so
         * calling this before layout decodes at full size.
         */
        fun <T : ImageView> fromBase64ToBitmap(base64string: String?, imageView: T): Bitmap {
            val decodedBytes = Base64.decode(base64string, 0)
            // First decode with inJustDecodeBounds=true to check dimensions
            val options = BitmapFactory.Options().apply {
                inJustDecodeBounds = true
            }
            // With inJustDecodeBounds set, this call fills only outWidth and outHeight and returns
            // no bitmap, so no pixel memory is allocated.
            BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes?.size ?: 0, options)

            // Calculate inSampleSize
            options.inSampleSize = calculateInSampleSize(options, imageView.width, imageView.height)

            // Decode bitmap with inSampleSize set
            options.inJustDecodeBounds = false
            return BitmapFactory.decodeByteArray(
                decodedBytes,
                0,
                decodedBytes?.size ?: 0,
                options
            )
        }

        /**
         * Picks the largest power-of-two sample size at which half the image still meets both
         * requested sides. Example: a 4000×3000 image for a 500×400 view halves to 2000×1500;
         * sizes 1 and 2 pass, and at 4 the height check 375 < 400 stops the loop, so the result is
         * 4 and the bitmap decodes at 1000×750.
         */
        private fun calculateInSampleSize(
            options: BitmapFactory.Options,
            reqWidth: Int, reqHeight: Int
        ): Int {
            // Raw height and width of image
            val height = options.outHeight
            val width = options.outWidth
            var inSampleSize = 1

            // Both requested sides must be positive; an unmeasured view reports 0, and an image
            // already within bounds also keeps inSampleSize at 1.
            if (reqHeight > 0 && reqWidth > 0 && (height > reqHeight || width > reqWidth)) {

                val halfHeight = height / 2
                val halfWidth = width / 2

                // Calculate the largest inSampleSize value that is a power of 2 and keeps both
                // height and width larger than the requested height and width.
                while (halfHeight / inSampleSize >= reqHeight
                    && halfWidth / inSampleSize >= reqWidth
                ) {
                    inSampleSize *= 2
                }
            }

            return inSampleSize
        }

        /**
         * Compares bitmapSizeAllowed with the bitmap's raw pixel memory, rowBytes × height, not
         * with the JPEG size. Example: a 1000×1000 ARGB_8888 bitmap uses 4,000,000 bytes, giving
         * 8,000,000 × 100 / 4,000,000 = 200, capped to 100; a 2000×2000 one uses 16,000,000 bytes
         * and gets 50. The product 800,000,000 still fits in an Int.
         */
        fun fromBitmapToBinary(bitmap: Bitmap): ByteArray {
            // JPEG quality in percent, capped at the maximum the encoder accepts
            val quality = (bitmapSizeAllowed * 100 / (bitmap.rowBytes * bitmap.height)).coerceAtMost(100)
            val byteArrayOutputStream = ByteArrayOutputStream()
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, byteArrayOutputStream)
            return byteArrayOutputStream.toByteArray()
        }

        /**
         * Formats the calendar's date as yyyy-MM-dd in the device time zone.
         */
        fun calendarToQueryParam(calendar: Calendar) = getQueryDateSDF().format(calendar.time)

        /**
         * Deletes every file directly inside dir whose name ends with lower-case .pdf, without
         * entering subdirectories. listFiles returns null when dir is not a readable directory,
         * failed deletes are ignored, and any exception is swallowed, so callers get no signal
         * either way.
         */
        fun cleanPdfs(dir: String) {
            try {
                val directory = File(dir)
                val files = directory.listFiles()
                if (files != null) {
                    for (f in files) {
                        if (f.name.endsWith(".pdf"))
                            f.delete()
                    }
                }
            } catch (ex: Exception) {
            }
        }
    }

}
