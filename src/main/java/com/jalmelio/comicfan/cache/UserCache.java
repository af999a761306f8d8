/*
 * Process-wide cache of User values by String key, stored under the name "user"; getInstance
 * returns null until init runs, and repeated init calls are ignored.
 */
package com.jalmelio.comicfan.cache;

import android.content.Context;

import com.jalmelio.comicfan.model.User;

public class UserCache extends TwoLevelLruCache<String,User> {
	
	private static UserCache singleton;

	private UserCache(Context ctx) {
		super(ctx, "user");
	}

	public static UserCache getInstance(){
		return singleton;
	}
	
	public static void init(Context ctx){
		if(singleton == null){
			singleton = new UserCache(ctx);
		}
	}
}
