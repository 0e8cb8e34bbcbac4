/*
 * Starts three kinds of HTTP task (client version check, chat image upload and filter-word fetch).
 * Each one builds a task object, attaches a listener and calls execute. Results travel back in
 * different ways. The version check sends a "local.notify" local broadcast. Uploads call the
 * caller's optional listener and send BCLocaLightweight notifications keyed by message id. The
 * filter fetch appends words to AppConfig's mFilts. When the version check is given a
 * BaseActivity, the activity tracks the task from just before execute until the task finishes.
 */
package jd.dd.seller.http;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import java.util.ArrayList;

import jd.dd.seller.App;
import jd.dd.seller.AppConfig;
import jd.dd.seller.AppPreference;
import jd.dd.seller.broadcast.BCLocaLightweight;
import jd.dd.seller.http.protocol.TFiltW;
import jd.dd.seller.http.protocol.TVersionControl;
import jd.dd.seller.http.uploadbitmap.TBitmapUploader;
import jd.dd.seller.tcp.ServiceManager;
import jd.dd.seller.tcp.protocol.BaseMessage;
import jd.dd.seller.ui.base.BaseActivity;
import jd.dd.seller.util.ManifestUtils;

/**
 * 接口管理工具类
 */
public class HttpManager
{

    /**
     * Public entry for the version check; isClick is true when the user asked for the check, which
     * marks the request as manual.
     */
    public static void upDate(final Context context, final boolean isClick)
    {
        iep_version_control(context, isClick);
    }

    /**
     * 客户端版本检测接口，结果通过本地广播通知
     */
    private static void iep_version_control(final Context context, final boolean isClick)
    {

        // The listener is attached before execute at the end of the method, so the finish callback
        // is in place before the request starts.
        final TVersionControl tVersionControl = new TVersionControl();
        tVersionControl.setOnEventListener(new HttpTaskRunner.IEventListener() {

            @Override
            public void onFinished(Message msg)
            {
                // Undoes the addAutoFinishTasker call made before execute, so the activity stops
                // tracking a task that has already finished.
                if (context instanceof BaseActivity)
                {
                    ((BaseActivity) context).removeAutoFinishTasker(tVersionControl);
                }

                Intent intent = new Intent("local.notify");
                intent.putExtra("key", "ieq_version_control");
                // The check time is saved on every finish, whether the request succeeded or
                // failed.
                AppPreference.putString(context, "updateTime", AppConfig.getInst().getSynchronizedTimeMoreDay());
                // key.result encodes the outcome for receivers: 1 for success with a body, 4 for
                // success whose parsed body is null (it overwrites the 1), and 2 for failure.
                if (tVersionControl.responseSuccess())
                {
                    intent.putExtra("key.result", 1);
                    intent.putExtra("value3", isClick);
                    if (null == tVersionControl.mIepVersionControl)
                    {
                        intent.putExtra("key.result", 4);
                    }
                    else
                    {
                        intent.putExtra("key.msg",
                                tVersionControl.mIepVersionControl.updateInfo);
                        intent.putExtra("value", tVersionControl.mIepVersionControl.isObsolete);
                        intent.putExtra("value2", tVersionControl.mIepVersionControl.outLink);

                        // Only an isObsolete value of 0 stores the returned versionNum under "ver"
                        // and stops the TCP service through ServiceManager; the other values only
                        // reach receivers through the "value" extra.
                        if (tVersionControl.mIepVersionControl.isObsolete == 0)
                        {
                            AppPreference.putString(context, "ver",
                                    tVersionControl.mIepVersionControl.versionNum);
                            ServiceManager.getInstance().stopServiceAndQuitIt(context);
                        }
                        else if (3 == tVersionControl.mIepVersionControl.isObsolete)
                        {
                        }
                        else if (1 == tVersionControl.mIepVersionControl.isObsolete)
                        {
                        }
                        else if (2 == tVersionControl.mIepVersionControl.isObsolete)
                        {
                        }
                        else
                        {
                        }

                    }
                }
                else
                {
                    // The error text prefers the server msg when it is non-empty, otherwise uses
                    // mErrorInfo; if both are empty the built-in message below is used, so key.msg
                    // is never empty on failure.
                    String errorMessageString = null;
                    if (!TextUtils.isEmpty(tVersionControl.msg))
                    {
                        errorMessageString = tVersionControl.msg;
                    }
                    else
                    {
                        errorMessageString = tVersionControl.mErrorInfo;
                    }

                    if (TextUtils.isEmpty(errorMessageString))
                    {
                        errorMessageString = "\u68c0\u67e5\u66f4\u65b0\u5931\u8d25\uff0c\u8bf7\u91cd\u65b0\u5c1d\u8bd5";
                    }
                    intent.putExtra("key.result", 2);
                    intent.putExtra("key.msg", errorMessageString);
                }

                // Uses the application context so the broadcast does not depend on the caller's
                // context; it is sent on every outcome, so receivers always get a key.result.
                LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(App.getInst());
                lbm.sendBroadcast(intent);
            }
        });
        try
        {
            // Request fields must be set before execute; requestType is assigned only for clicks
            // and otherwise keeps whatever default the task has.
            tVersionControl.clientVersion = ManifestUtils.getVersionName(context);
            tVersionControl.pin = AppConfig.getInst().mMy.pin;
            if (isClick)
            {
                tVersionControl.requestType = "mannual";
            }

            // Registered before execute so the activity can end the task if it finishes first;
            // exceptions from setup or execute are swallowed, so on failure no broadcast is sent.
            if (context instanceof BaseActivity)
            {
                ((BaseActivity) context).addAutoFinishTasker(tVersionControl);
            }

            tVersionControl.execute();
        }
        catch (Exception ex)
        {
            // ignore
        }
    }

    /**
     * 上传本地聊天图片文件
     *
     * @param filePath
     *            图片路径
     * @param msgId
     *            消息id
     * @param listener
     *            回调接口
     */
    public static void UploadBitmapMessage(final Context context, final String filePath, final String msgId,
            final TBitmapUploader.TBitMapUploaderListener listener)
    {
        // Single-image upload: the file's result is reported once, for msgId, first to the
        // listener if it is non-null and then as a local notification.
        TBitmapUploader mTBitmapUploader = new TBitmapUploader();
        TBitmapUploader.UploadProgressListener mUploadProgressListener = new TBitmapUploader.UploadProgressListener() {

            long elapseTime = 0;
            BaseMessage tmpMessage;

            @Override
            public void onStart(String fileName, long fileLen)
            {
                // Records the upload start time when the uploader reports onStart.
                elapseTime = System.currentTimeMillis();
            }

            @Override
            public void onProgress(String fileName, long allUploadedLength, long fileLength)
            {
            }

            @Override
            public void onStop(String fileName)
            {
            }

            @Override
            public void onError(String fileName, String error)
            {

                if (listener != null)
                {
                    listener.onError(fileName, error, msgId);
                }

                // The error notification is sent even when listener is null, so UI bound to msgId
                // still learns of the failure.
                BCLocaLightweight.notifyImageUpLoadErr(context, msgId, error);

            }

            @Override
            public void onCompleted(String fileName, String urlTail)
            {
                if (listener != null)
                {
                    listener.onCompleted(fileName, urlTail, msgId);
                }

                // The completion notification carries both the local filePath and the server
                // urlTail, linking the local image to its uploaded form.
                BCLocaLightweight.notifyImageUpLoadComplete(context, msgId, filePath, urlTail);

            }
            
        };
        // uploadFile hands over the path and progress listener; execute then starts the upload, so
        // this call must come first.
        mTBitmapUploader.uploadFile(filePath, mUploadProgressListener);
        mTBitmapUploader.execute();
    }

    /**
     * 上传本地聊天图片文件批量
     *
     * @param filePath
     *            图片路径
     * @param msgIds
     *            消息id列表
     * @param listener
     *            回调接口
     */
    public static void UploadBitmapMessages(final Context context, final String filePath, final ArrayList<String> msgIds,
            final TBitmapUploader.TBitMapUploaderListener listener)
    {
        // Batch variant: the file is uploaded once and its one result is fanned out to every id in
        // msgIds in list order. For example, three ids give three listener calls and three
        // notifications, all with the same urlTail. An empty list reports nothing.
        TBitmapUploader mTBitmapUploader = new TBitmapUploader();
        TBitmapUploader.UploadProgressListener mUploadProgressListener = new TBitmapUploader.UploadProgressListener() {

            long elapseTime = 0;
            BaseMessage tmpMessage;

            @Override
            public void onStart(String fileName, long fileLen)
            {
                elapseTime = System.currentTimeMillis();
            }

            @Override
            public void onProgress(String fileName, long allUploadedLength, long fileLength)
            {
            }

            @Override
            public void onStop(String fileName)
            {
            }

            @Override
            public void onError(String fileName, String error)
            {
                // Each id first gets the listener callback and then its notification before the
                // loop moves to the next id.
                for (String msgId : msgIds)
                {
                    if (listener != null)
                    {
                        listener.onError(fileName, error, msgId);
                    }
                    BCLocaLightweight.notifyImageUpLoadErr(context, msgId, error);
                }
            }

            @Override
            public void onCompleted(String fileName, String urlTail)
            {
                for (String msgId : msgIds)
                {
                    if (listener != null)
                    {
                        listener.onCompleted(fileName, urlTail, msgId);
                    }
                    BCLocaLightweight.notifyImageUpLoadComplete(context, msgId, filePath, urlTail);
                }

            }

        };
        mTBitmapUploader.uploadFile(filePath, mUploadProgressListener);
        mTBitmapUploader.execute();
    }

   
    /**
     * Fetches filter words with no callback to the caller; results land only in AppConfig's
     * mFilts.
     */
    public static void getFiltW()
    {
        final TFiltW tFiltW = new TFiltW();
        tFiltW.setOnEventListener(new HttpTaskRunner.IEventListener() {
            @Override
            public void onFinished(Message msg)
            {
                // Nothing is added on failure, or when the body or its content list is null.
                if (tFiltW.responseSuccess())
                {
                    if (tFiltW.mFiltw != null) {
                    	if (tFiltW.mFiltw.content != null) {
                    		for (String content : tFiltW.mFiltw.content) {
                    			// Adds each word without clearing mFilts first, so calling this
                    			// again adds the words again.
                    			AppConfig.getInst().mFilts.add(content);
							}
                    	}
                    }
                }
            }
        });
        tFiltW.execute();
        
    }
}
