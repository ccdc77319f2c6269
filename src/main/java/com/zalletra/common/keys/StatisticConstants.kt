/*
 * A single process-wide Analytics instance, created on first use of this object.
 */
package com.zalletra.common.keys

import com.zalletra.common.Analytics

object StatisticConstants {
    val analytics = Analytics()
}
