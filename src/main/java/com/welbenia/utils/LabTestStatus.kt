package com.welbenia.utils

/**
 * Status of a lab test result; status is the lower-case word the server uses.
 */
enum class LabTestStatus(val status: String) {
    NORMAL("normal"),
    ABNORMAL("abnormal"),
    PENDING("pending"),
    GROWTH("growth"),
    /**
     * The server word can differ from the constant name (no_growth, seedetails), so match on
     * status, not name.
     */
    NO_RELEVANT_GROWTH("no_growth"),
    UNINTERPRETED("uninterpreted"),
    CANCELLED("cancelled"),
    UNAVAILABLE("unavailable"),
    SENSITIVE("sensitive"),
    SEE_DETAILS("seedetails")
}
