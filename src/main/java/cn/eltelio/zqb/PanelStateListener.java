/*
 * Declares callbacks for a panel being shown, hidden or reset.
 */
package cn.eltelio.zqb;

public interface PanelStateListener {
	
	public void onShow();
	public void onHide();
	public void onReset();
	
}
