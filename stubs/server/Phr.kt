/*
 * Stand-in for the app's servers: the personal health records (list records, the two single
 * records, health measurements), the dashboard that groups them, and the look-ups (vaccines,
 * self-reported test types, DINs, practitioners).
 */
package com.welbenia.standin

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive

object Phr {
    /** List record paths with the fields each needs. */
    private val LISTS = mapOf(
        "appointments" to listOf("appointmentDate", "type", "practitionerName"),
        "medications" to listOf("brandName", "strength", "instructions"),
        "selfReportedTests" to listOf("name", "testDate", "orderedBy"),
        "vaccines" to listOf("name", "purpose", "administeredDate"),
        "pharmacies" to listOf("name"),
        "practitioners" to listOf("name"),
        "allergies" to listOf("category", "allergen"),
        "medicalHistories" to listOf("conditionType", "status"),
        "familyHistories" to listOf("member"),
        "health" to listOf("type", "date", "value"),
    )
    /** Single record paths (one per user, no list) with the fields each needs. */
    private val SINGLES = mapOf("socialHistory" to listOf("maritalStatus"), "lifestyleFactors" to emptyList())
    /** The dashboard names this path differently. */
    private val DASHBOARD_KEY = mapOf("selfReportedTests" to "selfReportsTests")
    val HEALTH_TYPES = listOf("steps", "calories", "blood_pressure", "blood_glucose", "weight", "height", "bmi")
    private val DATE_FIELDS = setOf("appointmentDate", "reminderDate", "testDate", "administeredDate", "nextReminderDate",
        "lastFillDate", "lastReactionDate", "initialDiagnosisDate", "endDiagnosisDate", "diagnosisDate", "date")
    private const val OTHER = "form.generic.other"

    /** `GET api/tc/phr/dashboard`: every list by its dashboard key, the single records when set, and the two look-up maps. */
    fun dashboard(c: Call, s: StandInState): Reply {
        val a = c.user
        val d = JsonObject()
        LISTS.keys.filter { it != "health" }.forEach { d.add(DASHBOARD_KEY[it] ?: it, a.records(it).toJsonArray()) }
        SINGLES.keys.forEach { path -> a.singletons[path]?.let { d.add(path, it) } }
        d.add("allergyReactionTypeMap", keyValues(s.reference.array("allergyReactionTypes")))
        d.add("medicalConditionsMap", keyValues(s.reference.array("medicalConditions")))
        return ok(d)
    }

    private fun keyValues(list: JsonArray) = JsonObject().apply { list.objects().forEach { addProperty(it.str("key"), it.str("value")) } }

    /** `GET api/tc/phr/health`: all seven measurement lists, newest first. */
    fun health(c: Call): Reply {
        val all = c.user.records("health")
        return ok(JsonObject().apply {
            HEALTH_TYPES.forEach { t ->
                add(t, all.filter { it.str("type") == t }.sortedByDescending { Dates.parse(it.str("date")) ?: 0L }.toJsonArray())
            }
        })
    }

    /**
     * Create (no [id]: `POST {path}`, `POST health/`), update (`POST|PUT {path}/{id}`) and the
     * single records (`PUT|POST {path}`). A measurement of a type already taken that day replaces it.
     */
    fun save(c: Call, s: StandInState, path: String, id: String?): Reply {
        val a = c.user
        SINGLES[path]?.let { required ->
            val rec = validated(path, c.obj(), required)
            if (path == "lifestyleFactors") rec.addProperty("id", a.singletons[path]?.str("id")?.takeIf { it.isNotEmpty() } ?: s.nextId())
            a.singletons[path] = rec
            return ok(rec)
        }
        val rec = validated(path, c.obj(), LISTS[path] ?: throw Refused(404, "no record type $path"))
        val list = a.records(path)
        val index = if (!id.isNullOrEmpty()) list.indexOfFirst { it.str("id") == id }.also { ensure(it >= 0, 404) { "no $path record $id" } }
            else if (path == "health") list.indexOfFirst { it.str("type") == rec.str("type") && it.str("date").take(10) == rec.str("date").take(10) }
            else -1
        if (index < 0) {
            rec.addProperty("id", s.nextId())
            list += rec
            return ok(rec, 201)
        }
        rec.addProperty("id", list[index].str("id"))
        list[index] = rec
        return ok(rec)
    }

    /** Normalises literal `.SSSZ` dates, refuses other malformed dates and missing fields. */
    private fun validated(path: String, body: JsonObject, required: List<String>): JsonObject {
        val rec = body.deepCopy()
        rec.entrySet().filter { it.key in DATE_FIELDS && it.value.isJsonPrimitive }.forEach { e ->
            val date = Dates.normalise(e.value.asString.trim())
            ensure(date.isEmpty() || Dates.parse(date) != null) { "${e.key} must be a yyyy-MM-dd'T'HH:mm:ss.SSSZ date" }
            e.setValue(JsonPrimitive(date))
        }
        required.forEach { f -> ensure(rec.str(f).isNotBlank()) { "$f is required" } }
        when (path) {
            "practitioners" -> ensure(rec.str("email").isBlank() || EMAIL.matches(rec.str("email").trim())) { "not a valid email" }
            "medicalHistories" -> ensure(rec.str("conditionType") != OTHER || rec.str("otherCondition").isNotBlank()) { "otherCondition is required" }
            "health" -> ensure(rec.str("type") in HEALTH_TYPES) { "type must be one of $HEALTH_TYPES" }
            "lifestyleFactors" -> ensure(listOf("excercise", "smoke", "caffeine", "alchohol", "screenTime").any { rec.str(it).isNotBlank() }) {
                "at least one factor is required"
            }
        }
        return rec
    }

    /** `DELETE {path}/{id}` for list records, `DELETE {path}` for the single records. */
    fun delete(c: Call, path: String, id: String?): Reply {
        val a = c.user
        if (path in SINGLES) {
            ensure(a.singletons.remove(path) != null, 404) { "no $path on file" }
            return ok()
        }
        ensure(path in LISTS, 404) { "no record type $path" }
        ensure(id != null) { "a record id is required" }
        ensure(a.records(path).removeIf { it.str("id") == id }, 404) { "no $path record $id" }
        return ok()
    }

    private fun has(value: String, search: String?) = value.contains(search.orEmpty().trim(), ignoreCase = true)

    /** `GET api/tc/phr/vaccines/drug?valueDrug=[&valuePurpose=]`: vaccine names. */
    fun vaccineNames(c: Call, s: StandInState): Reply = ok(s.reference.array("vaccines").objects().filter { v ->
        has(v.str("name"), c.query["valueDrug"]) && v.array("purposes").any { has(it.asString, c.query["valuePurpose"]) }
    }.map { it.str("name") })

    /** `GET api/tc/phr/vaccines/purpose?valuePurpose=`: purposes. */
    fun vaccinePurposes(c: Call, s: StandInState): Reply = ok(s.reference.array("vaccines").objects()
        .flatMap { v -> v.array("purposes").map { it.asString } }.distinct().filter { has(it, c.query["valuePurpose"]) })

    /** `GET api/tc/phr/selfReportedTests/types?search=`: by English or French name or LOINC. */
    fun testTypes(c: Call, s: StandInState): Reply = ok(s.reference.array("selfReportedTestTypes").objects().filter { t ->
        listOf("testNameEnglish", "testNameFrench", "loincCode").any { has(t.str(it), c.query["search"]) }
    })

    /** `GET api/tc/phr/medications/DIN?search=`: by DIN or brand name. */
    fun dins(c: Call, s: StandInState): Reply = ok(s.reference.array("dins").objects().filter { d ->
        has(d.str("DIN"), c.query["search"]) || has(d.str("brandName"), c.query["search"])
    })

    /** `GET api/tc/phr/practitioners`: the user's practitioners, then the ordering physicians not among them. */
    fun practitioners(c: Call, s: StandInState): Reply {
        val own = c.user.records("practitioners")
        val names = own.map { it.str("name").lowercase() }.toSet()
        return ok(own + s.reference.array("practitioners").objects().filter { it.str("name").lowercase() !in names })
    }
}
