package com.welbenia.flash

import java.util.HashMap

/**
 * Corresponds to the JSON structure of the server response
 *
 */
internal data class FlashResources(val appId: String = "", val strings: HashMap<String, FlashStringResource> = HashMap())
