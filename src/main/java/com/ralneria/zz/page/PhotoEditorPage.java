/*
 * Shows one image full screen from a local path or URL given in the Intent, and returns a delete,
 * send or cancel result to the caller. analyzeIntent reads the path, the open type and an optional
 * data Uri. initView then starts a background thread that decodes the image and reports back
 * through handleMessage, which places the bitmap, optionally rescaled, in a ZoomableImageView. In
 * editor mode a tap slides the title bar in or out using a shared animation-running flag; in other
 * modes a tap closes the page. A long press offers to save the bitmap as a JPEG, and every exit
 * path defers recycling the bitmap until the image view leaves the window.
 */
package com.ralneria.zz.page;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ralneria.zz.R;
import com.ralneria.zz.ZZConf;
import com.ralneria.zz.chat.CommonUtils;
import com.ralneria.zz.uiframework.page.BasePage;
import com.ralneria.zz.uiframework.template.BaseTemplate;
import com.ralneria.zz.util.FileTool;
import com.ralneria.zz.util.Tool;
import com.ralneria.zz.util.ZZTool;
import com.ralneria.zz.util.image.ImageUtil;
import com.ralneria.zz.util.image.loader.ImageLoader;
import com.ralneria.zz.widget.dialog.SimpleDescribeDialog;
import com.ralneria.zz.widget.view.ZoomableImageView;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;

/**
 * 单张大图查看.
 * <p>
 * 图片通过 intent extra 中的 String EXTRA_IMAGE_PATH 传入(本地路径或url).
 * <p>
 * 该page可通过startActivityForResult打开<br>
 * 处理响应结果：RESULT_OK(发送)、RESULT_CODE_DELETE(删除) 和 RESULT_CODE_CANCEL(直接返回)
 */
public class PhotoEditorPage extends BasePage {
	/** 待加载图片的路径或url */
	public static final String EXTRA_IMAGE_PATH = "extra_image_path";
	/**
	 * Selects TYPE_EIDTOR or TYPE_NO_EIDTOR; if the extra is absent, analyzeIntent uses
	 * TYPE_NO_EIDTOR.
	 */
	public static final String EXTRA_IMAGE_TYPE = "extra_image_type";
	/**
	 * Float scale applied to the loaded bitmap in handleMessage; absent or 1 means no rescale.
	 */
	public static final String EXTRA_IMAGE_SCALE = "extra_image_scale";

	/**
	 * Messages the loader thread sends to handleMessage.
	 */
	public static final int MSG_LOAD_IMG_SUCCEED = 32772;
	public static final int MSG_LOAD_IMG_FAIL = 32773;

	/** 启动该Page的REQUEST_CODE */
	public static final int REQUEST_CODE = 32769;
	/** RESULT_CODE_DELETE表示用户选择删除按钮 */
	public static final int RESULT_CODE_DELETE = 32770;
	public static final int RESULT_CODE_SEND = 32772;
	/** RESULT_CODE_CANCEL表示直接返回 */
	public static final int RESULT_CODE_CANCEL = 32771;
	public static final int TYPE_EIDTOR = 6;
	public static final int TYPE_NO_EIDTOR = 7;

	/**
	 * Static, so it is shared by all instances; analyzeIntent overwrites it with 50 dp converted
	 * to pixels.
	 */
	private static int TRANLATE_Y = 50;// 标题栏动画的位移高度(px)

	private Bitmap bitmap;
	/**
	 * Decides how the image is loaded and whether a tap toggles the title bar or closes the page.
	 */
	public int openType;

	private ZoomableImageView imageView;
	private RelativeLayout rLayout;
	private LinearLayout lLayout;
	private Button deleteButton;

	/**
	 * When non-null, the button is labelled as send and the page returns RESULT_OK instead of
	 * RESULT_CODE_DELETE.
	 */
	private Uri dataUri;

	/** 待加载的图片路径 */
	private String path;
	private ProgressBar loadLocalPb;

	/** 判断动画是否播放 */
	private Boolean isStarted = false;
	/** 标题栏出现动画 */
	private Animation translateUpAnimation;
	/** 标题栏隐藏动画 */
	private Animation translateDownAnimation;

	/** 长按的菜单 */
	private SimpleDescribeDialog mLongClickDialog;

	/**
	 * Runs off the UI thread and only writes the bitmap field; handleMessage reads it after the
	 * message arrives.
	 */
	private Thread loadImgThread = new Thread(new Runnable() {
		@Override
		public void run() {
			try {
				// Editor mode treats path as a local file; otherwise the cached file for the URL
				// is tried first and the network is used only if that returns null.
				if (openType == TYPE_EIDTOR) {
					bitmap = BitmapFactory.decodeFile(path);
				} else {
					bitmap = ImageUtil.loadBitmap(ImageLoader.url2FilePath(path), null);
					if (bitmap == null) {
						bitmap = ImageUtil.loadBitmapFromUrl(path);
					}
				}

				// Narrow images are enlarged threefold, e.g. 60x40 becomes 180x120.
				if (bitmap.getWidth() < 80) {// 太小无法编辑
					Matrix matrix = new Matrix();
					matrix.postScale(3, 3);
					bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
				}

				if (bitmap != null) {
					sendMessageToPage(MSG_LOAD_IMG_SUCCEED);
				} else {
					sendMessageToPage(MSG_LOAD_IMG_FAIL);
				}
			} catch (Exception e) {
				// Any failure while loading, including decode errors, closes the page through the
				// fail message.
				sendMessageToPage(MSG_LOAD_IMG_FAIL);
			}
		}
	});

	public PhotoEditorPage(Context context) {
		super(context);
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		// Both outcomes end loading, so the spinner is hidden before branching.
		loadLocalPb.setVisibility(View.GONE);
		switch (msg.what) {
		case MSG_LOAD_IMG_SUCCEED:
			// Example: scale 0.5 turns an 800x600 bitmap into 400x300, and the view then zooms to
			// its default minimum.
			if (getIntent().getFloatExtra(EXTRA_IMAGE_SCALE, 1) != 1) {
				Matrix matrix = new Matrix();
				float s = getIntent().getFloatExtra(EXTRA_IMAGE_SCALE, 1);
				matrix.postScale(s, s);
				bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
				imageView.setImageBitmap(bitmap);
				imageView.zoomTo(imageView.zoomMinDefault());
			} else {
				imageView.setImageBitmap(bitmap);
			}
			break;
		case MSG_LOAD_IMG_FAIL:
			// Closes with a cancel result and then tells the user the file could not be shown as
			// an image.
			finishActivity(true);
			Toast.makeText(getContext(), getString(R.string.view_not_img), Toast.LENGTH_SHORT).show();
			break;

		default:
			break;
		}
	}

	@Override
	public View createView() {
		return inflateView(R.layout.page_photo_editor, null);
	}

	@Override
	public BaseTemplate createTemplate() {
		return new BaseTemplate(getContext());
	}

	@Override
	public void analyzeIntent() {
		super.analyzeIntent();
		Intent intent = getIntent();

		// A missing path closes the page at once with a cancel result.
		path = intent.getStringExtra(EXTRA_IMAGE_PATH);
		openType = intent.getIntExtra(EXTRA_IMAGE_TYPE, TYPE_NO_EIDTOR);
		dataUri = intent.getData();
		if (path == null) {
			finishActivity(false);
		}
		TRANLATE_Y = Tool.dip2px(50);

	}

	@Override
	protected void initView() {
		super.initView();

		imageView = (ZoomableImageView) findViewById(R.id.zoom_image);
		rLayout = (RelativeLayout) findViewById(R.id.ic_photo_banner);
		lLayout = (LinearLayout) findViewById(R.id.photo_title);
		deleteButton = (Button) findViewById(R.id.btn_photo_delete);
		// A data Uri means the caller wants a send confirmation, so the delete button is
		// relabelled.
		if (dataUri != null) {
			deleteButton.setText("发送");
		}
		loadLocalPb = (ProgressBar) findViewById(R.id.pb_load_local);

		// Needs path and openType, which analyzeIntent must already have read.
		loadImage();

		// The dialog is used as a single-button menu, so its image, text and divider are hidden.
		mLongClickDialog = new SimpleDescribeDialog(getContext());
		mLongClickDialog.setImgVisibility(View.GONE);
		mLongClickDialog.setTvVisibility(View.GONE);
		mLongClickDialog.setDividerVisibility(View.GONE);

	}

	@Override
	protected void initOthers() {
		super.initOthers();
		// Outside editor mode the title bar starts hidden and is never toggled.
		if (openType != TYPE_EIDTOR) {
			setTitleBarVisable(View.INVISIBLE);
		}

		lLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// 单击关闭
				finishActivity(false);
			}
		});

		deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// 根据uri是否为空来判断该单击是 确定还是删除
				// 返回RESULT_OK表示选择发送 否则表示删除
				if (dataUri != null) {
					// RESULT_OK signals send; the caller distinguishes it from RESULT_CODE_DELETE.
					getActivity().setResult(Activity.RESULT_OK);
				} else {
					getActivity().setResult(RESULT_CODE_DELETE);
				}
				getActivity().finish();

				// The bitmap is released only once the view has left the window, so nothing draws it again.
				if (bitmap != null && !bitmap.isRecycled()) {
					// 销毁Bitmap 释放OOM空间
					recycleBitmapOnDetach();
				}
			}
		});
		imageView.setOnImageTouchedListener(new ZoomableImageView.OnImageTouchedListener() {
			@Override
			public void onImageTouched() {
				// isShown is used as the current state, so each tap flips the bar.
				if (openType == TYPE_EIDTOR) {
					if (rLayout.isShown()) {
						hideTitleBar();
					} else {
						showTitleBar();
					}
				} else {
					finishActivity(true);
				}
			}
		});

		imageView.setOnImageLongTouchedListener(new ZoomableImageView.OnImageLongTouchedListener() {
			@Override
			public void onImageLongTouched() {
				// The ensure listener is set on every long press, replacing the previous one.
				mLongClickDialog.setOnEnsureClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						saveImageToDCIM();
						mLongClickDialog.dismiss();
					}
				});
				mLongClickDialog.setBtnText("保存图片到手机");
				mLongClickDialog.show();
			}
		});

	}

	private void loadImage() {
		// A Thread can be started only once, so loadImage may run at most once per page instance.
		loadImgThread.start();
		loadLocalPb.setVisibility(View.VISIBLE);
	}

	/**
	 * 以当前时间命名保存到相机目录
	 * 
	 */
	private boolean saveImageToDCIM() {
		// Returns true whenever external storage is present, whether or not the write succeeded,
		// and false otherwise.
		boolean result = false;
		if (CommonUtils.isExitsSdcard()) {
			if (bitmap != null) {
				// The file name is the current time formatted by ZZTool, placed in the camera
				// storage directory.
				File fSavePic = new File(ZZConf.STORAGE_PATH_CAMERA + ZZTool.timeFmtFromMillis(System.currentTimeMillis()) + ".jpg");
				FileOutputStream fout = null;
				try {
					fout = new FileOutputStream(fSavePic);
					BufferedOutputStream bos = new BufferedOutputStream(fout);
					// Quality 100 is the highest JPEG quality.
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
					bos.flush();
					bos.close();
					Toast.makeText(getContext(), "成功保存到：" + fSavePic.getAbsolutePath(), Toast.LENGTH_SHORT).show();

					// Passes the saved path to FileTool so the new file can be registered with the
					// device's media store.
					FileTool.requestScanFileForAdd(getContext(), fSavePic.getAbsolutePath());
				} catch (Exception e) {
					Toast.makeText(getContext(), "保存失败! 请重试。", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				} finally {
					if (fout != null) {
						try {
							fout.close();
						} catch (Exception ignored) {
						}
					}
				}
			} else {
				Toast.makeText(getContext(), "保存失败!  没有图片", Toast.LENGTH_SHORT).show();
			}
			result = true;
		} else {
			Toast.makeText(getContext(), "保存失败!  请插入存储卡", Toast.LENGTH_SHORT).show();
		}
		return result;
	}

	private void finishActivity(boolean isFadingOut) {
		// Every close through this method reports cancel; delete and send set their results
		// elsewhere.
		getActivity().setResult(RESULT_CODE_CANCEL);
		getActivity().finish();
		// No enter animation, and the closing page zooms out.
		getActivity().overridePendingTransition(0, R.anim.zoom_out);

		if (bitmap != null && !bitmap.isRecycled()) {
			// 销毁Bitmap 释放OOM空间
			recycleBitmapOnDetach();
		}
	}

	private void recycleBitmapOnDetach() {
		// Captures the bitmap current at this moment, so a later assignment to the field does not
		// change which bitmap is recycled.
		final Bitmap target = bitmap;
		imageView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
			@Override
			public void onViewAttachedToWindow(View v) {
			}

			@Override
			public void onViewDetachedFromWindow(View v) {
				// The isRecycled check prevents a second recycle if several exit paths each
				// registered a listener.
				if (!target.isRecycled()) {
					target.recycle();
				}
			}
		});
	}

	/**
	 * back键监听 关闭之
	 */
	@Override
	public void onBackPressed() {
		finishActivity(true);
	}

	/**
	 * 标题栏弹起
	 */
	public void showTitleBar() {
		// Only starts from GONE; switching to INVISIBLE first gives the bar its layout place while
		// it slides.
		if (rLayout != null && rLayout.getVisibility() == View.GONE) {
			rLayout.setVisibility(View.INVISIBLE);
			if (!isStarted) {
				if (translateUpAnimation != null && translateUpAnimation.hasStarted()) {
					translateUpAnimation.cancel();
				}
				if (translateUpAnimation == null) {
					// Built once and reused: X stays fixed while Y moves from -TRANLATE_Y to -1
					// over 400 ms, so the bar drops in from above with a slight overshoot.
					translateUpAnimation = new TranslateAnimation(rLayout.getLeft(), rLayout.getLeft(), -TRANLATE_Y, -1);
					translateUpAnimation.setDuration(400);
					translateUpAnimation.setInterpolator(new OvershootInterpolator(0.6f));
				}
				rLayout.startAnimation(translateUpAnimation);
				isStarted = true;

				// The listener is attached after startAnimation, and the bar becomes VISIBLE only
				// when the slide ends.
				translateUpAnimation.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						rLayout.setVisibility(View.VISIBLE);
						isStarted = false;
					}
				});
			}
		}
	}

	/**
	 * 取消标题栏弹起的动画
	 */
	public void cancelShowTitleBar() {
		// Clearing the flag lets the next show or hide call start a new animation.
		if (translateUpAnimation != null && translateUpAnimation.hasStarted()) {
			translateUpAnimation.cancel();
			isStarted = false;
		}
	}


	protected void setTitleBarVisable(int visibility) {
		// Sets visibility directly, with no animation and no change to isStarted.
		rLayout.setVisibility(visibility);
	}

	/**
	 * 标题栏隐藏
	 */
	public void hideTitleBar() {
		// Only hides a fully visible bar and never while another slide is running.
		if (rLayout != null && rLayout.getVisibility() == View.VISIBLE && !isStarted) {
			if (translateDownAnimation != null && translateDownAnimation.hasStarted()) {
				translateDownAnimation.cancel();
			}
			if (translateDownAnimation == null) {
				// The reverse of the show animation: Y moves from -1 to -TRANLATE_Y.
				translateDownAnimation = new TranslateAnimation(rLayout.getLeft(), rLayout.getLeft(), -1, -TRANLATE_Y);
				translateDownAnimation.setDuration(400);
				translateDownAnimation.setInterpolator(new OvershootInterpolator(0.6f));
			}
			rLayout.startAnimation(translateDownAnimation);
			isStarted = true;

			translateDownAnimation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// GONE is set only after the slide ends, which is the state showTitleBar
					// checks for.
					rLayout.setVisibility(View.GONE);
					isStarted = false;
				}
			});
		}
	}
}
