/*
 * Immutable holder of a product's codes, display model and brand.
 */
package com.lorrotor.ralnolix.bean

data class WebProductBean(
    val pCode: Int,
    val modelCode: Int,
    val displayModel: String,
    val brand: String
)
