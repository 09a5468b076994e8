package br.com.meldedex.allinone.view.admob

import android.content.Context
import br.com.meldedex.allinone.R
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.MobileAds

/** Mobile Ads over play-services-ads 19.0.1: banners, and one interstitial reloaded after each show. */
object AdmobHelper {
	private var interstitialAd: InterstitialAd? = null

	fun initialize(context: Context) {
		MobileAds.initialize(context)
		// The application context keeps the splash activity from leaking through this object.
		interstitialAd = InterstitialAd(context.applicationContext).apply {
			adUnitId = context.getString(R.string.admob_interstitial_id)
			adListener = object : AdListener() {
				override fun onAdClosed() = loadAd(AdRequest.Builder().build())
			}
			loadAd(AdRequest.Builder().build())
		}
	}

	/** Shows the interstitial only when one has loaded; the next one loads once it is closed. */
	fun showInterstitial() {
		interstitialAd?.run { if (isLoaded) show() }
	}

	fun loadBanner(adView: AdView, onShow: () -> Unit, onHide: () -> Unit) {
		adView.adListener = object : AdListener() {
			override fun onAdLoaded() = onShow()
			override fun onAdFailedToLoad(errorCode: Int) = onHide()
		}
		adView.loadAd(AdRequest.Builder().build())
	}
}
