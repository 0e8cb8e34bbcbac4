/*
 * Shows a list of customers, each row with the customer name, the waiter and the last consult
 * time, plus an icon set from the customer's mark. setCustomers replaces the data and addCustomers
 * appends to it; both refresh the list. Row ids are fixed by position rather than taken from the
 * data.
 */
package jd.dd.seller.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;

import jd.dd.seller.R;
import jd.dd.seller.http.entities.IepCustomerList;

public class CustomerManageListAdapter extends VHAdapter {
    /**
     * Starts empty, so the list shows no rows until setCustomers or addCustomers is called.
     */
    private ArrayList<IepCustomerList.Customer> mData = new ArrayList<IepCustomerList.Customer>();

    public CustomerManageListAdapter(Activity context) {
        super(context);
    }

    @Override
    protected View createItemView(int position, ViewGroup parent) {
        return LayoutInflater.from(parent.getContext()).inflate(
                R.layout.layout_customer_manage_list_item, parent, false);
    }

    @Override
    protected VH createViewHolder(int position) {
        return new ViewHolder();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids depend only on position: 0 maps to -1, 1 to 1, 2 to 2, 3 to 0, and every later
        // position keeps -1.
        long ret = -1;
        switch (position) {
            case 0:
                ret = -1;
                break;
            case 1:
                ret = 1;
                break;
            case 2:
                ret = 2;
                break;
            case 3:
                ret = 0;
                break;
        }
        return ret;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    public void setCustomers(ArrayList<IepCustomerList.Customer> customers) {
        mData.clear();
        // Clears first and then appends. A null argument therefore empties the list and still
        // refreshes it.
        addCustomers(customers);
    }

    public void addCustomers(ArrayList<IepCustomerList.Customer> customers) {
        if (null != customers) {
            // A null list adds nothing, but the list is still refreshed below.
            mData.addAll(customers);
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the adapter's own list, so changes to it show after the next refresh.
     */
    public ArrayList<IepCustomerList.Customer> getCustomers() {
        return mData;
    }

    class ViewHolder extends VH implements View.OnClickListener {
        private ImageButton dongdong;
        private TextView customerAccount;
        private TextView waiterAccount;
        private TextView date;

        @Override
        public void setupViewItem(View v, int position) {
            dongdong = (ImageButton) v.findViewById(R.id.dongdong);
            customerAccount = (TextView) v.findViewById(R.id.customer);
            waiterAccount = (TextView) v.findViewById(R.id.waiter);
            date = (TextView) v.findViewById(R.id.date);

            dongdong.setOnClickListener(this);
        }

        @Override
        public void fillViewItem(Object entity, int position) {
            IepCustomerList.Customer customer = (IepCustomerList.Customer)entity;
            // The customer name is shown in lower case. A null customer field would throw here.
            customerAccount.setText(customer.customer.toLowerCase());

            // Falls back to the raw waiter value when there is no nickname.
            waiterAccount.setText(customer.waiterNickname != null
                    ? customer.waiterNickname : customer.waiter);

            date.setText(customer.lastConsultTime);

            // Mark 1 puts a star and mark 2 a check mark at the right of the name. Any other value
            // clears the icon, so a reused row does not keep an old one.
            switch(customer.mark) {
                case 1:
                    customerAccount.setCompoundDrawablesWithIntrinsicBounds(
                            0,
                            0,
                            R.drawable.ic_star,
                            0);
                    break;
                case 2:
                    customerAccount.setCompoundDrawablesWithIntrinsicBounds(
                            0,
                            0,
                            R.drawable.ic_checkmark,
                            0);
                    break;
                default:
                    customerAccount.setCompoundDrawablesWithIntrinsicBounds(
                            0,
                            0,
                            0,
                            0);
                    break;
            }
        }

        @Override
        public void onClick(View v) {
        }
    }
}
