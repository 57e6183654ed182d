/*
 * Lists employee join applications in a RecyclerView, with one agree button per row, and passes
 * row and button taps to an IpassClick listener. Assigning data redraws the whole list. bindData
 * styles the button from the item's status: 1 shows agreed, 3 shows refused, and any other value
 * shows the default look. Tapping agree on a pending row reports the item id and switches that row
 * to the agreed look straight away.
 */
package com.bravevik.qxt.ui.mine.teamapply

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bravevik.qxt.R
import com.bravevik.qxt.beans.EmployeeApproval
import com.bravevik.qxt.caches.avatar.Avatar

class CompanyTeamAdapter(val context: Context) : RecyclerView.Adapter<CompanyTeamAdapter.FansViewHolder>() {
    val layoutInflater: LayoutInflater by lazy {
        LayoutInflater.from(context)
    }

    /**
     * Both click handlers dereference this, so setPassClick must be called before rows can be
     * tapped.
     */
    var ipassClick:IpassClick? = null


    fun setPassClick(ipassClick:IpassClick){
        this.ipassClick = ipassClick
    }

    var data: List<EmployeeApproval>? = null
        set(value) {
            field = value
            notifyDataSetChanged()
        }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FansViewHolder {
        return FansViewHolder(layoutInflater.inflate(R.layout.item_company_team_apply, parent, false))
    }

    override fun getItemCount(): Int {
        return data?.size ?: 0
    }

    override fun onBindViewHolder(holder: FansViewHolder, position: Int) {
        // The click handlers use the position captured at bind time to index data.
        holder.bindData(position,data!![position])
        holder.itemView.setOnClickListener(View.OnClickListener {
            ipassClick!!.itemClick(data!![position],position)
        })

        holder.tv_agree.setOnClickListener(View.OnClickListener {
            // For example, status 1 or 3 ignores the tap, while any other status such as 0 sends
            // passClck(id, true).
            if (data!![position].status!=1&&data!![position].status!=3){
                ipassClick!!.passClck(data!![position].id!!,true)
                // Only the view changes and the item's status stays as it was, so a later bind
                // styles the row from the stored status.
                holder.tv_agree.background=holder.tv_agree.context.getDrawable(R.drawable.bg_gray_shape);
                holder.tv_agree.text="已同意"
            }


        })
    }




    class FansViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val iv_logo = itemView.findViewById<ImageView>(R.id.iv_logo)
        private val tvName=itemView.findViewById<TextView>(R.id.tv_name)
        private val tv_company = itemView.findViewById<TextView>(R.id.tv_company)
        val tv_agree = itemView.findViewById<TextView>(R.id.tv_agree)
        /**
         * Captured when the holder is created, so that a recycled holder that was greyed out can
         * get its original background back for pending rows.
         */
        private val tvAgreeBackground = tv_agree.background
        fun bindData(position: Int, data: EmployeeApproval) {
            // The avatar is loaded only when the item has a uId.
            data.uId?.let { Avatar.with(itemView).loadByUserId(it).into(iv_logo).into(tvName) }
            tv_company.text=data.nickName
            if (data.status==1){
                //已同意
                tv_agree.background=itemView.context.getDrawable(R.drawable.bg_gray_shape);
                tv_agree.text="已同意"
            }else if (data.status==3){
                //已拒绝
                tv_agree.background=itemView.context.getDrawable(R.drawable.bg_gray_shape);
                tv_agree.text="已拒绝"

            }else{
                tv_agree.background=tvAgreeBackground
                tv_agree.text="同意"
            }
        }
    }

    interface IpassClick{
        fun passClck(id:Int,pass:Boolean)
        fun itemClick(employeeApproval:EmployeeApproval,position: Int)
    }
}
