/*
 * Robolectric tests of ad views: one checks that destroying the native ad manager empties the
 * banner it was attached to, and one, in a separate sandbox, blanks the "pm" ad key before any
 * test runs and checks that the main screen then has an empty banner and no native ad rows.
 */
package com.pelrorex.schedules.library

import android.view.ViewGroup
import com.pelrorex.schedules.library.TestData.idle
import com.pelrorex.schedules.library.TestData.rows
import com.pelrorex.schedules.library.ads.NativeAdListener
import com.pelrorex.schedules.library.ads.NativeAdManager
import com.pelrorex.schedules.library.model.Settings
import com.pelrorex.schedules.library.ui.activities.MainActivity
import com.pelrorex.schedules.library.ui.global.BannerAdView
import com.pelrorex.schedules.library.ui.views.ad.NativeAdView
import com.pelrorex.scores.baseball.schedule.seattle.mariners.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class AdsTest {
    /**
     * This listener does nothing; both tests check only the views.
     */
    private val slots = object : NativeAdListener {
        override fun onAdSlotsMissing() {}
        override fun onAdSlotsRequested() {}
    }
    private val banner = BannerAdView(RuntimeEnvironment.getApplication())
    private val manager = NativeAdManager(slots, RuntimeEnvironment.getApplication()).also { it.attachBannerView(banner) }

    @Test
    fun onDestroyReachesTheAdapter() {
        idle()
        // The banner's first child is kept before destroy, since the assertion checks that same
        // view afterwards.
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
            // BeforeClass runs once before the activity is built, so the blank key is already in
            // place when the banner reads its keys.
            Settings.adKeys["pm"] = Settings.AdKey("", null, null)
        }
    }

    @Test
    fun failedLoadLeavesTheGameListWithoutBannerOrAdRows() {
        TestData.load()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { idle() }
        assertEquals(0, main.findViewById<ViewGroup>(R.id.bannerAdView).childCount)
        assertTrue(rows(main.findViewById(R.id.gameList)).none { it is NativeAdView })
    }
}
