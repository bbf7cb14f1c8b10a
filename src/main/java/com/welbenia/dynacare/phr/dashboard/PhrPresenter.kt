/*
 * Drives the health records dashboard screen: subscribe loads the dashboard, unsubscribe cancels
 * the coroutine manager's work, and deletes go through a record repository and then reload the
 * dashboard. Loading reads four pieces from the injected repository on the IO scope, merges them
 * into the dashboard model, and hands a formatted list to the view on the UI scope. Failures reach
 * the view as dialogs or an internal-error screen, and each successful delete of a listed record
 * type is reported to analytics.
 */
package com.welbenia.dynacare.phr.dashboard

import com.welbenia.analytic.AnalyticManager
import com.welbenia.dynacare.phr.records.RecordRepo
import com.welbenia.utils.AnalyticEventType
import com.welbenia.utils.CoroutineManager
import com.welbenia.utils.CoroutineUtil
import com.welbenia.utils.PhrTypes
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.standalone.inject

class PhrPresenter(
        val view: PhrContract.View) : PhrContract.Presenter {
    /**
     * Koin injects these lazily, so each dependency is resolved on first use; the coroutine
     * manager supplies the IO and UI scopes that every call below uses.
     */
    private val coroutineManager: CoroutineManager by inject()
    private val repo: PhrRepository by inject()
    private val analyticManager: AnalyticManager by inject()

    override fun subscribe() {
        fetchData()
    }

    override fun unsubscribe() {
        coroutineManager.cancel()
    }

    override fun fetchData() {
        // Exceptions thrown while loading go to this handler, whose two callbacks switch back to
        // the UI scope before touching the view; getExceptionHandler decides which callback runs
        // for which failure.
        coroutineManager.ioScope.launch(CoroutineUtil.getExceptionHandler({
            coroutineManager.uiScope.launch {
                view.showInternalError()
            }
        }, {
            coroutineManager.uiScope.launch {
                view.showDialog()
            }
        })) {
            val phrDashboardModel = repo.getDashBoard()
            val healthDashBoard = repo.getHealth()
            // Missing reaction types or conditions become empty lists, so the map building below
            // still runs and yields empty maps; the dashboard model itself gets no default.
            val allergyReactionTypes = repo.getAllergyReactionType() ?: ArrayList()
            val medicalConditions = repo.getMedicalConditions() ?: ArrayList()

            coroutineManager.uiScope.launch {
                // A null dashboard leaves nothing to show, so the dialog appears in place of an
                // update.
                if (phrDashboardModel != null) {
                    phrDashboardModel.health = healthDashBoard
                    // toMap keeps the last value when two entries share a key, e.g. keys A, A with
                    // values 1, 2 give A to 2.
                    phrDashboardModel.allergyReactionTypeMap = allergyReactionTypes.map { it.key to it.value }.toMap()
                    phrDashboardModel.medicalConditionsMap = medicalConditions.map { it.key to it.value }.toMap()
                    // formatData runs here on the UI scope, and a null result is passed to the
                    // view as an empty list.
                    view.updateData(repo.formatData(phrDashboardModel) ?: ArrayList())
                } else {
                    view.showDialog()
                }
            }
        }
    }

    override fun onEdit(type: PhrTypes, id: String): Any {
        // When no stored model matches the type and id, the caller receives a RuntimeException
        // instead of a value.
        return repo.getSpecificModel(type, id)
                ?: throw RuntimeException("what to do here?")
    }

    override fun onDelete(type: PhrTypes, id: String, position: Int) {
        // This starts on the UI scope so the view calls afterwards run there; the delete itself is
        // switched onto the IO scope's context, and its result is awaited.
        coroutineManager.uiScope.launch {
            val result = withContext(coroutineManager.ioScope.coroutineContext) {
                when (type) {
                    // these records are deleted by path alone, without an id
                    PhrTypes.SOCIAL_HISTORY, PhrTypes.LIFE_STYLE -> {
                        // A new RecordRepo is created for each delete, and the view maps the
                        // record type to its storage path.
                        RecordRepo().deleteRecord(view.getPathByType(type))
                    }
                    else -> {
                        RecordRepo().deleteRecord(view.getPathByType(type), id)
                    }
                }
            }

            // Only a successful delete is tracked and followed by a full reload through fetchData,
            // which rebuilds the whole list rather than removing the single row at position.
            if (result) {
                // Types without an event name here are deleted without an analytics event but
                // still trigger the reload.
                when (type) {
                    PhrTypes.APPOINTMENT -> analyticManager.trackAnalyticsEvent(AnalyticEventType.TASK_EVENT,"My Health Records","phr_delete_appointments")
                    PhrTypes.MEDICATION-> analyticManager.trackAnalyticsEvent(AnalyticEventType.TASK_EVENT,"My Health Records","phr_delete_medications")
                    PhrTypes.LAB -> analyticManager.trackAnalyticsEvent(AnalyticEventType.TASK_EVENT,"My Health Records","phr_delete_selfreportstests")
                    PhrTypes.VACCINATION-> analyticManager.trackAnalyticsEvent(AnalyticEventType.TASK_EVENT,"My Health Records","phr_delete_vaccines")
                    PhrTypes.PHARMACY-> analyticManager.trackAnalyticsEvent(AnalyticEventType.TASK_EVENT,"My Health Records","phr_delete_pharmacies")
                    PhrTypes.HEALTH_CARE-> analyticManager.trackAnalyticsEvent(AnalyticEventType.TASK_EVENT,"My Health Records","phr_delete_practitioners")
                    PhrTypes.ALLERGIES-> analyticManager.trackAnalyticsEvent(AnalyticEventType.TASK_EVENT,"My Health Records","phr_delete_allergies")
                    PhrTypes.MEDICAL_HISTORY-> analyticManager.trackAnalyticsEvent(AnalyticEventType.TASK_EVENT,"My Health Records","phr_delete_medicalhistories")
                    PhrTypes.FAMILY_HISTORY-> analyticManager.trackAnalyticsEvent(AnalyticEventType.TASK_EVENT,"My Health Records","phr_delete_familyhistories")
                    PhrTypes.SOCIAL_HISTORY-> analyticManager.trackAnalyticsEvent(AnalyticEventType.TASK_EVENT,"My Health Records","phr_delete_socialhistory")
                    PhrTypes.LIFE_STYLE-> analyticManager.trackAnalyticsEvent(AnalyticEventType.TASK_EVENT,"My Health Records","phr_delete_lifestylefactors")
                    PhrTypes.HEALTH-> analyticManager.trackAnalyticsEvent(AnalyticEventType.TASK_EVENT,"My Health Records","phr_delete_vitals")
                    else -> {
                    }
                }

                fetchData()
            } else {
                view.showDialog()
            }
        }
    }

    /**
     * The repository's list is passed through unchanged, including a null result.
     */
    override fun onGetPractitionersList(): ArrayList<String>? {
        return repo.getPractitionersList()
    }
}
