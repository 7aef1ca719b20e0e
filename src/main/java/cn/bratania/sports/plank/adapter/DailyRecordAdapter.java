/*
 * Lists exercise records with a per-row delete button and a single highlighted row. Tapping a row
 * toggles which position shows its delete icon and moves the highlight; deleting asks for
 * confirmation, then drops the record from the list and from DataHelper. The highlight is keyed by
 * the row's displayed HH:mm text together with its position, and notifyDataSetChanged(int) decides
 * whether a refresh clears it: 0 from setList clears it, 1 from clicks keeps it.
 */
package cn.bratania.sports.plank.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.bratania.sports.plank.R;
import cn.bratania.sports.plank.model.RecordInfo;
import cn.bratania.sports.plank.score.DataHelper;
import cn.bratania.sports.plank.utils.DateUtil;

import com.lidroid.xutils.util.LogUtils;

import java.util.LinkedList;

//扩展BaseAdapter实现的自定义数据Adapter
public class DailyRecordAdapter extends BaseAdapter implements View.OnClickListener{
	private LinkedList< RecordInfo> mList = new LinkedList<RecordInfo>();
	private LayoutInflater mInflater;
	private Context mContext;
	/**
	 * Position whose delete icon is visible; -1 means none.
	 */
	private int mDeletePosition = -1;
	private int mUnSelectedColor = 0xFFFFFF;//透明
	private int mSelectedColor = 0xFFEBECEB;//浅灰色
	/**
	 * Together with selectedId identifies the highlighted row; empty text and -1 mean nothing is
	 * selected.
	 */
	private String selectedTime = "";
	private int selectedId = -1;
	/**
	 * Last row view whose colour was changed, so the previous highlight can be cleared when
	 * another row is picked.
	 */
	private View mCurView;
	public DailyRecordAdapter(LayoutInflater inflater, Context con) {
		super();
		mInflater = inflater;
		mContext = con;
		
	}
	//接收LinkList<>数据
	public void setList(LinkedList<RecordInfo> list) {
		mList.clear();
		mList.addAll(list);
		// New data goes through the c == 0 path, which drops the current selection before the list
		// redraws.
		notifyDataSetChanged(0);//执行UI刷新
		mDeletePosition = -1;
	}

	@Override
	public int getCount() {		
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final RecordInfo info = mList.get(position);
		final ViewHolder holder;
		View v = convertView;
		if (convertView != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			holder = new ViewHolder();
			v = mInflater.inflate(R.layout.daily_record_item, null);
			holder.init(v);
			v.setTag(holder);
		}

		// Records equal to DataHelper's top score get the new-record icon, so ties all show it.
		if(DataHelper.getMaxScore()==info.getScore()){
			holder.icon.setImageResource(R.drawable.icon_timer_new_record);
		}
		else{
			holder.icon.setImageResource(R.drawable.icon_timer);
		}
		holder.grade.setText(DateUtil.longToTimeMSs(info.getScore()));
		holder.time.setText(DateUtil.dateToString(info.getTime(), "HH:mm"));
		if (mDeletePosition == position) {
			holder.delete.setVisibility(View.VISIBLE);
		} else {
			holder.delete.setVisibility(View.GONE);
		}
		// Reads back the HH:mm text just set; with the position it becomes this row's selection
		// key.
		final String time = ((TextView)v.findViewById(R.id.daily_record_item_time)).getText().toString();
		// A recycled row takes the colour of the record it now shows.
		v.setBackgroundColor(time.equals(selectedTime) && position == selectedId ? mSelectedColor : mUnSelectedColor);
		final View currentView = v;
		holder.layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Toggle: tapping row 2 with nothing open sets 2, tapping it again sets -1, and
				// tapping another row moves the icon there.
				if (mDeletePosition == position) {
					mDeletePosition = -1;
				} else {
					mDeletePosition = position;
				}
				changeSelectedItemColor(time, position, currentView, mUnSelectedColor, mSelectedColor);
				notifyDataSetChanged(1);
			}
		});
		holder.delete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				LogUtils.d("delete item position" + position);
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setMessage("确定要删除吗?")
				.setPositiveButton("确定",new DialogInterface.OnClickListener() {
					
					

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Removes by the position captured when this row was bound; the list
						// refresh runs before the stored record is removed from DataHelper.
						mList.remove(position);
            mDeletePosition = -1;
						notifyDataSetChanged(1);
						DataHelper.removeRecord(info);//删除该条记录
						changeSelectedItemColor(time, position, currentView, mUnSelectedColor, mSelectedColor);
					}
				})
				.setNegativeButton("取消", null);
				builder.create().show();
			}
		});
		return v;
	}

	
	private void notifyDataSetChanged(int c) {
		changeSelectedItemColorInNotify(c);
		super.notifyDataSetChanged();
	}

	//该函数负责去改变选中的item颜色
	private void changeSelectedItemColor(String time,int id,View v,int unSelected,int selected) {
		// The same key means a second tap on the highlighted row, which clears it; otherwise the
		// old view loses its colour and this one takes it.
		if (time.equals(selectedTime) && id == selectedId) {//该item已经是选中则去掉选中效果
			v.setBackgroundColor(unSelected);
			selectedTime = "";
			selectedId = -1;
		} else {
			if(null != mCurView){
        mCurView.setBackgroundColor(unSelected);
			}
			v.setBackgroundColor(selected);
			selectedTime = time;
			selectedId = id;
		}
		// Kept even after clearing, so the next pick at most resets a view that is already
		// uncoloured.
		mCurView = v;
	}
	
	//当数据变化时候去改变item颜色
	private void changeSelectedItemColorInNotify(int c) {
		// Only setList passes 0; the click handlers pass 1 and keep their selection.
		if (c == 0) {
			selectedTime = "";
			selectedId = -1;
			if(null != mCurView){
				mCurView.setBackgroundColor(mUnSelectedColor);
			 }
		}
	}

	//ListView item里面的控件初始化
	class ViewHolder {
		public ImageView icon;
		public TextView grade;
		public TextView time;
		public ImageView delete;
		public LinearLayout layout;
		public void init(View v) {
			layout = (LinearLayout) v.findViewById(R.id.daily_record_item);
			icon = (ImageView) v.findViewById(R.id.daily_record_item_icon);
			grade = (TextView) v.findViewById(R.id.daily_record_item_grade);
			time = (TextView) v.findViewById(R.id.daily_record_item_time);
			delete = (ImageView) v.findViewById(R.id.daily_record_item_delete);
		}
	}

	@Override
	public void onClick(View v) {
		
	}
	
	public interface changelistViewHeight{
		public void changeHeight();
	}

}
