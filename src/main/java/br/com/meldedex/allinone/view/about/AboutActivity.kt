/*
 * Builds the about screen: it applies the app theme, links the rate, share and privacy-policy
 * entries to outside intents, and shows the installed version name. onCreate runs initFirst before
 * initUi because initUi reads the theme from the MyApplication field that initFirst assigns. A
 * banner ad is loaded only in portrait. Its show and hide callbacks also set the scroll view's
 * bottom padding, and the same orientation check runs again on each configuration change.
 */
package br.com.meldedex.allinone.view.about

import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.widget.NestedScrollView
import br.com.meldedex.allinone.R
import br.com.meldedex.allinone.app.MyApplication
import br.com.meldedex.allinone.shared.extensions.getDimenEx
import br.com.meldedex.allinone.shared.extensions.hasActivityToResolveIntent
import br.com.meldedex.allinone.shared.extensions.transparentOrGreyStatusBar
import br.com.meldedex.allinone.view.admob.AdmobHelper
import br.com.meldedex.allinone.view.base.BaseActivity
import br.com.meldedex.allinone.view.widget.MyAlertDialog
import com.google.android.gms.ads.AdView

class AboutActivity : BaseActivity() {

    /**
     * Assigned in initFirst, so reading it any earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var myApplication: MyApplication

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about)
        transparentOrGreyStatusBar(this, false)
        initFirst()
        initUi()
        initData()
    }

    private fun initFirst(){
        myApplication = applicationContext as MyApplication
        MyApplication.checkGlobalValues(this, myApplication)
    }

    private fun initUi() {
        setTitle(R.string.about_title)
        setupToolbarBackButton()
        myApplication.theme.applyTheme(
            this,
            this,
            findViewById<CoordinatorLayout>(R.id.layout_about_parent)
        )
        setupListeners()
        behaviorForOrientation(resources.configuration.orientation)
    }

    private fun setupListeners(){
        findViewById<TextView>(R.id.textview_about_rate).setOnClickListener {
            val appPackageName = packageName
            val playUrl = getString(R.string.playstore_app_intent_prefix) + appPackageName
            val playUrlAlt = getString(R.string.playstore_app_url_prefix) + appPackageName
            // Tries the store intent URL first, then the web store URL. The no-browser dialog
            // appears only when neither resolves to an activity.
            if (hasActivityToResolveIntent(playUrl)) startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(playUrl)))
            else if (hasActivityToResolveIntent(playUrlAlt)) startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(playUrlAlt)))
            else MyAlertDialog.createNoBrowserErrorMessage(this).show()
        }

        // Shares plain text made of the app name, a description and the web store link, separated
        // by blank lines. The chooser makes the user pick the target app each time.
        findViewById<TextView>(R.id.textview_about_share).setOnClickListener {
            val url = getString(R.string.playstore_app_url_prefix) + packageName
            val text = getString(R.string.app_name) + "\n\n" +
                    getString(R.string.about_share_app_description) + "\n\n" +
                    url
            val i = Intent(Intent.ACTION_SEND)
            i.type = "text/plain"
            i.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))
            i.putExtra(Intent.EXTRA_TEXT, text)
            startActivity(Intent.createChooser(i, getString(R.string.title_share_via)))
        }

        findViewById<TextView>(R.id.textview_about_privacy_policy).setOnClickListener {
            val privacyPolicyUrl = getString(R.string.privacy_policy_url)
            if (!hasActivityToResolveIntent("https://$privacyPolicyUrl")) {
                MyAlertDialog.createNoBrowserErrorMessage(this).show()
                return@setOnClickListener
            }
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse("https://$privacyPolicyUrl")
            startActivity(intent)
        }
    }

    private fun initData(){
        // If the package lookup fails, the version view keeps its layout text and the stack trace
        // is only printed.
        try {
            val pInfo: PackageInfo = packageManager.getPackageInfo(packageName, 0)
            findViewById<TextView>(R.id.textview_about_app_version).text =
                String.format(getString(R.string.about_version), pInfo.versionName)
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
    }

    /**
     * Android calls this only for changes the activity declares it handles. For other changes the
     * activity is recreated, and onCreate runs the same orientation check.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        behaviorForOrientation(newConfig.orientation)
        super.onConfigurationChanged(newConfig)
    }

    /**
     * Any orientation other than portrait or landscape leaves the banner visibility and padding
     * unchanged.
     */
    private fun behaviorForOrientation(orientation: Int){
        if (orientation == Configuration.ORIENTATION_PORTRAIT){
            // showAdView and hideAdView are passed as callbacks, so the visibility and padding
            // change whenever AdmobHelper invokes one of them.
            AdmobHelper.loadBanner(
                findViewById<AdView>(R.id.adview_banner_about),
                ::showAdView,
                ::hideAdView
            )

        } else if(orientation == Configuration.ORIENTATION_LANDSCAPE){
            hideAdView()
        }
    }

    private fun showAdView(){
        // A bottom padding equal to the large-banner height keeps the end of the scrolling content
        // clear of the banner. hideAdView sets it back to zero.
        changeNestedScrollViewPadding(getDimenEx(R.dimen.padding_for_large_banner).toInt())
        findViewById<AdView>(R.id.adview_banner_about).visibility = View.VISIBLE
    }

    private fun hideAdView(){
        changeNestedScrollViewPadding(0)
        findViewById<AdView>(R.id.adview_banner_about).visibility = View.GONE
    }

    /**
     * Left, top and right padding are set to 0 on every call, replacing any values from the
     * layout.
     */
    private fun changeNestedScrollViewPadding(dimension: Int) {
        findViewById<NestedScrollView>(R.id.nested_scrollview_about).setPadding(
            0, 0, 0, dimension
        )
    }
}
