/*
 * Classifies the app build by searching a version string resource for flavor markers and numeric
 * version parts, and builds a URL query suffix describing app, device and locale. init runs every
 * private check once and stores the results in static flags; after that each check returns its
 * cached flag. While init runs, initedInternal suppresses the error log that checks write when
 * called before init completes. Major and minor numbers are parsed with regular expressions from
 * the same resource string, which is read again for each check. isNewer compares two dot-separated
 * version strings without touching the resource.
 */
package com.qo.android.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.qo.android.base.ResourceHelper;
import com.qo.logger.Log;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class is used for switching between QO version flavors. (AM, HP, HTCGEP)
 */
public class VersionHelper
{
	/**
	 * Matches three dot-separated digit runs such as 2.1.5; only getVersion uses it.
	 */
	private static final String fullPattern = "[0-9]+\\.[0-9]+\\.[0-9]+";

	/**
	 * The trailing dot is unescaped, so it matches any one character after the first digit run:
	 * "AM 2.1.5" matches "2.", and a string ending "v12" backtracks to "12", which is read as 1.
	 */
	private static final String majorPattern = "[0-9]+.";

	/**
	 * A literal dot, digits, then any one character: "2.1.5" yields ".1." and minor 1, a string
	 * ending "2.15" yields ".15" and minor 1, and one ending "2.1" has no match, so minor is 0.
	 */
	private static final String minorPattern = "\\.[0-9]+.";

	/**
	 * Cached flavor and version flags; each stays false until init stores the result of the
	 * matching private check.
	 */
	static boolean isHTCversion;

	static boolean isHTC1version;

	static boolean isHTC11version;

	static boolean isAMversion;

	static boolean isAM11version;

	static boolean isAM12version;

	static boolean isAM20version;

	static boolean isAM30version;

	static boolean isTrialVersion;

	static boolean isHTCGreater1Version;

	static boolean isMOTOversion;

	static boolean isVersionTwoOrGreater;

	static boolean isVersionThreeOrGreater;

	static boolean isHPversion;
	
	static boolean isHPFMversion;

	static boolean isLGversion;

	static boolean isARCHOSversion;

	static boolean isZINGversion;

	static boolean isDELLFBWversion;

	static boolean isGEPversion;

	static boolean isHTCGEPversion;

	static boolean isDEMOversion;

	/**
	 * Query suffix built by getAdditionalParametres during init.
	 */
	static String additionalParametres;
	
	/**
	 * Set only after every flag is computed; from then on each private check returns its cached
	 * field instead of reading the resource.
	 */
	private static boolean inited=false;
	/**
	 * Set for the span of init's computations, so checks called from init and from each other skip
	 * the error log.
	 */
	private static boolean initedInternal=false;
	
	/**
	 * Later calls do nothing, so a changed resource or locale is not picked up. The assignment
	 * order does not change the results: inited stays false until the end, so every check,
	 * including nested calls such as isTrialVersion inside isAM11version, recomputes from the
	 * resource.
	 */
	public static void init(Context context){
		if (!inited) {
			initedInternal=true;
			
			isHTCversion = isHTCversion(context);
			isHTC1version = isHTC1version(context);
			isHTC11version = isHTC11version(context);
			isAMversion = isAMversion(context);
			isAM11version = isAM11version(context);
			isAM12version = isAM12version(context);
			isAM20version = isAM20version(context);
			isAM30version = isAM30version(context);
			isTrialVersion = isTrialVersion(context);
			isHTCGreater1Version = isHTCGreater1Version(context);
			isMOTOversion = isMOTOversion(context);
			isVersionTwoOrGreater = isVersionTwoOrGreater(context);
			isVersionThreeOrGreater = isVersionThreeOrGreater(context);
			isHPversion = isHPversion(context);
			isHPFMversion = isHPFMversion(context);
			isLGversion = isLGversion(context);
			isARCHOSversion = isARCHOSversion(context);
			isZINGversion = isZINGversion(context);
			isDELLFBWversion = isDELLFBWversion(context);
			isGEPversion = isGEPversion(context);
			isHTCGEPversion = isHTCGEPversion(context);
			isDEMOversion = isDEMOversion(context);
			additionalParametres = getAdditionalParametres(context);
			
			initedInternal=false;
			inited=true;
			
			Log.info("VersionHelper inited");
		}
	}
	
	private static boolean isHTCversion(Context context)
	{
		if (inited) {
			return isHTCversion;
		} else {
			// Reached with initedInternal false only when a check runs before init; it logs but
			// still computes the answer.
			if (!initedInternal){
				Log.log("Error in initialize of VersionHelper");
			}
			
			String versionString = getVersionString(context);
			// Substring test, so any version string containing HTC counts, including one
			// containing HTCGEP.
			return versionString != null && versionString.contains("HTC");
		}
	}

	private static boolean isHTC11version(Context context)
	{
		if (inited) {
			return isHTC11version;
		} else {
			if (!initedInternal){
				Log.log("Error in initialize of VersionHelper");
			}
			
			String versionString = getVersionString(context);
			int versionMajor = getVersionMajor(context);
			int versionMinor = getVersionMinor(context);
			// True only for HTC strings whose major and minor are exactly 1 and 1, e.g. "HTC
			// 1.1.0"; isHTC1version below needs minor 0 instead.
			return versionString != null && versionString.contains("HTC") && versionMajor == 1 && versionMinor == 1;
		}
	}

	private static boolean isHTC1version(Context context)
	{
		if (inited) {
			return isHTC1version;
		} else {
			if (!initedInternal){
				Log.log("Error in initialize of VersionHelper");
			}
			
			String versionString = getVersionString(context);
			int versionMajor = getVersionMajor(context);
			int versionMinor = getVersionMinor(context);
			return versionString != null && versionString.contains("HTC") && versionMajor == 1 && versionMinor == 0;
		}
	}

	private static boolean isAM11version(Context context)
	{
		if (inited) {
			return isAM11version;
		} else {
			if (!initedInternal){
				Log.log("Error in initialize of VersionHelper");
			}
			
			String versionString = getVersionString(context);
			int versionMajor = getVersionMajor(context);
			int versionMinor = getVersionMinor(context);
			// A trial string with major 1 qualifies whatever its minor, so "TR 1.5.0" is true
			// here; other strings need AM and exactly 1.1.
			return
					isTrialVersion(context) && versionMajor == 1 ||
							versionString != null && versionString.contains("AM") && versionMajor == 1 && versionMinor == 1;
		}
	}

	private static boolean isAM12version(Context context)
	{
		if (inited) {
			return isAM12version;
		} else {
			if (!initedInternal){
				Log.log("Error in initialize of VersionHelper");
			}
			
			String versionString = getVersionString(context);
			int versionMajor = getVersionMajor(context);
			int versionMinor = getVersionMinor(context);
			// Unlike the other AM checks, LG and HP strings also qualify, but only at exactly 1.2;
			// a trial string also needs 1.2 here.
			return isTrialVersion(context) && versionMajor == 1 && versionMinor == 2 || versionString != null &&
					(versionString.contains("LG") || versionString.contains("HP") || versionString.contains("AM")) && versionMajor == 1 && versionMinor == 2;
		}
	}

	private static boolean isAM20version(Context context)
	{
		if (inited) {
			return isAM20version;
		} else {
			if (!initedInternal){
				Log.log("Error in initialize of VersionHelper");
			}
			
			String versionString = getVersionString(context);
			int versionMajor = getVersionMajor(context);
			int versionMinor = getVersionMinor(context);
			// Trial strings match on major 2 alone; AM strings need exactly 2.0, so "AM 2.1.0" is
			// false.
			return
					isTrialVersion(context) && versionMajor == 2 ||
							versionString != null && versionString.contains("AM") && versionMajor == 2 && versionMinor == 0;
		}
	}

	private static boolean isAM30version(Context context)
	{
		if (inited) {
			return isAM30version;
		} else {
			if (!initedInternal){
				Log.log("Error in initialize of VersionHelper");
			}
			
			String versionString = getVersionString(context);
			int versionMajor = getVersionMajor(context);
			int versionMinor = getVersionMinor(context);
			// Same shape as isAM20version for major 3: trial on major alone, AM only at 3.0.
			return
					isTrialVersion(context) && versionMajor == 3 ||
							versionString != null && versionString.contains("AM") && versionMajor == 3 && versionMinor == 0;
		}
	}



	private static boolean isTrialVersion(Context context)
	{
		if (inited) {
			return isTrialVersion;
		} else {
			if (!initedInternal){
				Log.log("Error in initialize of VersionHelper");
			}
			
			String versionString = getVersionString(context);
			// Any version string containing TR counts as trial.
			return versionString != null && versionString.contains("TR");
		}
	}

	private static boolean isAMversion(Context context)
	{
		if (inited) {
			return isAMversion;
		} else {
			if (!initedInternal){
				Log.log("Error in initialize of VersionHelper");
			}
			
			// Trial builds count as AM whatever other markers they carry.
			if (isTrialVersion(context))
			{
				return true;
			}
			String versionString = getVersionString(context);
			// LG and HP markers also count as AM; HPFM contains HP, so it counts too.
			return versionString != null && (versionString.contains("AM") || versionString.contains("LG") || versionString.contains("HP"));
		}
	}

	private static boolean isMOTOversion(Context context)
	{
		if (inited) {
			return isMOTOversion;
		} else {
			if (!initedInternal){
				Log.log("Error in initialize of VersionHelper");
			}
			
			String versionString = getVersionString(context);
			return versionString != null && (versionString.contains("MOTO") || versionString.contains("Motorola"));
		}
	}

	private static boolean isVersionTwoOrGreater(Context context)
	{
		if (inited) {
			return isVersionTwoOrGreater;
		} else {
			if (!initedInternal){
				Log.log("Error in initialize of VersionHelper");
			}
			
			// Parses the resource twice, once for the log line and once for the result.
			Log.log("version major=" + getVersionMajor(context));
			// getVersionMajor yields 0 when no digits are found, so such strings report false.
			return getVersionMajor(context) > 1;
		}
	}

	private static boolean isVersionThreeOrGreater(Context context)
	{
		if (inited) {
			return isVersionThreeOrGreater;
		} else {
			if (!initedInternal){
				Log.log("Error in initialize of VersionHelper18");
			}
			
			return getVersionMajor(context) > 2;
		}
	}

	private static boolean isHPversion(Context context)
	{
		if (inited) {
			return isHPversion;
		} else {
			if (!initedInternal){
				Log.log("Error in initialize of VersionHelper");
			}
			
			String versionString = getVersionString(context);
			// HPFM contains HP, so the second test is what keeps HPFM builds out of this flag.
			return versionString != null && versionString.contains("HP") && versionString.contains("HPFM") == false;
		}
	}
	
	private static boolean isHPFMversion(Context context)
	{
		if (inited) {
			return isHPversion;
		} else {
			if (!initedInternal){
				Log.log("Error in initialize of VersionHelper");
			}
			
			String versionString = getVersionString(context);
			// The same marker that isHPversion excludes.
			return versionString != null && versionString.contains("HPFM");
		}
	}

	private static boolean isLGversion(Context context)
	{
		if (inited) {
			return isLGversion;
		} else {
			if (!initedInternal){
				Log.log("Error in initialize of VersionHelper");
			}
			
			String versionString = getVersionString(context);
			return versionString != null && versionString.contains("LG");
		}
	}

	private static boolean isARCHOSversion(Context context)
	{
		if (inited) {
			return isARCHOSversion;
		} else {
			if (!initedInternal){
				Log.log("Error in initialize of VersionHelper");
			}
			
			String versionString = getVersionString(context);
			return versionString != null && versionString.contains("ARCHOS");
		}
	}

	private static boolean isZINGversion(Context context)
	{
		if (inited) {
			return isZINGversion;
		} else {
			if (!initedInternal){
				Log.log("Error in initialize of VersionHelper");
			}
			
			String versionString = getVersionString(context);
			return versionString != null && versionString.contains("ZING");
		}
	}

	private static boolean isDELLFBWversion(Context context)
	{
		if (inited) {
			return isDELLFBWversion;
		} else {
			if (!initedInternal){
				Log.log("Error in initialize of VersionHelper");
			}
			
			String versionString = getVersionString(context);
			return versionString != null && versionString.contains("DELLFBW");
		}
	}

	private static boolean isGEPversion(Context context)
	{
		if (inited) {
			return isGEPversion;
		} else {
			if (!initedInternal){
				Log.log("Error in initialize of VersionHelper");
			}
			
			String versionString = getVersionString(context);
			// Substring test, so HTCGEP strings are GEP too.
			return versionString != null && versionString.contains("GEP");
		}
	}

	private static boolean isHTCGEPversion(Context context)
	{
		if (inited) {
			return isHTCGEPversion;
		} else {
			if (!initedInternal){
				Log.log("Error in initialize of VersionHelper");
			}
			
			String versionString = getVersionString(context);
			return versionString != null && versionString.contains("HTCGEP");
		}
	}

	private static boolean isDEMOversion(Context context)
	{
		if (inited) {
			return isDEMOversion;
		} else {
			if (!initedInternal){
				Log.log("Error in initialize of VersionHelper");
			}
			
			String versionString = getVersionString(context);
			return versionString != null && versionString.contains("DEMO");
		}
	}

	/**
	 * Returns the first x.y.z match minus its last character, e.g. "AM 1.2.34" gives "1.2.3";
	 * empty when nothing matches.
	 */
	private static String getVersion(String version)
	{
		String number = "";
		Pattern regPat = Pattern.compile(fullPattern);
		Matcher matcher = regPat.matcher(version);
		if (matcher.find())
		{
			number = matcher.group();
			number = number.substring(0, number.length() - 1);
		}
		return number;
	}

	private static boolean isHTCGreater1Version(Context context)
	{
		if (inited) {
			return isHTCGreater1Version;
		} else {
			if (!initedInternal){
				Log.log("Error in initialize of VersionHelper9");
			}
			
			boolean isHTCGreater1Version_;
			// Needs HTC and a minor above 0; the major is not checked, so "HTC 2.0.0" is false
			// while "HTC 1.3.0" is true.
			isHTCGreater1Version_ = isHTCversion(context) && (getVersionMinor(context) > 0);
			return isHTCGreater1Version_;
		}
	}

	private static int getVersionMajor(Context context)
	{
		String versionString = getVersionString(context);
		return getVersionMajor(versionString);
	}

	/**
	 * Returns 0 when no digit run with a following character exists; a run too long for int makes
	 * Integer.valueOf throw NumberFormatException.
	 */
	private static int getVersionMajor(String version)
	{
		int number = 0;
		Pattern regPat = Pattern.compile(majorPattern);
		Matcher matcher = regPat.matcher(version);
		if (matcher.find())
		{
			String group = matcher.group();
			// Drops the extra character the pattern consumed after the digits.
			number = Integer.valueOf(group.substring(0, group.length() - 1));
		}
		return number;
	}

	private static int getVersionCurrent(Context context)
	{
		String versionString = getVersionString(context);
		return getVersionCurrent(versionString);
	}

	/**
	 * Reads the text after the last dot: "2.1.5" gives 5. No dot, or a dot only at index 0, gives
	 * 0; a non-numeric tail such as "5b" throws NumberFormatException.
	 */
	private static int getVersionCurrent(String version)
	{
		int number;
		int startIndex = version.lastIndexOf(".");
		if (startIndex > 0)
		{
			number = Integer.valueOf(version.substring(startIndex + 1, version.length()));
		}
		else
		{
			number = Integer.valueOf("0");
		}
		return number;
	}

	/**
	 * Compares dot-separated parts in order; parts that are both all digits compare numerically,
	 * others as strings. isNewer("1.9", "1.10") is true.
	 */
	public static boolean isNewer(String old, String newer)
	{
		return compareVersions(newer, old) > 0;
	}

	/**
	 * Returns negative, zero or positive like compareTo. split drops trailing empty parts, so
	 * "1.2." compares like "1.2".
	 */
	private static int compareVersions(String a, String b)
	{
		String[] pa = a.split("\\.");
		String[] pb = b.split("\\.");
		for (int i = 0; i < Math.max(pa.length, pb.length); i++)
		{
			// A missing part counts as "0", so "1.0" equals "1" and "1.0.1" is newer than "1".
			String x = i < pa.length ? pa[i] : "0";
			String y = i < pb.length ? pb[i] : "0";
			// BigInteger avoids overflow on long digit runs; a mixed pair such as "10" against
			// "9a" falls back to string order, where "10" sorts first because '1' precedes '9'.
			int c = x.matches("[0-9]+") && y.matches("[0-9]+")
					? new BigInteger(x).compareTo(new BigInteger(y)) : x.compareTo(y);
			if (c != 0)
			{
				return c;
			}
		}
		return 0;
	}

	private static int getVersionMinor(Context context)
	{
		String versionString = getVersionString(context);
		return getVersionMinor(versionString);
	}

	private static int getVersionMinor(String version)
	{
		int number = 0;
		Pattern regPat = Pattern.compile(minorPattern);
		Matcher matcher = regPat.matcher(version);
		if (matcher.find())
		{
			String group = matcher.group();
			// Strips the leading dot and the trailing character the pattern consumed.
			number = Integer.valueOf(group.substring(1, group.length() - 1));
		}
		return number;
	}

	/**
	 * Builds "?app=...&imei=...&model=...&sid=...&locale=...&imsi=...&os=..." from the version
	 * resource, build properties, telephony identifiers and default locale; addEncodeParameter can
	 * append further pairs to it.
	 */
	public static String getAdditionalParametres(Context context)
	{
		String version = getVersionString(context);
		// Drops everything up to the first space (the whole string is kept when there is none),
		// turns hyphens into underscores and removes spaces: "QO AM-2.1.5" becomes "AM_2.1.5".
		String trimmedVersion = version.substring(version.indexOf(' ')+1).replaceAll("-", "_").replaceAll(" ", "");
		int versionMajor = getVersionMajor(context);
		// Finds the first occurrence of the major digits as text; in "AM_2.1.5" that is index 3,
		// giving appVersion "2.1.5". If the digits do not occur, indexOf returns -1 and substring
		// throws StringIndexOutOfBoundsException.
		int majorIndex = trimmedVersion.indexOf(""+versionMajor);
		String appVersion = trimmedVersion.substring(majorIndex, trimmedVersion.length());
		TelephonyManager telephonyManager = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
		new Build();
		String os = noSpaces(Build.ID);
		String model = noSpaces(Build.MODEL);
		String imei = null;
		String imsi = null;
		try {
			imei = telephonyManager.getDeviceId();
			imsi = telephonyManager.getSimSerialNumber();
		} catch (SecurityException e) {
			// From Android 10 on, only privileged apps may read these identifiers; they stay null.
			Log.info("Device identifiers not readable: " + e);
		}
		String locale = noSpaces(Locale.getDefault().toString());
		// Both null and the literal text "null" become empty, so the query never carries the word
		// null.
		if ((imei == null) || (imei.equalsIgnoreCase("null"))) {
			imei = "";
		}
		if ((imsi == null) || (imsi.equalsIgnoreCase("null"))) {
			imsi = "";
		}
		String SECRET_HASH_KEY = "<SECRET_HASH_KEY>";
		String app = "qoandroid_" + appVersion;
		// The session hash covers imei, model, app name and a constant key, but not imsi, locale
		// or os.
		String sessionid = imei + model + app + SECRET_HASH_KEY;
		String sid = md5(sessionid);

		// Values are joined without URL encoding; only hyphens and spaces are rewritten, by the
		// noSpaces call below.
		String additionalParams = "?app=" + app + "&imei=" + imei + "&model=" + model + "&sid=" + sid + "&locale=" + locale;

		String result = additionalParams + "&imsi=" + imsi + "&os=" + os;
		// Applied to the whole suffix, so hyphens or spaces anywhere, including in imei or imsi,
		// become underscores.
		result = noSpaces(result);

		Log.debug("suffix = " + result);

		return result;
	}
	
	/**
	 * Only the value is percent-encoded by Uri.encode; the name is appended as given, and start
	 * should already hold a query such as the suffix above.
	 */
	public static String addEncodeParameter(String start, String paramName, String paramValue) {
		return start + "&" + paramName + "=" + Uri.encode(paramValue);
	}

	/**
	 * Replaces hyphens and spaces with underscores; other characters, including & and =, pass
	 * through.
	 */
	private static String noSpaces(String suffix)
	{
		return suffix.replaceAll("-", "_").replaceAll(" ", "_");
	}

	/**
	 * Returns the MD5 digest as 32 lowercase hex characters; if the platform lacks MD5, the input
	 * string comes back unchanged.
	 */
	private static String md5(String sessionid)
	{
		// getBytes uses the platform default charset, so non-ASCII input hashes according to it.
		byte[] defaultBytes = sessionid.getBytes();
		try
		{
			MessageDigest algorithm = MessageDigest.getInstance("MD5");
			algorithm.reset();
			algorithm.update(defaultBytes);
			byte[] messageDigest = algorithm.digest();
			StringBuffer hexString = new StringBuffer();
			for (int i = 0; i < messageDigest.length; i++)
			{
				// Masking with 0xFF stops sign extension: byte -1 gives "ff" rather than
				// "ffffffff", and byte 10 gives "a", padded to "0a" below.
				String hexValue = Integer.toHexString(messageDigest[i] & 0xFF);
				if (hexValue.length() == 1)
				{
					hexValue = "0" + hexValue;
				}
				hexString.append(hexValue);
			}
			sessionid = "" + hexString;
		}
		catch (NoSuchAlgorithmException e)
		{
		}
		return sessionid;
	}

	/**
	 * Looks the string resource up by name through ResourceHelper on every call; every check
	 * before init and every parser depends on it.
	 */
	private static String getVersionString(Context context)
	{
		return context.getString(ResourceHelper.getStringId("APP_VERSION_QUICKOFFICE"));
	}
}
