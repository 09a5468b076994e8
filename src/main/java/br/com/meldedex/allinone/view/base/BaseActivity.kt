/*
 * Base screen that installs the layout's toolbar as the support action bar before titles or the up
 * button are set, and routes the home button to either finish or back navigation. An interstitial
 * ad is shown after each back press. It also tracks whether the activity is between onResume and
 * onPause.
 */
package br.com.meldedex.allinone.view.base

import android.os.Bundle
import android.view.MenuItem

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import br.com.meldedex.allinone.socializing.R
import br.com.meldedex.allinone.view.admob.AdmobHelper

abstract class BaseActivity : AppCompatActivity() {

    /**
     * When true, the toolbar home button finishes the activity directly, skipping onBackPressed
     * and so the interstitial.
     */
    var closeOnHomeClick: Boolean = false
    /**
     * Starts true, is cleared in onPause and is set again in onResume.
     */
    var isInForeground: Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            android.R.id.home -> {
                if (closeOnHomeClick) {
                    finish()
                } else onBackPressed()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        AdmobHelper.showInterstitial()
    }

    override fun setTitle(titleId: Int) {
        this.getToolbar()
        supportActionBar?.setTitle(titleId)
    }

    override fun setTitle(title: CharSequence?) {
        this.getToolbar()
        supportActionBar?.setTitle(title)
    }

    /**
     * Does nothing when the layout has no view with that id, leaving any existing action bar as it
     * is.
     */
    fun getToolbar(toolbarId: Int = R.id.toolbar) {
        val toolbar: Toolbar? = findViewById(toolbarId)
        if (toolbar != null) {
            setSupportActionBar(toolbar)
        }
    }

    protected open fun setupToolbarBackButton(value: Boolean = true) {
        getToolbar()
        supportActionBar?.setDisplayHomeAsUpEnabled(value)
        supportActionBar?.setDisplayShowHomeEnabled(value)
    }

    override fun onPause() {
        super.onPause()
        this.isInForeground = false
    }

    override fun onResume() {
        super.onResume()
        this.isInForeground = true
    }

    protected fun titleAux(): String {
        return ""
    }
}
