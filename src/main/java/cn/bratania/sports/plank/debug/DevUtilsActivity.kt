/*
 * A debug screen that lists one button per entry, each opening a route in MFlutterActivity.
 * initView builds a fixed list of Items. ItemAdapter creates a Button for each row, and ViewHolder
 * copies the Item's title and click listener onto it.
 */
package cn.bratania.sports.plank.debug

import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.bratania.sports.plank.R
import cn.bratania.sports.plank.activitys.BaseActivity
import cn.bratania.sports.plank.flutter.MFlutterActivity
import cn.bratania.sports.plank.login.LoginManager
import kotlinx.android.synthetic.main.activity_dev_utils.*

class DevUtilsActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dev_utils)
        initView()
    }

    private fun initView() {
        recyclerView.layoutManager = LinearLayoutManager(this)
        val adapter = ItemAdapter()
        recyclerView.adapter = adapter
        // List order is button order. Each lambda becomes a View.OnClickListener, and its this is
        // the activity.
        adapter.setData(
            listOf(
                Item("flutter lake") {
                    MFlutterActivity.open(this, "/lake")
                }, Item("randomWords") {
                    MFlutterActivity.open(this, "/randomWords")
                },
                Item("userInfo") {
                    // User info is read when the button is clicked, not when the list is built.
                    // Uri.encode escapes both values so characters such as & cannot split the
                    // query, for example a&b becomes a%26b.
                    MFlutterActivity.open(
                        this,
                        String.format(
                            "/userInfo?name=%s&headUrl=%s",
                            Uri.encode(LoginManager.getInstance().curUserInfo.name),
                            Uri.encode(LoginManager.getInstance().curUserInfo.headUrl)
                        )
                    )
                }
            )
        )
    }

    // A null clickListener leaves the button with no click handler.
    data class Item(var title: String, var clickListener: View.OnClickListener?)

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bindData(data: Item?) {
            // onCreateViewHolder only creates Buttons, so this check holds for every holder from
            // ItemAdapter.
            if (itemView is Button) {
                (itemView as Button).text = data?.title
                itemView.setOnClickListener(data?.clickListener)
            }
        }
    }

    class ItemAdapter : RecyclerView.Adapter<ViewHolder>() {

        val dataList = ArrayList<Item>()

        /**
         * Replaces the whole list rather than appending, then redraws every row.
         */
        fun setData(items: List<Item>) {
            dataList.clear()
            dataList.addAll(items)
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            return ViewHolder(Button(parent.context))
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            holder.bindData(dataList[position])
        }

        override fun getItemCount(): Int = dataList.size
    }
}
