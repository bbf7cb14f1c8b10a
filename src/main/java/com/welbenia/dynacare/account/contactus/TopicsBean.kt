/*
 * Immutable data class that holds a single key and value pair.
 */
package com.welbenia.dynacare.account.contactus

data class TopicsBean(val key : String , val value : String)
