/*
 * Generic RecyclerView holder whose bind hook subclasses override, calling super, to fill one
 * item.
 */
package com.pelraria.business.app.base

import android.support.annotation.CallSuper
import android.support.v7.widget.RecyclerView
import android.view.View

open class BaseViewHolder<T>(itemView: View) : RecyclerView.ViewHolder(itemView) {

    @CallSuper
    open fun bind(data: T, position: Int) {
    }

}
