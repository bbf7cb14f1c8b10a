/*
 * Binds the section header shown above a group of records, choosing a title string and an icon
 * from the group's PhrTypes value. The string resource is resolved locally first and then passed
 * to FlashClient.getString, and a non-null result from that call replaces the local text.
 */
package com.welbenia.dynacare.phr.vh

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.welbenia.dynacare.R
import com.welbenia.dynacare.phr.PhrDisplayModel
import com.welbenia.flash.FlashClient
import com.welbenia.utils.PhrTypes

class PhrViewHolderMainHeader(view: View) : RecyclerView.ViewHolder(view) {

    fun bind(item: PhrDisplayModel) {

        // Twelve types have a header. Any other type leaves the text and icon as the view already
        // had them, which for a recycled holder is the last header bound to it.
        when(item.types){
            PhrTypes.APPOINTMENT -> bindViews(R.string.phr_dashboard_header_appointment, R.drawable.ic_appointment_tint)
            PhrTypes.MEDICATION -> bindViews(R.string.phr_dashboard_header_medications, R.drawable.ic_medication_tint)
            PhrTypes.FAMILY_HISTORY -> bindViews(R.string.phr_dashboard_header_familyhistory, R.drawable.ic_fam_history_tint)
            PhrTypes.ALLERGIES -> bindViews(R.string.phr_dashboard_header_allergies, R.drawable.ic_allergines_tint)
            PhrTypes.HEALTH_CARE -> bindViews(R.string.phr_dashboard_header_healthcarepractitioner, R.drawable.ic_healthcare_tint)
            PhrTypes.LAB -> bindViews(R.string.phr_dashboard_header_labtests, R.drawable.ic_lab_tint)
            PhrTypes.LIFE_STYLE -> bindViews(R.string.phr_dashboard_header_lifestylefactors, R.drawable.ic_lifestyle_tint)
            PhrTypes.MEDICAL_HISTORY -> bindViews(R.string.phr_dashboard_header_medicalhistory, R.drawable.ic_medical_history_tint)
            PhrTypes.PHARMACY -> bindViews(R.string.phr_dashboard_header_pharmacies, R.drawable.ic_pharmacy_tint)
            PhrTypes.SOCIAL_HISTORY -> bindViews(R.string.phr_dashboard_header_socialhistory, R.drawable.ic_social_history_tint)
            PhrTypes.VACCINATION -> bindViews(R.string.phr_dashboard_header_vaccinations, R.drawable.ic_vaccination_tint)
            PhrTypes.HEALTH -> bindViews(R.string.phr_dashboard_header_vitals, R.drawable.ic_vitals_icon)
            else -> {
            }
        }

    }

    private fun bindViews(headerText: Int, icon: Int) {
        // Example: for MEDICATION, the local text of phr_dashboard_header_medications is passed to
        // FlashClient.getString. If that call returns null, the local text itself is shown.
        val string = itemView.context.getString(headerText)
        itemView.findViewById<TextView>(R.id.phr_header_tv).text = FlashClient.getString(string) ?: string
        itemView.findViewById<ImageView>(R.id.phr_header_iv).setImageDrawable(
                ContextCompat.getDrawable(itemView.context, icon))
    }
}
