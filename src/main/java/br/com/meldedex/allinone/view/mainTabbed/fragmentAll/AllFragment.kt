/*
 * Shows a grid of every app, with two collapsible groups above it for most used and recent apps,
 * all filled with app lists passed in by the hosting activity. When the fragment resumes while
 * visible and not yet loaded, initUi sets up the group headers and initData asks the activity for
 * the three searches. The public setup methods then build adapters from the app lists and decide
 * which sections are visible. Dragging in the main grid reorders the shared arrLineItem list, and
 * after a one second pause the new order is saved to Prefs.
 */
package br.com.meldedex.allinone.view.mainTabbed.fragmentAll

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import br.com.meldedex.allinone.R
import br.com.meldedex.allinone.model.app.App
import br.com.meldedex.allinone.model.group.Group
import br.com.meldedex.allinone.model.position.Position
import br.com.meldedex.allinone.shared.extensions.getDrawableEx
import br.com.meldedex.allinone.shared.extensions.setupRecyclerView
import br.com.meldedex.allinone.shared.preferences.Prefs
import br.com.meldedex.allinone.view.base.BaseFragment
import br.com.meldedex.allinone.view.base.BaseRecyclerViewAdapter
import br.com.meldedex.allinone.view.base.LineItem
import br.com.meldedex.allinone.view.mainTabbed.app.AppAdapter
import br.com.meldedex.allinone.view.mainTabbed.dragAndDrop.CallbackItemTouch
import br.com.meldedex.allinone.view.mainTabbed.dragAndDrop.MyItemTouchHelperCallbackGrid
import br.com.meldedex.allinone.view.placeholder.MyPlaceholder

class AllFragment : BaseFragment(), AppAdapter.Listener, CallbackItemTouch {

    /**
     * Backs the main grid; itemTouchOnMove reorders it and saveArrPosition reads it, so it must
     * stay in step with appAdapter.
     */
    private var arrLineItem = arrayListOf<LineItem>()
    private var appAdapter: AppAdapter? = null
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment, and
     * it is kept so that pending saves can be cancelled.
     */
    private val handlerAfterItemMove = Handler()
    private var runnableAfterItemMove: Runnable? = null
    /**
     * Guards against attaching a second ItemTouchHelper to the same grid when setupAllRecyclerView
     * runs again.
     */
    private var itemTouchDefined = false

    init {
        titleResourceId = R.string.main_group_all
    }

    companion object {

        /**
         * Once created, the same instance is returned on every later call.
         */
        private var fragment: AllFragment? = null
        /**
         * When set, the next visible onResume clears both this flag and loaded, which forces a
         * full reload.
         */
        var dataAppOpened = false

        fun getInstance(): AllFragment {
            if (fragment == null) {
                fragment = AllFragment()
            }
            return fragment!!
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        rootView = inflater.inflate(R.layout.fragment_all, container, false)
        // A new grid needs its own touch helper.
        itemTouchDefined = false

        // Every section starts hidden and is only revealed once data for it has been delivered.
        rootView.findViewById<LinearLayout>(R.id.layout_all_group_most_used).visibility = View.GONE
        rootView.findViewById<LinearLayout>(R.id.layout_all_group_recent).visibility = View.GONE
        rootView.findViewById<RecyclerView>(R.id.recyclerview_all).visibility = View.GONE
        rootView.findViewById<LinearLayout>(R.id.layout_all_placeholder).visibility = View.GONE

        return rootView
    }

    override fun onResume() {
        super.onResume()

        // For example, a resume with dataAppOpened true resets loaded to false, so the block below
        // rebuilds the UI and fetches the data again.
        if (isVisible && dataAppOpened) {
            dataAppOpened = false
            loaded = false
        }

        // loaded only becomes true at the end of setupAllRecyclerView, so resumes that happen
        // before the main list arrives repeat the initialisation.
        if (isVisible && !loaded) {
            initUi()
            initData()
        }
    }

    private fun initUi() {
        setupGroup(
            rootView.findViewById(R.id.textview_all_group_most_used),
            rootView.findViewById(R.id.recyclerview_all_group_most_used),
            Group.Id.MOST_USED
        )

        setupGroup(
            rootView.findViewById(R.id.textview_all_group_recent),
            rootView.findViewById(R.id.recyclerview_all_group_recent),
            Group.Id.RECENT
        )
    }

    private fun setupGroup(
        textViewGroup: TextView,
        recyclerViewGroup: RecyclerView,
        groupId: Int
    ) {
        val arrowDown = context!!.getDrawableEx(R.drawable.ic_arrow_down_32dp)
        val arrowUp = context!!.getDrawableEx(R.drawable.ic_arrow_up_32dp)
        textViewGroup.visibility = View.VISIBLE

        // The expanded state comes from the application-wide map, and the !! throws if the map has
        // no entry for groupId.
        if (myGetActivity().myApplication.mapExpandedGroup[groupId]!!) {
            textViewGroup.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowUp, null)
            recyclerViewGroup.visibility = View.VISIBLE
        } else {
            textViewGroup.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null)
            recyclerViewGroup.visibility = View.GONE
        }

        // The arrow is cleared and clicks are disabled for 500 ms, so a second tap cannot toggle
        // the group while its transition is still running.
        textViewGroup.setOnClickListener {
            myGetActivity().smoothTransition()
            textViewGroup.isClickable = false
            textViewGroup.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)

            var drawable: Drawable? = null

            // If the list is INVISIBLE, neither branch runs, so drawable stays null and no arrow
            // is restored.
            if (recyclerViewGroup.visibility == View.VISIBLE) {
                recyclerViewGroup.visibility = View.GONE
                drawable = arrowDown
                myGetActivity().myApplication.mapExpandedGroup.put(groupId, false)
                // The whole map is written, so the state of both groups is persisted on every
                // toggle.
                Prefs.insertMapExpandedGroup(
                    context!!,
                    myGetActivity().myApplication.mapExpandedGroup
                )
            } else if (recyclerViewGroup.visibility == View.GONE) {
                recyclerViewGroup.visibility = View.VISIBLE
                drawable = arrowUp
                myGetActivity().myApplication.mapExpandedGroup.put(groupId, true)
                Prefs.insertMapExpandedGroup(
                    context!!,
                    myGetActivity().myApplication.mapExpandedGroup
                )
            }

            Handler().postDelayed({
                textViewGroup.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null)
                textViewGroup.isClickable = true
            }, 500)
        }
    }

    fun initData() {
        // The main search runs first, then most used after 250 ms, then recent after 500 ms, all
        // on the current search text.
        myGetActivity().searchApps(myGetActivity().getSearchContent())

        Handler().postDelayed({
            myGetActivity().searchMostUsedApps()
        }, 250)

        Handler().postDelayed({
            myGetActivity().searchRecents()
        }, 500)
    }

    /**
     * Recomputes header visibility from the adapters already attached, for example after the
     * search text or the checked groups change.
     */
    fun setupGroupsVisibility() {
        setupGroupVisibility(
            rootView.findViewById(R.id.layout_all_group_most_used),
            rootView.findViewById(R.id.recyclerview_all_group_most_used),
            Group.Id.MOST_USED
        )

        setupGroupVisibility(
            rootView.findViewById(R.id.layout_all_group_recent),
            rootView.findViewById(R.id.recyclerview_all_group_recent),
            Group.Id.RECENT
        )
    }

    fun setupMostUsedRecyclerView(arrResult: ArrayList<App>) {
        setupGroupRecyclerView(
            arrResult,
            rootView.findViewById(R.id.recyclerview_all_group_most_used),
            rootView.findViewById(R.id.layout_all_group_most_used),
            Group.Id.MOST_USED
        )
    }

    fun setupRecentRecyclerView(arrResult: ArrayList<App>) {
        setupGroupRecyclerView(
            arrResult,
            rootView.findViewById(R.id.recyclerview_all_group_recent),
            rootView.findViewById(R.id.layout_all_group_recent),
            Group.Id.RECENT
        )
    }

    private fun setupGroupRecyclerView(
        arrApps: ArrayList<App>,
        recyclerviewGroup: RecyclerView,
        layoutGroup: LinearLayout,
        groupId: Int
    ) {
        // This local list shadows the field, so the group grids never take part in drag reordering
        // or position saving.
        val arrLineItem = BaseRecyclerViewAdapter.createArrLineItem(arrApps, LineItem.ItemType.ITEM_GRID.value)
        val cellWidth = myGetActivity().cellWidth
        val adapter = AppAdapter(context!!, arrLineItem, cellWidth, false, this)

        recyclerviewGroup.setupRecyclerView(
            context!!,
            adapter
        )
        // With nested scrolling off, the group grid does not scroll separately from the page it
        // sits in.
        recyclerviewGroup.isNestedScrollingEnabled = false

        setupGroupVisibility(layoutGroup, recyclerviewGroup, groupId)
    }

    private fun setupGroupVisibility(
        layoutGroup: LinearLayout,
        recyclerViewGroup: RecyclerView,
        groupId: Int
    ) {
        // A grid with no adapter counts as 0 items and is hidden; any adapter present is cast to
        // AppAdapter.
        val itemCount = recyclerViewGroup.adapter?.let {
            it as AppAdapter
            it.arrLineItem.size
        } ?: 0
        val shouldShow = itemCount > 0
        val groupChecked = myGetActivity().myApplication.arrCheckedGroup.firstOrNull {
            it.id == groupId
        } != null
        // Shown only when all three conditions hold; for example, a checked recent group holding 3
        // apps stays GONE while the search box holds text.
        if (groupChecked && shouldShow && myGetActivity().getSearchContent().isBlank()) {
            layoutGroup.visibility = View.VISIBLE
        } else {
            layoutGroup.visibility = View.GONE
        }
    }

    fun setupAllRecyclerView(arrApps: ArrayList<App>) {
        // Each call replaces both the list and the adapter, which discards any drag order that has
        // not been saved yet.
        arrLineItem = BaseRecyclerViewAdapter.createArrLineItem(arrApps, LineItem.ItemType.ITEM_GRID.value)
        appAdapter = AppAdapter(context!!, arrLineItem, myGetActivity().cellWidth, false, this)

        rootView.findViewById<RecyclerView>(R.id.recyclerview_all).run {
            layoutManager = GridLayoutManager(this@AllFragment.context, myGetActivity().columns)

            // The flag is reset in onCreateView, so each newly inflated grid gets exactly one
            // helper.
            if (!itemTouchDefined) {
                setupItemTouchHelper()
                itemTouchDefined = true
            }

            adapter = appAdapter
        }

        // An empty result shows the not-found placeholder and passes both groups and the grid as
        // views to hide.
        if (arrApps.isEmpty()) {
            MyPlaceholder(myGetActivity(),
                MyPlaceholder.PlaceHolderType.APPLICATION_NOT_FOUND,
                rootView.findViewById(R.id.layout_all_placeholder),
                viewsToHide = arrayOf(
                    rootView.findViewById(R.id.layout_all_group_most_used),
                    rootView.findViewById(R.id.layout_all_group_recent),
                    rootView.findViewById(R.id.recyclerview_all)
                ))
        } else {
            rootView.findViewById<LinearLayout>(R.id.layout_all_placeholder).visibility = View.GONE
            rootView.findViewById<RecyclerView>(R.id.recyclerview_all).visibility = View.VISIBLE

            // The groups are only reconsidered when the main list has apps; their own adapters may
            // still be missing, and in that case they stay hidden.
            setupGroupsVisibility()
        }

        // Marks the fragment as loaded so that later resumes skip initUi and initData.
        loaded = true
    }

    private fun setupItemTouchHelper() {
        val callback = MyItemTouchHelperCallbackGrid(
            activity!!,
            myGetActivity().myApplication,
            this
        )
        ItemTouchHelper(callback).attachToRecyclerView(rootView.findViewById(R.id.recyclerview_all))
    }

    /**
     * Moving from 2 to 5 removes the item at index 2, which shifts indexes 3 to 5 down by one,
     * then inserts the item at index 5; the adapter is told about the same move.
     */
    override fun itemTouchOnMove(oldPosition: Int, newPosition: Int) {
        myGetActivity().closeContextMenu()
        arrLineItem.let {
            val item = it.removeAt(oldPosition)
            it.add(newPosition, item)
        }
        appAdapter?.notifyItemMoved(oldPosition, newPosition)

        // Persist the new order only once dragging has paused for a second, and only without
        // search text, as the indexes of a filtered subset would not match the full order
        handlerAfterItemMove.removeCallbacks(runnableAfterItemMove)
        if (myGetActivity().getSearchContent().isNotBlank()) return
        runnableAfterItemMove = Runnable {
            saveArrPosition()
        }.also {
            handlerAfterItemMove.postDelayed(it, 1000)
        }
    }

    /**
     * Each item's list index becomes its position, so the first item gets 0; this requires every
     * line item's obj to be an App, or the cast throws.
     */
    private fun saveArrPosition() {
        val arrPosition = arrayListOf<Position>()
        arrLineItem.withIndex().forEach {
            (it.value.obj as App).position = it.index
            arrPosition.add(Position((it.value.obj as App).id, (it.value.obj as App).position))
        }
        // The view's context outlives a detach within that second.
        Prefs.insertArrPosition(rootView.context, arrPosition)
    }

    override fun onAppClicked(view: View, app: App) {
        myGetActivity().openApp(app)
    }

    override fun onAppChecked(view: View, app: App, isChecked: Boolean) {
    }
}
