/*
 * Keeps a per-name long in UserInfo under "UserSpecificLong_" plus the name, and mirrors it in the
 * field current. When the stored value is not positive, the constructor seeds it with a random
 * non-negative value. Each mutator applies Math.abs to the new value, stores it at once, and is
 * synchronized on the instance.
 */
package com.velvadex.android.common;

import com.velvadex.android.storage.UserInfo;

import java.util.Random;

public class UserSpecificId {
	
	private final static Random random = new Random();

	
	private String storeName;
	private long current;
	
	public UserSpecificId(String userInfoName) {
		storeName = "UserSpecificLong_"+userInfoName;
		
		current = UserInfo.getUserInfoDataLong(storeName);
		
		// A stored value of zero or below is replaced by a fresh random seed and written back.
		if (current <= 0) {
			current = Math.abs(random.nextLong());
			UserInfo.setUserInfoDataLong(storeName, current);
		}
	}
	
	private void storePermanentValue(long value) {
		UserInfo.setUserInfoDataLong(storeName, value);
	}
	
	public synchronized long addAndGet(long delta) {
		current = Math.abs(current + delta);
		storePermanentValue(current);
		return current;
	}
	
	public synchronized long decrementAndGet() {
		// Math.abs means a step below zero turns positive again: from 0 the result is abs(-1) = 1.
		current = Math.abs(current - 1);
		storePermanentValue(current);
		return current;
	}
	
	public synchronized long get() {
		return current;
	}
	
	/**
	 * Returns the value before the change; for example, with current 5 and delta 3 it returns 5
	 * and stores 8.
	 */
	public synchronized long getAndAdd(int delta) {
		long ret = current;
		current = Math.abs(current + delta);
		storePermanentValue(current);
		return ret;
	}
	
	public synchronized long getAndDecrement() {
		long ret = current;
		current = Math.abs(current - 1);
		storePermanentValue(current);
		return ret;
	}
	
	public synchronized long getAndIncrement() {
		long ret = current;
		current = Math.abs(current + 1);
		storePermanentValue(current);
		return ret;
	}
	
	public synchronized long getAndSet(long newValue) {
		long ret = current;
		current = Math.abs(newValue);
		storePermanentValue(current);
		return ret;
	}
	
	public synchronized long incrementAndGet() {
		current = Math.abs(current + 1);
		storePermanentValue(current);
		return current;
	}
	
	public synchronized long randomizeAndGet() {
		current = Math.abs(random.nextLong());
		UserInfo.setUserInfoDataLong(storeName, current);
		return current;
	}
	
	public synchronized void set(long newValue) {
		current = Math.abs(newValue);
		storePermanentValue(current);
	}
	
	@Override
	public synchronized String toString() {
		return Long.toString(current);
	}

}
