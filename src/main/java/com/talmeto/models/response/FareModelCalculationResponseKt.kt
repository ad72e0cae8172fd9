@file:JvmName("FareModelCalculationResponseKt")

package com.talmeto.models.response

fun String?.fareTotal(): Double {
    this ?: return 0.0
    // Example: "1.5,2" gives 3.5. A blank or non-numeric part throws.
    return split(",").sumOf { it.toDouble() }
}

fun String?.splitIndexes(): List<String> {
    this ?: return listOf("0")
    return this.split(",")
}

fun Double?.fareTotal(): Double {
    this ?: return 0.0
    return this
}

// Function-style forms, as the shipment screens call them
@JvmName("fareTotalOf") fun fareTotal(value: String?): Double = value.fareTotal()
@JvmName("fareTotalOf") fun fareTotal(value: Double?): Double = value.fareTotal()
@JvmName("splitIndexesOf") fun splitIndexes(value: String?): List<String> = value.splitIndexes()
