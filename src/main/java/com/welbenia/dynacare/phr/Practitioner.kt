package com.welbenia.dynacare.phr

/**
 * All fields default to empty strings, so a blank Practitioner is valid; isOther and isDoctor
 * compare the lowercased speciality against fixed resource keys, so any speciality stored in
 * another form matches neither.
 */
data class Practitioner(
    val id: String = "",
    var name: String = "",
    var address1: String = "",
    var address2: String = "",
    var city: String = "",
    var province: String = "",
    var postalCode: String = "",
    var phoneNumber: String = "",
    var speciality: String = "",
    var email: String = "",
    var altPhoneNumber: String = "",
    var faxNumber: String = ""
) {

    /**
     *  @return - true if the practitioner has OTHER speciality that is not listed in the speciality prlist
    */
    fun isOther() = speciality.toLowerCase() == "form.generic.other"

    /**
    *  @return - true if the practitioner is a FAMILY DOCTOR
    */
    fun isDoctor() = this.speciality.toLowerCase() == "form.healthcare.pratcitioner.speciality.family.doctor"

}
