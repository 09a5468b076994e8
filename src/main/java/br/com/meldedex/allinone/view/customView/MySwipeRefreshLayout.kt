/*
 * Subclasses SwipeRefreshLayout without adding any behaviour, passing the context and nullable XML
 * attributes straight to the parent constructor.
 */
package br.com.meldedex.allinone.view.customView

import android.content.Context
import android.util.AttributeSet

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

class MySwipeRefreshLayout(context: Context, attrs: AttributeSet?) : SwipeRefreshLayout(context, attrs)
