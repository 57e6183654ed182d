/*
 * Shows a list of Company items as left-menu rows, highlights one selected row and passes each
 * selection to a subclass through clickCallback. The companion fields are shared by every
 * instance. A click stores the company id and the clicked row, and recolors the previous row
 * first, so at most one row keeps the highlight color. On rebind, a row whose company is both
 * CompanyModel.currentCompany and the last clicked id is highlighted again and reported with
 * isClose false. clearMemory resets this shared state.
 */
package com.bravevik.qxt.ui.main

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bravevik.qxt.R
import com.bravevik.qxt.beans.Company
import com.bravevik.qxt.models.CompanyModel

abstract class CompanyListAdapter(val context: Context, val data: List<Company>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    val layoutInflater: LayoutInflater by lazy { LayoutInflater.from(context) }

    companion object {
        // 记录选中公司的菜单项及其id，用于切换高亮
        var lastLeftMenuView: View? = null
        var defaultId: String? = null
        /**
         * Resets the shared selection, so no row matches on the next bind until a row is clicked
         * again.
         */
        fun clearMemory() {
            defaultId = null
            lastLeftMenuView = null
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ViewHolder(layoutInflater.inflate(R.layout.item_left_menu, parent, false))
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ViewHolder) {
            holder.setData(context, data[position], ::clickCallback)
        }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun autoClick() {
            itemView.performClick()
        }

        fun setData(context: Context, company: Company, callback: (company: Company, isClose: Boolean) -> Unit) {
            itemView.findViewById<TextView>(R.id.tvName).text = company.name
            // Both checks must pass. company.id.toString() never equals a null defaultId, so a row
            // is only re-highlighted after one of the rows has been clicked.
            if (CompanyModel.currentCompany?.id == company.id && company.id.toString() == defaultId) {
                callback.invoke(company,false)
                lastLeftMenuView?.findViewById<TextView>(R.id.tvName)?.setTextColor(ContextCompat.getColor(context, R.color.textHomeTitle))
                lastLeftMenuView = itemView
                itemView.findViewById<TextView>(R.id.tvName)?.setTextColor(ContextCompat.getColor(context, R.color.drawerLeftMenu))
            } else {
                itemView?.findViewById<TextView>(R.id.tvName)?.setTextColor(ContextCompat.getColor(context, R.color.textHomeTitle))
            }
            // A user click reports isClose true, while the rebind path above reports false.
            itemView.setOnClickListener {
                callback.invoke(company,true)
                // Stored as a string because setData compares it with company.id.toString().
                defaultId = company.id.toString()
                lastLeftMenuView?.findViewById<TextView>(R.id.tvName)?.setTextColor(ContextCompat.getColor(context, R.color.textHomeTitle))
                lastLeftMenuView = it
                itemView.findViewById<TextView>(R.id.tvName).setTextColor(ContextCompat.getColor(context, R.color.drawerLeftMenu))
            }
        }
    }

    abstract fun clickCallback(item: Company, isClose: Boolean)
}
