/*
 * Runs two kinds of background work: a version check and image uploads. The version check fills a
 * TVersionControl request from the manifest and the current user id, runs it, and on finish saves
 * an update time and reports the outcome as a "local.notify" local broadcast keyed
 * "ieq_version_control". Each upload reports its result twice, once to an optional caller listener
 * and once through BCLocaLightweight broadcasts. A single image goes through UpLoadUtils, while
 * one file shared by several message ids goes through one TBitmapUploader whose result fans out to
 * every id.
 */
package jd.dd.waiter.http;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import java.util.ArrayList;

import jd.cdyjy.jimcore.core.http.HttpTaskRunner;
import jd.cdyjy.jimcore.tcp.ServiceManager;
import jd.cdyjy.jimcore.tcp.protocol.BaseMessage;
import jd.dd.waiter.App;
import jd.dd.waiter.AppConfig;
import jd.dd.waiter.AppPreference;
import jd.dd.waiter.R;
import jd.dd.waiter.broadcast.BCLocaLightweight;
import jd.dd.waiter.downloadutils.upload.UIProgressRequestListener;
import jd.dd.waiter.downloadutils.upload.UpLoadUtils;
import jd.dd.waiter.http.protocol.TVersionControl;
import jd.dd.waiter.http.uploadbitmap.TBitmapUploader;
import jd.dd.waiter.ui.base.BaseActivity;
import jd.dd.waiter.util.ManifestUtils;

public class HttpManager {

    /**
     * When setRequestType is true the check is marked as a manual request, and the flag is echoed
     * back in the "value3" extra on success.
     */
    public static void upDate(Context context, boolean setRequestType) {
        iep_version_control(context, setRequestType);
    }

    /**
     * 版本检测
     *
     * @param context
     */
    private static void iep_version_control(final Context context, final boolean setRequestType) {
        final TVersionControl tVersionControl = new TVersionControl();
        // The listener is attached before execute runs, so the finish callback is in place when
        // the request completes.
        tVersionControl.setOnEventListener(new HttpTaskRunner.IEventListener() {

            @Override
            public void onFinished(Message msg) {
                // Undoes the registration made before execute, so the activity stops tracking this
                // finished request.
                if (context instanceof BaseActivity) {
                    ((BaseActivity) context).removeAutoFinishTasker(tVersionControl);
                }
                String msgInfo;
                Intent intent = new Intent("local.notify");
                intent.putExtra("key", "ieq_version_control");
                // The update time is saved on every finish, whether it succeeded or failed.
                AppPreference.putString(context, "updateTime", AppConfig.getInst().getSynchronizedTimeMoreDay());
                // "key.result" is 1 for success with data, 4 for success without a payload and 2
                // for failure. For example, a successful response with a null mIepVersionControl
                // first puts 1, and the next branch overwrites it with 4.
                if (tVersionControl.responseSuccess()) {
                    intent.putExtra("key.result", 1);
                    intent.putExtra("value3", setRequestType);
                    if (tVersionControl.mIepVersionControl == null) {
                        intent.putExtra("key.result", 4);
                    } else {
                        intent.putExtra("key.msg", tVersionControl.mIepVersionControl.updateInfo);
                        intent.putExtra("value", tVersionControl.mIepVersionControl.isObsolete);
                        intent.putExtra("value2", tVersionControl.mIepVersionControl.outLink);
                        // Only isObsolete 0 stores the returned versionNum under "ver" and stops
                        // the ServiceManager service. Any other value sends just the extras set
                        // above.
                        if (tVersionControl.mIepVersionControl.isObsolete == 0) {
                            AppPreference.putString(context, "ver", tVersionControl.mIepVersionControl.versionNum);
                            ServiceManager.getInstance().stopServiceAndQuitIt();
                        } else if (3 == tVersionControl.mIepVersionControl.isObsolete) {

                        } else if (1 == tVersionControl.mIepVersionControl.isObsolete) {

                        } else if (2 == tVersionControl.mIepVersionControl.isObsolete) {

                        }
                    }
                } else {
                    // The failure text falls back from the server msg to mErrorInfo to a fixed
                    // retry message, so "key.msg" is never empty on failure.
                    if (!TextUtils.isEmpty(tVersionControl.msg)) {
                        msgInfo = tVersionControl.msg;
                    } else {
                        msgInfo = tVersionControl.mErrorInfo;
                    }
                    if (TextUtils.isEmpty(msgInfo)) {
                        msgInfo = "检查更新失败，请重新尝试";
                    }
                    intent.putExtra("key.result", 2);
                    intent.putExtra("key.msg", msgInfo);
                }
                // The broadcast goes through the application context's LocalBroadcastManager, not
                // the passed context.
                LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(App.getAppContext());
                lbm.sendBroadcast(intent);
            }
        });

        // Any exception while reading the manifest or starting the request is caught and ignored
        // here.
        try {
            tVersionControl.versionNum = ManifestUtils.getVersionName(context);
            tVersionControl.versionCode = ManifestUtils.getVersionCode(context);
            tVersionControl.pin = AppConfig.getInst().getUid();
            if (setRequestType) {
                tVersionControl.requestType = "mannual";
            }
            // Registering with a BaseActivity lets the activity track the running request, and the
            // finish callback removes it again.
            if (context instanceof BaseActivity) {
                ((BaseActivity) context).addAutoFinishTasker(tVersionControl);
            }
            tVersionControl.execute();
        } catch (Exception ex) {
        }
    }

    /**
     * 上传图片-单张
     *
     * @param context
     * @param filePath
     * @param msgId
     */
    public static void UploadBitmapMessage(Context context, String filePath, String msgId, TBitmapUploader.TBitMapUploaderListener listener) {
        // The progress callback is left empty, so only cancel, failure and completion have an
        // effect.
        UpLoadUtils.getInstance().upLoadBitmap(msgId, filePath, new UIProgressRequestListener() {
            @Override
            public void onUIResponseProgress(long bytesRead, long contentLength, boolean done) {
            }

            @Override
            public void onCancled(String url) {
                super.onCancled(url);
            }

            @Override
            public void onFailure(String url) {
                super.onFailure(url);
                // On failure the listener gets an empty first argument plus the localized error
                // text, and the same text is broadcast. A null listener skips only the direct
                // call.
                String desc = App.string(R.string.notification_image_upload_error);
                if(listener != null){
                 listener.onError("", desc,url);
                }
                BCLocaLightweight.notifyImageUpLoadErr(context, url, desc);// 通知图片上传失败
            }

            @Override
            public void onCompleted(String url, String filepaht, String urlTail) {
                super.onCompleted(url, filepaht, urlTail);
                if(listener != null){
                    listener.onCompleted(filepaht, urlTail,url);
                }
                // The broadcast carries this method's filePath argument, while the listener gets
                // the path passed back by the upload callback.
                BCLocaLightweight.notifyImageUpLoadComplete(context, url, filePath, urlTail);// 通知图片上传完成
            }
        });
    }

    public static void UploadBitmapMessages(final Context context, final String filePath, final ArrayList<String> msgIds, final TBitmapUploader.TBitMapUploaderListener listener) {
        // One uploader sends the file once, and the outcome is then repeated for each id in
        // msgIds. An empty list still uploads but notifies nobody.
        final TBitmapUploader mTBitmapUploader = new TBitmapUploader();
        TBitmapUploader.UploadProgressListener mUploadProgressListener = new TBitmapUploader.UploadProgressListener() {
            long elapseTime = 0;
            BaseMessage tmpMessage;

            @Override
            public void onStart(String file, long fileLen) {
                elapseTime = System.currentTimeMillis();
            }

            @Override
            public void onProgress(String file, long allUploadedLength, long fileLength) {
            }

            @Override
            public void onStop(String file) {
            }

            @Override
            public void onError(String file, String desc) {
                // With ids a and b, the listener gets onError twice and two failure broadcasts go
                // out, in list order.
                for (String msgid : msgIds) {
                    if(listener != null){
                        listener.onError(file, desc,msgid);
                    }
                    BCLocaLightweight.notifyImageUpLoadErr(context, msgid, desc);// 通知图片上传失败
                }
            }

            @Override
            public void onCompleted(String file, String urlTail) {
                for (String msgid : msgIds) {
                    if(listener != null){
                        listener.onCompleted(file, urlTail,msgid);
                    }
                    BCLocaLightweight.notifyImageUpLoadComplete(context, msgid, filePath, urlTail);// 通知图片上传完成
                }
            }
        };
        // The path and listener are set on the uploader before execute runs it.
        mTBitmapUploader.uploadFile(filePath, mUploadProgressListener);
        mTBitmapUploader.execute();
    }
}
