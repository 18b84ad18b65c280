/*
 * Declares one source of a LockTaskItem.
 */
package cn.eltelio.zqb;

import unnamed.LockTaskItem;

public interface DataProvider {
	
	public LockTaskItem provideItem();

}
