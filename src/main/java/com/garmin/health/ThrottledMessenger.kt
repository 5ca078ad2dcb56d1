package com.garmin.health

/**
 * The cap set by setLimit holds messages back; flush publishes whatever is waiting.
 */
interface ThrottledMessenger : GfdiMessenger {
    /**
     * Limits the maximum number of messages which may be published within a certain timespan.
     *
     * The timespan at which this limit is enforced is messenger-dependent and unknown to the
     * user.
     *
     * @param max Publication limit
     */
    fun setLimit(max: Int)

    /**
     * Publishes all messages awaiting transmission, if possible. Continues as new messages are
     * received from the messenger.
     */
    fun flush()
}
