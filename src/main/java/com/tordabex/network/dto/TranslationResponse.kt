/*
 * Gson-mapped translated text with its id, name and language; every field is a mutable var.
 */
package com.tordabex.network.dto

import com.google.gson.annotations.SerializedName

data class TranslationResponse(
    @SerializedName(value = "id")
    var id : String,
    var name : String,
    var text : String,
    var language : String)
