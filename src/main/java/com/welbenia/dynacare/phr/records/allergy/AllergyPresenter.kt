/*
 * Loads the allergy reaction types for the view. The repository call runs in the IO scope's
 * context, and the result is delivered back on the UI scope.
 */
package com.welbenia.dynacare.phr.records.allergy

import com.welbenia.dynacare.phr.AllergyReactionTypes
import com.welbenia.dynacare.phr.dashboard.PhrRepository
import com.welbenia.dynacare.phr.records.RecordContract
import com.welbenia.utils.CoroutineManager
import com.welbenia.utils.CoroutineUtil
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.standalone.inject

class AllergyPresenter(private val view:RecordContract.AllergyContract.View) :RecordContract.AllergyContract.Presenter {
    private val coroutineManager: CoroutineManager by inject()
    private val phrRepo: PhrRepository by inject()

    override fun getAllergyReactionType() {

        // Failures go to the exception handler, which is given both the internal-error display and
        // a block that passes null to the view.
        coroutineManager.uiScope.launch(CoroutineUtil.getExceptionHandler2(view::showInternalError) { view.updateAllergyReactionType(null) }) {
            val reactionTypes:ArrayList<AllergyReactionTypes>? = withContext(coroutineManager.ioScope.coroutineContext) {
                phrRepo.getAllergyReactionType()
            }
            view.updateAllergyReactionType(reactionTypes)

        }

    }



}
