/*
 * Lets the user long-press and drag FileListAdapter rows in any direction; swiping is off. During
 * a drag, onMove swaps neighbouring entries in the shared list and reports the move to the
 * adapter. When the row is released, clearView calls sortItems once if any move happened, which
 * renumbers and saves the new order. onSelectedChanged and clearView show and hide the row's
 * background through ActionCallback.
 */
package com.rallarex.idverification.hz.adapter;

import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import com.rallarex.idverification.hz.greendao.entity.Group;
import com.rallarex.idverification.hz.greendao.entity.Idcard;

import java.util.Collections;
import java.util.List;

/**
 * Drag-to-reorder for FileListAdapter. onMove reorders these lists in place, so they must be the
 * same instances the adapter holds. Call setIdcards and setGroups together with the adapter's
 * setters.
 */
public class ItemDragCallback extends ItemTouchHelper.Callback {

	private FileListAdapter adapter;
	private List<Idcard> idcards;
	private List<Group> groups;
	/**
	 * Set by any onMove and cleared after sortItems, so a long press without movement writes
	 * nothing to the database.
	 */
	private boolean dragged = false;

	public ItemDragCallback(FileListAdapter adapter,
			List<Idcard> idcards, List<Group> groups) {
		this.adapter = adapter;
		this.idcards = idcards;
		this.groups = groups;
	}

	public void setIdcards(List<Idcard> idcards) {
		this.idcards = idcards;
	}

	public void setGroups(List<Group> groups) {
		this.groups = groups;
	}

	// 当一个Item被拖拽后至,从拖拽后被拖拽的Item回弹到原位置时调用
	@Override
	public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
		if (viewHolder instanceof ActionCallback) {
			((ActionCallback) viewHolder).onCancel();
		}
		// Renumbering happens once per gesture, not on every step of the move.
		if (dragged) {
			adapter.sortItems();
			dragged = false;
		}
		super.clearView(recyclerView, viewHolder);
	}

	// 设置可以拖拽和滑动的方向
	@Override
	public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
		// Zero swipe flags turn off swiping in every direction.
		final int swipe = 0;
		final int drag = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT
				| ItemTouchHelper.UP | ItemTouchHelper.DOWN;
		return makeMovementFlags(drag, swipe);
	}

	// item支持滑动就返回true
	@Override
	public boolean isItemViewSwipeEnabled() {
		return false;
	}

	// item支持拖拽返回true
	@Override
	public boolean isLongPressDragEnabled() {
		return true;
	}

	// 选中Item后回调此方法此方法，可以设置一些选中Item的前后动画等
	@Override
	public void onChildDraw(Canvas c, RecyclerView recyclerView,
			RecyclerView.ViewHolder viewHolder, float dX, float dY,
			int actionState, boolean isCurrentlyActive) {
		super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState,
				isCurrentlyActive);
	}

	// 同上
	@Override
	public void onChildDrawOver(Canvas c, RecyclerView recyclerView,
			RecyclerView.ViewHolder viewHolder, float dX, float dY,
			int actionState, boolean isCurrentlyActive) {
		super.onChildDrawOver(c, recyclerView, viewHolder, dX, dY, actionState,
				isCurrentlyActive);
	}

	// 这是拖拽到另一个可拖拽位置回调此方法，同上。可以通过viewHolder.getAdapterPosition()获取拖动前Item的位置,
	// 通过target.getAdapterPosition()获取拖动后Item的位置。
	@Override
	public boolean onMove(RecyclerView recyclerView,
			RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
		int fromPos = viewHolder.getAdapterPosition();
		int toPos = target.getAdapterPosition();
		// Moving down from 1 to 4 swaps (1,2), (2,3) and (3,4), so the dragged item ends at 4 and
		// items 2 to 4 move up by one. Moving up runs the mirror loop; if fromPos equals toPos,
		// neither loop runs.
		if (fromPos < toPos) {
			for (int index = fromPos; index < toPos; index++) {
				if (idcards != null&&idcards.size()>0) {
					Collections.swap(idcards, index, index + 1);
				} else if (groups != null&&groups.size()>0) {
					Collections.swap(groups, index, index + 1);
				}
			}
		} else {
			for (int index = fromPos; index > toPos; index--) {
				if (idcards != null&&idcards.size()>0) {
					Collections.swap(idcards, index, index - 1);
				} else if (groups != null&&groups.size()>0) {
					Collections.swap(groups, index, index - 1);
				}
			}
		}
		dragged = true;
		// Tells the adapter only about the move; order numbers are refreshed later by sortItems.
		adapter.notifyItemMoved(fromPos, toPos);
		return true;
	}

	// 当手指长按控件之后就会回调此方法，我们可以在这个方法里面处理选中状态的变化。
	@Override
	public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
		// The highlight is shown when a drag starts; clearView hides it again.
		if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
			if (viewHolder instanceof ActionCallback) {
				((ActionCallback) viewHolder).onConfirm();
			}
		}
		super.onSelectedChanged(viewHolder, actionState);
	}

	// 当一个Item被滚动后至到消失时调用
	@Override
	public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
	}

}
