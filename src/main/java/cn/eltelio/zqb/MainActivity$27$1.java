package cn.eltelio.zqb;

final class MainActivity$27$1 implements Runnable {
	MainActivity$27$1(MainActivity$27 paramMainActivity27) {
		parent = paramMainActivity27;
	}

	final MainActivity$27 parent;

	@Override
	public final void run() {
		parent.activity.showTipDialog();
	}
}
