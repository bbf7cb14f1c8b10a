package com.welbenia.dynacare.phr

/**
 * All fields default to empty strings, so a blank Pharmacy can be built and filled in; province
 * holds a "form.pharmacy.province.*" key, not a display name.
 */
data class Pharmacy(
    val id: String = "",
    var name: String = "",
    var address1: String = "",
    var address2: String = "",
    var city: String = "",
    var province: String = "",
    var postalCode: String = "",
    var phoneNumber: String = ""
)
