// Stand-in for the PubMatic OpenBid SDK (an ad service, not rebuilt here): an ad's size in dp.
package com.pubmatic.sdk.common

class POBAdSize(val width: Int, val height: Int) {
    companion object {
        @JvmField
        val BANNER_SIZE_320x50 = POBAdSize(320, 50)
    }
}
