/*
 * Holds account, device and task state in static fields and in the "account" preferences, and
 * derives login status from MyApplication.currentUser. Login records are saved through Record,
 * which refreshes loggedIn and loginState after each write. Config and user state flow from
 * MyApplication.config through applyConfig, applyUserState and loadConfig. The other groups are
 * independent: experience timing handed to ExperienceTracker, finished task ids, reading counts,
 * once-only and once-a-day prompts keyed on a yyyyMMdd day string, and an in-memory download flag.
 * Field initialisers read preferences, so MyApplication.getContext() must work before this class
 * is first used.
 */
package cn.eltelio.zqb.tools;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;

import com.xd.sdk.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import cn.eltelio.zqb.network.ApiClient;
import cn.eltelio.zqb.network.ObjectCallback;

import kf156.application.MyApplication;

import unnamed.ApiResponse;
import unnamed.AppItem2;
import unnamed.InstalledApp;

/**
 * The state of the account and of the running tasks, shared by every screen. What must survive a
 * restart is kept in the "account" preferences; the rest lives as long as the process.
 */
public class AccountUtils {

	/**
	 * Name of the preferences file behind every value this class persists through prefs().
	 */
	private static final String NAME = "account";

	/** Size in pixels of a task icon and of the big icon on a detail page. */
	public static int iconSize = dp(48);
	public static int imageSize = dp(72);

	/** Installed user apps, for the report to the server; lock the list itself to use it. */
	public static List<InstalledApp> installedApps;
	/**
	 * Filled by load(); null until then, which initDevice and buildInfo check before use.
	 */
	public static LocalConfig localConfig;
	/** Tasks whose experience was finished, this run or earlier; see {@link #reset()}. */
	public static Set<Long> completedTaskIds = new HashSet<Long>();
	/** Apps rewarded in this run. */
	public static Set<Long> rewardedAppIds = new HashSet<Long>();

	/** Articles read for the picture and the news reading tasks; -1 once the task is done. */
	public static int meituCount = prefs().getInt("meituCount", 0);
	public static int toutiaoCount = prefs().getInt("toutiaoCount", 0);

	/** The app was opened for a task (a lock-screen task or a notification). */
	public static boolean fromTask;
	/** The home page may offer to download several task apps at once; the server presets it once. */
	public static boolean autoInstall = prefs().getBoolean("option", true);
	public static boolean agreed;
	/** The same as {@link #isLoggedIn()}, as of the last login or state refresh. */
	public static boolean loggedIn;
	/**
	 * Always assigned together with loggedIn in refreshLoginState.
	 */
	public static boolean loginState;

	/** The phone number and password hash of the last password login. */
	public static final Record accountStore = new Record("phone", "password");
	/** The platform, user id and token of the last third-party login. */
	public static final Record loginRecord = new Record("platform", "uid", "token");

	/**
	 * Per-process flag behind hasShownTaskPrompt; reset() clears it.
	 */
	private static boolean taskPromptShown;
	/**
	 * Memory only, so a new process starts with no pending download and the popup can be due
	 * again.
	 */
	private static boolean downloadPending;

	/** A few strings saved together under fixed keys. */
	public static final class Record {
		private final String[] keys;

		Record(String... keys) {
			this.keys = keys;
		}

		public void save(String... values) {
			SharedPreferences.Editor editor = prefs().edit();
			// Values are matched to keys by position; a missing trailing value stores null, which
			// removes that key. For example, loginRecord.save("x") keeps the platform and clears
			// uid and token; values beyond the key count are ignored.
			for (int i = 0; i < keys.length; i++)
				editor.putString(keys[i], i < values.length ? values[i] : null);
			editor.apply();
			// Recomputes both login flags from currentUser as it stands at the time of the save.
			refreshLoginState();
		}

		/**
		 * Reads one field by its index in the constructor's key list; null when it was never
		 * saved.
		 */
		String get(int index) {
			return prefs().getString(keys[index], null);
		}
	}

	private static SharedPreferences prefs() {
		// Private-mode file looked up on each call rather than held, so only the application
		// context has to exist.
		return MyApplication.getContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	private static int dp(int dp) {
		// Rounds to the nearest pixel: 48 dp at density 1.33 gives 63.84 + 0.5, truncated to 64.
		// The system resources are used, so no Context is needed.
		return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
	}

	private static String today() {
		// A day key with the US locale keeps the digits ASCII; comparing two keys tells whether a
		// stored mark is from today.
		return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
	}

	// ---- login ----

	/** The user who signed in, or whom the server recognised by the saved key. */
	public static FormatUtils getCurrentUser() {
		return MyApplication.currentUser;
	}

	public static boolean isLoggedIn() {
		// Needs both a current user and a non-empty userId.
		return getCurrentUser() != null && !TextUtils.isEmpty(getCurrentUser().userId);
	}

	/** Same as {@link #isLoggedIn()}: signed in with a registered account. */
	public static boolean isRegistered() {
		return isLoggedIn();
	}

	/** An account was signed into on this device once. */
	public static boolean hasAccount() {
		// Index 0 of accountStore is the phone and index 1 of loginRecord is the third-party uid;
		// either one saved counts.
		return !TextUtils.isEmpty(accountStore.get(0)) || !TextUtils.isEmpty(loginRecord.get(1));
	}

	/** Nobody ever signed in here. */
	public static boolean isNewUser() {
		return !hasAccount();
	}

	/** Someone who had signed in here is signed out and must sign in again. */
	public static boolean needLogin() {
		return hasAccount() && !isLoggedIn();
	}

	public static boolean isPhoneBound() {
		return getCurrentUser() != null && !TextUtils.isEmpty(getCurrentUser().phone);
	}

	/** A signed-in account without a phone number still has to bind one. */
	public static boolean needsBinding() {
		return isLoggedIn() && !isPhoneBound();
	}

	/** Same as {@link #needsBinding()}. */
	public static boolean needsAuth() {
		return needsBinding();
	}

	/** An account from a third-party login has no password to ask for. */
	public static boolean isPasswordFree() {
		// True only when no phone was saved and a uid was; an account with both saved is treated
		// as having a password.
		return TextUtils.isEmpty(accountStore.get(0)) && !TextUtils.isEmpty(loginRecord.get(1));
	}

	private static void refreshLoginState() {
		// Both flags take the same snapshot of isLoggedIn().
		loggedIn = loginState = isLoggedIn();
	}

	/** Reads the saved device config if none is loaded, and refreshes the login state. */
	public static void load() {
		// Loading only when null keeps edits already made to the loaded config, such as a new
		// deviceKey.
		if (localConfig == null)
			localConfig = LocalConfig.load(MyApplication.getContext());
		refreshLoginState();
	}

	// ---- config and device ----

	/** Keeps the server's config so that {@link #loadConfig()} finds it after a restart. */
	public static void applyConfig() {
		// Stored as the config's toString(), which loadConfig reads back through JsonUtils, so
		// that text must be the JSON form.
		if (MyApplication.config != null)
			prefs().edit().putString("config", MyApplication.config.toString()).apply();
	}

	/** The server knows the caller by the saved key when its config carries a user. */
	public static void applyUserState() {
		FormatUtils config = MyApplication.config;
		if (config != null && !TextUtils.isEmpty(config.userId)) {
			// The config doubles as the user record only when it carries a userId; otherwise
			// currentUser stays as it was.
			MyApplication.currentUser = config;
			MyApplication.instance.coinCount = config.getCoins(); // the coins as the config tells them
		}
		refreshLoginState();
	}

	/** The config saved by {@link #applyConfig()}, or null. */
	public static FormatUtils loadConfig() {
		return JsonUtils.getJson(prefs().getString("config", null), FormatUtils.class);
	}

	/** Gives the device its key: the IMEI when there is one, else a random id, saved once. */
	public static void initDevice() {
		// Runs only once localConfig is loaded and has no key yet, so an existing key is never
		// replaced.
		if (localConfig != null && TextUtils.isEmpty(localConfig.deviceKey)) {
			localConfig.deviceKey = !TextUtils.isEmpty(localConfig.imei) ? localConfig.imei
					: UUID.randomUUID().toString();
			localConfig.save();
		}
	}

	/** This is a release build: the saved hosts are always used. */
	public static boolean isDebug() {
		return false;
	}

	/** Installed through an app market, which delivers the updates itself. */
	public static boolean isRestricted() {
		Context context = MyApplication.getContext();
		// A non-null installer name means an installing package was recorded for this app.
		return context.getPackageManager().getInstallerPackageName(context.getPackageName()) != null;
	}

	/** Whether {@link #setOption(boolean)} has been called, ever. */
	public static boolean isOptionSet() {
		// Tests presence, not value, so setOption(false) still counts as set.
		return prefs().contains("option");
	}

	/** Sets {@link #autoInstall} and keeps it. */
	public static void setOption(boolean on) {
		autoInstall = on;
		prefs().edit().putBoolean("option", on).apply();
	}

	/** The event log is kept on the device only, so it is always on. */
	public static boolean isStatsEnabled() {
		return true;
	}

	public static boolean isReportEnabled() {
		return isStatsEnabled();
	}

	public static boolean shouldReportStats() {
		return isStatsEnabled();
	}

	/** The app and device facts that go with an error report, as JSON. */
	public static String buildInfo() throws JSONException {
		Context context = MyApplication.getContext();
		JSONObject info = new JSONObject();
		info.put("package", context.getPackageName());
		try {
			// If the version lookup of this package fails, 0 is recorded instead of aborting the
			// report.
			info.put("versionCode", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			info.put("versionCode", 0);
		}
		info.put("model", Build.MODEL);
		info.put("sdk", Build.VERSION.SDK_INT);
		// Device fields appear only after load() has run, and uid only while a user is set.
		if (localConfig != null) {
			info.put("deviceKey", localConfig.deviceKey);
			info.put("userId", localConfig.userId);
		}
		if (getCurrentUser() != null)
			info.put("uid", getCurrentUser().userId);
		return info.toString();
	}

	// ---- installed apps ----

	/** Lists the installed user apps, with what the store knows of each, in {@link #installedApps}. */
	public static void loadInBackground(Context context) {
		PackageManager pm = context.getPackageManager();
		List<InstalledApp> apps = new ArrayList<InstalledApp>();
		for (PackageInfo info : pm.getInstalledPackages(0)) {
			// Skips packages without application info, system apps and this app itself.
			if (info.applicationInfo == null || (info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0
					|| info.packageName.equals(context.getPackageName()))
				continue;
			// A known package reuses the store's entry so its other fields carry over; label and
			// version are then overwritten with the installed values.
			InstalledApp app = AppInfoStore.getInstance().find(info.packageName);
			if (app == null) {
				app = new InstalledApp();
				app.packageName = info.packageName;
			}
			app.label = String.valueOf(pm.getApplicationLabel(info.applicationInfo));
			app.versionCode = info.versionCode;
			apps.add(app);
		}
		// The list is replaced as a whole at the end rather than filled in place.
		installedApps = apps;
	}

	/** Brings back what a restarted process lost: the device config and the user. */
	public static void restoreCache() {
		// Loads the device config, then reinstalls the user from MyApplication.config and
		// refreshes the login flags.
		load();
		applyUserState();
	}

	/** Lists the installed apps again, in the background, for the restored screen. */
	public static void bindActivity(Activity activity) {
		// Only the application context is captured, so the thread does not hold the activity.
		final Context context = activity.getApplicationContext();
		new Thread() {
			@Override
			public void run() {
				loadInBackground(context);
			}
		}.start();
	}

	// ---- experience of task apps ----

	/** The launched task to time; its app is timed from now. Kept until {@link #clearExperience()}. */
	public static void addExperienceRecord(ApiResponse response) {
		// The task is kept in preferences as JSON so pollExperience and clearExperience can read
		// it back, then the tracker starts on its id with the required time.
		prefs().edit().putString("experience", JsonUtils.toJson(response)).apply();
		ExperienceTracker.getInstance().startTracking(response.info.id, response.info.experienceTime);
	}

	/**
	 * The task being timed, with success telling whether its app was used long enough; null when
	 * none is.
	 */
	public static ApiResponse pollExperience() {
		ApiResponse response = JsonUtils.getJson(prefs().getString("experience", null), ApiResponse.class);
		if (response == null || response.info == null)
			return null;
		// success is computed on every poll from the tracker's verdict for that id and is not
		// stored.
		response.success = ExperienceTracker.getInstance().isLongEnough(response.info.id);
		return response;
	}

	public static void clearExperience() {
		ApiResponse response = JsonUtils.getJson(prefs().getString("experience", null), ApiResponse.class);
		if (response != null && response.info != null)
			ExperienceTracker.getInstance().stopTracking(response.info.id);
		prefs().edit().remove("experience").apply();
	}

	/** Starts the run afresh: the finished tasks are those saved, nothing is rewarded yet. */
	public static void reset() {
		completedTaskIds.clear();
		// Finished ids come from the tracker, so tasks finished in earlier runs stay hidden in
		// parseItems.
		completedTaskIds.addAll(ExperienceTracker.getInstance().getFinishedIds());
		rewardedAppIds.clear();
		taskPromptShown = false;
	}

	/** The task rows to show: those neither finished nor rewarded in the meantime. */
	public static ArrayList<AppItem2> parseItems(AppItem2[] items) {
		// Skips null rows and any id found in either set; a null array gives an empty list, never
		// null.
		ArrayList<AppItem2> result = new ArrayList<AppItem2>();
		if (items != null)
			for (AppItem2 item : items)
				if (item != null && !completedTaskIds.contains(item.id) && !rewardedAppIds.contains(item.id))
					result.add(item);
		return result;
	}

	/** A web task was rewarded: the config, which carries the user's figures, is loaded again. */
	public static void onTaskComplete() {
		// Fetches the config with an empty path and no context; a non-null result replaces
		// MyApplication.config and reapplies the user, and a null one changes nothing.
		ApiClient.get(ApiClient.url(""), new ObjectCallback<FormatUtils>(null) {
			@Override
			public void onSuccess(FormatUtils config) {
				if (config != null) {
					MyApplication.config = config;
					applyUserState();
				}
			}
		});
	}

	// ---- finished and declined tasks ----

	/** The tasks the user finished or declined, as saved. */
	public static ArrayList<Long> loadFinishedTaskIds() {
		ArrayList<Long> ids = new ArrayList<Long>();
		// For example, "12,7" gives [12, 7], and the default empty string splits into no pieces
		// and gives an empty list.
		for (String id : TextUtils.split(prefs().getString("finishedTaskIds", ""), ","))
			ids.add(Long.valueOf(id));
		return ids;
	}

	public static void saveFinishedTaskIds(List<Long> ids) {
		// Joined with commas, the form loadFinishedTaskIds splits.
		prefs().edit().putString("finishedTaskIds", TextUtils.join(",", ids)).apply();
	}

	public static void saveFinishedIds(List<Long> ids) {
		saveFinishedTaskIds(ids);
	}

	// ---- reading tasks ----

	/** Keeps the news reading count ({@link #toutiaoCount}); -1 marks the task done. */
	public static void saveToutiaoCount(int count) {
		// The field and the stored value are written together, so the next process starts from the
		// same count.
		toutiaoCount = count;
		prefs().edit().putInt("toutiaoCount", count).apply();
	}

	/** Keeps the picture reading count ({@link #meituCount}) apart from the news one. */
	public static void saveMeituCount(int count) {
		meituCount = count;
		prefs().edit().putInt("meituCount", count).apply();
	}

	/** The picture reading task is done. */
	public static void disableMeituCount() {
		meituCount = -1;
		prefs().edit().putInt("meituCount", -1).apply();
	}

	// ---- one-time and daily prompts ----

	/** The new user guide has not been closed yet. */
	public static boolean shouldAutoStart() {
		return !prefs().getBoolean("guideDone", false);
	}

	/** The guide was closed: it is not shown by itself again. */
	public static void resetGuideState() {
		prefs().edit().putBoolean("guideDone", true).apply();
	}

	/** True once only, on the first run: the launcher shortcut is to be made now. */
	public static boolean shouldCreateShortcut() {
		// The flag is set on the first call itself, so only that call returns true, whether or not
		// the shortcut is then made.
		if (prefs().getBoolean("shortcut", false))
			return false;
		prefs().edit().putBoolean("shortcut", true).apply();
		return true;
	}

	/** The user chose to skip the pending-reward prompt for good. */
	public static boolean isTaskPromptDisabled() {
		return prefs().getBoolean("taskPromptDisabled", false);
	}

	public static void markPromptSkipped() {
		prefs().edit().putBoolean("taskPromptDisabled", true).apply();
	}

	/** False at the first call of a run, true afterwards: the prompt shows once a run. */
	public static synchronized boolean hasShownTaskPrompt() {
		// Read and set under the class lock, so two callers cannot both get false.
		boolean shown = taskPromptShown;
		taskPromptShown = true;
		return shown;
	}

	/** The first-task popup has not been shown today, and no download the user started waits. */
	public static boolean isPopupDue() {
		// A mark from any earlier day, or no mark, makes it due, unless a user download is
		// pending.
		return !downloadPending && !today().equals(prefs().getString("popupDay", null));
	}

	public static void markPopupShown() {
		prefs().edit().putString("popupDay", today()).apply();
	}

	/** True at the first call after the app was updated to a newer version. */
	public static boolean isFirstLaunchAfterUpdate() {
		Context context = MyApplication.getContext();
		int version;
		try {
			version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
		// -1 means no version was saved, so a first install stores its version and returns false.
		// With 5 saved and 6 installed, 6 is stored and true returned; the next call finds 6 and
		// returns false. A downgrade stores the lower code but returns false.
		int saved = prefs().getInt("versionCode", -1);
		if (saved == version)
			return false;
		prefs().edit().putInt("versionCode", version).apply();
		return saved != -1 && saved < version;
	}

	/** Auto install is on and the batch install has not been offered yet. */
	public static boolean isAutoInstallOn() {
		// Needs both the option and that markBatchInstallDone has never run.
		return autoInstall && !prefs().getBoolean("batchInstallDone", false);
	}

	public static void markBatchInstallDone() {
		prefs().edit().putBoolean("batchInstallDone", true).apply();
	}

	// ---- task flags ----

	public static void markSignedIn() {
		prefs().edit().putString("signInDay", today()).apply();
	}

	/** Signed in today. */
	public static boolean isSignedIn() {
		return today().equals(prefs().getString("signInDay", null));
	}

	/** The recharge task (type 2) was ordered. */
	public static void markPurchased() {
		prefs().edit().putBoolean("taskDone2", true).apply();
	}

	/**
	 * Read only: nothing in this class sets taskDone3 or taskDone4.
	 */
	public static boolean isTask3Done() {
		return prefs().getBoolean("taskDone3", false);
	}

	public static boolean isTask4Done() {
		return prefs().getBoolean("taskDone4", false);
	}

	/** The upload task (type 11) was sent. */
	public static void markUploadDone() {
		prefs().edit().putBoolean("taskDone11", true).apply();
	}

	public static boolean isTask11Done() {
		return prefs().getBoolean("taskDone11", false);
	}

	// ---- downloads ----

	/** The user started a download that is not installed yet. */
	public static void recordDownloadClick() {
		// Memory only: the flag is lost when the process ends.
		downloadPending = true;
	}

	/** The download started by the user was installed. */
	public static void clearDownloadState() {
		downloadPending = false;
	}

	public static void clearPendingInstall() {
		clearDownloadState();
	}

	public static void clear() {
		clearDownloadState();
	}
}
