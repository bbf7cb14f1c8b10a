package com.welbenia.utils

/**
 * The kinds of personal health record; each maps to its own form and API path.
 */
enum class PhrTypes {
    APPOINTMENT,
    MEDICATION,
    LAB,
    VACCINATION,
    PHARMACY,
    HEALTH_CARE,
    ALLERGIES,
    MEDICAL_HISTORY,
    FAMILY_HISTORY,
    SOCIAL_HISTORY,
    LIFE_STYLE,
    HEALTH,
    MEDICATION_SELECTOR
}
