package com.pelrorex.schedules.library

import android.view.ViewGroup
import com.pelrorex.schedules.library.TestData.idle
import com.pelrorex.schedules.library.TestData.texts
import com.pelrorex.schedules.library.ads.NativeAdListener
import com.pelrorex.schedules.library.ads.NativeAdManager
import com.pelrorex.schedules.library.model.Settings
import com.pelrorex.schedules.library.ui.global.BannerAdView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

private class Slots : NativeAdListener {
    val heard = mutableListOf<String>()
    override fun onAdSlotsMissing() { heard += "missing" }
    override fun onAdSlotsRequested() { heard += "requested" }
}

@RunWith(RobolectricTestRunner::class)
class AdsTest {
    private val slots = Slots()
    private val banner = BannerAdView(RuntimeEnvironment.getApplication())
    private val manager = NativeAdManager(slots, RuntimeEnvironment.getApplication()).also { it.attachBannerView(banner) }

    @Test
    fun bannerShowsOnceLoadedAndNativeSlotsFollow() {
        assertEquals(0, banner.childCount)
        idle()
        assertEquals("Ad", texts(banner))
        assertEquals(listOf("missing"), slots.heard)
        assertTrue(manager.hasAds())
    }

    @Test
    fun onDestroyReachesTheAdapter() {
        idle()
        val bannerView = banner.getChildAt(0) as ViewGroup
        manager.onDestroy()
        assertEquals(0, bannerView.childCount)
    }
}

/** A sandbox of its own (another instrumentation setting), so the banner's keys resolve afresh, blank. */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["com.pubmatic.sdk.openbid"])
class AdBlankKeyTest {
    companion object {
        @JvmStatic
        @BeforeClass
        fun blankKey() {
            Settings.adKeys["pm"] = Settings.AdKey("", null, null)
        }
    }

    @Test
    fun failedLoadLeavesTheBannerEmpty() {
        val slots = Slots()
        val banner = BannerAdView(RuntimeEnvironment.getApplication())
        val manager = NativeAdManager(slots, RuntimeEnvironment.getApplication())
        manager.attachBannerView(banner)
        idle()
        assertEquals(0, banner.childCount)
        assertFalse(manager.hasAds())
        assertEquals(emptyList<String>(), slots.heard)
    }
}
