/*
 * Parses the server's JSON answer into FlashResources for the Retrofit converter that FlashClient
 * builds. It walks the strings array into a map keyed by each entry's id, skipping entries that
 * are not objects or lack a string id, and strips null fields before handing each entry to Gson
 * for FlashStringResource.
 */
package com.welbenia.flash

import android.util.Log

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParseException

import java.lang.reflect.Type
import java.util.HashMap

internal class FlashResourcesDeserializer : JsonDeserializer<FlashResources> {
    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): FlashResources {
        // Data that is not a JSON object can't be read as the strings answer
        if (!json.isJsonObject)
            throw JsonParseException("Flash Error: the answer is not a JSON object")

        val jsonObject = json.asJsonObject
        // A missing or JSON-null appId becomes an empty string.
        val appId = jsonObject.get("appId")?.takeUnless { it.isJsonNull }?.asString ?: ""
        val map = HashMap<String, FlashStringResource>()

        // If strings is absent or not an array, the result carries an empty map.
        if (jsonObject.get("strings") != null && jsonObject.get("strings").isJsonArray) {
            val stringsArray = jsonObject.get("strings").asJsonArray
            // Entries are added in array order, so a later entry with a repeated id replaces the
            // earlier one.
            for (subJsonElement in stringsArray) {
                if (!subJsonElement.isJsonObject) continue
                val idJsonElement = subJsonElement.asJsonObject.get("id")
                // Only a JSON string id counts; an entry like {"id": 5} is skipped.
                if (idJsonElement == null || !idJsonElement.isJsonPrimitive || !idJsonElement.asJsonPrimitive.isString) continue
                val id = idJsonElement.asString
                // Stripping nulls first turns {"id":"a","values":null} into an entry with no
                // values, which is logged below but still stored.
                removeNull(subJsonElement.asJsonObject)
                val values = subJsonElement.asJsonObject.get("values")
                if (values == null)
                    Log.e(javaClass.simpleName, "Flash Error: String with id \"$id\" has no values (make sure JSON has an element named \"values\")!")
                else if (values.isJsonObject)
                    removeNull(values.asJsonObject)

                /**
                 * Add the processed [subJsonElement] as a [FlashStringResource] to [map]
                 */
                map.put(id, context.deserialize<FlashStringResource>(subJsonElement, FlashStringResource::class.java))
            }
        }

        return FlashResources(appId, map)
    }

    /**
     * Removes through the iterator so the entry set can change while it is being walked.
     */
    private fun removeNull(candidate: JsonObject) {
        val it = candidate.entrySet().iterator()
        while (it.hasNext()) {
            if (it.next().value.isJsonNull) {
                it.remove()
            }
        }
    }
}
