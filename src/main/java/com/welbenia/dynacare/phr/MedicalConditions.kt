/*
 * Pairs a read-only key with a reassignable string value; neither has a default.
 */
package com.welbenia.dynacare.phr

public data class MedicalConditions(val key: String, var value: String) {
}
