package com.tonicartos.widget.stickygridheaders;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;

/**
 * Stand-in for StickyGridHeaders' grid: a plain GridView. Each run of items with one header id
 * starts a row of its own whose first cell is the adapter's getHeaderView; the header of the
 * group at the top stays pinned over the grid and is pushed up by the next group's header as the
 * grid scrolls; item clicks report the item's position in the adapter, header and blank cells
 * report none.
 */
public class StickyGridHeadersGridView extends GridView {
	private static final int BLANK = -1;

	/** Per cell: an item position, BLANK, or -2 - p for the header of the group starting at item p. */
	private final ArrayList<Integer> cells = new ArrayList<Integer>();
	private final CellAdapter cellAdapter = new CellAdapter();
	private StickyGridHeadersSimpleAdapter adapter;
	private int columns;
	private View pinnedHeader;

	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			buildCells();
			cellAdapter.notifyDataSetChanged();
		}

		@Override
		public void onInvalidated() {
			buildCells();
			cellAdapter.notifyDataSetInvalidated();
		}
	};

	public StickyGridHeadersGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setNumColumns(int numColumns) {
		// Called from GridView's constructor, before this class's fields are initialised.
		columns = numColumns;
		super.setNumColumns(numColumns);
	}

	@Override
	public void setAdapter(ListAdapter listAdapter) {
		if (adapter != null) {
			adapter.unregisterDataSetObserver(observer);
		}
		adapter = (StickyGridHeadersSimpleAdapter) listAdapter;
		adapter.registerDataSetObserver(observer);
		buildCells();
		super.setAdapter(cellAdapter);
	}

	@Override
	public void setOnItemClickListener(final OnItemClickListener listener) {
		super.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				int cell = cells.get(position);
				if (cell >= 0) {
					listener.onItemClick(parent, view, cell, cell);
				}
			}
		});
	}

	private void buildCells() {
		cells.clear();
		for (int p = 0; p < adapter.getCount(); p++) {
			if (p == 0 || adapter.getHeaderId(p) != adapter.getHeaderId(p - 1)) {
				fillRow();
				cells.add(-2 - p);
				fillRow();
			}
			cells.add(p);
		}
	}

	private void fillRow() {
		while (cells.size() % Math.max(columns, 1) != 0) {
			cells.add(BLANK);
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (adapter == null || getChildCount() == 0) {
			return;
		}
		int first = getFirstVisiblePosition();
		int cell = cells.get(first);
		pinnedHeader = adapter.getHeaderView(cell >= 0 ? cell : -2 - cell, pinnedHeader, this);
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		pinnedHeader.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		pinnedHeader.layout(0, 0, width, pinnedHeader.getMeasuredHeight());
		int top = 0;
		for (int i = 1; i < getChildCount(); i++) {
			if (cells.get(first + i) < BLANK) {
				top = Math.min(0, getChildAt(i).getTop() - pinnedHeader.getMeasuredHeight());
				break;
			}
		}
		canvas.save();
		canvas.translate(getPaddingLeft(), top);
		pinnedHeader.draw(canvas);
		canvas.restore();
	}

	private final class CellAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return cells.size();
		}

		@Override
		public Object getItem(int position) {
			int cell = cells.get(position);
			return cell >= 0 ? adapter.getItem(cell) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		@Override
		public boolean isEnabled(int position) {
			int cell = cells.get(position);
			return cell >= 0 && adapter.isEnabled(cell);
		}

		@Override
		public int getViewTypeCount() {
			return adapter.getViewTypeCount() + 2;
		}

		@Override
		public int getItemViewType(int position) {
			int cell = cells.get(position);
			if (cell >= 0) {
				return adapter.getItemViewType(cell);
			}
			return adapter.getViewTypeCount() + (cell == BLANK ? 0 : 1);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int cell = cells.get(position);
			if (cell >= 0) {
				return adapter.getView(cell, convertView, parent);
			}
			if (cell == BLANK) {
				return convertView != null ? convertView : new View(getContext());
			}
			return adapter.getHeaderView(-2 - cell, convertView, parent);
		}
	}
}
