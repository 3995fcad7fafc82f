/*
 * Static file helpers: external storage state and free space, checks in assets, a stream copy that
 * reports progress through a CopyFileListener, and recursive listing and deletion.
 */
package f.x.tools;

import android.content.res.AssetManager;
import android.os.Environment;
import android.os.StatFs;

import f.x.api.CopyFileListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * 文件工具
 */
public class FileTools {

	/**
	 * 外部存储状态：1 可读写，2 只读，0 不可用
	 */
	public static int getExternalStorageState() {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			return 1;
		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			return 2;
		}
		return 0;
	}

	public static String getExternalStorageDirectory() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	/**
	 * assets 中是否有这个文件（目录不算）
	 */
	public static boolean existsFileInAssets(AssetManager assets, String fileName) {
		try {
			// Opening a directory or a missing name throws IOException, so both give false; the
			// stream is closed at once.
			assets.open(fileName).close();
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * 把输入流写到 path，每写一块用这块的字节数调用 update，写完调用 onFinish，失败调用 onError
	 */
	public static void copyFile(InputStream in, String path, CopyFileListener<String> listener) {
		FileOutputStream out = null;
		try {
			// available() counts only the bytes readable without blocking, so the total given to
			// onCreate can be below the real size, or 0.
			listener.onCreate(in.available(), path);
			out = new FileOutputStream(path);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
				// Called once per chunk of at most 8192 bytes; for 20000 bytes read in full
				// chunks, it gets 8192, 8192 and 3616.
				listener.update(len, path);
			}
			// Closing before onFinish makes sure the data is written when the listener sees the
			// file, and the null keeps finally from closing it twice.
			out.close();
			out = null;
			listener.onFinish(path);
		} catch (IOException e) {
			e.printStackTrace();
			// Any IOException, including one from opening the target path, ends in onError; the
			// input stream is closed either way.
			listener.onError(path);
		} finally {
			try {
				in.close();
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 外部存储的可用空间，单位 MB
	 */
	public static int getAvailableSize() {
		StatFs stat = new StatFs(getExternalStorageDirectory());
		// Counts whole megabytes, rounded down: 3,670,016 bytes (3.5 MB) gives 3.
		return (int) (stat.getAvailableBytes() / 1024 / 1024);
	}

	/**
	 * 目录下所有的文件（含子目录中的），目录不存在时为 null
	 */
	public static ArrayList<File> refreshFileList(String dir) {
		File root = new File(dir);
		if (!root.isDirectory()) {
			// Returning null, not an empty list, separates a missing directory from an empty one.
			return null;
		}
		ArrayList<File> list = new ArrayList<File>();
		addFiles(root, list);
		return list;
	}

	private static void addFiles(File dir, ArrayList<File> list) {
		// listFiles gives null for a directory that cannot be read, and that directory is skipped.
		File[] files = dir.listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.isDirectory()) {
					addFiles(file, list);
				} else {
					list.add(file);
				}
			}
		}
	}

	/**
	 * 删除文件，或目录及其中的一切
	 */
	public static void delete(File file) {
		// Children go first because a directory can only be deleted once it is empty; a plain file
		// gives null here and is deleted directly.
		File[] files = file.listFiles();
		if (files != null) {
			for (File child : files) {
				delete(child);
			}
		}
		file.delete();
	}
}
