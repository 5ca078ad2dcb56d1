package com.garmin.health

/**
 * Why a COBS block could not be decoded.
 */
enum class CobsStatus {
    UNEXPECTED_ZERO,
    TRUNCATED_BLOCK,
}
