/*
 * Callback interface reporting a tapped reaction item's key and value.
 */
package com.welbenia.dynacare.phr.records.allergy

interface AllergyContract {

    interface AdapterCallback{
        fun onClickItem(key:String, value:String)
    }


}
