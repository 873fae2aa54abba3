/*
 * Runs a photo-picking flow for subclass activities. A request method stores the target path, size
 * limit, quality, crop mode and callback in the shared OutBean instance. It then either opens
 * PickOrTakeImageActivity directly or shows a camera/gallery chooser dialog. onActivityResult
 * copies or compresses the returned image into outFilePath, then hands it to the listener or
 * starts a system crop whose output comes back through the same method. Because the OutBean
 * carries state between launch and result, outFilePath is saved and restored with the instance
 * state.
 */
package com.ralneria.zz.uiframework.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.ralneria.zz.R;
import com.ralneria.zz.ZZConf;
import com.ralneria.zz.activity.PickOrTakeImageActivity;
import com.ralneria.zz.uiframework.page.BasePage;
import com.ralneria.zz.uiframework.widget.ListViewDialog;
import com.ralneria.zz.util.OutBean;
import com.ralneria.zz.util.image.ImageUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;

import jp.co.cyberagent.android.gpuimage.sample.CropImageData;

public abstract class TakePhotoFragmentActivity extends  BaseFragmentActivity {

	/**
	 * Crop mode kept in OutBean.aspect; with this value onActivityResult hands the image to the
	 * listener and never starts the crop step.
	 */
	public static final int DONT_CROP = 0;  //不需要裁剪的模式

	@Override
	public BasePage initPage() {
		return null;
	}

	protected OutBean getOutBean(){
		// Every request and result step reads and writes this one instance, so values set before
		// launching another activity are still there when its result arrives.
		return OutBean.getOutbeanInstance();
	}

	/**
	 * Request codes that onActivityResult handles; results under any other code are left to the
	 * superclass and subclasses.
	 */
	private final int REQUEST_CAMERA = 1;
	private final int REQUEST_CROP = 3;
	public static final int REQUEST_GALLERY = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Restores only when the shared bean has lost its path, so a path still held in memory
		// takes precedence over the saved one.
		if(TextUtils.isEmpty(getOutBean().outFilePath)){
			
			String path = null;
			try {
				// Failures reading the bundle are logged and leave the path unset.
				path = savedInstanceState.getString("filePath");
			} catch (Exception e) {
				e.printStackTrace();
			}
			if(!TextUtils.isEmpty(path)){
				getOutBean().outFilePath = path;
			}
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved so that a recreated activity can still locate the file the camera or picker was
		// asked to write.
		outState.putString("filePath", getOutBean().outFilePath);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		try {
			super.onConfigurationChanged(newConfig);
			if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				
			} else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}
	
	public final void requestTakePhotoNew (String filepath, int maxsize, int quality, OutBean.OnPhotoPickerListener listener) {
		
		// Skips the chooser dialog and goes straight to PickOrTakeImageActivity, with no crop
		// step.
		showChooser(filepath, maxsize, quality, DONT_CROP, listener);
	}
		
	public final void requestTakePhoto(String title, String filepath, int maxsize, int quality, OutBean.OnPhotoPickerListener listener) {

		showChooser(title, filepath, maxsize, quality, DONT_CROP, listener);
	}

	public final void requestTakePhoto(String filepath, int maxsize, int quality, int crop_mode, OutBean.OnPhotoPickerListener listener) {
		
		// A null title makes the dialog fall back to R.string.chooser_default_title.
		showChooser(null, filepath, maxsize, quality, crop_mode, listener);
	}
	
	
	public final void requestTakePhoto(String title, String filepath, int maxsize, int quality, int crop_mode, OutBean.OnPhotoPickerListener listener) {

		showChooser(title, filepath, maxsize, quality, crop_mode, listener);
	}
	
	/** 直接启动PickOrTakeImageActivity选择图片 **/
	private final void showChooser(String filepath, int maxsize, int quality, int crop_mode, OutBean.OnPhotoPickerListener listener) {
		
		getOutBean().outFilePath = ZZConf.STORAGE_PATH_CAMERA + filepath;
		// maxSize is floored at 480, so a request for 300 is stored as 480.
		getOutBean().maxSize = maxsize > 480 ? maxsize : 480;
		// Quality drops by 40, 30 or 20, chosen from the raw maxsize rather than the floored one:
		// with quality 90, maxsize 1280 gives 50, maxsize 800 gives 60 and maxsize 600 gives 70.
		getOutBean().quality = maxsize > 1080 ? quality-40 : (maxsize > 720 ? quality-30 : quality-20);
		getOutBean().aspect = crop_mode;
		getOutBean().listener = listener;
		Intent i = new Intent(TakePhotoFragmentActivity.this, PickOrTakeImageActivity.class);
		// The result comes back under REQUEST_GALLERY, so onActivityResult expects either a
		// CropImageData extra or a content Uri in it.
		TakePhotoFragmentActivity.this.startActivityForResult(i, REQUEST_GALLERY); 
	}
	
	
	/** 弹出拍照/相册选择对话框 **/
	private final void showChooser(String title, String filepath, int maxsize, int quality, int crop_mode, OutBean.OnPhotoPickerListener listener) {
		
		getOutBean().outFilePath = ZZConf.STORAGE_PATH_CAMERA + filepath;
		getOutBean().maxSize = maxsize > 480 ? maxsize : 480;
		getOutBean().quality = maxsize > 1080 ? quality-40 : (maxsize > 720 ? quality-30 : quality-20);
		getOutBean().aspect = crop_mode;
		getOutBean().listener = listener;
		
		ListViewDialog dialog = new ListViewDialog(this,getResources().getStringArray(R.array.photo_chooser),new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// arg2 is the row position in R.array.photo_chooser: row 0 opens the camera, row 1
				// the gallery, and any other row does nothing.
				switch(arg2)
				{
					case 0:
					try {
						// The camera writes the full image straight to outFilePath through
						// EXTRA_OUTPUT, so the REQUEST_CAMERA result intent is never read.
						Uri uri = Uri.fromFile(new File(getOutBean().outFilePath));
						Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
						startActivityForResult(intent, REQUEST_CAMERA);
					} catch (Exception e) {
						e.printStackTrace();
						// A failure to launch the camera is reported right away, because no result
						// will arrive.
						if (getOutBean().listener != null) {
							getOutBean().listener.onPhotoPickFailed();
						}
					}
					break;
					case 1:
						Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);  
						startActivityForResult(i, REQUEST_GALLERY);  
					break;
				}
			}
		});
		
		dialog.setCanceledOnTouchOutside(true);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener(){

			@Override
			public void onCancel(DialogInterface arg0) {
				
			}
			
		});
		
		// The dialog is not shown when the activity is already finishing.
		if(!isFinishing()){
			dialog.setTitleText(title == null ? getString(R.string.chooser_default_title) :  title).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Each handled request code reaches the shared existence check below, except crop results,
		// which return early on their own.
		if (requestCode != REQUEST_CAMERA && requestCode != REQUEST_CROP && requestCode != REQUEST_GALLERY) {
			return;
		}
		if (resultCode == Activity.RESULT_OK) {
			try {
				if (requestCode == REQUEST_CROP) {
					// cropTmpFilePath was set by cropImage before the crop activity started.
					File file = new File(getOutBean().cropTmpFilePath);
					if(!file.exists()) { 
						if (getOutBean().listener != null) {
							getOutBean().listener.onPhotoPickFailed();
						}
						Toast.makeText(getBaseContext(), getString(R.string.hint_record_getimg_fail02), Toast.LENGTH_LONG).show();
						return;
					}
					Bitmap bitmap = BitmapFactory.decodeFile(getOutBean().cropTmpFilePath);
					int degree = ImageUtil.readPictureDegree(getOutBean().cropTmpFilePath);
					// With a positive rotation from readPictureDegree, the rotated copy is stored
					// to outFilePath at quality 100; otherwise the decoded bitmap is stored as is.
					if (degree > 0) {
						Bitmap newbitmap = ImageUtil.rotaingImageView(degree, bitmap);
						ImageUtil.storeBitmap(getOutBean().outFilePath, newbitmap, true, 100);
						if (null != newbitmap && !newbitmap.isRecycled()) {
							newbitmap.recycle();
						}
					} else {
						ImageUtil.storeBitmap(getOutBean().outFilePath, bitmap, true, 100);
					}
					// The listener is notified before the bitmap is recycled and before the
					// temporary crop file is deleted.
					if (getOutBean().listener != null) {
						getOutBean().listener.onPhotoPrepared(getOutBean().outFilePath);
					}
					if (null != bitmap && !bitmap.isRecycled()) {
						bitmap.recycle();
					}
					// Deleting the temporary file means a later crop result without new output
					// fails the existence check above.
					file.delete();
					return;
				} else if (requestCode == REQUEST_GALLERY) {
					
					try {
						// A null data intent throws here; the inner catch logs it and the flow
						// goes on to the file check below.
						boolean isNewGallery = data.getBooleanExtra("key_get_pic_from_imagepage", false);
						CropImageData imageData = data.getParcelableExtra("data");
						
						if(imageData != null){
							if(isNewGallery){
								// 512 * 1024 = 524288 bytes.
								int TARGET_SIZE = 512 * 1024;// 0.5M
								
								String filePath = imageData.getCropPath();
								// compressImage returns the toFileName it was given, so
								// outFilePath keeps the same path, which now holds the resized
								// image.
								getOutBean().outFilePath = compressImage(filePath, getOutBean().outFilePath, TARGET_SIZE, 1080, 1080, Bitmap.Config.RGB_565, getOutBean().quality);   // 压缩为0.5M以下
								imageData.setCrop(true);
								imageData.setCropPath(getOutBean().outFilePath);  // 裁剪之后的路径
								imageData.setOrgPath(getOutBean().outFilePath);
							} else{
								// Images from the old picker are used in place, at whatever path
								// it cropped to.
								getOutBean().outFilePath = imageData.getCropPath();
							}
						} else if (data.getData() != null) {
							// A plain gallery pick returns a content Uri; copy it to outFilePath.
							InputStream in = getContentResolver().openInputStream(data.getData());
							// A plain gallery Uri is streamed in 8 KB chunks into outFilePath, and
							// both streams are closed even when a read or write fails.
							if (in != null) {
								try {
									FileOutputStream out = new FileOutputStream(getOutBean().outFilePath);
									try {
										byte[] buf = new byte[8192];
										int n;
										while ((n = in.read(buf)) != -1) {
											out.write(buf, 0, n);
										}
									} finally {
										out.close();
									}
								} finally {
									in.close();
								}
							}
						}
						
					} catch (Exception e1) {
						// Errors here are only logged; whether a usable file now exists is decided
						// by the check below.
						e1.printStackTrace();
					}
				}

				// Camera and gallery results both come here; a missing file means nothing was
				// written, so the listener gets onPhotoPickFailed.
				File file = new File(getOutBean().outFilePath);
				if(!file.exists()) {
					if (getOutBean().listener != null) {
						getOutBean().listener.onPhotoPickFailed();						
					}
					return;
				}

				if(getOutBean().aspect == DONT_CROP){
					if (getOutBean().listener != null) {
						getOutBean().listener.onPhotoPrepared(getOutBean().outFilePath);
					}
					return;
				}
				
				// The crop output returns under REQUEST_CROP and is handled at the top of this
				// method.
				cropImage();
			} catch (Exception e) {
				e.printStackTrace();
				// A low reading from ImageUtil.getAvailMemory picks a different failure message;
				// either way the listener is not called.
				if(ImageUtil.getAvailMemory(getBaseContext()) < 60){
					Toast.makeText(getBaseContext(), getString(R.string.hint_record_getimg_fail01), Toast.LENGTH_LONG).show();
				}else{
					Toast.makeText(getBaseContext(), getString(R.string.hint_record_getimg_fail), Toast.LENGTH_LONG).show();
				}
			}
		} else if (resultCode == Activity.RESULT_CANCELED) {
			if (getOutBean().listener != null) {
			}
			// Any non-OK result clears the target path without a listener callback.
			getOutBean().outFilePath = null;
		} else {
			if (getOutBean().listener != null) {
			}
			getOutBean().outFilePath = null;
		}
	}
	
	 /**
     * 获取文件大小（文件不存在时创建空文件）
     */
    private static long getFileSize(File f) throws Exception
    {
        // The byte count comes from available() on a fresh stream; a missing file is created empty
        // and reported as 0.
        long size = 0;
        if (f.exists())
        {
            FileInputStream fis = null;
            fis = new FileInputStream(f);
            try
            {
                size = fis.available();
            }
            finally
            {
                fis.close();
            }
        }
        else
        {
            f.createNewFile();
        }
        return size;
    }
	
    /**
     * 文件大小转换
     */
	private static String formetFileSize(long fileS) {
		// Two decimals at the largest fitting unit: 1536 gives "1.50KB" and 0 gives "0B".
		DecimalFormat df = new DecimalFormat("#.00");
	    String fileSizeString = "0B";
	    if (fileS == 0){
	    	return fileSizeString;
	    }else if (fileS < 1024) {
	        fileSizeString = df.format((double) fileS) + "B";
	    } else if (fileS < 1048576) {
	        fileSizeString = df.format((double) fileS / 1024) + "KB";
	    } else if (fileS < 1073741824) {
	        fileSizeString = df.format((double) fileS / 1048576) + "MB";
	    } else {
	        fileSizeString = df.format((double) fileS / 1073741824) + "GB";
	    }
	    return fileSizeString;
	}
    
    
	/**
	 * 压缩图片大小
	 * @param fromFileName 	源文件路径
	 * @param toFileName	压缩后生产的文件路径
	 * @param targetSize	压缩的目标文件大小值（0表示不限制大小）（单位：B）
	 * @param maxW			压缩后格式的宽度最大值
	 * @param maxH			压缩后格式的高度最大值
	 * @param config		压缩的Bitmap格式（4444，8888，565）
	 * @param compressLevel	第二次压缩的压缩比例值(0~100)
	 * @return				生成的目标文件路径
	 */
	public static String compressImage(String fromFileName, String toFileName, int targetSize, int maxW, int maxH, Bitmap.Config config, int compressLevel){
		
		BitmapFactory.Options opt = new BitmapFactory.Options();
        // The bounds-only decode returns no bitmap; it only fills outWidth and outHeight for the
        // size checks below.
        opt.inJustDecodeBounds = true;
        Bitmap bitmap = BitmapFactory.decodeFile(fromFileName, opt);
        float w = opt.outWidth;
        float h = opt.outHeight;
        long srcSize = 0;
        // With targetSize 0 the file size is never read, so srcSize stays 0 and cannot exceed the
        // target.
        if(targetSize > 0){  // 压缩大小为0的话，不限制大小
            try {
                srcSize = getFileSize(new File(fromFileName));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Any one of the three limits being exceeded triggers downsampling.
        boolean needCompress = srcSize > targetSize || w > maxW || h > maxH;

        int sampleSize = 1;//sampleSize=1表示不缩放
        if (needCompress) {// 缩放，计算缩放比例，未指定最大宽高时按1080计算
            int inW;
            // Non-positive width or height limits fall back to 1080.
            if (maxW > 0) {
                inW = maxW;
            } else
                inW = 1080;
            int inH;
            if (maxH > 0) {
                inH = maxH;
            } else
                inH = 1080;
            // Use the smaller of the two ratios so neither side shrinks far below its limit. A
            // 4000x3000 source with 1080x1080 limits gives round(3.70)=4 and round(2.78)=3, so
            // sampleSize is 3.
            int widthRatio = Math.round(w / inW);
            int heightRatio = Math.round(h / inH);
            sampleSize = widthRatio < heightRatio ? widthRatio : heightRatio;
            // A ratio that rounds to 0 or 1 is clamped to 1. For example, 1500x500 against
            // 1080x1080 gives round(1.39)=1 and round(0.46)=0, so the image decodes at full size.
            if (sampleSize <= 1)
                sampleSize = 1;
        }

        //压缩图片
        opt.inSampleSize = sampleSize;
        opt.inJustDecodeBounds = false;
        // A null config defaults to RGB_565, which uses 2 bytes per pixel.
        opt.inPreferredConfig = config == null ? Bitmap.Config.RGB_565 : config;
        bitmap = BitmapFactory.decodeFile(fromFileName, opt);
        
        if (needCompress) {
            File file;
            try {
                file = new File(ZZConf.STORAGE_PATH_CAMERA, "测试图.jpg");
                FileOutputStream fos = new FileOutputStream(file);
                try {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 60, fos); //先按60%压缩一次
                } finally {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        
        //判断图片是否需要旋转
        int degree = ImageUtil.readPictureDegree(fromFileName);
        if (degree > 0) {
            Bitmap newbitmap = ImageUtil.rotaingImageView(degree, bitmap);
            ImageUtil.storeBitmap(toFileName, newbitmap, true, compressLevel);
            if (null != newbitmap && !newbitmap.isRecycled()) {
                newbitmap.recycle();
            }
        } else {
            ImageUtil.storeBitmap(toFileName, bitmap, true, compressLevel);
        }
        if (null != bitmap && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
		// toFileName is returned whether or not storing succeeded; callers find out by checking
		// that the file exists.
		return toFileName;
	}
	
	/**
	 * Asks the system crop activity for a 1:1 crop of outFilePath, written to a fixed temporary
	 * file rather than returned as data. The result arrives under REQUEST_CROP and is then stored
	 * back into outFilePath.
	 */
	private void cropImage() {
		Uri uri = Uri.fromFile(new File(getOutBean().outFilePath));
		getOutBean().cropTmpFilePath = ZZConf.STORAGE_PATH_CAMERA + "croptmp.jpg";
		Uri tmpUri = Uri.fromFile(new File(getOutBean().cropTmpFilePath));
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);			
		intent.putExtra("scale", true);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, tmpUri);
		intent.putExtra("return-data", false);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true);
		startActivityForResult(intent, REQUEST_CROP);
	}
	
}
