/*
 * Shows preview images in a grid whose cells are plain ImageViews, each a third of the screen
 * width tall. Items are ActivityImagePreview.ImageInfo objects. When one has a local path, a
 * bitmap is decoded from it with a third of the screen width and height as the target size, and a
 * placeholder is shown if decoding gives nothing. Otherwise its url goes to MessageImageUtil. With
 * a network connection, non-GIF urls are first rewritten to the send-image size through
 * TBitmapUploader.splitUrl; without one the url is passed as it is.
 */
package jd.dd.seller.ui.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jd.dd.seller.App;
import jd.dd.seller.CommonUtil;
import jd.dd.seller.R;
import jd.dd.seller.http.uploadbitmap.TBitmapUploader;
import jd.dd.seller.ui.ActivityImagePreview;
import jd.dd.seller.util.MessageImageUtil;
import jd.dd.seller.util.NetUtils;
import jd.dd.seller.util.jss.StringUtils;

public class PicturePerViewGridViewAdapter extends VHAdapter implements
        View.OnClickListener {


    private int mImageWidth;
    private String mMsgIDForRequestGroupKick;

    public PicturePerViewGridViewAdapter(Activity c) {
        super(c);
    }

    private void showName(boolean isShow, RelativeLayout container,
                           TextView nickName, ImageView status) {
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    protected View createItemView(int position, ViewGroup viewGroup) {
        // Cells have no layout file; the holder sizes and configures the bare ImageView.
        ImageView image = new ImageView(mContext);
        return image;
    }

    @Override
    protected VH createViewHolder(int position) {
        return new VHGroupInfo();
    }

    class VHGroupInfo extends VH implements View.OnClickListener {

        private ImageView imageView;

        @Override
        public void setupViewItem(View v, int position) {
            // Each cell fills its column width and is a third of the screen width tall.
            int height = App.getInst().getScreenWidth() / 3;
            AbsListView.LayoutParams param = new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT, height);
            v.setLayoutParams(param);
            imageView = (ImageView) v;
            // CENTER draws the image at its own size, centred, cropping it if it is larger than
            // the cell.
            imageView.setScaleType(ImageView.ScaleType.CENTER);
        }

        @Override
        public void fillViewItem(Object obj, int position) {
            ActivityImagePreview.ImageInfo tempImageInfo = (ActivityImagePreview.ImageInfo) obj;
            Bitmap bitmap = null;

            // Local files are used whether or not the network is up; the connection only decides
            // whether a remote url is resized first.
            if (NetUtils.isNetworkAvailable(mContext)) {
                String url = tempImageInfo.getUrl();
                if (!TextUtils.isEmpty(tempImageInfo.getLocalPath())) {
                    bitmap = CommonUtil.loadBitmapFromStream(
                            tempImageInfo.getLocalPath(),
                            App.getInst().getScreenWidth() / 3,
                            App.getInst().getScreenHeight() / 3);
                    // A missing or failed decode shows the undownloaded-image placeholder.
                    if (bitmap == null) {
                        imageView
                                .setImageResource(R.drawable.chatting_file_msg_jpg_undownload);
                    } else {
                        imageView.setImageBitmap(bitmap);
                    }
                } else {
                    // GIFs are shown at the original url, other images at the resized one
                    if (!StringUtils.isGif(url)) {
                        // Requests the SIZE_SEND_IMAGE variant in both dimensions.
                        url = TBitmapUploader.splitUrl(url,
                                TBitmapUploader.SIZE_SEND_IMAGE,
                                TBitmapUploader.SIZE_SEND_IMAGE);
                    }
                    MessageImageUtil.showUrlImage(mContext, null, imageView,
                            url,null);
                }
            } else {
                // Offline, a local file is decoded the same way; without one the unmodified url is
                // handed to MessageImageUtil.
                String url = tempImageInfo.getUrl();
                if (!TextUtils.isEmpty(tempImageInfo.getLocalPath())) {
                    bitmap = null;

                    if (null == bitmap
                            && !TextUtils.isEmpty(tempImageInfo.getLocalPath())) {

                        bitmap = CommonUtil.loadBitmapFromStream(
                                tempImageInfo.getLocalPath(),
                                App.getInst().getScreenWidth() / 3,
                                App.getInst().getScreenHeight() / 3);
                    }

                    if (bitmap == null) {
                        imageView.setImageResource(R.drawable.chatting_file_msg_jpg_undownload);
                    } else {
                        imageView.setImageBitmap(bitmap);
                    }
                } else {
                    MessageImageUtil.showUrlImage(mContext, null, imageView,
                            url,null);
                }
            }
        }

        @Override
        public void onClick(View v) {
            v.getId();
        }

    }
}
