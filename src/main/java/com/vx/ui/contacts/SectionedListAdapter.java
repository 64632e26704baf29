package com.vx.ui.contacts;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.telvalin.ifoneplatinum.R;
import com.vx.core.android.contacts.ContactItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Wraps a contacts adapter and inserts a header row before each run of contacts that share a first
 * letter. Example: Anna, Alex, Bob give rows 0 "A", 1 Anna, 2 Alex, 3 "B", 4 Bob, so getCount is
 * 5.
 */
public class SectionedListAdapter extends BaseAdapter implements ListAdapter {

	private final ListAdapter wrappedAdapter;
	/**
	 * 联系人列表数据源
	 */
	ArrayList<ContactItem> contacts;
	Context context;

	private final DataSetObserver dataSetObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			super.onChanged();
			rebuildIndex();
			notifyDataSetChanged();
		}

		@Override
		public void onInvalidated() {
			super.onInvalidated();
			rebuildIndex();
			notifyDataSetInvalidated();
		}
	};

	private final Map<Integer, String> sectionTitles;
	private final Map<Integer, Integer> sectionPositions;
	private final Map<View, String> viewSections;
	protected final LayoutInflater inflater;
	private int viewTypeCount;
	private View sectionView;
	private AdapterView.OnItemClickListener itemClickListener;

	/**
	 * 
	 * @param wrappedAdapter
	 *            被包装的联系人适配器
	 * @param arrays
	 *            联系人数据源
	 */
	public SectionedListAdapter(Context context, LayoutInflater inflater,
			ListAdapter wrappedAdapter, ArrayList<ContactItem> arrays) {
		sectionTitles = new LinkedHashMap<Integer, String>();
		sectionPositions = new LinkedHashMap<Integer, Integer>();
		viewSections = new HashMap<View, String>();
		this.wrappedAdapter = wrappedAdapter;
		this.inflater = inflater;
		this.contacts = arrays;
		// The observer is registered before the first build, so every later change to the wrapped
		// adapter rebuilds the index. The first build reads contacts, which is therefore assigned
		// first.
		wrappedAdapter.registerDataSetObserver(dataSetObserver);
		rebuildIndex();
		this.context = context;
	}

	private View bindSectionView(final View recycledView,
			final String sectionTitle) {
		View resultView = recycledView;
		if (resultView == null)
			resultView = createSectionView();
		setSectionText(sectionTitle, resultView);
		recordViewSection(sectionTitle, resultView);
		return resultView;

	}

	/**
	 * 判断两个分组标题是否相同
	 */
	private boolean isSameSection(final String a, final String b) {
		if (a == null)
			return (b == null);
		return a.equals(b);
	}

	/**
	 * Rebuilds the index when the underlying adapter or some other external
	 * factor has caused the properties of the enclosed list to change.
	 * <p/>
	 * This consults the enclosed adapter to verify the number and position of
	 * items. Section titles are the upper-cased first character of each
	 * contact's name.
	 * <p/>
	 * This method can be considered 'expensive' and should not be needlessly
	 * invoked.
	 */
	private synchronized void rebuildIndex() {
		{
			sectionTitles.clear();
			sectionPositions.clear();
			// Headers get one extra view type, the last one, so it never clashes with the wrapped
			// types 0 to n-1.
			viewTypeCount = wrappedAdapter.getViewTypeCount() + 1;
			int pos = 0;
			String previousSection = null;
			// The count comes from the wrapped adapter but items are read from contacts. Both must
			// hold the same items in the same order, and every name must be non-empty.
			int cnt = wrappedAdapter.getCount();
			for (int i = 0; i < cnt; i++) {
				ContactItem item = contacts.get(i);

				// A fixed locale keeps headers the same whatever the device language.
				String currentSection = item.getName().toString().substring(0, 1)
						.toUpperCase(Locale.ENGLISH);
				// Only adjacent matches are merged. An unsorted list shows the same letter under
				// several headers.
				if (!isSameSection(previousSection, currentSection)) {
					previousSection = currentSection;
					sectionTitles.put(pos++, currentSection);
				}
				sectionPositions.put(pos++, i);
			}
		}
	}

	protected View createSectionView() {
		return inflater.inflate(R.layout.adapter_contacts_section_view, null);
	}

	/**
	 * Hook for subclasses; does nothing by default.
	 * 
	 * @param sectionTitle
	 *            The title of a section.
	 */
	protected void onSectionBound(final String sectionTitle) {
	}

	/**
	 * Implement this method to bind section text to different views using the
	 * same section layout file.
	 * 
	 * @param title
	 *            The text to which the view should be set.
	 * @param sectionView
	 *            The view of the section on which the text should be set.
	 */
	protected void setSectionText(final String title, final View sectionView) {
		TextView textView = sectionView.findViewById(R.id.listTextView);
		textView.setEnabled(false);
		textView.setText(title);
	}

	public synchronized boolean isSectionPosition(int position) {
		return sectionTitles.containsKey(position);
	}

	@Override
	public boolean areAllItemsEnabled() {
		return wrappedAdapter.areAllItemsEnabled();
	}

	/**
	 * Retrieves the inflated view in which a section is visualized. The section
	 * view can be overridden by any sub-class which needs to visualise the
	 * section in a custom manner.
	 * 
	 * @return A {@link View} with a {@link TextView} to display the section.
	 */
	public synchronized View getSectionView() {
		if (null == sectionView) {
			sectionView = createSectionView();
		}

		return sectionView;
	}

	/**
	 * Hook for subclasses; does nothing by default.
	 * 
	 * @param wrappedPosition
	 *            A position in the wrapped adapter.
	 */
	public void onPositionClicked(final int wrappedPosition) {
		// nothing here by default.
	}

	/**
	 * Retrieves the section title for the provided position.
	 * 
	 * @param position
	 *            The position for which a section title is required.
	 * @return The section name, null if unavailable.
	 */
	public synchronized String getSectionTitle(final int position) {
		String title = null;
		if (isSectionPosition(position))
			title = sectionTitles.get(position);

		return title;
	}

	/**
	 * Associate a given view with the given section title.
	 * 
	 * @param title
	 *            The section title to associate.
	 * @param view
	 *            The view to associate with the section position.
	 */
	protected synchronized void recordViewSection(final String title,
			final View view) {
		if (viewSections.containsKey(view))
			viewSections.remove(view);
		viewSections.put(view, title);
	}

	protected Integer getWrappedPosition(final int position) {
		return sectionPositions.get(position);
	}

	@Override
	public synchronized int getCount() {
		return sectionTitles.size() + sectionPositions.size();
	}

	@Override
	public synchronized Object getItem(final int position) {
		Object item = null;
		if (isSectionPosition(position))
			item = sectionTitles.get(position);
		else {
			// For header positions the lookup returns null and unboxing throws, so only content
			// positions may reach here.
			int p = getWrappedPosition(position);
			item = wrappedAdapter.getItem(p);
		}
		return item;
	}

	@Override
	public long getItemId(final int position) {

		long itemId = 0L;
		if (isSectionPosition(position))
			itemId = sectionTitles.get(position).hashCode();
		else
			itemId = wrappedAdapter.getItemId(getWrappedPosition(position));

		return itemId;
	}

	@Override
	public int getItemViewType(final int position) {
		int type = 0;
		if (isSectionPosition(position))
			type = viewTypeCount - 1;
		else
			type = wrappedAdapter.getItemViewType(getWrappedPosition(position));
		return type;
	}

	@Override
	public View getView(final int position, final View convertView,
			final ViewGroup parent) {

		View view = null;
		if (isSectionPosition(position)) {

			view = bindSectionView(convertView, sectionTitles.get(position));
		} else {
			view = wrappedAdapter.getView(getWrappedPosition(position),
					convertView, parent);
		}

		return view;
	}

	@Override
	public int getViewTypeCount() {
		return viewTypeCount;
	}

	@Override
	public boolean hasStableIds() {
		return wrappedAdapter.hasStableIds();
	}

	@Override
	public boolean isEmpty() {
		// No contacts means no headers either, so emptiness matches the wrapped adapter.
		return wrappedAdapter.isEmpty();
	}

	@Override
	public boolean isEnabled(final int position) {
		boolean enabled = true;
		// Header rows are reported as enabled.
		if (isSectionPosition(position))
			enabled = true;
		else
			enabled = wrappedAdapter.isEnabled(getWrappedPosition(position));

		return enabled;
	}

}
