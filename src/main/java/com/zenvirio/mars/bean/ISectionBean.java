/*
 * Contract for a sectioned list: section() groups the rows, getView builds a row and getHeaderView
 * its header, and both may reuse convertView.
 */
package com.zenvirio.mars.bean;

import android.view.View;
import android.view.ViewGroup;

/**
 * A row of a sectioned list: its section, and the views of the row and of its section header.
 */
public interface ISectionBean {
	int section();

	View getView(int position, View convertView, ViewGroup parent);

	View getHeaderView(int position, View convertView, ViewGroup parent);
}
