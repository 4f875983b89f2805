/*
 * Feeds an expandable list in which each group is a header string and its children are the values
 * the multimap holds under that header, looked up again on every call. A group view shows the
 * header text and the drawable at the same index in
 * AppDetailsTemplateActivity.getListDataHeaderIcons(), so that list must keep the same order and
 * size as listDataHeader. A child view splits its entry at the first ';' into a label and a
 * description. Rows are reused through convertView, and no child can be selected.
 */
package com.belvator.privacyadvisor.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvator.privacyadvisor.R;
import com.belvator.privacyadvisor.activities.AppDetailsTemplateActivity;
import com.google.common.collect.ArrayListMultimap;

import java.util.ArrayList;

/**
 * A group per permission group name, with the icon at the same index of
 * AppDetailsTemplateActivity.getListDataHeaderIcons(); its children are "label;description" entries.
 */
public class ExpandablePermissionListAdapter extends BaseExpandableListAdapter {

	private Context context;
	private ArrayList<String> listDataHeader;
	/**
	 * Keyed by header text. ArrayListMultimap.get returns an empty list for an absent key, so a
	 * header with no entries shows no children.
	 */
	private ArrayListMultimap<String, String> listDataChild;

	public ExpandablePermissionListAdapter(Context context, ArrayList<String> listDataHeader,
			ArrayListMultimap<String, String> listDataChild) {
		this.context = context;
		this.listDataHeader = listDataHeader;
		this.listDataChild = listDataChild;
	}

	@Override
	public int getGroupCount() {
		return listDataHeader.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return listDataChild.get(listDataHeader.get(groupPosition)).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return listDataHeader.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return listDataChild.get(listDataHeader.get(groupPosition)).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are just positions. Because hasStableIds is false, the list does not rely on them
		// after the data changes.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// A view is inflated only when none is passed in for reuse; a reused view has both its
		// text and its icon overwritten below.
		if (convertView == null)
			convertView = LayoutInflater.from(context).inflate(R.layout.permission_group_item, parent, false);

		((TextView) convertView.findViewById(R.id.groupName)).setText((String) getGroup(groupPosition));
		((ImageView) convertView.findViewById(R.id.groupIcon)).setImageDrawable(
				AppDetailsTemplateActivity.getListDataHeaderIcons().get(groupPosition));
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		// Each entry must contain a ';'. For example, "Camera;Take pictures" gives the label
		// "Camera" and the description "Take pictures". With no ';', indexOf returns -1 and
		// substring(0, -1) throws.
		if (convertView == null)
			convertView = LayoutInflater.from(context).inflate(R.layout.permission_child_item, parent, false);

		// Entries are "label;description"
		String entry = (String) getChild(groupPosition, childPosition);
		((TextView) convertView.findViewById(R.id.permissionLabel)).setText(entry.substring(0, entry.indexOf(";")));
		((TextView) convertView.findViewById(R.id.permissionDescription)).setText(entry.substring(entry.indexOf(";") + 1));
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Children are display only, and tapping them does nothing.
		return false;
	}
}
