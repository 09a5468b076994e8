package br.com.meldedex.allinone

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import br.com.meldedex.allinone.app.MyApplication
import br.com.meldedex.allinone.model.app.App
import br.com.meldedex.allinone.view.mainTabbed.MainTabbedActivity
import br.com.meldedex.allinone.view.mainTabbed.fragmentAll.AllFragment
import br.com.meldedex.allinone.view.mainTabbed.fragmentCategories.CategoriesFragment
import br.com.meldedex.allinone.view.mainTabbed.fragmentFavorites.FavoritesFragment
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration

/**
 * Runs the app as its users do: the launcher intent starts the splash, and every activity an
 * activity starts within the app is created in turn. restart() ends the activities and the
 * process-wide singletons, as a new process would, keeping what Prefs saved.
 */
class AppDriver {
    val app: MyApplication get() = RuntimeEnvironment.getApplication() as MyApplication
    private val controllers = ArrayList<ActivityController<out Activity>>()
    private val resumed = HashSet<ActivityController<out Activity>>()
    /** Intents the app started that lead outside it (browser, Custom Tabs, chooser, settings). */
    val outside = ArrayList<Intent>()

    init { reset() }

    fun launcherIntent(): Intent {
        val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        val info = app.packageManager.queryIntentActivities(intent, 0).first().activityInfo
        return intent.setClassName(info.packageName, info.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    }

    /** Starts [intent] and follows the app until it settles; returns the activity on top. */
    fun start(intent: Intent = launcherIntent()): Activity {
        // The system clears the task for CLEAR_TASK, and otherwise pauses the activity below.
        if (intent.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0) live().reversed().forEach { end(it) }
        else live().lastOrNull()?.takeIf { it in resumed }?.let { it.pause(); resumed.remove(it) }
        val controller = Robolectric.buildActivity(Class.forName(intent.component!!.className).asSubclass(Activity::class.java), intent)
        controllers.add(controller)
        controller.setup()
        resumed.add(controller)
        return settle()
    }

    /**
     * Lets time pass, then creates every activity started meanwhile, in the order they were
     * started, ends the finished ones and resumes the one on top; returns it.
     */
    fun settle(millis: Long = 1500): Activity {
        idle(millis)
        while (true) {
            val intents = generateSequence { shadowOf(app).nextStartedActivity }.toList().reversed()
            intents.forEach { if (it.component?.packageName == app.packageName) start(it) else outside.add(it) }
            controllers.filter { it.get().isFinishing && !it.get().isDestroyed }.forEach { end(it) }
            val top = live().lastOrNull() ?: break
            if (top in resumed) { if (intents.isEmpty()) break } else { top.resume(); resumed.add(top); idle(millis) }
        }
        return top()
    }

    private fun live() = controllers.filter { !it.get().isFinishing && !it.get().isDestroyed }

    private fun end(controller: ActivityController<out Activity>) {
        if (resumed.remove(controller)) controller.pause()
        controller.stop().destroy()
    }

    fun top(): Activity = live().last().get()

    /** Turns the device as the manifest lets the activity on top handle it, without a restart. */
    fun rotate(qualifiers: String): Activity {
        RuntimeEnvironment.setQualifiers(qualifiers)
        live().last().configurationChange()
        return settle()
    }

    fun idle(millis: Long = 1500) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /** Hands a result to the activity that asked for it, as the system does. */
    fun result(activity: Activity, requestCode: Int, resultCode: Int, data: Intent? = null): Activity {
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, resultCode, data)
        return settle()
    }

    fun back(activity: Activity = top()): Activity {
        activity.onBackPressed()
        return settle()
    }

    /** The user leaves the app, which ends its screens, and time passes. */
    fun leave() {
        live().reversed().forEach { end(it) }
        idle()
    }

    fun restart(): Activity {
        live().reversed().forEach { end(it) }
        controllers.clear()
        reset()
        app.arrApps.clear()
        return start()
    }

    companion object {
        /** The singletons a new process starts without. */
        fun reset() {
            listOf(AllFragment::class.java, CategoriesFragment::class.java, FavoritesFragment::class.java).forEach {
                it.getDeclaredField("fragment").apply { isAccessible = true }.set(null, null)
            }
            MainTabbedActivity.instance = null
        }
    }
}

/** The first view under [view], itself included, that [p] accepts. */
fun find(view: View, p: (View) -> Boolean): View? =
    if (p(view)) view else (view as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it), p) } }

/** The cell of the app named [name] under [root]. */
fun tile(root: View, name: String): View = find(root) { (it.tag as? App)?.name == name }!!

/** The texts shown under [view], in order. */
fun texts(view: View): List<String> = when {
    !view.isShown -> emptyList()
    view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
    view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
    else -> emptyList()
}
