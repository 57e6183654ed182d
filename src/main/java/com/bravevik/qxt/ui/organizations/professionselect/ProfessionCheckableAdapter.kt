/*
 * A RecyclerView adapter that lists professions with a check mark, headed by one fixed add row at
 * position 0. Positions are shifted by one, so row n shows data[n-1]. The item count is the data
 * size plus one, or just one when there is no data. Assigning data redraws every row, while
 * checkedIds is only read when a row is bound.
 */
package com.bravevik.qxt.ui.organizations.professionselect

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bravevik.qxt.R
import com.bravevik.qxt.beans.entity.Profession

/**
 * 选择专业
 */

class ProfessionCheckableAdapter(val context: Context): RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * The setter calls notifyDataSetChanged, so assigning a new list redraws every row.
     */
    var data: List<Profession>? = null
        set(value) {
            field = value
            notifyDataSetChanged()
        }
    /**
     * Checked state is kept by profession id, and null means nothing is checked. Assigning it does
     * not notify, so rows already shown keep their old state.
     */
    var checkedIds: List<Int>? = null

    protected val layoutInflater by lazy { LayoutInflater.from(context) }

    /**
     * getItemViewType gives TYPE_ADD only to position 0.
     */
    val TYPE_ADD = 0
    val TYPE_PROFESSION = 1

    private class ProfessionCheckableVH(itemView: View): RecyclerView.ViewHolder(itemView) {
        val vFirst = itemView.findViewById<View>(R.id.vFirst)
        val tvProfessionName = itemView.findViewById<TextView>(com.bravevik.qxtgrb.R.id.tvProfessionName)
        val ivChecked = itemView.findViewById<ImageView>(R.id.ivChecked)

        fun bindData(position: Int, profession: Profession, isChecked: Boolean, isCheckable: Boolean) {
            // This index already has the add row removed, so vFirst shows only above the first
            // profession.
            if (position == 0) {
                vFirst.visibility = View.VISIBLE
            } else {
                vFirst.visibility = View.GONE
            }
            tvProfessionName.text = profession.major
            ivChecked.isSelected = isChecked
            // onBindViewHolder always passes true here, so every profession row is enabled.
            ivChecked.isEnabled = isCheckable
        }
    }

    private class AddProfessionVH(itemView: View): RecyclerView.ViewHolder(itemView) {
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == TYPE_ADD) {
            val view = layoutInflater.inflate(R.layout.item_organizations_profession_add, parent, false)
            AddProfessionVH(view)
        } else if (viewType == TYPE_PROFESSION) {
            val view = layoutInflater.inflate(R.layout.item_organizations_profession_checkable, parent, false)
            ProfessionCheckableVH(view)
        } else {
            throw IllegalArgumentException("invalid view type $viewType")
        }
    }

    override fun getItemCount(): Int {
        return if (data == null) {
            1 // only `add profession` item
        } else {
            // Example: three professions give four rows, the add row followed by rows 1 to 3.
            1 + data!!.size
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The add row has nothing to bind.
        if (holder is ProfessionCheckableVH) {
            // Subtracting one skips the add row, so position 2 shows data[1].
            val p = data!![position - 1]
            holder.bindData(position - 1, p, isChecked(p), true)
        }
    }

    private fun isChecked(p: Profession): Boolean {
        // Scans checkedIds for the profession's id on each bind, and gives false when the list is
        // null.
        return checkedIds?.any { it == p.id } ?: false
    }

    override fun getItemViewType(position: Int): Int {
        return if (position == 0) {
            TYPE_ADD
        } else {
            TYPE_PROFESSION
        }
    }
}
