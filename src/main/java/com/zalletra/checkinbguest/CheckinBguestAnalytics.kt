/*
 * Reads the shared analytics instance from StatisticConstants on each access.
 */
package com.zalletra.checkinbguest

import com.zalletra.common.Analytics
import com.zalletra.common.keys.StatisticConstants

object CheckinBguestAnalytics {
    val analytics: Analytics get() = StatisticConstants.analytics
}
