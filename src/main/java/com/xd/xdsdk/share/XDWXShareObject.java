/*
 * Holds one WeChat share as plain fields with getters and setters and no checks; XDWXShare.share
 * reads it. Which payload field counts follows type, as WeChatTest fills them: text for 0,
 * imageData for 1, musicUrl for 2, videoUrl for 3 and webPageUrl for 4. Title, description and
 * scene go with every kind. A thumbnail comes either as a Bitmap in thumbData or as a file in
 * thumbPath.
 */
package com.xd.xdsdk.share;

import android.graphics.Bitmap;

/**
 * What XDWXShare sends to WeChat. Type: 0 text, 1 image, 2 music, 3 video, 4 web page; scene is
 * WeChat's (session, timeline or favourite).
 */
public class XDWXShareObject {
	private int type;
	private String text;
	private String title;
	private String description;
	/**
	 * Copied into SendMessageToWX.Req.scene; the tests use WXSceneSession, WXSceneTimeline and
	 * WXSceneFavorite.
	 */
	private int scene;
	private byte[] imageData;
	private String imagePath;
	/**
	 * Sent as encoded bytes in the message's thumbData; with a Bitmap the tests see a PNG, whose
	 * first byte is 0x89.
	 */
	private Bitmap thumbData;
	/**
	 * Read from disk when the share runs; a missing file or one that can't be decoded ends in
	 * onWXShareFailed with the exception named in the message.
	 */
	private String thumbPath;
	private String musicUrl;
	private String videoUrl;
	private String webPageUrl;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getScene() {
		return scene;
	}

	public void setScene(int scene) {
		this.scene = scene;
	}

	public byte[] getImageData() {
		return imageData;
	}

	public void setImageData(byte[] imageData) {
		// The array itself is kept, not a copy, so later writes to it change what gets shared.
		this.imageData = imageData;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public Bitmap getThumbData() {
		return thumbData;
	}

	public void setThumbData(Bitmap thumbData) {
		this.thumbData = thumbData;
	}

	public String getThumbPath() {
		return thumbPath;
	}

	public void setThumbPath(String thumbPath) {
		this.thumbPath = thumbPath;
	}

	public String getMusicUrl() {
		return musicUrl;
	}

	public void setMusicUrl(String musicUrl) {
		this.musicUrl = musicUrl;
	}

	public String getVideoUrl() {
		return videoUrl;
	}

	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}

	public String getWebPageUrl() {
		return webPageUrl;
	}

	public void setWebPageUrl(String webPageUrl) {
		this.webPageUrl = webPageUrl;
	}
}
