/*
 * Orders book record maps by the mode in shelf.sortType. The field compared is
 * shelf.listItems[sortType]. Modes 0 and 2 compare strings with a Chinese-locale Collator, and
 * mode 1 subtracts integers. Both fields are read on every call, so changing them affects the next
 * sort.
 */
package com.fenneLin.activityOff;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;
import java.util.Map;

final class BookSortComparator implements Comparator {
	final Bookshelf shelf;
	private Collator collator;

	BookSortComparator(Bookshelf shelf) {
		this.shelf = shelf;
		this.collator = Collator.getInstance(Locale.CHINA);
	}

	@Override
	public int compare(Object object1, Object object2) {
		int order = 0;
		Map item1 = (Map) object1;
		Map item2 = (Map) object2;
		if (shelf.sortType == 2) {
			// When sortDescending is true, item1 is compared to item2 directly. When it is false,
			// the arguments are swapped, which reverses the order.
			if (shelf.sortDescending) {
				order = collator.compare(
						(String) item1.get(shelf.listItems[2]),
						(String) item2.get(shelf.listItems[2]));
			} else {
				order = collator.compare(
						(String) item2.get(shelf.listItems[2]),
						(String) item1.get(shelf.listItems[2]));
			}
		} else if (shelf.sortType == 1) {
			Integer type1 = (Integer) item1.get(shelf.listItems[1]);
			Integer type2 = (Integer) item2.get(shelf.listItems[1]);
			if (shelf.sortDescending) {
				// For example, types 3 and 1 give 2, which places item1 after item2.
				order = type1.intValue() - type2.intValue();
			} else {
				order = type2.intValue() - type1.intValue();
			}
		} else if (shelf.sortType == 0) {
			if (shelf.sortDescending) {
				order = collator.compare(
						(String) item1.get(shelf.listItems[0]),
						(String) item2.get(shelf.listItems[0]));
			} else {
				order = collator.compare(
						(String) item2.get(shelf.listItems[0]),
						(String) item1.get(shelf.listItems[0]));
			}
		}
		// Any other sortType leaves order at 0, so all items compare equal.
		return order;
	}

}
