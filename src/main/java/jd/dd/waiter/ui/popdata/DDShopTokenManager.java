/*
 * Relays a shop token request to its listeners. dispatchTokenURL stores the URL and type and calls
 * onWillFetchToken on each listener, and a later dispatchToken passes the token to onTokenFetched
 * along with the stored type and URL. Listeners are held through weak references, and each public
 * method hands its work to App.runDelay with zero delay instead of running it inline. The
 * singleton releases itself when a removal leaves no listeners or a token arrives with none, so
 * the next instance() call builds a fresh one.
 */
package jd.dd.waiter.ui.popdata;

import android.text.TextUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import jd.dd.waiter.App;

public class DDShopTokenManager {

  private static DDShopTokenManager ourInstance;
  private String mTokenUrl = null;
  /**
   * Weak references let a listener that is never removed still be garbage collected; dispatch
   * drops the cleared entries.
   */
  private List<WeakReference<IShopTokenListener>> listenerRef = new ArrayList<>();

  private DDShopTokenManager() {

  }

  /**
   * Double-checked lazy creation; releaseResource nulls the field, and after that the next call
   * creates a new instance.
   */
  public static DDShopTokenManager instance() {
    if (ourInstance == null) {
      synchronized (DDShopTokenManager.class) {
        if (ourInstance == null) {
          ourInstance = new DDShopTokenManager();
        }
      }
    }
    return ourInstance;
  }

  public void releaseResource() {
    listenerRef.clear();
    ourInstance = null;
  }

  public void addListener(final IShopTokenListener listener) {
    App.runDelay(new Runnable() {
      @Override
      public void run() {
        // Goes through instance() rather than this, so the listener lands on the current singleton
        // even if this one was released.
        instance().addListenerSync(listener);
      }
    }, 0);
  }

  private void addListenerSync(IShopTokenListener listener) {
    if (listener != null) {
      int size = listenerRef.size();
      // The identity check skips a listener that is already registered, so each listener appears
      // in the list at most once.
      for (int i = size - 1; i >= 0; i--) {
        WeakReference<IShopTokenListener> l = listenerRef.get(i);
        if (l != null) {
          IShopTokenListener target = l.get();
          if (target == listener) {
            return;
          }
        }
      }
      listenerRef.add(new WeakReference(listener));
    }
  }

  public void removeListener(final IShopTokenListener listener) {
    App.runDelay(new Runnable() {
      @Override
      public void run() {
        removeListenerSync(listener);
      }
    }, 0);
  }

  private void removeListenerSync(IShopTokenListener listener) {
    if (listener != null) {
      int size = listenerRef.size();
      // Walks backwards so remove(i) does not shift entries not yet visited, and stops at the
      // first match because each listener is stored only once.
      for (int i = size - 1; i >= 0; i--) {
        WeakReference<IShopTokenListener> l = listenerRef.get(i);
        if (l != null) {
          IShopTokenListener target = l.get();
          if (target == listener) {
            l.clear();
            listenerRef.remove(i);
            break;
          }
        } else {
          listenerRef.remove(i);
        }
      }
      // The last removal releases the singleton.
      if (listenerRef.size() == 0) {
        DDShopTokenManager.this.releaseResource();
      }
    }
  }


  public void dispatchTokenURL(final int type, final String url) {
    App.runDelay(new Runnable() {
      @Override
      public void run() {
        // 如果有一个正在进行中的状态，则直接会回调失败
        dispatchTokenURLSync(type, url);
      }
    }, 0);
  }

  private void dispatchTokenURLSync(int type, String url) {
    // A non-empty mTokenUrl means the earlier request is still unanswered; its listeners get
    // onTokenFetched with a null token and the earlier type, because mCrtType is overwritten only
    // after this call.
    if (!TextUtils.isEmpty(mTokenUrl)) {
      dispatchTokenSync(null);
    }
    mTokenUrl = url;
    mCrtType = type;
    int size = listenerRef.size();
    for (int i = size - 1; i >= 0; i--) {
      WeakReference<IShopTokenListener> l = listenerRef.get(i);
      if (l != null) {
        IShopTokenListener target = l.get();
        if (target != null) {
          target.onWillFetchToken(type, url);
        } else {
          listenerRef.remove(i);
        }
      }
    }
  }

  private int mCrtType;

  public void dispatchToken(final String token) {
    App.runDelay(new Runnable() {
      @Override
      public void run() {
        dispatchTokenSync(token);
      }
    }, 0);
  }

  private void dispatchTokenSync(String token) {
    int size = listenerRef.size();
    if (size == 0) {
      DDShopTokenManager.this.releaseResource();
    } else {
      for (int i = size - 1; i >= 0; i--) {
        WeakReference<IShopTokenListener> l = listenerRef.get(i);
        if (l != null) {
          IShopTokenListener target = l.get();
          if (target != null) {
            target.onTokenFetched(mCrtType, token, mTokenUrl);
          } else {
            listenerRef.remove(i);
          }
        }
      }
      // Clearing mTokenUrl marks the request as answered, so the next dispatchTokenURL does not
      // send a null token first.
      mTokenUrl = null;
    }
  }
}
