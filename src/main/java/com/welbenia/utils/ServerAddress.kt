package com.welbenia.utils

import java.net.URI

/**
 * The one setting that points the app at another server: when the system property
 * `welbenia.server` holds a base such as `http://127.0.0.1:8080`, the scheme, host and port of
 * [url] are taken from it; otherwise [url] is returned as given.
 */
fun serverUrl(url: String): String {
    // A blank property counts as unset.
    val server = System.getProperty("welbenia.server")?.takeIf { it.isNotBlank() } ?: return url
    val base = URI(server)
    val given = URI(url)
    return URI(base.scheme, given.userInfo, base.host, base.port, given.path, given.query, given.fragment).toString()
}
