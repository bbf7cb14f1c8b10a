/*
 * Saves, edits and deletes health-record entries through RecordRepo and reports each outcome to an
 * attached view. Every write method follows the same path: it launches on the UI scope, asks the
 * view for a request path, runs the repository call on the IO context, and then either logs a "My
 * Health Records" analytics task event chosen by record type and calls navMain, or calls
 * showError. subscribe must come first, because with no view getPath yields null and no request is
 * made. unsubscribe drops the view and cancels the injected coroutine manager that supplies both
 * scopes.
 */
package com.welbenia.dynacare.phr.records

import com.welbenia.analytic.AnalyticManager
import com.welbenia.dynacare.phr.dashboard.PhrRepository
import com.welbenia.utils.AnalyticEventType
import com.welbenia.utils.CoroutineManager
import com.welbenia.utils.CoroutineUtil
import com.welbenia.utils.PhrTypes
import com.welbenia.utils.Utils
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.standalone.inject

class RecordPresenter : RecordContract.Presenter{

    /**
     * Set by subscribe and cleared by unsubscribe; every callback reaches it through a safe call,
     * so work that finishes after unsubscribe touches no view.
     */
    private var view : RecordContract.View? = null
    /**
     * These three are resolved lazily from Koin through inject, on first use rather than at
     * construction.
     */
    private val coroutineManager: CoroutineManager by inject()
    private val phrRepo: PhrRepository by inject()
    private val analyticManager: AnalyticManager by inject()

    /**
     * Created here rather than injected, so each presenter has its own repository instance for all
     * requests, deletes included.
     */
    private val recordRepo = RecordRepo()

    override fun onResult(isSuccess: Boolean) {

    }

    override fun subscribe(v: RecordContract.View){
        view = v
    }

    /**
     * Creates a new record with no id; data is turned into a request body by Utils.getRequestBody
     * on the IO context.
     */
    override fun postRecord(data: Any, phrTypes: PhrTypes) {
        // The handler sends a 500 response to showInternalError and any other unrecognized
        // exception to showError, so a thrown failure never reaches navMain.
        coroutineManager.uiScope.launch(
            CoroutineUtil.getExceptionHandler(
                on500Response = { view?.showInternalError() },
                onUnrecognizedException = { view?.showError() })) {
            view?.showSpinner()
            var isSuccess = false
            // When the view gives no path, the block is skipped, isSuccess stays false and the
            // user sees showError.
            view?.getPath()?.let { path ->
                isSuccess = withContext(coroutineManager.ioScope.coroutineContext) {
                    recordRepo.postRecord(path, Utils.getRequestBody(data))
                } ?: false
            }
            if (isSuccess) {

                // Each listed type logs its own "phr_add_" event; any other type, such as HEALTH
                // or LIFE_STYLE, falls to the empty else and still navigates.
                when (phrTypes) {
                    PhrTypes.APPOINTMENT -> {
                        analyticManager.trackAnalyticsEvent(
                            AnalyticEventType.TASK_EVENT,
                            "My Health Records",
                            "phr_add_appointments"
                        )

                    }
                    PhrTypes.MEDICATION -> {
                        analyticManager.trackAnalyticsEvent(
                            AnalyticEventType.TASK_EVENT,
                            "My Health Records",
                            "phr_add_medications"
                        )
                    }
                    PhrTypes.LAB -> {
                        analyticManager.trackAnalyticsEvent(
                            AnalyticEventType.TASK_EVENT,
                            "My Health Records",
                            "phr_add_selfreportstests"
                        )
                    }
                    PhrTypes.VACCINATION -> {
                        analyticManager.trackAnalyticsEvent(
                            AnalyticEventType.TASK_EVENT,
                            "My Health Records",
                            "phr_add_vaccines"
                        )
                    }
                    PhrTypes.PHARMACY -> {
                        analyticManager.trackAnalyticsEvent(
                            AnalyticEventType.TASK_EVENT,
                            "My Health Records",
                            "phr_add_pharmacies"
                        )
                    }
                    PhrTypes.HEALTH_CARE -> {
                        analyticManager.trackAnalyticsEvent(
                            AnalyticEventType.TASK_EVENT,
                            "My Health Records",
                            "phr_add_practitioners"
                        )
                    }
                    PhrTypes.ALLERGIES -> {
                        analyticManager.trackAnalyticsEvent(
                            AnalyticEventType.TASK_EVENT,
                            "My Health Records",
                            "phr_add_allergies"
                        )
                    }
                    PhrTypes.MEDICAL_HISTORY -> {
                        analyticManager.trackAnalyticsEvent(
                            AnalyticEventType.TASK_EVENT,
                            "My Health Records",
                            "phr_add_medicalhistories"
                        )
                    }
                    PhrTypes.FAMILY_HISTORY -> {
                        analyticManager.trackAnalyticsEvent(
                            AnalyticEventType.TASK_EVENT,
                            "My Health Records",
                            "phr_add_familyhistories"
                        )
                    }
                    else -> {
                    }
                }

                // Reached only on success, after the analytics call, so the event is logged before
                // the screen changes.
                view?.navMain()

            } else {
                view?.showError()
            }
        }
    }

    /**
     * Same flow as the add overload but sends the record id with the body, and success logs
     * "phr_edit_" names.
     */
    override fun postRecord(data: Any, id: String, phrTypes: PhrTypes) {
        coroutineManager.uiScope.launch(
            CoroutineUtil.getExceptionHandler(
                on500Response = { view?.showInternalError() },
                onUnrecognizedException = { view?.showError() })) {
            view?.showSpinner()
            var isSuccess = false
            view?.getPath()?.let { path ->
                isSuccess = withContext(coroutineManager.ioScope.coroutineContext) {
                    recordRepo.postRecord(path, id, Utils.getRequestBody(data))

                } ?: false
            }

            if (isSuccess) {



                // Mirrors the add mapping type for type; a new record type needs a branch in both
                // when blocks to be tracked in both flows.
                when (phrTypes) {
                    PhrTypes.APPOINTMENT -> {
                        analyticManager.trackAnalyticsEvent(
                            AnalyticEventType.TASK_EVENT,
                            "My Health Records",
                            "phr_edit_appointments"
                        )

                    }
                    PhrTypes.MEDICATION -> {
                        analyticManager.trackAnalyticsEvent(
                            AnalyticEventType.TASK_EVENT,
                            "My Health Records",
                            "phr_edit_medications"
                        )
                    }
                    PhrTypes.LAB -> {
                        analyticManager.trackAnalyticsEvent(
                            AnalyticEventType.TASK_EVENT,
                            "My Health Records",
                            "phr_edit_selfreportstests"
                        )
                    }
                    PhrTypes.VACCINATION -> {
                        analyticManager.trackAnalyticsEvent(
                            AnalyticEventType.TASK_EVENT,
                            "My Health Records",
                            "phr_edit_vaccines"
                        )
                    }
                    PhrTypes.PHARMACY -> {
                        analyticManager.trackAnalyticsEvent(
                            AnalyticEventType.TASK_EVENT,
                            "My Health Records",
                            "phr_edit_pharmacies"
                        )
                    }
                    PhrTypes.HEALTH_CARE -> {
                        analyticManager.trackAnalyticsEvent(
                            AnalyticEventType.TASK_EVENT,
                            "My Health Records",
                            "phr_edit_practitioners"
                        )
                    }
                    PhrTypes.ALLERGIES -> {
                        analyticManager.trackAnalyticsEvent(
                            AnalyticEventType.TASK_EVENT,
                            "My Health Records",
                            "phr_edit_allergies"
                        )
                    }
                    PhrTypes.MEDICAL_HISTORY -> {
                        analyticManager.trackAnalyticsEvent(
                            AnalyticEventType.TASK_EVENT,
                            "My Health Records",
                            "phr_edit_medicalhistories"
                        )
                    }
                    PhrTypes.FAMILY_HISTORY -> {
                        analyticManager.trackAnalyticsEvent(
                            AnalyticEventType.TASK_EVENT,
                            "My Health Records",
                            "phr_edit_familyhistories"
                        )
                    }
                    else -> {
                    }
                }

                view?.navMain()
            } else {
                view?.showError()
            }
        }
    }

    /**
     * Saves a list of items under one id.
     */
    override fun postArrayRecord(dataList: ArrayList<*>, id: String, phrTypes: PhrTypes) {
        coroutineManager.uiScope.launch(
            CoroutineUtil.getExceptionHandler(
                on500Response = { view?.showInternalError() },
                onUnrecognizedException = { view?.showError() })) {
            view?.showSpinner()
            // Starts true rather than false, so an empty list, or a view with no path, counts as
            // success and leads to navMain without any request.
            var isSuccess = true
            // Example: with three items where the second returns false, isSuccess becomes false
            // after item two, item three is still sent, and the result is showError.
            view?.getPath()?.let { path ->
                dataList.forEach {
                    // Every item is posted, one after another, each waiting for the previous to
                    // finish; a failure of any item makes the whole save a failure.
                    isSuccess = (withContext(coroutineManager.ioScope.coroutineContext) {
                        recordRepo.postRecord(path, id, Utils.getRequestBody(it))
                    } ?: false) && isSuccess
                }
            }
            if (isSuccess) {


                // Only HEALTH (the vitals form) is tracked here, under the "phr_edit_vitals" event
                // name; every other type posts without an analytics event.
                if(phrTypes == PhrTypes.HEALTH)
                {
                    analyticManager.trackAnalyticsEvent(
                        AnalyticEventType.TASK_EVENT,
                        "My Health Records",
                        "phr_edit_vitals"
                    )

                }
                view?.navMain()
            } else {
                view?.showError()
            }
        }
    }

    /**
     * Updates by id with a PUT-style repository call; of all types, only SOCIAL_HISTORY is tracked
     * on success.
     */
    override fun putRecord(data: Any, id: String, phrTypes: PhrTypes) {
        coroutineManager.uiScope.launch(
            CoroutineUtil.getExceptionHandler(
                on500Response = { view?.showInternalError() },
                onUnrecognizedException = { view?.showError() })) {
            view?.showSpinner()
            var isSuccess = false
            view?.getPath()?.let { path ->
                isSuccess = withContext(coroutineManager.ioScope.coroutineContext) {
                    recordRepo.putRecord(path, id, Utils.getRequestBody(data))
                } ?: false
            }
            if (isSuccess) {


                // The event name matches the one in the id-less putRecord, so both update paths
                // report the same social-history event.
                if(phrTypes == PhrTypes.SOCIAL_HISTORY)
                {
                    analyticManager.trackAnalyticsEvent(
                        AnalyticEventType.TASK_EVENT,
                        "My Health Records",
                        "phr_edit_socialhistory"
                    )
                }

                view?.navMain()
            } else {
                view?.showError()
            }
        }
    }

    /**
     * Id-less update; success logs an event for LIFE_STYLE or SOCIAL_HISTORY only, and every other
     * type just navigates.
     */
    override fun putRecord(data: Any, phrTypes: PhrTypes) {
        coroutineManager.uiScope.launch(
            CoroutineUtil.getExceptionHandler(
                on500Response = { view?.showInternalError() },
                onUnrecognizedException = { view?.showError() })) {
            view?.showSpinner()
            var isSuccess = false
            view?.getPath()?.let { path ->
                isSuccess = withContext(coroutineManager.ioScope.coroutineContext) {
                    recordRepo.putRecord(path, Utils.getRequestBody(data))
                } ?: false
            }
            if (isSuccess) {


                if(phrTypes == PhrTypes.LIFE_STYLE)
                {
                    analyticManager.trackAnalyticsEvent(
                        AnalyticEventType.TASK_EVENT,
                        "My Health Records",
                        "phr_edit_lifestylefactors"
                    )

                }else if(phrTypes == PhrTypes.SOCIAL_HISTORY)
                {
                    analyticManager.trackAnalyticsEvent(
                        AnalyticEventType.TASK_EVENT,
                        "My Health Records",
                        "phr_edit_socialhistory"
                    )
                }
                view?.navMain()
            } else {
                view?.showError()
            }
        }
    }


    /**
     * Unlike the save methods, this shows no spinner and ignores the repository result: a false or
     * null return gives no error and no navigation. Only an exception reaches the view, through
     * the handler.
     */
    override fun deleteData(id: String) {
        coroutineManager.uiScope.launch(
            CoroutineUtil.getExceptionHandler(
                on500Response = { view?.showInternalError() },
                onUnrecognizedException = { view?.showError() })
        ) {
            // With no path from the view, nothing is deleted and nothing is reported.
            view?.getPath()?.let { path ->
                withContext(coroutineManager.ioScope.coroutineContext) {
                    recordRepo.deleteRecord(path, id)
                }
            }
        }
    }

    /**
     * The view is cleared before cancelling, so nothing run during cancellation can call into it.
     */
    override fun unsubscribe() {
        view = null
        coroutineManager.cancel()
    }

    /**
     * Runs synchronously on the caller's thread with no coroutine. It hands back whatever phrRepo
     * returns for the type and id, which may be null.
     */
    override fun getData(types: PhrTypes, id: String): Any? {
        return phrRepo.getSpecificModel(types,id)
    }
}
