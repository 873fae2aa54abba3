/*
 * Lets a subclass ask the user for a photo from the camera or the gallery, optionally crop it
 * square, and get a file path back through a listener. Every requestTakePhoto overload goes to
 * showChooser, which stores the target path, size limit, quality, aspect and listener in the
 * OutBean object and shows a two-item dialog. The chosen intent's result arrives in
 * onActivityResult, which copies a gallery image onto the target path. It then either compresses
 * that file in place, or rotates it and launches cropImage, whose output returns there again to be
 * stored back on the target path. All steps read OutBean, so showChooser must run before any
 * result arrives, and the path is carried across activity recreation through the saved instance
 * state.
 */
package com.ralneria.zz.uiframework.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.ralneria.zz.R;
import com.ralneria.zz.ZZConf;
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

public abstract class TakePhotoActivity extends BaseActivity {

    /**
     * DONT_CROP is compared with the stored aspect value, where 0 means no crop step, and the
     * other three are the request codes that onActivityResult matches.
     */
    private final int DONT_CROP = 0;
    private final int REQUEST_CAMERA = 1;
    private final int REQUEST_GALLERY = 2;
    private final int REQUEST_CROP = 3;

    @Override
    public BasePage initPage() {
        return null;
    }

    /**
     * Every access goes through OutBean.getOutbeanInstance(), so the pick state lives in that
     * object rather than in this activity's fields.
     */
    protected OutBean getOutBean() {return OutBean.getOutbeanInstance();}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The saved path is restored only when OutBean has none, so a path already set in the
        // running process is never overwritten by an older saved one.
        if (TextUtils.isEmpty(getOutBean().outFilePath)) {
            String path = null;
            try {
                path = savedInstanceState.getString("filePath");
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (!TextUtils.isEmpty(path)) {
                getOutBean().outFilePath = path;
            }

        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving the path lets onRestoreInstanceState give it back to OutBean if this activity is
        // recreated before the camera or gallery result is delivered.
        outState.putString("filePath", getOutBean().outFilePath);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        try {
            super.onConfigurationChanged(newConfig);

            // Both orientation branches are empty, so the method only delegates to super and
            // prints any exception.
            if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
            {
            }else if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
            {

            }

        }catch(Exception ex){
            ex.printStackTrace();
        }
    }
    /**
     *
     * @param imgName: picture name, complete including .jpg
     * @param maxSizePixes: largest size for side in pixes
     * @param imageQuality : base JPEG quality
     */
    public final void requestTakePhoto(String imgName, int maxSizePixes, int imageQuality, OutBean.OnPhotoPickerListener listener){
        showChooser(null, imgName, maxSizePixes, imageQuality, DONT_CROP, listener);
    }

    public final void requestTakePhoto(String title, String imgName, int maxSizePixes, int imageQuality, OutBean.OnPhotoPickerListener listener){
        // A null title makes showChooser fall back to the chooser_default_title string.
        showChooser(title, imgName, maxSizePixes, imageQuality, DONT_CROP, listener);
    }

    public final void requestTakePhoto(String imgName, int maxSizePixes, int imageQuality, int aspectXY, OutBean.OnPhotoPickerListener listener){
        // Any nonzero aspectXY sends the picked image through cropImage, and the crop intent
        // always asks for a 1:1 aspect.
        showChooser(null, imgName, maxSizePixes, imageQuality, aspectXY, listener);
    }

    public final void requestTakePhoto(String title, String imgName, int maxSizePixes, int imageQuality, int aspectXY, OutBean.OnPhotoPickerListener listener){
        showChooser(title, imgName, maxSizePixes, imageQuality, aspectXY, listener);
    }
    private final void showChooser(String title, String imgName, int maxSizePixes, int imageQuality, int aspectXY, OutBean.OnPhotoPickerListener listener){

        // imgName is appended directly to ZZConf.STORAGE_PATH_CAMERA, so the caller's name must
        // include the extension.
        getOutBean().outFilePath =  ZZConf.STORAGE_PATH_CAMERA + imgName;
        // Values up to 480 are raised to 480, so 300 becomes 480 and 1200 stays 1200.
        getOutBean().maxSize = (maxSizePixes > 480)?maxSizePixes:480;
        // The cut depends on the unclamped maxSizePixes: with imageQuality 90, a size of 1200
        // gives 50, 800 gives 60, and 500 or 300 give 70.
        getOutBean().quality = (maxSizePixes > 1080)?(imageQuality - 40):(maxSizePixes > 720)?(imageQuality - 30):(imageQuality - 20);
        getOutBean().aspect = aspectXY;
        getOutBean().listener = listener;

        ListViewDialog listViewDialog = new ListViewDialog(
                TakePhotoActivity.this,
                getResources().getStringArray(R.array.photo_chooser),
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Position 0 starts the camera and position 1 the gallery picker; any
                        // other position does nothing.
                        if (position == 0) {
                            try {
                                Uri outUri = null;
                                // EXTRA_OUTPUT makes the camera app write the full image straight
                                // to outFilePath, which is why onActivityResult reads the file and
                                // not the returned intent data.
                                outUri = Uri.fromFile(new File(getOutBean().outFilePath));

                                Intent camera = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                                camera.putExtra(MediaStore.EXTRA_OUTPUT, outUri);
                                startActivityForResult(camera, REQUEST_CAMERA);
                            } catch (Exception e) {
                                // Any exception while building or starting the camera intent is
                                // reported to the listener as a failed pick.
                                e.printStackTrace();
                                getOutBean().listener.onPhotoPickFailed();
                            }
                        } else if (position == 1) {
                            // The gallery returns a content Uri in the result data, which
                            // backupPicFromGallery later copies onto outFilePath.
                            Intent intent = new Intent(
                                    Intent.ACTION_PICK,
                                    android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                            );

                            startActivityForResult(intent, REQUEST_GALLERY);
                        }

                    }
                }
        );
        listViewDialog.setCanceledOnTouchOutside(true);
        // Closing the dialog with back or an outside touch reports a cancel to the listener.
        listViewDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                getOutBean().listener.onPhotoPickCancel();
            }
        });

        // Showing a dialog for a finishing activity can fail with a window token error, so the
        // dialog is skipped in that case.
        if (this.isFinishing() == false) {
            listViewDialog.setTitleText(title == null ? getString(R.string.chooser_default_title) : title).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only this class's three request codes are handled here; other codes reach only super.
        if (requestCode == REQUEST_CAMERA || requestCode == REQUEST_CROP ||  requestCode == REQUEST_GALLERY)
        {
            if (resultCode == RESULT_OK)
            {
                try {
                    // The crop app wrote its result to cropTmpFilePath, so that file is decoded,
                    // rotated if needed, stored over outFilePath at quality 100, reported, and
                    // then deleted.
                    if (requestCode == REQUEST_CROP) {
                        File tmpFile = new File(getOutBean().cropTmpFilePath);

                        // A missing temp file means the crop app produced no output, so the pick
                        // fails with a toast.
                        if (!tmpFile.exists()) {
                            getOutBean().listener.onPhotoPickFailed();
                            Toast.makeText(getBaseContext(), getString(R.string.hint_record_getimg_fail02), Toast.LENGTH_LONG).show();
                            return;
                        }

                        BitmapFactory.Options opts = new BitmapFactory.Options();
                        opts.inJustDecodeBounds = false;
                        // RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888, which halves
                        // the decoded bitmap's memory.
                        opts.inPreferredConfig = Bitmap.Config.RGB_565;

                        Bitmap bitmap = null;
                        bitmap = BitmapFactory.decodeFile(getOutBean().cropTmpFilePath, opts);

                        int degree = ImageUtil.readPictureDegree(getOutBean().cropTmpFilePath);

                        // The bitmap is rotated only when ImageUtil.readPictureDegree reports a
                        // positive angle; otherwise it is stored unchanged.
                        if (degree > 0)
                        {
                            Bitmap newbitmap = ImageUtil.rotaingImageView(degree, bitmap);
                            ImageUtil.storeBitmap(getOutBean().outFilePath, newbitmap, true, 100);

                            if(newbitmap != null && !newbitmap.isRecycled())
                            {
                                newbitmap.recycle();
                                newbitmap = null;
                            }
                        }
                        else{
                            ImageUtil.storeBitmap(getOutBean().outFilePath, bitmap, true, 100);
                        }

                        // The listener is notified after the file has been written, so it can read
                        // outFilePath at once.
                        getOutBean().listener.onPhotoPrepared(getOutBean().outFilePath);

                        if(bitmap != null && !bitmap.isRecycled())
                        {
                            bitmap.recycle();
                            bitmap = null;
                        }

                        tmpFile.delete();
                    }
                    else {

                        // copy selected gallery file
                        if (requestCode == REQUEST_GALLERY) {
                            // A failed copy is only printed; the existence check below then
                            // reports a failed pick if no file was written.
                            try {
                                backupPicFromGallery(data.getData());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        // For the camera, this file exists only if the camera app actually wrote
                        // to the EXTRA_OUTPUT path.
                        File file = new File(getOutBean().outFilePath);
                        if (!file.exists()) {
                            getOutBean().listener.onPhotoPickFailed();
                            return;
                        }

                        if (getOutBean().aspect == DONT_CROP){
                            // just compress image
                            compressImageIfNecessary();
                            getOutBean().listener.onPhotoPrepared(getOutBean().outFilePath);
                        }
                        else {
                            // rotate image
                            BitmapFactory.Options opts = new BitmapFactory.Options();
                            opts.inJustDecodeBounds = false;
                            opts.inPreferredConfig = Bitmap.Config.RGB_565;

                            Bitmap bitmap ;
                            bitmap = BitmapFactory.decodeFile(getOutBean().outFilePath, opts);

                            int degree = ImageUtil.readPictureDegree(getOutBean().outFilePath);
                            if (degree > 0)
                            {
                                Bitmap newbitmap = ImageUtil.rotaingImageView(degree, bitmap);
                                ImageUtil.storeBitmap(getOutBean().outFilePath, newbitmap, true, 100);
                                if(newbitmap != null && !newbitmap.isRecycled()) {
                                    newbitmap.recycle();
                                    newbitmap = null;
                                }
                            }


                            // cropImage's result comes back here as REQUEST_CROP and is handled by
                            // the first branch.
                            cropImage();
                        }

                    }

                } catch (Exception e) {
                    e.printStackTrace();

                    // The toast is chosen by ImageUtil.getAvailMemory: below 60 shows the fail01
                    // message, otherwise the generic failure message.
                    if (ImageUtil.getAvailMemory(getBaseContext())<60) {
                        Toast.makeText(getBaseContext(), getString(R.string.hint_record_getimg_fail01), Toast.LENGTH_LONG).show();
                    }
                    else{
                        Toast.makeText(getBaseContext(), getString(R.string.hint_record_getimg_fail), Toast.LENGTH_LONG).show();
                    }

                }
            }
            else if(resultCode == RESULT_CANCELED)
            {
                // Clearing the path keeps a cancelled pick's path out of the next saved instance
                // state.
                getOutBean().listener.onPhotoPickCancel();
                getOutBean().outFilePath = null;
            }
            else{
                getOutBean().listener.onPhotoPickFailed();
                getOutBean().outFilePath = null;
            }
        }
    }
    @SuppressLint("NewApi")
	public long getBitmapsize(Bitmap bitmap) {
        // On API 12 and up getByteCount is used; otherwise rowBytes times height, so a 100x50
        // RGB_565 bitmap gives 200 * 50 = 10000 bytes.
        if (Build.VERSION.SDK_INT >= 12) {
            return bitmap.getByteCount();
        }
        return bitmap.getRowBytes() * bitmap.getHeight();
    }

    /**
     * Resolves the gallery Uri to a file path through the MediaStore DATA column and copies that
     * file byte for byte over outFilePath. The copy replaces any earlier file at that path.
     */
    private void backupPicFromGallery(Uri uri) throws Exception {
        String proj[] = null;
        InputStream input = null;
        FileOutputStream output = null;
        Cursor cursor = null;
        // uri.getPath() is the fallback source when the query returns null or throws.
        String img_path = uri.getPath();

        try {
            proj = new String[] { MediaStore.Images.Media.DATA };
            cursor = getContentResolver().query(uri, proj, null, null, null);
            if(cursor != null) {
                // getColumnIndexOrThrow throws when the column is absent; the outer catch then
                // leaves img_path as the Uri's own path.
                int id = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                cursor.moveToFirst();
                img_path = cursor.getString(id);
                try {
                    cursor.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        try {
            input = null;
            try {
                // Open failures are rethrown so onActivityResult's existence check handles the
                // missing copy.
                input = new FileInputStream(img_path);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                throw(e);
            }

            FileOutputStream fileOutputStream = null;
            try {
                fileOutputStream = new FileOutputStream(getOutBean().outFilePath);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                throw(e);
            }
            output = fileOutputStream;
            int numRead;
            byte[] buffer;
            int buffersize = 2048;
            buffer = new byte[buffersize];
            // read returns -1 at end of stream, and writing only numRead bytes keeps a short final
            // chunk from adding stale buffer bytes.
            while ((numRead = input.read(buffer)) != -1) {
                output.write(buffer, 0, numRead);
            }

        } finally {
            if(input != null)
            {
                try{
                    input.close();
                }catch (IOException ex)
                {
                    ex.printStackTrace();
                }
            }
            if(output != null)
            {
                try{
                    output.close();
                }catch (IOException ex){
                    ex.printStackTrace();
                }
            }
        }
    }

    protected void compressImageIfNecessary(){
        // decode options
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // The first decode reads only the image bounds and allocates no pixels.
        opts.inJustDecodeBounds = true;

        BitmapFactory.decodeFile(getOutBean().outFilePath, opts);
        Bitmap bitmap;

        // For a 4000x3000 image with maxSize 1000, the ratios are 4 and 3, so inSampleSize is 3.
        // BitmapFactory rounds that down to the power of two 2 and decodes 2000x1500. Taking the
        // smaller ratio keeps the shorter side from shrinking more than the longer one needs.
        int widthRatio = Math.round((float)opts.outWidth / (float)getOutBean().maxSize);
        int heightRatio = Math.round((float)opts.outHeight / (float)getOutBean().maxSize);

        widthRatio = (widthRatio <= 1)?1:widthRatio;
        heightRatio = (heightRatio <= 1)?1:heightRatio;
        opts.inSampleSize = Math.min(widthRatio, heightRatio);

        opts.inJustDecodeBounds = false;
        opts.inPreferredConfig = Bitmap.Config.RGB_565;
        bitmap = BitmapFactory.decodeFile(getOutBean().outFilePath, opts);

        int degree = ImageUtil.readPictureDegree(getOutBean().outFilePath);
        if (degree > 0)
        {
            Bitmap newbitmap = ImageUtil.rotaingImageView(degree, bitmap);
            // The file is always rewritten at the computed quality, even when inSampleSize is 1
            // and no downsampling happens.
            ImageUtil.storeBitmap(getOutBean().outFilePath, newbitmap, true, getOutBean().quality);
            if(newbitmap != null && !newbitmap.isRecycled()) {
                newbitmap.recycle();
                newbitmap = null;
            }
        }
        else {
            ImageUtil.storeBitmap(getOutBean().outFilePath, bitmap, true, getOutBean().quality);
        }

        if(bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            bitmap = null;
        }
    }


    /**
     * Starts the crop activity on outFilePath and has it write its result to a fixed croptmp.jpg
     * in the camera folder. Every crop reuses this temp file, which onActivityResult deletes after
     * use.
     */
    private void cropImage() {

        Uri uri = Uri.fromFile(new File(getOutBean().outFilePath));
        getOutBean().cropTmpFilePath = ZZConf.STORAGE_PATH_CAMERA + "croptmp.jpg";

        Uri tmpUri = Uri.fromFile(new File(getOutBean().cropTmpFilePath));

        int picHeight = 0;
        int picWidth = 0;

        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;

            Bitmap bitmap = null;
            // With inJustDecodeBounds set, decodeFile returns no bitmap and fills only outWidth
            // and outHeight.
            bitmap = BitmapFactory.decodeFile(getOutBean().outFilePath, opts);

            picHeight = opts.outHeight;
            picWidth = opts.outWidth;

            if(bitmap != null)
            {
                bitmap.recycle();
                bitmap = null;
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        catch (OutOfMemoryError ex)
        {

        }

        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // Output is limited to 750x750 only when both sides exceed 750; smaller images keep the
        // crop app's default output size.
        if (picWidth > 750 && picHeight > 750) {
            intent.putExtra("outputX", 750);
            intent.putExtra("outputY", 750);
        }

        intent.putExtra("scale", true);
        // With return-data false the cropped image comes back only through the EXTRA_OUTPUT file,
        // not as a bitmap in the result intent.
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, tmpUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        startActivityForResult(intent, REQUEST_CROP);
    }
}
