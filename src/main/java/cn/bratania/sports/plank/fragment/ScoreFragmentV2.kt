/*
 * Shows a list of ScoreInfo records as a stacked bar chart: one bar per record, each of its scores
 * a stack segment, with the y axis labelled through DateUtil.longToTimeMS. Once the view exists,
 * initView configures the chart and reload runs a ScoreTask for the style taken from the
 * arguments. The task result replaces scoreInfos, and updateData then builds or refreshes the
 * single data set. Handler messages 3 and 4 run the same reload. Tapping a bar stores its x index
 * in curPos and passes it to the listener; curPos also decides where the chart scrolls after each
 * update.
 */
package cn.bratania.sports.plank.fragment

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import cn.bratania.graphics.listener.OnPointClickListener
import cn.bratania.sports.plank.R
import cn.bratania.sports.plank.score.ScoreInfo
import cn.bratania.sports.plank.score.ScoreTask
import cn.bratania.sports.plank.utils.DateUtil

import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.formatter.StackedValueFormatter
import com.github.mikephil.charting.formatter.ValueFormatter
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet
import com.github.mikephil.charting.listener.OnChartValueSelectedListener

import kotlinx.android.synthetic.main.fragment_score_v2.*

import java.util.ArrayList
import java.util.LinkedList

class ScoreFragmentV2 : BaseFragment() {
    private var mOnClickListenr: OnPointClickListener? = null
    private var mView: View? = null
    /**
     * Created in onCreate and afterwards only cleared and refilled, so the non-null assertions in
     * reload depend on onCreate having run first.
     */
    private var scoreInfos: MutableList<ScoreInfo>? = null
    var mStyle = 0
    /**
     * Index of the bar last tapped or set through setCurTime; -1 means none, and updateData then
     * scrolls to x = entries.size instead.
     */
    private var curPos = -1

    @SuppressLint("HandlerLeak")
    private val mHandler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                3, 4 -> reload()
            }
        }
    }

    /**
     * Supplies the handler above, whose messages 3 and 4 reload the chart.
     */
    override fun initHandler(): Handler {
        return mHandler
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The non-null assertion throws if the fragment has no arguments; a missing "style" key
        // falls back to STYLE_TOTAL.
        mStyle = arguments!!.getInt("style", STYLE_TOTAL)
        scoreInfos = LinkedList()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflated with a null parent, so the layout params of the root element are not applied.
        mView = inflater.inflate(R.layout.fragment_score_v2, null)
        return mView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        // The chart is configured before the first task starts, so formatters and listener are in
        // place when data arrives.
        reload()
    }

    /**
     * 设置自定义成绩点击事件
     */
    fun setOnScoreClickListener(onClickListener: OnPointClickListener?) {
        mOnClickListenr = onClickListener
    }

    private fun initView() {
        barChart.setOnChartValueSelectedListener(object : OnChartValueSelectedListener {
            override fun onValueSelected(e: Entry?, h: Highlight?) {
                // Only bars built by updateData carry a ScoreInfo payload; any other selection is
                // ignored.
                if (e !is BarEntry || e.getData() !is ScoreInfo) {
                    return
                }
                val info: ScoreInfo = e.getData() as ScoreInfo
                // The x value equals the record's list index, because updateData places each bar
                // at its index.
                curPos = e.getX().toInt()
                mOnClickListenr?.onClick(e.getX().toInt(), info.date)
            }

            override fun onNothingSelected() {}
        })
        barChart.setPinchZoom(false)
        barChart.setDrawBarShadow(false)
        barChart.setDrawValueAboveBar(false)
        barChart.getDescription().setEnabled(false)
        barChart.getLegend().setEnabled(false)
        barChart.setScaleYEnabled(false) // 不允许触摸在Y轴放大缩小
        barChart.setMaxVisibleValueCount(10)
        barChart.setDrawGridBackground(false) // 图表背景色
        // 一页最大显示十个
        barChart.setVisibleXRange(10f, 10f)
        val xAxis = barChart.getXAxis()
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM)
        xAxis.setDrawGridLines(false)
        xAxis.setGranularity(1f) // only intervals of 1
        xAxis.setLabelCount(10)
        // 设置x坐标值
        xAxis.setValueFormatter(object : ValueFormatter() {
            override fun getFormattedValue(value: Float): String {
                // The float axis value is truncated to an entry index before the lookup.
                return getXValue(value.toInt())
            }
        })
        // 设置y坐标值
        val leftAxis = barChart.getAxisLeft()
        leftAxis.setDrawGridLines(true) // 横向划线
        leftAxis.setGridColor(resources.getColor(R.color.divide)) // 横向划线的颜色
        leftAxis.setLabelCount(8, false)
        leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART)
        leftAxis.setSpaceTop(15f)
        leftAxis.axisMinimum = 0f
        leftAxis.setLabelCount(5)
        leftAxis.setValueFormatter(object : ValueFormatter() {
            override fun getFormattedValue(value: Float): String {
                // Bar heights are the raw score values, and the axis shows them as times.
                return DateUtil.longToTimeMS(value.toLong())
            }
        })
        //设置第二个y轴标签
        val rightAxis = barChart.getAxisRight()
        rightAxis.setEnabled(false)
    }

    private fun getXValue(value: Int): String {
        try {
            // If there is no data yet, the index is out of range or the payload is not a
            // ScoreInfo, the exception is caught and the label is empty; with 3 records, axis
            // value 3 has no entry and shows "".
            val info: ScoreInfo = barChart.getData().getDataSetByIndex(0).getEntryForIndex(value).getData() as ScoreInfo
            return DateUtil.dateToString(info.date, "MM/dd")
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return ""
    }

    private fun updateData() {
        // The task result can arrive after the fragment lost its context or its view, and the
        // resources or the chart below would then fail.
        if (context == null || view == null) {
            return
        }
        val entries: MutableList<BarEntry> = ArrayList()
        if (scoreInfos != null) {
            for ((index, info) in scoreInfos!!.withIndex()) {
                val scores: MutableList<Float> = ArrayList()
                // The assertion throws if a record has null scores; each score becomes one stack
                // segment.
                for (s in info.scores!!) {
                    scores.add(s.toFloat())
                }
                // A record with no scores still gets a zero-height bar, so it keeps its x slot.
                if (scores.isEmpty()) {
                    scores.add(0f)
                }
                entries.add(BarEntry(index.toFloat(), scores.toFloatArray(), info))
            }
        }
        // An existing data set is reused so its styling stays; only its values are swapped, and
        // both the data and the chart are notified.
        if ((barChart?.getData()?.getDataSetCount() ?: 0) > 0) {
            val set1 = barChart.getData().getDataSetByIndex(0) as BarDataSet
            set1.setValues(entries)
            barChart.getData().notifyDataChanged()
            barChart.notifyDataSetChanged()
        } else {
            val set1 = BarDataSet(entries, "")
            set1.setDrawIcons(false)
            set1.setBarBorderColor(Color.WHITE) //bar边框颜色
            set1.setBarBorderWidth(0.5f) //bar边框宽度
            set1.color = resources.getColor(R.color.chart_bar_color)
            set1.setHighLightColor(resources.getColor(R.color.chart_bar_color_high_light))
            val dataSets: MutableList<IBarDataSet> = ArrayList()
            dataSets.add(set1)
            val data = BarData(dataSets)
            // Labels each stack segment separately with one decimal and no suffix.
            data.setValueFormatter(StackedValueFormatter(false, "", 1))
            data.setValueTextColor(Color.WHITE)
            barChart.setData(data)
        }
        // 一页最大显示十个
        barChart.setVisibleXRange(10f, 10f)
        barChart.getXAxis().setLabelCount(entries.size)
        // With 12 records the bars sit at x = 0..11 and the axis runs to 12.
        barChart.getXAxis().setAxisMaximum(entries.size.toFloat())
        // Scrolls to the tapped or set bar if there is one, otherwise to the right end of the
        // axis.
        barChart.moveViewToX(if (curPos >= 0) curPos.toFloat() else entries.size.toFloat())
        barChart.setFitBars(true) // make the x-axis fit exactly all bars
        barChart.invalidate()
    }

    private fun reload() {
        ScoreTask(mStyle, object : ScoreTask.OnScoreListener {
            override fun onResult(scores: List<ScoreInfo>, accuracy: Long) {
                // Each result fully replaces the previous records before the chart is redrawn.
                scoreInfos!!.clear()
                scoreInfos!!.addAll(scores)
                updateData()
            }
        }).execute()
    }

    /**
     * The stored position also steers the scroll after the next updateData; the null check skips
     * the move while no view exists.
     */
    fun setCurTime(curPos: Int) {
        this.curPos = curPos
        if (barChart != null) {
            barChart.moveViewToX(curPos.toFloat())
        }
    }

    companion object {
        /**
         * Values read from the "style" argument and passed unchanged to ScoreTask.
         */
        const val STYLE_TOTAL = 0
        const val STYLE_MAX = 1
    }
}
