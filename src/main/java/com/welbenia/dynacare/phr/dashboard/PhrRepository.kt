/*
 * Fetches a user's personal health record dashboard and related lookup lists from the API, and
 * turns a dashboard into a flat list of rows for an adapter. Each section becomes a header row
 * followed by body rows, and each body row carries child detail lines. getDashBoard keeps the last
 * non-null dashboard in dashboardModel. getSpecificModel, getPractitionersList and the allergy and
 * medical-history row builders all read that cached dashboard, so they return null or fall back to
 * bracketed codes until a dashboard has loaded. formatData fills one shared list, clearing it on
 * every call. It also sorts the model's own lists in place.
 */
package com.welbenia.dynacare.phr.dashboard

import android.content.Context
import com.welbenia.analytic.AnalyticManager
import com.welbenia.data.ApiService
import com.welbenia.dynacare.R
import com.welbenia.dynacare.phr.Allergy
import com.welbenia.dynacare.phr.AllergyReactionTypes
import com.welbenia.dynacare.phr.Appointment
import com.welbenia.dynacare.phr.FamilyHistory
import com.welbenia.dynacare.phr.HealthDashboard
import com.welbenia.dynacare.phr.LifeStyleFactors
import com.welbenia.dynacare.phr.MedicalConditions
import com.welbenia.dynacare.phr.MedicalHistory
import com.welbenia.dynacare.phr.Medication
import com.welbenia.dynacare.phr.Pharmacy
import com.welbenia.dynacare.phr.PhrDashboardModel
import com.welbenia.dynacare.phr.PhrDisplayChildModel
import com.welbenia.dynacare.phr.PhrDisplayModel
import com.welbenia.dynacare.phr.Practitioner
import com.welbenia.dynacare.phr.SelfReportsTest
import com.welbenia.dynacare.phr.SocialHistory
import com.welbenia.dynacare.phr.Vaccine
import com.welbenia.dynacare.phr.records.appointment.AppointmentModel
import com.welbenia.flash.FlashClient
import com.welbenia.utils.CoroutineUtil
import com.welbenia.utils.PhrTypes
import com.welbenia.utils.Utils
import org.koin.standalone.KoinComponent
import org.koin.standalone.inject

class PhrRepository : KoinComponent {
    /**
     * Cached dashboard, written only by getDashBoard and only when the response yields a non-null
     * model. A failed refresh therefore leaves the previous dashboard in place for the lookups and
     * row builders.
     */
    private var dashboardModel: PhrDashboardModel? = null

    //di
    private val apiService: ApiService by inject()
    /**
     * Shared output buffer for formatData. The same instance is returned on every call and cleared
     * at the start of the next one, so a caller holding an earlier result sees its contents
     * replaced.
     */
    private val transFormList = arrayListOf<PhrDisplayModel>()
    private val analyticManager: AnalyticManager by inject()
    /**
     * Injected context, used here to resolve string resources and to look up province names for
     * practitioners and pharmacies.
     */
    private val context: Context by inject()

    /**
     * Suspends until the dashboard request completes. It caches the result before returning it, so
     * callers of the lookup methods should await this first.
     */
    suspend fun getDashBoard(): PhrDashboardModel? {
        val response = apiService.getPhrDashBoardAsync().await()
        // The model is whatever checkResponseCatch500 hands back for this response, and it may be
        // null.
        val model = CoroutineUtil.checkResponseCatch500(response)

        if (model != null) {
            // A null result does not overwrite the cache.
            dashboardModel = model
        }

        return model
    }

    /**
     * Fetches the health record separately. The result is not stored in dashboardModel, and
     * getSpecificModel(HEALTH) reads dashboardModel.health, not this call.
     */
    suspend fun getHealth(): HealthDashboard? {
        val response = apiService.getHealthRecordAsync().await()
        return CoroutineUtil.checkResponseCatch500(response)
    }

    /**
     * Function to find a specific model from the dashboard result based on type and id
     */
    fun getSpecificModel(type: PhrTypes, id: String = ""): Any? {
        // Every branch reads the cached dashboard, so all of them return null when no dashboard
        // has loaded or no entry has a matching id. The default id is an empty string, which
        // matches only an entry whose id is also empty.
        when (type) {
            PhrTypes.APPOINTMENT -> {
                // The find result may be null.
                val model = dashboardModel?.appointments?.find { it.id == id }
                // This branch never returns null: a missing appointment still produces an
                // AppointmentModel wrapped around a null. The practitioner names are taken from
                // the current cache at the moment of the call.
                return AppointmentModel(model).apply { practitionersList = getPractitionersList() }
            }

            PhrTypes.MEDICATION -> {
                // Looks up medications by id. MEDICATION_SELECTOR below performs the identical
                // lookup.
                return dashboardModel?.medications?.find { it.id == id }
            }

            PhrTypes.LAB -> {
                return dashboardModel?.selfReportsTests?.find { it.id == id }
            }

            PhrTypes.VACCINATION -> {
                return dashboardModel?.vaccines?.find { it.id == id }
            }

            PhrTypes.PHARMACY -> {
                return dashboardModel?.pharmacies?.find { it.id == id }
            }

            PhrTypes.HEALTH_CARE -> {
                return dashboardModel?.practitioners?.find { it.id == id }
            }

            PhrTypes.ALLERGIES -> {
                return dashboardModel?.allergies?.find { it.id == id }
            }

            PhrTypes.MEDICAL_HISTORY -> {
                return dashboardModel?.medicalHistories?.find { it.id == id }
            }

            PhrTypes.FAMILY_HISTORY -> {
                return dashboardModel?.familyHistories?.find { it.id == id }
            }

            PhrTypes.SOCIAL_HISTORY -> {
                // The single-record sections (social history, lifestyle and health) ignore id and
                // return the whole object.
                return dashboardModel?.socialHistory
            }

            PhrTypes.LIFE_STYLE -> {
                return dashboardModel?.lifestyleFactors
            }

            PhrTypes.HEALTH -> {
                return dashboardModel?.health
            }

            PhrTypes.MEDICATION_SELECTOR -> {
                return dashboardModel?.medications?.find { it.id == id }
            }
        }
    }

    /**
     * Function to return a new string list of practitioners from all practitoners
     */
    fun getPractitionersList(): ArrayList<String>? {
        // Returns null when there is no cached dashboard or its practitioner list is null, and an
        // empty list when the list is empty. Names keep the list's current order. If formatData
        // was given the cached model, that order is alphabetical by name.
        return dashboardModel?.practitioners?.let { practitioners ->
            arrayListOf<String>().apply {
                practitioners.forEach {
                    add(it.name)
                }
            }
        }
    }


    /**
     * Fetches the medical conditions list on each call and does not cache it.
     */
    suspend fun getMedicalConditions(): ArrayList<MedicalConditions>? {
        val response = apiService.getMedicalConditions().await()
        return CoroutineUtil.checkResponseCatch500(response)
    }

    /**
     * Fetches the allergy reaction types on each call without caching. Reaction labels in
     * createAllergy come from the dashboard's own allergyReactionTypeMap, not from this list.
     */
    suspend fun getAllergyReactionType(): ArrayList<AllergyReactionTypes>? {
        val response = apiService.getReactionTypes().await()
        return CoroutineUtil.checkResponseCatch500(response)
    }


    /**
     * Builds the sections in a fixed order: appointments, medications, tests, vaccines,
     * pharmacies, practitioners, allergies, medical history, family history, social history,
     * lifestyle and health. Returns null only for a null model, and otherwise the shared list,
     * which may be empty.
     */
    fun formatData(phrDashboardModel: PhrDashboardModel?): ArrayList<PhrDisplayModel>? {
        phrDashboardModel?.let { model ->
            if (transFormList.isNotEmpty()) {
                // Clears the rows from the previous call so sections are not duplicated.
                transFormList.clear()
            }
            //Appointments
            model.appointments?.let { appointments ->
                if (appointments.size > 0) {
                    // sortBy sorts the model's list in place, so the caller's dashboard, and the
                    // cache when it is the same object, keeps this order afterwards.
                    appointments.sortBy { it.appointmentDate }
                    // A header is added only when the list is non-empty. An empty or null list
                    // adds nothing, not even a header.
                    transFormList.add(createHeader(PhrTypes.APPOINTMENT))
                    transFormList.addAll(appointments.map {
                        createContent(
                            it,
                            PhrTypes.APPOINTMENT
                        )
                    })
                }
            }
            //Medications
            model.medications?.let {
                if (it.size > 0) {
                    // Medications are ordered by brand name.
                    it.sortBy { med -> med.brandName }
                    transFormList.add(createHeader(PhrTypes.MEDICATION))
                    transFormList.addAll(it.map { med -> createContent(med, PhrTypes.MEDICATION) })
                }
            }
            //Self Report Tests
            model.selfReportsTests?.let {
                if (it.size > 0) {
                    // Tests are sorted by name and tagged as the LAB type.
                    it.sortBy { srtest -> srtest.name }
                    transFormList.add(createHeader(PhrTypes.LAB))
                    transFormList.addAll(it.map { srtest -> createContent(srtest, PhrTypes.LAB) })
                }
            }
            //Vaccine
            model.vaccines?.let {
                if (it.size > 0) {
                    it.sortBy { vacc -> vacc.name }
                    transFormList.add(createHeader(PhrTypes.VACCINATION))
                    transFormList.addAll(it.map { vacc -> createContent(vacc, PhrTypes.VACCINATION) })
                }
            }
            //Pharmacy
            model.pharmacies?.let {
                if (it.size > 0) {
                    it.sortBy { ph -> ph.name }
                    transFormList.add(createHeader(PhrTypes.PHARMACY))
                    transFormList.addAll(it.map { ph -> createContent(ph, PhrTypes.PHARMACY) })
                }
            }
            //Healthcare Practitioners
            model.practitioners?.let {
                if (it.size > 0) {
                    // Sorting practitioners in place also changes the order getPractitionersList
                    // reports.
                    it.sortBy { pract -> pract.name }
                    transFormList.add(createHeader(PhrTypes.HEALTH_CARE))
                    transFormList.addAll(it.map { pract -> createContent(pract, PhrTypes.HEALTH_CARE) })
                }
            }
            //Allergies
            model.allergies?.let {
                if (it.size > 0) {
                    // Allergies are ordered by allergen.
                    it.sortBy { algy -> algy.allergen }
                    transFormList.add(createHeader(PhrTypes.ALLERGIES))
                    transFormList.addAll(it.map { algy -> createContent(algy, PhrTypes.ALLERGIES) })
                }
            }
            //Medical History
            model.medicalHistories?.let {
                if (it.size > 0) {
                    // Medical history is ordered by the raw conditionType code, not by the
                    // localized label shown on the row.
                    it.sortBy { mh -> mh.conditionType }
                    transFormList.add(createHeader(PhrTypes.MEDICAL_HISTORY))
                    transFormList.addAll(it.map { mh -> createContent(mh, PhrTypes.MEDICAL_HISTORY) })
                }
            }
            //Family History
            model.familyHistories?.let {
                if (it.size > 0) {
                    // Family history is ordered by the raw member code, not by the translated
                    // name.
                    it.sortBy { fh -> fh.member }
                    transFormList.add(createHeader(PhrTypes.FAMILY_HISTORY))
                    transFormList.addAll(it.map { fh -> createContent(fh, PhrTypes.FAMILY_HISTORY) })
                }
            }

            //Social History
            model.socialHistory?.let {
                // Unlike the list sections, social history gets a header and one row whenever the
                // object is non-null, even if all of its fields are empty.
                transFormList.add(createHeader(PhrTypes.SOCIAL_HISTORY))
                transFormList.add(createContent(it, PhrTypes.SOCIAL_HISTORY))
            }
            //Lifestyle Factor
            model.lifestyleFactors?.let {
                // Lifestyle is handled like social history: one header and one row whenever the
                // object is present.
                transFormList.add(createHeader(PhrTypes.LIFE_STYLE))
                transFormList.add(createContent(it, PhrTypes.LIFE_STYLE))
            }
            //Health History
            model.health?.let {
                    // The health section appears only if at least one of the four measurement
                    // lists has entries. If all four are empty, neither the header nor the row is
                    // added.
                    if (it.blood_pressure.isNotEmpty() || it.bmi.isNotEmpty()
                        || it.height.isNotEmpty() || it.weight.isNotEmpty()) {
                    transFormList.add(createHeader(PhrTypes.HEALTH))
                    transFormList.add(createContent(it, PhrTypes.HEALTH))
                }
            }


            // Returns the shared buffer itself, not a copy.
            return transFormList
        } ?: return null
    }

    private fun createHeader(types: PhrTypes): PhrDisplayModel {
        // Header rows carry only the section type. Every text field is empty and the item is null.
        return PhrDisplayModel(PhrAdapterMain.TYPE_HEADER, types, "", "", "", "", "", null, false)
    }

    /**
     * Picks a row builder by the item's runtime type. The types value is passed through unchanged,
     * except in createSocialHistory, which sets its own.
     */
    private fun createContent(item: Any, types: PhrTypes): PhrDisplayModel {
        return when (item) {
            is Appointment -> createAppointment(item, types)
            is Medication -> createMedication(item, types)
            is SelfReportsTest -> createSelfReportsTest(item, types)
            is Allergy -> createAllergy(item, types)
            is Vaccine -> createVaccine(item, types)
            is LifeStyleFactors -> createLifeStyleFactors(item, types)
            is FamilyHistory -> createFamilyHistory(item, types)
            is MedicalHistory -> createMedicalHistory(item, types)
            is Pharmacy -> createPharmacy(item, types)
            is Practitioner -> createPractitioner(item, types)
            is SocialHistory -> createSocialHistory(item, types)
            is HealthDashboard -> createHealthDashboard(item, types)
            else -> {
                // An unrecognized item is logged and does not throw.
                Utils.e(this, "Error: unknown item -> $item")
                // For an unrecognized item, a blank body row is still added so the section stays
                // in the list.
                PhrDisplayModel(PhrAdapterMain.TYPE_BODY, types, "", "", "", "", null, null, false)
            }
        }
    }

    /**
     * @function getLocalizedString
     * @purpose Takes in an int of R.string and returns a String that has been localized.
     */
    private fun getLocalizedString(id: Int): String {
        // Reads the Android resource first, then asks FlashClient for a string keyed by that
        // resource text.
        val str = context.getString(id)
        // When FlashClient has no string, the resource text is shown in braces followed by a fixed
        // marker character. For example, resource text Notes becomes {Notes} plus the marker.
        return FlashClient.getString(str) ?: "{$str}\u26a1"
    }

    /**
     * Wraps an unrecognized API code in square brackets plus a fixed marker character. For
     * example, a code abc displays as [abc] plus the marker, so unmapped values stay visible on
     * screen.
     */
    private fun invalidAPIEnum(enumval: String) = "[${enumval}]\u2601"

    /**
     * Function to create a phrDisplayModel for an appointment object
     */
    private fun createAppointment(item: Appointment, types: PhrTypes): PhrDisplayModel {
        // The body row shows the formatted appointment date, the type and the practitioner name.
        // The appointment itself is attached for later use.
        val mainContent = PhrDisplayModel(
            PhrAdapterMain.TYPE_BODY,
            types,
            item.id,
            Utils.formatDateToUiUse(item.appointmentDate),
            item.type,
            item.practitionerName,
            null,
            item
        )

        // Each detail line is appended only when its value is non-null and non-empty, so the child
        // list keeps this code order but may skip entries.
        if (!item.procedureName.isNullOrEmpty()) mainContent.childList.add(
            PhrDisplayChildModel(
                mainContent,
                getLocalizedString(R.string.dashboard_appointment_procedure),
                item.procedureName
            )
        )
        if (!item.reason.isNullOrEmpty()) mainContent.childList.add(
            PhrDisplayChildModel(
                mainContent,
                getLocalizedString(R.string.dashboard_appointment_reason),
                item.reason
            )
        )
        if (!item.notes.isNullOrEmpty()) mainContent.childList.add(
            PhrDisplayChildModel(
                mainContent,
                getLocalizedString(R.string.dashboard_appointment_notes),
                item.notes
            )
        )
        // Only the reminder date goes through date formatting. The reminder note is shown as
        // stored.
        if (!item.reminderDate.isNullOrEmpty()) mainContent.childList.add(
            PhrDisplayChildModel(
                mainContent,
                getLocalizedString(R.string.appointment_reminder_date),
                Utils.formatDateToUiUse(item.reminderDate)
            )
        )
        if (!item.reminderNote.isNullOrEmpty()) mainContent.childList.add(
            PhrDisplayChildModel(
                mainContent,
                getLocalizedString(R.string.appointment_reminder_notes),
                item.reminderNote
            )
        )

        return mainContent
    }

    /**
     * Function to create a phrDisplayModel for an Medication object
     */
    private fun createMedication(item: Medication, types: PhrTypes): PhrDisplayModel {
        // Title is the brand name and subtitle the strength. The third text is the localized
        // medication type.
        val mainContent = PhrDisplayModel(
            PhrAdapterMain.TYPE_BODY,
            types,
            item.id,
            item.brandName,
            item.strength,
            when (item.type) {
                // natural, non prescribed, presription, supplement
                "PRESCRIPTION" -> getLocalizedString(R.string.dashboard_medication_type_prescription)
                "NATURAL" -> getLocalizedString(R.string.dashboard_medication_type_natural)
                "SUPPLEMENT" -> getLocalizedString(R.string.dashboard_medication_type_supplement)
                "NONPRESCRIPTION" -> getLocalizedString(R.string.dashboard_medication_type_non_prescribed)
                else -> null
            },
            null,
            item
        )

        if (!item.lastFillDate.isNullOrEmpty()) mainContent.childList.add(
            PhrDisplayChildModel(
                mainContent,
                getLocalizedString(R.string.dashboard_medication_lastfill),
                Utils.formatDateToUiUse(item.lastFillDate)
            )
        )
        // The elvis fallbacks cannot trigger because the preceding check already excludes null and
        // empty.
        if (!item.DIN.isNullOrEmpty()) mainContent.childList.add(
            PhrDisplayChildModel(
                mainContent,
                getLocalizedString(R.string.dashboard_medication_din),
                item.DIN ?: ""
            )
        )
        if (!item.pharmacy.isNullOrEmpty()) mainContent.childList.add(
            PhrDisplayChildModel(
                mainContent,
                getLocalizedString(R.string.dashboard_medication_pharmacy),
                item.pharmacy ?: ""
            )
        )
        // using is a nullable Boolean. Null omits the line, and true or false shows a localized
        // yes or no.
        item.using?.let {
            mainContent.childList.add(
                PhrDisplayChildModel(
                    mainContent,
                    getLocalizedString(R.string.dashboard_medication_using),
                    getLocalizedString(if (it) R.string.yes else R.string.no)
                )
            )
        }
        if (!item.reasons.isNullOrEmpty()) mainContent.childList.add(
            PhrDisplayChildModel(
                mainContent,
                getLocalizedString(R.string.dashboard_medication_reasonforuse),
                item.reasons ?: ""
            )
        )
        if (!item.instructions.isNullOrEmpty()) mainContent.childList.add(
            PhrDisplayChildModel(
                mainContent,
                getLocalizedString(R.string.dashboard_medication_use),
                item.instructions ?: ""
            )
        )
        if (!item.notes.isNullOrEmpty()) mainContent.childList.add(
            PhrDisplayChildModel(
                mainContent,
                getLocalizedString(R.string.dashboard_medication_notes),
                item.notes ?: ""
            )
        )

        return mainContent
    }

    /**
     * Function to create a phrDisplayModel for an Self Reported Tests object
     */
    private fun createSelfReportsTest(item: SelfReportsTest, types: PhrTypes): PhrDisplayModel {
        // The subtitle joins the ordering name and the formatted test date with a comma and a
        // space.
        val mainContent = PhrDisplayModel(
            PhrAdapterMain.TYPE_BODY,
            types,
            item.id,
            item.name,
            "${item.orderedBy}, ${Utils.formatDateToUiUse(item.testDate)}",
            null,
            null,
            item
        )

        if (!item.sampleType.isNullOrEmpty()) mainContent.childList.add(
            PhrDisplayChildModel(
                mainContent,
                getLocalizedString(R.string.dashboard_selfreporttest_source),
                item.sampleType
            )
        )
        if (!item.result.isNullOrEmpty()) mainContent.childList.add(
            PhrDisplayChildModel(
                mainContent,
                getLocalizedString(R.string.dashboard_selfreporttest_result),
                item.result
            )
        )
        if (!item.unit.isNullOrEmpty()) mainContent.childList.add(
            PhrDisplayChildModel(
                mainContent,
                getLocalizedString(R.string.dashboard_selfreporttest_unit),
                item.unit
            )
        )
        if (!item.reference.isNullOrEmpty()) mainContent.childList.add(
            PhrDisplayChildModel(
                mainContent,
                getLocalizedString(R.string.dashboard_selfreporttest_refrange),
                item.reference
            )
        )
        if (!item.notes.isNullOrEmpty()) mainContent.childList.add(
            PhrDisplayChildModel(
                mainContent,
                getLocalizedString(R.string.dashboard_selfreporttest_notes),
                item.notes
            )
        )
        return mainContent
    }

    /**
     * Function to create a phrDisplayModel for an Allergy object
     */
    private fun createAllergy(item: Allergy, types: PhrTypes): PhrDisplayModel {
        // The category code maps to a localized label, and any other code shows bracketed. The
        // reactions are joined into one text with the default ", " separator.
        val mainContent = PhrDisplayModel(
            PhrAdapterMain.TYPE_BODY,
            types,
            item.id,
            item.allergen,
            when (item.category) {
                "form.allergies.category.drug" -> getLocalizedString(R.string.dashboard_allergy_category_drug)
                "form.allergies.category.food" -> getLocalizedString(R.string.dashboard_allergy_category_food)
                "form.allergies.category.enviromental" -> getLocalizedString(R.string.dashboard_allergy_category_environment)
                "form.allergies.category.miscellaneous" -> getLocalizedString(R.string.dashboard_allergy_category_misc)
                else -> invalidAPIEnum(item.category)
            },
            item.reactions?.joinToString { reaction ->
                if (dashboardModel == null) invalidAPIEnum(reaction)
                else if (reaction == "form.allergies.nasal.other") item.other.toString()
                else dashboardModel?.allergyReactionTypeMap?.get(reaction) ?: invalidAPIEnum(reaction)
            } ?: "",
            null,
            item
        )

        // The last reaction date is the only detail line for an allergy.
        if (!item.lastReactionDate.isNullOrEmpty()) mainContent.childList.add(
            PhrDisplayChildModel(
                mainContent,
                getLocalizedString(R.string.dashboard_allergy_datelastreaction),
                Utils.formatDateToUiUse(item.lastReactionDate)
            )
        )

        return mainContent
    }

    /**
     * Function to create a phrDisplayModel for an Vaccine object
     */
    private fun createVaccine(item: Vaccine, types: PhrTypes): PhrDisplayModel {
        // The subtitle is the formatted administered date. The series status code maps to complete
        // or incomplete.
        val mainContent = PhrDisplayModel(
            PhrAdapterMain.TYPE_BODY,
            types,
            item.id,
            item.name,
            Utils.formatDateToUiUse(item.administeredDate),
            when (item.seriesStatus ?: "") {
                // complete, incomplete
                "form.vaccination.status.complete" -> getLocalizedString(R.string.dashboard_vaccine_status_complete)
                "form.vaccination.status.incomplete" -> getLocalizedString(R.string.dashboard_vaccine_status_incomplete)
                else -> invalidAPIEnum(item.seriesStatus ?: "")
            },
            null,
            item
        )

        // Purpose and notes each become a detail line only when non-empty.
        if (!item.purpose.isNullOrEmpty()) mainContent.childList.add(
            PhrDisplayChildModel(
                mainContent,
                getLocalizedString(R.string.dashboard_vaccine_purpose),
                item.purpose
            )
        )
        if (!item.notes.isNullOrEmpty()) mainContent.childList.add(
            PhrDisplayChildModel(
                mainContent,
                getLocalizedString(R.string.dashboard_vaccine_notes),
                item.notes
            )
        )

        return mainContent
    }

    /**
     * @method createLifeStyleFactors
     * @purpose this method creates a PhrDisplayModel from a LifestyleFactorsObject
     * @param item
     * @param types
     */
    private fun createLifeStyleFactors(item: LifeStyleFactors, types: PhrTypes): PhrDisplayModel {
        // Lifestyle is a single record, so its id is fixed at 1. The title and subtitle texts are
        // null, and all content sits in the child lines.
        val mainContent = PhrDisplayModel(
            PhrAdapterMain.TYPE_BODY,
            types,
            "1",
            null,
            null,
            null,
            null,
            item
        )

        // Each factor adds one child line only when its code is non-empty. Unknown codes show
        // bracketed.
        if (!item.excercise.isNullOrEmpty()) {
            // The never answer is shown alone. Every other known answer is followed by a space and
            // the shared exercise description text.
            var description = when (item.excercise) {
                "form.healthrisk.exercise.never" -> getLocalizedString(R.string.dashboard_lifestyle_exercise_never)
                "form.healthrisk.exercise.less.60" -> getLocalizedString(R.string.dashboard_lifestyle_exercise_less_60) +
                        " " + getLocalizedString(R.string.dashboard_lifestylefactors_exercise_desc)
                "form.healthrisk.exercise.less.150" -> getLocalizedString(R.string.dashboard_lifestyle_exercise_60_149) +
                        " " + getLocalizedString(R.string.dashboard_lifestylefactors_exercise_desc)
                "form.healthrisk.exercise.more.150" -> getLocalizedString(R.string.dashboard_lifestyle_exercise_more_150) +
                        " " + getLocalizedString(R.string.dashboard_lifestylefactors_exercise_desc)
                else -> invalidAPIEnum(item.excercise ?: "")
            }

            mainContent.childList.add(
                PhrDisplayChildModel(
                    mainContent,
                    getLocalizedString(R.string.dashboard_lifestylefactors_exercise),
                    description
                )
            )
        }

        // Smoking answers have no description suffix.
        if (!item.smoke.isNullOrEmpty()) {
            // yes, no, not_more
            val desc = when (item.smoke) {
                "form.healthrisk.smoke.yes" -> getLocalizedString(R.string.dashboard_lifestyle_smoke_yes)
                "form.healthrisk.smoke.no" -> getLocalizedString(R.string.dashboard_lifestyle_smoke_never)
                "form.healthrisk.smoke.not.now" -> getLocalizedString(R.string.dashboard_lifestyle_smoke_not_anymore)
                else -> invalidAPIEnum(item.smoke ?: "")
            }
            mainContent.childList.add(
                PhrDisplayChildModel(
                    mainContent,
                    getLocalizedString(R.string.dashboard_lifestylefactors_smoke),
                    desc
                )
            )
        }

        if (!item.caffeine.isNullOrEmpty()) {
            // As with exercise, every caffeine answer except never has the caffeine description
            // text appended after a space.
            val desc = when (item.caffeine) {
                "form.healthrisk.caffeine.never" -> getLocalizedString(R.string.dashboard_lifestyle_caffeine_never)
                "form.healthrisk.caffeine.1.to.2" -> getLocalizedString(R.string.dashboard_lifestyle_caffeine_1_2) +
                        " " + getLocalizedString(R.string.dashboard_lifestylefactors_caffeine_desc)
                "form.healthrisk.caffeine.3.to.4" -> getLocalizedString(R.string.dashboard_lifestyle_caffeine_3_4) +
                        " " + getLocalizedString(R.string.dashboard_lifestylefactors_caffeine_desc)
                "form.healthrisk.caffeine.4.to.5" -> getLocalizedString(R.string.dashboard_lifestyle_caffeine_4_5) +
                        " " + getLocalizedString(R.string.dashboard_lifestylefactors_caffeine_desc)
                "form.healthrisk.caffeine.more.5" -> getLocalizedString(R.string.dashboard_lifestyle_caffeine_5above) +
                        " " + getLocalizedString(R.string.dashboard_lifestylefactors_caffeine_desc)
                else -> invalidAPIEnum(item.caffeine ?: "")
            }

            mainContent.childList.add(PhrDisplayChildModel(
                mainContent,
                getLocalizedString(R.string.dashboard_lifestylefactors_caffeine),
                desc
            ))
        }

        if (!item.alchohol.isNullOrEmpty()) {
            // Alcohol follows the same rule: never stands alone, and the other answers get the
            // alcohol description appended.
            val desc = when (item.alchohol) {
                "form.healthrisk.alcohol.never" -> getLocalizedString(R.string.dashboard_lifestyle_alcohol_never)
                "form.healthrisk.alcohol.montly" -> getLocalizedString(R.string.dashboard_lifestyle_alcohol_1_month) +
                        " " + getLocalizedString(R.string.dashboard_lifestylefactors_alcohol_desc)
                "form.healthrisk.alcohol.2.to.4.at.week" -> getLocalizedString(R.string.dashboard_lifestyle_alcohol_2_4_month) +
                        " " + getLocalizedString(R.string.dashboard_lifestylefactors_alcohol_desc)
                "form.healthrisk.alcohol.4.or.more.at.week" -> getLocalizedString(R.string.dashboard_lifestyle_alcohol_4_more_month) +
                        " " + getLocalizedString(R.string.dashboard_lifestylefactors_alcohol_desc)
                else -> invalidAPIEnum(item.alchohol ?: "")
            }

            mainContent.childList.add(PhrDisplayChildModel(
                mainContent,
                getLocalizedString(R.string.dashboard_lifestylefactors_alcohol),
                desc
            ))
        }

        if (!item.screenTime.isNullOrEmpty()) {
            // Every known screen-time answer has the description appended. There is no never case
            // here, so four codes map and all others show bracketed.
            val desc = when (item.screenTime) {
                "form.healthrisk.screen.less.1hr" -> getLocalizedString(R.string.dashboard_lifestyle_screen_less_1_hour) +
                        " " + getLocalizedString(R.string.dashboard_lifestylefactors_screen_desc)
                "form.healthrisk.screen.2hr.to.4hr" -> getLocalizedString(R.string.dashboard_lifestyle_screen_2_4_hours) +
                        " " + getLocalizedString(R.string.dashboard_lifestylefactors_screen_desc)
                "form.healthrisk.screen.5hr.to.7hr" -> getLocalizedString(R.string.dashboard_lifestyle_screen_5_7_hours) +
                        " " + getLocalizedString(R.string.dashboard_lifestylefactors_screen_desc)
                "form.healthrisk.screen.more.8hr" -> getLocalizedString(R.string.dashboard_lifestyle_screen_8_more_hours) +
                        " " + getLocalizedString(R.string.dashboard_lifestylefactors_screen_desc)
                else -> invalidAPIEnum(item.screenTime ?: "")
            }

            mainContent.childList.add(PhrDisplayChildModel(
                mainContent,
                getLocalizedString(R.string.dashboard_lifestylefactors_screen),
                desc
            ))
        }

        return mainContent
    }

    /**
     * @method createFamilyHistory
     * @purpose this method creates a PhrDisplayModel from a Family History Object
     * @param item
     * @param types
     */
    private fun createFamilyHistory(item: FamilyHistory, types: PhrTypes): PhrDisplayModel {
        // The title is the localized family member, and a null member shows as an empty bracketed
        // code. The subtitle is the condition text as stored.
        val mainContent = PhrDisplayModel(
            PhrAdapterMain.TYPE_BODY,
            types,
            item.id,
            when (item.member) {
                // brother, father, mother, sister
                "form.familyhistory.member.brother" -> getLocalizedString(R.string.dashboard_familyhistory_member_brother)
                "form.familyhistory.member.father" -> getLocalizedString(R.string.dashboard_familyhistory_member_father)
                "form.familyhistory.member.mother" -> getLocalizedString(R.string.dashboard_familyhistory_member_mother)
                "form.familyhistory.member.sister" -> getLocalizedString(R.string.dashboard_familyhistory_member_sister)
                else -> invalidAPIEnum(item.member ?: "")
            },
            item.condition,
            null,
            null,
            item
        )

        // The diagnosis date is the only detail line for a family history entry.
        if (!item.diagnosisDate.isNullOrEmpty()) mainContent.childList.add(PhrDisplayChildModel(
            mainContent,
            getLocalizedString(R.string.family_history_date),
            Utils.formatDateToUiUse(item.diagnosisDate)
        ))

        return mainContent
    }

    /**
     * @method createMedicalHistory
     * @purpose this method creates a PhrDisplayModel from a Medical History object
     * @param item
     * @param types
     */
    private fun createMedicalHistory(item: MedicalHistory, types: PhrTypes): PhrDisplayModel {
        // The title comes from the condition code, and the subtitle is the localized status. An
        // unknown status shows bracketed.
        val mainContent = PhrDisplayModel(
            PhrAdapterMain.TYPE_BODY,
            types,
            item.id,
            if (item.conditionType == "form.generic.other") {
                item.otherCondition
            } else {
                dashboardModel?.medicalConditionsMap?.get(item.conditionType)
                    ?: invalidAPIEnum(item.conditionType)
            },
            when (item.status) {
                // ongoing, resolved
                "form.medicalhistory.status.ongoing" -> getLocalizedString(R.string.dashboard_medicalhistory_status_ongoing)
                "form.medicalhistory.status.resolved" -> getLocalizedString(R.string.dashboard_medicalhistory_status_resolved)
                else -> invalidAPIEnum(item.status)
            },
            null,
            null,
            item
        )

        // Which date line appears depends on the item's isOngoing and isResolved properties, not
        // on the status code mapped above. The start date appears for ongoing conditions and the
        // end date for resolved ones.
        if (item.isOngoing) {
            if (!item.initialDiagnosisDate.isNullOrEmpty()) mainContent.childList.add(
                PhrDisplayChildModel(
                    mainContent,
                    getLocalizedString(R.string.medical_history_date),
                    Utils.formatDateToUiUse(item.initialDiagnosisDate)
                )
            )
        }
        if (item.isResolved) {
            if (!item.endDiagnosisDate.isNullOrEmpty()) mainContent.childList.add(
                PhrDisplayChildModel(
                    mainContent,
                    getLocalizedString(R.string.medical_history_end_date),
                    Utils.formatDateToUiUse(item.endDiagnosisDate)
                )
            )
        }
        // notes is read with isNotEmpty, so it is expected to be non-null here, unlike most other
        // fields.
        if (item.notes.isNotEmpty()) mainContent.childList.add(
            PhrDisplayChildModel(
                mainContent,
                getLocalizedString(R.string.dashboard_medicalhistory_notes),
                item.notes
            )
        )

        return mainContent
    }

    /**
     * @method createSocialHistory
     * @purpose this method creates a PhrDisplayModel from a Social History Object
     * @param item
     * @param types
     */
    private fun createSocialHistory(item: SocialHistory, types: PhrTypes): PhrDisplayModel {
        // The type argument is ignored, and the row is always tagged SOCIAL_HISTORY with the fixed
        // id 1.
        val mainContent = PhrDisplayModel(
            PhrAdapterMain.TYPE_BODY,
            PhrTypes.SOCIAL_HISTORY,
            "1",
            when (item.maritalStatus) {
                "form.socialhistory.marital.single" -> getLocalizedString(R.string.dashboard_socialhistory_maritalstatus_single)
                "form.socialhistory.marital.married" -> getLocalizedString(R.string.dashboard_socialhistory_maritalstatus_married)
                "form.socialhistory.marital.cohabiting" -> getLocalizedString(R.string.dashboard_socialhistory_maritalstatus_cohabiting)
                "form.socialhistory.marital.divorced" -> getLocalizedString(R.string.dashboard_socialhistory_maritalstatus_divorced)
                "form.socialhistory.marital.widowed" -> getLocalizedString(R.string.dashboard_socialhistory_maritalstatus_widowed)
                "form.socialhistory.marital.separated" -> getLocalizedString(R.string.dashboard_socialhistory_maritalstatus_separated)
                else -> invalidAPIEnum(item.maritalStatus)
            },
            null,
            null,
            null,
            item
        )
        //living status
        if (!item.livingStatus.isNullOrEmpty()) mainContent.childList.add(
            PhrDisplayChildModel(
                mainContent,
                getLocalizedString(R.string.social_history_living_status),
                when (item.livingStatus) {
                    // alone, managed care facility, retirement home, with family, with spouse
                    "form.socialhistory.wherelive.alone" -> getLocalizedString(R.string.dashboard_socialhistory_livingstatus_alone)
                    "form.socialhistory.wherelive.managed.care.facility" -> getLocalizedString(R.string.dashboard_socialhistory_livingstatus_carefacility)
                    "form.socialhistory.wherelive.retirement.home" -> getLocalizedString(R.string.dashboard_socialhistory_livingstatus_retirementhome)
                    "form.socialhistory.wherelive.with.family" -> getLocalizedString(R.string.dashboard_socialhistory_livingstatus_family)
                    "form.socialhistory.wherelive.with.spouse" -> getLocalizedString(R.string.dashboard_socialhistory_livingstatus_spouse)
                    else -> invalidAPIEnum(item.livingStatus ?: "")
                }
            )
        )
        //family make up
        if (!item.familyMakeup.isNullOrEmpty()) mainContent.childList.add(
            PhrDisplayChildModel(
                mainContent,
                getLocalizedString(R.string.social_history_family_make_up),
                item.familyMakeup?.joinToString { status ->
                    when (status) {
                        // brother, children, sister
                        "form.socialhistory.makeup.brother" -> getLocalizedString(R.string.dashboard_socialhistory_makeup_brother)
                        "form.socialhistory.makeup.children" -> getLocalizedString(R.string.dashboard_socialhistory_makeup_children)
                        "form.socialhistory.makeup.sister" -> getLocalizedString(R.string.dashboard_socialhistory_makeup_sister)
                        else -> invalidAPIEnum(status)
                    }
                } ?: ""
            )
        )

        return mainContent
    }

    /**
     * @method createPractitioner
     * @purpose this method creates a PhrDisplayModel from a Practitioner Object
     * @param item
     * @param types
     */
    private fun createPractitioner(item: Practitioner, types: PhrTypes): PhrDisplayModel {
        // The title is the name and the third text the phone number. The subtitle is the localized
        // speciality.
        val mainContent = PhrDisplayModel(
            PhrAdapterMain.TYPE_BODY,
            types,
            item.id,
            item.name,
            when(item.speciality) {
                // Null and empty specialities both give a null subtitle, so a missing speciality
                // is hidden rather than shown as a bracketed code.
                null -> null
                "" -> null
                // familydoctor, other
                "form.healthcare.pratcitioner.speciality.family.doctor" -> getLocalizedString(R.string.health_care_pract_family_doctor)
                "form.generic.other" -> getLocalizedString(R.string.health_care_pract_other)
                else -> invalidAPIEnum(item.speciality ?: "")
            },
            item.phoneNumber,
            null,
            item
        )

        if (!item.email.isNullOrEmpty()) mainContent.childList.add(
            PhrDisplayChildModel(
                mainContent,
                getLocalizedString(R.string.health_care_pract_email),
                item.email
            )
        )
        if (!item.address1.isNullOrEmpty()) mainContent.childList.add(
            PhrDisplayChildModel(
                mainContent,
                getLocalizedString(R.string.health_care_pract_address),
                item.address1
            )
        )
        if (!item.address2.isNullOrEmpty()) mainContent.childList.add(
            PhrDisplayChildModel(
                mainContent,
                getLocalizedString(R.string.health_care_pract_address_2),
                item.address2
            )
        )
        if (!item.city.isNullOrEmpty()) mainContent.childList.add(
            PhrDisplayChildModel(
                mainContent,
                getLocalizedString(R.string.health_care_pract_city),
                item.city
            )
        )
        // The stored province value is turned into a display name through Utils using the context.
        // The same happens for pharmacies with their own helper.
        if (!item.province.isNullOrEmpty()) mainContent.childList.add(
            PhrDisplayChildModel(
                mainContent,
                getLocalizedString(R.string.health_care_pract_province),
                Utils.getHealthcarePractitionerProvinceName(
                    context,
                    item.province
                )
            )
        )
        if (!item.postalCode.isNullOrEmpty()) mainContent.childList.add(
            PhrDisplayChildModel(
                mainContent,
                getLocalizedString(R.string.health_care_pract_postal_code),
                item.postalCode
            )
        )
        // The alternate phone and fax lines follow the address lines, so the child order is
        // contact details, then address, then extra numbers.
        if (!item.altPhoneNumber.isNullOrEmpty()) mainContent.childList.add(
            PhrDisplayChildModel(
                mainContent,
                getLocalizedString(R.string.health_care_pract_alt_phone),
                item.altPhoneNumber
            )
        )
        if (!item.faxNumber.isNullOrEmpty()) mainContent.childList.add(
            PhrDisplayChildModel(
                mainContent,
                getLocalizedString(R.string.health_care_pract_fax),
                item.faxNumber
            )
        )

        return mainContent
    }

    /**
     * @method createPharmacy
     * @purpose this method creates a PhrDisplayModel from a Pharmacy Object
     * @param item
     * @param types
     */
    private fun createPharmacy(item: Pharmacy, types: PhrTypes): PhrDisplayModel {
        // The pharmacy row shows name and phone number, and the address parts become detail lines
        // in the usual order.
        val mainContent = PhrDisplayModel(
            PhrAdapterMain.TYPE_BODY,
            types,
            item.id,
            item.name,
            item.phoneNumber,
            null,
            null,
            item
        )

        if (!item.address1.isNullOrEmpty()) mainContent.childList.add(
            PhrDisplayChildModel(
                mainContent,
                getLocalizedString(R.string.pharmacy_address),
                item.address1
            )
        )
        if (!item.address2.isNullOrEmpty()) mainContent.childList.add(
            PhrDisplayChildModel(
                mainContent,
                getLocalizedString(R.string.pharmacy_address2),
                item.address2
            )
        )
        if (!item.city.isNullOrEmpty()) mainContent.childList.add(
            PhrDisplayChildModel(
                mainContent,
                getLocalizedString(R.string.pharmacy_city),
                item.city
            )
        )
        if (!item.province.isNullOrEmpty()) mainContent.childList.add(
            PhrDisplayChildModel(
                mainContent,
                getLocalizedString(R.string.pharmacy_province),
                Utils.getPharmacyProvinceName(context, item.province)
            )
        )
        if (!item.postalCode.isNullOrEmpty()) mainContent.childList.add(
            PhrDisplayChildModel(
                mainContent,
                getLocalizedString(R.string.pharmacy_postal),
                item.postalCode
            )
        )

        return mainContent
    }

    /**
     * @method createHealthDashboard
     * @purpose this method creates a PhrDisplayModel from a HealthDashboard Object
     * @param item
     * @param types
     */
    private fun createHealthDashboard(item: HealthDashboard, types: PhrTypes): PhrDisplayModel {
        // The health row has empty title texts and carries the dashboard object. All readings are
        // shown as child lines.
        val mainContent = PhrDisplayModel(PhrAdapterMain.TYPE_BODY, types, "", "", "", "", null, item, false)

        // Only the first entry of each measurement list is shown, as its value, a space and its
        // unit. For example, height entries of 170 cm and then 168 cm display only 170 cm.
        if (!item.height.isNullOrEmpty()) mainContent.childList.add(
            PhrDisplayChildModel(
                mainContent,
                getLocalizedString(R.string.dashboard_health_height),
                "${item.height[0].value} ${item.height[0].unit}"
            )
        )
        if (!item.weight.isNullOrEmpty()) mainContent.childList.add(
            PhrDisplayChildModel(
                mainContent,
                getLocalizedString(R.string.dashboard_health_weight),
                "${item.weight[0].value} ${item.weight[0].unit}"
            )
        )
        if (!item.bmi.isNullOrEmpty()) mainContent.childList.add(
            PhrDisplayChildModel(
                mainContent,
                getLocalizedString(R.string.dashboard_health_bmi),
                "${item.bmi[0].value} ${item.bmi[0].unit}"
            )
        )
        // Blood pressure is added last, so the child order is height, weight, BMI, then blood
        // pressure.
        if (!item.blood_pressure.isNullOrEmpty()) mainContent.childList.add(
            PhrDisplayChildModel(
                mainContent,
                getLocalizedString(R.string.dashboard_health_bloodpressure),
                "${item.blood_pressure[0].value} ${item.blood_pressure[0].unit}"
            )
        )

        return mainContent
    }
}
