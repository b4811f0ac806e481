/*
 * Makes per-row view holders and binds data to them, with isGroup marking group rows.
 */
package com.fenneLin.adapter;

import android.view.View;

interface ExpandableHolderFactory
{

	ExpandableGroupData createHolder(View v, boolean isGroup);

	void bindData(Object data, boolean isGroup);
}
