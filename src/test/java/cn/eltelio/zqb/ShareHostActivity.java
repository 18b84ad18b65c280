/*
 * Hosts a ShareListView as its whole content, so tests can drive the library's list inside an
 * ordinary Activity.
 */
package cn.eltelio.zqb;

import android.app.Activity;
import android.os.Bundle;

import cn.eltelio.sharelib.view.ShareListView;

/** A host Activity showing the share-to-earn list, as the README's example. */
public class ShareHostActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new ShareListView(this));
    }
}
