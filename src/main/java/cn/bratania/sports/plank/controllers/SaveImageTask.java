/*
 * Writes a bitmap as a quality-100 JPEG to a fixed path on a background thread, creating missing
 * parent directories first. doInBackground yields 0 on success and 1 when the bitmap is null or
 * writing fails. onPostExecute runs on the UI thread and passes that code to the listener's
 * success or error.
 */
package cn.bratania.sports.plank.controllers;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import cn.bratania.sports.plank.listener.OnTaskListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 用于保存图片
 *
 */
public class SaveImageTask extends AsyncTask<String, Integer, Integer> {

	String mFileName = null;
	Bitmap mBitmap = null;
	private final OnTaskListener mOnTaskListener;

	public SaveImageTask(Bitmap b, String fileName, OnTaskListener listener) {
		mBitmap = b;
		mFileName = fileName;

		mOnTaskListener = listener;
	}
	
	@Override
	protected Integer doInBackground(String... params) {
		File f = new File(mFileName);
		if (f.getParentFile().exists() == false) {
			f.getParentFile().mkdirs();
		}
		
		int result = 1;
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(mFileName);
			if (mBitmap == null) {
				result = 1;
			} else {
				mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				result = 0;
			}
			
		} catch (IOException e) {
			e.printStackTrace();
			result = 1;
		} finally {
			if (fos != null) {
				try {
					fos.flush();
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}
	
	@Override
	protected void onPostExecute(Integer success) {
		if (success == 0) {
			mOnTaskListener.success(success);
		} else {
			mOnTaskListener.error(success);
		}
	}
}
