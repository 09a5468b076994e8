/*
 * Shows the categories as a draggable grid and saves the new order after the user drags items. On
 * the first resume while visible, initData asks the activity to search with its current search
 * text. setupCategoriesRecyclerView then builds the line items, adapter and grid, and shows either
 * the grid or a placeholder. Drag moves reorder arrLineItem in place, and a delayed save writes
 * each item's index as its stored position. onCreateView must run before setup because every view
 * lookup goes through rootView.
 */
package br.com.meldedex.allinone.view.mainTabbed.fragmentCategories

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

import br.com.meldedex.allinone.R
import br.com.meldedex.allinone.model.category.Category
import br.com.meldedex.allinone.model.position.Position
import br.com.meldedex.allinone.shared.preferences.Prefs
import br.com.meldedex.allinone.view.base.BaseFragment
import br.com.meldedex.allinone.view.base.BaseRecyclerViewAdapter
import br.com.meldedex.allinone.view.base.LineItem
import br.com.meldedex.allinone.view.main.CategoryAdapter
import br.com.meldedex.allinone.view.mainTabbed.dragAndDrop.CallbackItemTouch
import br.com.meldedex.allinone.view.mainTabbed.dragAndDrop.MyItemTouchHelperCallbackGrid
import br.com.meldedex.allinone.view.placeholder.MyPlaceholder

class CategoriesFragment : BaseFragment(), CategoryAdapter.Listener, CallbackItemTouch {
    /**
     * Built again on every setup call and null before the first one, so itemTouchOnMove calls it
     * with a safe call.
     */
    private var categoryAdapter : CategoryAdapter? = null
    /**
     * The list given to the adapter; moves reorder it, and saving reads its order as the new
     * positions.
     */
    private var arrLineItem : ArrayList<LineItem> = arrayListOf()
    /**
     * Set once a touch helper is attached to the current view's grid, so later setup calls on the
     * same view don't attach a second one.
     */
    private var itemTouchDefined = false
    private val handlerAfterItemMove : Handler = Handler()
    /**
     * Holds the pending save so that each new move can cancel it before scheduling another.
     */
    private var runnableAfterItemMove : Runnable? = null


    // Singleton
    companion object {
        private var fragment : CategoriesFragment? = null

        /**
         * Creates the fragment on the first call and returns that same instance on every later
         * call.
         */
        fun getInstance() : CategoriesFragment {
            if (fragment == null) {
                fragment = CategoriesFragment()
            }
            return fragment!!
        }
    }

    init {
        // Set in the constructor, so the title is available before any lifecycle callback runs.
        titleResourceId = R.string.main_group_categories
    }

    // ============================================================================================
    // region Override methods
    // ============================================================================================
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_categories, container, false)
        rootView = view
        // A new list needs its own touch helper.
        itemTouchDefined = false

        // Hide the views
        val recyclerView : RecyclerView = rootView.findViewById(R.id.recyclerview_category)
        // The grid and the placeholder both stay hidden until a search result arrives, so neither
        // shows before there is data.
        recyclerView.visibility = View.GONE
        val layoutPlaceholder : LinearLayout = rootView.findViewById(R.id.layout_category_placeholder)
        layoutPlaceholder.visibility = View.GONE

        return rootView
    }
    override fun onResume() {
        super.onResume()
        // Load only when visible and not loaded yet
        if (isVisible && !loaded) {
            initUi()
            // loaded is set only in setupCategoriesRecyclerView, so each resume repeats the search
            // until a result has been shown.
            initData()
        }
    }
    // endregion ======================================================================================

    // ============================================================================================
    // region Init config
    // ============================================================================================
    private fun initUi() {
    }

    fun initData() {
        // Passes the current search text, so the grid shows only what the active filter matches.
        myGetActivity().searchCategories(myGetActivity().getSearchContent())
    }

    /**
     * Needs rootView set and the fragment attached, because context!! throws when context is null.
     */
    fun setupCategoriesRecyclerView(arrCategory: ArrayList<Category>) {
        // Place categories to the array list item
        arrLineItem = BaseRecyclerViewAdapter.createArrLineItem(arrCategory, LineItem.ItemType.ITEM_GRID.value)

        // Category recyclerview
        categoryAdapter = CategoryAdapter(context!!, arrLineItem, myGetActivity().cellWidth, this)
        // The column count and cell width both come from the activity, so the grid and its cells
        // use the same sizing.
        rootView.findViewById<RecyclerView>(R.id.recyclerview_category).layoutManager =
            GridLayoutManager(context, myGetActivity().columns)

        // Setup item touch helper
        if (!itemTouchDefined) {
            setupItemTouchHelper()
            itemTouchDefined = true
        }
        rootView.findViewById<RecyclerView>(R.id.recyclerview_category).adapter = categoryAdapter

        if (arrCategory.isEmpty()) {
            // With an empty list, the placeholder shows the not-found state and receives the grid
            // as a view to hide.
            MyPlaceholder(
                myGetActivity(),
                MyPlaceholder.PlaceHolderType.CATEGORY_NOT_FOUND,
                rootView.findViewById<LinearLayout>(R.id.layout_category_placeholder),
                viewsToHide = arrayOf(rootView.findViewById(R.id.recyclerview_category))
            )
        } else {
            val layoutPlaceholder : LinearLayout = rootView.findViewById(R.id.layout_category_placeholder)
            layoutPlaceholder.visibility = View.GONE
            val recyclerView : RecyclerView = rootView.findViewById(R.id.recyclerview_category)
            recyclerView.visibility = View.VISIBLE
        }

        // Set even for an empty result, so onResume does not search again.
        loaded = true
    }
    // endregion ======================================================================================

    // ============================================================================================
    // region Listener category item click
    // ============================================================================================
    override fun onCategoryClicked(view: View, category: Category) {
        myGetActivity().openCategory(category)
    }
    // endregion ======================================================================================

    // ============================================================================================
    // region Item touch helper
    // ============================================================================================
    private fun setupItemTouchHelper() {
        // The callback reports drags back through this fragment's itemTouchOnMove.
        val item = MyItemTouchHelperCallbackGrid(myGetActivity(), myGetActivity().myApplication, this)
        val touchHelper = ItemTouchHelper(item)
        touchHelper.attachToRecyclerView(rootView.findViewById(R.id.recyclerview_category))
    }

    override fun itemTouchOnMove(oldPosition: Int, newPosition: Int) {
        // Close the context menu
        myGetActivity().closeContextMenu()

        // Example: [A,B,C,D] with a move from 0 to 2: removeAt(0) returns A and leaves [B,C,D],
        // then add(2, A) gives [B,C,A,D].
        arrLineItem.add(newPosition, arrLineItem.removeAt(oldPosition))
        categoryAdapter?.notifyItemMoved(oldPosition, newPosition)

        // Save the positions one second after the last move, and only without search text, as the
        // indexes of a filtered subset would not match the full order
        handlerAfterItemMove.removeCallbacks(runnableAfterItemMove)
        // With search text, the earlier pending save is already cancelled, and the method returns
        // before scheduling a new one.
        if (myGetActivity().getSearchContent().isNotBlank()) return
        runnableAfterItemMove = Runnable {
            saveArrCategoriesPosition()
        }
        runnableAfterItemMove?.let {
            // Because each move cancels the previous save first, a run of quick drags leads to a
            // single save, 1000 ms after the last one.
            handlerAfterItemMove.postDelayed(it, 1000)
        }
    }

    /**
     * Save arrCategoryPosition
     */
    private fun saveArrCategoriesPosition() {
        val arrPosition = arrayListOf<Position>()
        // Each index becomes the category's position, and the Category objects are updated too.
        // For example, [B,C,A,D] gives B=0, C=1, A=2 and D=3.
        for (i in 0..arrLineItem.lastIndex) {
            // Assumes every line item wraps a Category, as createArrLineItem built them from the
            // category list.
            val category = arrLineItem[i].obj as Category
            category.position = i
            arrPosition.add(Position(category.id, category.position))
        }
        // The view's context outlives a detach within that second.
        Prefs.insertArrCategoriesPosition(rootView.context, arrPosition)
    }
    // endregion ======================================================================================
}
