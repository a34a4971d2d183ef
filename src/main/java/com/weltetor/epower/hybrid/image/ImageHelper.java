/*
 * Obtains an image from a camera, a gallery picker or a masked capture screen and hands it to a
 * listener as a Base64 string. The public entry points (showImageChooser, handleResizeImage,
 * handleImageCamera) store the target size, quality and listener in fields. They then launch an
 * activity through InlineActivityResult, whose results all return to handleActivityResult and are
 * dispatched by request code. Most results go through processImgAndCallback, which turns the
 * source EXIF tags into a JSON user comment, decodes a downsampled bitmap, recompresses it as JPEG
 * with that comment, and calls the listener. The PictureSelector camera path instead encodes the
 * file bytes as they are. Camera launches first pass a runtime permission check, which resumes
 * with the saved arguments once permission is granted.
 */
package com.weltetor.epower.hybrid.image;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;

import com.didi.sdk.logging.Logger;
import com.didi.sdk.logging.LoggerFactory;
import com.didichuxing.gallery.CanvasActivity;
import com.didichuxing.gallery.CardMaskCameraPreviewActivity;
import com.didichuxing.gallery.FaceMaskCameraPreviewActivity;
import com.didichuxing.gallery.MediaStorage;
import com.didichuxing.gallery.exif.ExifInterface;
import com.didichuxing.gallery.exif.ExifTag;
import com.didichuxing.gallery.exif.Rational;
import com.luck.picture.lib.app.PictureAppMaster;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.engine.CompressFileEngine;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.entity.MediaExtraInfo;
import com.luck.picture.lib.interfaces.OnKeyValueResultCallbackListener;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;
import com.luck.picture.lib.utils.DateUtils;
import com.luck.picture.lib.utils.MediaUtils;
import com.weltetor.epower.R;
import com.weltetor.epower.foundation.CameraPermissionHandler;
import com.weltetor.epower.foundation.inlineactivityresult.ActivityResultListener;
import com.weltetor.epower.foundation.inlineactivityresult.InlineActivityResult;
import com.weltetor.epower.foundation.inlineactivityresult.PermissionResultListener;
import com.weltetor.epower.foundation.utils.IOUtil;
import com.weltetor.epower.utils.BroadcastManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import top.zibin.luban.CompressionPredicate;
import top.zibin.luban.Luban;
import top.zibin.luban.OnNewCompressListener;
import top.zibin.luban.OnRenameListener;

public class ImageHelper {
    /**
     * Request codes used both when launching through inlineStartActivity and as the switch keys in
     * handleActivityResult, so each must stay distinct or results would reach the wrong handler.
     */
    public static final int REQ_SELECT_PICTURE = 100;
    public static final int REQ_TAKE_PICTURE = 101;
    public static final int REQ_CHOOSE_IMAGE_FROM_SYSTEM_ALBUM = 103;
    public static final int REQ_CHOOSE_IMAGE_FROM_SYSTEM_CAMERA = 104;
    public static final int REQ_CHOOSE_IMAGE_FROM_AVATAR_CAMERA = 105;   // 描边脸型
    public static final int REQ_CHOOSE_IMAGE_FROM_IDENTITY_CAMERA = 106; // 证件拍摄
    public static final int REQ_EDIT_IMAGE = 110;
    public static final int REQ_CAMERA_PERMISSION_REQUEST_CODE = 120;


    /**
     * Values of the "source" argument read by showImageChooser; a "source" value of 3 is treated
     * like SOURCE_DEFAULT there.
     */
    private static final int SOURCE_DEFAULT = 0;
    private static final int SOURCE_ALBUM = 1;
    private static final int SOURCE_CAMERA = 2;

    public interface Img2StrListener {
        void onResult(String itemString);
    }

    public interface QrCodeScanListener {
        void onResult(JSONObject result);
    }

    /**
     * Each of these 8-byte arrays is a character-code header for an EXIF user comment;
     * getUserComment puts USER_COMMENT_UNICODE in front of the JSON bytes, and
     * encodeBitmapToString requires at least these 8 bytes before writing the tag.
     */
    private static final byte[] USER_COMMENT_ASCII = {0x41, 0x53, 0x43,
            0x49, 0x49, 0, 0, 0};
    private static final byte[] USER_COMMENT_JIS = {0x4a, 0x49, 0x53,
            0, 0, 0, 0, 0};
    private static final byte[] USER_COMMENT_UNICODE = {0x55, 0x4e, 0x49,
            0x43, 0x4f, 0x44, 0x45, 0};
    private static final byte[] USER_COMMENT_UNDEFINED = {0, 0, 0, 0, 0,
            0, 0, 0};

    static final String TAG = "ImageHelper";
    /**
     * Keeps the low 16 bits of an ExifTag id, so the JSON "id" is the plain tag number without any
     * higher bits the id may carry.
     */
    private static final int TAG_ID_MASK = 0xFFFF;
    private static final String IMAGE_UNSPECIFIED = "image/*";

    /**
     * Target size for decoding; a value of -1 (the showImageChooser default) lets
     * resizeImageIfNecessary derive it from the other side or from the source, and it writes the
     * derived size back into these fields.
     */
    private int mTargetHeight;
    private int mTargetWidth;
    /**
     * JPEG quality passed to Bitmap.compress in encodeBitmapToString.
     */
    private int mTargetQuality;
    //是否支持编辑
    private boolean mEditable;
    /**
     * Temporary capture file shared between the launch methods and the result handlers;
     * deleteTmpOutputFile deletes it and sets this to null, after which later deletes do nothing.
     */
    private File mOutPutFile;

    /**
     * Only the most recently set listener receives results, because every entry point overwrites
     * this field.
     */
    private Img2StrListener mImage2StringListener;
    private QrCodeScanListener mQrCodeScanListener;

    private static final int MAX_QUALITY = 100;
    /**
     * Bounds used by computeInitialSampleSize when minSideLength or maxNumOfPixels is -1.
     */
    private static final int DEFAULT_UPPER_BOUND = 128;
    private static final int DEFAULT_LOWER_BOUND = 1;
    private final FragmentActivity mActivity;

    private Logger mLogger = LoggerFactory.getLogger("ImageHelper");
    private int mSource;
    private int mScene;
    /**
     * The arguments of the camera choice that waits for the camera permission.
     */
    private JSONObject mCameraArgs;

    /**
     * A null activity is rejected here because every dialog, content resolver and launch in this
     * class goes through mActivity.
     */
    public ImageHelper(FragmentActivity activity) {
        if (activity == null) {
            throw new IllegalArgumentException("activity is null");
        }
        mActivity = activity;
    }

    /**
     * Bound once per instance and passed to InlineActivityResult with every launch and permission
     * request, so results come back to this instance's handlers.
     */
    private ActivityResultListener mActivityResultListener = this::handleActivityResult;

    private PermissionResultListener mPermissionResultListener = this::handleRequestPermissionsResult;

    @SuppressLint("LongLogTag")
    private void handleActivityResult(int requestCode, int resultCode, Intent data) {
        mLogger.info(TAG, "handleActivityResult, data=" + data);
        switch (requestCode) {
            case REQ_SELECT_PICTURE:
                handleSelectPicResult(requestCode, resultCode, data);
                return;
            case REQ_TAKE_PICTURE:
                handleTakePicResult(requestCode, resultCode, data);
                return;
            case REQ_CHOOSE_IMAGE_FROM_SYSTEM_ALBUM:
            case REQ_CHOOSE_IMAGE_FROM_AVATAR_CAMERA:
            case REQ_CHOOSE_IMAGE_FROM_IDENTITY_CAMERA:
                handleChooseImageResult(requestCode, resultCode, data);
                return;
            case REQ_CHOOSE_IMAGE_FROM_SYSTEM_CAMERA:
                if (null == data) {
                    data = new Intent();
                }
                if (mOutPutFile != null) {
                    data.setData(Uri.fromFile(mOutPutFile));
                }
                handleChooseImageResult(requestCode, resultCode, data);
                break;
            case REQ_EDIT_IMAGE:
                handleEditImageResult(requestCode, resultCode, data);
                break;
            default:
                return;
        }
    }

    /**
     * Only the camera permission request is handled. An empty grantResults array does nothing, so
     * no callback reaches the listener in that case.
     */
    private void handleRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQ_CAMERA_PERMISSION_REQUEST_CODE:
                // 判断请求结果是否为权限允许
                if (grantResults.length > 0) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        // 允许后的操作
                        chooseImageFromCamera(mCameraArgs);
                    } else {
                        // Posts the activity's camera tip again, then shows a dialog whose
                        // positive button opens this app's details page in system settings; both
                        // buttons send the "hide" broadcast before continuing.
                        handler.postDelayed(showPermissionTipRunnable, 500);
                        new AlertDialog.Builder(mActivity).setTitle("授权提醒")
                                .setMessage("获取权限失败，请手动开启授权")
                                .setCancelable(true)
                                .setPositiveButton("去授权", (dialog, which) -> {
                                    dialog.dismiss();
                                    BroadcastManager.getInstance(mActivity).sendBroadcast("hide");
                                    Intent intent = new Intent();
                                    intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                                    Uri uri = Uri.fromParts("package", mActivity.getPackageName(), null);
                                    intent.setData(uri);
                                    mActivity.startActivity(intent);
                                }).setNegativeButton("取消", (dialog, which) -> {
                                    dialog.dismiss();
                                    BroadcastManager.getInstance(mActivity).sendBroadcast("hide");
                                }).create().show();
                    }
                }
                break;
        }
    }

    @SuppressLint("LongLogTag")
    public void showImageChooser(JSONObject args, Img2StrListener listener) {
        mLogger.info(TAG, "handleChooseImage");
        mTargetHeight = args.optInt("height", -1);
        mTargetWidth = args.optInt("width", -1);
        mTargetQuality = args.optInt("quality", MAX_QUALITY);
        // Reset for every call, so results reached from here go straight to processImgAndCallback
        // instead of CanvasActivity.
        mEditable = false;
        mImage2StringListener = listener;
        mOutPutFile = new File(MediaStorage.generateJpegPath(MediaStorage.generateImageFilename()));
        int sourceType = SOURCE_DEFAULT;
        final int source = args.optInt("source", -1);
        if (source == -1) {
            final String type = args.optString("type");
            if ("photograph".equals(type)) {
                sourceType = SOURCE_CAMERA;
            } else if ("album".equals(type)) {
                sourceType = SOURCE_ALBUM;
            }
        } else {
            sourceType = source;
        }
        switch (sourceType) {
            case SOURCE_DEFAULT:
            case 3: {
                new AlertDialog.Builder(mActivity).setTitle("选择图片来源").setItems(R.array.picture_chooser_with_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface di, int which) {
                        // The item positions must match the order of
                        // R.array.picture_chooser_with_cancel: 0 camera, 1 album, 2 cancel.
                        switch (which) {
                            case 0:
                                chooseImageFromCamera(args);
                                break;
                            case 1:
                                chooseImageFromSystemAlbum();
                                break;
                            case 2:
                                di.dismiss();
                                break;
                        }
                    }
                }).create().show();
                break;
            }
            case SOURCE_ALBUM: {
                chooseImageFromSystemAlbum();
                break;
            }
            case SOURCE_CAMERA: {
                chooseImageFromCamera(args);
                break;
            }

        }
    }

    /**
     * Any item in this dialog opens the app details settings page; if that launch throws, it falls
     * back to the general settings screen, and if that also fails the first exception is logged.
     */
    private void requestCameraPermission2Setting() {
        new AlertDialog.Builder(mActivity).setTitle("选择图片").setItems(R.array.picture_chooser_with_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface di, int which) {
                try {
                    Intent intent = new Intent();
                    intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                    Uri uri = Uri.fromParts("package", mActivity.getPackageName(), null);
                    intent.setData(uri);
                    mActivity.startActivity(intent);
                } catch (Exception e) {
                    try {
                        Intent intent = new Intent("android.settings.SETTINGS");
                        mActivity.startActivity(intent);
                    } catch (Exception ex) {
                        mLogger.error(TAG, "Choose image from camera failed", e);
                    }
                }
            }
        }).show();
    }

    /**
     * Returns true right away when the camera permission is held. Otherwise it starts the system
     * request and returns false, and the result arrives asynchronously in
     * handleRequestPermissionsResult.
     */
    private boolean checkCameraPermission() {
        int checkPermission = ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.CAMERA);
        if (checkPermission == PackageManager.PERMISSION_GRANTED) {
            handler.removeCallbacks(showPermissionTipRunnable);
            return true;
        } else {
            // The tip is shown 500 ms later, while the system permission dialog is up; it is
            // withdrawn by removeCallbacks the next time the check finds the permission granted.
            handler.postDelayed(showPermissionTipRunnable, 500);
            InlineActivityResult.init(mActivity).requestPermissions(new String[]{Manifest.permission.CAMERA},
                    REQ_CAMERA_PERMISSION_REQUEST_CODE, mPermissionResultListener);
            return false;
        }
    }


    /**
     * Created with the no-argument constructor, so it is bound to the Looper of the thread that
     * constructs this helper, and construction must happen on a thread that has one, such as the
     * main thread.
     */
    Handler handler = new Handler();
    private Runnable showPermissionTipRunnable = new Runnable() {
        @Override
        public void run() {
            // The tip appears only when the hosting activity implements CameraPermissionHandler;
            // other activities get no tip.
            if (mActivity instanceof CameraPermissionHandler) {
                ((CameraPermissionHandler) mActivity).showCameraTips();
            }
        }
    };

    /**
     * The "scene" argument picks the camera: 0 (also the default) uses PictureSelector, 1 the card
     * mask preview, 2 the face mask preview; any other value launches nothing.
     */
    private void chooseImageFromCamera(JSONObject args) {
        mCameraArgs = args;
        boolean hasPermission = checkCameraPermission();
        if (!hasPermission) {
            return;
        }
        int scene = args.optInt("scene", 0);
        switch (scene) {
            case 0:
                chooseCamera();
                break;
            case 1: {
                inlineStartActivity(new Intent(mActivity, CardMaskCameraPreviewActivity.class), REQ_CHOOSE_IMAGE_FROM_IDENTITY_CAMERA);
                break;
            }
            case 2: {
                inlineStartActivity(new Intent(mActivity, FaceMaskCameraPreviewActivity.class), REQ_CHOOSE_IMAGE_FROM_AVATAR_CAMERA);
                break;
            }
        }
    }

    @SuppressLint("LongLogTag")
    private void chooseCamera() {
        // This camera path returns through the PictureSelector callback, not through
        // handleActivityResult, and a cancel calls nothing on the listener.
        PictureSelector.create(mActivity)
                .openCamera(SelectMimeType.ofImage())
                .setCompressEngine(getCompressFileEngine())
                .forResult(new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(ArrayList<LocalMedia> result) {
                        analyticalSelectResults(result);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
    }

    /**
     * Calls the listener once for each media item in the result.
     */
    private void analyticalSelectResults(ArrayList<LocalMedia> result) {
        for (LocalMedia media : result) {
            // Fills in a width or height of 0 by probing the file, using the image or video size
            // helper that matches the MIME type.
            if (media.getWidth() == 0 || media.getHeight() == 0) {
                if (PictureMimeType.isHasImage(media.getMimeType())) {
                    MediaExtraInfo imageExtraInfo = MediaUtils.getImageSize(mActivity, media.getPath());
                    media.setWidth(imageExtraInfo.getWidth());
                    media.setHeight(imageExtraInfo.getHeight());
                } else if (PictureMimeType.isHasVideo(media.getMimeType())) {
                    MediaExtraInfo videoExtraInfo = MediaUtils.getVideoSize(PictureAppMaster.getInstance().getAppContext(), media.getPath());
                    media.setWidth(videoExtraInfo.getWidth());
                    media.setHeight(videoExtraInfo.getHeight());
                }
            }

            // The listener gets the raw file bytes in Base64: the compressed file when a compress
            // path is set, otherwise the real path. The target size and quality fields are not
            // applied on this path.
            if (null != media.getCompressPath() && mImage2StringListener != null) {
                mImage2StringListener.onResult(imageToBase64(media.getCompressPath()));
            } else {
                if (mImage2StringListener != null) {
                    mImage2StringListener.onResult(imageToBase64(media.getRealPath()));
                }
            }
            media.getAvailablePath();
            Log.i("TAG", "文件名: " + media.getFileName());
            Log.i("TAG", "是否压缩:" + media.isCompressed());
            Log.i("TAG", "压缩:" + media.getCompressPath());
            Log.i("TAG", "原图:" + media.getPath());
            Log.i("TAG", "绝对路径:" + media.getRealPath());
            Log.i("TAG", "是否裁剪:" + media.isCut());
            Log.i("TAG", "裁剪:" + media.getCutPath());
            Log.i("TAG", "是否开启原图:" + media.isOriginal());
            Log.i("TAG", "原图路径:" + media.getOriginalPath());
            Log.i("TAG", "沙盒路径:" + media.getSandboxPath());
            Log.i("TAG", "原始宽高: " + media.getWidth() + "x" + media.getHeight());
            Log.i("TAG", "裁剪宽高: " + media.getCropImageWidth() + "x" + media.getCropImageHeight());
            Log.i("TAG", "文件大小: " + media.getSize());
        }
    }

    /**
     * 自定义压缩
     */
    private ImageFileCompressEngine getCompressFileEngine() {
        return new ImageFileCompressEngine();
    }

    /**
     * A compression engine for PictureSelector that delegates to Luban and reports each source Uri
     * back through the key-value callback.
     */
    private static class ImageFileCompressEngine implements CompressFileEngine {
        @Override
        public void onStartCompress(Context context, ArrayList<Uri> source, OnKeyValueResultCallbackListener call) {
            // ignoreBy(100) tells Luban to leave files below that size, measured in KB,
            // uncompressed. The rename keeps the text after the last dot as the extension, so a
            // path ending in "photo.png" becomes a "CMP_" name ending in ".png"; a path with no
            // dot gets ".jpg".
            Luban.with(context).load(source).ignoreBy(100).setRenameListener(new OnRenameListener() {
                @Override
                public String rename(String filePath) {
                    int indexOf = filePath.lastIndexOf(".");
                    String postfix = indexOf != -1 ? filePath.substring(indexOf) : ".jpg";
                    return DateUtils.getCreateFileName("CMP_") + postfix;
                }
            }).filter(new CompressionPredicate() {
                @Override
                public boolean apply(String path) {
                    // Local image paths are always compressed; anything else is compressed unless
                    // Luban's helper sees a GIF URL.
                    if (PictureMimeType.isUrlHasImage(path) && !PictureMimeType.isHasHttp(path)) {
                        return true;
                    }
                    return !PictureMimeType.isUrlHasGif(path);
                }
            }).setCompressListener(new OnNewCompressListener() {
                @Override
                public void onStart() {
                }

                @Override
                public void onSuccess(String source, File compressFile) {
                    if (call != null) {
                        call.onCallback(source, compressFile.getAbsolutePath());
                    }
                }

                @Override
                public void onError(String source, Throwable e) {
                    if (call != null) {
                        // A null path marks this source as not compressed, so the caller keeps the
                        // original for it.
                        call.onCallback(source, null);
                    }
                }
            }).launch();
        }
    }

    /**
     * ACTION_PICK on the external images collection; the result returns as
     * REQ_CHOOSE_IMAGE_FROM_SYSTEM_ALBUM. If no activity handles it, the exception is only logged
     * and the listener is never called.
     */
    private void chooseImageFromSystemAlbum() {
        try {
            Intent intent_album = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            inlineStartActivity(intent_album, REQ_CHOOSE_IMAGE_FROM_SYSTEM_ALBUM);
        } catch (ActivityNotFoundException e) {
            mLogger.error(TAG, e);
        }
    }

    /**
     * Invalid arguments (a side of 0 or less, quality outside 1..100, or a null listener) return
     * silently with no callback. Otherwise the targets are stored before the chooser is shown, so
     * that the later result handling uses them.
     */
    public void handleResizeImage(int width, int height, int quality, final Img2StrListener listener) {
        mLogger.info(TAG, "handleResizeImage");
        if (width <= 0 || height <= 0 || quality <= 0 || quality > MAX_QUALITY) {
            return;
        }
        if (listener == null) {
            return;
        }
        mTargetHeight = height;
        mTargetWidth = width;
        mTargetQuality = quality;
        mImage2StringListener = listener;
        new AlertDialog.Builder(mActivity).setTitle(R.string.select_pic_title).setItems(R.array.picture_chooser_with_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface di, int which) {
                switch (which) {
                    case 0:
                        dispatchTakePictureIntent();
                        break;
                    case 1:
                        dispatchSelectPictureIntent();
                        break;
                    case 2:
                        di.dismiss();
                        break;
                }
            }
        }).create().show();
    }

    /**
     * Same validation and stored state as handleResizeImage, but it goes straight to the camera
     * with no chooser.
     */
    public void handleImageCamera(int width, int height, int quality, final Img2StrListener listener) {
        mLogger.info(TAG, "handleImageCamera");
        if (width <= 0 || height <= 0 || quality <= 0 || quality > MAX_QUALITY) {
            return;
        }
        if (listener == null) {
            return;
        }
        mTargetHeight = height;
        mTargetWidth = width;
        mTargetQuality = quality;
        mImage2StringListener = listener;
        dispatchTakePictureIntent();

    }


    private void dispatchTakePictureIntent() {
        mLogger.info(TAG, "dispatchTakePictureIntent");
        // The output file is created before the camera app is resolved, so the failure branch
        // below must clear it again.
        mOutPutFile = getPhotoOutputFile();
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (takePictureIntent.resolveActivity(mActivity.getPackageManager()) != null) {
            if (mOutPutFile != null) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                            Uri.fromFile(mOutPutFile));
                } else {
                    ContentValues contentValues = new ContentValues(1);
                    contentValues.put(MediaStore.Images.Media.DATA,
                            mOutPutFile.getAbsolutePath());
                    takePictureIntent
                            .putExtra(
                                    MediaStore.EXTRA_OUTPUT,
                                    mActivity.getContentResolver()
                                            .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues));
                }
                inlineStartActivity(takePictureIntent, REQ_TAKE_PICTURE);
            } else {
                mLogger.warn(TAG, "dispatchTakePictureIntent, mOutPutFile is empty");
            }
        } else {
            mLogger.warn(TAG, "dispatchTakePictureIntent, takePictureIntent is empty");
            deleteTmpOutputFile();
        }
    }

    private void dispatchSelectPictureIntent() {
        mLogger.info(TAG, "dispatchSelectPictureIntent");
        Intent pickPictureIntent = new Intent(Intent.ACTION_GET_CONTENT);
        pickPictureIntent.setType(IMAGE_UNSPECIFIED);
        pickPictureIntent.addCategory(Intent.CATEGORY_OPENABLE);
        if (pickPictureIntent.resolveActivity(mActivity.getPackageManager()) != null) {
            inlineStartActivity(pickPictureIntent, REQ_SELECT_PICTURE);
        } else {
            mLogger.warn(TAG, "dispatchSelectPictureIntent, pickPictureIntent is empty");
        }
    }

    @SuppressLint("LongLogTag")
    private void handleTakePicResult(int requestCode, int resultCode, Intent intent) {
        mLogger.info(TAG, "handleTakePicResult");
        if (Activity.RESULT_OK == resultCode) {
            if (requestCode == REQ_TAKE_PICTURE) {
                if (mOutPutFile != null) {
                    Uri uri = Uri.fromFile(mOutPutFile);
                    if (uri != null) {
                        processImgAndCallback(uri);
                    } else {
                        mLogger.warn(TAG, "handleTakePicResult, uri is empty");
                    }
                } else {
                    mLogger.warn(TAG, "handleTakePicResult, mOutPutFile is empty");
                }
            }
        } else {
            mLogger.warn(TAG, "handleTakePicResult, resultCode is not RESULT_OK");
        }
        deleteTmpOutputFile();
    }

    @SuppressLint("LongLogTag")
    private void handleSelectPicResult(int requestCode, int resultCode, Intent data) {
        mLogger.info(TAG, "handleSelectPicResult");
        if (Activity.RESULT_OK == resultCode) {
            if (data != null && data.getData() != null) {
                Uri uri = data.getData();
                if (uri != null) {
                    processImgAndCallback(uri);
                } else {
                    mLogger.warn(TAG, "handleSelectPicResult, uri is null");
                }
            } else {
                mLogger.warn(TAG, "handleSelectPicResult, data is null");
            }
        } else {
            mLogger.warn(TAG, "handleSelectPicResult, resultCode is not RESULT_OK");
        }
        deleteTmpOutputFile();
    }

    /**
     * When editing is enabled the Uri goes to CanvasActivity and the temp file is kept so the
     * editor can read it; handleEditImageResult deletes it later. Every failure branch deletes it
     * right away.
     */
    private void handleChooseImageResult(int requestCode, int resultCode, Intent data) {
        if (Activity.RESULT_OK == resultCode) {
            Uri uri = data.getData();
            if (uri != null) {
                if (mEditable) {
                    inlineStartActivity(new Intent(mActivity, CanvasActivity.class).setData(uri), REQ_EDIT_IMAGE);
                } else {
                    processImgAndCallback(uri);
                }
            } else {
                mLogger.warn(TAG, "handleChooseImageResult, data is null");
                deleteTmpOutputFile();
            }
        } else {
            mLogger.warn(TAG, "handleChooseImageResult, resultCode is not RESULT_OK");
            deleteTmpOutputFile();
        }
    }

    /**
     * The edited image's Uri goes through the same processing as any other result, and the temp
     * file is then cleared.
     */
    private void handleEditImageResult(int requestCode, int resultCode, Intent data) {
        if (Activity.RESULT_OK == resultCode) {
            Uri uri = data.getData();
            if (uri != null) {
                processImgAndCallback(uri);
            } else {
                mLogger.warn(TAG, "handleEditImageResult, data is null");
            }
        } else {
            mLogger.warn(TAG, "handleEditImageResult, resultCode is not RESULT_OK");
        }
        deleteTmpOutputFile();
    }

    /**
     * Reads the image's EXIF tags and returns them as a JSON array, prefixed with the UNICODE user comment header
     */
    private byte[] getUserComment(ExifInterface exif, Uri uri) {
        // Any failure to open or parse the EXIF returns null, and encodeBitmapToString then writes
        // the JPEG without a user comment.
        InputStream input = null;
        try {
            input = mActivity.getContentResolver().openInputStream(uri);
            exif.readExif(input);
        } catch (Exception e) {
            // ignore
            return null;
        } finally {
            IOUtil.close(input);
        }
        List<ExifTag> exifTags = exif.getAllTags();
        byte[] result = null;
        if (exifTags != null && !exifTags.isEmpty()) {
            JSONArray jsonArray = new JSONArray();
            for (ExifTag exifTag : exifTags) {
                JSONObject jsonObject = new JSONObject();
                try {
                    // Each tag becomes {"id","ifd","type","count","value"}. Types 2 and 7 store
                    // the string form; types 5 and 10 store only the first rational as [numerator,
                    // denominator]; other types store a single value when count is 1, an array
                    // when count is greater than 1, and no "value" key when count is 0.
                    jsonObject.putOpt("id", exifTag.getTagId() & TAG_ID_MASK);
                    jsonObject.putOpt("ifd", exifTag.getIfd());
                    jsonObject.putOpt("type", exifTag.getDataType());
                    jsonObject.putOpt("count", exifTag.getComponentCount());
                    switch (exifTag.getDataType()) {
                        case 2:
                            jsonObject.putOpt("value", exifTag.getValueAsString());
                            break;
                        case 5:
                        case 10:
                            Rational rational = exifTag.getValueAsRational(0);
                            JSONArray innerJsonArray = new JSONArray();
                            innerJsonArray.put(rational.getNumerator());
                            innerJsonArray.put(rational.getDenominator());
                            jsonObject.putOpt("value", innerJsonArray);
                            break;
                        case 7:
                            jsonObject.putOpt("value", exifTag.getValueAsString());
                            break;
                        default:
                            Object value = exifTag.getValue();
                            if (value.getClass().isArray()) {
                                int count = exifTag.getComponentCount();
                                if (count == 1) {
                                    value = Array.get(value, 0);
                                    jsonObject.putOpt("value", value);
                                } else if (count != 0) {
                                    JSONArray array = new JSONArray(value);
                                    jsonObject.putOpt("value", array);
                                }
                            } else {
                                jsonObject.putOpt("value", value);
                            }
                    }
                } catch (Exception e) {
                    // An exception while building one entry, including a null value in the default
                    // branch, drops only that tag and the loop goes on.
                    continue;
                }
                jsonArray.put(jsonObject);
            }
            // getBytes uses the platform default charset, which is UTF-8 on Android. The result is
            // the 8-byte header followed by the JSON; for example, 120 bytes of JSON give a
            // 128-byte array. No tags at all gives null.
            byte[] userCommentBytes = jsonArray.toString().getBytes();
            result = new byte[userCommentBytes.length + USER_COMMENT_UNICODE.length];
            System.arraycopy(USER_COMMENT_UNICODE, 0, result, 0, USER_COMMENT_UNICODE.length);
            System.arraycopy(userCommentBytes, 0, result, USER_COMMENT_UNICODE.length, userCommentBytes.length);
        }
        return result;
    }

    /**
     * Returns null for an empty path or on any read failure. Otherwise it reads the file size
     * reported by available() in one read and encodes it with NO_WRAP, giving a single line
     * without newlines.
     */
    public static String imageToBase64(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        String result = null;
        FileInputStream input = null;
        try {
            input = new FileInputStream(path);
            byte[] data = new byte[input.available()];
            input.read(data);
            result = Base64.encodeToString(data, Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    @SuppressLint("LongLogTag")
    private void processImgAndCallback(Uri uri) {
        mLogger.info(TAG, "processImgAndCallback, uri=" + uri);
        ExifInterface exif = new ExifInterface();
        byte[] userComment = getUserComment(exif, uri);
        Bitmap bitmap = resizeImageIfNecessary(uri);
        String base64 = encodeBitmapToString(bitmap, userComment);
        if (mImage2StringListener != null) {
            mLogger.info(TAG, "processImgAndCallback, result=" + base64);
            mImage2StringListener.onResult(base64);
        } else {
            mLogger.warn(TAG, "processImgAndCallback, mImage2StringListener is null");
        }
        deleteTmpOutputFile();
        recycleBmp(bitmap);
    }


    /**
     * Decode the image, downsampled towards the anticipated size
     *
     * @param uri
     * @return the decoded Bitmap, or null on failure
     */
    @SuppressLint("LongLogTag")
    private Bitmap resizeImageIfNecessary(Uri uri) {
        // Decodes twice: first with inJustDecodeBounds to get outWidth and outHeight without
        // allocating pixels, then for real with the computed inSampleSize; each pass opens its own
        // stream.
        Bitmap result = null;
        try {
            InputStream input = null;
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            try {
                input = mActivity.getContentResolver().openInputStream(uri);
                BitmapFactory.decodeStream(input, null, options);
            } finally {
                if (input != null) {
                    try {
                        input.close();
                    } catch (IOException e) {
                        // ignore
                    }
                }
            }
            // Fills in a missing target side from the source aspect ratio. For example, a 4000 by
            // 3000 source with width 800 and height -1 gives ratio 1.333 and height (int)(800 /
            // 1.333) = 600. Only when both sides are negative does the source size become the
            // target; a 0 paired with a negative value is left unchanged.
            float ratio = options.outWidth * 1.0f / options.outHeight;
            if (mTargetWidth <= 0 || mTargetHeight <= 0) {
                if (mTargetWidth > 0) {
                    mTargetHeight = (int) (mTargetWidth / ratio);
                } else if (mTargetHeight > 0) {
                    mTargetWidth = (int) (mTargetHeight * ratio);
                } else if (mTargetHeight < 0 && mTargetWidth < 0) {
                    mTargetWidth = options.outWidth;
                    mTargetHeight = options.outHeight;
                }
            }
            // The sample size is the mean of target height / 1600 and target width / 1060, or the
            // smaller of the source-to-target side ratios when that is larger, truncated. A target
            // 4800 high and 3180 wide gives (3 + 3) / 2 = 3. A 1000 by 1000 target gives about
            // 0.78, which truncates to 0 and is raised to 1 below; from a 4000 by 3000 source, 3.
            int sampleEdge = (int) Math.max((mTargetHeight / 1600.0f + mTargetWidth / 1060.0f) / 2.0f,
                    mTargetWidth > 0 && mTargetHeight > 0 ? Math.min(options.outWidth * 1.0f / mTargetWidth,
                            options.outHeight * 1.0f / mTargetHeight) : 0);
            // inSampleSize must be at least 1, so a sample edge that truncated to 0 or less
            // becomes 1.
            options.inSampleSize = sampleEdge <= 0 ? 1 : sampleEdge;
            try {
                options.inJustDecodeBounds = false;
                input = mActivity.getContentResolver().openInputStream(uri);
                result = BitmapFactory.decodeStream(input, null, options);
            } catch (Throwable e) {
                // decoding failed, result stays null
            } finally {
                IOUtil.close(input);
            }
        } catch (Exception e) {
            mLogger.warn(TAG, "resizeImageIfNecessary: " + Log.getStackTraceString(e));
            recycleBmp(result);
            result = null;
        } finally {
            // Runs on every path, so the temp capture file is gone once decoding is done.
            deleteTmpOutputFile();
        }
        return result;
    }

    /**
     * Convert bitmap to base64String, writing userComment into its EXIF when present
     *
     * @return base64String
     */
    private String encodeBitmapToString(Bitmap bitmap, byte[] userComment) {
        mLogger.info(TAG, "encodeBitmapToString");
        // With no bitmap the caller gets an empty string, not null.
        if (bitmap == null) {
            mLogger.warn(TAG, "encodeBitmapToString, bitmap is null");
            return "";
        }
        ByteArrayOutputStream opStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, mTargetQuality, opStream);
        // The comment bytes go into a TAG_USER_COMMENT tag, and ExifInterface rewrites the
        // compressed JPEG bytes with that EXIF block into newOpStream.
        if (userComment != null && userComment.length >= 8) {
            ByteArrayOutputStream newOpStream = new ByteArrayOutputStream();
            ExifInterface exifInterface = new ExifInterface();
            try {
                List<ExifTag> exifTagList = new ArrayList<ExifTag>(1);
                ExifTag exifTag = exifInterface.buildTag(ExifInterface.TAG_USER_COMMENT,
                        2, userComment);
                exifTagList.add(exifTag);
                exifInterface.setExif(exifTagList);
                exifInterface.writeExif(opStream.toByteArray(), newOpStream);
                return encodeByBase64(newOpStream.toByteArray());
            } catch (Exception e) {
                mLogger.error(TAG, Log.getStackTraceString(e));
                // This retry writes whatever tags the interface holds after the failure, into
                // the emptied buffer. If it fails too, the plain JPEG without EXIF is returned below.
                try {
                    newOpStream.reset();
                    exifInterface.writeExif(opStream.toByteArray(), newOpStream);
                    return encodeByBase64(newOpStream.toByteArray());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        return encodeByBase64(opStream.toByteArray());
    }


    /**
     * Returns "" for null or empty input and on any encoding exception; otherwise returns NO_WRAP
     * Base64, a single line.
     */
    public String encodeByBase64(byte[] bitmapBytes) {
        String resultString = "";
        if (bitmapBytes != null && bitmapBytes.length > 0) {
            try {
                resultString = Base64.encodeToString(bitmapBytes, Base64.NO_WRAP);
            } catch (Exception e) {
            }
        }
        return resultString;
    }


    /**
     * Skips null or already recycled bitmaps, so calling it twice on the same bitmap is harmless.
     */
    private void recycleBmp(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    private void deleteTmpOutputFile() {
        deleteFile(mOutPutFile);
        mOutPutFile = null;
    }

    /**
     * Rounds the initial sample size up to a power of two when it is 8 or less, and otherwise up
     * to a multiple of 8. For example, 5 goes 1, 2, 4, 8 and returns 8, and 10 gives (10 + 7) / 8
     * * 8 = 16.
     */
    private int computeSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
        int initialSize = computeInitialSampleSize(options, minSideLength, maxNumOfPixels);
        int roundedSize;
        if (initialSize <= 8) {
            roundedSize = 1;
            while (roundedSize < initialSize) {
                roundedSize <<= 1;
            }
        } else {
            roundedSize = (initialSize + 7) / 8 * 8;
        }
        return roundedSize;
    }

    /**
     * The lower bound keeps the pixel count at or under maxNumOfPixels, and the upper bound keeps
     * the shorter side at or above minSideLength; -1 disables either one. For example, 4000 by
     * 3000 with a 1,000,000 pixel limit gives ceil(sqrt(12)) = 4, and with no side limit 4 is
     * returned.
     */
    private int computeInitialSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
        double w = options.outWidth;
        double h = options.outHeight;
        int lowerBound = (maxNumOfPixels == -1) ? DEFAULT_LOWER_BOUND :
                (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
        int upperBound = (minSideLength == -1) ? DEFAULT_UPPER_BOUND :
                (int) Math.min(Math.floor(w / minSideLength),
                        Math.floor(h / minSideLength));
        if (upperBound < lowerBound) {
            // return the larger one when there is no overlapping zone.
            return lowerBound;
        }
        if ((maxNumOfPixels == -1) && (minSideLength == -1)) {
            return 1;
        } else if (minSideLength == -1) {
            return lowerBound;
        } else {
            return upperBound;
        }
    }

    public static String getSDPath() {
        File sdDir = Environment.getExternalStorageDirectory();
        String dir = sdDir.getPath();
        return dir + "/";
    }

    private static String sCacheRoot = "";

    /**
     * Computed once and cached in sCacheRoot. The "dd/" directory under external storage is
     * created if missing, and the result of mkdirs is not checked.
     */
    public static final String getCacheRoot() {
        if (TextUtils.isEmpty(sCacheRoot)) {
            sCacheRoot = getSDPath() + "dd/";
            File root = new File(sCacheRoot);
            if (!root.exists()) {
                root.mkdirs();
            }
        }
        return sCacheRoot;
    }

    public static final String getPhotoCachePath() {
        String avatarPath = getCacheRoot() + "photo/";
        File file = new File(avatarPath);
        if (!file.exists()) {
            file.mkdirs();
        }
        return avatarPath;
    }

    /**
     * The name has one-second resolution ("IMG_" plus yyyyMMdd_HHmmss plus ".jpg"), so two calls
     * within the same second return the same path.
     */
    public static final File getPhotoOutputFile() {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
                .format(new Date());
        return new File(getPhotoCachePath() + File.separator + "IMG_" + timeStamp + ".jpg");
    }

    /**
     * For a directory only its direct children are deleted. A child directory that is not empty
     * stays, and then the parent stays too, because File.delete removes only empty directories.
     */
    public static void deleteFile(File file) {
        if (file == null) {
            return;
        }
        if (file.exists()) {
            if (file.isDirectory()) {
                File[] files = file.listFiles();
                if (files == null) {
                    return;
                }
                for (int i = 0; i < files.length; i++) {
                    File f = files[i];
                    f.delete();
                }
            }
            file.delete();
        }
    }


    /**
     * Every launch registers mActivityResultListener, so the result is routed into
     * handleActivityResult with requestId as the dispatch key.
     */
    private void inlineStartActivity(Intent intent, int requestId) {
        InlineActivityResult.init(mActivity).startActivityForResult(intent, requestId, mActivityResultListener);
    }
}
