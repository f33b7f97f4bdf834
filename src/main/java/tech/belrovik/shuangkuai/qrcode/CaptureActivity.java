/*
 * Reads a QR code from the most recently modified image file in the photo folder and returns its
 * text to the caller. onCreate runs newestImage, then decode, sets the result and finishes at
 * once, so the activity shows no screen of its own.
 */
package tech.belrovik.shuangkuai.qrcode;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.File;
import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;

import tech.belrovik.tools.StaticInformation;

/**
 * 二维码扫描。The camera is a device that cannot be had here, so its frame is the newest image in
 * the photo folder (StaticInformation.image_absPath). Answers RESULT_OK with the code's text in
 * the "result" extra, or RESULT_CANCELED when there is no image or no code in it.
 */
public class CaptureActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// decode passes on the null from newestImage, so an empty or missing folder ends as
		// RESULT_CANCELED.
		String text = decode(newestImage());
		if (text == null) {
			setResult(RESULT_CANCELED);
		} else {
			Intent data = new Intent();
			data.putExtra("result", text);
			setResult(RESULT_OK, data);
		}
		finish();
	}

	/** 照片目录中最新的图片，没有则为 null */
	private static File newestImage() {
		// listFiles gives null when the folder is missing or unreadable, and the check below
		// treats that like an empty folder.
		File[] files = new File(StaticInformation.image_absPath).listFiles();
		File newest = null;
		if (files != null) {
			for (File file : files) {
				// Only regular files with an image extension count. Because the comparison is
				// strictly greater, the file met first is kept when two share a time.
				if (file.isFile() && isImage(file.getName())
						&& (newest == null || file.lastModified() > newest.lastModified())) {
					newest = file;
				}
			}
		}
		return newest;
	}

	private static boolean isImage(String name) {
		// Locale.US lowercases the same way on every device, so "PHOTO.JPG" matches ".jpg".
		String lower = name.toLowerCase(Locale.US);
		return lower.endsWith(".jpg") || lower.endsWith(".jpeg") || lower.endsWith(".png")
				|| lower.endsWith(".bmp") || lower.endsWith(".webp");
	}

	/** 解码图片中的二维码，失败返回 null */
	private static String decode(File image) {
		if (image == null) {
			return null;
		}
		Bitmap bitmap = BitmapFactory.decodeFile(image.getAbsolutePath());
		if (bitmap == null) {
			return null;
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		// The pixels are already copied out, so the bitmap's memory can be freed before decoding.
		bitmap.recycle();
		Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
		// TRY_HARDER lets the reader spend more time searching the image. CHARACTER_SET reads the
		// code's bytes as UTF-8.
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
		try {
			return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
					new RGBLuminanceSource(width, height, pixels))), hints).getText();
		} catch (ReaderException e) {
			return null;
		}
	}
}
