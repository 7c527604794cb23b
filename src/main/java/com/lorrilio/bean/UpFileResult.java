/*
 * Holds the uploaded-file results as a list of entries, each with the URL of one stored file.
 */
package com.lorrilio.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 上传文件结果
 */
public class UpFileResult {

	public ArrayList<FileUrl> info;

	public static class FileUrl implements Serializable {
		private static final long serialVersionUID = 1L;
		public String url;
	}
}
