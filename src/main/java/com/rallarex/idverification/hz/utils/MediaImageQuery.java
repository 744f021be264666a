/*
 * Reads JPEG entries from the device's external image store through the ContentResolver of the
 * given Context. Two methods turn rows into Idcard objects that carry only a file path, newest
 * first, with small files skipped. queryAlbums groups the same images by bucket name into
 * AlbumModel entries with counts. Each method closes its cursor and returns an empty list rather
 * than null.
 */
package com.rallarex.idverification.hz.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.rallarex.idverification.hz.greendao.entity.Idcard;
import com.rallarex.idverification.hz.model.AlbumModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MediaImageQuery {
	private ContentResolver resolver;
	public MediaImageQuery(Context context) {
		resolver = context.getContentResolver();
	}

	/**
	 * Rows are sorted ascending by DATE_ADDED and read from last to first, so the newest come
	 * first. Only images over 10 KB (10240 bytes) are kept, and each file path is stored in the
	 * Idcard's thumbnailPath. The list is empty, never null, when there are no rows or the cursor is null.
	 */
	public List<Idcard> queryAllImages() {
		Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] {
				MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_ADDED, MediaStore.Images.Media.SIZE }, "mime_type=?", new String[] {
				"image/jpeg" }, MediaStore.Images.Media.DATE_ADDED);
		List<Idcard> datas = null;
		if (cursor != null && cursor.moveToNext()) {
			datas = new ArrayList<Idcard>();
			cursor.moveToLast();
			do {
				long imgSize = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.SIZE));
				if (imgSize > 10 * 1024) {// 拍照至少大于10k bytes
					Idcard data = new Idcard();
					data.setThumbnailPath(cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA)));
					datas.add(data);
				}
			} while (cursor.moveToPrevious());
		} else {
			datas = new ArrayList<Idcard>();
		}
		if (cursor != null) cursor.close();

		return datas;
	}

	/**
	 * Same backward walk as queryAllImages, but limited to one bucket and to files over 100 KB
	 * (102400 bytes) instead of 10 KB.
	 */
	public List<Idcard> queryImagesInBucket(String buckName) {
		Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] {
				MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATA,
				MediaStore.Images.Media.DATE_ADDED, MediaStore.Images.Media.SIZE }, MediaStore.Images.Media.BUCKET_DISPLAY_NAME
				+ " =? and mime_type=?", new String[] { buckName, "image/jpeg" }, MediaStore.Images.Media.DATE_ADDED);

		List<Idcard> datas = null;
		if (cursor != null && cursor.moveToNext()) {
			datas = new ArrayList<Idcard>();
			cursor.moveToLast();
			do {
				String buckDispName = cursor
						.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
				long imgSize = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.SIZE));
				// The bucket name is compared again on each row, so a null buckName adds nothing
				// to the list.
				if (buckName != null && buckName.equals(buckDispName)) {
					if (imgSize > 100 * 1024) {// 拍照至少大于100k bytes
						Idcard data = new Idcard();
						data.setThumbnailPath(cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA)));
						datas.add(data);
					}
				}
			} while (cursor.moveToPrevious());
		} else {
			datas = new ArrayList<Idcard>();
		}
		if (cursor != null) cursor.close();
		return datas;
	}

	/**
	 * The first entry is an "all images" album counting every JPEG of at least 100 KB. Each bucket
	 * then gets one entry, in the order its first qualifying image is met walking backwards, with
	 * that image's path as its cover.
	 */
	public List<AlbumModel> queryAlbums() {
		List<AlbumModel> datas = new ArrayList<AlbumModel>();
		Map<String, AlbumModel> buckList = new HashMap<String, AlbumModel>();
		Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Images.Media.DATA,
				MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.SIZE }, "mime_type=?", new String[] { "image/jpeg" },
				null);
		// No sort order is passed, so the last row is whatever the provider's default order puts
		// last.
		if (cursor != null && cursor.moveToNext()) {
			cursor.moveToLast();
			// Starts at count 0 and grows per qualifying image; its cover is taken before any size
			// check, so it may be a file under 100 KB.
			AlbumModel allImgAlbum = new AlbumModel("所有图片", 0, cursor.getString(cursor
					.getColumnIndex(MediaStore.Images.Media.DATA)), true);
			datas.add(allImgAlbum);
			do {
				// This threshold is inclusive (>=), while queryImagesInBucket uses a strict >.
				int imgSize = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media.SIZE));
				if (imgSize >= 100 * 1024) {// 拍照至少大于100k bytes
					allImgAlbum.increaseCount();
					String buck = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
					// The map keeps one AlbumModel per bucket name, so later images of a bucket
					// increase the same object already in datas.
					if (buckList.keySet().contains(buck)) {
						buckList.get(buck).increaseCount();
					} else {
						AlbumModel album = new AlbumModel(buck, 1, cursor.getString(cursor
								.getColumnIndex(MediaStore.Images.Media.DATA)));
						buckList.put(buck, album);
						datas.add(album);
					}
				}
			} while (cursor.moveToPrevious());
		} else {
			// With no rows the result is empty, without even the all-images album.
			datas = new ArrayList<AlbumModel>();
		}
		if (cursor != null) cursor.close();
		return datas;
	}

}
