// Stand-in for the PubMatic OpenBid SDK (an ad service, not rebuilt here): why an ad failed.
package com.pubmatic.sdk.common

class POBError(val code: Int, val message: String) {
    override fun toString() = "POBError($code: $message)"
}
