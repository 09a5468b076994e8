/*
 * Serves a fixed list of fragments to a ViewPager, one page per entry and in list order. Each page
 * title comes from that fragment's title string resource. With
 * BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the visible page is resumed.
 */
package br.com.meldedex.allinone.view.mainTabbed

import android.content.Context

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import br.com.meldedex.allinone.view.base.BaseFragment

import java.util.ArrayList

class MainPagerAdapter(
    private val context: Context,
    val arrFragments: ArrayList<BaseFragment>,
    fm: FragmentManager
) : FragmentPagerAdapter(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    override fun getItem(position: Int): Fragment {
        return arrFragments[position]
    }

    override fun getCount(): Int {
        return arrFragments.size
    }

    override fun getPageTitle(position: Int): CharSequence? {
        // Every fragment needs a non-null titleResourceId; otherwise the !! throws when the title
        // is requested.
        return context.getString(arrFragments[position].titleResourceId!!)
    }
}
