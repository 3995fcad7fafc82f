/*
 * Immutable description of one file part in a multipart/form-data upload: the file, the form field
 * name, the file name to report and its content type.
 */
package f.x.pojo;

import java.io.File;

/**
 * multipart/form-data 上传的文件部分
 */
public class FormFile {

	private final String fileName;
	private final File file;
	private final String parameterName;
	private final String contentType;

	public FormFile(String fileName, File file, String parameterName, String contentType) {
		this.fileName = fileName;
		this.file = file;
		this.parameterName = parameterName;
		this.contentType = contentType;
	}

	public String getFileName() {
		return fileName;
	}

	public File getFile() {
		return file;
	}

	public String getParameterName() {
		return parameterName;
	}

	public String getContentType() {
		return contentType;
	}
}
