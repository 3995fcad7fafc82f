/*
 * Holds the game's directory names, file names and server addresses, and builds absolute directory
 * paths from them. Each path getter ends with a separator, so callers append a file name directly.
 * Setters change the names in place on the one instance held by AppManager.
 */
package f.x.pojo;

import android.os.Build;

import f.x.tools.FileTools;

import java.io.File;

/**
 * 游戏的设置：目录、文件名和服务器地址。目录都以分隔符结尾，调用者直接拼接文件名
 */
public class SettingInfo {

	private String gameDocName = "game";
	private String gameResDirName = "Resource";
	private String gameLibDirName = "lib";
	/**
	 * The .so and log file names start empty and are only meaningful after their setters run.
	 */
	private String soFileName = "";
	private String soLibName = "";
	private String logFileName = "";
	private String logDirName = "log";
	private String logZipName = "log.zip";
	private String upLoadFileUrl = "";
	/** assets 中要解压的资源列表文件，以及列表在其中的 JSON 数组名 */
	private String fileListName = "filelist.json";
	private String fileListNameMember = "files";
	/** createSid 放登录地址用的键名 */
	private String loginActionField = "login_url";
	private String controlHostUrl = "http://control.example";
	private String controlLoginLogAPI = "/log/login";

	/** 外部存储 + 游戏目录名 + 分隔符 */
	public String getGameDir() {
		// With external storage at /sdcard and the default name, this gives "/sdcard/game/".
		return FileTools.getExternalStorageDirectory() + File.separatorChar + gameDocName + File.separatorChar;
	}

	public String getGameResDir() {
		// Builds on getGameDir, so with the defaults this is "/sdcard/game/Resource/", and a
		// changed game directory name moves it too.
		return getGameDir() + gameResDirName + File.separatorChar;
	}

	public String getGameLibDir() {
		return getGameDir() + gameLibDirName + File.separatorChar;
	}

	/**
	 * Read live from the device build info, not stored here.
	 */
	public String getMODEL() {
		return Build.MODEL;
	}

	public void setGameDocName(String gameDocName) {
		this.gameDocName = gameDocName;
	}

	public void setGameResDirName(String gameResDirName) {
		this.gameResDirName = gameResDirName;
	}

	public void setSoFileName(String soFileName) {
		this.soFileName = soFileName;
	}

	public void setSoLibName(String soLibName) {
		this.soLibName = soLibName;
	}

	public String getLogFileName() {
		return logFileName;
	}

	public void setLogFileName(String logFileName) {
		this.logFileName = logFileName;
	}

	public String getLogDirName() {
		return logDirName;
	}

	public void setLogDirName(String logDirName) {
		this.logDirName = logDirName;
	}

	public String getLogZipName() {
		return logZipName;
	}

	public void setLogZipName(String logZipName) {
		this.logZipName = logZipName;
	}

	public String getUpLoadFileUrl() {
		return upLoadFileUrl;
	}

	public void setUpLoadFileUrl(String upLoadFileUrl) {
		this.upLoadFileUrl = upLoadFileUrl;
	}

	public String getFileListName() {
		return fileListName;
	}

	public String getFileListNameMember() {
		return fileListNameMember;
	}

	public String getLoginActionField() {
		return loginActionField;
	}

	public String getControlHostUrl() {
		return controlHostUrl;
	}

	public void setControlHostUrl(String controlHostUrl) {
		this.controlHostUrl = controlHostUrl;
	}

	public String getControlLoginLogAPI() {
		return controlLoginLogAPI;
	}

	public void setControlLoginLogAPI(String controlLoginLogAPI) {
		this.controlLoginLogAPI = controlLoginLogAPI;
	}
}
