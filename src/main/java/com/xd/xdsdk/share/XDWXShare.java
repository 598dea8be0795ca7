/*
 * Sends text, image, music, video or web-page content to WeChat through the Tencent open SDK.
 * share checks that XDCore is initialized, then starts a worker thread that picks a builder from
 * the share object's type code. Each builder fills a WXMediaMessage, adds an optional PNG
 * thumbnail, and wraps it in a SendMessageToWX.Req with a timestamped transaction id and the
 * caller's scene before passing it to WXAPIHelper's API. One static callback is shared by every
 * share call, and an IOException during building is reported through its failure method.
 */
package com.xd.xdsdk.share;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMusicObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXVideoObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.xd.sdklib.helper.api.WXAPIHelper;
import com.xd.xdsdk.XDCore;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;

public class XDWXShare {
	private static final String TAG = "XDWXShare";

	/**
	 * Implemented by the caller; fmsg receives the toString of the IOException that stopped the
	 * share.
	 */
	public interface XDWXShareCallback {
		void onWXShareSucceed();
		void onWXShareFailed(String fmsg);
	}

	/**
	 * Read when a failure happens, not when share is called, so replacing it also affects shares
	 * that are already in flight.
	 */
	private static XDWXShareCallback xdwxShareCallback = null;

	public static void setWXShareCallBack(XDWXShareCallback callBack) {
		xdwxShareCallback = callBack;
	}

	public static XDWXShareCallback getWXShareCallback() {
		return xdwxShareCallback;
	}

	/**
	 * Returns at once; the request is built and sent later on a new thread, so the caller cannot
	 * tell from this call whether anything was sent.
	 */
	public static void share(final XDWXShareObject wxShareContent) {
		// When the SDK is not initialized, nothing is sent and the callback is not called; only a
		// log line records it.
		if (!XDCore.isInited()) {
			Log.e(TAG, "SDK should be inited first");
			return;
		}

		// Reading a thumbnail file, decoding it and compressing it to PNG all happen here, off the
		// caller's thread.
		new Thread(new Runnable( ) {
			@Override
			public void run( ) {
				try {
					// A null share object does nothing, and no callback is called.
					if ( wxShareContent != null ) {
						// Type codes 0 to 4 map to text, image, music, video and web page; any
						// other code sends nothing and reports nothing.
						switch (wxShareContent.getType()) {
						case 0:
							shareText(wxShareContent);
							break;
						case 1:
							shareImage(wxShareContent);
							break;
						case 2:
							shareMusic(wxShareContent);
							break;
						case 3:
							shareVideo(wxShareContent);
							break;
						case 4:
							shareWeb(wxShareContent);
							break;
						default:
						}
					}
				} catch (IOException e) {
					// Only IOException, from reading, decoding or compressing a thumbnail, reaches
					// the failure callback. Other exceptions end the worker thread uncaught.
					e.printStackTrace();
					if ( xdwxShareCallback != null ) {
						xdwxShareCallback.onWXShareFailed(e.toString());
					}
				}
			}
		}).start();
	}
	/**
	 * 分享文本
	 */
	private static void shareText(XDWXShareObject wxShareContent) {
		WXTextObject textObj = new WXTextObject();
		textObj.text = wxShareContent.getText();

		// 用WXTextObject对象初始化一个WXMediaMessage对象
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = textObj;
		 msg.title = wxShareContent.getTitle();
		 msg.description = wxShareContent.getDescription();

		// 构造一个Req
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("text"); // transaction字段用于唯一标识一个请求
		req.message = msg;
		// The scene is copied unchanged from the share object; this class does not check it.
		req.scene = wxShareContent.getScene();
		// 调用api接口发送数据到微信
		WXAPIHelper.getWxApi().sendReq(req);
	}

	/**
	 * Image bytes take priority over an image path. The thumbnail follows the same rule: a
	 * caller-supplied Bitmap wins over a file path.
	 */
	private static void shareImage(XDWXShareObject wxShareContent)  throws IOException {
		WXImageObject imgObj = null;
		if ( wxShareContent.getImageData() != null ) {
			imgObj = new WXImageObject(wxShareContent.getImageData());
		} else if(wxShareContent.getImagePath() != null){
			imgObj = new WXImageObject();
			imgObj.setImagePath(wxShareContent.getImagePath());
		}

		byte[] thumb = null;
		if ( wxShareContent.getThumbData() != null ) {
			// false: the caller owns this Bitmap, so it must not be recycled here.
			thumb = bmpToByteArray(wxShareContent.getThumbData(), false);
		} else if(wxShareContent.getThumbPath() != null) {
			// true: this Bitmap is decoded from the file only for this call, so it can be freed
			// once compressed.
			thumb = bmpToByteArray(wxShareContent.getThumbPath(), true);
		}

		// With neither image bytes nor a path, nothing is sent and no callback fires.
		if ( imgObj != null )
			shareImage(imgObj, thumb, wxShareContent);
	}


	/**
	 * 分享图片
	 */
	private static void shareImage(WXImageObject imgObj, byte[] thumb, XDWXShareObject wxShareContent) {
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = imgObj;
		msg.title = wxShareContent.getTitle();
		msg.description =wxShareContent.getDescription();
		if ( thumb != null)
			msg.thumbData = thumb;
		// 构造一个Req
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("img"); // transaction字段用于唯一标识一个请求
		req.message = msg;
		req.scene = wxShareContent.getScene();
		// 调用api接口发送数据到微信
		WXAPIHelper.getWxApi().sendReq(req);
	}

	/**
	 * 分享音乐
	 */
	private static void shareMusic(XDWXShareObject wxShareContent) throws IOException {
		WXMusicObject musicObj = new WXMusicObject();
		musicObj.musicUrl = wxShareContent.getMusicUrl();

		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = musicObj;
		msg.title = wxShareContent.getTitle();
		msg.description = wxShareContent.getDescription();
		// Any IOException from building the thumbnail stops this method before sendReq, so a
		// failed thumbnail means no request at all.
		if ( wxShareContent.getThumbData() != null)
			msg.thumbData = bmpToByteArray(wxShareContent.getThumbData(), false);
		else if(wxShareContent.getThumbPath() != null)
			msg.thumbData = bmpToByteArray(wxShareContent.getThumbPath(), true);

		// 构造一个Req
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("music"); // transaction字段用于唯一标识一个请求
		req.message = msg;
		req.scene = wxShareContent.getScene();
		// 调用api接口发送数据到微信
		WXAPIHelper.getWxApi().sendReq(req);
	}

	/**
	 * 分享视频
	 */
	private static void shareVideo(XDWXShareObject wxShareContent) throws IOException {
		WXVideoObject videoObj = new WXVideoObject();
		videoObj.videoUrl = wxShareContent.getVideoUrl();

		WXMediaMessage msg = new WXMediaMessage(videoObj);
		msg.title = wxShareContent.getTitle();
		msg.description = wxShareContent.getDescription();
		if ( wxShareContent.getThumbData() != null)
			msg.thumbData = bmpToByteArray(wxShareContent.getThumbData(), false);
		else if(wxShareContent.getThumbPath() != null)
			msg.thumbData = bmpToByteArray(wxShareContent.getThumbPath(), true);

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("video");
		req.message = msg;
		req.scene = wxShareContent.getScene();
		// 调用api接口发送数据到微信
		WXAPIHelper.getWxApi().sendReq(req);
	}

	/**
	 * 分享链接
	 */
	private static void shareWeb(XDWXShareObject wxShareContent) throws IOException {
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = wxShareContent.getWebPageUrl();
		WXMediaMessage msg = new WXMediaMessage(webpage); // 使用WXWebpageObject的对象初始化一个WXMediaMessage对象
		msg.title = wxShareContent.getTitle();
		msg.description = wxShareContent.getDescription();

		if ( wxShareContent.getThumbData() != null)
			msg.thumbData = bmpToByteArray(wxShareContent.getThumbData(), false);
		else if(wxShareContent.getThumbPath() != null)
			msg.thumbData = bmpToByteArray(wxShareContent.getThumbPath(), true);

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("webpage");
		req.message = msg;
		req.scene = wxShareContent.getScene();
		// 调用api接口发送数据到微信
		WXAPIHelper.getWxApi().sendReq(req);
	}

	/**
	 * 构造一个用于请求的唯一标识
	 * 
	 * @param type
	 *            分享的消息类型 text文本;img图片;music音乐;video视频;webpage链接
	 */
	private static String buildTransaction(final String type) {
		// Appends the current millisecond count to the type, so "img" becomes "img" followed by
		// those digits; a null type gives the digits alone.
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}

	/**
	 * bitmap to byte array
	 */
	private static byte[] bmpToByteArray(String bmpPath, boolean needRecycle) throws IOException{
		// A missing file throws FileNotFoundException, an IOException, which reaches share's
		// failure callback.
		FileInputStream fStream = new FileInputStream(bmpPath);
		Bitmap bitmap = BitmapFactory.decodeStream(fStream);
		// The stream is closed before the result is checked, so it is released on both the success
		// and null paths.
		fStream.close();
		// decodeStream returns null for data it cannot decode; turning that into an IOException
		// routes it to the failure callback.
		if (bitmap == null) {
			throw new IOException("Not a decodable image: " + bmpPath);
		}
		return bmpToByteArray(bitmap, needRecycle);
	}

	private static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) throws IOException{
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		// PNG is lossless, so Android ignores the quality value of 100 for this format.
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		// Recycling happens only after compress, because the bytes must be copied out of the
		// Bitmap first.
		if (needRecycle) {
			bmp.recycle();
		}
		byte[] result = output.toByteArray();
		output.close();
		return result;
	}
}
