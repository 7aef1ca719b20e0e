/*
 * Manages a grid of picked pictures. Tapping the grid's last cell opens a dialog offering the
 * camera or the gallery, each launched with its own request code through the context, which must
 * be an Activity. updatePicture and startPhotoZoom take what the camera or gallery returns; both
 * save the image under the dentist folder with SaveImageTask. Only on success do they append a
 * PictureInfo to mPicInfos and refresh the adapter that shares that list.
 */
package cn.bratania.sports.plank.controllers;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;

import cn.bratania.sports.plank.R;
import cn.bratania.sports.plank.adapter.PicInfoAdapter;
import cn.bratania.sports.plank.listener.OnTaskListener;
import cn.bratania.sports.plank.model.PictureInfo;
import cn.bratania.sports.plank.utils.MiniBitmap;
import cn.bratania.sports.plank.utils.StringUtil;

import com.lidroid.xutils.util.LogUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

//拍照
public class SendCasePictureController extends BaseController
{
	/**
	 * Codes 1 and 2 tag camera and gallery launches so the returned results can be told apart.
	 */
	public static final int REQUEST_CODE_PHOTO_GRAPH = 1;
	public static final int REQUEST_CODE_PHOTO_SELECT = 2;
	public static final int REQUEST_CODE_PHOTO_ZOOM = 3;
	
	// 显示图片
	private GridView mGvPicture;
	// 所有的图片
	public List<PictureInfo> mPicInfos;
	// 图片适配器
	private PicInfoAdapter mPicAdapter;
	
	private Dialog mDialog;
	
	/**
	 * Target of the last camera capture, set just before the camera is launched so its output path
	 * can be read afterwards.
	 */
	public File file;

	
	public SendCasePictureController(Context context, View view)
	{
		super(context, view);
		init();
	}
	
	private void init()
	{
		mPicInfos = new LinkedList<PictureInfo>();
		
		// The adapter holds the same list object, so additions to mPicInfos appear after
		// notifyDataSetChanged.
		mPicAdapter = new PicInfoAdapter(mContext, mPicInfos);
		// Without a view there is no grid, so setNumColumns must not be called on such a
		// controller.
		if (mView == null)
		{
			LogUtils.d("mView is null");
			return;
		}
		mGvPicture = (GridView) mView.findViewById(R.id.pic_gv);
		mGvPicture.setAdapter(mPicAdapter);
		mGvPicture.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id)
			{
				// 点击最后一项时选择图片
				if (position == mPicAdapter.getCount() - 1)
				{
					showPic();
				}
			}
		});
	}
	
	public void setNumColumns(int numColumns)
	{
		mGvPicture.setNumColumns(numColumns);
	}
	
	// 选择拍照或从相册选取
	public void showPic()
	{
		// The dialog is built once and reused; each option cancels it before launching.
		if (mDialog == null)
		{
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			// 引入窗口配置文件
			View view = inflater.inflate(R.layout.dialog_pic_select, null);
			view.findViewById(R.id.photo_graph).setOnClickListener(
					new View.OnClickListener()
					{
						
						@Override
						public void onClick(View v)
						{
							mDialog.cancel();

							// Names the capture after the current millisecond and places it under
							// DCIM/Camera on external storage, creating the folder if it is
							// absent.
							String name = System.currentTimeMillis() + ".jpg";
							String picPath = Environment
									.getExternalStorageDirectory()
									+ "/DCIM/Camera/" + name;
							file = new File(picPath);
							if (file.getParentFile().exists() == false)
								file.getParentFile().mkdirs();

							Intent i = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							// EXTRA_OUTPUT asks the camera app to write the full image to this
							// file.
							i.putExtra(MediaStore.EXTRA_OUTPUT,
									Uri.fromFile(file));
							((Activity) mContext).startActivityForResult(i,
									REQUEST_CODE_PHOTO_GRAPH);
						}
					});
			view.findViewById(R.id.photo_select).setOnClickListener(
					new View.OnClickListener()
					{
						
						@Override
						public void onClick(View v)
						{
							mDialog.cancel();
							Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
							intent.setType("image/*");
							((Activity) mContext).startActivityForResult(intent,
									REQUEST_CODE_PHOTO_SELECT);
						}
					});
			mDialog = new Dialog(mContext);
			mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			mDialog.setContentView(view);
		}
		mDialog.show();

	}
	
	public void startPhotoZoom(Uri uri)
	{
		// Both the name and the folder differ from the camera target: the milliseconds plus
		// StringUtil.getRandom(4), under /dentist/.
		String fileName = System.currentTimeMillis() + StringUtil.getRandom(4)
				+ ".jpg";
		String path = Environment.getExternalStorageDirectory() + "/dentist/" + fileName;
		
		ContentResolver resolver = mContext.getContentResolver();
		
		Bitmap bitmap = null;
		try
		{
			// If the image cannot be opened, the method returns without saving or adding anything.
			bitmap = MediaStore.Images.Media.getBitmap(resolver, uri);
		} catch (FileNotFoundException e)
		{
			e.printStackTrace();
			return;
			
		} catch (IOException e)
		{
			e.printStackTrace();
			return;
		}
		bitmap = MiniBitmap.cutBitmap(bitmap, 300);
		new SaveImageTask(bitmap, path, new OnTaskListener()
		{
			
			@Override
			public void success(Object resultCode)
			{
				PictureInfo pictrueInfo = new PictureInfo();
				pictrueInfo.setFile(path);
				mPicInfos.add(pictrueInfo);
				mPicAdapter.notifyDataSetChanged();
			}
			
			// Failures are ignored, so the grid stays unchanged when the save does not succeed.
			@Override
			public void error(Object resultCode)
			{
			}
		}).execute();
		
	}
	
	/**
	 * 用于相机拍照后的动态更新
	 */
	public void updatePicture(Intent data)
	{
		Bundle extras = data.getExtras();
		// With no extras there is no picture, and the call does nothing.
		if (extras != null)
		{
			String fileName = System.currentTimeMillis()
					+ StringUtil.getRandom(4) + ".jpg";
			final String path = Environment.getExternalStorageDirectory()
					+ "/dentist/" + fileName;

			// A missing data extra gives a null bitmap, which SaveImageTask reports as error code
			// 1, so nothing is added.
			Bitmap photo = extras.getParcelable("data");
			new SaveImageTask(photo, path, new OnTaskListener()
			{
				
				@Override
				public void success(Object object)
				{
					PictureInfo picInfo = new PictureInfo();
					picInfo.setFile(path);
					mPicInfos.add(picInfo);
					mPicAdapter.notifyDataSetChanged();
				}
				
				@Override
				public void error(Object object)
				{
				}
			}).execute();
		}
		
	}
	
}
