package com.mivorio.dev378700.app462095;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Dashboard cells: the title from R.array.activity_000_titles and the icon from
 * R.array.activity_000_icons, decoded off the main thread by IconCache's loader.
 */
final class ButtonGridAdapter extends BaseAdapter {
	private final Context context;
	private final String[] titles;
	private final DrawableCache drawables;
	private final IconCache iconCache;
	private final DrawableTask[] tasks;

	ButtonGridAdapter(Context context) {
		this.context = context;
		titles = context.getResources().getStringArray(R.array.activity_000_titles);
		drawables = new BitmapDrawableCache(context);
		iconCache = new IconCache(drawables, context);
		tasks = new DrawableTask[titles.length];
		for (int i = 0; i < tasks.length; i++) {
			// Each task's index is its grid position, which is the key that drawables uses for
			// that icon.
			tasks[i] = new DrawableTask(iconCache, (byte) 0);
			tasks[i].index = i;
		}
	}

	/** Queues the icons not cached yet and starts the loader unless it is still running. */
	void refresh(Context context) {
		// Nothing is queued while the loader runs, so a refresh during a drain never adds the same
		// task twice.
		if (!iconCache.thread.isAlive()) {
			for (DrawableTask task : tasks)
				if (!drawables.hasDrawable(task.index))
					iconCache.items.add(task);
			if (!iconCache.items.isEmpty()) {
				// A Thread can only be started once, so a finished thread is replaced by a new one
				// that runs the same loader.
				if (iconCache.thread.getState() != Thread.State.NEW)
					iconCache.thread = new Thread(iconCache.loader);
				iconCache.thread.start();
			}
		}
		// The list is redrawn every time, so icons that were already cached show up even when no
		// load starts.
		notifyDataSetChanged();
	}

	/** Drops the listeners and frees the icon array; the loader's lock waits for a running drain to end. */
	void cleanup() {
		// Listeners are cleared first, so a task that finishes late has no image view to call back
		// into.
		for (DrawableTask task : tasks)
			task.listener = null;
		synchronized (iconCache.loader) {
			iconCache.items.clear();
			iconCache.recycleIcons();
		}
	}

	@Override
	public int getCount() {
		return titles.length;
	}

	@Override
	public Object getItem(int position) {
		return titles[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.dashboard_button, parent, false);
			holder = new ItemViewHolder();
			holder.titleView = (TextView) convertView.findViewById(R.id.button_title);
			holder.imageView = (ImageView) convertView.findViewById(R.id.button_icon);
			convertView.setTag(holder);
		} else {
			holder = (ItemViewHolder) convertView.getTag();
		}
		holder.titleView.setText(titles[position]);
		Drawable icon = drawables.getDrawable(position);
		holder.imageView.setImageDrawable(icon);
		// A recycled cell takes the new position as tag, so an older pending icon is not set on it.
		holder.imageView.setTag(icon == null ? Integer.valueOf(position) : null);
		if (icon == null)
			tasks[position].listener = new TagCheckedImageCallback(holder.imageView, position);
		return convertView;
	}
}
