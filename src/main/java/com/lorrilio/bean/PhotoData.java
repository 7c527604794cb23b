/*
 * Serializable record of one image: an int ID, a selection flag, a path and an int orientation,
 * filled by four constructors that each set a different subset.
 */
package com.lorrilio.bean;

import java.io.Serializable;

/**
 * 读取的图片ID
 */
public class PhotoData implements Serializable {

	private static final long serialVersionUID = 8682674788506891598L;
	/* 图片ID */
	public int photoID;
	/* 是否位选中 */
	public boolean select;
	/* 图片路径 */
	public String path;
	/* 原图旋转角度 */
	public int orientation;

	public PhotoData(int photoID) {
		this.photoID = photoID;
		select = false;
	}

	public PhotoData(int photoID, boolean select) {
		this.photoID = photoID;
		this.select = select;
	}

	public PhotoData(int photoID, String path) {
		this.photoID = photoID;
		this.path = path;
	}

	/**
	 * Fields a constructor leaves unset keep their defaults: select false, path null, orientation
	 * 0.
	 */
	public PhotoData(int photoID, String path, int orientation) {
		this.photoID = photoID;
		this.path = path;
		this.orientation = orientation;
	}

}
