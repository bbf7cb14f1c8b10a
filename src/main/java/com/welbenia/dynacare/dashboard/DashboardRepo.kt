/*
 * Loads the dashboard's article content and notification flag, and reads today's steps plus the
 * latest glucose and weight from Google Fit, passing each result to the presenter. Content loading
 * is a chain: getRef fetches a Prismic ref, getContent uses it to query articles, and
 * checkToUpdateUI waits until both the content and checkNotifications have set their done flags
 * before calling presenter.updateUI. prepareHealthData starts three independent Google Fit reads.
 * Each success handler stores its value in a shared field and calls checkToUploadData, which
 * rebuilds the progress cards from the fields and launches an upload for each non-zero value.
 */
package com.welbenia.dynacare.dashboard

import android.content.Context
import com.welbenia.data.ApiService
import com.welbenia.data.PrismicRetrofitProvider
import com.welbenia.dynacare.R
import com.welbenia.dynacare.dashboard.model.ContentModel
import com.welbenia.dynacare.dashboard.model.Notifications
import com.welbenia.dynacare.dashboard.model.Progress
import com.welbenia.dynacare.dashboard.model.RefModel
import com.welbenia.dynacare.dashboard.model.ResultsBean
import com.welbenia.dynacare.lab.Watchlist
import com.welbenia.dynacare.phr.Health
import com.welbenia.utils.CoroutineManager
import com.welbenia.utils.CoroutineUtil
import com.welbenia.utils.Http500Exception
import com.welbenia.utils.Utils
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.fitness.Fitness
import com.google.android.gms.fitness.data.DataSet
import com.google.android.gms.fitness.data.DataType
import com.google.android.gms.fitness.data.HealthDataTypes
import com.google.android.gms.fitness.request.DataReadRequest
import com.google.android.gms.fitness.result.DataReadResponse
import com.google.gson.Gson
import kotlinx.coroutines.launch
import okhttp3.ResponseBody
import org.koin.standalone.KoinComponent
import org.koin.standalone.inject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.concurrent.TimeUnit

class DashboardRepo(val presenter: DashboardContract.Presenter) : KoinComponent {

    private val apiService: ApiService by inject()
    private val coroutineManager: CoroutineManager by inject()
    /**
     * Together with isContentDone, this gates checkToUpdateUI so the presenter is updated only
     * once both the notification and content paths have finished, in either order.
     */
    private var isNotiDone = false
    private var isContentDone = false
    private val mGson: Gson = Gson()
    /**
     * Set only by getRef's success callback, and read by createParams, so getContent must not run
     * before a ref has arrived.
     */
    private lateinit var mRef: String
    private lateinit var mResult: ArrayList<ResultsBean>
    private val context: Context by inject()
    private var showNotification = false
    /**
     * The three health values start at zero, and checkToUploadData treats zero as "no data", so a
     * read that has not finished or found nothing produces no card and no upload.
     */
    private var userWeight = 0.0
    private var userGlucose = 0.0
    private var userStep = 0


    /**
     * Marks the notification side as finished with the flag off, then gives checkToUpdateUI a
     * chance to fire if the content has already arrived.
     */
    fun checkNotifications() {
        showNotification = false
        isNotiDone = true
        checkToUpdateUI()
    }

    suspend fun getNotifications(): Notifications? = CoroutineUtil
        .checkResponse(response = apiService.getNotificationsAsync().await())

    /**
     * Builds a fresh Prismic service on each call. Only a successful response moves on to
     * getContent. A missing body or ref becomes an empty string through orEmpty.
     */
    fun getRef() {
        PrismicRetrofitProvider.prismicInstance
            .create(ApiService::class.java)
            .getRef()
            .enqueue(object : Callback<RefModel> {
                override fun onFailure(call: Call<RefModel>, t: Throwable) {
                    presenter.onFailed(t as Exception)
                }

                override fun onResponse(call: Call<RefModel>, response: Response<RefModel>) {
                    if (response.isSuccessful) {
                        mRef = response.body()?.refs?.get(0)?.ref.orEmpty()
                        getContent()
                    }

                }
            })

    }

    private fun getContent() {

        PrismicRetrofitProvider.prismicInstance
            .create(ApiService::class.java)
            .getContent(createParams())
            .enqueue(object : Callback<ResponseBody> {
                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    presenter.onFailed(t as Exception)
                }

                override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                    if (response.isSuccessful) {
                        // The body is read as a character stream and parsed into ContentModel. A
                        // null results list is replaced by an empty list, so updateUI always
                        // receives a non-null list.
                        val result = mGson.fromJson(response.body()!!.charStream(), ContentModel::class.java)
                        mResult = result.results ?: arrayListOf()
                        isContentDone = true
                        checkToUpdateUI()
                    } else {
                        // Status 500 and above is reported as Http500Exception so the presenter
                        // can tell server errors apart; every other non-success code becomes a
                        // generic Exception.
                        if (response.code() >= 500)
                            presenter.onFailed(Http500Exception())
                        else
                            presenter.onFailed(Exception("error"))
                    }
                }
            })

    }

    private fun checkToUpdateUI() {
        if (isContentDone && isNotiDone) {
            presenter.updateUI(showNotification = showNotification, results = mResult)
        }
    }

    /**
     * The query selects documents whose type is mobilearticle, ordered newest first by last
     * publication date, in the language of the current locale.
     */
    private fun createParams(): MutableMap<String, String> {
        val locale = Utils.getCurrentLocale(context = context)
        val params = mutableMapOf<String, String>()
        params["ref"] = mRef
        params["lang"] = locale
        params["access_token"] = "YOUR_PRISMIC_ACCESS_TOKEN"
        params["orderings"] = "[document.last_publication_date desc]"
        params["q"] = "[[at(document.type, \"mobilearticle\")]]"
        return params
    }

    /**
     * Cancels through the injected coroutine manager, whose ioScope runs the health uploads. The
     * Retrofit callbacks and Google Fit tasks started in this class do not go through it.
     */
    fun cancel() {
        coroutineManager.cancel()
    }


    /**
     * The three reads run concurrently, and their handlers may finish in any order. Each handler
     * calls checkToUploadData, so the card list is rebuilt after every read.
     */
    fun prepareHealthData() {
        getGoogleFitGlucoseData()
        getGoogleFitStepData()
        getGoogleFitWeightData()
    }


    private fun getGoogleFitStepData() {
        // The read is skipped entirely when Google Fit access is not granted, which leaves
        // userStep at zero.
        if ((Utils.isGoogleFitGranted(context))) {
            Fitness.getHistoryClient(context, GoogleSignIn.getLastSignedInAccount(context)!!)
                .readData(provideStepReadRequest())
                .addOnSuccessListener { response -> handleStepData(response) }
                .addOnFailureListener { Utils.e(this, "Read Step Data Fail") }
                .addOnCompleteListener { }
        }
    }

    private fun getGoogleFitGlucoseData() {
        if ((Utils.isGoogleFitGranted(context))) {
            Fitness.getHistoryClient(context, GoogleSignIn.getLastSignedInAccount(context)!!)
                .readData(provideGlucoseReadRequest())
                .addOnSuccessListener { response -> handleGlucoseData(response) }
                .addOnFailureListener { Utils.e(this, "Read Step Data Fail") }
                .addOnCompleteListener { }
        }
    }

    /**
     * The request buckets by day from midnight, so normally only one bucket holds today's
     * aggregated step delta.
     */
    private fun handleStepData(response: DataReadResponse) {
        var stepResult = 0
        /*Used for aggregated data*/
        for (bucket in response.buckets)
            for (dataset in bucket.dataSets)
                stepResult += dumpStepDataSet(dataset)
        Utils.d(this, "weight: $stepResult")
        userStep = stepResult
        checkToUploadData()
    }

    private fun handleWeightData(response: DataReadResponse) {
        var weightSum = 0.0
        for (dataSet in response.dataSets) {
            for (dataPoint in dataSet.dataPoints)
                for (field in dataPoint.dataType.fields)
                    // Each field value is converted through its string form to a Double and summed
                    // over all points. The request's limit of 1 makes this normally a single
                    // reading.
                    weightSum += dataPoint.getValue(field).toString().toDouble()
        }
        Utils.d(this, "weight: $weightSum")
        // Rounds to two decimals: 72.456 becomes Math.round(7245.6) = 7246, and 7246 / 100.0 =
        // 72.46.
        userWeight = Math.round(weightSum * 100.0) / 100.0
        checkToUploadData()
    }

    private fun handleGlucoseData(response: DataReadResponse) {
        var glucoseSum = 0.0
        for (dataSet in response.dataSets) {
            for (dataPoint in dataSet.dataPoints)
                for (field in dataPoint.dataType.fields)
                    glucoseSum += dataPoint.getValue(field).toString().toDouble()
        }
        Utils.d(this, "glucose: $glucoseSum")
        userGlucose = Math.round(glucoseSum * 100.0) / 100.0
        checkToUploadData()
    }

    /**
     * Keeps the value of the last field read across the data points, parsed as an Int from its
     * string form, rather than adding them.
     */
    private fun dumpStepDataSet(dataSet: DataSet): Int {
        var stepResult = 0
        for (dp in dataSet.dataPoints) {
            for (field in dp.dataType.fields) {
                stepResult = (dp.getValue(field).toString()).toInt()
                Utils.d(this, "Steps! : $stepResult")
            }
        }

        return stepResult
    }

    /** Returns a [DataReadRequest] **/
    private fun provideWeightReadRequest(): DataReadRequest {
        val calendar = Calendar.getInstance()
        val now = Date()
        calendar.time = now
        // The range runs from 1 ms after the epoch up to now, and setLimit(1) caps the read at one
        // data point.
        val endTime = calendar.timeInMillis
        return DataReadRequest.Builder()
            .read(DataType.TYPE_WEIGHT)
            .setTimeRange(1, endTime, TimeUnit.MILLISECONDS)
            .setLimit(1)
            .build()
    }

    /**
     * Same time range and one-point limit as the weight request, but for blood glucose from
     * HealthDataTypes.
     */
    private fun provideGlucoseReadRequest(): DataReadRequest {
        val calendar = Calendar.getInstance()
        val now = Date()
        calendar.time = now
        val endTime = calendar.timeInMillis
        return DataReadRequest.Builder()
            .read(HealthDataTypes.TYPE_BLOOD_GLUCOSE)
            .setTimeRange(1, endTime, TimeUnit.MILLISECONDS)
            .setLimit(1)
            .build()
    }

    private fun getGoogleFitWeightData() {
        if ((Utils.isGoogleFitGranted(context))) {
            Fitness.getHistoryClient(context, GoogleSignIn.getLastSignedInAccount(context)!!)
                .readData(provideWeightReadRequest())
                .addOnSuccessListener { response ->
                    handleWeightData(response)
                    Utils.d(this, "Read Weight Succeess")
                }
                .addOnFailureListener { Utils.e(this, "Read Step Data Fail") }
                .addOnCompleteListener { }
        }
    }

    /**
     * Unlike the weight and glucose requests, this one aggregates step deltas into daily buckets
     * and allows server queries, so data not held on the device can be included.
     */
    private fun provideStepReadRequest(): DataReadRequest {

        /*Used for aggregated data*/
        val calendar = Calendar.getInstance()
        val now = Date()
        calendar.time = now
        val endTime = calendar.timeInMillis
        // The time of day is reset to midnight, so 14:37:25.400 gives a start of 00:00:00.000.
        calendar.set(Calendar.HOUR_OF_DAY, 0) /*we want to read from the beginning of the day*/
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)
        val startTime = calendar.timeInMillis

        return DataReadRequest.Builder()
            .aggregate(DataType.TYPE_STEP_COUNT_DELTA, DataType.AGGREGATE_STEP_COUNT_DELTA)
            .bucketByTime(1, TimeUnit.DAYS)/*data will be aggregated by days*/
            .setTimeRange(startTime, endTime, TimeUnit.MILLISECONDS)
            .enableServerQueries()
            .build()
    }

    /**
     * Cards are added in a fixed order: glucose, then steps, then weight. The index reported for
     * steps depends on whether glucose is present. With glucose 5.4 and steps 3000 the steps index
     * is 1, while with steps alone it is 0.
     */
    private fun checkToUploadData() {
        val healthList = arrayListOf<Health>()
        val date = Utils.getCurrentTimeInApiFormat()
        val progressList = arrayListOf<Progress>()
        if (userGlucose > 0) {
            progressList.add(Progress(R.drawable.ic_dashboard_blood_orange, R.string.dashboard_progress_glucose, "${userGlucose}", "2500"))
            healthList.add(Health("", "blood_glucose", date, "mmol/L", "$userGlucose"))
        }
        if (userStep > 0) {
            progressList.add(Progress(R.drawable.ic_steps, R.string.dashboard_progress_steps, "${userStep}", "10000"))
            healthList.add(Health("", "steps", date, "", "$userStep"))
        }
        if (userWeight > 0) {
            progressList.add(Progress(R.drawable.ic_scale, R.string.dashboard_progress_weight, "${userWeight} Kg", "185 lb"))
            healthList.add(Health("", "weight", date, "kg", "$userWeight"))
        }
        // When none of the three values is above zero, the presenter shows the no-permission state
        // instead of cards.
        if (progressList.isEmpty())
            presenter.setProgressWithoutPermission()
        else {
            progressList.forEachIndexed { index, progress ->
                if (progress.titleId == R.string.dashboard_progress_steps)
                    presenter.updateLayoutManagerPosition(index)
            }
            presenter.updateProgress(progressList)
            // Each upload is launched as a separate coroutine on the IO scope, so uploads run
            // concurrently and their results are not collected here.
            for (health in healthList)
                coroutineManager.ioScope.launch {
                    uploadHealthData(health)
                }
        }
    }

    /**
     * Converts the Health object into a request body and reduces the response to a Boolean through
     * CoroutineUtil.checkResponseBool.
     */
    suspend fun uploadHealthData(health: Health): Boolean = CoroutineUtil.checkResponseBool(response = apiService.uploadHealthDataAsync(Utils.getRequestBody(health)).await())

    /**
     * Passes both date strings to the API unchanged and unwraps the result through
     * CoroutineUtil.checkResponseCatch500.
     */
    suspend fun getWatchlist(startDate: String, endDate: String): Watchlist? = CoroutineUtil
        .checkResponseCatch500(response = apiService.getWatchListAsync(startDate, endDate).await())


}
