/*
 * Fills the rows of the login-status pop-up list from ActivitySignIn.Status items held by
 * VHAdapter. Each new row is inflated from login_status_pop_item, and its holder looks up the icon
 * and the standard text1 view once. Every bind then sets the icon, the label and a tag.
 */
package jd.dd.waiter.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import jd.dd.waiter.R;
import jd.dd.waiter.ui.ActivitySignIn;

public class StatusAdapter extends VHAdapter {
    public StatusAdapter(Activity context) {
        super(context);
    }

    @Override
    protected View createItemView(int position, ViewGroup parent) {
        View convertView = null;
        LayoutInflater innInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with a null parent means layout attributes on the row's root are not applied
        // against the list.
        convertView = innInflater.inflate(R.layout.login_status_pop_item, null);
        return convertView;
    }

    @Override
    protected VH createViewHolder(int position) {
        return new VHMore();
    }

    private class VHMore extends VH {
        ImageView img;
        TextView text;

        @Override
        public void setupViewItem(View convertView, int position) {
            if (convertView != null) {
                img = (ImageView) convertView.findViewById(R.id.img);
                text = (TextView) convertView.findViewById(android.R.id.text1);
            }
        }

        @Override
        public void fillViewItem(Object obj, int position) {
            if (obj != null) {
                ActivitySignIn.Status info = (ActivitySignIn.Status) obj;
                if (info != null) {
                    img.setImageResource(info.statusRes);
                    text.setText(info.statusText);
                    // statusDig travels on the text view as its tag, so code holding the row view
                    // can read it without the Status object.
                    text.setTag(info.statusDig);
                }
            }
        }
    }
}
