/*
 * Startup screen that builds the app list and category list held on MyApplication, then decides
 * where the user goes next. onCreate reads the intent extras and the saved screen-lock flag.
 * onStart loads settings, applies the theme and posts init after splashDelay. init fills arrApps
 * and arrCategory, copies saved statistics and positions onto them, and resolves the current app,
 * in that order, because each later step looks entries up in those lists. openMainActivity then
 * shows a screen lock, opens MainTabbedActivity, or opens the app picked from a shortcut.
 */
package br.com.meldedex.allinone.view.splash

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import br.com.meldedex.allinone.R
import br.com.meldedex.allinone.app.AppConstants
import br.com.meldedex.allinone.app.MyApplication
import br.com.meldedex.allinone.model.app.App
import br.com.meldedex.allinone.model.app.AppHelper
import br.com.meldedex.allinone.model.category.Category
import br.com.meldedex.allinone.model.category.CategoryHelper
import br.com.meldedex.allinone.model.screenLock.ScreenLock
import br.com.meldedex.allinone.presenter.DataPresenter
import br.com.meldedex.allinone.presenter.DataView
import br.com.meldedex.allinone.shared.preferences.Prefs
import br.com.meldedex.allinone.view.admob.AdmobHelper
import br.com.meldedex.allinone.view.base.BaseActivity
import br.com.meldedex.allinone.view.firebase.MyFirebaseAnalytics
import br.com.meldedex.allinone.view.mainTabbed.MainTabbedActivity
import br.com.meldedex.allinone.view.screenLock.ScreenLockHelper
import java.util.ArrayList

class SplashScreenActivity : BaseActivity(), DataView {
    /**
     * onStart can run more than once, and each run posts another init, so this flag lets init do
     * its work only once.
     */
    private var initPerformed = false
    private lateinit var dataPresenter: DataPresenter

    private var shortcutAppId: Int? = null
    private lateinit var myApplication: MyApplication
    private var considerScreenLock = true
    /**
     * Delay in milliseconds before init runs. The shortcut fast path sets it to 0.
     */
    private var splashDelay = 333L

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash_screen)
        System.out.println("SPLASH: OnCreate")

        initFirst()
        getIntentExtras()
        initUi()
    }

    private fun initFirst() {
        myApplication = applicationContext as MyApplication
        AdmobHelper.initialize(this)
    }

    private fun getIntentExtras() {
        // Read before the shortcut check below, which skips the lock only when no lock is pending.
        myApplication.screenLockRequested = Prefs.getScreenLockRequested(this)

        val extras = intent.extras
        // shortcutAppId is null unless the intent carries the shortcut's app id.
        shortcutAppId = extras?.takeIf { it.containsKey(MainTabbedActivity.EXTRA_SHORTCUT_APP_ID) }?.getInt(MainTabbedActivity.EXTRA_SHORTCUT_APP_ID)
        // The splash and lock are skipped only when arrApps is already filled in this process and
        // no screen lock is pending. A cold start from a shortcut still goes through the lock.
        shortcutAppId?.let {
            if (myApplication.arrApps.isNotEmpty() && !myApplication.screenLockRequested) {
                //app aberto via shortcut, abre diretamente a activity do app, sem splashscreen
                considerScreenLock = false
                splashDelay = 0
            }
        }
    }

    override fun onStart() {
        super.onStart()

        // Runs on every start, before the theme from myApplication.theme is applied to the splash
        // layout.
        Prefs.loadSettings(this, myApplication)

        myApplication.theme.applyTheme(this, this,
            findViewById<RelativeLayout>(R.id.layout_splash_parent))

        //pequeno atraso para a splash screen ser exibida;
        //atraso é zero para abrir unicamente via shortcut
        Handler().postDelayed({
           // Can be posted several times across restarts; initPerformed keeps the repeated calls
           // from doing any work.
           init()
        }, splashDelay)
    }

    private fun initUi() {
        val textViewSplashError = findViewById<TextView>(R.id.textViewSplashError)
        textViewSplashError.visibility = View.GONE
    }

    private fun init() {
        if (initPerformed) {
            return
        }

        System.out.println("SPLASH: init")

        //inicializa componentes principais
        createArrAllApps()
        // arrApps must be built before the steps below, which match saved records against it by
        // id.
        createArrCategory()
        putStatisticsInArrApps()
        sortArrApps()
        sortArrFavorites()
        sortArrCategories()

        getCurrentApp()

        openMainActivity()

        initPerformed = true
    }

    private fun createArrCategory() {
        myApplication.arrCategory = CategoryHelper.createArrCategory(this)
    }

    private fun createArrAllApps() {
        myApplication.arrApps = AppHelper.createArrApp()
        // The grid column count is derived from how many apps were created.
        AppConstants.ColumnNumber.defineColumnNumber(myApplication.arrApps.size)

        //procura um app com o id recebido nos extras
        myApplication.shortcutApp = null
        // When shortcutAppId is null nothing matches, so shortcutApp stays null and
        // openActivityOrShortcut takes the main-screen path.
        for (app in myApplication.arrApps) {
            if (shortcutAppId != null && app.id == shortcutAppId) {
                myApplication.shortcutApp = app
                break
            }
        }
    }

    /**
     * For each statistics record, the first app with the same id receives its use count,
     * last-opened time and favorite data. Records with no matching app are ignored.
     */
    private fun putStatisticsInArrApps() {
        for (statistics in myApplication.arrStatistics) {
            for (app in myApplication.arrApps) {
                if (statistics.appId == app.id) {
                    app.numberOfUses = statistics.numberOfUses
                    app.lastOpenedIn = statistics.lastOpenedIn
                    app.favorite = statistics.favorite
                    app.addedToFavoritesIn = statistics.addedToFavoritesIn
                    break
                }
            }
        }
    }

    /**
     * Nothing is reordered here. Each saved position is copied onto the matching app's position,
     * and apps without a saved entry keep their current value.
     */
    private fun sortArrApps() {
        val arrPositionForApps = Prefs.getArrPosition(this)
        for (position in arrPositionForApps) {
            for (app in myApplication.arrApps) {
                if (position.itemId == app.id) {
                    app.position = position.position
                    break
                }
            }
        }
    }

    /**
     * Same matching as sortArrApps, filling favoritesPosition from the separately saved favorites
     * order.
     */
    private fun sortArrFavorites() {
        val arrFavoritesPosition = Prefs.getArrFavoritesPosition(this)
        for (position in arrFavoritesPosition) {
            for (app in myApplication.arrApps) {
                if (position.itemId == app.id) {
                    app.favoritesPosition = position.position
                    break
                }
            }
        }
    }

    /**
     * Same matching applied to categories, filling category.position from the saved category
     * order.
     */
    private fun sortArrCategories() {
        val arrCategoriesPosition = Prefs.getArrCategoriesPosition(this)
        for (position in arrCategoriesPosition) {
            for (category in myApplication.arrCategory) {
                if (position.itemId == category.id) {
                    category.position = position.position
                    break
                }
            }
        }
    }

    private fun getCurrentApp() {
        // When currentAppId equals the preference default, the lookup is skipped and currentApp is
        // left as it was. Otherwise an id with no matching app leaves currentApp null.
        if (myApplication.currentAppId != Prefs.Pref.CURRENT_APP_ID.default) {
            myApplication.currentApp = null
            for (app in myApplication.arrApps) {
                if (app.id == myApplication.currentAppId) {
                    myApplication.currentApp = app
                    break
                }
            }
        }
    }

    private fun openMainActivity() {
        System.out.println("SPLASH: openMainActivity")

        // With no apps, the error text is shown and no navigation happens, so the splash stays on
        // screen.
        if (myApplication.arrApps.isEmpty()) {
            val textViewSplashError = findViewById<TextView>(R.id.textViewSplashError)
            textViewSplashError.visibility = View.VISIBLE
            return
        }

        if (considerScreenLock) {
            // SYSTEM and PASSWORD first record that a lock was requested, then show their lock.
            // NONE opens the next screen directly. Any other id leads to no action.
            if (myApplication.screenLock.id == ScreenLock.Id.SYSTEM) {
                setScreenLockRequested()

                System.out.println("SPLASH: ScreenLockHelper.showScreenLockSystem")

                ScreenLockHelper.showScreenLockSystem(this)
            }
            else if (myApplication.screenLock.id == ScreenLock.Id.PASSWORD) {
                setScreenLockRequested()

                ScreenLockHelper.showScreenLockPasswordUnlock(this)
            }
            else if (myApplication.screenLock.id == ScreenLock.Id.NONE) {
                openActivityOrShortcut()
            }
        }
        else {
            //não requer bloqueio de tela
            openActivityOrShortcut()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        System.out.println("SPLASH: onActivityResult")

        // Results with request code 99 go to ScreenLockHelper. All others go to the default
        // handling.
        if (requestCode == 99) {
            ScreenLockHelper.onActivityResult(this, requestCode, resultCode, data)
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Saved to Prefs as well as memory, so the next getIntentExtras sees a pending lock and will
     * not skip it for a shortcut.
     */
    private fun setScreenLockRequested() {
        myApplication.screenLockRequested = true
        Prefs.insertScreenLockRequested(this, myApplication.screenLockRequested)
    }

    /**
     * With a shortcut app, the splash is not finished here; it finishes from onDataAppOpened after
     * DataPresenter reports the open. Otherwise it starts MainTabbedActivity, optionally reopens
     * currentApp when openCurrentApp is set, and finishes at once.
     */
    fun openActivityOrShortcut() {
        System.out.println("SPLASH: openActivityOrShortcut")

        //caso o app tenha sido selecionado via shortcut
        if (myApplication.shortcutApp != null) {
            // shortcutApp is a mutable property, so the null check above does not smart-cast it
            // and !! is used.
            MyApplication.openApp(this, myApplication.shortcutApp!!)

            dataPresenter = DataPresenter(this, this)
            dataPresenter.openApp(myApplication.shortcutApp!!)
        }
        else {
            startActivity(Intent(this, MainTabbedActivity::class.java))
            if (myApplication.openCurrentApp) myApplication.currentApp?.let { MyApplication.openApp(this, it) }
            finish()
        }
    }

    /**
     * Logs the open to analytics, then finishes the splash after a 99 ms delay.
     */
    override fun onDataAppOpened(app: App) {
        MyFirebaseAnalytics.logApp(this, MyFirebaseAnalytics.Event.APP_OPEN, app)

        //finaliza a Tela Inicial
        Handler().postDelayed({
            finish()
        }, 99L)
    }

    /**
     * The splash only reacts to onDataAppOpened, so this and the other DataView callbacks below
     * are left empty.
     */
    override fun onDataDeleteAllStatistics() {
    }

    override fun onDataAddedToFavorites(app: App) {
    }

    override fun onDataRemovedFromFavorites(app: App) {
    }

    override fun onDataSearchAndSortApps(arrResult: ArrayList<App>) {
    }

    override fun onDataSearchCategories(arrResult: ArrayList<Category>) {
    }

    override fun onDataSearchFavorites(arrResult: ArrayList<App>) {
    }

    override fun onDataSearchRecents(arrResult: ArrayList<App>) {
    }

    override fun onDataSearchMostUsedApps(arrResult: ArrayList<App>) {
    }
}
