/*
 * Downloads images over HTTP on a shared pool of three threads and reports each result to a
 * Handler. start wraps the url, a cache path from FileUtils and an optional cookie in a
 * BitmapDownloader and hands it to executeRunnable, which creates the pool on first use. Each
 * downloader decodes the response into a Bitmap, passes it to ImageMgr for saving and caching when
 * it has a path, then posts one message to the handler. stop shuts the pool down and clears the
 * handler, so downloads that finish later post nothing unless the public handler field is set
 * again.
 */
package jd.dd.waiter.util.jss.asyncloadbitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

import jd.dd.waiter.util.FileUtils;
import jd.dd.waiter.util.LogUtils;

public class ImageLoader
{
    public static String TAG="ImageLoader";
    public Context mContext=null;
    private ExecutorService executorServicel=null;
    public Handler handler=null;
    
    /**
     * Bundle keys of the message sent when no Bitmap is attached; receivers read the url, path and
     * retCode under these names.
     */
    public static String HANDLE_KEY_URL="url";
    public static String HANDLE_KEY_PATH="path";
    public static String HANDLE_KEY_RETCODE="retCode";
    
    public ImageLoader(Context context, Handler handler)
    {
        this.mContext=context;
        this.handler=handler;
    }
    
    /**
     * A null url is dropped: no task runs and the handler gets no message. An empty string is not
     * filtered here.
     */
    public void start(String url)
    {
        LogUtils.d(TAG, "start=>>url is->"+url);
        if( url!=null)
        {
            BitmapDownloader bmd=new BitmapDownloader(url, FileUtils.getCacheFilePath(url));
            executeRunnable(bmd);
        }
    }
    
    /***
     * 添加cookie
     * @param url
     * @param cookie
     */
    public void start(String url, String cookie)
    {
        // Same as start(url), except the task sends the cookie as a Cookie request header when it
        // is non-empty.
        LogUtils.d(TAG, "start=>>url is->"+url);
        if( url!=null)
        {
            BitmapDownloader bmd=new BitmapDownloader(url, FileUtils.getCacheFilePath(url), cookie);
            executeRunnable(bmd);
        }
    }
    
    
    /**
     * shutdownNow interrupts running downloads and drops queued ones, and
     * removeCallbacksAndMessages(null) discards messages already posted but not yet handled.
     * Clearing the field keeps later downloads from posting.
     */
    public void stop()
    {
    	if( executorServicel!=null)
    	{
    		executorServicel.shutdownNow();
    		executorServicel=null;
    	}
    	if( handler!=null)
    	{
    		handler.removeCallbacksAndMessages(null);
    		handler=null;
    	}
    }
    /**
     * Rejects a null command at once with NullPointerException. The pool is created lazily with
     * three threads, which also covers the first call after stop().
     */
    public void executeRunnable(Runnable command)
    {
        if(command==null)
        {
            throw new NullPointerException();
        }
        if( executorServicel==null)
        {
            executorServicel=Executors.newFixedThreadPool(3);
        }
        try
        {
            executorServicel.execute(command);
        }
        catch (RejectedExecutionException e)
        {
            // A rejection means the current pool no longer takes work, for example after shutdown.
            // It is replaced by a fresh three-thread pool and the command is retried once; if that
            // also fails, the command is dropped and no message is posted.
            executorServicel=null;
            
            executorServicel=Executors.newFixedThreadPool(3);
            try
            {
                executorServicel.execute(command);
            }catch (RejectedExecutionException ex){
                
            }
        }
    }
    
    
    /**
     * An inner, non-static class, so run() reads the loader's current handler field when it
     * finishes, not a copy taken at start.
     */
    public class BitmapDownloader implements Runnable
    {
        private String url, path, cookie;
        private Bitmap bitmap;
        
        /***
         * 默认构造器
         * @param url>>图片地址
         * @param path>>文件路径
         */
        public BitmapDownloader(String url, String path)
        {
            this.url=url;
            this.path=path;
        }
        
        /***
         * 构造器
         * @param url>>图片地址
         * @param path>>文件路径
         * @param cookie>>图片校验
         */
        public BitmapDownloader(String url, String path, String cookie )
        {
            this.url=url;
            this.path=path;
            this.cookie=cookie;
        }
        
        @Override
        public void run()
        {
            LogUtils.d(TAG, "run()=>>");
            // retCode -1 means not yet done and 0 means success. replyTime allows three attempts:
            // the test sees 3, 2 and 1, then stops at 0.
            int retCode=-1, replyTime=3;
            while(-1==retCode && 0<replyTime--)
            {
                HttpURLConnection con=null;
                try
                {
                    // When the URL is malformed or the connection cannot be opened, con stays null
                    // and retCode stays -1, so the loop tries again, up to three attempts in all.
                    con=(HttpURLConnection)new URL(url).openConnection();
                }
                catch (MalformedURLException e1)
                {
                    e1.printStackTrace();
                }
                catch (IOException e1)
                {
                    e1.printStackTrace();
                }
                

                if (con!=null)
                {
                    try
                    {
                        if (!TextUtils.isEmpty(cookie))
                        {
                            con.addRequestProperty("Cookie", cookie);
                        }
                        
                        con.setDoInput(true);
                        
                        BitmapFactory.Options options=new BitmapFactory.Options();
                        // decodeStream returns null when the body cannot be decoded as an image.
                        // That is not an exception, so retCode still becomes 0 and the attempt is
                        // not repeated.
                        bitmap=BitmapFactory.decodeStream(con.getInputStream(), null, options);
                        LogUtils.d(TAG, "download was finished->"+url+"  file->"+path);
                    
                        
                        Map<String,List<String>> responseHeaders = con.getHeaderFields();
                        
                        if(!responseHeaders.isEmpty()){
                            Iterator<String> iter = responseHeaders.keySet().iterator();
                            while(iter.hasNext()){
                                String key=iter.next();
                                if(!TextUtils.isEmpty(key)){
                                    
                                }
                            }
                        }
                        
                        // With a path, the bitmap goes to ImageMgr and the local reference is
                        // cleared, so the message below carries the Bundle with retCode 0 and the
                        // receiver must fetch the image by path. Without a path, the Bitmap itself
                        // is sent in msg.obj.
                        if (path!=null)
                        {
                            ImageMgr.getInstance().save(path, bitmap);
                            ImageMgr.getInstance().put(path, bitmap);
                            bitmap=null;
                        }
                        
                        retCode=0;
                    }
                    catch (IOException e)
                    {
                        LogUtils.d(TAG, "IOException->"+url+"  file->"+path+"   ->exception>>"+e.toString());
                        // Any exception ends the loop at once with no further retry; the handler is
                        // still told, with retCode -1.
                        break;
                    }
                    catch (Exception e)
                    {
                        LogUtils.d(TAG, "Exception->"+url+"  file->"+path+"   ->exception>>"+e.toString());
                        break;
                    }
                    finally
                    {
                        if (con!=null)
                        {
                            con.disconnect();
                        }
                    }
                }
            }
            
            // handler is read once from the outer loader into a local, so a stop() on another thread
            // cannot null it between this check and the calls below.
            Handler h=handler;
            if(h!=null)
            {
                android.os.Message msg= h.obtainMessage();
                // Traces: a path and a good download give a Bundle with retCode 0. Three failed
                // opens give a Bundle with retCode -1. No path and a good download give msg.obj
                // set to the bitmap and no Bundle.
                if( bitmap==null )
                {
                    Bundle bundle=new Bundle();
                    bundle.putString(HANDLE_KEY_URL, url);
                    bundle.putString(HANDLE_KEY_PATH, path);
                    bundle.putInt(HANDLE_KEY_RETCODE, retCode);
                    msg.setData(bundle);
                }
                else
                {
                    msg.obj=bitmap;
                }
                h.sendMessage(msg);
            }
        }
    }
}
