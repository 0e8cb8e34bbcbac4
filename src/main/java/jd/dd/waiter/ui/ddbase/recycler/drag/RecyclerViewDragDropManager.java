package jd.dd.waiter.ui.ddbase.recycler.drag;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import jd.dd.waiter.ui.ddbase.recycler.adapter.DDDraggableItemAdapter;

/**
 * Lets the rows held by {@link DDDragHolder} be moved up and down by a long press and drag, and
 * tells a listener how the drag goes.
 */
public class RecyclerViewDragDropManager {

    public interface OnItemDragEventListener {
        void onItemDragStarted(int position);

        void onItemDragPositionChanged(int fromPosition, int toPosition);

        void onItemDragFinished(int fromPosition, int toPosition, boolean result);

        void onItemDragMoveDistanceUpdated(int offsetX, int offsetY);
    }

    private DDDraggableItemAdapter mAdapter;
    private OnItemDragEventListener mListener;
    private int mFrom = RecyclerView.NO_POSITION;
    private int mTo = RecyclerView.NO_POSITION;

    private final ItemTouchHelper mHelper = new ItemTouchHelper(new ItemTouchHelper.Callback() {
        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            int drag = viewHolder instanceof DDDragHolder ? ItemTouchHelper.UP | ItemTouchHelper.DOWN : 0;
            return makeMovementFlags(drag, 0);
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                RecyclerView.ViewHolder target) {
            if (!(target instanceof DDDragHolder)) {
                return false;
            }
            int from = viewHolder.getAdapterPosition();
            int to = target.getAdapterPosition();
            mAdapter.moveItem(from, to);
            mTo = to;
            if (mListener != null) {
                mListener.onItemDragPositionChanged(from, to);
            }
            return true;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        }

        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            super.onSelectedChanged(viewHolder, actionState);
            if (actionState == ItemTouchHelper.ACTION_STATE_DRAG && viewHolder != null) {
                mFrom = mTo = viewHolder.getAdapterPosition();
                if (mListener != null) {
                    mListener.onItemDragStarted(mFrom);
                }
            }
        }

        @Override
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            super.clearView(recyclerView, viewHolder);
            if (mFrom != RecyclerView.NO_POSITION && mListener != null) {
                mListener.onItemDragFinished(mFrom, mTo, mFrom != mTo);
            }
            mFrom = mTo = RecyclerView.NO_POSITION;
        }

        @Override
        public void onChildDraw(android.graphics.Canvas c, RecyclerView recyclerView,
                RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            if (actionState == ItemTouchHelper.ACTION_STATE_DRAG && mListener != null) {
                mListener.onItemDragMoveDistanceUpdated((int) dX, (int) dY);
            }
        }
    });

    /** The adapter to set on the list; its rows are moved as they are dragged. */
    public RecyclerView.Adapter createWrappedAdapter(DDDraggableItemAdapter adapter) {
        mAdapter = adapter;
        return adapter;
    }

    public void attachRecyclerView(RecyclerView recyclerView) {
        mHelper.attachToRecyclerView(recyclerView);
    }

    public void setOnItemDragEventListener(OnItemDragEventListener listener) {
        mListener = listener;
    }
}
