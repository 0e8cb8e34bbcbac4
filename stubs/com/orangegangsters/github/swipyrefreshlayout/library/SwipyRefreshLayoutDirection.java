// Stand-in for the SwipyRefreshLayout library: the directions a list can be pulled to refresh.
package com.orangegangsters.github.swipyrefreshlayout.library;

public enum SwipyRefreshLayoutDirection {
    TOP, BOTTOM, BOTH
}
