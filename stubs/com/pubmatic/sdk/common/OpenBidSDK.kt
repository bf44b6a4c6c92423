// Stand-in for the PubMatic OpenBid SDK (an ad service, not rebuilt here): keeps the app's settings.
package com.pubmatic.sdk.common

import com.pubmatic.sdk.common.models.POBApplicationInfo

object OpenBidSDK {
    enum class LogLevel { Info, Off }

    var applicationInfo: POBApplicationInfo? = null
        private set
    var logLevel = LogLevel.Off
        private set

    fun setApplicationInfo(info: POBApplicationInfo) {
        applicationInfo = info
    }

    fun setLogLevel(level: LogLevel) {
        logLevel = level
    }
}
