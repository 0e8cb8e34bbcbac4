/*
 * Process-wide singleton that splits orders into paid and unpaid lists and pushes each split to
 * registered listeners. inflateVHOsAsync posts work through App.runDelay, which starts an
 * AsyncTask; the task clears each order's selection and splits the orders with DDVHOFactory in
 * doInBackground. onPostExecute then stores both lists and hands every listener a fresh copy.
 * Adding and removing listeners are also posted through App.runDelay, and adding a listener
 * replays the last stored split once a sort has completed. release drops the listeners and the
 * instance, so the next instance() call builds a new manager.
 */
package jd.dd.waiter.ui.ordermanage.worker;

import android.os.AsyncTask;
import android.util.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jd.dd.waiter.App;
import jd.dd.waiter.ui.ordermanage.DDVHOOrder;
import jd.dd.waiter.util.DDVHOFactory;

/**
 * 待出库订单-已付款，待拣货 处理管理类
 *
 */
public class DDDeportOrderManager
{
    /**
     * Created lazily by instance() and reset to null by release().
     */
    private static DDDeportOrderManager ourInstance;

    private boolean isInvalidate = false;

    /**
     * Only the latest sort task is kept. Cancelling the previous one stops its onPostExecute, so
     * an older split cannot overwrite a newer one.
     */
    private AsyncTask<List<DDVHOOrder>, Void, Pair<List<DDVHOOrder>, List<DDVHOOrder>>> mSortTask;

    private List<IDDDepartOrderListener> mListenerRef = new ArrayList<IDDDepartOrderListener>();

    private DDDeportOrderManager()
    {
        isInvalidate = false;
    }

    /**
     * The last split received. Both stay null until the first sort finishes, and become empty
     * lists if the task returned null.
     */
    private List<DDVHOOrder> paidVhos;
    private List<DDVHOOrder> unPaidVhos;

    /**
     * 排序已付款/未付款订单，并通知监听者
     */
    private void inflateVHOs(List<DDVHOOrder> vhos)
    {
        if(mSortTask != null)
        {
            mSortTask.cancel(true);
            mSortTask = null;
        }
        mSortTask = new AsyncTask<List<DDVHOOrder>, Void, Pair<List<DDVHOOrder>, List<DDVHOOrder>>>()
        {
            @Override
            protected Pair<List<DDVHOOrder>, List<DDVHOOrder>> doInBackground(List<DDVHOOrder>... params)
            {
                Pair<List<DDVHOOrder>, List<DDVHOOrder>> pair = null;
                if(params != null && params.length > 0)
                {
                    List<DDVHOOrder> vhos = params[0];
                    // Orders are deselected before being split.
                    DDVHOFactory.setOrderSelected(vhos, false);
                    pair = DDVHOFactory.departVHOOrders(vhos);
                }
                // Null when no list was passed; notifyDataChanged turns that into two empty lists.
                return pair;
            }

            @Override
            protected void onPostExecute(Pair<List<DDVHOOrder>, List<DDVHOOrder>> listListPair)
            {
                super.onPostExecute(listListPair);
                notifyDataChanged(listListPair);
            }
        };
        mSortTask.execute(vhos);
    }

    public void addListenerAsync(final IDDDepartOrderListener listener)
    {
        // While isInvalidate is set, registration changes are ignored.
        if(isInvalidate)
        {
            return;
        }

        App.runDelay(new Runnable()
        {
            @Override
            public void run()
            {
                int n = mListenerRef.size();
                if(!mListenerRef.contains(listener))
                {
                    mListenerRef.add(listener);
                }

                // Replays the cached split only after a sort has completed. Otherwise the new
                // listener waits for the next inflate.
                if(paidVhos != null && unPaidVhos != null)
                {
                    Pair<List<DDVHOOrder>, List<DDVHOOrder>> pair = new Pair<>(paidVhos, unPaidVhos);
                    // This notifies every registered listener, not only the one just added.
                    notifyDataChanged(pair);
                }
            }
        }, 0);


    }

    public void removeListenerAsync(final IDDDepartOrderListener listener)
    {
        if(isInvalidate)
        {
            return;
        }
        App.runDelay(new Runnable()
        {
            @Override
            public void run()
            {
                int n = mListenerRef.size();
                if(mListenerRef.contains(listener))
                {
                    mListenerRef.remove(listener);
                }
            }
        }, 0);

    }

    private void notifyDataChanged(Pair<List<DDVHOOrder>, List<DDVHOOrder>> listListPair)
    {
        if(listListPair != null)
        {
            this.paidVhos = listListPair.first;
            this.unPaidVhos = listListPair.second;
        }
        else
        {
            this.paidVhos = Collections.emptyList();
            this.unPaidVhos = Collections.emptyList();
        }

        int size = mListenerRef.size();

        // Listeners get copies, so they cannot change the cached lists. All listeners in one round
        // share the same copy pair, though.
        List<DDVHOOrder> paid = new ArrayList<>();
        paid.addAll(this.paidVhos);
        List<DDVHOOrder> unPaid = new ArrayList<>();
        unPaid.addAll(this.unPaidVhos);

        Pair<List<DDVHOOrder>, List<DDVHOOrder>> copy = new Pair<>(paid, unPaid);
        // Listeners are notified in reverse order of registration.
        for(int i = size - 1; i >= 0; --i)
        {
            IDDDepartOrderListener listener = mListenerRef.get(i);
            listener.onDepartOrders(copy);
        }
    }

    public void inflateVHOsAsync(final List<DDVHOOrder> vhos)
    {
        App.runDelay(new Runnable()
        {
            @Override
            public void run()
            {
                inflateVHOs(vhos);
            }
        }, 0);
    }

    /**
     * Builds the shared instance on the first call.
     */
    public static DDDeportOrderManager instance()
    {
        if(ourInstance == null)
        {
            synchronized(DDDeportOrderManager.class)
            {
                if(ourInstance == null)
                {
                    ourInstance = new DDDeportOrderManager();
                }
            }
        }
        return ourInstance;
    }

    /**
     * Clears listeners and the singleton, so the next instance() call starts with no cached split.
     */
    public void release()
    {
        mListenerRef.clear();
        isInvalidate = false;
        ourInstance = null;
    }
}
