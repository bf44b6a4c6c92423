package com.pelrorex.schedules.library.model

import org.json.JSONArray
import org.json.JSONObject

/** The string at the key, or null when it is missing or JSON null. */
fun JSONObject.stringOrNull(key: String): String? = if (isNull(key)) null else getString(key)

fun <T> JSONArray?.mapObjects(transform: (JSONObject) -> T): List<T> =
    if (this == null) emptyList() else (0 until length()).map { transform(getJSONObject(it)) }
