/*
 * Static launcher for the app's screens. Each method builds an Intent for one target activity,
 * stores extras under string keys that the target reads, and starts it. Some start it directly;
 * others call startActivityForResult with one of the request-code constants below, so the caller's
 * onActivityResult can match the reply. The ensureContext helpers add FLAG_ACTIVITY_NEW_TASK when
 * the caller passes an Application instead of an Activity. The chat entry points check
 * AppLabConfig.chatStandalone to pick between ActivityChatting and BCLocaLightweight. The class
 * holds no state beyond constants; toast, dialog and click-listener helpers round it out.
 */
package jd.dd.waiter.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

import jd.cdyjy.jimcore.db.dbtable.TbContactGroup;
import jd.cdyjy.jimcore.http.entities.IepCustomerOrder;
import jd.cdyjy.jimcore.http.entities.IepProduct;
import jd.cdyjy.jimcore.tcp.protocol.down.down_get_over_shop_transfer_group;
import jd.dd.waiter.App;
import jd.dd.waiter.AppLabConfig;
import jd.dd.waiter.R;
import jd.dd.waiter.broadcast.BCLocaLightweight;
import jd.dd.waiter.lockscreen.pattern.CreateGesturePasswordActivity;
import jd.dd.waiter.lockscreen.pattern.UnlockGesturePasswordActivity;
import jd.dd.waiter.ui.call.DDCallTelFragment;
import jd.dd.waiter.ui.ddbase.DDSingleFragmentActivity;
import jd.dd.waiter.ui.fragment.FragmentActivityMain;
import jd.dd.waiter.ui.goods.ActivityRecommend2;
import jd.dd.waiter.ui.ordermanage.DDLogisticsSettingActivity;
import jd.dd.waiter.ui.ordermanage.DDOrderDepotSingleActivity;
import jd.dd.waiter.ui.ordermanage.DDOrdermanageActivity;
import jd.dd.waiter.ui.popdata.DDPOPDataGroupDetailActivity;
import jd.dd.waiter.ui.popdata.DDPOPDataGroupManagerActivity;
import jd.dd.waiter.ui.security.DDDeviceSecuritySendCodeFragment;
import jd.dd.waiter.ui.zxing.DDCapureActivity;
import jd.dd.waiter.util.RomTypeUtils;
import jd.dd.waiter.util.album.Image;
import jd.dd.waiter.util.jss.StringUtils;

public class UIHelper {
    /**
     * 刷新界面的请求码
     */
    public final static int ACTIVITY_REFRESH = 2000;

    /**
     * Request codes 1001 to 1018 in this block are all distinct, so one onActivityResult can tell
     * which launch a reply belongs to. ACTIVITY_REFRESH (2000) and ACTIVITY_BATTERY_OPT (3001) lie
     * outside that range and cannot clash with them.
     */
    public final static int ACTIVITY_RESULT_REQUEST_CODE_LABLE = 1003;
    public final static int ACTIVITY_RESULT_REQUEST_CODE_SIGN = 1002;
    public final static int ACTIVITY_RESULT_REQUEST_CODE_GROUP_INOF = 1001;
    public final static int ACTIVITY_RESULT_REQUEST_CODE_CHAT_GALLERY = 1004;
    public final static int ACTIVITY_RESULT_REQUEST_CODE_LAUNCHCHAT = 1005;
    public final static int ACTIVITY_RESULT_REQUEST_CODE_CAMERA = 1006;
    public final static int ACTIVITY_RESULT_REQUEST_CODE_FILESELECTOR = 1007;
    public final static int ACTIVITY_RESULT_REQUEST_CODE_MESSAGE_EDIT = 1008;
    public final static int ACTIVITY_RESULT_REQUEST_CODE_SBUSINESS_CARD = 1009;
    public final static int ACTIVITY_RESULT_REQUEST_CODE_SET_GROUPOWNER = 1010;
    public final static int ACTIVITY_RESULT_REQUEST_CODE_IMAGE_SELECT = 1011;

    /**
     * 手势密码的码
     */
    public final static int ACTIVITY_RESULT_REQUEST_CODE_GESTUREPASSWORD = 1012;
    public final static int ACTIVITY_RESULT_REQUEST_CODE_WORKMATE = 1013;
    public final static int ACTIVITY_RESULT_REQUEST_CODE_RECOMMEND = 1014;
    public final static int ACTIVITY_RESULT_REQUEST_CODE_CREAT_GESTUREPASSWORD = 1015;
    public final static int ACTIVITY_RESULT_REQUEST_CODE_UNINTERCEPT_TIME_SETTING = 1016;
    public final static int ACTIVITY_SCAN = 1017;
    public final static int ACTIVITY_RESULT_REQUEST_CODE_DEVICE_SECURITY = 1018;

    public final static int HEAD_IMAGE_GRADVIEW_SIZE = 24;
    //电量优化
    public final static int ACTIVITY_BATTERY_OPT = 3001;

    /**
     * 显示登录界面
     *
     * @param context
     */
    public static void showLoginActivity(final Context context, final int showpwd) {
        // Opens sign-in with the caller's showpwd value. FLAG_ACTIVITY_BROUGHT_TO_FRONT is added
        // to, not swapped for, the flags the intent already has.
        Intent intent = new Intent(context, ActivitySignIn.class);
        intent.putExtra("showpwd", showpwd);
        intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        context.startActivity(intent);
    }

    public static void showLoginActivityNewTask(final Context context) {
        Intent intent = new Intent(context, ActivitySignIn.class);
        // setFlags replaces every flag with NEW_TASK alone, so a non-activity context can call
        // this; showpwd is fixed at 1 here.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("showpwd", 1);
        context.startActivity(intent);
    }

    public static void showLoginActivityWithPin(final Context context, final String pin) {
        // The pin travels under "third_app_pin", with showpwd fixed at 0, unlike the two variants
        // above.
        Intent intent = new Intent(context, ActivitySignIn.class);
        intent.putExtra("third_app_pin", pin);
        intent.putExtra("showpwd", 0);
        context.startActivity(intent);
    }

    public static void showFlashActivity(final Context context) {
        Intent intent = new Intent(context, ActivityFlash.class);
        context.startActivity(intent);
    }

    public static void showMainActivity(final Context context) {
        Intent intent = new Intent(context, FragmentActivityMain.class);
        // "fromlogin" is always true here, so the main screen can tell it was opened from this
        // path.
        intent.putExtra("fromlogin", true);
        context.startActivity(intent);
    }

    public static void showOrganizationSearch(final Context context, final boolean isNetworkMode) {
        context.startActivity(ActivityOrganizationSearch.createIntent(context, isNetworkMode));
    }

    /**
     * 打开文件预览Activity
     *
     * @param context
     */
    public static void showActivityFilePreview(final Context context) {
        Intent intent = new Intent(context, ActivityFilePreview.class);
        // The bundle is empty, so ActivityFilePreview gets no extras from this call.
        Bundle bundle = new Bundle();
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * 打开图片预览Activity
     *
     * @param context
     * @param currentIndex
     * @param images
     */
    public static void showActivityImagePreview(final Context context, ArrayList<ActivityImagePreview.ImageInfo> images,
                                                int currentIndex) {
        Intent intent = new Intent(context, ActivityImagePreview.class);
        Bundle bundle = new Bundle();
        // The target reads the list under "images" and the start position under "index";
        // currentIndex is passed unchecked against the list size.
        bundle.putParcelableArrayList("images", images);
        bundle.putInt("index", currentIndex);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * 打开图片选择Activity
     *
     * @param context
     * @param infos
     */
    public static void showActivityImageSelect(final Context context, ArrayList<Image> infos) {
        Intent intent = new Intent(context, ActivityImageSelect.class);
        intent.putExtra("ImagePathes", infos);
        // The context must be an Activity, because the cast throws ClassCastException otherwise;
        // the selection comes back under ACTIVITY_RESULT_REQUEST_CODE_IMAGE_SELECT.
        Activity ac = ((Activity) context);
        ac.startActivityForResult(intent, ACTIVITY_RESULT_REQUEST_CODE_IMAGE_SELECT);
    }

    /**
     * 弹出图库
     *
     * @param context
     */
    public static void showPictureGallery(final Context context,
                                          final int RequestCode,
                                          final int Type) {
        Intent intent = new Intent(context, ActivityPictureGallery.class);
        // The caller picks the request code and "type", but "Limit" is always 5 for every caller.
        intent.putExtra("type", Type);
        intent.putExtra("Limit", 5);
        ((Activity) context).startActivityForResult(intent, RequestCode);
    }

    public static void showAboutActivity(final Context context) {
        Intent intent = new Intent(context, ActivityAbout.class);
        context.startActivity(intent);
    }

    /**
     * 打开分组管理器
     *
     * @param context
     */
    public static void showPopdataGroupManager(final Context context) {
        Intent intent = new Intent(context, DDPOPDataGroupManagerActivity.class);
        context.startActivity(intent);
    }

    /**
     * 打开搜索订单
     *
     * @param context
     */
    public static void showOrderManager(final Context context, int orderMode, int orderStatus) {
        Intent intent = new Intent(context, DDOrdermanageActivity.class);
        // Mode and status are passed through as raw ints under "mode" and "status", unchecked
        // here.
        intent.putExtra("mode", orderMode);
        intent.putExtra("status", orderStatus);
        context.startActivity(intent);
    }

    public static void showPopdataGroupManagerDetail(final Context context, final String target) {
        Intent intent = new Intent(context, DDPOPDataGroupDetailActivity.class);
        intent.putExtra("target", target);
        context.startActivity(intent);
    }

    public static void showChatActivity(Context context, String uid, String app, boolean isworkmate) {
        // With chatStandalone set, chat opens as its own ActivityChatting; otherwise the request
        // goes to BCLocaLightweight.notifyStartChatting with no pending message and a final false.
        if (AppLabConfig.chatStandalone) {
            showChatStandaloneActivity(context, uid, app, isworkmate);
        } else {
            BCLocaLightweight.notifyStartChatting(context, uid, null, app, isworkmate, null, false);
        }
    }

    /**
     * 独立聊天界面 ActivityChatting
     *
     * @param context
     * @param uid
     * @param app
     * @param isworkmate
     */
    public static void showChatStandaloneActivity(Context context, String uid, String app, boolean isworkmate) {
        // Chains to the five-argument form with an empty pending message, which in turn adds
        // send_ow = false.
        showChatStandaloneActivity(context, uid, app, isworkmate, "");
    }

    /**
     * 独立聊天界面 ActivityChatting
     *
     * @param context
     * @param uid
     * @param app
     * @param isworkmate
     */
    public static void showChatStandaloneActivity(final Context context, final String uid, String app, boolean isworkmate, String pendingMessage) {
        showChatStandaloneActivity(context, uid, app, isworkmate, pendingMessage, false);
    }

    public static void showChatStandaloneActivity(final Context context, final String uid, String app, boolean isworkmate, String pendingMessage, boolean send_ow) {
        // ensureContext(context) returns a fresh Intent that already has NEW_TASK if context is an
        // Application, so this chat path also works from a non-activity context.
        Intent intent = ensureContext(context);
        intent.setClass(context, ActivityChatting.class);
        intent.putExtra("from_third_app", false);
        intent.putExtra("APP", app);
        intent.putExtra("UID", uid);
        // GID is always empty, and "from_third_app" is always false on this path, even when it is
        // reached from showChatActivityFormThirdApp.
        intent.putExtra("GID", "");
        intent.putExtra("isworkmate", isworkmate);
        intent.putExtra("pendingMessage", pendingMessage);
        intent.putExtra("send_ow", send_ow);
        context.startActivity(intent);
    }

    /**
     * @param context
     * @param onlineMode
     */
    public static void showOrganizationListActivity(final Context context, TbContactGroup target, boolean onlineMode, boolean segmentFirst) {
        context.startActivity(ActivityOrganizationList.createIntent(context, target, onlineMode, segmentFirst));
    }

    public static void showTransferGroupActivity(final Context context, final down_get_over_shop_transfer_group.Mall mall) {
        context.startActivity(ActivityTransferGroup.createIntent(context, mall));
    }

    /**
     * 从第三方应用打开聊天界面
     *
     * @param context
     * @param uid
     * @param app
     * @param isworkmate
     */
    public static void showChatActivityFormThirdApp(Context context, String uid, String app, boolean isworkmate) {
        if (AppLabConfig.chatStandalone) {
            showChatStandaloneActivity(context, uid, app, isworkmate);
        } else {
            // Differs from showChatActivity only in the final true passed to notifyStartChatting;
            // the standalone branch still reaches the same ActivityChatting launch as the in-app
            // path.
            BCLocaLightweight.notifyStartChatting(context, uid, null, app, isworkmate, null, true);
        }
    }

    public static void showChatActivity(Context context, String uid, String app, boolean isworkmate, String pendingMessage) {
        // Same as the six-argument form with isSendNow = false.
        showChatActivity(context, uid, app, isworkmate, pendingMessage, false);
    }

    public static void showChatActivity(Context context, String uid, String app, boolean isworkmate, String pendingMessage, boolean isSendNow) {
        if (AppLabConfig.chatStandalone) {
            // isSendNow travels as "send_ow" on the standalone path and as the last argument to
            // notifyStartChatting on the other.
            showChatStandaloneActivity(context, uid, app, isworkmate, pendingMessage, isSendNow);
        } else {
            BCLocaLightweight.notifyStartChatting(context, uid, null, app, isworkmate, pendingMessage, false, isSendNow);
        }
    }

    /**
     * 个人资料界面
     *
     * @param context
     */
    public static void StartActivityUserInfo(Context context) {
        Intent i = new Intent(context, ActivityUserInfoSetting.class);
        context.startActivity(i);
    }

    /**
     * 消息设置界面
     *
     * @param context
     */
    public static void StartActivityMessageSetting(Context context) {
        Intent i = new Intent();
        // setClass on an empty Intent gives the same explicit target as the two-argument
        // constructor used elsewhere in this class.
        i.setClass(context, ActivityMessageSetting.class);
        context.startActivity(i);
    }

    /**
     * 聊天设置界面
     *
     * @param context
     */
    public static void StartActivityChatSetting(Context context) {
        Intent i = new Intent();
        i.setClass(context, ActivityChatSetting.class);
        context.startActivity(i);
    }

    /**
     * 接待设置界面
     *
     * @param context
     */
    public static void StartActivityWaiterSetting(Context context) {
        Intent i = new Intent();
        i.setClass(context, ActivityWaiterSetting.class);
        context.startActivity(i);
    }

    /**
     * 用户反馈界面
     *
     * @param context
     */
    public static void StartActivityFeedBack(Context context) {
        Intent i = new Intent();
        i.setClass(context, ActivityFeedback.class);
        context.startActivity(i);
    }

    /**
     * 关于我们界面
     *
     * @param context
     */
    public static void StartActivityAbout(Context context) {
        Intent intent = new Intent(context, ActivityAbout.class);
        context.startActivity(intent);
    }

    /**
     * 挑选工作助理
     *
     * @param context
     */
    public static void startPickContact(Context context) {
        Intent intent = new Intent(context, ActivityPickContact.class);
        // Needs an Activity context; the pick comes back under
        // ACTIVITY_RESULT_REQUEST_CODE_WORKMATE.
        Activity ac = (Activity) context;
        ac.startActivityForResult(intent, ACTIVITY_RESULT_REQUEST_CODE_WORKMATE);
    }

    /**
     * 调用拨号界面
     *
     * @param context
     */
    public static void showPhoneCall(Context context, String phone_num) {
        // ACTION_DIAL only fills the dialer with the number, so no call is placed here; for
        // example "123" becomes the URI tel:123.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone_num));
        context.startActivity(intent);
    }

    /**
     * 调用照相机
     *
     * @param context
     */
    public static void showCamera(final Context context, final String filename, int RequestCode) {
        File out = new File(filename);
        // EXTRA_OUTPUT tells the camera app to write the full-size photo to this file, so the
        // caller reads it from filename once the result arrives.
        Uri uri = Uri.fromFile(out);
        Intent it = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        it.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        try {
            // Any exception, including a failed cast when context is not an Activity, is caught
            // and only printed, so the caller gets no result for RequestCode.
            Activity ac = ((Activity) context);
            ac.startActivityForResult(it, RequestCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示推荐页面
     *
     * @param activity
     */
    public static void showRecommend(Activity activity) {
        Intent intent = ActivityRecommend2.getIntent(activity);
        // The intent comes from ActivityRecommend2.getIntent, and the result returns under
        // ACTIVITY_RESULT_REQUEST_CODE_RECOMMEND.
        activity.startActivityForResult(intent, UIHelper.ACTIVITY_RESULT_REQUEST_CODE_RECOMMEND);
    }

    /**
     * 启动文件选择器
     *
     * @param requestCode
     */
    public static void showFileChoose(Context context, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        try {
            Activity ac = (Activity) context;
            // Only ActivityNotFoundException is caught, so a failed Activity cast still reaches
            // the caller.
            ac.startActivityForResult(Intent.createChooser(intent, "\u9009\u62e9\u53d1\u9001\u7684\u6587\u4ef6"), requestCode);
        } catch (ActivityNotFoundException ex) {
            ex.printStackTrace();
        }
    }

    public static void openBrowser(final Context context, final String url) {
        try {
            Uri uri = Uri.parse(url);
            Intent it = new Intent(Intent.ACTION_VIEW, uri);
            // NEW_TASK lets this run from any context. A parse or start failure, for example when
            // no app handles the URI, falls into the catch and shows a toast.
            it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(it);
        } catch (Exception e) {
            e.printStackTrace();
            ToastMessage(context, "\u65e0\u6cd5\u6d4f\u89c8\u6b64\u7f51\u9875", 500);
        }
    }

    public static void ToastMessage(Context cont, String msg) {
        Toast.makeText(cont, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Here msg is a string resource ID that Toast resolves, not literal text.
     */
    public static void ToastMessage(Context cont, int msg) {
        Toast.makeText(cont, msg, Toast.LENGTH_SHORT).show();
    }

    public static void ToastMessage(Context cont, String msg, int time) {
        // time is passed straight to Toast as its duration argument.
        Toast.makeText(cont, msg, time).show();
    }

    /**
     * 单击finish当前Activity
     *
     * @param activity
     */
    public static View.OnClickListener clickToFinish(final Activity activity) {
        // The listener keeps a reference to the activity and finishes it on any click of the view
        // it is set on.
        return new View.OnClickListener() {
            @Override
            public void onClick(View paramView) {
                activity.finish();
            }
        };
    }

    public static void showHelp(Context context) {
    }

    public static void clearAppCache(final Activity activity) {
        // The no-argument Handler binds to the calling thread's Looper, so this must be called
        // from a thread that has one, such as the main thread; the toasts then run there.
        final Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    ToastMessage(activity, "\u7f13\u5b58\u6e05\u9664\u6210\u529f");
                } else {
                    ToastMessage(activity, "\u7f13\u5b58\u6e05\u9664\u5931\u8d25");
                }
            }
        };
        // The worker thread only posts a Message; the code in what (1 or -1) picks which toast the
        // handler shows.
        new Thread() {
            public void run() {
                Message msg = new Message();
                try {
                    msg.what = 1;
                } catch (Exception e) {
                    e.printStackTrace();
                    msg.what = -1;
                }
                handler.sendMessage(msg);
            }
        }.start();
    }

    public static void Exit(Context cont) {
        // Builds an info-icon dialog titled with dialog_menu_surelogout, using the platform yes/no
        // strings for its buttons.
        AlertDialog.Builder builder = new AlertDialog.Builder(cont);
        builder.setIcon(android.R.drawable.ic_dialog_info);
        builder.setTitle(R.string.dialog_menu_surelogout);
        builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    public static void startUnlockGesturePasswordActivity(Context context, String startActivity) {
        Intent intent = new Intent();
        // The caller's startActivity string is passed through; the unlock result returns under
        // ACTIVITY_RESULT_REQUEST_CODE_GESTUREPASSWORD, and the context must be an Activity.
        intent.putExtra("startActivity", startActivity);
        intent.setClass(context, UnlockGesturePasswordActivity.class);
        Activity ac = (Activity) context;
        ac.startActivityForResult(intent, UIHelper.ACTIVITY_RESULT_REQUEST_CODE_GESTUREPASSWORD);
    }

    /**
     * 启动创建手势密码activity
     *
     * @param context
     * @param toMain  true-是进入主界面 false-不表示
     */
    public static void startCreateGesturePasswordActivity(Context context, boolean toMain,
                                                          boolean modify) {
        Intent intent = new Intent();
        intent.setClass(context, CreateGesturePasswordActivity.class);
        // toMain and modify pass through unchanged; the result returns under
        // ACTIVITY_RESULT_REQUEST_CODE_CREAT_GESTUREPASSWORD.
        intent.putExtra("toMain", toMain);
        intent.putExtra("modify", modify);
        Activity ac = (Activity) context;
        ac.startActivityForResult(intent, UIHelper.ACTIVITY_RESULT_REQUEST_CODE_CREAT_GESTUREPASSWORD);
    }

    public static boolean openJMApp(Context context) {
        boolean isOpened = false;
        // Returns true only once startActivity has succeeded; a missing package, an unresolved
        // intent or a thrown exception all give false.
        PackageManager packageManager = context.getPackageManager();
        Intent intent = packageManager.getLaunchIntentForPackage("com.jd.jmworkstation");
        // 未安装该应用时没有启动Intent
        if (intent == null) {
            return false;
        }
        // NEW_TASK with CLEAR_TOP and RESET_TASK_IF_NEEDED brings up the other app's existing
        // task, if there is one, rather than stacking a new copy on the caller's task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        // resolveActivity is a second check that some activity still answers the launch intent
        // before starting it.
        if (packageManager.resolveActivity(intent, 0) != null) {
            try {
                context.startActivity(intent);
                isOpened = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return isOpened;
    }

    public static void openRegistActivity(Context context) {
        Intent intent = new Intent(context, ActivitySignUp.class);
        context.startActivity(intent);
    }

    public static void reOpenRegistActivity(Context context) {
        Intent intent = new Intent(context, ActivitySignUp.class);
        // REORDER_TO_FRONT moves an existing ActivitySignUp in this task to the top instead of
        // creating another one.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        context.startActivity(intent);
    }

    public static void openRegistInputPwdActivity(Context context, String token, String mobile) {
        // token and mobile are read by ActivityRigestInputPwd under those exact keys.
        Intent intent = new Intent(context, ActivityRigestInputPwd.class);
        intent.putExtra("token", token);
        intent.putExtra("mobile", mobile);
        context.startActivity(intent);
    }

    public static void openFindBackPwdActivity(Context context) {
        Intent intent = new Intent(context, ActivityFindBackPwd.class);
        context.startActivity(intent);
    }

    public static void openBindPhoneActivity(Context context, String phone) {
        Intent intent = new Intent(context, ActivityBindPhone.class);
        intent.putExtra("mobile", phone);
        context.startActivity(intent);
    }

    public static void openAddQuickReplayActivity(Context context) {
        Intent intent = new Intent(context, ActivityAddQuickReplay.class);
        context.startActivity(intent);
    }

    public static void openEditQuickReplayActivity(Context context) {
        Intent intent = new Intent(context, ActivityEditQuickReplay.class);
        context.startActivity(intent);
    }

    public static void openProductLink(Context context, Object object) {
        // Any object that is not an IepProduct, null included, is ignored without feedback.
        if (object instanceof IepProduct) {
            IepProduct product = (IepProduct) object;
            String url = product.url;
            // When the product has no url, one is built from product.pid by StringUtils; the
            // result then goes through the empty-URL check in openSafeWebViewActivity.
            if (TextUtils.isEmpty(url)) {
                url = StringUtils.getJdItemUrl(product.pid);
            }
            openSafeWebViewActivity(context, product.name, url);
        }
    }

    public static void ensureContext(Context context, Intent intent) {
        if (intent != null) {
            // Starting an activity from an Application context needs FLAG_ACTIVITY_NEW_TASK, which
            // Activity contexts do not. A null intent is skipped without error.
            if (context instanceof Application) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
        }
    }

    public static Intent ensureContext(Context context) {
        // Returns an Intent with no target; callers must call setClass before starting it.
        Intent intent = new Intent();
        ensureContext(context, intent);
        return intent;
    }

    public static void openSafeWebViewActivity(Context context, String title, String url) {
        // Unlike openWebViewActivity, an empty or null url stops here with a toast, and an empty
        // title falls back to the app name.
        if (TextUtils.isEmpty(url)) {
            ToastMessage(context, "\u65e0\u6cd5\u6d4f\u89c8\u6b64\u7f51\u9875", 500);
            return;
        }
        Intent intent = new Intent(context, ActivityWeb.class);
        if (TextUtils.isEmpty(title)) {
            title = App.string(R.string.app_name);
        }
        // Flags are added after the target is set; putExtra does not touch them, so the order of
        // these steps does not matter.
        ensureContext(context, intent);
        intent.putExtra("extra_title", title);
        intent.putExtra("extra_url", url);
        context.startActivity(intent);
    }

    public static void openWebViewActivity(Context context, String title, String url) {
        // No URL or title check and no ensureContext, so this needs an Activity context and a
        // usable URL.
        Intent intent = new Intent(context, ActivityWeb.class);
        intent.putExtra("extra_title", title);
        intent.putExtra("extra_url", url);
        context.startActivity(intent);
    }

    public static void openUninterceptSettingActivity(Context context) {
        Intent intent = new Intent(context, ActivityUninterceptSetting.class);
        // Needs an Activity context; the result returns under
        // ACTIVITY_RESULT_REQUEST_CODE_UNINTERCEPT_TIME_SETTING.
        Activity ac = ((Activity) context);
        ac.startActivityForResult(intent, ACTIVITY_RESULT_REQUEST_CODE_UNINTERCEPT_TIME_SETTING);
    }

    public static void openPluginManageActivity(Context context, int position_id) {
        Intent intent = new Intent(context, ActivityPluginManage.class);
        // position_id and category_id below go through as raw ints, unchecked here.
        intent.putExtra("position_id", position_id);
        context.startActivity(intent);
    }

    public static void openWorkDataSettingActivity(Context context, int category_id) {
        Intent intent = new Intent(context, ActivityWorkDataSetting.class);
        intent.putExtra("category_id", category_id);
        context.startActivity(intent);
    }

    /**
     * 打开转单界面
     *
     * @param context
     * @param customer
     */
    public static void openTransferActivity(final Context context, final String customer, String appid) {
        Intent intent = new Intent(context, ActivityTransfer.class);
        intent.putExtra("customer", customer);
        intent.putExtra("appId", appid);
        Activity ac = ((Activity) context);
        // The transfer result comes back under ACTIVITY_RESULT_REQUEST_CODE_GROUP_INOF, a code it
        // shares with no other launcher here.
        ac.startActivityForResult(intent, UIHelper.ACTIVITY_RESULT_REQUEST_CODE_GROUP_INOF);
    }

    /**
     * 显示引导界面
     *
     * @param romtype
     */
    public static void showGuide(Context context, RomTypeUtils.ROMType romtype) {
        // ActivityGuide.createIntent builds the intent from the ROM type, so its extras are set
        // there.
        Intent intent = ActivityGuide.createIntent(context, romtype);
        context.startActivity(intent);
    }

    public static void showViewPager(Context context) {
        Intent intent = new Intent(context, ActivityFlashViewPager.class);
        context.startActivity(intent);
    }

    /**
     * 启动系统设置界面
     *
     * @param context
     */
    public static void startSettingAction(Context context) {
        if (context != null) {
            Intent intent;
            // GINGERBREAD_MR1 is API 10, so API 11 and up open the general settings screen; API 10
            // and below name the wireless settings component directly.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
                // 3.0以上打开设置界面，也可以直接用ACTION_WIRELESS_SETTINGS打开到wifi界面
                intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
            } else {
                intent = new Intent();
                intent.setClassName("com.android.settings", "com.android.settings.WirelessSettings");
            }
            if (intent != null) {
                try {
                    // NEW_TASK lets a non-activity context open settings. A component missing on
                    // some device throws, and that is caught and printed.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }


    public static void startDepotSingle(Context context, int code) {
    }

    public static void startLogisticsSettingActivity(Context context, int code) {
        Intent intent = ensureContext(context);
        intent.setClass(context, DDLogisticsSettingActivity.class);
        // A positive code means start for a result, which needs an Activity context. Zero or a
        // negative code, for example 0, takes the plain startActivity path.
        if (code > 0) {
            Activity ac = ((Activity) context);
            ac.startActivityForResult(intent, code);
        } else {
            context.startActivity(intent);
        }
    }

    public static void startDepotSingleActivity(Context context, IepCustomerOrder order, int code) {
        Intent intent = ensureContext(context);
        intent.setClass(context, DDOrderDepotSingleActivity.class);
        // The order goes under "target"; as above, a code above 0 picks startActivityForResult.
        intent.putExtra("target", order);
        if (code > 0) {
            Activity ac = ((Activity) context);
            ac.startActivityForResult(intent, code);
        } else {
            context.startActivity(intent);
        }
    }

    public static void startZxing(Context context, int code, int type) {
        Intent intent = ensureContext(context);
        intent.setClass(context, DDCapureActivity.class);
        // type defaults to 0 in the two-argument overload; code follows the same rule: above 0
        // returns a result, otherwise a plain start.
        intent.putExtra("type", type);
        if (code > 0) {
            Activity ac = ((Activity) context);
            ac.startActivityForResult(intent, code);
        } else {
            context.startActivity(intent);
        }
    }

    public static void startZxing(Context context, int code) {
        startZxing(context, code, 0);
    }

    public static void startDDCallTel(Context context, String customer, String appId, String tel, String name) {
        Intent intent = new Intent(context, DDSingleFragmentActivity.class);
        // DDSingleFragmentActivity hosts the fragment named under "class". The number goes under
        // "channel", the app ID under "customer_app" and the name under "target".
        intent.putExtra("class", DDCallTelFragment.class.getName());
        intent.putExtra("mode", 10);
        intent.putExtra("channel", tel);
        intent.putExtra("customer_app", appId);
        intent.putExtra("customer", customer);
        intent.putExtra("target", name);
        context.startActivity(intent);
    }

    public static Intent getSingleFragmentIntent(Context c, String clzName) {
        // Centralises the host-activity intent: callers add their own extras, and ensureContext
        // has already added NEW_TASK for an Application context.
        Intent intent = new Intent(c, DDSingleFragmentActivity.class);
        intent.putExtra("class", clzName);
        ensureContext(c, intent);
        return intent;
    }

    public static void startDeviceSecurityActivity(Context c, String phone, String pin, String vid, int requestCode) {
        Intent intent = getSingleFragmentIntent(c, DDDeviceSecuritySendCodeFragment.class.getName());
        intent.putExtra("customer", pin);
        intent.putExtra("channel", phone);
        intent.putExtra("target", vid);
        // Unlike the casts above, this checks the type first. An Activity gets a result under
        // requestCode, while any other context falls back to a plain start whose result is lost.
        if (c instanceof Activity) {
            Activity act = (Activity) c;
            act.startActivityForResult(intent, requestCode);
        } else {
            c.startActivity(intent);
        }
    }
}
