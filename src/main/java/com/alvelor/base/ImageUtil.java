/*
 * Builds the intents that ask the gallery for a picture or the camera for a full-size photo, and
 * turns the answer to either back into a file path. takeBigPicture puts the output file's Uri in
 * its intent, so retrievePath needs that same source intent to find the photo when the camera
 * returns no data.
 */
package com.alvelor.base;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

import org.cocos2dx.lib.Cocos2dxHelper;

/**
 * Intents to pick or take a picture, and the file path of the result.
 */
public class ImageUtil {

	public static Intent choosePicture() {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		return intent;
	}

	/* 拍照,原图写入getDirPath()下的文件 */
	public static Intent takeBigPicture() {
		File dir = new File(getDirPath());
		dir.mkdirs();
		// The millisecond stamp gives each shot its own file name in the image folder.
		File file = new File(dir, "alvelor_camera_" + System.currentTimeMillis() + ".jpg");
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		return intent;
	}

	public static String retrievePath(Context ctx, Intent sourceIntent, Intent data) {
		Uri uri = data != null ? data.getData() : null;
		// With no data Uri, as after a camera shot, the path comes from the EXTRA_OUTPUT that
		// takeBigPicture set, or is null when that extra is absent.
		if (uri == null) {
			uri = sourceIntent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
			return uri != null ? uri.getPath() : null;
		}
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		String strPath = null;
		// A content: Uri, as from the gallery, is resolved through its DATA column; a null or
		// empty cursor leaves the result null.
		Cursor cursor = ctx.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				strPath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
			}
			cursor.close();
		}
		return strPath;
	}

	/* 图片目录,在游戏自己的文档目录下 */
	public static String getDirPath() {
		return Cocos2dxHelper.getExternalDocPath() + "/image";
	}
}
