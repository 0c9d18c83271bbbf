/*
 * Holds a user's fields in one process-wide object: getInstance creates it lazily inside a lock on
 * the class, so concurrent first calls still share a single instance. The fields themselves are
 * public and read or written without locking.
 */
package com.dornelio.fasttao.utils;

import android.graphics.Bitmap;

public class CurrentUserBean {
	
	
	public String userID;
	public String userName;
	public Bitmap headImage;
	public int sex;
	public String telPhone;
	public String address;
	public String password;
	public String account;
	public String token;
	public String store_id;
	
	private static CurrentUserBean  currentUserBean;
	
	private CurrentUserBean(){}

	public static CurrentUserBean getInstance(){
	
		synchronized (CurrentUserBean.class) {
			if(currentUserBean==null){
				currentUserBean=new CurrentUserBean();
			}
		}
		
		return currentUserBean;
		
	}

}
