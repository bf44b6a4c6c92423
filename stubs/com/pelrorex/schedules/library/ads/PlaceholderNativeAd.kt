// Stand-in for a native ad network (an ad service, not rebuilt here): a plain placeholder ad per
// slot, handed out once the ad service has answered.
package com.pelrorex.schedules.library.ads

class PlaceholderNativeAd(val title: String, val body: String) {
    companion object {
        fun load(count: Int) = (1..count).map { PlaceholderNativeAd("Ad", "Sponsored $it") }
    }
}
