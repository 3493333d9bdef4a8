package com.nordaria.lib.listener;

/**
 * {@link android.app.Activity}的生命周期的一些回调的模拟，
 * 方便处理一些和退出当前界面相关的事务，如清除一些缓存。。。
 *
 */
public interface ImitateAction {
	/**
	 * Pairs with onPause, like the Activity callback of the same name.
	 */
	public void onResume();//恢复

	/**
	 * The counterpart of onResume, expected before onStop as in the Activity lifecycle.
	 */
	public void onPause();//暂停

	/**
	 * 由系统或用户触发退出时予以调用。<br><br>
	 * <IMPORTANCE><b>*可以安全地释放资源和移除缓存任务等,否则资源一直将被占用。*</b></IMPORTANCE><br>
	 */
	public void onStop();//结束

	/**
	 * Called last; the object should not be used afterwards.
	 */
	public void onDestroy();//销毁
}
