/*
 * Shows picture thumbnails followed by one extra trailing cell that acts as the add button. Local
 * pictures are decoded at the pic_size dimension through MiniBitmap and remote ones are loaded by
 * ImageLoader. Each picture cell has a delete button that removes its entry from the list given to
 * the constructor and refreshes.
 */
package cn.bratania.sports.plank.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.bratania.sports.plank.R;
import cn.bratania.sports.plank.cache.ImageLoaderOptions;
import cn.bratania.sports.plank.model.PictureInfo;
import cn.bratania.sports.plank.utils.MiniBitmap;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.util.List;

public class PicInfoAdapter extends BaseAdapter {
    private final List<PictureInfo> mInfos;
    private final LayoutInflater mInflater;
    /**
     * Reassigned on every getView call, so it holds the holder of the most recently bound row.
     */
    public ViewHolder holder;
    private final int size;
    public PicInfoAdapter(Context context, List<PictureInfo> infos) {
        // The caller's list is stored directly, so deletions here also change the list the caller
        // holds.
        mInfos = infos;
        size = context.getResources().getDimensionPixelSize(R.dimen.pic_size);
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // One extra slot for the add cell: 2 pictures give a count of 3, with position 2 as the
        // add button.
        return mInfos.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        if (position == getCount() - 1) {
            // The add cell has no backing item.
            return null;
        } else {
            return mInfos.get(position);
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View v = convertView;
        holder = null;
        if (convertView == null) {
            v = mInflater.inflate(R.layout.item_pic, null);
            holder = new ViewHolder();
            holder.imgView = (ImageView)v.findViewById(R.id.pic);
            holder.deleteBtn = v.findViewById(R.id.delete);
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }
        
        // 最后一项为添加按钮
        if (position == getCount() - 1) {
            holder.imgView.setImageResource(R.drawable.img_add);
            holder.deleteBtn.setVisibility(View.GONE);
        } else {
            PictureInfo info = mInfos.get(position);
            if (info.isLocal()) {
                File f = new File(info.getFile());
                // A local entry whose file is gone falls back to the add image instead of a
                // decoded bitmap.
                if (!f.exists()) {
                    holder.imgView.setImageResource(R.drawable.img_add);
                } else {
                    holder.imgView.setImageBitmap(MiniBitmap.getMiniMap(info
                            .getFile(), size));
                }
            } else {
                // Loaded into this cell's own view, which the callback keeps.
                final ViewHolder cell = holder;
                ImageLoader.getInstance().displayImage(info.getUrl(),
                        cell.imgView, ImageLoaderOptions.getAddOptions(),
                        new SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingComplete(String imageUri,
                                    View view, Bitmap loadedImage) {
                                // displayImage already targets cell.imgView; the listener sets the
                                // same bitmap again once loading completes.
                                cell.imgView.setImageBitmap(loadedImage);
                            }
                        });
            }
            // Shown again here because a recycled view may last have been the add cell, which
            // hides it.
            holder.deleteBtn.setVisibility(View.VISIBLE);
            holder.deleteBtn.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    // Removes by the position captured when this cell was bound; later pictures
                    // shift down and the refresh rebinds them.
                    mInfos.remove(position);
                    notifyDataSetChanged();
                }
            });
        }
        return v;
    }
    
    static class ViewHolder{
        ImageView imgView;
        View deleteBtn;
    }
}
