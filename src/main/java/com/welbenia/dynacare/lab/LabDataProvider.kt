/*
 * Keeps an in-memory cache of lab orders, lab results keyed by requisition number, and PDF
 * reports, fills it through coroutines launched on the UI scope, and reports changes to the rest
 * of the app through local broadcasts rather than return values. Callers use the request methods,
 * which broadcast at once when data is cached and otherwise start a fetch whose failure handler
 * still sends the matching ready broadcast; receivers then read the cached lists through the
 * getters. When orders or PDFs finish loading, the entry at index 0 is compared with a per-user
 * record kept as JSON in SharedPreferences to decide whether to broadcast a new-item event, and
 * only after that is the record overwritten. Search, display and index helpers work only on the
 * cached lists, so they return empty lists or -1 until a fetch has filled them.
 */
package com.welbenia.dynacare.lab

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.welbenia.dynacare.account.AccountRepo
import com.welbenia.dynacare.lab.search.SearchResult
import com.welbenia.utils.CoroutineManager
import com.welbenia.utils.CoroutineUtil
import com.welbenia.utils.EncriptionKey
import com.welbenia.utils.EncryptionHelper
import com.welbenia.utils.Utils
import com.google.gson.Gson

import kotlinx.coroutines.launch

import org.koin.standalone.KoinComponent
import org.koin.standalone.inject

/**
 * In this class context is used only to reach LocalBroadcastManager; pref holds the seen-item JSON
 * records, the pdf flag and the encrypted username.
 */
class LabDataProvider(val context: Context, internal val labRepo: LabRepository, private val pref: SharedPreferences) : KoinComponent {

    internal val coroutineManager: CoroutineManager by inject()
    private val encryptionHelper: EncryptionHelper by inject()

    // Shared Pref
    private val LAST_SEEN_PDF_LIST_KEY = "seen_pdf_set"
    /**
     * Each key holds a JSON wrapper with one record per username; changing a key string leaves
     * data already saved on devices unread.
     */
    private val LAST_SEEN_LAB_ORDER_KEY = "last_seen_lab_set"

    // Cached data
    private val labResultsList = ArrayList<LabResults>()
    /**
     * Code that keeps the seen records treats index 0 of these lists as the entry to remember, so
     * the order of the lists matters.
     */
    internal var labOrdersList = ArrayList<LabOrderModel>()
    internal var pdfResultList = ArrayList<PdfModel>()

    private val userRepo: AccountRepo by inject()

    /**
     * When labs are not allowed nothing is fetched and no broadcast is sent, so screens stay empty
     * until a request method runs.
     */
    init {
        if(userRepo.checkLabAllowed()) {
            // Each fetch launches its own coroutine on the same scope with its own handler, so a
            // failure in the orders fetch does not stop the PDF fetch from being started.
            coroutineManager.uiScope.launch {
                fetchLabOrders()
                fetchPdfResult()
            }
        }
    }

    // App LifeCycle
    fun resume(){
        Utils.d(this, "Resumed")
    }

    fun pause(){
        coroutineManager.cancel()
    }

    // Public Get Method
    fun getLabOrders() = labOrdersList
    /**
     * Returns null when no result with this requisition number is cached.
     */
    fun getLabResults(id: String) = getLabResultsById(id)
    fun getPdfResult() = pdfResultList
    /**
     * Holds the last history stored by onGetLabHistoryCompleted, which is null after a failed
     * request.
     */
    fun getLabHistory() = lastLabHistoryFetched

    /**
     * Only results and PDFs are cleared; lab orders stay cached, and lab results are fetched again
     * lazily because the next requestLabResult finds the cache empty.
     */
    fun refresh(){
        coroutineManager.uiScope.launch {
            labResultsList.clear()
            pdfResultList.clear()
            if(userRepo.checkLabAllowed()) {
                fetchPdfResult()
            }
        }
    }

    /**
     * A non-empty cache is broadcast at once; an empty cache is fetched only when labs are
     * allowed, and otherwise no broadcast is sent at all.
     */
    fun requestLabOrders(){
        when {
            labOrdersList.size > 0 -> notifyLabOrdersReady()
            userRepo.checkLabAllowed() -> {
                fetchLabOrders()
            }
        }
    }

    /**
     * Unlike the other request methods this does not check checkLabAllowed; a cache hit answers
     * with the same id and pos a fetch would use.
     */
    fun requestLabResult(id: String, pos: Int) = if(checkLabResultExist(id)){
        notifyLabResultReady(id, pos)
    } else {
        fetchLabResult(id, pos)
    }

    fun requestPdfResult(){
        when {
            pdfResultList.size > 0 -> notifyPdfResultReady()
            userRepo.checkLabAllowed() -> fetchPdfResult()
        }
    }

    // History Result
    private var lastLabHistoryFetched: LabHistory? = null
    /**
     * On an exception null is passed as the result, so lastLabHistoryFetched is cleared to null
     * there. A value fetched by loadLabHistory is stored through its own call to
     * onGetLabHistoryCompleted.
     */
    fun requestGetLabHistory(loinCode: String, startDate: String, endDate: String, pos: Int){
        coroutineManager.uiScope.launch(CoroutineUtil.getExceptionHandler2(
            on500Response = {
                notify500Error()
            },
            onUnrecognizedException = {
                onGetLabHistoryCompleted(null, loinCode, pos)
            }
        )){
            loadLabHistory(loinCode, startDate, endDate, pos)
        }
    }

    /**
     * Broadcasting loinCode and pos lets the receiver match this reply to the row that made the
     * request.
     */
    internal fun onGetLabHistoryCompleted(result: LabHistory? = null, loinCode: String, pos: Int){
        lastLabHistoryFetched = result
        notifyLabHistoryReady(loinCode, pos)
    }

    // Broadcast
    companion object{
        /**
         * Receivers register for these action strings, so they must stay identical on both sides.
         */
        val LAB_ORDERS_ACTION = "com.welbenia.dynacare.broadcast.LAB_ORDER"
        val LAB_RESULT_ACTION = "com.welbenia.dynacare.broadcast.LAB_RESULT"
        val PDF_LIST_ACTION = "com.welbenia.dynacare.broadcast.PDF_RESULT"
        val LAB_HISTORY_ACTION = "com.welbenia.dynacare.broadcast.LAB_HISTORY"
        val FIR_RESULT_ACTION = "com.welbenia.dynacare.broadcast.FIR_RESULT"
        val NEW_LAB_NOTIFICATION = "com.welbenia.dynacare.broadcast.NEW_LAB_NOTIFICATION"
        val NEW_PDF_NOTIFICATION = "com.welbenia.dynacare.broadcast.NEW_PDF_NOTIFICATION"
    }

    private fun notifyLabOrdersReady(){
        LocalBroadcastManager.getInstance(context).sendBroadcast(Intent().apply {
            action = LAB_ORDERS_ACTION
        })
    }

    /**
     * reqId and indexPos are the keys receivers read to find which requisition and row the result
     * belongs to.
     */
    internal fun notifyLabResultReady(id: String, pos: Int){
        LocalBroadcastManager.getInstance(context).sendBroadcast(Intent().apply {
            action = LAB_RESULT_ACTION
            putExtra("reqId", id)
            putExtra("indexPos", pos)
        })
    }

    private fun notifyPdfResultReady(){
        LocalBroadcastManager.getInstance(context).sendBroadcast(Intent().apply {
            action = PDF_LIST_ACTION
        })
    }

    private fun notifyNewLabOrder(){
        LocalBroadcastManager.getInstance(context).sendBroadcast(Intent().apply {
            action = NEW_LAB_NOTIFICATION
        })
    }

    private fun notifyNewPDF(){
        // The flag is written before the broadcast, so a receiver that reads pref on this event
        // already sees it set to true.
        pref.edit().putBoolean("pdfFlag", true).apply()
        LocalBroadcastManager.getInstance(context).sendBroadcast(Intent().apply {
            action = NEW_PDF_NOTIFICATION
        })
    }

    private fun notifyLabHistoryReady(loinCode: String, pos: Int){
        LocalBroadcastManager.getInstance(context).sendBroadcast(Intent().apply {
            action = LAB_HISTORY_ACTION
            putExtra("loinCode", loinCode)
            putExtra("indexPos", pos)
        })
    }

    internal fun notifyNewFir(fileName: String?){
        LocalBroadcastManager.getInstance(context).sendBroadcast(Intent().apply {
            action = FIR_RESULT_ACTION
            putExtra("fileName", fileName)
        })
    }

    private fun notify500Error(){
        LocalBroadcastManager.getInstance(context).sendBroadcast(Intent().apply {
            // This action string is not in the companion object, so receivers must repeat it
            // literally.
            action = "com.welbenia.dynacare.broadcast.HTTP_ERROR_500"
        })
    }

    // Api call
    private fun fetchLabOrders(){
        // On an unrecognized exception the completion path still runs with whatever is cached, so
        // the seen record is rewritten and listeners still get LAB_ORDERS_ACTION.
        coroutineManager.uiScope.launch(CoroutineUtil.getExceptionHandler2(
                on500Response = {
                    notify500Error()
                },
                onUnrecognizedException = {
                    notifyLabOrderFetchCompleted()
                }
        )){
            loadLabOrders()
        }
    }

    /**
     * The check must run before the update: updating first would store the current first order and
     * the comparison would then never find a new one.
     */
    internal fun notifyLabOrderFetchCompleted(){
        /**Check new lab results */
        checkLabNotification()

        updateUserSeenLabOrder()
        notifyLabOrdersReady()
    }

    private fun fetchLabResult(id: String, pos: Int){
        // On failure the ready broadcast is still sent, and a receiver calling getLabResults(id)
        // then gets null.
        coroutineManager.uiScope.launch(CoroutineUtil.getExceptionHandler2(
                on500Response = {
                    notify500Error()
                },
                onUnrecognizedException = { notifyLabResultReady(id, pos) }
        )){
            loadLabResult(id, pos)
        }
    }

    private fun fetchPdfResult(){
        coroutineManager.uiScope.launch(CoroutineUtil.getExceptionHandler2(
                on500Response = {
                    notify500Error()
                },
                onUnrecognizedException = {
                    notifyPdfFetchCompleted()
                }
        )) {
            loadPdfResult()
        }
    }

    /**
     * Same order as for lab orders: compare against the stored time first, then overwrite it with
     * the current newest PDF.
     */
    internal fun notifyPdfFetchCompleted(){
        /**Check new pdf results */
        checkPdfNotification()

        updateUserSeenPdfList()
        notifyPdfResultReady()
    }

    // WatchList
    fun postToWatchList(loinCode: String){
        // Failures other than HTTP 500 apply the watched flag to the cached tests through
        // updateWatchListToAllLoinCode.
        coroutineManager.uiScope.launch(CoroutineUtil.getExceptionHandler2(
            on500Response = {
                notify500Error()
            },
            onUnrecognizedException = {
                updateWatchListToAllLoinCode(loinCode, true)
            }
        )){
            postWatchListToServer(loinCode)
        }
    }

    fun deleteFromWatchList(loinCode: String){
        coroutineManager.uiScope.launch(CoroutineUtil.getExceptionHandler2(
            on500Response = {
                notify500Error()
            },
            onUnrecognizedException = {
                updateWatchListToAllLoinCode(loinCode, false)
            }
        )){
            deleteWatchListFromServer(loinCode)
        }
    }

    /**
     * Lab Result Services functions
     * */
    private fun checkLabResultExist(id: String) = getLabResultsById(id) != null
    /**
     * Linear scan returning the first match; addLabResult keeps at most one entry per id.
     */
    private fun getLabResultsById(id: String) = labResultsList.firstOrNull { it.requisitionNumber == id }

    /**
     * An existing entry is removed and the new one appended at the end, so the cache never holds
     * two results for one requisition number.
     */
    fun addLabResult(data: LabResults, id: String){
        if(checkLabResultExist(id)){
            labResultsList.remove(getLabResultsById(id))
        }
        // Overwriting requisitionNumber with id keeps getLabResultsById able to find this entry
        // whatever number the data carried.
        data.requisitionNumber = id

        labResultsList.add(calculateObrIdForPanels(data))
    }

    /**
     * Find the max obrId of Lab Tests and set into Panel
     * **/
    private fun calculateObrIdForPanels(data: LabResults): LabResults{
        data.panels?.forEach {
            // Null test obrIds count as -1; for tests with obrId 3, null and 7 the panel gets 7,
            // and a panel with no tests or only null ids gets -1.
            it.obrId = it.tests?.maxBy { test -> test.obrId ?: -1 }?.obrId ?: -1
        }
        return data
    }

    /**
     * Panels and top-level tests are mixed into one list so they can be ordered together by obrId.
     */
    fun getLabResultDisplayModel(id: String): ArrayList<LabResultDisplayModel>{
        val labResultDisplayModelList = ArrayList<LabResultDisplayModel>()
        val labResults = getLabResults(id)
        labResults?.let { labResult ->
            labResult.panels?.let { panels ->
                labResultDisplayModelList.addAll(panels.map {
                    generateLabResultDisplay(it)
                })
            }

            labResult.tests?.let { tests ->
                labResultDisplayModelList.addAll(tests.map {
                    generateLabResultDisplay(it)
                })
            }
        }
        // sortedBy is stable, so for a panel with obrID 7 and tests with 2 and 7 the order is test
        // 2, panel 7, test 7, ties keeping panels first.
        return ArrayList(labResultDisplayModelList.sortedBy { it.obrID })
    }

    fun getLabOrderPositionByReq(reqId: String) = labOrdersList.indexOfFirst { it.requisitionNumber == reqId }

    /**
     * Only Panel and Test values are passed in by getLabResultDisplayModel; any other type throws.
     */
    private fun generateLabResultDisplay(data: Any) = when(data){
        is Panel -> LabResultDisplayModel("", data, null, data.obrId)
        is Test -> LabResultDisplayModel("", null, data, data.obrId)
        else -> throw RuntimeException("Invalid Data Type")
    }

    /**
     * Search Services functions & methods
     * */
    fun generateLabSearchResult(filteredData: List<LabOrderModel>) = ArrayList(filteredData.map { createLabSearchResultModel(it) })

    /**
     * Null date, doctor or requisition fields become empty strings, and the date is formatted for
     * display.
     */
    fun createLabSearchResultModel(data: LabOrderModel) = SearchResult(
        Utils.formatDateToUiUse(data.sampleCollectionDate ?: ""),
        data.orderedBy ?: "",
        data.requisitionNumber ?: "")

    fun getSearchResultByName(name: String): ArrayList<SearchResult>{
        val filterData = labOrdersList.filter {
            // Case-insensitive substring match; orders with a null orderedBy never match, and an
            // empty name matches every order that has one.
            it.orderedBy?.toLowerCase()?.contains(name.toLowerCase()) ?: false
        }
        return generateLabSearchResult(filterData)
    }

    fun getSearchResultByOrderNumber(orderNumber: String): ArrayList<SearchResult>{
        val filterData = labOrdersList.filter {
            // Unlike the name search this match is case-sensitive, and orders with a null
            // requisition number are skipped.
            it.requisitionNumber?.contains(orderNumber) ?: false
        }
        return generateLabSearchResult(filterData)
    }

    fun getSearchResultByDate(startDate: String, endDate: String): ArrayList<SearchResult> {
        val start = Utils.UiTimeInMills(startDate)
        // An empty endDate means the range runs up to the current time.
        val end = if(endDate.isNotEmpty()) Utils.UiTimeInMills(endDate) else System.currentTimeMillis()

        // An order is kept when start ≤ date ≤ end; with start 100 and end 200, dates 100 and 200
        // are kept and 99 or 201 are dropped.
        val filterData = labOrdersList.filter {
            val orderDateInMills = Utils.ApiTimeInMills(it.sampleCollectionDate)
            (start > orderDateInMills || end < orderDateInMills).not()
        }

        return generateLabSearchResult(filterData)
    }

    /**
     * Get doctor name through Req id
     * */
    fun getDrNameByReq(reqId: String) = labOrdersList.firstOrNull { it.requisitionNumber == reqId }?.orderedBy ?: ""

    /**
     * Tests inside panels and top-level tests are flattened into one list and ordered by obrId, so
     * panel grouping is lost.
     */
    fun getAllTestAsList(id: String): ArrayList<Test>{
        val labResults = getLabResults(id)
        val list = ArrayList<Test>()
        labResults?.let { labResult ->
            labResult.panels?.let { panels ->
                panels.forEach {
                    it.tests?.let { panelTest -> list.addAll(panelTest) }
                }
            }
            labResult.tests?.let { tests ->
                list.addAll(tests)
            }
        }
        return ArrayList(list.sortedBy { it.obrId })
    }

    /**
     * Returns -1 when no cached order has this requisition number.
     */
    fun getIndexPositionByReq(reqId: String) = labOrdersList.indexOfFirst { it.requisitionNumber == reqId }

    /**
     * With obrId null the first test with the code wins; with obrId 5 a test with the same code
     * but obrId 3 is skipped.
     */
    fun getIndexPositionByLoin(loinCode: String, data: ArrayList<Test>, obrId: Int? = null): Int{
        return data.indexOfFirst {
            if(obrId != null){
                it.loincCode == loinCode && it.obrId == obrId
            } else {
                it.loincCode == loinCode
            }
        }
    }

    /**
     * Save the newest pdf the current user has seen
     * **/
    fun updateUserSeenPdfList(){
        // When the list is empty the record stores pdf id "" and time 0L.
        val lastPdf = pdfResultList.getOrNull(0)
        val crtUserId = getSavedUsername()
        val lastCheckedPdfTime = lastPdf?.reportDateToMills ?: 0L

        // Get Set Object
        // Check if has any data saved before
        // If the data is empty String -> first time using this app on this device
        // Return an array or convert json into object
        val savedJson = pref.getString(LAST_SEEN_PDF_LIST_KEY, "")
        // No saved string means nothing has been recorded on this device, so an empty wrapper is
        // started.
        val wrapper: LastSeenPdfWrapper =
            if (savedJson.isNullOrEmpty()) LastSeenPdfWrapper(ArrayList())
            else Gson().fromJson(savedJson, LastSeenPdfWrapper::class.java)

        // Generate LastSeenPdf Object
        val lastSeenPdf = LastSeenPdf(crtUserId, lastPdf?.id ?: "", lastCheckedPdfTime)
        // One record per username: an existing record is replaced in place, otherwise a new one is
        // appended.
        val index = wrapper.set.indexOfFirst { it.username == crtUserId }
        // Add / Replace into the wrapper list
        if(index >= 0){
            wrapper.set[index] = lastSeenPdf
        } else {
            wrapper.set.add(lastSeenPdf)
        }
        // Convert list object into json + wrapper and save into pref
        val result = Gson().toJson(wrapper)
        pref.edit().putString(LAST_SEEN_PDF_LIST_KEY, result).apply()
    }

    fun updateUserSeenLabOrder(){
        // The first order's requisition number and sample time are recorded; an empty list records
        // "" and 0L.
        val lastLabOrderModel = labOrdersList.getOrNull(0)
        val crtUserId = getSavedUsername()
        val lastCheckedSampleDate = lastLabOrderModel?.getSampleDateTimeInMills() ?: 0L

        // Get Set Object
        // Check if has any data saved before
        // If the data is empty String -> first time using this app on this device
        // Return an array or convert json into object
        val savedJson = pref.getString(LAST_SEEN_LAB_ORDER_KEY, "")
        val wrapper: LastSeenLabWrapper =
            if (savedJson.isNullOrEmpty()) LastSeenLabWrapper(ArrayList())
            else Gson().fromJson(savedJson, LastSeenLabWrapper::class.java)

        // Generate LabOrder Object
        val lastSeenLabOrder = LastSeenLabOrder(crtUserId, lastLabOrderModel?.requisitionNumber ?: "", lastCheckedSampleDate)
        val index = wrapper.set.indexOfFirst { it.username == crtUserId }
        // Add / Replace into the wrapper list
        if(index >= 0){
            wrapper.set[index] = lastSeenLabOrder
        } else {
            wrapper.set.add(lastSeenLabOrder)
        }
        // Convert list object into json + wrapper and save into pref
        val result = Gson().toJson(wrapper)
        pref.edit().putString(LAST_SEEN_LAB_ORDER_KEY, result).apply()
    }

    /**
     * Nothing is broadcast when no record exists yet for this user, so the first load on a device
     * never counts as new.
     */
    private fun checkLabNotification(){
        val crtUserId = getSavedUsername()
        val savedJson = pref.getString(LAST_SEEN_LAB_ORDER_KEY, "")

        // Return if the string is empty
        if(savedJson.isNullOrEmpty()) return

        // Return if parser result is null
        val wrapper = Gson().fromJson(savedJson, LastSeenLabWrapper::class.java) ?: return

        // Gson can leave set null despite its Kotlin type, so the safe call guards against a
        // stored wrapper without it.
        val userData = wrapper.set?.firstOrNull { it.username  == crtUserId } ?: return
        // one or more
        if(labOrdersList.size > 0) {
            // Only the first order is compared; any change in it, not only a newer order, sends
            // the notification.
            if (labOrdersList[0].requisitionNumber != userData.reqId) {
                notifyNewLabOrder()
            }
        }
    }

    private fun checkPdfNotification(){
        val crtUserId = getSavedUsername()
        val savedJson = pref.getString(LAST_SEEN_PDF_LIST_KEY, "")

        // Return if the string is empty
        if(savedJson.isNullOrEmpty()) return

        // Return if parser result is null
        val wrapper = Gson().fromJson(savedJson, LastSeenPdfWrapper::class.java) ?: return

        var hasNewEntry = false

        // Without a stored record for this user the isNew flags are left as they are.
        val userData = wrapper.set?.firstOrNull { it.username  == crtUserId } ?: return
        // one or more
        if(pdfResultList.size > 0){
            pdfResultList.forEach { pdf ->
                if(pdf.reportDateToMills > userData.createdTime){
                    hasNewEntry = true
                    pdf.isNew = true
                }
            }
            if(hasNewEntry) notifyNewPDF()
        }
    }

    /**
     * Clears the isNew flags in memory only; the "pdfFlag" preference set by notifyNewPDF is left
     * unchanged.
     */
    fun userSeenPdf(){
        pdfResultList.forEach {
            it.isNew = false
        }
    }

    /**
     * Every cached test with this LOINC code is updated, both inside panels and at the top level
     * of each result.
     */
    internal fun updateWatchListToAllLoinCode(loinCode: String, isAdded: Boolean){
        labResultsList.forEach { labResult ->
            labResult.panels?.forEach { panel ->
                panel.tests?.forEach { test ->
                    if(test.loincCode == loinCode){
                        test.watched = isAdded
                    }
                }
            }

            labResult.tests?.forEach { test ->
                if(test.loincCode == loinCode){
                    test.watched = isAdded
                }
            }
        }
    }

    /**
     * A failed download broadcasts a null fileName.
     */
    fun downloadFir(firLink: String, requisitionNumber: String, name: String){
        coroutineManager.uiScope.launch(CoroutineUtil.getExceptionHandler2(
            on500Response = {
                notify500Error()
            },
            onUnrecognizedException = {
                notifyNewFir(null)
            }
        )){
            downloadFirFile(firLink, requisitionNumber, name)
        }
    }

    /**
     * Returns an empty string when no user id is stored; otherwise the stored value is decrypted
     * with the USERNAME key.
     */
    private fun getSavedUsername() : String {
        // Return "" if no user has been saved
        val encryptedUserId = pref.getString("last_succeed_user_id", "")
        return if (encryptedUserId.isNullOrEmpty()) "" else encryptionHelper.decryptData(EncriptionKey.USERNAME, encryptedUserId)
    }

    /**
     * Gson writes these property names as JSON keys, so renaming one stops data already saved
     * under the old name from being read back.
     */
    data class LastSeenPdfWrapper(var set: ArrayList<LastSeenPdf>)

    data class LastSeenPdf(
        val username: String,
        val pdfId: String,
        val createdTime: Long
    )

    /**
     * Stored under LAST_SEEN_LAB_ORDER_KEY; checkLabNotification reads only username and reqId
     * from each record.
     */
    data class LastSeenLabWrapper(var set: ArrayList<LastSeenLabOrder>)

    data class LastSeenLabOrder(
        val username: String,
        val reqId: String,
        val sampleDate: Long
    )

}
