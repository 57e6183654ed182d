/*
 * Feeds a RecyclerView one flat list in which all professions come first and the friends follow.
 * Positions 0 to P-1 map to professionList and positions from P onward map to friendsList, where P
 * is the profession count. getItemViewType picks the row type from that split, onCreateViewHolder
 * inflates the matching layout, and onBindViewHolder turns the position back into a list index
 * before binding. Either list may be null and then counts as empty. Edit taps on employee rows go
 * through one shared click listener that passes the row's adapter position to the listener lambda.
 */
package com.bravevik.qxt.ui.organizations.organization

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bravevik.qxt.R
import com.bravevik.qxt.beans.Friend
import com.bravevik.qxt.beans.entity.Profession
import com.bravevik.qxt.caches.avatar.Avatar
import com.bravevik.qxtgrb.R as GrbR

class EmployeesAdapter(val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var friendsList: List<Friend>? = null
    var professionList: List<Profession>? = null
    /**
     * Receives the adapter position of the tapped employee row, not an index into friendsList.
     * With 2 professions, the first friend reports 2.
     */
    var listener: ((Int) -> Unit)? = null

    private val layoutInflater: LayoutInflater by lazy {
        LayoutInflater.from(context)
    }

    /**
     * Both type values must stay distinct, because getItemViewType and onCreateViewHolder branch
     * on the same constants.
     */
    val TYPE_PROFESSION = 1
    var TYPE_EMPLOYEE = 0
        private set

    /**
     * Reads back the position that EmployeeViewHolder.bindData stored as the edit icon's tag,
     * converting it to an Int through its string form.
     */
    private val onEditClickListener = View.OnClickListener {
        listener?.invoke(it.tag.toString().toInt())
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder: RecyclerView.ViewHolder = when (viewType) {
            TYPE_PROFESSION -> {
                val view = layoutInflater.inflate(R.layout.item_organizations_profession,parent,false)
                ProfessionViewHolder(view)
            }
            TYPE_EMPLOYEE -> {
                val view = layoutInflater.inflate(R.layout.item_organizations_employee,parent,false)
                EmployeeViewHolder(view,onEditClickListener)
            }
            else -> {
                // Reached only for a viewType other than the two constants.
                throw IllegalStateException("invalid viewType " +viewType)
            }
        }
        return holder
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if(holder is ProfessionViewHolder) {
            // The non-null assertion holds because a profession holder is only used for positions
            // below getProfessionCount, and that count is zero when the list is null.
            holder.bindData(position, professionList!![position])
        } else if(holder is EmployeeViewHolder) {
            // Subtracting the profession count turns the adapter position into a friendsList
            // index. With 3 professions, position 3 is friend 0 with a null predecessor, and
            // position 4 is friend 1 with friend 0 as its predecessor.
            val startEmployeeIndex = getProfessionCount()
            val employee = friendsList!![position - startEmployeeIndex]
            val preEmployee = if(position - startEmployeeIndex == 0) {
                null
            } else {
                friendsList!![position - startEmployeeIndex - 1]
            }
            holder.bindData(position, employee, preEmployee)
        }
    }

    override fun getItemViewType(position: Int): Int {
        return if(position < getProfessionCount()) {
            TYPE_PROFESSION
        } else {
            TYPE_EMPLOYEE
        }
    }

    private fun getProfessionCount(): Int{
        return if(professionList == null) {
            0
        } else {
            professionList!!.size
        }
    }

    private fun getFriendCount(): Int{
        return if(friendsList == null) {
            0
        } else {
            friendsList!!.size
        }
    }

    override fun getItemCount(): Int {
        return getProfessionCount() + getFriendCount()
    }


    /** viewHolder employee**/
    class EmployeeViewHolder(itemView: View, onEditClickedListener: View.OnClickListener) : RecyclerView.ViewHolder(itemView) {
        private val spacer = itemView.findViewById<View>(R.id.spFirst)
        private val tvName = itemView.findViewById<TextView>(GrbR.id.tvName)
        private val tvFlagManager = itemView.findViewById<TextView>(R.id.tvFlagManager)
        private val ivEdit = itemView.findViewById<ImageView>(R.id.ivEdit)
        private val ivAvatar = itemView.findViewById<ImageView>(GrbR.id.ivAvatar)
        init {
            ivEdit.setOnClickListener(onEditClickedListener)
        }
        fun bindData(position: Int, friend: Friend, preItem: Friend?){
            // Only the first employee row shows the spacer, since only it has no preceding friend.
            if(preItem == null) {
                spacer.visibility = View.VISIBLE
            } else {
                spacer.visibility = View.GONE
            }
            // The tag holds the adapter position, which onEditClickListener later reads back.
            ivEdit.tag = position
            Avatar.with(itemView).loadByUserId(friend.id!!).into(ivAvatar).into(tvName)

            // Hidden first so a recycled holder does not keep an earlier friend's badge. A label
            // appears only when position equals "OWNER" or "MANAGER" exactly, since equals is
            // case-sensitive.
            tvFlagManager.visibility = View.GONE
            if(friend.position != null && friend.position.equals("owner".toUpperCase())){
                tvFlagManager.visibility = View.VISIBLE
                tvFlagManager.text = "主管理员"
                return
            }
            if(friend.position != null && friend.position.equals("manager".toUpperCase())){
                tvFlagManager.visibility = View.VISIBLE
                tvFlagManager.text = "一般管理员"
                return
            }
            tvFlagManager.visibility = View.GONE
        }
    }

    /** viewHolder profession **/
    class ProfessionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val spacer = itemView.findViewById<View>(R.id.spFirst)
        private val tvName = itemView.findViewById<TextView>(GrbR.id.tvName)
        fun bindData(position:Int, profession: Profession){
            // Only the row at adapter position 0, the first profession, shows the spacer.
            if(position == 0) {
                spacer.visibility = View.VISIBLE
            } else {
                spacer.visibility = View.GONE
            }
            tvName.text = profession.major
            // Reset before the check so recycled rows do not keep the marker. A null hidden value
            // counts as not hidden.
            itemView.findViewById<TextView>(R.id.tvHidden).visibility = View.GONE
            val hidden = profession.hidden
            if(hidden != null && hidden){
                itemView.findViewById<TextView>(R.id.tvHidden).visibility = View.VISIBLE
            }
        }
    }
}
