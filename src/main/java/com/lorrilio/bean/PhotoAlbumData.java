/*
 * Serializable album record: name, count as a string, an int bitmap, a path, and bitList, which
 * starts empty rather than null.
 */
package com.lorrilio.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PhotoAlbumData implements Serializable {
	private static final long serialVersionUID = 2473114181083264274L;
	/* 相册名字 */
	public String name;
	/* 图片数量 */
	public String count;
	/* 绑定图片的IMG */
	public int bitmap;
	/** 路径 */
	public String path;
	/* 图片集 */
	public List<PhotoData> bitList = new ArrayList<PhotoData>();
}
