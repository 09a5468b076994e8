/*
 * Base fragment holding its root view, an optional title resource and a loaded flag, which is
 * reset to false when either the view or the fragment is destroyed.
 */
package br.com.meldedex.allinone.view.base

import android.view.View

import androidx.fragment.app.Fragment

import br.com.meldedex.allinone.view.mainTabbed.MainTabbedActivity

open class BaseFragment : Fragment() {

    var loaded: Boolean = false
    lateinit var rootView: View
    var titleResourceId: Int? = null

    /**
     * The cast throws unless the fragment is attached to a MainTabbedActivity.
     */
    fun myGetActivity(): MainTabbedActivity {
        return activity as MainTabbedActivity
    }

    override fun onDestroyView() {
        super.onDestroyView()
        loaded = false
    }

    override fun onDestroy() {
        super.onDestroy()
        loaded = false
    }
}
