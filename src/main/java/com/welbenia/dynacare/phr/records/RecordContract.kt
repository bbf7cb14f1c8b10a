/*
 * Defines the interfaces a record screen and its presenter implement. The presenter is a Koin
 * component that gets, posts, puts and deletes records, with a PhrTypes argument choosing the
 * record kind, and subscribe takes the View it serves. Two nested contracts pair a presenter that
 * loads medical conditions or allergy reaction types with a view that receives them.
 */
package com.welbenia.dynacare.phr.records

import com.welbenia.dynacare.phr.AllergyReactionTypes
import com.welbenia.dynacare.phr.MedicalConditions
import com.welbenia.utils.PhrTypes
import com.welbenia.utils.SaveEditClickListener
import java.util.ArrayList
import org.koin.standalone.KoinComponent

interface RecordContract {

  interface MedicalHistoryContract {

    interface Presenter : KoinComponent {

    fun getMedicalConditions()
    }

    interface View {

      fun showInternalError()

      /**
       * The list is nullable, so implementations have to handle a null as well as an empty list.
       */
      fun updateMedicalConditions(data: java.util.ArrayList<MedicalConditions>?)

    }
  }

  interface AllergyContract {

    interface Presenter : KoinComponent {

      fun getAllergyReactionType()
    }

    interface View {

      fun showInternalError()

      fun updateAllergyReactionType(data: java.util.ArrayList<AllergyReactionTypes>?)
    }
  }

  interface Presenter : KoinComponent {


    /**
     * The result is Any?, so callers cast it according to the PhrTypes they passed and must allow
     * for null.
     */
    fun getData(types : PhrTypes, id : String) : Any?

    fun subscribe(recordFragment: View)

    fun onResult(success: Boolean)

    fun deleteData(id: String)

    fun postRecord(jsonData : Any,type: PhrTypes)

    fun postRecord(jsonData : Any, personId: String, type: PhrTypes)

    /**
     * ArrayList<*> leaves the element type unchecked at compile time, so callers have to pass
     * elements that match the given type.
     */
    fun postArrayRecord(jsonDataList : ArrayList<*>,personId: String, type: PhrTypes)

    fun putRecord(record: Any, phrTypes: PhrTypes)

    fun putRecord(record: Any, personId: String, phrTypes: PhrTypes)

    fun unsubscribe()
  }

  /**
   * A View must also implement every SaveEditClickListener callback.
   */
  interface View: SaveEditClickListener {


    fun showError()

    fun navMain()

    fun showSpinner()

    fun setSaveListener()

    fun showInternalError()

    fun getPath() : String

  }


}
