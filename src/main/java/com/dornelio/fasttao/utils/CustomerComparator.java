/*
 * Compares customers by sort letter first and then by full initials. Computing a missing sort
 * letter also stores it on the customer, so sorting changes the objects being sorted.
 */
package com.dornelio.fasttao.utils;

import com.dornelio.fasttao.bean.Customer;

import java.util.Comparator;

/**
 * 按首字母（sortLetters）排序，"#"排在最后；同一字母内按姓名拼音。
 * 没有 sortLetters 的客户在这里按姓名算出并存入（A-Z，否则"#"）。
 */
public class CustomerComparator implements Comparator<Customer> {

	@Override
	public int compare(Customer lhs, Customer rhs) {
		String l = sortLetter(lhs);
		String r = sortLetter(rhs);
		if (!l.equals(r)) {
			if ("#".equals(l)) {
				return 1;
			}
			if ("#".equals(r)) {
				return -1;
			}
			return l.compareTo(r);
		}
		// Same letter: the full uppercase initials decide, for example "DP" before "DQ".
		return spell(lhs).compareTo(spell(rhs));
	}

	private static String spell(Customer customer) {
		return CharacterParser.getInstance().getSelling(customer.getUname()).toUpperCase();
	}

	private static String sortLetter(Customer customer) {
		String letter = customer.getSortLetters();
		if (letter == null || letter.length() == 0) {
			String s = spell(customer);
			// Names whose initials don't start with A-Z, including null names, get "#".
			letter = s.matches("[A-Z].*") ? s.substring(0, 1) : "#";
			customer.setSortLetters(letter);
		}
		// Only the first char of a stored value counts, uppercased; for example "b" becomes "B".
		return letter.substring(0, 1).toUpperCase();
	}
}
