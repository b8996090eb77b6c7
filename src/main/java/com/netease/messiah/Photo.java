/*
 * Lets the user pick a photo from the camera or the gallery, crop it, shrink it to a size limit
 * and save it as a JPEG whose path and size are sent to native code. The constructor stores the
 * activity and the shared instance, then initPath creates the folders and enables the feature.
 * selectPhoto shows a dialog that starts the camera or the gallery. onActivityResult must be fed
 * the activity's results: a capture or a pick starts a crop into the cache file, and the crop
 * result is decoded, scaled, compressed, reported through OnGetPhotoPathCallback and cleaned up.
 */
package com.netease.messiah;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.util.Log;

import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class Photo
{
	public static Photo instance = null;
	public static Photo getInstance()
	{
		Log.d("Messiah Photo", "getInstance");
		if(null == instance)
			Log.d("Messiah Photo", "instance is null");
		return instance;
	}

	/**
	 * Each new object replaces the static instance; its hash becomes the camera request code, so
	 * results are matched only to the most recent object.
	 */
	public Photo(Activity activity)
	{
		m_activity = activity;
		instance = this;
		REQUEST_CAPTURE = Math.abs(this.hashCode());
		Log.d("Messiah Photo", String.format("Photo REQUEST_CAPTURE: %d", REQUEST_CAPTURE));
		
		if(android.os.Build.VERSION.SDK_INT >= 24 && m_activity.getApplicationInfo().targetSdkVersion >= 24)
		{
			this.detectFileUriExposure();//绕过FileUriExposureException
		}
	}

	public void detectFileUriExposure() {
		StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
		StrictMode.setVmPolicy(builder.build());
		builder.detectFileUriExposure();
	}

	public void initialize()
	{
		NativeRegisterClass();
	}

	/**
	 * Reads the static instance, so a Photo must be built first. If either folder cannot be
	 * created, m_enable stays false, the two files are never set, and selectPhoto reports an empty
	 * result.
	 */
	public static void initPath(String root_path)
	{
		instance.m_enable = true;
		instance.m_pick_root = root_path + "/LocalData/capture_img";
		Log.d("Messiah Photo", String.format("Photo m_pick_root: %s", instance.m_pick_root));
		File pick_root = new File(instance.m_pick_root);


		if(!pick_root.exists()) {
			pick_root.mkdirs();
			if(!pick_root.exists()) {
				instance.m_enable = false;
				Log.d("Messiah Photo", String.format("Fail to mkdirs: %s", pick_root.getPath()));
			}
		}
		if (!m_activity.getCacheDir().exists()) {
			m_activity.getCacheDir().mkdirs();
			if(!m_activity.getCacheDir().exists()) {
				instance.m_enable = false;
				Log.d("Messiah Photo", String.format("Fail to mkdirs: %s", m_activity.getCacheDir().getPath()));
			}
		}

		if(instance.m_enable) {
			instance.m_captureFile = new File(pick_root, "messiah_capture.jpg");
			instance.m_cropFile = new File(m_activity.getCacheDir(), "cropped");
		}
	}

	public void setMaxClipSize(int width, int height)
	{
		if(width > 0 && height > 0) {
			this.m_maxWidth = width;
			this.m_maxHeight = height;
		}
	}

	/**
	 * m_no rises on each call, so every selection saves to its own file, photo-2.jpg for the
	 * first. The square flag set here is read later, when the crop starts in onActivityResult.
	 */
	public void selectPhoto(boolean isSquare)
	{
		Log.d("Messiah Photo", String.format("Photo selectPhoto"));
		if(!m_enable) {
			// Tells native code at once, with an empty path and zero size, that no photo will
			// come.
			Photo.OnGetPhotoPathCallback("", 0, 0);
			return;
		}
		m_no += 1;
		m_asSquare = isSquare;
		AlertDialog.Builder builder = new AlertDialog.Builder(m_activity, R.style.MessiahAlertDialogStyle)
			.setTitle(R.string.messiah_pick_image)
			.setIcon(R.drawable.ic_launcher)
			.setCancelable(false)
			.setPositiveButton(R.string.messiah_pick_from_camera, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					if(!m_captureFile.exists())
						m_captureFile.getParentFile().mkdirs();
					Uri imageUri = Uri.fromFile(m_captureFile);
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
					Log.d("Messiah Photo", String.format("Photo messiah_pick_from_camera: %d", REQUEST_CAPTURE));
					m_activity.startActivityForResult(intent, REQUEST_CAPTURE);
				}
			})
			.setNeutralButton(R.string.messiah_pick_from_library, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					Log.d("Messiah Photo", String.format("Photo messiah_pick_from_library"));
					Crop.pickImage(m_activity);
				}
			})
			.setNegativeButton(R.string.messiah_cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) { }
			});

		m_activity.runOnUiThread(new Runnable() {
			public void run() {
				// Stale files are removed first, so the existence check on the capture file in
				// onActivityResult only passes for a new camera shot.
				if(m_cropFile.exists()) {
					m_cropFile.delete();
				}
				if(m_captureFile.exists()) {
					m_captureFile.delete();
				}
				AlertDialog alert = builder.create();
				alert.show();
			}
		});
	}

	static public native void NativeRegisterClass();
	public static native void OnGetPhotoPathCallback(String szPath, int width, int height);

	/**
	 * Returns a power of two, and 1 when either side already fits. For example, 4000x3000 with a
	 * 1024x1024 request gives halves of 2000 and 1500; 1 passes and becomes 2, then 750 < 1024
	 * stops the loop, so 2 is returned and the image decodes at 2000x1500.
	 */
	private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
	    final int realHeight = options.outHeight;
	    final int realWidth = options.outWidth;
	    int inSampleSize = 1;

	    if (realHeight > reqHeight && realWidth > reqWidth)
	    {
	        // Largest power of two that keeps both halved sides at or above the requested size
	        final int heightRatio = realHeight / 2;
	        final int widthRatio = realWidth / 2;

	        while(heightRatio/inSampleSize >= reqHeight && widthRatio/inSampleSize >= reqWidth)
	        {
	        	inSampleSize *= 2;
	        }
	    }

	    Log.d("Messiah Photo", String.format("inSampleSize: %d", inSampleSize));

	    return inSampleSize;
	}

	/**
	 * Reads only the bounds, so no pixels are loaded; the crop then keeps the source image's
	 * aspect ratio.
	 */
	public static Crop cropWithAspect(Context context, Uri imageUri, Crop crop) throws IOException {
		BitmapFactory.Options outImageOptions = new BitmapFactory.Options();
		InputStream in = context.getContentResolver().openInputStream(imageUri);
		outImageOptions.inJustDecodeBounds = true;
	    BitmapFactory.decodeStream(in, null, outImageOptions);
	    in.close();
		return crop.withAspect(outImageOptions.outWidth, outImageOptions.outHeight);
	}

	/**
	 * Opens the Uri twice, because the first stream is used up by the bounds-only pass. The result
	 * can still be larger than the request; the crop branch scales it down further.
	 */
	public static Bitmap decodeSampledBitmapFromUri(Context context, Uri imageUri, int reqWidth, int reqHeight) throws IOException
	{
		Bitmap sampledBitmap = null;
	    
	    // First decode with inJustDecodeBounds=true to check dimensions
	    BitmapFactory.Options outImageOptions = new BitmapFactory.Options();

	    InputStream in = context.getContentResolver().openInputStream(imageUri);
	    outImageOptions.inJustDecodeBounds = true;
	    BitmapFactory.decodeStream(in, null, outImageOptions);
	    in.close();

	    // Calculate inSampleSize
	    outImageOptions.inSampleSize = calculateInSampleSize(outImageOptions, reqWidth, reqHeight);
	    // Decode bitmap with inSampleSize set
	    outImageOptions.inJustDecodeBounds = false;
	    in = context.getContentResolver().openInputStream(imageUri);
	    sampledBitmap = BitmapFactory.decodeStream(in, null, outImageOptions);
	    in.close();

	    return sampledBitmap;
	}

	/**
	 * Returns true for the camera, pick and crop request codes, even when the result fails or is
	 * cancelled, and false for any other code so the caller can handle it.
	 */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data)
	{
		Bitmap photo = null;
		if(requestCode == REQUEST_CAPTURE)
		{
			Log.d("Messiah Photo", String.format("Photo onActivityResult %d %d", requestCode, resultCode));
			if (resultCode == m_activity.RESULT_OK)
			{
				try
				{
					// The crop reads the camera's output file and writes to the cache file, which
					// then comes back under the crop request code.
					if(m_captureFile.exists() && m_cropFile != null)
					{
						Uri imageUri = Uri.fromFile(m_captureFile);
						Uri savingUri = Uri.fromFile(m_cropFile);
						if(null != imageUri && null != savingUri)
						{
					        Crop crop = new Crop(imageUri).output(savingUri);
					        if(null != crop)
					        {
					        	if(m_asSquare)
					        		crop = crop.asSquare();
					        	else
					        		crop = cropWithAspect(m_activity, imageUri, crop);
					        }
					        if(null != crop)
							crop.start(m_activity);
						}
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
		}
		else if(requestCode == Crop.REQUEST_PICK)
		{
			Log.d("Messiah Photo", String.format("Photo onActivityResult %d %d", requestCode, resultCode));
			if (resultCode == m_activity.RESULT_OK)
			{
				try
				{
					// The gallery returns a content Uri in the intent data, which becomes the crop
					// source in place of the capture file.
					if(m_cropFile != null && data != null)
					{
						Uri imageUri = data.getData();
						Uri savingUri = Uri.fromFile(m_cropFile);
						if(null != imageUri && null != savingUri)
						{
					        Crop crop = new Crop(imageUri).output(savingUri);
				            if(null != crop)
				            {
				            	if(m_asSquare)
					        		crop = crop.asSquare();
					        	else
					        		crop = cropWithAspect(m_activity, imageUri, crop);
				            }
					        if(null != crop)
							crop.start(m_activity);
						}
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
		}
		else if(requestCode == Crop.REQUEST_CROP)
		{
			Log.d("Messiah Photo", String.format("Photo onActivityResult %d %d", requestCode, resultCode));
			if (resultCode == m_activity.RESULT_OK)
			{
				try
				{
					// Continuing the 2000x1500 example with a 1024x1024 limit: scale is min(1,
					// 0.512, 0.683) = 0.512, which gives 1024x768.
					final Uri uri = Crop.getOutput(data);
					photo = decodeSampledBitmapFromUri(m_activity, uri, m_maxWidth, m_maxHeight);
					if(photo == null)
						return true;
					String destFileName = String.format("photo-%d.jpg", m_no);//数字命名文件名城
					File dest = new File(m_pick_root, destFileName);
					//如果存在同名文件，删除同名文件
					if(dest.exists())
						dest.delete();
					String szPath = dest.getAbsolutePath();
					int width = photo.getWidth();
					int height = photo.getHeight();
					Log.d("Messiah Photo", String.format("Origin: %d %d %d",
						width, height,
						android.os.Build.VERSION.SDK_INT < 12 ? photo.getRowBytes() * photo.getHeight() : photo.getByteCount()));
					double scale = Math.min(1.0, Math.min((double)m_maxWidth / width, (double)m_maxHeight / height));
					width = Math.max(1, (int)(width * scale));
					height = Math.max(1, (int)(height * scale));
					int quality = 100;
					// Quality drops as the output area nears the limit area, and stays between 70
					// and 100. For 1024x768 under 1024x1024: (1048576 - 786432) / (1048576 -
					// 65536) * 0.3 + 0.7 is about 0.78, so quality is about 78.
					if(m_maxWidth > 256 && m_maxHeight > 256)
					{
						final double resScope = 256.0 * 256.0;
						final double maxScope = 1.0 * m_maxWidth * m_maxHeight;
						final double resolutionCoef = 0.3;

						double scope = width * height;
						double ratio = (maxScope - scope) / (maxScope - resScope) * resolutionCoef + (1.0 - resolutionCoef);
						quality = (int)(100.0 * Math.min(1.0, Math.max(1.0 - resolutionCoef, ratio)));
					}
					// When the size is unchanged this can return the same bitmap, so the source is
					// recycled only if a new one was made.
					Bitmap newphoto = Bitmap.createScaledBitmap(photo, width, height, true);
					if(photo != null && !photo.equals(newphoto)) {
						if(!photo.isRecycled())
							photo.recycle();
						photo = newphoto;
					}
					FileOutputStream fos = new FileOutputStream(dest);
					photo.compress(Bitmap.CompressFormat.JPEG, quality , fos);
					if(photo != null && !photo.isRecycled())
						photo.recycle();
					// The file size is read from the channel before the stream is closed.
					Log.d("Messiah Photo", String.format("OnGetPhotoPathCallback: %s %d %d %d %d", szPath, width, height, quality, fos.getChannel().size()));
					fos.close();
					// Native code receives the saved path and the scaled size, and then both
					// temporary files are removed.
					Photo.OnGetPhotoPathCallback(szPath, width, height);
					if(m_captureFile.exists())
						m_captureFile.delete();
					if(m_cropFile.exists())
						m_cropFile.delete();
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
			else if(resultCode == Crop.RESULT_ERROR)
			{
				Log.d("Messiah Photo", String.format("Photo Crop Error: " + Crop.getError(data).getMessage()));
			}
		}
		else
		{
			return false;
		}
		return true;
	}

	/**
	 * Holds the folder that gets the final photo-N.jpg files and the camera's capture file.
	 */
	private String m_pick_root = null;
	private File m_captureFile = null;
	private File m_cropFile = null;
	private boolean m_enable =  false;
	private static Activity m_activity;
	private boolean m_asSquare = true;
	private int m_maxWidth = 1024;
	private int m_maxHeight = 1024;
    /**
     * Replaced by the constructor with the absolute hash of this object.
     */
    private int REQUEST_CAPTURE = 1;
	private int m_no = 1;

	static
	{
		System.loadLibrary("Game");
	}
}
