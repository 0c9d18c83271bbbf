/*
 * Reads the system phone-number rows and groups them by contact id, producing one ContactInfo per
 * contact that holds all of that contact's numbers.
 */
package com.dornelio.fasttao.utils;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.dornelio.fasttao.bean.ContactInfo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 读取通讯录：每个联系人一个 ContactInfo（姓名 + 号码列表）。同步查询，调用方已在后台线程。
 */
public class ContactUtils {

	private static final ContactUtils instance = new ContactUtils();

	public static ContactUtils getInstance() {
		return instance;
	}

	/** 每次返回新的列表；查询不到时返回null */
	public static List<ContactInfo> getContactInfo(Context context) {
		// Each row is a single phone number, so a contact with several numbers appears in several
		// rows.
		Cursor cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				new String[] { ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
						ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
						ContactsContract.CommonDataKinds.Phone.NUMBER }, null, null, null);
		if (cursor == null) {
			return null;
		}
		// LinkedHashMap keeps contacts in the order their ids first appear in the cursor, and the
		// list built from values() keeps that order.
		LinkedHashMap<Long, ContactInfo> contacts = new LinkedHashMap<Long, ContactInfo>();
		while (cursor.moveToNext()) {
			long id = cursor.getLong(0);
			ContactInfo info = contacts.get(id);
			if (info == null) {
				// The name is taken from the contact's first row only.
				info = new ContactInfo(cursor.getString(1));
				info.setPhoneList(new ArrayList<ContactInfo.PhoneInfo>());
				contacts.put(id, info);
			}
			ContactInfo.PhoneInfo phone = new ContactInfo.PhoneInfo();
			phone.number = cursor.getString(2);
			info.getPhoneList().add(phone);
		}
		// Closed only after every row has been grouped.
		cursor.close();
		return new ArrayList<ContactInfo>(contacts.values());
	}
}
