/*
 * React Native bridge module, reached from JavaScript as "DLShareModule", that opens Android share
 * flows for text, links, image URIs and remote images, and can send a local image or a mini
 * program launch to WeChat. For remote images, shareImageURLs shows a non-cancellable progress
 * dialog and downloads every URL into the app cache. Its callbacks collect the files in mFiles and
 * count successes in mFinalI. When the last one arrives, it dismisses the dialog and calls
 * sharePics. sharePics keeps the files that decode as images, shares them as content URIs and
 * resets both fields for the next batch.
 */
package com.pelvolix.dlsharemoduleandroid;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.lzy.okgo.OkGo;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AndroidShare extends ReactContextBaseJavaModule {

  private ReactContext mReactContext;
  private ProgressDialog mWaitingDialog;
  /**
   * Success counter checked before it is bumped; for 3 URLs the first two successes raise it to 1
   * and 2, and the third sees 2 == 3 - 1 and triggers the share.
   */
  private int mFinalI = 0;
  /**
   * Files downloaded in the current batch, in completion order; cleared when a batch starts and
   * after it is shared.
   */
  private List<File> mFiles = new ArrayList<>();

  public AndroidShare(ReactApplicationContext reactContext) {
    super(reactContext);
    mReactContext = reactContext;
  }

  @Override
  public String getName() {
    return "DLShareModule";
  }


  /*
  *
  * 分享多张图片
  *
  * */


  @ReactMethod
  public void shareImageURLs(final ReadableArray arr, Callback callback) {

    final Activity activity = getCurrentActivity();

    // Returning here, before showProgress, means no dialog is left open for an empty request.
    if (arr == null || arr.size() == 0) {
      return;
    }
    showProgress();

    // OkGo is initialised with the application context before any download of the batch is
    // started.
    OkGo.init((Application) mReactContext.getApplicationContext());
    mFiles.clear();
    mFinalI = 0;
    for (int i = 0; i < arr.size(); i++) {
      // Each target name is the current millisecond time, an underscore, the loop index and
      // ".jpg", so files started within the same millisecond still differ by index.
      FileDownUpLoad.downLoadFile("share", arr.getString(i), Utils.getAppCachePath(activity),
        System.currentTimeMillis() + "_" + i + ".jpg", new FileDownCallBackInterface() {
          @Override
          public void onProress(float ratio) {

          }

          @Override
          public void onSuccess(File file) {
            mFiles.add(file);
            if (mFinalI == arr.size() - 1) {
              cancelDialog();
              sharePics();
            } else {
              mFinalI++;
            }

          }

          @Override
          public void onFail(Exception ex) {
            // A failed download stops the batch's progress; the next batch starts from no files.
            cancelDialog();
            mFinalI = 0;
          }
        });
    }


  }

  /**
   * Runs after the last download succeeds and reads the files collected in mFiles.
   */
  public void sharePics() {
    BitmapFactory.Options options = new BitmapFactory.Options();
    //解析bitmap时只需要宽高
    options.inJustDecodeBounds = true;
    Activity activity = getCurrentActivity();
    ArrayList<Uri> imageUris = new ArrayList<>();

    List<File> validFile = new ArrayList<>();
    for (File file : mFiles) {


      // With inJustDecodeBounds set, decodeFile reads only the header and fills outWidth and
      // outHeight; a file it cannot decode leaves them at -1 and is skipped.
      BitmapFactory.decodeFile(file.getAbsolutePath(), options);
      if (options.mCancel || options.outWidth == -1 || options.outHeight == -1) {
        continue;
      }
      validFile.add(file);

    }
    // The files leave the app as content:// URIs of TFileProvider; starting the share grants
    // the chosen app read access to them.
    for (int i = 0; i < validFile.size(); i++) {
      imageUris.add(TFileProvider.getUriForFile(activity, activity.getPackageName() + ".tfileprovider", validFile.get(i)));
    }

    Intent shareIntent = new Intent();
    shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
    shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
    shareIntent.setType("image/*");
    activity.startActivity(Intent.createChooser(shareIntent, "分享到"));

    // Resets the shared batch state, so the next shareImageURLs call starts from zero.
    mFinalI = 0;
    cancelDialog();
    mFiles.clear();
  }

  /*
  *
  *
  * 分享网络图片
  *
  * */
  @ReactMethod
  public void shareImageURL(final ReadableArray arr, Callback callback) {
    // Same flow as the multi-image method; a single URL is simply a one-element array.
    shareImageURLs(arr, callback);
  }

  /*
  *
  *
  * 分享文本
  *
  * */
  @ReactMethod
  public void shareText(String content, Callback callback) {

    Activity activity = getCurrentActivity();
    Intent intent = new Intent();
    intent.setAction(Intent.ACTION_SEND);
    intent.putExtra(Intent.EXTRA_TEXT, content);
    intent.setType("text/plain");
    activity.startActivity(Intent.createChooser(intent, "分享到"));

  }

  /*
   * 分享链接
   * params ，title 文字标题， url网址
   * */
  @ReactMethod
  public void shareLinkURL(String url, String title, String content, Callback callback) {
    Activity activity = getCurrentActivity();

    Intent intent = new Intent(Intent.ACTION_SEND);
    intent.setType("text/plain"); // 纯文本
    intent.putExtra(Intent.EXTRA_TEXT, url);
    // TextUtils.isEmpty is true for null as well as "", so an absent title or content adds no
    // extra.
    if (title != null && !TextUtils.isEmpty(title)) {
      intent.putExtra(Intent.EXTRA_TITLE, title);
    }
    if (content != null && !TextUtils.isEmpty(content)) {
      intent.putExtra(Intent.EXTRA_SUBJECT, content);
    }
    intent.putExtra(Intent.EXTRA_TITLE, title);
    Intent shareIntent = Intent.createChooser(intent, "分享到：");
    activity.startActivity(shareIntent);


  }


  //进度条
  public void showProgress() {
    Activity activity = getCurrentActivity();
    // The dialog is bound to the activity current at call time and kept in a field so cancelDialog
    // can dismiss it later.
    mWaitingDialog = new ProgressDialog(activity);
    mWaitingDialog.setTitle("下载中");
    mWaitingDialog.setMessage("正在下载图片...");
    mWaitingDialog.setIndeterminate(true);
    mWaitingDialog.setCancelable(false);
    mWaitingDialog.show();
  }


  //取消进度条dialog
  public void cancelDialog() {
    // Requires showProgress to have run first, since mWaitingDialog is only assigned there.
    mWaitingDialog.dismiss();
  }

  /*
  * 分享单个图片
  * */
  @ReactMethod
  public void ShareSingleImage(String path, Callback callback) {
    if (TextUtils.isEmpty(path)) {

      // Callback results are a success flag followed by a message string.
      callback.invoke(false, "路径不存在");
    } else {
      Uri uri = Uri.parse(path);
      Intent shareIntent = new Intent();
      shareIntent.setAction(Intent.ACTION_SEND);
      shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
      shareIntent.setType("image/*");
      Activity activity = getCurrentActivity();
      activity.startActivity(Intent.createChooser(shareIntent, "分享到"));
    }

  }

  /*
  *
  *
  * 微信分享本地图片   bool是否分享到朋友(true 朋友，false朋友圈)
  *
  * */

  @ReactMethod
  public void shareLocalImageToWechatWithFriend(boolean atFriend, String path, Callback callback) {

    if (TextUtils.isEmpty(path)) {
      callback.invoke(false, "图片路径不能为空");
    } else if (!Utils.isWeixinAvilible(mReactContext)) {
      callback.invoke(false, "请先安装微信");

    } else {
      Uri uri = Uri.parse(path);
      Intent intent = new Intent();
      // Naming the component explicitly skips the chooser and opens that WeChat screen directly.
      ComponentName comp = new ComponentName("com.tencent.mm", atFriend ? "com.tencent.mm.ui.tools.ShareImgUI" : "com.tencent.mm.ui.tools.ShareToTimeLineUI");
      intent.setComponent(comp);
      intent.setAction(Intent.ACTION_SEND);
      intent.setType("image/*");
      intent.putExtra(Intent.EXTRA_STREAM, uri);
      Activity activity = getCurrentActivity();
      activity.startActivity(intent);
      // Success is reported as soon as the activity is started, before the user completes anything
      // inside WeChat.
      callback.invoke(true, "分享成功");

    }


  }

  /*
  * 小程序跳转
  *
  * */

  @ReactMethod
  public void openMiniApp(String userName, String path, int miniProgramType) {
    String APP_ID = "YOUR_WECHAT_APP_ID";
    // A new API object is created on each call; sendReq asks WeChat to open the mini program named
    // by userName at path, with miniProgramType passed through as received.
    IWXAPI mAPI = WXAPIFactory.createWXAPI(mReactContext.getApplicationContext(), APP_ID);
    WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
    req.userName = userName;
    req.path = path;
    req.miniprogramType = miniProgramType;
    mAPI.sendReq(req);
  }

}
