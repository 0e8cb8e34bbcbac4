/*
 * Starts the app's screens and a few system or external apps, and shows short toasts and simple
 * dialogs, all through static methods that need no instance. Each launcher builds an Intent, adds
 * the extras the target screen reads under fixed string keys, and either starts it directly or
 * casts the given Context to Activity and starts it for a result. Results from those screens come
 * back to the calling activity's onActivityResult under the request codes declared at the top of
 * the class, so callers compare against these constants. Failures to start some external
 * activities are caught and logged or reported with a toast.
 */
package jd.dd.seller.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

import jd.dd.seller.R;
import jd.dd.seller.lockscreen.pattern.CreateGesturePasswordActivity;
import jd.dd.seller.lockscreen.pattern.UnlockGesturePasswordActivity;
import jd.dd.seller.ui.fragment.FragmentActivityMain;
import jd.dd.seller.util.album.Image;

public class UIHelper {
    /**
     * Request codes for startActivityForResult; the values 1001 to 1015 are all distinct, so a
     * receiving activity can tell which launch a result belongs to by comparing against these
     * constants.
     */
    public static final int ACTIVITY_RESULT_REQUEST_CODE_LABLE = 1003;
    public static final int ACTIVITY_RESULT_REQUEST_CODE_SIGN = 1002;
    public static final int ACTIVITY_RESULT_REQUEST_CODE_GROUP_INOF = 1001;
    public static final int ACTIVITY_RESULT_REQUEST_CODE_CHAT_GALLERY = 1004;
    public static final int ACTIVITY_RESULT_REQUEST_CODE_LAUNCHCHAT = 1005;
    public static final int ACTIVITY_RESULT_REQUEST_CODE_CAMERA = 1006;
    public static final int ACTIVITY_RESULT_REQUEST_CODE_FILESELECTOR = 1007;
    public static final int ACTIVITY_RESULT_REQUEST_CODE_MESSAGE_EDIT = 1008;
    public static final int ACTIVITY_RESULT_REQUEST_CODE_SBUSINESS_CARD = 1009;
    public static final int ACTIVITY_RESULT_REQUEST_CODE_SET_GROUPOWNER = 1010;
    public static final int ACTIVITY_RESULT_REQUEST_CODE_IMAGE_SELECT = 1011;
    public static final int ACTIVITY_RESULT_REQUEST_CODE_GESTUREPASSWORD = 1012;
    public static final int ACTIVITY_RESULT_REQUEST_CODE_CREAT_GESTUREPASSWORD = 1015;
    public static final int ACTIVITY_RESULT_REQUEST_CODE_RECOMMEND = 1014;
    public static final int ACTIVITY_RESULT_REQUEST_CODE_WORKMATE = 1013;
    public static final int HEAD_IMAGE_GRADVIEW_SIZE = 24;


    /**
     * The boolean goes under the "showpwd" extra, which the login screen reads; the other login
     * launchers set the same key to a fixed value or leave it unset.
     */
    public static void showLoginActivity(Context cont, boolean showPwd) {
        Intent intent = new Intent(cont, ActivityLogin.class);
        intent.putExtra("showpwd", showPwd);
        cont.startActivity(intent);
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets this be called from a Context that is not an Activity, such as a
     * service or receiver, where startActivity would otherwise throw.
     */
    public static void showLoginActivityNewTask(Context cont) {
        Intent intent = new Intent(cont, ActivityLogin.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("showpwd", true);
        cont.startActivity(intent);
    }

    /**
     * Passes the pin under "third_app_pin" and forces "showpwd" to false, so the login screen gets
     * both values in one launch.
     */
    public static void showLoginActivityWithPin(Context cont, String pin) {
        Intent intent = new Intent(cont, ActivityLogin.class);
        intent.putExtra("third_app_pin", pin);
        intent.putExtra("showpwd", false);
        cont.startActivity(intent);
    }

    /**
     * With FLAG_ACTIVITY_CLEAR_TOP, if a login screen already exists in the task, the activities
     * above it are finished and it comes to the front instead of a second one being stacked.
     */
    public static void showLoginActivityWithClearTop(Context cont) {
        Intent intent = new Intent(cont, ActivityLogin.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        cont.startActivity(intent);
    }

    public static void showFlashActivity(Context cont) {
        Intent intent = new Intent(cont, ActivityFlash.class);
        cont.startActivity(intent);
    }


    public static void showMainActivity(Context cont) {
    	Intent intent = new Intent(cont, FragmentActivityMain.class);
        intent.putExtra("fromlogin", true);
        cont.startActivity(intent);
        return;
    }

    public static void showActivityFilePreview(Context cont) {
        Intent intent = new Intent(cont, ActivityFilePreview.class);
        Bundle bundle = new Bundle();
        intent.putExtras(bundle);
        cont.startActivity(intent);
        return ;
    }

    /**
     * The list goes under "images" and the starting position under "index"; currentIndex is
     * expected to lie within the list, for example 0 to 2 for three images.
     */
    public static void showActivityImagePreview(Context cont,
                                                ArrayList<ActivityImagePreview.ImageInfo> images, int currentIndex) {
        Intent intent = new Intent(cont, ActivityImagePreview.class);
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("images", images);
        bundle.putInt("index", currentIndex);
        intent.putExtras(bundle);
        cont.startActivity(intent);
    }

    /**
     * The Context must be an Activity or the cast throws ClassCastException; the selection comes
     * back under ACTIVITY_RESULT_REQUEST_CODE_IMAGE_SELECT.
     */
    public static void showActivityImageSelect(Context activity, ArrayList<Image> pathes) {
        Intent intent = new Intent(activity, ActivityImageSelect.class);
        intent.putExtra("ImagePathes", pathes);
        ((Activity)activity).startActivityForResult(intent,
                ACTIVITY_RESULT_REQUEST_CODE_IMAGE_SELECT);
    }

    /**
     * The caller picks the request code, so one gallery screen can serve several callers; "type"
     * is passed through unchanged and the selection cap is fixed at 5 under "Limit".
     */
    public static void showPictureGallery(Context cont, int requestCode, int type) {
        Intent intent = new Intent(cont, ActivityPictureGallery.class);
        intent.putExtra("type", type);
        intent.putExtra("Limit", 5);
        ((Activity)cont).startActivityForResult(intent, requestCode);
        return;
    }

    public static void showAboutActivity(Context cont) {
        Intent intent = new Intent(cont, ActivityAbout.class);
        cont.startActivity(intent);
    }

    /**
     * All three chat launchers send "UID" and "isworkmate"; this one sends only those, while the
     * others add "from_third_app" or "pendingMessage".
     */
    public static void showChatActivity(Context cont, String uid, boolean isWorkMate) {
        Intent intent = new Intent(cont, ActivityChatting.class);
        intent.putExtra("UID", uid);
        intent.putExtra("isworkmate", isWorkMate);
        cont.startActivity(intent);
    }


    public static void showChatActivityFormThirdApp(Context cont, String uid, boolean isWorkMate) {
        Intent intent = new Intent(cont, ActivityChatting.class);
        intent.putExtra("UID", uid);
        intent.putExtra("isworkmate", isWorkMate);
        intent.putExtra("from_third_app", true);
        cont.startActivity(intent);
    }

    /**
     * The pending message rides along as an extra so the chat screen receives it together with the
     * user id when it opens.
     */
    public static void showChatActivity(Context cont, String uid, boolean isWorkMate, String pendingMessage) {
        Intent intent = new Intent(cont, ActivityChatting.class);
        intent.putExtra("UID", uid);
        intent.putExtra("isworkmate", isWorkMate);
        intent.putExtra("pendingMessage", pendingMessage);
        cont.startActivity(intent);
    }

    public static void StartActivityUserInfo(Context activity) {
        Intent intent = new Intent(activity, ActivityUserInfoSetting.class);
        activity.startActivity(intent);
    }

    public static void StartActivityMessageSetting(Context activity) {
        Intent intent = new Intent();
        intent.setClass(activity, ActivityMessageSetting.class);
        activity.startActivity(intent);
    }

    public static void StartActivityChatSetting(Context activity) {
        Intent intent = new Intent();
        intent.setClass(activity, ActivityChatSetting.class);
        activity.startActivity(intent);
    }

    public static void StartActivityWaiterSetting(Context activity) {
        Intent intent = new Intent();
        intent.setClass(activity, ActivityWaiterSetting.class);
        activity.startActivity(intent);
    }


    public static void StartActivityFeedBack(Context activity) {
        Intent intent = new Intent();
        intent.setClass(activity, ActivityFeedback.class);
        activity.startActivity(intent);
    }

    public static void StartActivityAbout(Context activity) {
        Intent intent = new Intent(activity, ActivityAbout.class);
        activity.startActivity(intent);
    }


    /**
     * Results return under ACTIVITY_RESULT_REQUEST_CODE_WORKMATE; as with the other for-result
     * launchers, a non-Activity Context makes the cast throw.
     */
    public static void StartActivityWorkMate(Context activity) {
        Intent intent = new Intent(activity, ActivityWorkMate.class);
        ((Activity)activity).startActivityForResult(intent, ACTIVITY_RESULT_REQUEST_CODE_WORKMATE);
    }

    public static void showHelp(Context cont) {

    }

    public static void showPhoneCall(Context cont, String phone_num) {
        // ACTION_DIAL opens the dialer with the number filled in and does not place the call, so
        // no call permission is needed.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone_num));
        cont.startActivity(intent);
    }

    /**
     * The camera app writes the full-size photo to the file named by filename through
     * EXTRA_OUTPUT, so the caller reads that path when the result under requestCode arrives.
     */
    public static void showCamera(Context cont, String filename, int requestCode) {
        Uri fileuri = Uri.fromFile(new File(filename));
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileuri);
        // Any exception while starting the capture, including a missing camera app or a failed
        // cast, is only printed, so the caller then receives no result.
        try {
            ((Activity)cont).startActivityForResult(intent, requestCode);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes an Activity rather than a Context, so no cast is needed; the intent comes from
     * ActivityRecommend and results return under ACTIVITY_RESULT_REQUEST_CODE_RECOMMEND.
     */
    public static void showRecommend(Activity activity) {
        Intent intent= ActivityRecommend.getIntent(activity);
        activity.startActivityForResult(intent, ACTIVITY_RESULT_REQUEST_CODE_RECOMMEND);
    }

    public static void showFileChoose(Context cont, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // Wrapping the intent in a chooser lets the user pick among the apps that can supply
        // content; if none exists the ActivityNotFoundException is printed and no result follows.
        try {
            ((Activity)cont).startActivityForResult(Intent.createChooser(intent, "选择发送的文件"), requestCode);
        } catch (ActivityNotFoundException ex) {
        	ex.printStackTrace();
        }
    }

    /**
     * Any failure, such as no app able to handle the URI, is caught and reported to the user with
     * a toast rather than thrown to the caller.
     */
    public static void openBrowser(Context cont, String url) {
        try {
            Uri uri = Uri.parse(url);
            Intent it = new Intent(Intent.ACTION_VIEW, uri);
            // NEW_TASK is set so this works from any Context, not only an Activity.
            it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            cont.startActivity(it);
        } catch (Exception e) {
            e.printStackTrace();
            ToastMessage(cont,"无法浏览此网页", 500);
        }
    }


    public static void ToastMessage(Context cont, String msg) {
        Toast.makeText(cont, msg, Toast.LENGTH_SHORT).show();
    }

    public static void ToastMessage(Context cont, int msg) {
        Toast.makeText(cont, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * The time is handed to Toast.makeText unchanged as its duration argument.
     */
    public static void ToastMessage(Context cont, String msg, int time) {
        Toast.makeText(cont, msg, time).show();
    }


    /**
     * The listener keeps a reference to the activity and finishes it on any click, so one call
     * wires a back or close button.
     */
    public static View.OnClickListener clickToFinish(final Activity activity){
        View.OnClickListener listener = new View.OnClickListener(){
            public void onClick(View v) {
                activity.finish();
            }
        };
        return listener;
    }


    public static void clearAppCache(final Activity act) {
            // A Handler built without a Looper binds to the calling thread's Looper, so this
            // method must run on a thread that has one, normally the main thread, where the toast
            // is then shown.
            final Handler handler = new Handler() {
                public void handleMessage(Message msg) {
                    if (msg.what == 1)
                        UIHelper.ToastMessage(act, "缓存清除成功");
                    else
                        UIHelper.ToastMessage(act, "缓存清除失败");
                }
            };
            // The background thread only decides the result code; the toast is shown on the
            // handler's thread because a Toast needs a Looper thread.
            new Thread() {
                public void run() {
                    Message msg = new Message();
                    try {
                        msg.what = 1;
                    } catch (Exception e) {
                        e.printStackTrace();
                        msg.what = -1;
                    }
                    // The message's what value selects the toast text: 1 picks the first text and
                    // any other value the second.
                    handler.sendMessage(msg);
                }
            }.start();
    }

    public static void Exit(Context cont) {
        // The title comes from a string resource; each button's listener dismisses the dialog, and
        // builder.show() creates and displays it in one call.
        AlertDialog.Builder builder = new AlertDialog.Builder(cont);
        builder.setIcon(android.R.drawable.ic_dialog_info);
        builder.setTitle(R.string.dialog_menu_surelogout);
        builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * The flag string is passed under "startActivity" for the unlock screen to read; the result
     * returns under ACTIVITY_RESULT_REQUEST_CODE_GESTUREPASSWORD.
     */
    public static void startUnlockGesturePasswordActivity(final Context context, final String flag) {
        Intent intent = new Intent();
        intent.putExtra("startActivity", flag);
        intent.setClass(context, UnlockGesturePasswordActivity.class);
        ((Activity)context).startActivityForResult(intent, ACTIVITY_RESULT_REQUEST_CODE_GESTUREPASSWORD);
    }

    /**
     * "toMain" and "modify" are passed as two separate boolean extras; the result returns under
     * ACTIVITY_RESULT_REQUEST_CODE_CREAT_GESTUREPASSWORD.
     */
    public static void startCreateGesturePasswordActivity(final Context context, final boolean toMain,final boolean modify) {
        Intent intent = new Intent();
        intent.setClass(context, CreateGesturePasswordActivity.class);
        intent.putExtra("toMain",toMain);
        intent.putExtra("modify",modify);
        ((Activity)context).startActivityForResult(intent, ACTIVITY_RESULT_REQUEST_CODE_CREAT_GESTUREPASSWORD);
    }

    public static void openJMApp(Context context){
        Intent intent = new Intent();
        intent = context.getPackageManager().getLaunchIntentForPackage("com.jd.jmworkstation");
        // No launch intent when the app is not installed
        if (intent != null) {
            // NEW_TASK allows launching from any Context, and CLEAR_TOP with RESET_TASK_IF_NEEDED
            // brings an existing task of that app to the front in its launch state instead of
            // stacking a new copy.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            context.startActivity(intent);
        }
    }
}
