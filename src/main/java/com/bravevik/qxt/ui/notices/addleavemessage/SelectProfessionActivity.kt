/*
 * Shows a selectable list of strings that arrives as a JSON array in the KEY_LIST extra, and
 * highlights the entry equal to the KEY_DEFAULT_SELECT extra. onCreate reads both extras before
 * calling setAdapter, because the adapter is built from strList and defaultStr. Tapping a row
 * returns that string as the activity result under KEY_DEFAULT_SELECT and closes the screen.
 */
package com.bravevik.qxt.ui.notices.addleavemessage

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.eldatro.kotlindemo.adapter.BaseEasyAdapter
import com.bravevik.qxt.R

class SelectProfessionActivity : AppCompatActivity() {

    var strList: List<String> = ArrayList()
    var defaultStr: String? = null
    /**
     * The resultCode handed to setResult when a row is tapped, so the caller's onActivityResult
     * sees 16 for a pick.
     */
    val RESULT_SELECT_PROFESSION = 16

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_list)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            window.statusBarColor = resources.getColor(R.color.backgroundGray,null)
        }
        val tvTitle = findViewById<TextView>(R.id.tv_title)
        tvTitle.setText("选择专业")
        val ivMore = findViewById<ImageView>(R.id.iv_more)
        ivMore.visibility = View.GONE
        // Gson turns the extra's JSON array into an ArrayList of strings; this must run before
        // setAdapter, which binds whatever strList holds at that moment.
        strList = Gson().fromJson(intent.getStringExtra("KEY_LIST"), ArrayList<String>().javaClass)
        defaultStr = intent.getStringExtra("KEY_DEFAULT_SELECT")
        setAdapter()
        val ivBack = findViewById<ImageView>(R.id.ivBack)
        ivBack.setOnClickListener {
            finish()
        }

    }

    fun setAdapter() {
        val layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        val mRecyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        mRecyclerView.layoutManager = layoutManager
        // The lambda runs for each bound row: it sets the row text, applies the highlight and
        // attaches a click listener that returns that row's item.
        val adapter = BaseEasyAdapter<String>(
            R.layout.item_select_list,
            strList
        ) { view: View, item: String ->
            view.findViewById<TextView>(R.id.tv_profession_name).text = item
            // highlight the currently selected entry
            if (item == defaultStr) {
                // For example, with list ["A","B"] and default "B", only row "B" gets this
                // background and text colour.
                view.background = resources.getDrawable(R.color.textGrayF5)
                view.findViewById<TextView>(R.id.tv_profession_name).setTextColor(resources.getColor(R.color.textHomeTitle))
            }
            view.setOnClickListener {
                val intent = Intent()
                // The pick goes back under the same key used for the incoming default, so the
                // caller can send it back as the next default; tapping "A" above returns "A".
                setResult(
                    RESULT_SELECT_PROFESSION,
                    intent.putExtra("KEY_DEFAULT_SELECT", item)
                )
                finish()
            }
        }
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.adapter = adapter
    }

}
