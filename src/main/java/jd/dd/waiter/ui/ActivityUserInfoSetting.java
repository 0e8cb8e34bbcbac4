/*
 * Shows the signed-in account's avatar, nickname and signature and lets the user change them. A
 * loader reads the account from the local database, which fills the views and the three pending
 * fields. Each edit sets its pending field and sends a set_user_info packet over the TCP service;
 * a new avatar is first chosen from the gallery or camera and uploaded over HTTP. When the service
 * acknowledges set_user_info, the pending values are copied into the shared AppConfig account,
 * broadcast, and written back to the database by a second loader, whose result refreshes the views
 * again. A failure packet of the same type shows the server's message.
 */
package jd.dd.waiter.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import jd.cdyjy.jimcore.core.tcp.TcpConstant;
import jd.cdyjy.jimcore.db.DbHelper;
import jd.cdyjy.jimcore.db.dbtable.TbAccountInfo;
import jd.cdyjy.jimcore.tcp.ServiceManager;
import jd.cdyjy.jimcore.tcp.protocol.BaseMessage;
import jd.cdyjy.jimcore.tcp.protocol.MessageFactory;
import jd.cdyjy.jimcore.tcp.protocol.down.down_ack;
import jd.cdyjy.jimcore.tcp.protocol.down.failure;
import jd.cdyjy.jimcore.tcp.protocol.up.set_user_info;
import jd.dd.waiter.AppConfig;
import jd.dd.waiter.R;
import jd.dd.waiter.SellerConstant;
import jd.dd.waiter.broadcast.BCLocaLightweight;
import jd.dd.waiter.http.HttpManager;
import jd.dd.waiter.http.uploadbitmap.TBitmapUploader;
import jd.dd.waiter.ui.base.BaseActivity;
import jd.dd.waiter.ui.temp.InputDialog;
import jd.dd.waiter.ui.temp.ListDialog;
import jd.dd.waiter.ui.util.TaskLoader;
import jd.dd.waiter.util.ImageLoader;
import jd.dd.waiter.util.TimLineCameraCacheFileUtil;
import jd.dd.waiter.util.album.Image;

/**
 * 用户信息页
 *
 */
public class ActivityUserInfoSetting extends BaseActivity implements View.OnClickListener, LoaderManager.LoaderCallbacks<TbAccountInfo> {

    /**
     * Request code for the gallery and image-select screens. It shares the value 1 with
     * LOADER_SAVE_ACCOUNT_INFO without clashing, since request codes and loader ids are separate
     * namespaces.
     */
    private static final int CODE_PICK_IMAGE = 1;
    /**
     * Loader ids passed to restartLoader and switched on in onCreateLoader.
     */
    private static final int LOADER_LOAD_ACCOUNT_INFO = 0;
    private static final int LOADER_SAVE_ACCOUNT_INFO = 1;

    private static final int CODE_CAPTURE = 2;

    private View mAvatarItem;
    private ImageView mAvatar;

    private View mNicknameItem;
    private TextView mNickname;

    private View mSignatureItem;
    private TextView mSignature;

    private View mVerifyItem;
    private TextView mVerify;

    /**
     * Values to commit on the next set_user_info ack. updateAccountInfo seeds them from the loaded
     * account, so the ack writes back unchanged values for fields that were not edited. For
     * example, after only the nickname is changed to "abc", the avatar and signature keep their
     * loaded values.
     */
    private String mPendingAvatar;
    private String mPendingNickname;
    private String mPendingSignature;

    /**
     * Path of the camera output file. It is kept across recreation by onSaveInstanceState, so
     * onActivityResult can still find the photo if the activity was destroyed while the camera was
     * open.
     */
    private String mPhotoPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restored before setContentView, which triggers onContentChanged and the account load.
        if (savedInstanceState != null) {
            mPhotoPath = savedInstanceState.getString("photo_path");
        }
        setContentView(R.layout.activity_user_info_setting);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("photo_path", mPhotoPath);
    }

    @Override
    public void onContentChanged() {
        // Every item starts disabled and only updateAccountInfo enables them, so no edit can begin
        // before the pending fields hold loaded values.
        mAvatarItem = findViewById(R.id.avatarItem);
        mAvatarItem.setEnabled(false);
        mAvatar = (ImageView) findViewById(R.id.avatar);
        mNicknameItem = findViewById(R.id.nicknameItem);
        mNicknameItem.setEnabled(false);
        mNickname = (TextView) findViewById(R.id.nickname);

        mSignatureItem = findViewById(R.id.signtureItem);
        mSignatureItem.setEnabled(false);
        mVerifyItem = findViewById(R.id.verifyItem);
        mVerifyItem.setEnabled(false);
        mVerifyItem.setVisibility(View.GONE);

        mSignature = (TextView) findViewById(R.id.signture);
        mVerify = (TextView) findViewById(R.id.verify);
        // Id 0 is LOADER_LOAD_ACCOUNT_INFO. Restarting the loader, rather than initing it, reruns
        // the database query each time the content is set.
        getSupportLoaderManager().restartLoader(0, null, this);
    }


    /**
     * Option 0 opens the picture gallery and option 1 opens the camera; both results come back
     * through onActivityResult.
     */
    private void showHeadListDialog() {
        String[] head_selectStrings = getResources().getStringArray(R.array.list_dialog_head);
        final ListDialog listDialog = new ListDialog(this, new ListDialog.ListItemClick() {

            @Override
            public void onItemClick(int poisition) {
                switch (poisition) {
                    case 0:
                        startActivityForResult(ActivityPictureGallery.getIntent(ActivityUserInfoSetting.this, 1), CODE_PICK_IMAGE);
                        break;
                    case 1:
                        // A fresh file path is made for each capture and stored before the camera
                        // starts, because the CODE_CAPTURE branch reads the path from this field
                        // rather than from the result intent.
                        mPhotoPath = TimLineCameraCacheFileUtil.CreateCameraPhotoPath(ActivityUserInfoSetting.this);
                        UIHelper.showCamera(ActivityUserInfoSetting.this, mPhotoPath, CODE_CAPTURE);
                        break;
                    default:
                        break;
                }
            }
        });
        listDialog.setListData(head_selectStrings);
        listDialog.setTitleText(getString(R.string.title_image_pick_dialog));
        listDialog.setCancleVisibility(true);
        listDialog.show();
    }

    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.avatarItem:
                showHeadListDialog();
                break;
            case R.id.nicknameItem:
                InputDialog dialog = new InputDialog(this).setOnInputListener(new InputDialog.OnInputListener() {
                    @Override public void onInput(CharSequence s) {
                        // Empty input is rejected with a message and nothing is sent. Otherwise
                        // the pending nickname is set before sending, so the ack handler commits
                        // it.
                        if (TextUtils.isEmpty(s)) {
                            showMyMsg(false, getString(R.string.notification_invalid_nickname));
                        } else {
                            mPendingNickname = s.toString();
                            showRequestDialog();
                            sendSetUserInfoMessage(null, null, s.toString());
                        }
                    }
                }).setInputHint(R.string.hint_nickname).setInputContent(mNickname.getText().toString());
                dialog.setTitle(R.string.title_change_nickname);
                dialog.show();
                break;
            case R.id.signtureItem:
                // Input is capped at 50 characters and prefilled with the current signature.
                InputDialog dialog1 = new InputDialog(this);
                dialog1.setTitle(R.string.title_change_signture);
                dialog1.setOnInputListener(new InputDialog.OnInputListener() {
                    @Override public void onInput(CharSequence s) {
                        // An empty signature is accepted here and sent as is, so clearing the
                        // text clears it on the server as well as locally.
                        sendSetUserInfoMessage(null, s.toString(), null);
                        mPendingSignature = s.toString();
                        showRequestDialog();
                    }
                }).setMaxLength(50).setInputHint(R.string.hint_signture).setInputContent(mSignature.getText().toString()).show();
                break;
            case R.id.verifyItem:
                try {
                    // Parameters are appended with & only, so the base URL is expected to carry
                    // its own query already. The inner target URL is percent-encoded as UTF-8 so
                    // its separators stay inside the url parameter. If the encoding throws, the
                    // stack trace is printed and no page opens.
                    StringBuffer sb = new StringBuffer(SellerConstant.DOMAIN_VERIFY_JUMP_URL);
                    sb.append("&appId=").append(TcpConstant.KEY_CLIENT_APP[TcpConstant.CORE_MODE]);
                    sb.append("&ct=").append("android");
                    sb.append("&pin=").append(AppConfig.getInst().getUid());
                    sb.append("&aid=").append(AppConfig.getInst().getAid());
                    sb.append("&url=").append(URLEncoder.encode(SellerConstant.DOMAIN_VERIFY_URL, "utf-8"));
                    UIHelper.openWebViewActivity(this, getResources().getString(R.string.label_verify), sb.toString());
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Reacts to account_info_loaded, the same event onServiceReceivedPacket emits after a
     * successful edit, and repaints from the account carried in the intent.
     */
    @Override public void onLocalLightweightNotify(final Intent intent) {
        String event = intent.getStringExtra("key");
        if ("account_info_loaded".equals(event)) {
            TbAccountInfo accountInfo = (TbAccountInfo) intent.getSerializableExtra("value");
            updateAccountInfo(accountInfo);
        }
    }

    /**
     * The load task queries the database by the current uid. The save task writes the shared
     * AppConfig account and returns it. Both results reach onLoadFinished and repaint the views,
     * and an unknown id yields a null loader.
     */
    @Override public Loader<TbAccountInfo> onCreateLoader(final int id, final Bundle args) {
        TaskLoader loader = null;
        switch (id) {
            case LOADER_LOAD_ACCOUNT_INFO:
                loader = new TaskLoader<>(this, new Callable<TbAccountInfo>() {
                    @Override public TbAccountInfo call() throws Exception {
                        TbAccountInfo accountInfo = DbHelper.queryAccountInfo(AppConfig.getInst().getUid());
                        return accountInfo;
                    }
                });
                break;
            case LOADER_SAVE_ACCOUNT_INFO:
                loader = new TaskLoader<>(this, new Callable<TbAccountInfo>() {
                    @Override public TbAccountInfo call() throws Exception {
                        DbHelper.saveAccountInfo(AppConfig.getInst().mAccountInfo);
                        return AppConfig.getInst().mAccountInfo;
                    }
                });
                break;
            default:
                break;
        }
        return loader;
    }

    @Override public void onLoadFinished(final Loader<TbAccountInfo> loader, final TbAccountInfo result) {
        // A null result leaves the views, the pending fields and the disabled items as they were.
        if (result != null) {
            updateAccountInfo(result);
        }
    }

    @Override public void onLoaderReset(final Loader<TbAccountInfo> loader) {
    }


    /**
     * Resets all three pending values to the given account, replacing any uncommitted pending
     * edit, then enables the items and shows the texts and the avatar image.
     */
    private void updateAccountInfo(TbAccountInfo info) {
        mPendingNickname = info.nickname;
        mPendingSignature = info.signature;
        mPendingAvatar = info.avatar;

        mAvatarItem.setEnabled(true);
        mNickname.setText(info.nickname);
        mNicknameItem.setEnabled(true);
        mSignature.setText(info.signature);
        mSignatureItem.setEnabled(true);
        mVerifyItem.setEnabled(true);

        ImageLoader.getInstance().displayImage(mAvatar, info.avatar);
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case CODE_PICK_IMAGE:
                    if (data != null) {
                        // Only the first selected image is used, and it is its thumbnail path that
                        // gets uploaded.
                        ArrayList<Image> images = (ArrayList<Image>) data.getSerializableExtra("ImagePathes");
                        if (images != null && images.size() > 0) {
                            showRequestDialog();
                            HttpManager.UploadBitmapMessage(this, images.get(0).thumbnailPath, "",
                                    new TBitmapUploader.TBitMapUploaderListener() {
                                        @Override public void onError(String file, String desc, String msgId) {
                                            dismissRequestDialog();
                                            showMyMsg(false, getString(R.string.notification_image_upload_error));
                                        }

                                        // The uploaded URL tail becomes the pending avatar and is
                                        // sent alone. The progress dialog closes here, before the
                                        // ack arrives.
                                        @Override public void onCompleted(String file, String urlTail, String msgId) {
                                            dismissRequestDialog();
                                            mPendingAvatar = urlTail;
                                            sendSetUserInfoMessage(urlTail, null, null);
                                        }
                                    });
                        }
                    }
                    break;
                case CODE_CAPTURE:
                    // A captured photo goes through the image-select screen under the
                    // CODE_PICK_IMAGE request code, so it follows the same upload path as a
                    // gallery pick.
                    ArrayList<Image> pathes = new ArrayList<Image>();
                    Image image = new Image();
                    image.path = mPhotoPath;
                    pathes.add(image);
                    startActivityForResult(ActivityImageSelect.getIntent(this, pathes), CODE_PICK_IMAGE);
                    break;
                default:
                    break;
            }
        }
    }

    private void sendSetUserInfoMessage(String avatar, String signature, String nickname) {
        final TbAccountInfo mAccountInfo = AppConfig.getInst().mAccountInfo;
        set_user_info.Body body = new set_user_info.Body();
        set_user_info.Body.Profile profile = new set_user_info.Body.Profile();
        // Empty arguments are left out of the profile, except an empty signature, which clears it,
        // so each call changes only the fields it was given.
        if (!TextUtils.isEmpty(avatar)) {
            profile.avatar = avatar;
        }
        if (signature != null) {
            profile.signature = signature;
        }
        if (!TextUtils.isEmpty(nickname)) {
            profile.nickname = nickname;
        }
        body.profile = profile;
        // The packet is addressed with the current aid and uid and sent without waiting; the
        // outcome arrives later in onServiceReceivedPacket as an ack or a failure.
        BaseMessage message = MessageFactory.createSetUserInfoMessage(AppConfig.getInst().getAid(), AppConfig.getInst().getUid(), body);
        ServiceManager.getInstance().sendPacket(message);
    }

    @Override public void onServiceReceivedPacket(BaseMessage packet) {
        super.onServiceReceivedPacket(packet);
        // Only packets whose body type is set_user_info are handled; other acks and failures are
        // left to the base class call above.
        if (packet.type.equalsIgnoreCase("ack")) {
            down_ack.Body body = ((down_ack) packet).body;
            if (body.type.equalsIgnoreCase("set_user_info")) {
                dismissRequestDialog();
                // All three pending fields are committed together. The change is then broadcast
                // and persisted by the save loader.
                AppConfig.getInst().mAccountInfo.avatar = mPendingAvatar;
                AppConfig.getInst().mAccountInfo.nickname = mPendingNickname;
                AppConfig.getInst().mAccountInfo.signature = mPendingSignature;
                BCLocaLightweight.notifyAccountInfoLoaded(this, AppConfig.getInst().mAccountInfo);
                getSupportLoaderManager().restartLoader(LOADER_SAVE_ACCOUNT_INFO, null, this);
                showMyMsg(true, getString(R.string.notification_user_info_edit_success));
            }
        } else if (packet.type.equalsIgnoreCase("failure")) {
            failure.Body failure_body = ((failure) packet).body;
            if ("set_user_info".equalsIgnoreCase(failure_body.type)) {
                dismissRequestDialog();
                showMyMsg(false, failure_body.msg);
            }
        }
    }
}
