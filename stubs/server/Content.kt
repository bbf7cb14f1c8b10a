/*
 * Stand-in for the app's servers: content hosts. The Flash UI strings, the Prismic API root and
 * document search (the articles of the data file), and the article images.
 */
package com.welbenia.standin

import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive
import java.io.File

object Content {
    /** `GET api/resources?appId=&code=&platform=&appVersion=`: the UI strings of the data file (none overrides the bundled texts). */
    fun flash(c: Call, s: StandInState): Reply {
        val flash = s.reference.obj("flash")
        ensure(c.query["appId"] == flash.str("appId") && c.query["code"] == flash.str("code"), 401) { "unknown appId or code" }
        ensure(!c.query["platform"].isNullOrBlank()) { "platform is required" }
        return ok(jsonOf("appId" to flash.str("appId"), "strings" to flash.array("strings")))
    }

    /** `GET api/v2`: the API root with its one master ref and the document languages. */
    fun prismicApi(s: StandInState): Reply {
        val p = s.reference.obj("prismic")
        val languages = p.array("documents").objects().map { it.str("lang") }.distinct().map { jsonOf("id" to it, "name" to it) }
        return ok(jsonOf("refs" to listOf(jsonOf("id" to "master", "ref" to p.str("ref"), "label" to "Master", "isMasterRef" to true)),
            "languages" to languages, "types" to jsonOf("mobilearticle" to "Mobile article"), "version" to "standin",
            "license" to "All Rights Reserved", "tags" to emptyList<String>()))
    }

    /**
     * `GET api/v2/documents/search`: needs the master ref (and the access token when the data file
     * sets one); filters by the `at(document.type, "...")` predicate of `q` and by `lang`, newest
     * publication first unless ordered ascending; image paths get this server's address.
     */
    fun prismicSearch(c: Call, s: StandInState): Reply {
        val p = s.reference.obj("prismic")
        ensure(c.query["ref"] == p.str("ref"), 404) { "unknown ref" }
        p.str("accessToken").takeIf { it.isNotEmpty() }?.let { ensure(c.query["access_token"] == it, 401) { "wrong access token" } }
        val type = Regex("at\\(document\\.type,\\s*\"([^\"]+)\"\\)").find(c.query["q"].orEmpty())?.groupValues?.get(1)
        val lang = c.query["lang"].orEmpty()
        val ordering = c.query["orderings"].orEmpty()
        val ascending = ordering.contains("document.last_publication_date") && !ordering.contains("desc")
        val results = p.array("documents").objects()
            .filter { (type == null || it.str("type") == type) && (lang.isEmpty() || lang == "*" || it.str("lang").equals(lang, true)) }
            .sortedBy { Dates.parse(it.str("last_publication_date")) ?: 0L }.let { if (ascending) it else it.reversed() }
            .map { withBase(it.deepCopy(), c.baseUrl) }
        return ok(jsonOf("page" to 1, "results_per_page" to 20, "results_size" to results.size, "total_results_size" to results.size,
            "total_pages" to 1, "version" to "standin", "license" to "All Rights Reserved", "results" to results))
    }

    /** Every `url` that is a path on this server (`/images/...`) gets [base] in front. */
    private fun withBase(e: JsonElement, base: String): JsonElement = e.apply {
        if (isJsonObject) asJsonObject.entrySet().forEach {
            if (it.key == "url" && it.value.isJsonPrimitive && it.value.asString.startsWith("/")) it.setValue(JsonPrimitive(base + it.value.asString))
            else withBase(it.value, base)
        }
        if (isJsonArray) asJsonArray.forEach { withBase(it, base) }
    }

    /** `GET images/{name}`: a PNG of the images folder beside the data file. */
    fun image(s: StandInState, name: String): Reply {
        val file = File(s.imagesDir, name)
        ensure(Regex("[A-Za-z0-9_.-]+\\.png").matches(name) && file.isFile, 404) { "no image $name" }
        return Reply(200, "image/png", file.readBytes())
    }
}
