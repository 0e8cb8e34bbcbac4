/*
 * Connects a WebView's page events to the host activity by sending file-input requests to a system
 * content picker and showing load progress on a progress bar. It also passes page titles to the
 * activity when the activity implements ITittleChangeListener. When a file is requested, the
 * page's callback is stored and the picker is started with startActivityForResult. The host
 * activity must then pass its own onActivityResult calls to this class's onActivityResult, which
 * delivers the picked URIs, or null, to the stored callback.
 */
package jd.dd.waiter.webkit;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.ConsoleMessage;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import java.lang.ref.WeakReference;

public class DongDongChromeClient extends WebChromeClient {
    private static final String LOG_TAG = DongDongChromeClient.class.getCanonicalName();
    /**
     * Used when starting the picker and checked in onActivityResult; results with any other
     * request code are left to the caller.
     */
    private static final int REQUEST_CODE_GET_CONTENT = 0x08;

    /**
     * Set by onShowFileChooser, where the page accepts an array of URIs.
     */
    private ValueCallback<Uri[]> mMultiCallback;
    /**
     * Set by the single-file openFileChooser overload; when it is non-null it takes priority over
     * the multi callback in onActivityResult.
     */
    private ValueCallback<Uri> mCallback;

    /**
     * Held weakly so this client does not keep a finished activity alive; once it is cleared, file
     * requests do nothing.
     */
    private WeakReference<Activity> mActivity;
    private ProgressBar mProgressBar;

    public DongDongChromeClient(Activity activity, ProgressBar progressBar) {
        mActivity = new WeakReference<>(activity);
        mProgressBar = progressBar;
    }

    @Override
    public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String
            capture) {
        // The capture hint is ignored; this path always opens a single-selection picker.
        openFileChooser(valueCallback, acceptType, false);
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                     FileChooserParams fileChooserParams) {
        StringBuilder acceptTypes = new StringBuilder();
        String []types = fileChooserParams.getAcceptTypes();
        if (types != null) {
            if (types.length > 0) {
                acceptTypes.append(types[0]);
            }
            for (int i = 1; i < types.length; i++) {
                acceptTypes.append(",").append(types[i]);
            }
        }
        openFileChooser(filePathCallback, acceptTypes.toString(), true);
        // Returning true tells the WebView that the app handles the request and will invoke the
        // callback.
        return true;
    }

    /**
     * @return true if the result belongs to the file chooser request
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Returns true only for the picker's request code, so the host can fall through to its own
        // handling otherwise.
        if (requestCode == REQUEST_CODE_GET_CONTENT) {
            if (resultCode == Activity.RESULT_OK) {
                // A single pick usually arrives in getData, while a multiple selection arrives as
                // ClipData; getData is checked first.
                Uri uri = intent.getData();
                ClipData clipData = intent.getClipData();
                // On an OK result with neither a data URI nor clip data, neither callback is invoked.
                if (uri != null) {
                    if (mCallback != null) {
                        mCallback.onReceiveValue(intent.getData());
                    } else {
                        mMultiCallback.onReceiveValue(new Uri [] {intent.getData()});
                    }
                } else if (clipData != null) {
                    Uri[] uris = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < uris.length; i++) {
                        uris[i] = clipData.getItemAt(i).getUri();
                    }
                    if (mCallback != null) {
                        // The single-URI callback receives only the first clip item, or null when
                        // the clip is empty.
                        mCallback.onReceiveValue(uris.length > 0 ? uris[0] : null);
                    } else {
                        mMultiCallback.onReceiveValue(uris);
                    }
                }
            } else {
                // On a cancel or any result other than OK, null is delivered, which the WebView
                // treats as no file chosen.
                if (mCallback != null) {
                    mCallback.onReceiveValue(null);
                } else {
                    mMultiCallback.onReceiveValue(null);
                }
            }
            return true;
        }
        return false;
    }

    private void openFileChooser(ValueCallback<?> valueCallback, String acceptType, boolean isMulti) {
        // If the activity is gone, no picker starts and the callback is neither stored nor
        // invoked.
        Activity activity = mActivity.get();
        if (activity != null) {
            if (isMulti) {
                mMultiCallback = (ValueCallback<Uri[]>) valueCallback;
            } else {
                mCallback = (ValueCallback<Uri>) valueCallback;
            }
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, isMulti);
            intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
            if (!TextUtils.isEmpty(acceptType) && acceptType.contains(",")) {
                intent.setType("*/*");
                intent.putExtra(Intent.EXTRA_MIME_TYPES, acceptType.trim().split("\\s*,\\s*"));
            } else {
                intent.setType(TextUtils.isEmpty(acceptType) ? "*/*" : acceptType);
            }
            activity.startActivityForResult(intent, REQUEST_CODE_GET_CONTENT);
        }
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {

        if (mProgressBar != null) {
            // At 100 the bar is hidden; any lower value updates it and makes it visible again.
            if (newProgress == 100) {
                mProgressBar.setVisibility(ProgressBar.GONE);
            } else {
                mProgressBar.setProgress(newProgress);
                if (mProgressBar.getVisibility() == ProgressBar.GONE) {
                    mProgressBar.setVisibility(ProgressBar.VISIBLE);
                }
            }
            super.onProgressChanged(view, newProgress);
        }
    }

    @Override
    public void onConsoleMessage(String message, int lineNumber, String sourceID) {
        // console output is ignored
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        // Returning false leaves the console message to the WebView's default handling.
        return false;
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        if (mActivity != null) {
            Activity activity = mActivity.get();
            // The title is forwarded only when the activity still exists and implements
            // ITittleChangeListener.
            if (activity != null && activity instanceof ITittleChangeListener) {
                ((ITittleChangeListener) activity).onTitleChanged(view, title);
            }
        }
    }
}
