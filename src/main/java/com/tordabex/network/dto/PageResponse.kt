/*
 * Holds one page of a paged result whose items have type T.
 */
package com.tordabex.network.dto

import com.google.gson.annotations.SerializedName

/**
 * Only data is mutable, so the item list can be replaced after parsing.
 */
data class PageResponse<T>(
    val page: Int,
    @SerializedName("pageCount")

    val pageCount: Int,
    val totalElements: Int,
    var data: List<T>
)
