/*
 * Shows a grid of message image thumbnails, each cell an ImageView bound to an
 * ActivityImagePreview.ImageInfo. A cell uses a local file when one is set, decoding it with
 * bounds of a third of the screen and showing a placeholder if decoding fails. Otherwise it loads
 * the URL through MessageImageUtil, asking for a resized variant of non-GIF images only when the
 * network is available.
 */
package jd.dd.waiter.ui.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jd.dd.waiter.App;
import jd.dd.waiter.CommonUtil;
import jd.dd.waiter.R;
import jd.dd.waiter.http.uploadbitmap.TBitmapUploader;
import jd.dd.waiter.ui.ActivityImagePreview;
import jd.dd.waiter.util.MessageImageUtil;
import jd.dd.waiter.util.NetUtils;
import jd.dd.waiter.util.jss.StringUtils;

public class PicturePerViewGridViewAdapter extends VHAdapter implements View.OnClickListener {

    private int mImageWidth;
    private String mMsgIDForRequestGroupKick;


    public PicturePerViewGridViewAdapter(Activity context) {
        super(context);
    }

    @Override
    protected View createItemView(int position, ViewGroup viewGroup) {
        return new ImageView(mContext);
    }

    @Override
    protected VH createViewHolder(int position) {
        return new VHGroupInfo();
    }

    @Override
    public void onClick(View view) {

    }

    class VHGroupInfo extends VH implements View.OnClickListener {

        private ImageView imageView;

        @Override
        public void setupViewItem(View v, int position) {
            // The cell height is a third of the screen width, for example 360 px on a 1080 px wide
            // screen, and the width fills the column.
            int height = App.getScreenWidth() / 3;
            AbsListView.LayoutParams param = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height);
            v.setLayoutParams(param);
            imageView = (ImageView) v;
            // CENTER draws the bitmap unscaled in the middle of the cell and crops anything larger
            // than the cell.
            imageView.setScaleType(ImageView.ScaleType.CENTER);
        }

        @Override
        public void fillViewItem(Object data, int position) {
            ActivityImagePreview.ImageInfo info = (ActivityImagePreview.ImageInfo) data;
            String url = info.getUrl();
            Bitmap bitmap = null;
            // Online, the local file comes first and the remote URL is the fallback. Offline, it
            // is the local file or else the unchanged URL.
            if (NetUtils.isNetworkAvailable(mContext)) {
                if (!TextUtils.isEmpty(info.getLocalPath())) {
                    // Decoded with bounds of one third of the screen width and height; a null
                    // result shows the not-downloaded placeholder.
                    bitmap = CommonUtil.loadBitmapFromStream(
                            info.getLocalPath(),
                            App.getScreenWidth() / 3,
                            App.getScreenHeight() / 3
                    );
                    if (bitmap == null) {
                        imageView.setImageResource(R.drawable.chatting_file_msg_jpg_undownload);
                    } else {
                        imageView.setImageBitmap(bitmap);
                    }
                } else {
                    String tmpUrl = url;
                    // GIF URLs are passed as they are; other URLs go through
                    // TBitmapUploader.splitUrl with SIZE_SEND_IMAGE for both dimensions.
                    if (!StringUtils.isGif(tmpUrl)) {
                        tmpUrl = TBitmapUploader.splitUrl(url, TBitmapUploader.SIZE_SEND_IMAGE, TBitmapUploader.SIZE_SEND_IMAGE);
                    }
                    MessageImageUtil.showUrlImage(mContext, null, imageView, tmpUrl, null);
                }
            } else if (!TextUtils.isEmpty(info.getLocalPath())) {
                if ((bitmap == null) && !TextUtils.isEmpty(info.getLocalPath())) {
                    bitmap = CommonUtil.loadBitmapFromStream(
                            info.getLocalPath(),
                            App.getScreenWidth() / 3,
                            App.getScreenHeight() / 3
                    );
                }
                if (bitmap == null) {
                    imageView.setImageResource(R.drawable.chatting_file_msg_jpg_undownload);
                } else {
                    imageView.setImageBitmap(bitmap);
                }
            } else {
                // Offline with no local file, the original URL goes to MessageImageUtil without
                // the size rewrite.
                MessageImageUtil.showUrlImage(mContext, null, imageView, url, null);
            }

        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {

            }
        }
    }

    private void showName(boolean is_show_nick_name, RelativeLayout group_info_member_info_container_rl, TextView val,
                          ImageView val_head) {
    }

}
