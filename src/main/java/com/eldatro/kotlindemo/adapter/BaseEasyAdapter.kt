/*
 * Provides a generic RecyclerView adapter driven by a caller-supplied init lambda.
 * onCreateViewHolder inflates the row and stores init in each ViewHolder. onBindViewHolder looks
 * up items[position] and calls bindForecast, which runs init on that holder's itemView.
 */
package com.eldatro.kotlindemo.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * One row layout serves every item; init gets the row view and the item.
 */
class BaseEasyAdapter<T>(
    val layoutResourceId: Int,
    var items : List<T>,
    val init: (View, T) -> Unit
) : RecyclerView.Adapter<BaseEasyAdapter.ViewHolder<in T>>() {
    /**
     * The row is inflated with attachToRoot set to false because RecyclerView attaches the view
     * itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder<T> {
        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(layoutResourceId, parent, false),
            init
        )
    }

    /**
     * items is read at bind time, so a reassigned list appears only once the adapter is notified
     * of the change.
     */
    override fun onBindViewHolder(holder: ViewHolder<in T>, position: Int) {
        holder.bindForecast(items[position])
    }

    override fun getItemCount(): Int {
        return items.size
    }

    class ViewHolder<T>(
        view: View,
        val init: (View, T) -> Unit
    ) : RecyclerView.ViewHolder(view) {
        fun bindForecast(item: T) {
            init(itemView, item)
        }
    }

}
