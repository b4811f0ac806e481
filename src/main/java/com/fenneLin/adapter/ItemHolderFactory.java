/*
 * Makes a holder for an inflated row and binds one item to it.
 */
package com.fenneLin.adapter;

import android.view.View;

interface ItemHolderFactory
{

	ItemHolderBase createHolder(View v);

	void bindData(Object data);

}
