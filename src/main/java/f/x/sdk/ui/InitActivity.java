/*
 * A splash activity that unpacks game resources from the APK assets into the game resource
 * directory before play. initGame runs the subclass's initSetting, then compares the version in
 * v.json and v2.json in assets with the copies in the resource directory. If an asset version is
 * newer, it checks free space, prepares the directory, loads the file list and copies entries one
 * at a time. Each entry runs on its own thread, and the shared fields fileIndex, copySize and
 * errorCount track the work. Otherwise it goes straight to enterUpdateActivity, which packs crash
 * logs and takes the wake lock.
 */
package f.x.sdk.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.TextView;
import android.widget.Toast;

import f.x.AppManager;
import f.x.R;
import f.x.api.CopyFileListener;
import f.x.tools.DBLog;
import f.x.tools.FileTools;
import f.x.tools.JsonTools;
import f.x.tools.ZipUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 初始化游戏对应的Activity 业务比较Simple一般不用重载那，我们这里是仅仅解压出游戏资源而已。
 */
public abstract class InitActivity extends BaseActivity {
	/**
	 * Filled once from the file list JSON. Its order matters: copyRes2SD treats an entry as a
	 * directory when the next entry starts with it plus "/".
	 */
	private ArrayList<String> assetsFilesList = new ArrayList<String>();
	/**
	 * Index of the entry being copied, advanced only after that entry finishes, so the name passed
	 * to copyRes2SD is always assetsFilesList.get(fileIndex).
	 */
	private int fileIndex = 0;
	/**
	 * Denominator of the progress percentage, set as a side effect of getResSizeInAssets before
	 * copying starts.
	 */
	long resSizeInAssets = 0;
	long copySize = 0;
	/**
	 * Counts failures over the whole run, not per file; the 16th failure restarts the app.
	 */
	int errorCount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_init);

		// Spins the loading view about its centre for 1 s, twice. onAnimationEnd starts the same
		// animation again, so the spinner keeps turning.
		RotateAnimation an = new RotateAnimation(0.0f, 360.0f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		an.setInterpolator(new LinearInterpolator());// 不停顿
		an.setRepeatCount(1);// 重复次数
		an.setFillAfter(true);// 动画执行完后是否停留在执行完的状态
		an.setDuration(1000L);// 执行时间
		an.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				findViewById(R.id.loading).startAnimation(animation);
			}
		});
		findViewById(R.id.loading).startAnimation(an);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The DB wake lock is held only while resumed; enterUpdateActivity takes the separate game
		// wake lock.
		AppManager.getAppManager().releaseDBWakeLock();
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppManager.getAppManager().acquireDBWakeLock();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppManager.getAppManager().releaseDBWakeLock();
	}

	@Override
	public void initGame() {
		// initSetting must come first, because every later step reads resource paths and file list
		// names from AppManager's settings.
		initSetting(false);
		initRes();
	}

	private void initRes() {
		// The booleans differ in meaning: getResVersionInAssets(true) and
		// getResVersionInSDCard(false) both read v.json. For example, asset v.json 3 against
		// directory v.json 2 starts a copy. A missing file counts as 0, so an asset missing its
		// version file never forces a copy.
		int smallVersionInAssets = getResVersionInAssets(true);
		int bigVersionInAssets = getResVersionInAssets(false);
		int smallVersionInSD = getResVersionInSDCard(false);
		int bigVersionInSD = getResVersionInSDCard(true);
		DBLog.e("getResVersionInAssets" + smallVersionInAssets + "+" + bigVersionInAssets
				+ "getResVersionInSDCard()" + smallVersionInSD + "+"
				+ bigVersionInSD);
		if (smallVersionInAssets > smallVersionInSD
				|| bigVersionInAssets > bigVersionInSD) {
			readyForCopy();
		} else {
			enterUpdateActivity();
		}
	}

	/**
	 * Returns true unless v2.json is present in assets.
	 */
	private Boolean isSmall() {
		boolean isSmall = true;
		String fileNameBig = "v2.json";
		if (FileTools.existsFileInAssets(getAssets(), fileNameBig)) {
			isSmall = false;
		}
		return isSmall;
	}

	/**
	 * 
	 * @return 如果在Assets目录中没有找到资源，请返回0，这样这个版本的安装包就不需要以后进行资源更新
	 */
	private int getResVersionInAssets(Boolean isSmall) {
		String fileName = "v.json";
		if (!isSmall) {
			fileName = "v2.json";
		}
		int resVersion = 0;
		// Returns 0 when the file is absent, has an empty version, or fails to read or parse.
		if (FileTools.existsFileInAssets(getAssets(), fileName)) {
			try {
				InputStream inputStream = getAssets().open(fileName);
				JSONObject versionfile = JsonTools.inputStream2Json(inputStream);
				if (versionfile != null) {
					String re = versionfile.getString("version");
					if (re != null && !"".equals(re)) {
						resVersion = Integer.parseInt(re);
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return resVersion;
		} else {
			return resVersion;
		}
	}
	
	@Deprecated
	private int getResVersionInAssets() {
		String realFileName = null;
		int resVersion = 0;
		String fileNameBig = "v2.json";
		String fileNameSmall = "v.json";
		// Prefers v2.json and falls back to v.json; with neither present, the result is 0.
		if (FileTools.existsFileInAssets(getAssets(), fileNameBig)) {
			realFileName = fileNameBig;
		} else if (FileTools.existsFileInAssets(getAssets(), fileNameSmall)) {
			realFileName = fileNameSmall;
		}

		if (realFileName != null) {
			try {
				InputStream inputStream = getAssets().open(realFileName);
				JSONObject versionfile = JsonTools.inputStream2Json(inputStream);
				if (versionfile != null) {
					String re = versionfile.getString("version");
					if (re != null && !"".equals(re)) {
						resVersion = Integer.parseInt(re);
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		return resVersion;
	}

	/**
	 * 
	 * @return 如果在Assets目录中没有找到资源，请返回0，这样这个版本的安装包就不需要以后进行资源更新
	 */
	private long getResSizeInAssets() {
		// Reads "size" from v2.json if present, else from v.json, and stores it in resSizeInAssets
		// for the progress display.
		String fileName = "v.json";
		if (FileTools.existsFileInAssets(getAssets(), "v2.json")) {
			fileName = "v2.json";
		}
		long resSize = 0;
		if (FileTools.existsFileInAssets(getAssets(), fileName)) {
			try {
				InputStream inputStream = getAssets().open(fileName);
				JSONObject versionfile = JsonTools.inputStream2Json(inputStream);
				if (versionfile != null) {
					String re = versionfile.getString("size");
					if (re != null && !"".equals(re)) {
						resSize = Long.parseLong(re);
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		resSizeInAssets = resSize;
		return resSizeInAssets;
	}

	/**
	 * 将assests中的资源解压到SD卡
	 */
	private void readyForCopy() {
		// Runs when assets hold v.json or v2.json; initRes calls it only when one of them is newer.
		String fileName = "v.json";
		// True whenever assets hold v.json or v2.json, since isSmall() is false exactly when
		// v2.json exists.
		if (FileTools.existsFileInAssets(getAssets(), fileName) || !isSmall()) {
			// Converts bytes to whole megabytes by truncation, so 52428800 becomes 50. The dialog
			// reports the difference from getAvailableSize.
			int svSize = (int) (getResSizeInAssets() / 1024 / 1024);
			if (svSize > FileTools.getAvailableSize()) {
				showDiskSpaceNotEnough(svSize - FileTools.getAvailableSize());
			} else {
				// File names are appended straight onto the resource directory, so this path
				// string must end with a separator.
				String path = AppManager.getAppManager().getSettingInfo()
						.getGameResDir();
				String nomedia = AppManager.getAppManager().getSettingInfo()
						.getGameResDir() + ".nomedia";
				File nomediaF = new File(nomedia);
				File re = new File(path);
				if (!re.exists()) {
					re.mkdirs();
				}
				// A failed .nomedia creation is only logged; copying still goes ahead.
				if (!nomediaF.exists()) {
					try {
						nomediaF.createNewFile();
					} catch (IOException e) {
						DBLog.e("创建nomediaFile失败");
					}
				}
				// Copying starts asynchronously from here; this method returns at once.
				getAssetsFilesListMain();
			}
		}
	}

	private int getResVersionInSDCard(boolean isBig) {
		String fileName;
		// true selects v2.json, false v.json, both under the resource directory; missing or
		// unreadable files give 0.
		if (isBig) {
			fileName = "v2.json";
		} else {
			fileName = "v.json";
		}
		fileName = AppManager.getAppManager().getSettingInfo().getGameResDir()
				+ fileName;
		File sdCardFile = new File(fileName);
		int resVersion = 0;
		if (sdCardFile.exists()) {
			try {
				InputStream inputStream = new FileInputStream(sdCardFile);
				JSONObject versionfile = JsonTools.inputStream2Json(inputStream);
				if (versionfile != null) {
					String re = versionfile.getString("version");
					if (re != null && !"".equals(re)) {
						resVersion = Integer.parseInt(re);
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		return resVersion;
	}

	/**
	 * 解压资源到SD卡,这里存在多个小文件,要做递归处理
	 */
	private void copyRes2SD(final String fileName) {
		// Each call starts a new thread, which starts the next copyRes2SD when its entry is done.
		// The result is a chain that handles one entry at a time and ends in finishCopyCallBack
		// once fileIndex reaches the list size.
		new Thread() {
			public void run() {
				AssetManager asset = getAssets();
				final String filePathInSD = AppManager.getAppManager()
						.getSettingInfo().getGameResDir() + fileName;
				// 下一项以当前项为前缀时，当前项是目录
				if ((fileIndex + 1) < assetsFilesList.size()
						&& assetsFilesList.get(fileIndex + 1).startsWith(
							assetsFilesList.get(fileIndex) + "/")) {
					// The list must place each directory directly before its contents, for example
					// "ui" then "ui/a.png". "img" followed by "img2.png" is a file, not a directory.
					File re = new File(filePathInSD);
					if (!re.exists()) {
						// mkdir creates one level only, so the parent directory must come earlier
						// in the list.
						re.mkdir();
					}
					fileIndex++;
					if (fileIndex < assetsFilesList.size()) {
						DBLog.v("" + fileIndex);
						copyRes2SD(assetsFilesList.get(fileIndex));
					} else {
						finishCopyCallBack();
					}
				} else {
					// An entry that opens as an asset file is copied; anything else is treated as
					// an empty directory.
					if (FileTools.existsFileInAssets(asset, fileName)) {
						try {
							// An IOException here is only printed; the next entry is started only
							// from the listener's onFinish or onError.
							FileTools.copyFile(asset.open(fileName),
									filePathInSD,
									new CopyFileListener<String>() {

										public void update(
												final long copiedSize,
												String param) {
											// The percent is the share of all resources copied so
											// far: copySize 5 MB against a 50 MB total shows 10%,
											// and anything above 99 shows as 100. A total of 0
											// gives Infinity, which shows 100.
											copySize += copiedSize;
											runOnUiThread(new Runnable() {

												@Override
												public void run() {
													TextView textView = findViewById(R.id.textView2);
													if (textView != null) {
														DBLog.e("resSizeInAssets:"
																+ resSizeInAssets);
														DBLog.e("copyedSize"
																+ copiedSize);
														double percent = (copySize * 100.0)
																/ resSizeInAssets;
														DBLog.e(""
																+ percent);
														if (percent > 99) {
															percent = 100;
														}
														textView.setText(getResources()
																.getString(
																		R.string.unzipRes)
																+ (int) percent
																+ "%");
													}
												}
											});
										}

										public void onFinish(String param) {
											DBLog.e("" + param);
											DBLog.e("" + fileIndex);
											// Runs on whatever thread copyFile reports from, then
											// hands the next entry to a fresh thread.
											fileIndex++;
											if (fileIndex < assetsFilesList
													.size()) {
												copyRes2SD(assetsFilesList
														.get(fileIndex));
											} else {
												finishCopyCallBack();
											}
										}

										public void onError(String param) {
											// The same entry is retried while errorCount is at
											// most 15. At 16, a toast shows, the launch intent
											// starts with CLEAR_TOP and the process is terminated.
											errorCount++;
											runOnUiThread(new Runnable() {
												public void run() {
													if (errorCount > 15) {
														Toast.makeText(
																getApplicationContext(),
																"初始化失败请重启游戏！",
																Toast.LENGTH_SHORT)
																.show();
														Intent i = getBaseContext()
																.getPackageManager()
																.getLaunchIntentForPackage(
																		getBaseContext()
																				.getPackageName());
														i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
														startActivity(i);
														Cocos2dxHelper
																.terminateProcess();
													} else {
														Toast.makeText(
																getApplicationContext(),
																"初始化失败（+"
																		+ errorCount
																		+ "次），正在重新尝试。请稍后...",
																Toast.LENGTH_SHORT)
																.show();
													}
												}
											});

											// Decided on the callback's thread, apart from the
											// posted toast, so the retry starts without waiting
											// for the UI.
											if (errorCount <= 15) {
												copyRes2SD(assetsFilesList
														.get(fileIndex));
											}
										}

										public void onCreate(int all,
												String param) {
										}
									});
						} catch (IOException e) {
							e.printStackTrace();
						}
					} else {
						// For example, an empty folder entry that has no file in assets still gets
						// created in the resource directory.
						DBLog.e(" a empty dir");
						File re = new File(filePathInSD);
						if (!re.exists()) {
							re.mkdir();
						}
						fileIndex++;
						if (fileIndex < assetsFilesList.size()) {
							DBLog.e("" + fileIndex);
							copyRes2SD(assetsFilesList.get(fileIndex));
						} else {
							finishCopyCallBack();
						}
					}
				}
			}

		}.start();
	}

	private void finishCopyCallBack() {
		finishCopyProgress();
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				TextView textView = findViewById(R.id.textView2);
				if (textView != null) {
					// Shows 100% whatever the last computed percentage was.
					textView.setText(getResources().getString(R.string.unzipRes)
							+ "100%");
				}
			}
		});
		// Called on a copy thread here, but on the calling thread when initRes finds nothing to
		// copy.
		enterUpdateActivity();
	}

	public void enterUpdateActivity() {
		// The boolean result of checkIsCrashed is ignored.
		checkIsCrashed();
		AppManager.getAppManager().acquireWakeLock();
	}

	private void showDiskSpaceNotEnough(double lackFree) {
		String msg = "存储设备空间不足（SD卡内存不足，请在SD卡中为游戏预留足够的资源空间。）本次安装大约还需要%1$s M磁盘空间！";
		// lackFree is a double shown through %s, so a shortfall of 12 appears as "12.0".
		msg = String.format(msg, lackFree);
		confirm(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Retry re-runs the whole version comparison, including the space check.
				initRes();
			}
		}, new endGameOnClickListener(),
				"提示", msg,
				"重试",
				"退出");
	}

	/**
	 * 获得要解压的资源列表
	 */
	private void getAssetsFilesListMain() {
		// Reads the list off the UI thread, then posts the first copy to the UI thread, and that
		// copy starts its own thread.
		new Thread() {
			@Override
			public void run() {
				try {
					InputStream fl = getAssets().open(
							AppManager.getAppManager().getSettingInfo()
									.getFileListName());
					JSONObject re = JsonTools.inputStream2Json(fl);
					if (re != null) {
						try {
							// The array inside the JSON is looked up by a member name from
							// settings, and each string becomes one entry.
							JSONArray jsonArray = re
									.getJSONArray(AppManager
											.getAppManager()
											.getSettingInfo()
											.getFileListNameMember());
							int size = jsonArray.length();
							for (int i = 0; i < size; i++) {
								DBLog.v(Integer.toString(i));
								assetsFilesList.add(jsonArray.getString(i));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				runOnUiThread(new Runnable() {
					public void run() {
						copyRes2SD(assetsFilesList.get(fileIndex));
					}
				});
			}
		}.start();
	}

	abstract public void initSetting(boolean isDebugEnv);

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Back and menu are consumed so unpacking cannot be left partway.
		case KeyEvent.KEYCODE_BACK:
		case KeyEvent.KEYCODE_MENU:
			return true;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}

	public boolean checkIsCrashed() {
		boolean unzipedSuc = false;
		SharedPreferences settings = getSharedPreferences("Cocos2dxPrefsFile",
				Context.MODE_PRIVATE);
		String isGameCrash = settings.getString("crash", "");
		String logDirName = AppManager.getAppManager().getSettingInfo()
				.getLogDirName();
		String logDirPath = AppManager.getAppManager().getSettingInfo()
				.getGameDir()
				+ logDirName + File.separatorChar;
		// Requires the "crash" preference in Cocos2dxPrefsFile to equal "1" and a .dmp file in the
		// log directory; the flag is not cleared here.
		if ((isGameCrash != null && "1".equals(isGameCrash) && checkHasDmp(logDirPath))) {
			try {
				ArrayList<File> fileList = FileTools.refreshFileList(logDirPath);
				String logZipName = AppManager.getAppManager()
						.getSettingInfo().getLogZipName();
				String zipFile = AppManager.getAppManager().getSettingInfo()
						.getGameDir()
						+ logZipName;
				// All files listed in the log directory go into one zip under the game directory.
				// An exception here skips the deletion below.
				ZipUtils.zipFiles(fileList, new File(zipFile));
				DBLog.e("zipFile" + zipFile);
				File file = new File(logDirPath);
				if (file.exists()) {
					FileTools.delete(file);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return unzipedSuc;
	}

	public boolean checkHasDmp(String filePath) {
		boolean hasDmp = false;
		// Returns true if any listed file's name ends in ".dmp"; a null list gives false.
		ArrayList<File> fileList = FileTools.refreshFileList(filePath);
		if (fileList != null) {
			for (int i = 0; i < fileList.size(); i++) {
				File dirlogdump = fileList.get(i);
				// Takes the last "/"-separated segment of the name before the suffix test.
				String filePathSplit[] = dirlogdump.getName().split("/");
				int index = filePathSplit.length - 1;
				String selfLogFile = filePathSplit[index];
				if (selfLogFile.endsWith(".dmp")) {
					hasDmp = true;
					DBLog.e(selfLogFile);
				}
			}
		}
		return hasDmp;
	}

}
