/*
 * Base class for dialogs shown as a full-width panel pinned to the bottom of the screen.
 * Subclasses supply the layout and show tag, and may override the height in dp and the window
 * animation. onCreate applies the style, onCreateView strips the title and background and inflates
 * the layout, and onStart sizes and places the window. findCachedView memoizes lookups against the
 * inflated view, and onDestroyView empties that cache so the next view is searched fresh.
 */
package com.pelraria.business.app.base

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.annotation.LayoutRes
import android.support.annotation.StyleRes
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentManager
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import com.pelraria.business.R
import com.pelraria.business.utils.DensityUtil

abstract class BaseBottomDialogFragment : DialogFragment() {

    private var viewCache: HashMap<Int, View?>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle runs here because it must be applied before the dialog is created; getStyle is
        // not open and always returns R.style.InputDialog.
        setStyle(DialogFragment.STYLE_NORMAL, getStyle())
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The transparent background leaves only the layout's own background visible, and the
        // title feature is requested before the inflated view becomes the dialog's content, since
        // window features cannot be requested afterwards.
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)

        return inflater.inflate(getLayoutId(), container, false)
    }

    override fun onStart() {
        super.onStart()
        val dialog = dialog
        if (dialog != null) {
            val window = dialog.window
            if (window != null) {
                window.setGravity(Gravity.BOTTOM)
                val attributes = window.attributes
                // The value from getHeightDp is passed through DensityUtil.dp2px and used
                // as the window height.
                val dialogHeight = DensityUtil.dp2px(getHeightDp())
                attributes?.height = dialogHeight
                window.attributes = attributes
                // Full width at the computed height, and the gravity set above keeps the panel on
                // the bottom edge.
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, dialogHeight)

                // -1 is the default from getWindowAnimations and leaves the window's animations
                // unchanged.
                if (getWindowAnimations() != -1) {
                    window.setWindowAnimations(getWindowAnimations())
                }
            }
        }
    }

    @StyleRes
    fun getStyle(): Int {
        return R.style.InputDialog
    }

    fun show(manager: FragmentManager?) {
        try {
            // Adds the fragment only when it is not already added, and a null manager does
            // nothing; commitAllowingStateLoss lets this run after state is saved, and any
            // exception is printed instead of thrown.
            if (!isAdded) {
                val ft = manager?.beginTransaction()
                ft?.add(this, getShowTag())?.commitAllowingStateLoss()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
    }

    @LayoutRes
    abstract fun getLayoutId(): Int

    abstract fun getShowTag(): String?

    open fun findCachedView(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }

        val cache = viewCache!!
        var value: View? = cache[id]
        // On a miss it searches the fragment's root view; if there is no view or no match, it
        // returns null and caches nothing.
        value ?: let {
            value = view?.findViewById(id) ?: return null
            cache[id] = value
        }

        return value
    }

    open fun clearCachedViews() {
        viewCache?.clear()
    }

    @StyleRes
    open fun getWindowAnimations(): Int {
        return -1
    }

    open fun getHeightDp(): Int {
        return 255
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearCachedViews()
    }

}
