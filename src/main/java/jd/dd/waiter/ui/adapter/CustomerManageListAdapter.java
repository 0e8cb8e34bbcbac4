/*
 * Shows a customer list that setCustomers replaces and addCustomers extends. Each row shows the
 * customer account, the serving waiter, the consult time and an icon chosen by the customer's
 * mark.
 */
package jd.dd.waiter.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;

import jd.cdyjy.jimcore.http.entities.IepCustomer;
import jd.dd.waiter.R;

public class CustomerManageListAdapter extends VHAdapter
{
    public CustomerManageListAdapter(Activity activity)
    {
        super(activity);
    }

    /**
     * Never null. setCustomers and addCustomers change it in place, and getCustomers hands it out
     * directly.
     */
    private ArrayList<IepCustomer> mData = new ArrayList<IepCustomer>();

    @Override
    protected View createItemView(int position, ViewGroup parent)
    {
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_customer_manage_list_item, parent, false);
    }

    @Override
    protected VH createViewHolder(int position)
    {
        return new ViewHolder();
    }

    @Override
    public Object getItem(int position)
    {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // Ids follow the position, not the data: 1 and 2 keep their value, 3 maps to 0, and 0 or
        // any position past 3 gives -1.
        long id = -1;
        switch (position)
        {
        case 1:
            id = 1;
            break;

        case 2:
            id = 2;
            break;

        case 3:
            id = 0;
            break;

        default:
            break;
        }
        return id;
    }

    @Override
    public int getCount()
    {
        return mData.size();
    }

    public void setCustomers(ArrayList<IepCustomer> customers)
    {
        // Because it clears first and then delegates to addCustomers, a null argument leaves an
        // empty list and still triggers a notify.
        mData.clear();
        addCustomers(customers);
    }

    public void addCustomers(ArrayList<IepCustomer> customers)
    {
        // A null batch adds nothing, but the notify below still runs.
        if (customers != null)
        {
            mData.addAll(customers);
        }
        notifyDataSetChanged();
    }

    public ArrayList<IepCustomer> getCustomers()
    {
        // Returns the adapter's own list, so changes the caller makes affect the rows after the
        // next notify.
        return mData;
    }

    class ViewHolder extends VH implements View.OnClickListener
    {
        private ImageButton dongdong;
        private TextView customerAccount;
        private TextView waiterAccount;
        private TextView date;

        @Override
        public void setupViewItem(View v, int position)
        {
            dongdong = (ImageButton) v.findViewById(R.id.dongdong);
            customerAccount = (TextView) v.findViewById(R.id.customer);
            waiterAccount = (TextView) v.findViewById(R.id.waiter);
            date = (TextView) v.findViewById(R.id.date);
            // Clicks on the button go to this holder's onClick.
            dongdong.setOnClickListener(this);
        }

        @Override
        public void fillViewItem(Object obj, int position)
        {
            IepCustomer customer = (IepCustomer) obj;
            customerAccount.setText(customer.customer);
            // Shows the waiter account when no nickname is set.
            waiterAccount.setText(customer.waiterNickname != null ? customer.waiterNickname : customer.waiter);
            date.setText(customer.consultTimeFormat);
            // Mark 1 shows a star, 2 a checkmark, and any other value a gray star. The icon is set
            // on every bind, so a reused row never keeps the previous customer's icon.
            switch (customer.mark)
            {
            case 1:
                customerAccount.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_star_small, 0);
                break;

            case 2:
                customerAccount.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_checkmark_small, 0);
                break;

            default:
                customerAccount.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_star_gray_small, 0);
                break;
            }
        }

        @Override
        public void onClick(View v)
        {

        }
    }
}
