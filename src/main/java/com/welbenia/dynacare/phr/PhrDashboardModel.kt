/*
 * Holds one snapshot of a personal health record as a data class: a nullable list for each record
 * kind, single social-history and lifestyle objects, a health dashboard, and two string-to-string
 * lookup maps.
 */
package com.welbenia.dynacare.phr

import java.util.ArrayList

/**
 * Every list and single object may be null, but both maps are required; health and the two maps
 * are var, so they can be replaced after construction.
 */
data class PhrDashboardModel(val appointments: ArrayList<Appointment>?,
                             val selfReportsTests:ArrayList<SelfReportsTest>?,
                             val medications:ArrayList<Medication>?,
                             val vaccines:ArrayList<Vaccine>?,
                             val allergies:ArrayList<Allergy>?,
                             val medicalHistories:ArrayList<MedicalHistory>?,
                             val pharmacies:ArrayList<Pharmacy>?,
                             val practitioners:ArrayList<Practitioner>?,
                             val familyHistories:ArrayList<FamilyHistory>?,
                             val socialHistory: SocialHistory?,
                             val lifestyleFactors: LifeStyleFactors?,
                             var health: HealthDashboard?,
                             var allergyReactionTypeMap: Map<String, String>,
                             var medicalConditionsMap: Map<String, String>)
