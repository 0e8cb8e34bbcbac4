/*
 * Callback that receives the navigation bar item that was clicked.
 */
package me.evvedor.navigationbar;

interface OnNavigationItemClickListener {
    public void onNavigationItemClick(NavigationBarItem item);
}
