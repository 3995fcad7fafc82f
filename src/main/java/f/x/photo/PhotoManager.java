/*
 * Starts a system camera capture or a gallery pick for a stored Activity, and records the
 * resulting image file path in static state that callers read afterwards. init must run first so
 * the context, activity and save directory are set. openCamera or openPhoto then clears the
 * previous result and launches the other app with request code PHOTOGRAPH or PHOTOZOOM. The host
 * activity must forward its onActivityResult here, where the path is resolved and picResult is
 * set; GetPicFullPath and GetPicResult then report the outcome. All state is static, so only one
 * request can be pending at a time.
 */
package f.x.photo;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** 拍照+打开相册选择图片 用户SDK api**/
public class PhotoManager {
	
	private static String TAG = "PhotoManager";
	
	public static final int NONE = 0;
	/**
	 * Request code for camera capture; processResult matches on this value to rebuild the path
	 * from picPath and picName.
	 */
	public static final int PHOTOGRAPH = 1;// 拍照
	/**
	 * Request code for the gallery pick; processResult matches on this value to query the picked
	 * URI for its file path.
	 */
	public static final int PHOTOZOOM = 2; // 缩放  
	public static final int PHOTORESULT = 3;// 结果
	
	public static final String IMAGE_UNSPECIFIED = "image/*";
	
	private static Context m_context = null;
	private static Activity m_activity = null;
	
	/**
	 * Concatenated directly with picName, so it must end with a path separator for the file to
	 * land inside this directory.
	 */
	private static String picPath = ""; //默认的路径
	private static String picName = ""; //中转的文件名
	/**
	 * Shared between openCamera and processResult: for a capture it is the output target, and for
	 * a gallery pick it is overwritten with the picked URI.
	 */
	private static Uri imgUri = null;
	private static String picFullPath = ""; //最终的文件
	private static boolean picResult = false; //结果 
	
	/**  权限处理 */
	private final static int REQUEST_CODE_ASK_PERMISSIONS = 1;
	/**
	 * getRequest returns true only when every permission listed here is already granted.
	 */
	private final static String[] permissionsArray = new String[]{
        android.Manifest.permission.CAMERA,
        android.Manifest.permission.WRITE_EXTERNAL_STORAGE};

	/**
	 * The permissions not yet granted, collected afresh on each getRequest call; getRequest
	 * returns false whenever the list is non-empty.
	 */
	private static List<String> permissionsList = new ArrayList<String>();
	
	public static String GetPicFullPath()
	{
		return picFullPath;
	}

	public static boolean GetPicResult()
	{
		return picResult;
	}
	
	/**
	 * Must be called before openPhoto or openCamera; savePath is stored as given and later
	 * prefixed onto generated file names.
	 */
	public static void init(Context context, Activity activity, String savePath) {
		m_context = context;
		m_activity = activity;
		picPath = savePath;
	}
	
	/** 从相册选图
	 */
	public static boolean openPhoto() {
		// False means the picker was launched; true means it was not, because a permission dialog
		// was shown instead, so the caller can try again after the user answers.
		boolean result = false;
		// Clearing the previous result first means a read before onActivityResult arrives sees an
		// empty path and false.
		picFullPath = "";
		picResult = false;
		
		if (getRequest(m_activity)) { //权限认证
			Intent openAlbumIntent = new Intent(Intent.ACTION_PICK);
			openAlbumIntent.setType(IMAGE_UNSPECIFIED);
			m_activity.startActivityForResult(openAlbumIntent, PHOTOZOOM);
			Log.e(TAG, "---------------java openPhoto\ufffd\ufffd-1");
		}
		else
		{
			Log.e(TAG, "---------------java openPhoto\ufffd\ufffd1");
			result = true;
		}
		return result;
	}

	/** 打开相机拍照
	 */
	public static boolean openCamera() {
		boolean result = false;
		picFullPath = "";
		picResult = false;
		
		// 权限处理
		if (getRequest(m_activity)) {
			
			// A millisecond timestamp gives each capture its own name, in the form
			// photo_<millis>.jpg.
			picName = "photo_" + System.currentTimeMillis() + ".jpg";

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				// 为拍摄的图片指定路径
				String absolutePath = new File(picPath + picName).getAbsolutePath();
				Log.e(TAG, "openCamera absolutePath is " + absolutePath);
				ContentValues contentValues = new ContentValues(1);
				contentValues.put(MediaStore.Images.Media.MIME_TYPE,
						"image/jpeg");
				// The DATA column carries the absolute path, so the camera writes to picPath +
				// picName, the same path processResult later reports.
				contentValues.put(MediaStore.Images.Media.DATA, absolutePath);
				imgUri = m_context.getContentResolver().insert(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI, // 获取文件URI路径
						contentValues); // 写入

				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE); // 启动MediaStore获取图片
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
				// If the insert returned null, the camera still launches without EXTRA_OUTPUT, and
				// processResult then rejects the result because imgUri is null.
				if (imgUri != null) {
					intent.putExtra(MediaStore.EXTRA_OUTPUT, imgUri); // 必须指明图片URI，这样照相应用不会返回缩略图
					intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);// 指定录像质量，0：最低质量  1：最高质量
					Log.e(TAG, "openCamera imgUri is " + imgUri);
				}
				else
				{
					Log.e(TAG, "openCamera imgUri is null");
				}
				m_activity.startActivityForResult(intent,
						PHOTOGRAPH);

			} else {
				// 调用系统相机
				Intent intent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE); // 启动MediaStore获取图片
				// Below API 24 a plain file URI can be passed to the camera directly.
				imgUri = Uri.fromFile(new File(picPath + picName));
				intent.putExtra(MediaStore.EXTRA_OUTPUT, imgUri);
				m_activity.startActivityForResult(intent,
						PHOTOGRAPH);
			}
			Log.e(TAG, "---------------java openCamera\ufffd\ufffd-1");
			
		} else {
			Log.e(TAG, "---------------java openCamera\ufffd\ufffd1");
			result = true;
		}
		return result;
	}

	/**
	 * Returns whether a usable image path was obtained. Cancellation, a missing output URI, or a
	 * pick with no data or no matching row all give false. Any other request code skips both
	 * branches and returns true, leaving picFullPath unchanged.
	 */
	private static boolean processResult(int requestCode, int resultCode, Intent data) {
		boolean result = true;
		
		// 0 resultCode is RESULT_CANCELED, -1 is RESULT_OK
		Log.e(TAG, "onActivityResult:" + requestCode + "," + resultCode);
		if (resultCode == Activity.RESULT_CANCELED) {
			return false;
		}

		if (requestCode == PHOTOGRAPH) {

			if (imgUri == null) {
				Log.e(TAG, "PHOTOHRAPH imgUri is null");
				return false;
			}
			// The path is rebuilt from the stored directory and name rather than read from the
			// returned intent, because with EXTRA_OUTPUT the camera writes to the given target.
			picFullPath = picPath + picName;
			Log.e(TAG, "\ufffd\ufffd\u01ac\ufffd\ufffd\u05b7\ufffd\ufffd" + picFullPath);
		}
		
		if (requestCode == PHOTOZOOM) {
			if ( data == null ) {
				Log.e(TAG, "data is null");
				return false;
			}
			
			if ( data.getData() == null ) {
				Log.e(TAG, "data.getData() is null");
				return false;
			}
			
			// The picked content URI is queried for its DATA column to turn it into a file-system
			// path.
			imgUri = data.getData();
			// 查询选择图片
			String[] filePathColumn = { MediaStore.Images.Media.DATA };
			// 获取游标
			Cursor cursor = m_context.getContentResolver().query(imgUri,
					filePathColumn, null, null, null);
			if (cursor == null) {
				Log.e(TAG, "cursor is null");
				return false;
			}
			try {
				// 移动到游标开始的位置
				if (!cursor.moveToFirst()) {
					Log.e(TAG, "cursor is empty");
					return false;
				}
				// 根据列名获取索引值
				int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
				picFullPath = cursor.getString(columnIndex);
			} finally {
				// 关闭游标
				cursor.close();
			}
			Log.e(TAG, "\u037c\u01ac\ufffd\ufffd\u05b7\ufffd\ufffd" + picFullPath);
		}
		
		return result;
	}
	
	/**
	 * picResult is overwritten on every forwarded result, including unrelated request codes, which
	 * come back from processResult as true.
	 */
	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		picResult = processResult(requestCode, resultCode, data);
	}

	/**
	 * Returns true when all permissions are already held, or when the OS is below API 23, where
	 * permissions are granted at install. Otherwise it opens the runtime permission dialog with
	 * request code 1 and returns false without waiting for the answer.
	 */
	private static boolean getRequest(Activity activity)
	{
		boolean result = false;
		// Android 6.0 权限申请
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) { //检测当前版本
			result = true;
			return result;
		}
		permissionsList.clear();
		for (String permission : permissionsArray) {
			if (ContextCompat.checkSelfPermission(activity,
					permission) != PackageManager.PERMISSION_GRANTED) {  // 未授予的权限加入申请列表
				if (!permissionsList.contains(permission)) {
					permissionsList.add(permission);
				}
			}
		}

		if (!permissionsList.isEmpty()) {
			ActivityCompat.requestPermissions(activity, permissionsList.toArray(
					new String[permissionsList.size()]),
					REQUEST_CODE_ASK_PERMISSIONS);
		} else {
			result = true;
		}

		return result;
	}
	
}
