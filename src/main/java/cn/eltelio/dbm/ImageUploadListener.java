/*
 * Sets one ImageItem's url and state from its upload's outcome, then redraws the grid on the UI
 * thread.
 */
package cn.eltelio.dbm;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ImageItem;
import unnamed.ImageUploader;

/** Hears one show picture's upload (on its thread): the item gets its address or is marked failed, and the grid shows it. */
final class ImageUploadListener implements ImageUploader.UploadListener {
	private final ShowSubmitActivity activity;
	private final ImageItem item;

	ImageUploadListener(ShowSubmitActivity activity, ImageItem item) {
		this.activity = activity;
		this.item = item;
	}

	/**
	 * Progress is ignored; the grid changes only on success or error.
	 */
	@Override
	public void onProgress(int index, int total, long current, long count) {
	}

	@Override
	public void onSuccess(String response) {
		try {
			JSONObject answer = new JSONObject(response);
			// A code of 0 or more counts as success, and optInt yields 0 when code is missing, so
			// such a reply succeeds too. A negative code or unparsable text marks the item -1.
			if (answer.optInt("code") >= 0) {
				item.url = answer.optString("data");
				item.state = 1;
			} else {
				item.state = -1;
			}
		} catch (JSONException e) {
			item.state = -1;
		}
		notifyGrid();
	}

	@Override
	public void onError(String message) {
		item.state = -1;
		notifyGrid();
	}

	private void notifyGrid() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				activity.imageAdapter.notifyDataSetChanged();
			}
		});
	}
}
