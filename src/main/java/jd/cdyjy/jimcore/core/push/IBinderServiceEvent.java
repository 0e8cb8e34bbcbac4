/*
 * The binder side uses these callbacks to reach its hosting service: its Android context, its
 * binder object, and notice of the client process dying.
 */
package jd.cdyjy.jimcore.core.push;

import android.content.Context;
import android.os.IBinder;

/**
 * The service behind the core's binder: its context, its binder, and the death of its client.
 */
public interface IBinderServiceEvent {

    public void onClientDied();

    public Context context();

    public IBinder asBinder();
}
