/*
 * Shows the user's favorite apps in a grid they can reorder by dragging, with a placeholder and an
 * add button when the list is empty. onResume asks the hosting activity to search favorites with
 * the current search text when nothing is loaded yet or the shared dataFavoritesUpdated flag is
 * set. setupFavoritesRecyclerView takes an app list, builds a fresh adapter and chooses between
 * list and placeholder. Drag moves reorder arrLineItem in place, and a debounced save writes each
 * app's index to Prefs as its favorites position. The loaded flag, set at the end of setup, stops
 * repeated reloads on later resumes.
 */
package br.com.meldedex.allinone.view.mainTabbed.fragmentFavorites

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import br.com.meldedex.allinone.R
import br.com.meldedex.allinone.model.app.App
import br.com.meldedex.allinone.model.position.Position
import br.com.meldedex.allinone.shared.preferences.Prefs
import br.com.meldedex.allinone.view.admob.AdmobHelper
import br.com.meldedex.allinone.view.base.BaseFragment
import br.com.meldedex.allinone.view.base.BaseRecyclerViewAdapter
import br.com.meldedex.allinone.view.base.LineItem
import br.com.meldedex.allinone.view.mainTabbed.app.AppAdapter
import br.com.meldedex.allinone.view.mainTabbed.dragAndDrop.CallbackItemTouch
import br.com.meldedex.allinone.view.mainTabbed.dragAndDrop.MyItemTouchHelperCallbackGrid
import br.com.meldedex.allinone.view.placeholder.MyPlaceholder
import br.com.meldedex.allinone.view.placeholder.MyPlaceholder.PlaceHolderType
import kotlinx.android.synthetic.main.fragment_favorites.view.*

class FavoritesFragment : BaseFragment(), AppAdapter.Listener, CallbackItemTouch {
    // Grid rows in display order; drag moves reorder this list in place, and each row's index is
    // what gets saved as its favorites position.
    private var arrLineItem = ArrayList<LineItem>()
    private var appAdapter: AppAdapter? = null
    // Ensures only one ItemTouchHelper is attached to each list view, although
    // setupFavoritesRecyclerView runs on every reload.
    private var itemTouchDefined = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        val v = inflater.inflate(R.layout.fragment_favorites, container, false)
        // Kept in rootView for the other methods; the list, placeholder and button stay hidden
        // until setupFavoritesRecyclerView decides which to show.
        rootView = v
        // A new list needs its own touch helper.
        itemTouchDefined = false
        rootView.recyclerview_favorites.visibility = View.GONE
        rootView.layout_favorites_placeholder.visibility = View.GONE
        rootView.fab_add_to_favorites.hide()
        return rootView
    }

    override fun onResume() {
        super.onResume()
        setupFab()

        // dataFavoritesUpdated lives in the companion and is shared; clearing loaded here forces
        // the reload in the check below.
        if (isVisible && dataFavoritesUpdated) {
            dataFavoritesUpdated = false
            loaded = false
        }

        if (isVisible && !loaded) {
            initUi()
            initData()
        }
    }

    private fun setupFab() {
        rootView.fab_add_to_favorites.setOnClickListener {
            AdmobHelper.showInterstitial()
            val intent = Intent(myGetActivity(), AddToFavoritesActivity::class.java)
            startActivity(intent)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    fun initData() {
        myGetActivity().searchFavorites(myGetActivity().getSearchContent())
    }

    fun setupFavoritesRecyclerView(arrApps: ArrayList<App>) {
        val type = LineItem.ItemType.ITEM_GRID.value
        // Each app becomes a grid line item, and a new adapter is built on every call, so later
        // drag moves work on this list.
        arrLineItem = BaseRecyclerViewAdapter.createArrLineItem(arrApps, type)
        appAdapter = AppAdapter(
            requireContext(),
            arrLineItem,
            myGetActivity().cellWidth,
            false,
            this
        )
        rootView.recyclerview_favorites.layoutManager =
            GridLayoutManager(context, myGetActivity().columns)

        if (!itemTouchDefined) {
            setupItemTouchHelper()
            itemTouchDefined = true
        }

        rootView.recyclerview_favorites.adapter = appAdapter

        // Empty result: a blank search gives FAVORITES_BLANK with the add button shown, while any
        // search text gives APPLICATION_NOT_FOUND with the button hidden.
        if (arrApps.size == 0) {
            val searchContent = myGetActivity().getSearchContent()
            val placeholderType = if (searchContent.isNullOrBlank()) {
                PlaceHolderType.FAVORITES_BLANK
            } else {
                PlaceHolderType.APPLICATION_NOT_FOUND
            }

            // init placeholder
            if (searchContent.isNullOrBlank()) {
                rootView.fab_add_to_favorites.show()
            } else {
                rootView.fab_add_to_favorites.hide()
            }

            MyPlaceholder(
                myGetActivity(),
                placeholderType,
                rootView.layout_favorites_placeholder,
                viewsToHide = arrayOf(rootView.recyclerview_favorites)
            )
        } else {
            rootView.layout_favorites_placeholder.visibility = View.GONE
            rootView.recyclerview_favorites.visibility = View.VISIBLE
            rootView.fab_add_to_favorites.show()
        }

        // Saving here stores the current order even when nothing was dragged; it is skipped while
        // a search filters the list.
        if (myGetActivity().getSearchContent().isBlank()) {
            prepareSaveArrFavoritesPosition()
        }

        loaded = true
    }

    private fun setupItemTouchHelper() {
        val myItemTouchHelperCallback =
            MyItemTouchHelperCallbackGrid(
                requireActivity(),
                myGetActivity().myApplication,
                this
            )
        val itemTouchHelper = ItemTouchHelper(myItemTouchHelperCallback)
        itemTouchHelper.attachToRecyclerView(rootView.recyclerview_favorites)
    }

    override fun itemTouchOnMove(oldPosition: Int, newPosition: Int) {
        requireActivity().closeContextMenu()
        // Remove, then insert: moving 0 to 2 in [A, B, C] gives [B, C], then [B, C, A].
        arrLineItem.add(newPosition, arrLineItem.removeAt(oldPosition))
        appAdapter?.notifyItemMoved(oldPosition, newPosition)
        // As on reload, positions are saved only when no search text is active.
        if (myGetActivity().getSearchContent().isBlank()) prepareSaveArrFavoritesPosition()
    }

    override fun onAppClicked(view: View, app: App) {
        myGetActivity().openApp(app)
    }

    override fun onAppChecked(view: View, app: App, isChecked: Boolean) {

    }

    // Handler() binds to the looper of the thread that creates the fragment, so the delayed save
    // runs on that thread.
    private var handlerAfterItemMove: Handler = Handler()

    private var runnableAfterItemMove: Runnable? = null

    // Debounce: every call cancels the pending save and schedules a new one 1000 ms later, so a
    // drag across several cells writes once, a second after the last move.
    private fun prepareSaveArrFavoritesPosition() {
        // Removes pending code execution
        handlerAfterItemMove.removeCallbacks(runnableAfterItemMove)
        runnableAfterItemMove = Runnable {
            saveArrFavoritesPosition()
        }
        handlerAfterItemMove.postDelayed(runnableAfterItemMove!!, 1000)
    }

    private fun saveArrFavoritesPosition() {
        val arrPosition = ArrayList<Position>()
        // Each index becomes the stored position; every line item must hold an App or the cast
        // throws. An empty list runs no iterations and saves an empty array.
        for (index in 0..arrLineItem.lastIndex) {
            val app = arrLineItem[index].obj as App
            app.favoritesPosition = index
            arrPosition.add(Position(app.id, app.favoritesPosition))
        }
        // The view's context outlives a detach within that second.
        Prefs.insertArrFavoritesPosition(rootView.context, arrPosition)
    }


    private fun initUi() {

    }

    init {
        titleResourceId = R.string.main_group_favorites
    }

    // getInstance creates one shared fragment on first use and returns that same instance on every
    // later call.
    companion object {
        var dataFavoritesUpdated = false
        private var fragment: FavoritesFragment? = null
        fun getInstance(): FavoritesFragment {
            if (fragment == null) {
                fragment = FavoritesFragment()
            }
            return fragment!!
        }
    }
}
