package cn.com.prinofen.connect.adapter;

import android.content.Context;

import cn.com.prinofen.connect.data.ResourceQueue;
import cn.com.prinofen.connect.model.ResourceHolder;

import java.util.List;

/**
 * 排序列表型的Adapter类的基类
 * 
 *
 */
public abstract class SortedListAdapter extends BaseFeedAdapter {

	public SortedListAdapter(Context ctx) {
		super(ctx);
	}
	
	public SortedListAdapter(Context ctx, ResourceQueue items) {
		super(ctx, items);
	}

	/**
	 * The change is made in the next notifyDataSetChanged (see BaseFeedAdapter.changeRows), on the
	 * rows as they are then.
	 * With an empty list, all new items are added at the front in their given order. Otherwise
	 * newitems is scanned from its end, and only items that compare greater than the current first
	 * item are added, so an item equal to the first one is skipped.
	 */
	@SuppressWarnings("rawtypes")
	public final void insertSorted(List newitems) {
		changeRows(() -> insertNow(newitems));
	}

	@SuppressWarnings("rawtypes")
	private void insertNow(List newitems) {
		if (items.size() == 0) { 
			items.addAll(0, newitems);
		} else {
			ResourceHolder first = items.get(0);
			for (int i=newitems.size() - 1; i>=0; --i) {
				if (compare((ResourceHolder) newitems.get(i), first) > 0) {
					items.addResource((ResourceHolder) newitems.get(i));
				}
			}
		}
	}
	
	/**
	 * 项目比较方法
	 * 
	 * @param item1 第一个项目
	 * @param item2 第二个项目
	 * @return 第一个项目-第二个项目的大小
	 */
	public abstract int compare(ResourceHolder item1, ResourceHolder item2);
}
