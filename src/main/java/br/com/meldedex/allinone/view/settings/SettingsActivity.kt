/*
 * Runs the settings screen, where the user toggles opening the current app, picks a theme and a
 * screen lock, deletes usage statistics or restores defaults. Each change is written to the shared
 * fields on MyApplication and saved through Prefs. The theme and screen lock dialog helpers report
 * a choice through this activity's listener methods, and DataPresenter reports deletion through
 * the DataView callback. Two flags record a restore or a deletion, so that leaving the screen
 * resets the tab fragments and restarts from the splash screen. A banner ad is loaded only in
 * portrait, and the bottom padding of the scroll view follows its visibility.
 */
package br.com.meldedex.allinone.view.settings

import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.widget.NestedScrollView
import br.com.meldedex.allinone.R
import br.com.meldedex.allinone.app.MyApplication
import br.com.meldedex.allinone.model.app.App
import br.com.meldedex.allinone.model.category.Category
import br.com.meldedex.allinone.model.screenLock.ScreenLock
import br.com.meldedex.allinone.model.theme.Theme
import br.com.meldedex.allinone.presenter.DataPresenter
import br.com.meldedex.allinone.presenter.DataView
import br.com.meldedex.allinone.shared.extensions.getDimenEx
import br.com.meldedex.allinone.shared.extensions.transparentOrGreyStatusBar
import br.com.meldedex.allinone.shared.preferences.Prefs
import br.com.meldedex.allinone.view.admob.AdmobHelper
import br.com.meldedex.allinone.view.base.BaseActivity
import br.com.meldedex.allinone.view.mainTabbed.fragmentAll.AllFragment
import br.com.meldedex.allinone.view.mainTabbed.fragmentCategories.CategoriesFragment
import br.com.meldedex.allinone.view.mainTabbed.fragmentFavorites.FavoritesFragment
import br.com.meldedex.allinone.view.screenLock.ScreenLockDialogHelper
import br.com.meldedex.allinone.view.screenLock.ScreenLockHelper
import br.com.meldedex.allinone.view.splash.SplashScreenActivity
import br.com.meldedex.allinone.view.widget.MyAlertDialog
import com.google.android.gms.ads.AdView
import java.util.ArrayList

/**
 * Of the DataView callbacks, only onDataDeleteAllStatistics does work here; the others are empty.
 */
class SettingsActivity : BaseActivity(), ScreenLockDialogHelper.Listener, ThemeDialogHelper.Listener, DataView {

    private lateinit var myApplication: MyApplication

    /**
     * Set by restoreDefault and onDataDeleteAllStatistics and read only in onBackPressed; neither
     * flag is ever cleared, so once one is set, the back press restarts the app.
     */
    private var defaultSettingsPerformed = false
    private var deleteUsageDataPerformed = false
    private lateinit var dataPresenter: DataPresenter

    /**
     * initFirst must run before initUi and initData, because both read the lateinit myApplication,
     * and reading it before assignment throws UninitializedPropertyAccessException.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)

        transparentOrGreyStatusBar(this, false)

        initFirst()
        initUi()
        initData(true)
    }

    private fun initFirst() {
        // The cast throws ClassCastException unless the application class is MyApplication.
        myApplication = applicationContext as MyApplication
        MyApplication.checkGlobalValues(this, myApplication)
        // The activity is passed for both constructor arguments; as the DataView it receives the
        // presenter's result callbacks.
        dataPresenter = DataPresenter(this, this)
    }

    private fun initUi() {
        setTitle(R.string.settings_title)
        setupToolbarBackButton()
        applyTheme()
        setupClickableTextViews()
        // Sets the banner state for the starting orientation; onConfigurationChanged repeats this
        // on later orientation changes.
        behaviorForOrientation(resources.configuration.orientation)
    }

    private fun applyTheme() {
        val theme = myApplication.theme
        val layout = findViewById<CoordinatorLayout>(R.id.layout_settings_parent)
        theme.applyTheme(this, this, layout)
    }

    /**
     * onCreate passes true and restoreDefault passes false, so a refresh updates the values
     * without attaching the switch listener a second time.
     */
    private fun initData(setupListeners: Boolean) {
        val switchOpenCurrentApp = findViewById<SwitchCompat>(R.id.switch_settings_open_current_app)
        // On the first call this runs before the listener exists, so showing the stored value
        // writes nothing. On a refresh the listener is already attached, so a changed value fires
        // it and saves the reloaded value again.
        switchOpenCurrentApp.isChecked = myApplication.openCurrentApp

        showThemeText()
        showScreenLockText()

        if (setupListeners) {
            setupSwitchListeners()
        }
    }

    private fun setupSwitchListeners() {
        val switchOpenCurrentApp = findViewById<SwitchCompat>(R.id.switch_settings_open_current_app)

        // Each toggle updates the in-memory value first, then saves that same value.
        switchOpenCurrentApp.setOnCheckedChangeListener { _, isChecked ->
            myApplication.openCurrentApp = isChecked
            Prefs.insertOpenCurrentApp(this, myApplication.openCurrentApp)
        }
    }

    private fun setupClickableTextViews() {
        val textViewTheme = findViewById<TextView>(R.id.textview_settings_theme)
        textViewTheme.setOnClickListener {
            ThemeDialogHelper(this, this).showDialog()
        }

        val textViewScreenLock = findViewById<TextView>(R.id.textview_settings_screen_lock)
        textViewScreenLock.setOnClickListener {
            ScreenLockDialogHelper(this, this).showDialog()
        }

        val textViewDeleteStats = findViewById<TextView>(R.id.textview_settings_delete_statistics)
        textViewDeleteStats.setOnClickListener { showDeleteStatisticsDialog() }

        val textViewRestoreDefault = findViewById<TextView>(R.id.textview_settings_restore_default)
        textViewRestoreDefault.setOnClickListener { showRestoreDefaultDialog() }
    }

    /**
     * A PASSWORD choice is not stored here. If the current lock is already PASSWORD, the user is
     * asked whether to change the password; otherwise ScreenLockHelper starts defining one. For
     * any other choice, picking the current id does nothing. A new id is stored and the password
     * is set to null in memory and in Prefs, so going from PASSWORD to another lock drops the
     * saved password.
     */
    override fun onScreenLockSelected(screenLock: ScreenLock) {
        if (screenLock.id == ScreenLock.Id.PASSWORD) {
            if (myApplication.screenLock.id == ScreenLock.Id.PASSWORD) {
                showChangeScreenLockPasswordDialog()
            } else {
                ScreenLockHelper.showScreenLockPasswordDefine(this)
            }
        } else {
            if (screenLock.id == myApplication.screenLock.id) {
                return
            }

            myApplication.screenLock = screenLock
            Prefs.insertScreenLock(this, screenLock)
            myApplication.screenLockPassword = null
            Prefs.insertScreenLockPassword(this, myApplication.screenLockPassword)

            showScreenLockText()
        }
    }

    /**
     * Refreshes the lock text each time the screen comes back, because the PASSWORD branch of
     * onScreenLockSelected leaves the text to ScreenLockHelper's flows and never updates it
     * itself.
     */
    override fun onResume() {
        super.onResume()
        showScreenLockText()
    }

    private fun showThemeText() {
        val textViewTheme = findViewById<TextView>(R.id.textview_settings_theme)
        textViewTheme.text = getString(R.string.settings_theme, myApplication.theme.getDescription(this))
    }

    private fun showScreenLockText() {
        val textViewScreenLock = findViewById<TextView>(R.id.textview_settings_screen_lock)
        textViewScreenLock.text =
            getString(R.string.settings_screen_lock, myApplication.screenLock.getDescription(this))
    }

    private fun showChangeScreenLockPasswordDialog() {
        // The dialog is lateinit because both listeners refer to it before create returns; they
        // only run after show, when it is assigned.
        lateinit var dialog: Dialog

        val onClickListenerYes = DialogInterface.OnClickListener { _, _ ->
            ScreenLockHelper.showScreenLockPasswordChange(this)
            dialog.dismiss()
        }

        val onClickListenerNo = DialogInterface.OnClickListener { _, _ ->
            dialog.dismiss()
        }

        dialog = MyAlertDialog.create(
            this,
            titleText = getString(R.string.screen_lock_password),
            messageText = getString(R.string.screen_lock_password_change_password_message),
            positiveButtonText = getString(R.string.yes),
            positiveColorResourceId = R.color.colorPrimary,
            positiveListener = onClickListenerYes,
            negativeButtonText = getString(R.string.no),
            negativeColorResourceId = R.color.dark_red,
            negativeListener = onClickListenerNo
        )

        dialog.show()
    }

    /**
     * Choosing the current theme id does nothing. A new theme is stored and saved, then the text
     * is updated and the theme is reapplied to the root layout without recreating the activity.
     */
    override fun onThemeSelected(theme: Theme) {
        if (theme.id == myApplication.theme.id) {
            return
        }

        myApplication.theme = theme
        Prefs.insertTheme(this, myApplication.theme)

        showThemeText()

        applyTheme()
    }

    private fun showRestoreDefaultDialog() {
        // Yes restores the defaults first, then opens a second dialog that only confirms it is
        // done.
        val onClickListenerYes = DialogInterface.OnClickListener { _, _ ->
            restoreDefault()
            MyAlertDialog.create(
                this,
                titleText = getString(R.string.settings_title),
                messageText = getString(R.string.settings_restore_default_done),
                positiveButtonText = getString(R.string.ok),
                positiveColorResourceId = R.color.colorPrimary
            ).show()
        }

        val onClickListenerNo = DialogInterface.OnClickListener { _, _ -> }

        MyAlertDialog.create(
            this,
            titleText = getString(R.string.settings_title),
            messageText = getString(R.string.settings_restore_default_message),
            positiveButtonText = getString(R.string.yes),
            positiveColorResourceId = R.color.colorPrimary,
            positiveListener = onClickListenerYes,
            negativeButtonText = getString(R.string.no),
            negativeColorResourceId = R.color.dark_red,
            negativeListener = onClickListenerNo
        ).show()
    }

    /**
     * Defaults are written to Prefs before loadSettings reads them back into myApplication.
     * Reversing the two calls would reload the old values. The UI and theme are then refreshed
     * from the reloaded state.
     */
    private fun restoreDefault() {
        Prefs.insertDefaults(this)
        Prefs.loadSettings(this, myApplication)

        defaultSettingsPerformed = true

        initData(false)

        applyTheme()
    }

    private fun showDeleteStatisticsDialog() {
        // Completion arrives through onDataDeleteAllStatistics, which sets the flag and shows the
        // done dialog.
        val onClickListenerYes = DialogInterface.OnClickListener { _, _ ->
            dataPresenter.deleteAllStatistics()
        }

        val onClickListenerNo = DialogInterface.OnClickListener { _, _ -> }

        MyAlertDialog.create(
            this,
            titleText = getString(R.string.settings_title),
            messageText = getString(R.string.settings_delete_statistics_message),
            messageColorResourceId = R.color.text_color,
            positiveButtonText = getString(R.string.yes),
            positiveColorResourceId = R.color.colorPrimary,
            positiveListener = onClickListenerYes,
            negativeButtonText = getString(R.string.no),
            negativeColorResourceId = R.color.dark_red,
            negativeListener = onClickListenerNo
        ).show()
    }

    /**
     * Resets a stored default position through Prefs before marking the deletion and telling the
     * user.
     */
    override fun onDataDeleteAllStatistics() {
        Prefs.insertDefaultPosition(this)
        deleteUsageDataPerformed = true

        MyAlertDialog.create(
            this,
            titleText = getString(R.string.settings_title),
            messageText = getString(R.string.settings_delete_statistics_done),
            positiveButtonText = getString(R.string.ok),
            positiveColorResourceId = R.color.colorPrimary
        ).show()
    }

    /**
     * The remaining callbacks belong to the DataView contract and are not used on this screen.
     */
    override fun onDataAppOpened(app: App) {}

    override fun onDataRemovedFromFavorites(app: App) {}

    override fun onDataAddedToFavorites(app: App) {}

    override fun onDataSearchCategories(arrResult: ArrayList<Category>) {}

    override fun onDataSearchFavorites(arrResult: ArrayList<App>) {}

    override fun onDataSearchRecents(arrResult: ArrayList<App>) {}

    override fun onDataSearchMostUsedApps(arrResult: ArrayList<App>) {}

    override fun onDataSearchAndSortApps(arrResult: ArrayList<App>) {}

    override fun onBackPressed() {
        if (deleteUsageDataPerformed || defaultSettingsPerformed) {
            // Settings or statistics changed: reset the tabs and restart from the splash screen
            CategoriesFragment.getInstance().loaded = false
            AllFragment.getInstance().loaded = false
            FavoritesFragment.getInstance().loaded = false

            // NEW_TASK together with CLEAR_TASK removes every activity in the task, including
            // earlier screens. The app then starts fresh from the splash screen with the reloaded
            // settings and data. finish() also ends this activity.
            val intent = Intent(this, SplashScreenActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            }
            startActivity(intent)
            finish()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Updates the banner and padding for the new orientation before passing the event to the
     * superclass.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        behaviorForOrientation(newConfig.orientation)
        super.onConfigurationChanged(newConfig)
    }

    /**
     * Portrait loads the banner and lets AdmobHelper call showAdView or hideAdView. Landscape
     * hides it. Any other orientation value, such as undefined, leaves the banner as it is.
     */
    private fun behaviorForOrientation(orientation: Int) {
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            val banner = findViewById<AdView>(R.id.adview_banner_settings)

            AdmobHelper.loadBanner(
                banner,
                this::showAdView,
                this::hideAdView
            )
        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            hideAdView()
        }
    }

    private fun showAdView() {
        // Reserves space the height of a large banner so the last rows are not covered; the float
        // dimension is truncated to an Int of pixels.
        changeNestedScrollViewPadding(getDimenEx(R.dimen.padding_for_large_banner).toInt())

        val adView = findViewById<AdView>(R.id.adview_banner_settings)
        adView.visibility = View.VISIBLE
    }

    private fun hideAdView() {
        changeNestedScrollViewPadding(0)

        val adView = findViewById<AdView>(R.id.adview_banner_settings)
        adView.visibility = View.GONE
    }

    /**
     * Left, top and right are always set to zero, so any padding on those sides from the layout is
     * replaced.
     */
    private fun changeNestedScrollViewPadding(bottomPadding: Int) {
        val nestedScrollView = findViewById<NestedScrollView>(R.id.nested_scrollview_settings)
        nestedScrollView.setPadding(0, 0, 0, bottomPadding)
    }
}
