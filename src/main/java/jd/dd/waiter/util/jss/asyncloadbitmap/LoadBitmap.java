package jd.dd.waiter.util.jss.asyncloadbitmap;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import jd.dd.waiter.App;

/***
 * 帮助类，方便加载大图片，方便对资源进行管理
 *
 */
public class LoadBitmap
{

    /**
     * Handler built on the thread constructing LoadBitmap, which needs a Looper. Results with a
     * url and path are read back from ImageMgr by path.
     */
    private ImageLoader mBitmapLoader = new ImageLoader(App.getAppContext().getApplicationContext(), new Handler() {

        @Override
        public void handleMessage(Message msg)
        {
            Bundle bundle = msg.getData();
            if (bundle != null)
            {
                String url = bundle.getString(ImageLoader.HANDLE_KEY_URL);
                String path = bundle.getString(ImageLoader.HANDLE_KEY_PATH);

                if ((null != url) && (null != path))
                {
                    bit = ImageMgr.getInstance().getBitmapFromCache(path);
                }
                
                // A message without url and path still reaches the listener, passing whatever bit
                // held before.
                if ( listener!=null )
                {
                    listener.onBitmapFinish(bit);
                }
            }
        }

    });
    private OnLoadBitmapFinishListner listener = null;
    private Bitmap bit = null;

    public LoadBitmap()
    {

    }

    /**
     * The listener is called right away with the cached bitmap or null, and again once a download
     * finishes.
     */
    public void loadOrDownLoadBitmap(String chatImgUrl, String largeImgUrl,
            OnLoadBitmapFinishListner listener)
    {
        this.listener = listener;
        bit = null;

        if (!TextUtils.isEmpty(chatImgUrl))
        {
            //先检测是否可以直接从内存和硬盘中读取
            bit = ImageMgr.getInstance().getBitmapFromCache(chatImgUrl);
            
        }

        // bit is cleared at the start of each call, so a bitmap from an earlier call neither stops
        // this download nor reaches the listener.
        if ( bit==null && !TextUtils.isEmpty(largeImgUrl))
        {
            mBitmapLoader.start(largeImgUrl);
        }

        if (null != listener)
        {
            listener.onBitmapFinish(bit);
        }

    }

    public interface OnLoadBitmapFinishListner
    {
        public void onBitmapFinish(Bitmap bit);
    }

}
