/*
 * Drives a four-digit PIN screen that can set, confirm, check or change the app's screen-lock
 * password, depending on the State passed in the launching intent. Digits come only from the
 * on-screen buttons, which append to a read-only EditText; the text watcher fires
 * performPasswordAction as soon as the text reaches PASSWORD_LENGTH. Each state then validates the
 * input against myApplication.screenLockPassword or the first_password extra, and either shows an
 * error or moves on to another screen. The set-password screens register themselves in a shared
 * companion list so that a successful confirmation can close the whole chain at once.
 */
package br.com.meldedex.allinone.view.screenLock

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import br.com.meldedex.allinone.R
import br.com.meldedex.allinone.app.MyApplication
import br.com.meldedex.allinone.model.app.App
import br.com.meldedex.allinone.model.category.Category
import br.com.meldedex.allinone.model.screenLock.ScreenLock
import br.com.meldedex.allinone.presenter.DataPresenter
import br.com.meldedex.allinone.presenter.DataView
import br.com.meldedex.allinone.shared.extensions.transparentOrGreyStatusBar
import br.com.meldedex.allinone.shared.preferences.Prefs
import br.com.meldedex.allinone.view.base.BaseActivity
import br.com.meldedex.allinone.view.firebase.MyFirebaseAnalytics
import br.com.meldedex.allinone.view.mainTabbed.MainTabbedActivity
import java.util.ArrayList

/**
 * Also serves as a DataView so the presenter can report back when the shortcut app has been
 * opened. Only onDataAppOpened does anything; every other callback is empty.
 */
class ScreenLockPasswordActivity : BaseActivity(), DataView
{
    // Setting a password goes DEFINE_PASSWORD then CONFIRM_PASSWORD, and changing one goes
    // CHANGE_PASSWORD, then NEW_PASSWORD, then CONFIRM_PASSWORD. UNLOCK stands alone.
    enum class State { DEFINE_PASSWORD, CONFIRM_PASSWORD, UNLOCK, CHANGE_PASSWORD, NEW_PASSWORD }

    companion object {
        // Extras
        val EXTRA_STATE = "state"
        val EXTRA_FIRST_PASSWORD = "first_password"

        // Constants
        val PASSWORD_LENGTH = 4

        /**
         * Entries stay here until finishAllInstances clears the list or onDestroy removes them.
         */
        var arrInstances = ArrayList<ScreenLockPasswordActivity>()
        /**
         * Closes every tracked instance and empties the list, so the whole define or change chain
         * ends together once the password is saved.
         */
        fun finishAllInstances()
        {
            // Activity.isDestroyed exists only from API 17, so older devices can check isFinishing
            // alone.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            {
                arrInstances.forEach {
                    if (!it.isDestroyed && !it.isFinishing) {
                        it.finish()
                    }
                }
            }
            else
            {
                arrInstances.forEach {
                    if (!it.isFinishing) {
                        it.finish()
                    }
                }
            }
            // The list is emptied after the loop, so the later onDestroy calls of these activities
            // find nothing to remove.
            arrInstances.clear()
        }
    }

    private lateinit var myApplication: MyApplication
    private lateinit var dataPresenter: DataPresenter

    // Overwritten from the intent in getIntentExtras before anything reads it; the default only
    // matters until then.
    private var state = State.DEFINE_PASSWORD
    // Null except in CONFIRM_PASSWORD, where it is the value the second entry must equal.
    private var firstPassword: String? = null


    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_screen_lock_password)
        transparentOrGreyStatusBar(this, false)

        initFirst()
        getIntentExtras()

        // UNLOCK instances are left out of arrInstances, so finishAllInstances never closes the
        // unlock screen.
        when (state)
        {
            ScreenLockPasswordActivity.State.DEFINE_PASSWORD -> arrInstances.add(this)
            ScreenLockPasswordActivity.State.CONFIRM_PASSWORD -> arrInstances.add(this)
            ScreenLockPasswordActivity.State.UNLOCK -> { }
            ScreenLockPasswordActivity.State.CHANGE_PASSWORD -> arrInstances.add(this)
            ScreenLockPasswordActivity.State.NEW_PASSWORD -> arrInstances.add(this)
        }

        initUi()
    }


    private fun initFirst()
    {
        myApplication = applicationContext as MyApplication
    }


    // The state extra is required: the non-null cast throws if the extra is missing or is not a
    // State.
    private fun getIntentExtras()
    {
        // State
        state = intent.extras?.get(EXTRA_STATE) as ScreenLockPasswordActivity.State

        // FirstPassword
        firstPassword = intent.extras?.getString(EXTRA_FIRST_PASSWORD)
    }


    private fun initUi()
    {
        // Theme
        myApplication.theme.applyTheme(this, this, findViewById<ScrollView>(R.id.scrollview_screen_lock_password_parent))

        // Title
        if (state == ScreenLockPasswordActivity.State.DEFINE_PASSWORD) {
            findViewById<TextView>(R.id.textview_screen_lock_password_action).setText(R.string.screen_lock_password_define)
        }
        else if (state == ScreenLockPasswordActivity.State.CONFIRM_PASSWORD) {
            findViewById<TextView>(R.id.textview_screen_lock_password_action).setText(R.string.screen_lock_password_confirm)
        }
        else if (state == ScreenLockPasswordActivity.State.UNLOCK) {
            findViewById<TextView>(R.id.textview_screen_lock_password_action).setText(R.string.message_unlock_the_app)
        }
        else if (state == ScreenLockPasswordActivity.State.CHANGE_PASSWORD) {
            findViewById<TextView>(R.id.textview_screen_lock_password_action).setText(R.string.screen_lock_password_change)
        }
        else if (state == ScreenLockPasswordActivity.State.NEW_PASSWORD) {
            findViewById<TextView>(R.id.textview_screen_lock_password_action).setText(R.string.screen_lock_password_define_new)
        }

        // Message
        findViewById<TextView>(R.id.textview_screen_lock_password_message).text = ""
        findViewById<TextView>(R.id.textview_screen_lock_password_message).visibility = View.INVISIBLE

        // EditText
        val editText = findViewById<EditText>(R.id.edittext_screen_lock_password)
        // With no key listener, the only input paths are buttonNumber, which appends, and the
        // backspace button, which calls setText.
        editText.setKeyListener(null) // disable keyboard input

        findViewById<EditText>(R.id.edittext_screen_lock_password).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?)
            {
                if (s.toString().isEmpty()) {
                    findViewById<ImageButton>(R.id.imagebutton_backspace).visibility = View.INVISIBLE
                }
                else {
                    findViewById<ImageButton>(R.id.imagebutton_backspace).visibility = View.VISIBLE
                }

                // Length exactly 4 triggers the action. For example, pressing 1, 2, 3, 4 fires it
                // on the fourth append. The clear in onResume leaves length 0, so it never fires
                // there.
                if (s.toString().length == PASSWORD_LENGTH) {
                    performPasswordAction()
                }
            }

            // Any edit, including a backspace or the clear in onResume, removes the previous error
            // message.
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                hideMessage()
            }

            override fun onTextChanged(term: CharSequence?, start: Int, before: Int, count: Int) { }
        })

        // Custom keyboard
        setupCustomKeyboard()
    }


    // Runs once per completed four-digit entry. Every failure branch hides the overlay and returns
    // with an error, while success paths hand off to another screen or finish and leave the
    // overlay up.
    private fun performPasswordAction()
    {
        // The overlay covers the keypad while the entry is processed; onResume or a failure branch
        // removes it.
        showLayoutOverKeyboard()

        when (state)
        {
            ScreenLockPasswordActivity.State.DEFINE_PASSWORD, ScreenLockPasswordActivity.State.NEW_PASSWORD ->
            {
                val passwordNew = findViewById<EditText>(R.id.edittext_screen_lock_password).text.toString()

                // Validate password size
                if (!validatePassword(passwordNew)) {
                    hideLayoutOverKeyboard()
                    showMessage(R.string.screen_lock_password_invalid_password_size)
                    return
                }

                // Check if new password equals old password
                if (state == ScreenLockPasswordActivity.State.NEW_PASSWORD)
                {
                    // Only a change rejects reusing the current stored password; defining a first
                    // password has nothing to compare against.
                    if (passwordNew == myApplication.screenLockPassword)
                    {
                        hideLayoutOverKeyboard()
                        showMessage(R.string.screen_lock_password_password_equals_before)
                        return
                    }
                }

                // Passes the four digits on to the confirm step, whose CONFIRM_PASSWORD branch
                // compares the re-entry with its first_password extra.
                ScreenLockHelper.showScreenLockPasswordConfirm(this, passwordNew)
            }

            ScreenLockPasswordActivity.State.CONFIRM_PASSWORD ->
            {
                findViewById<TextView>(R.id.textview_screen_lock_password_action).setText(R.string.screen_lock_password_confirm)
                val secondPassword = findViewById<EditText>(R.id.edittext_screen_lock_password).text.toString()

                // Passwords don't match
                if (!firstPassword.equals(secondPassword)) {
                    hideLayoutOverKeyboard()
                    showMessage(R.string.screen_lock_password_passwords_dont_match)
                    return
                }

                // -- Save screen lock info -------------
                // Screen lock
                myApplication.screenLock =
                    ScreenLock(ScreenLock.Id.PASSWORD)
                // The lock type and the password are written both to MyApplication and to Prefs,
                // so the in-memory values and the stored values agree.
                Prefs.insertScreenLock(this, myApplication.screenLock)

                // Screen lock password
                myApplication.screenLockPassword = secondPassword
                Prefs.insertScreenLockPassword(this, myApplication.screenLockPassword)

                // This confirm screen is itself tracked, so it closes together with the define or
                // new-password screens that led to it.
                finishAllInstances()
            }

            ScreenLockPasswordActivity.State.UNLOCK ->
            {
                findViewById<TextView>(R.id.textview_screen_lock_password_action).setText(R.string.message_unlock_the_app)
                val oldPassword = findViewById<EditText>(R.id.edittext_screen_lock_password).text.toString()

                // Old password doesn't match
                if (oldPassword != myApplication.screenLockPassword)
                {
                    hideLayoutOverKeyboard()
                    showMessage(R.string.screen_lock_password_invalid_password)
                    return
                }

                // Open the shortcut app or the main screen
                openActivityOrShortcut()
            }

            ScreenLockPasswordActivity.State.CHANGE_PASSWORD ->
            {
                findViewById<TextView>(R.id.textview_screen_lock_password_action).setText(R.string.screen_lock_password_change)
                val oldPassword = findViewById<EditText>(R.id.edittext_screen_lock_password).text.toString()

                // Old password doesn't match
                if (oldPassword != myApplication.screenLockPassword)
                {
                    hideLayoutOverKeyboard()
                    showMessage(R.string.screen_lock_password_invalid_password)
                    return
                }

                // The old password is verified before the new one can be entered; ScreenLockHelper
                // opens that next step.
                ScreenLockHelper.showScreenLockPasswordNew(this)
            }
        }
    }


    private fun showLayoutOverKeyboard()
    {
        findViewById<LinearLayout>(R.id.layout_over_keyboard).visibility = View.VISIBLE
    }


    private fun hideLayoutOverKeyboard()
    {
        findViewById<LinearLayout>(R.id.layout_over_keyboard).visibility = View.GONE
    }


    //region ========== BUTTONS ==========================================================================
    private fun setupCustomKeyboard()
    {
        // The overlay starts hidden, so the keypad is usable as soon as the screen appears.
        hideLayoutOverKeyboard()

        // ** ----- NUMBERS ----- **
        // 0
        findViewById<Button>(R.id.button0).setOnClickListener {
            buttonNumber(0)
        }

        // 1
        findViewById<Button>(R.id.button1).setOnClickListener {
            buttonNumber(1)
        }

        // 2
        findViewById<Button>(R.id.button2).setOnClickListener {
            buttonNumber(2)
        }

        // 3
        findViewById<Button>(R.id.button3).setOnClickListener {
            buttonNumber(3)
        }

        // 4
        findViewById<Button>(R.id.button4).setOnClickListener {
            buttonNumber(4)
        }

        // 5
        findViewById<Button>(R.id.button5).setOnClickListener {
            buttonNumber(5)
        }

        // 6
        findViewById<Button>(R.id.button6).setOnClickListener {
            buttonNumber(6)
        }

        // 7
        findViewById<Button>(R.id.button7).setOnClickListener {
            buttonNumber(7)
        }

        // 8
        findViewById<Button>(R.id.button8).setOnClickListener {
            buttonNumber(8)
        }

        // 9
        findViewById<Button>(R.id.button9).setOnClickListener {
            buttonNumber(9)
        }


        // ** ----- BACKSPACE ----- **
        // Hide at the beginning
        findViewById<ImageButton>(R.id.imagebutton_backspace).visibility = View.INVISIBLE

        // Backspace
        findViewById<ImageButton>(R.id.imagebutton_backspace).setOnClickListener {
            // Removes the last digit. For example, "123" has lastIndex 2, and substring(0, 2)
            // gives "12".
            val password = findViewById<EditText>(R.id.edittext_screen_lock_password).text.toString()

            if (password.isNotEmpty()) {
                findViewById<EditText>(R.id.edittext_screen_lock_password)
                    .setText(password.substring(0, password.lastIndex))
            }
        }


        // ** ----- SCROLL ----- **
        findViewById<ScrollView>(R.id.scrollview_screen_lock_password_parent).post {
            findViewById<ScrollView>(R.id.scrollview_screen_lock_password_parent).fullScroll(ScrollView.FOCUS_DOWN)
        }
    }


    // Ignores presses once four digits are present, so the text can never exceed PASSWORD_LENGTH
    // and the watcher's exact-length check fires once per entry.
    private fun buttonNumber(number: Int)
    {
        val editText = findViewById<EditText>(R.id.edittext_screen_lock_password)

        // Limit the password size
        if (editText.text.length >= ScreenLockPasswordActivity.PASSWORD_LENGTH) {
            return
        }

        findViewById<EditText>(R.id.edittext_screen_lock_password).text.append(number.toString())
    }
    //endregion


    // Password must have a valid size
    private fun validatePassword(password: String) : Boolean
    {
        return password.length == ScreenLockPasswordActivity.PASSWORD_LENGTH
    }


    private fun showMessage(stringResourceId: Int)
    {
        findViewById<TextView>(R.id.textview_screen_lock_password_message).setText(stringResourceId)
        findViewById<TextView>(R.id.textview_screen_lock_password_message).visibility = View.VISIBLE
    }


    private fun hideMessage()
    {
        findViewById<TextView>(R.id.textview_screen_lock_password_message).text = ""
        findViewById<TextView>(R.id.textview_screen_lock_password_message).visibility = View.INVISIBLE
    }


    // Each return to this screen, such as backing out of a later step, starts with an empty field
    // and an uncovered keypad.
    override fun onResume()
    {
        super.onResume()

        hideLayoutOverKeyboard()

        // Clear old text
        findViewById<EditText>(R.id.edittext_screen_lock_password).text.clear()
    }


    override fun onDestroy()
    {
        super.onDestroy()
        // Removing an instance that is not in the list, such as an UNLOCK screen or one already
        // cleared, leaves the list unchanged.
        arrInstances.remove(this)
    }


    // Called only after a correct unlock. With a shortcut app set, the screen stays open until the
    // presenter's callback; without one, it opens the main tabs and finishes at once.
    private fun openActivityOrShortcut()
    {
        if (myApplication.shortcutApp != null)
        {
            MyApplication.openApp(this, myApplication.shortcutApp!!)
            // Presenter
            dataPresenter = DataPresenter(this, this)
            dataPresenter.openApp(myApplication.shortcutApp!!)
        }
        else
        {
            startActivity(Intent(this, MainTabbedActivity::class.java))
            // When openCurrentApp is set and currentApp is non-null, that app is also opened right
            // after the main screen is started.
            if (myApplication.openCurrentApp) myApplication.currentApp?.let { MyApplication.openApp(this, it) }
            finish()
        }
    }


    override fun onDataAppOpened(app: App)
    {
        MyFirebaseAnalytics.logApp(this, MyFirebaseAnalytics.Event.APP_OPEN, app)

        // The finish is delayed by 99 ms after the analytics event is logged.
        Handler().postDelayed({
            finish()
        }, 99)
    }


    override fun onDataRemovedFromFavorites(app: App) { }
    override fun onDataAddedToFavorites(app: App) { }
    override fun onDataSearchFavorites(arrResult: ArrayList<App>) { }
    override fun onDataSearchAndSortApps(arrResult: ArrayList<App>) { }
    override fun onDataSearchMostUsedApps(arrResult: ArrayList<App>) { }
    override fun onDataSearchRecents(arrResult: ArrayList<App>) { }
    override fun onDataDeleteAllStatistics() { }
    override fun onDataSearchCategories(arrResult: ArrayList<Category>) { }
}
