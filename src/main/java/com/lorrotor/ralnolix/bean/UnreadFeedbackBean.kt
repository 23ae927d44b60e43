/*
 * A mutable holder pairing a feedback id with a Long time; the data class compares both fields for
 * equality.
 */
package com.lorrotor.ralnolix.bean

data class UnreadFeedbackBean(
    var feedbackId: Long,
    var time: Long,
)
