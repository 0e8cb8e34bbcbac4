/*
 * Holds navigation bar items, which can be counted, added at the end or at an index, and removed
 * by item or position.
 */
package me.evvedor.navigationbar;

interface NavigationBarItemParent {
    public int getNavigationBarItemCount();
    public void addNavigationBarItem(NavigationBarItem item);
    public void addNavigationBarItem(NavigationBarItem item, int index);
    public void removeNavigationBarItem(NavigationBarItem item);
    public void removeNavigationBarItem(int index);
}
