/*
 * Looks up, removes, pops and starts support-library fragments, either in the activity's fragment
 * manager (used when the Context is a FragmentActivity) or in a parent fragment's child manager.
 * Each helper does nothing, or returns null or false, when the context is not a FragmentActivity
 * or the parent is null. The startFragment overloads chain down to one that builds a replace
 * transaction with slide animations and, by default, a back stack entry. Removals and starts
 * commit with state loss allowed, so they don't throw after the activity's state was saved.
 */
package jd.dd.waiter.util;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import jd.dd.waiter.R;

public class FragmentUtils {

	public static Fragment getChildFragment(Fragment parent, String tag) {
		return parent == null ? null : parent.getChildFragmentManager().findFragmentByTag(tag);
	}

	public static Fragment getFragment(Context context, String tag) {
		return context instanceof FragmentActivity ? ((FragmentActivity) context).getSupportFragmentManager().findFragmentByTag(tag) : null;
	}
	/**
	 * Finds a page created by FragmentPagerAdapter, which tags each page "android:switcher:<pager
	 * id>:<index>"; for pager id 5 and page 2 the tag looked up is "android:switcher:5:2".
	 */
	public static Fragment getViewPagerFragment( Context context, int viewPagerId, int pageIndex) {
		Fragment fragment = null;
	    if(context instanceof FragmentActivity) {
	    	FragmentManager fragmentManager = ((FragmentActivity)context).getSupportFragmentManager();
	    	fragment = fragmentManager.findFragmentByTag("android:switcher:" + viewPagerId + ":" + pageIndex);
	    }
	    
	    return fragment;
	}
	public static String getViewPagerFragmentTag(int viewPagerId, int pageIndex){
		return "android:switcher:" + viewPagerId + ":" + pageIndex;
	}
	public static void popStack(Context context) {
		if(context instanceof FragmentActivity) {
			FragmentManager fragmentManager = ((FragmentActivity)context).getSupportFragmentManager();
			fragmentManager.popBackStack();
		}
	}
    public static void popAllStack(Context context){
        if(context instanceof FragmentActivity) {
            FragmentManager fragmentManager = ((FragmentActivity)context).getSupportFragmentManager();
            // Popping to entry id 0 inclusively pops every entry on the activity's back stack.
            fragmentManager.popBackStack(0, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }
	public static void popChildFragment(Fragment parent) {
		 if (parent != null) {
			FragmentManager fragmentManager = parent.getChildFragmentManager();
			fragmentManager.popBackStack();
		}
	}
	/**
	 * Returns true as soon as a remove is committed for a fragment found under the tag; the
	 * removal itself runs later, when the transaction executes.
	 */
	public static boolean removeChildFragmentByTag(Fragment parent, String tag) {
		boolean removed = false;
		if (parent != null) {
			FragmentManager fragmentManager = parent.getChildFragmentManager();
			Fragment targetFragment = fragmentManager.findFragmentByTag(tag);
			if (targetFragment != null) {
				fragmentManager.beginTransaction().remove(targetFragment).commitAllowingStateLoss();
				removed = true;
			}
		}

		return removed;
	}
	public static boolean removeFragmentByTag(Context context, String tag) {
		boolean removed = false;
		if (context instanceof FragmentActivity) {
			FragmentManager fragmentManager = ((FragmentActivity) context).getSupportFragmentManager();
			Fragment targetFragment = fragmentManager.findFragmentByTag(tag);
			if (targetFragment != null) {
				fragmentManager.beginTransaction().remove(targetFragment).commitAllowingStateLoss();
				removed = true;
			}
		}

		return removed;
	}

	public static Fragment startFragment(
            Context context, int layoutid, String fname, String tag) {
		return startFragment(context, layoutid, fname, tag, null);
	}

	public static Fragment startFragment(
            Context context, int layoutid, String fname, String tag, Bundle args) {
		return startFragment(context, layoutid, fname, tag, args, true);
	}
	
    public static Fragment startFragment(
            Context context, int layoutid, String fname, String tag, Bundle args, boolean needBackStack) {
        Fragment fg = null;
        if(context instanceof FragmentActivity) {
	        FragmentManager fm = ((FragmentActivity)context).getSupportFragmentManager();
	        FragmentTransaction ft = fm.beginTransaction();
            // The push_left pair plays on the forward replace; the push_right pair plays when the
            // entry is popped.
            ft.setCustomAnimations(R.anim.push_left_in, R.anim.push_left_out,
                    R.anim.push_right_in, R.anim.push_right_out);

	        // Fragment.instantiate builds the fragment from its fully qualified class name, so
	        // that class needs a public no-argument constructor.
	        fg = Fragment.instantiate(context, fname);
	        
	        if(args!=null)
	        	fg.setArguments(args);
	        
	        // An empty tag leaves the fragment untagged, so getFragment and removeFragmentByTag
	        // cannot find it later.
	        if(TextUtils.isEmpty(tag)) {
	        	ft.replace(layoutid, fg);
	        } else {  
	        	ft.replace(layoutid, fg, tag);
	        }
	        
	        if (needBackStack) {
	            ft.addToBackStack("FragmentTransaction");
            }
	        ft.commitAllowingStateLoss();
        }

        return fg;
    }
}
