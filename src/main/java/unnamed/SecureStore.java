/*
 * Persists account, token, session, counter, code, time, path, file and other values through
 * StoreHelper, each under its own key and IV. Several of these values are also cached in static
 * fields, so later reads skip the store. The store name and every key and IV are produced once at
 * class load, either by CryptoUtils.decrypt or by StringTable. Each getter and setter except
 * getLibDir runs under a lock on storeName and catches and logs any Throwable. Failures therefore
 * surface as null, 0 or a default value rather than as an exception.
 */
package unnamed;

import android.content.Context;

import app.proxy.StringTable;

import java.io.File;

public final class SecureStore {
	/**
	 * Static caches shared by all callers for the life of the process; a getter refills its cache
	 * only while it is empty or, for the numeric ones, zero.
	 */
	private static String cachedAccount;
	private static int cachedCode;
	private static String cachedSecondToken;
	private static String cachedToken;
	private static String cachedSession;
	private static int cachedCounter;
	/**
	 * Name of the StoreHelper store holding every value. It is also the monitor for each
	 * synchronized block, so all reads and writes in this class are serialised.
	 */
	private static final String storeName = CryptoUtils.decrypt(
			"cfdyyGoPz9ETJ8L4TOmhuXkIyESL3wNtLqOiyoH2CZs=", "android",
			"20160516".getBytes());
	/**
	 * Each stored value has a key and an IV, all decrypted once at class initialisation with the
	 * same second argument and byte array; changing a key stops the getters from reaching values
	 * written under the old one.
	 */
	private static final String tokenKey = CryptoUtils.decrypt(
			"31KNRcxY6sNXrpF4z6n0d1Mkx5N/rSABuc3mMkyS4ME=", "android",
			"20160516".getBytes());
	private static final String tokenIv = CryptoUtils.decrypt(
			"vOG8FHsWYZ2w2QWxchRfOaUvQuSPJXTn451Ij/mLUjA=", "android",
			"20160516".getBytes());
	private static final String secondTokenKey = CryptoUtils.decrypt(
			"tqwV+J7Rqi18nfTbkkHBTaT4itS2i8Hhsd9hvUDkQEs=", "android",
			"20160516".getBytes());
	private static final String secondTokenIv = CryptoUtils.decrypt(
			"M0pD2qt/tfl4rtFRDXM1B2WT/QP/m4liMGxcDGPc+S0=", "android",
			"20160516".getBytes());
	private static final String counterKey = CryptoUtils.decrypt(
			"dsoi1C2HHhd6c6XV8FvMo0XrqeWA8ZkhNvSfPycgQg4=", "android",
			"20160516".getBytes());
	private static final String counterIv = CryptoUtils.decrypt(
			"rVLWSMLVXSDHkZPXOW9f+ZbeYrAnGfAt/hDhW32N3XQ=", "android",
			"20160516".getBytes());
	private static final String accountKey = CryptoUtils.decrypt(
			"PilpgjgfoVljjI7mZ/bIuNpGUH5j58BAadaMlJPVbm0=", "android",
			"20160516".getBytes());
	private static final String accountIv = CryptoUtils.decrypt(
			"+pDIdEfNFMCNXrIEg3in3ViiK7h3HlGe31zv7iP+zvk=", "android",
			"20160516".getBytes());
	private static final String pathKey = CryptoUtils.decrypt(
			"akJxONn90A+lgSyCS8yk7DdXtJpFJGZgVd2KpMDvjKE=", "android",
			"20160516".getBytes());
	private static final String pathIv = CryptoUtils.decrypt(
			"iQW1yb0ketqYVCvC3le7ZFNGevPxpnu30yXJVU6ZGSg=", "android",
			"20160516".getBytes());
	private static final String codeKey = CryptoUtils.decrypt(
			"nun7mquh7wC2bAnd8saSnMsb44jIdSYJTXWQCg4Z4U4=", "android",
			"20160516".getBytes());
	private static final String codeIv = CryptoUtils.decrypt(
			"2Rq1A4E0ZARl1X1acq3GXmctGUIa1DHKIcpCcVR8ri4=", "android",
			"20160516".getBytes());
	private static final String sessionKey = CryptoUtils.decrypt(
			"bUCYyastDLGcyj5SrP0+3OI0GLuQ9aD6/DAuQM1JAXc=", "android",
			"20160516".getBytes());
	private static final String sessionIv = CryptoUtils.decrypt(
			"xjRqvK3lhofIWVbReHnXJsDIiuynxNSal5w/2+loEig=", "android",
			"20160516".getBytes());
	private static final String fileKey = CryptoUtils.decrypt(
			"rpBtoGBt4W7RgAuFUxO3lYiMQyKaSWGZ+QZNxOh5Fwc=", "android",
			"20160516".getBytes());
	private static final String fileIv = CryptoUtils.decrypt(
			"v8OumMNm6XiEE2JiagN4rKHtwCTz9/vbOUr9bfPa1K4=", "android",
			"20160516".getBytes());
	private static final String timeKey = CryptoUtils.decrypt(
			"V5iA7PdORaX/sGFjUZB19i5Qv6RLOpFBC75NOaTVVAY=", "android",
			"20160516".getBytes());
	private static final String timeIv = CryptoUtils.decrypt(
			"fc1vdtMAnBzEiHUmFl7/UfggozniX2x8kZI+ovz5FoU=", "android",
			"20160516".getBytes());
	/**
	 * The other and extra values use the same StringTable calls for key and IV, so setOther also
	 * changes what getExtra returns.
	 */
	private static final String otherKey = StringTable.getTargetClassName();
	private static final String otherIv = StringTable.getSchemeName();
	private static final String extraKey = StringTable.getTargetClassName();
	private static final String extraIv = StringTable.getSchemeName();

	/**
	 * Reads the store only while the cache is empty, so a stored token is fetched once and then
	 * served from memory; if nothing is stored or the read fails, the cached value, possibly null,
	 * is returned.
	 */
	public static String getToken(Context context) {
		try {
			synchronized (storeName) {
				if (StringUtils2.isEmpty(cachedToken)) {
					cachedToken = StoreHelper.getString(context, storeName, tokenKey,
							tokenIv, null);
				}
			}
		} catch (Throwable ex) {
			Logger.error(ex);
		}
		return cachedToken;
	}

	/**
	 * Trims the token and ignores null or blank input, so this method cannot clear a token; " abc
	 * " is cached and stored as "abc".
	 */
	public static void setToken(Context context, String token) {
		try {
			synchronized (storeName) {
				if (token != null) {
					token = token.trim();
					if (token.length() > 0) {
						cachedToken = token;
						StoreHelper.putString(context, storeName, tokenKey, token,
								tokenIv);
					}
				}
			}
		} catch (Throwable ex) {
			Logger.error(ex);
		}
	}

	/**
	 * Updates the cache and the store together; unlike setToken, it accepts any value, including 0
	 * and negatives.
	 */
	public static void setCounter(Context context, int counter) {
		try {
			synchronized (storeName) {
				cachedCounter = counter;
				StoreHelper.putString(context, storeName, counterKey,
						String.valueOf(counter), counterIv);
			}
		} catch (Throwable ex) {
			Logger.error(ex);
		}
	}

	/**
	 * Writes only to the store, with no cache; getTime reads the value back from the store on
	 * every call.
	 */
	public static void setTime(Context context, long time) {
		try {
			synchronized (storeName) {
				StoreHelper.putString(context, storeName, timeKey,
						String.valueOf(time), timeIv);
			}
		} catch (Throwable ex) {
			Logger.error(ex);
		}
	}

	/**
	 * Uses the same lazy cache pattern as getToken, for the second token.
	 */
	public static String getSecondToken(Context context) {
		try {
			synchronized (storeName) {
				if (StringUtils2.isEmpty(cachedSecondToken)) {
					cachedSecondToken = StoreHelper.getString(context, storeName,
							secondTokenKey, secondTokenIv, null);
				}
			}
		} catch (Throwable ex) {
			Logger.error(ex);
		}
		return cachedSecondToken;
	}

	/**
	 * Follows the same trimming and blank-input rule as setToken.
	 */
	public static void setSecondToken(Context context, String secondToken) {
		try {
			synchronized (storeName) {
				if (secondToken != null) {
					secondToken = secondToken.trim();
					if (secondToken.length() > 0) {
						cachedSecondToken = secondToken;
						StoreHelper.putString(context, storeName, secondTokenKey,
								secondToken, secondTokenIv);
					}
				}
			}
		} catch (Throwable ex) {
			Logger.error(ex);
		}
	}

	/**
	 * A code of 0 is stored, but getCode treats a cached 0 as not loaded and reads the store
	 * again.
	 */
	public static void setCode(Context context, int code) {
		try {
			synchronized (storeName) {
				cachedCode = code;
				StoreHelper.putString(context, storeName, codeKey,
						String.valueOf(code), codeIv);
			}
		} catch (Throwable ex) {
			Logger.error(ex);
		}
	}

	/**
	 * Reloads from the store whenever the cache is 0 or negative, with "0" as the default. A
	 * stored value that is not an integer throws inside the try; the error is logged and the cache
	 * is left unchanged.
	 */
	public static int getCounter(Context context) {
		try {
			synchronized (storeName) {
				if (cachedCounter <= 0) {
					cachedCounter = Integer.valueOf(StoreHelper.getString(context,
							storeName, counterKey, counterIv, "0"));
				}
			}
		} catch (Throwable ex) {
			Logger.error(ex);
		}
		return cachedCounter;
	}

	/**
	 * Stores the account exactly as given, with no trimming and no null check.
	 */
	public static void setAccount(Context context, String account) {
		try {
			synchronized (storeName) {
				cachedAccount = account;
				StoreHelper.putString(context, storeName, accountKey, account,
						accountIv);
			}
		} catch (Throwable ex) {
			Logger.error(ex);
		}
	}

	/**
	 * Uses the same lazy cache pattern as getToken, for the account.
	 */
	public static String getAccount(Context context) {
		try {
			synchronized (storeName) {
				if (StringUtils2.isEmpty(cachedAccount)) {
					cachedAccount = StoreHelper.getString(context, storeName,
							accountKey, accountIv, null);
				}
			}
		} catch (Throwable ex) {
			Logger.error(ex);
		}
		return cachedAccount;
	}

	public static void setPath(Context context, String path) {
		try {
			synchronized (storeName) {
				StoreHelper.putString(context, storeName, pathKey, path, pathIv);
			}
		} catch (Throwable ex) {
			Logger.error(ex);
		}
	}

	/**
	 * Returns the stored path when it is non-empty. Otherwise, or if the read fails, it builds the
	 * default <libs dir>/<StringTable.getVersionName()>; this default is not written back to the
	 * store.
	 */
	public static String getPath(Context context) {
		try {
			synchronized (storeName) {
				String path = StoreHelper.getString(context, storeName, pathKey,
						pathIv, null);
				if (!StringUtils2.isEmpty(path)) {
					return path;
				}
			}
		} catch (Throwable ex) {
			Logger.error(ex);
		}
		return getLibDir(context) + File.separator
				+ StringTable.getVersionName();
	}

	/**
	 * Resolves the app-private "libs" directory through the application context, and getDir
	 * creates it if absent. It has no try/catch, so a failure here reaches callers, including the
	 * fallbacks in getPath and getFile.
	 */
	public static String getLibDir(Context context) {
		return context.getApplicationContext().getDir("libs",
				Context.MODE_PRIVATE).getAbsolutePath();
	}

	/**
	 * Caches and stores the session as given; null is not filtered out.
	 */
	public static void setSession(Context context, String session) {
		try {
			synchronized (storeName) {
				cachedSession = session;
				StoreHelper.putString(context, storeName, sessionKey, session,
						sessionIv);
			}
		} catch (Throwable ex) {
			Logger.error(ex);
		}
	}

	/**
	 * Reloads whenever the cache is 0, with "0" as the default, so a stored 0 is read from the
	 * store on every call.
	 */
	public static int getCode(Context context) {
		try {
			synchronized (storeName) {
				if (cachedCode == 0) {
					cachedCode = Integer.valueOf(StoreHelper.getString(context,
							storeName, codeKey, codeIv, "0"));
				}
			}
		} catch (Throwable ex) {
			Logger.error(ex);
		}
		return cachedCode;
	}

	/**
	 * Writes only to the store; getFile reads the value back each time.
	 */
	public static void setFile(Context context, String file) {
		try {
			synchronized (storeName) {
				StoreHelper.putString(context, storeName, fileKey, file, fileIv);
			}
		} catch (Throwable ex) {
			Logger.error(ex);
		}
	}

	/**
	 * Uses the same lazy cache pattern as getToken, for the session.
	 */
	public static String getSession(Context context) {
		try {
			synchronized (storeName) {
				if (StringUtils2.isEmpty(cachedSession)) {
					cachedSession = StoreHelper.getString(context, storeName,
							sessionKey, sessionIv, null);
				}
			}
		} catch (Throwable ex) {
			Logger.error(ex);
		}
		return cachedSession;
	}

	/**
	 * Trims the value and skips blank input like setToken, but keeps no cache.
	 */
	public static void setOther(Context context, String other) {
		try {
			synchronized (storeName) {
				if (other != null) {
					other = other.trim();
					if (other.length() > 0) {
						StoreHelper.putString(context, storeName, otherKey, other,
								otherIv);
					}
				}
			}
		} catch (Throwable ex) {
			Logger.error(ex);
		}
	}

	/**
	 * Has the same fallback shape as getPath, but the default file name comes from
	 * StringTable.getTagName().
	 */
	public static String getFile(Context context) {
		try {
			synchronized (storeName) {
				String file = StoreHelper.getString(context, storeName, fileKey,
						fileIv, null);
				if (!StringUtils2.isEmpty(file)) {
					return file;
				}
			}
		} catch (Throwable ex) {
			Logger.error(ex);
		}
		return getLibDir(context) + File.separator + StringTable.getTagName();
	}

	/**
	 * time starts at 0, so a missing entry, a value that fails to parse or any store error all
	 * give 0L.
	 */
	public static long getTime(Context context) {
		long time = 0L;
		try {
			synchronized (storeName) {
				time = Long.parseLong(StoreHelper.getString(context, storeName, timeKey,
						timeIv, "0"));
			}
		} catch (Throwable ex) {
			Logger.error(ex);
		}
		return time;
	}

	/**
	 * Falls back to a built-in encrypted constant, decrypted again on each call, when nothing
	 * non-empty is stored.
	 */
	public static String getOther(Context context) {
		try {
			synchronized (storeName) {
				String other = StoreHelper
						.getString(context, storeName, otherKey, otherIv, null);
				if (!StringUtils2.isEmpty(other)) {
					return other;
				}
			}
		} catch (Throwable ex) {
			Logger.error(ex);
		}
		return CryptoUtils.decrypt("S3txU1W5ovO/U7hMFY+/NDUJrkRkGauN", "android",
				"20160516".getBytes());
	}

	/**
	 * Reads the same key and IV as getOther, so it returns what setOther stored; only the built-in
	 * fallback differs.
	 */
	public static String getExtra(Context context) {
		try {
			synchronized (storeName) {
				String extra = StoreHelper.getString(context, storeName, extraKey,
						extraIv, null);
				if (!StringUtils2.isEmpty(extra)) {
					return extra;
				}
			}
		} catch (Throwable ex) {
			Logger.error(ex);
		}
		return CryptoUtils.decrypt("uGqvSLZKv4W1PJV4Irpn/JgELWAq0lZg", "android",
				"20160516".getBytes());
	}

}
