/*
 * Orders ContactInfo by the uppercase initials of their names, which are recomputed on every
 * comparison.
 */
package com.dornelio.fasttao.utils;

import com.dornelio.fasttao.bean.ContactInfo;

import java.util.Comparator;

/**
 * 按姓名拼音排序，首字母不是A-Z的（#）排在最后。
 */
public class ContactInfoComparator implements Comparator<ContactInfo> {

	@Override
	public int compare(ContactInfo lhs, ContactInfo rhs) {
		String l = CharacterParser.getInstance().getSelling(lhs.getName()).toUpperCase();
		String r = CharacterParser.getInstance().getSelling(rhs.getName()).toUpperCase();
		// A null or empty name gives "" and counts as other. For example, "123" against "abc"
		// returns 1, so "123" goes after.
		boolean lOther = !l.matches("[A-Z].*");
		boolean rOther = !r.matches("[A-Z].*");
		if (lOther != rOther) {
			return lOther ? 1 : -1;
		}
		return l.compareTo(r);
	}
}
