/*
 * Binds a list of forum thread items to list rows. setList replaces the data and putList appends
 * more of it, each ending in one refresh. getView fills a recycled or new row through a cached
 * ViewHolder, toggling the pinned and image markers and a spacer above the first row, then setting
 * title, author, date and reply count.
 */
package cn.bratania.sports.plank.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.bratania.sports.plank.R;
import cn.bratania.sports.plank.model.BBSItem;
import cn.bratania.sports.plank.utils.DateUtil;

import java.util.ArrayList;

public class BBSListAdapter extends BaseAdapter {

	private ArrayList<BBSItem> mList = new ArrayList<BBSItem>();
    private LayoutInflater mInflater;

    public BBSListAdapter(Context c) {
        mInflater = (LayoutInflater) c
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Clears before appending, so putList's single notify covers both steps.
     */
    public void setList(ArrayList<BBSItem> l) {
        mList.clear();
        putList(l);
    }
    
    public void putList(ArrayList<BBSItem> l) {
        mList.addAll(l);
        notifyDataSetChanged();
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
        // The id is just the position, so it is not tied to a particular thread once the list is
        // replaced or reordered.
        return position;
    }

    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	BBSItem item = mList.get(position);
        View v = convertView;
        ViewHolder holder;
        // A recycled row already carries its ViewHolder in its tag, set when it was first inflated
        // below.
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            holder = new ViewHolder();
            v = mInflater.inflate(R.layout.bbs_list_item, null);
            holder.init(v);
            v.setTag(holder);
        }
        
        // Each flag sets both VISIBLE and GONE because a recycled row keeps whatever state its
        // previous item left.
        if (item.getTopped() == 1) {//1代表置顶，0代表未置顶
        	holder.top.setVisibility(View.VISIBLE);
        } else {
        	holder.top.setVisibility(View.GONE);
        }
        if (item.getIfupload() == 1) {
        	holder.hasImage.setVisibility(View.VISIBLE);
        } else {
        	holder.hasImage.setVisibility(View.GONE);
        }
        //第一项的话显示距离顶部的间距
        if (position == 0) {
        	holder.firstItemMarginTopView.setVisibility(View.VISIBLE);
        } else {
        	holder.firstItemMarginTopView.setVisibility(View.GONE);
        }
        holder.title.setText(item.getSubject());
        holder.user.setText(item.getCreated_username());
        // Created time is in seconds; the long multiply gives milliseconds without int overflow,
        // e.g. 90 becomes 90000.
        holder.createTime.setText(DateUtil.getDateString(item.getCreated_time() * 1000L));
        // The reply count is appended to the label, e.g. 5 replies shows 评论5.
        holder.comment.setText("评论" + item.getReplies());
        return v;
    }

    
    class ViewHolder {
    	public TextView top;
    	public TextView title;
    	public TextView user;
    	public TextView createTime;
    	public TextView comment;
    	public View hasImage;
    	public View firstItemMarginTopView;
    	/**
    	 * Looks each child up once per inflated row so getView avoids repeated findViewById calls.
    	 */
    	public void init(View v){
    		top = (TextView) v.findViewById(R.id.top);
    		title = (TextView) v.findViewById(R.id.title);
    		user = (TextView) v.findViewById(R.id.user_info);
    		createTime = (TextView) v.findViewById(R.id.create_time);
    		comment = (TextView) v.findViewById(R.id.comment);
    		hasImage = v.findViewById(R.id.hasimage);
    		firstItemMarginTopView = v.findViewById(R.id.first_item_top_margin);
    	}
    }

}
