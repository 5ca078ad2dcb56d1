/*
 * Groups integer message type constants in one object, each named after its own numeric value.
 */
package com.garmin.health

object MessageTypes {
    const val TYPE_3 = 3
    const val TYPE_4 = 4
    const val TYPE_5 = 5
    const val TYPE_6 = 6
    const val TYPE_8 = 8
    const val TYPE_22 = 22
    const val TYPE_23 = 23
    const val TYPE_24 = 24
    const val TYPE_25 = 25
    const val TYPE_52 = 52
    const val TYPE_71 = 71
}
