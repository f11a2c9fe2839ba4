/*
 * Static helpers for the SDK: URL encoding and decoding that turn failures into a fallback string
 * instead of throwing, and lowercase-hex MD5 that the signature builders chain with fixed salts.
 * There are also package lookups for version, label and signing-certificate hash, a browser
 * launcher, and private file helpers that measure and hash a file. The signature methods all go
 * through md5, so changing its output format changes every signature built here. Apart from a few
 * public mutable strings, the class holds no state, and each helper works only from its arguments.
 */
package com.pn.sdk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.channels.FileChannel;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.Locale;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class CometUtility {
	public static final String	MD5_ERRO_CODE_INCOMING_VALUE		= "80001";
	private static final String	MD5_ERRO_CODE_NO_OBB_FILE			= "80002";
	private static final String	MD5_ERRO_CODE_INCONSISTENT_MD5		= "80003";
	private static final String	MD5_ERRO_CODE_GET_OBB_MD5_VALUE		= "80004";

	public static final String	ERRO_CODE_INCOMING_SIZE				= "90001";
	private static final String	ERRO_CODE_NO_OBB_FILE				= "90002";
	private static final String	ERRO_CODE_SD_OBB_FILE_SIZE_ERRO		= "90003";
	private static final String	SUCCESS_CODE_INCOMING_SIZE_BIGER	= "90004";
	private static final String	SUCCESS_CODE_SD_OBB_SIZE_BIGER		= "90005";
	private static final String	ERRO_CODE_INCONSISTENT_SIZE			= "90006";

	private final static String	TAG									= "SDK CometUtility";

	/**
	 * Public mutable statics that start as ""; any code may read or overwrite them, and nothing in
	 * this class resets them.
	 */
	public static String		tempCode							= "";
	public static String		tempPhoneNumber						= "";

	public static String		defaultLocale						= "en";

	/**
	 * Null or empty input gives "". A missing UTF-8 charset returns the input unchanged, and any
	 * other failure gives "". URLEncoder turns a space into "+", so "a b&c" becomes "a+b%26c".
	 */
	public static String urlencode(String str) {
		try {
			// 判空
			if (null == str || str.length() == 0) {
				return "";
			}

			// encode
			String encodeStr = URLEncoder.encode(str, "UTF-8");
			return encodeStr;

		} catch (UnsupportedEncodingException uee) {
			return str;

		} catch (Exception e) {
			return "";

		}
	}

	/**
	 * Null or empty input gives "". A malformed escape makes URLDecoder throw
	 * IllegalArgumentException, which the general handler catches, so "50%" decodes to "";
	 * "a+b%26c" decodes to "a b&c".
	 */
	public static String urldecode(String str) {
		try {
			// 判空
			if (null == str || str.length() == 0) {
				return "";
			}

			// decode
			String decodeStr = URLDecoder.decode(str, "UTF-8");
			return decodeStr;

		} catch (UnsupportedEncodingException uee) {
			return str;

		} catch (Exception e) {
			return "";

		}
	}

	/**
	 * 生成sig,日志上传用的
	 * 
	 * @Title: getBugReportSig
	 * @return: String
	 */
	public static String getBugReportSig(Context content, String appId, String openId, long mtime, String qqVersion, String qqCode,
			String exception) {
		// The five fields are joined with "|" and the fixed salt literal is appended, as in
		// "1.0|app|code|err|user|" plus the salt; a null argument is appended as the text "null".
		StringBuilder headerBuilder = new StringBuilder();
		headerBuilder.append(qqVersion).append("|");
		headerBuilder.append(appId).append("|");
		headerBuilder.append(qqCode).append("|");
		headerBuilder.append(exception).append("|");
		headerBuilder.append(openId).append("|");
		headerBuilder.append("YOUR_BUG_REPORT_SALT");

		// The 32-character hex of that first digest is followed by mtime in decimal and hashed
		// again, so the result is also 32 lowercase hex characters.
		StringBuilder finalBuilder = new StringBuilder();
		finalBuilder.append(md5(headerBuilder.toString())).append(mtime);

		String result = md5(finalBuilder.toString());
		return result;
	}

	/**
	 * Hashes the UTF-8 bytes and returns 32 lowercase hex characters. Each byte below 0x10 gets a
	 * leading zero, so 0x0a becomes "0a" rather than "a". The two checked exceptions are wrapped
	 * in RuntimeException rather than turned into "".
	 */
	public static String md5(String string) {
		byte[] hash;
		try {
			hash = MessageDigest.getInstance("MD5").digest(string.getBytes("UTF-8"));
		}
		catch (NoSuchAlgorithmException e) {
			throw new RuntimeException("Huh, MD5 should be supported?", e);
		}
		catch (UnsupportedEncodingException e) {
			throw new RuntimeException("Huh, UTF-8 should be supported?", e);
		}

		StringBuilder hex = new StringBuilder(hash.length * 2);
		for (byte b : hash) {
			if ((b & 0xFF) < 0x10)
				hex.append("0");
			hex.append(Integer.toHexString(b & 0xFF));
		}
		return hex.toString();
	}

	/**
	 * 说明:根据token和method获取sig
	 * 
	 * @param token
	 * @param method
	 * @return sig
	 */
	public static String getSig(String method, String token) {
		// The method is URL-decoded before signing, so callers pass it encoded; one holding a "%"
		// that starts no escape (such as "50%") is plain text and signed as given. The HMAC-SHA1 key
		// is the ASCII bytes of the 32-character hex md5(md5(token) + salt). The 20-byte MAC
		// Base64-encodes to 28 characters ending in one "=". trim drops the line break that
		// Base64.DEFAULT appends, and URL encoding escapes "+", "/" and "=". Any crypto or
		// encoding failure gives "".
		try {
			try {
				method = URLDecoder.decode(method, "UTF-8");
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
			token = CometUtility.md5(CometUtility.md5(token) + "YOUR_SIG_SALT");
			byte[] byteHMAC = null;
			Mac mac = null;
			SecretKeySpec spec = new SecretKeySpec(token.getBytes("UTF-8"), "HmacSHA1");
			mac = Mac.getInstance("HmacSHA1");
			mac.init(spec);
			byte[] varBuffer = method.getBytes("UTF-8");
			byteHMAC = mac.doFinal(varBuffer);
			String Sig = Base64.encodeToString(byteHMAC, Base64.DEFAULT).trim();
			return URLEncoder.encode(Sig, "UTF-8");
		}
		catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		catch (InvalidKeyException e) {
			e.printStackTrace();
		}
		catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return "";
	}

	public static String  getWegamesSig(String url, String body)
    {	
		 // Url and body are joined and URL-decoded as one string before hashing, so encoded and
		 // plain forms of the same text sign alike. The hex digest contains only 0-9 and a-f, so
		 // the final encode returns it unchanged. Text holding a "%" that starts no escape (such as
		 // "50%") is plain and hashed as given.
		 String data =  url + body; 
				try {

				 return URLEncoder.encode(CometUtility.md5(URLDecoder.decode(data, "UTF-8")).trim(), "UTF-8");

				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
					return CometUtility.md5(data);
				}
			return "";
    }
	
	/**
	 * Returns the versionName of this app's own package, or "" if the package manager cannot find
	 * it.
	 */
	public static String getVersion(Context activity) {

		try {
			PackageManager manager = activity.getPackageManager();
			PackageInfo info = manager.getPackageInfo(activity.getPackageName(), 0);
			String version = info.versionName;
			return version;
		}
		catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}
	
	public static int getVersionCode(Context activity) {
	    int versionCode = 0;
		try {
			PackageManager manager = activity.getPackageManager();
			PackageInfo info = manager.getPackageInfo(activity.getPackageName(), 0);
			versionCode = info.versionCode;
		}
		catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}
	
	/**
	 * Resolves the label shown for this app's own package, cast to String; a failed package lookup
	 * gives "".
	 */
	public static String getApplicationLabel(Context activity) {
        try {
            PackageManager manager = activity.getPackageManager();
            PackageInfo packageInfo = manager.getPackageInfo(activity.getPackageName(), 0);
            String applicationLabel = (String) activity.getPackageManager().getApplicationLabel(packageInfo.applicationInfo);
            return applicationLabel;
        }
        catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

	/**
	 * Opens the URI in a new task with ACTION_VIEW. A URI whose scheme starts with "file" is
	 * pinned to one browser activity class, and every other URI stays implicit. The activity
	 * starts only when resolveActivity finds a target, so an unresolvable intent is dropped
	 * without an error.
	 */
	public static void startBrower(Activity activity, Uri uri) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);

		intent.addCategory(Intent.CATEGORY_BROWSABLE);
		intent.setData(uri);

		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		String scheme = uri.getScheme();
		boolean isFile = (scheme != null && scheme.startsWith("file"));
		if (isFile) {
			intent.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
		}
		else {
			intent.addCategory(Intent.CATEGORY_BROWSABLE);
		}
		boolean resolvable = intent.resolveActivity(activity.getPackageManager()) != null;
		if (resolvable) {
			activity.startActivity(intent);
		}
	}

	/**
	 * The loop returns on its first pass, so only one signature is hashed. Its SHA digest is
	 * Base64-encoded and trimmed of the line break that Base64.DEFAULT appends. A failed package
	 * lookup or digest, or an empty signature array, gives "".
	 */
	public static final String getHashKey(Context activity) {

		// Key hash of the first signing certificate
		try {
			Log.i("bundleID", activity.getPackageName());
			PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_SIGNATURES);
			for (Signature signature : info.signatures) {
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());

				return Base64.encodeToString(md.digest(), Base64.DEFAULT).trim();
			}
		}
		catch (PackageManager.NameNotFoundException e) {

			Log.e("facebook", e.getLocalizedMessage());
		}
		catch (NoSuchAlgorithmException e) {
			Log.e("facebook", e.getLocalizedMessage());
		}
		return "";
	}

	/**
	 * Appends a fixed salt to mid, hashes the result with md5 and keeps the ten hex characters at
	 * indices 3 to 12; for a digest starting "0123456789abcdef" the result is "3456789abc". A null
	 * mid is formatted as the text "null".
	 */
	public static String calcBind(String mid) {
		String head = "YOUR_BIND_SALT";
		String bind = "";
		mid = String.format(Locale.CHINESE, "%s%s", mid, head);
		bind = md5(mid);
		return bind.substring(3, 13);
	}

	/**
	 * 获取文件信息字符串
	 * 
	 * @param inCommingValue
	 */
	@SuppressWarnings("unused")
	private static String getFileInfoStr(File file, String inCommingValue) {
		if (file == null) return "file is null!";
		if (!file.exists()) return "file not exists!";
		if (!file.isFile()) return "file is no File!";

		StringBuffer fileInfoStringBuffer = new StringBuffer("");
		fileInfoStringBuffer.append("\n" + "Incomming value：" + inCommingValue + "\n");
		fileInfoStringBuffer.append("File size：" + getFileSize(file) + "\n");
		fileInfoStringBuffer.append("Can read：" + file.canRead() + "\n");
		fileInfoStringBuffer.append("File time：" + new Date(file.lastModified()));

		String fileInfoToReturn = fileInfoStringBuffer.toString();

		return fileInfoToReturn;
	}

	/**
	 * 获取文件大小 (使用FileChannel读取)
	 * 
	 * @param file
	 *            file
	 * @return -1:读取异常或文件不存在; 其他为文件大小
	 */
	@SuppressWarnings("resource")
	private static long getFileSize(File file) {
		PnLog.d(TAG, "*** getFileSize() ***");
		long fileSize = -1;
		PnLog.d(TAG, "getFileSize()--> 开始获取文件大小");
		FileChannel fileChannel = null;
		try {
			if (file.exists() && file.isFile()) {
				FileInputStream fileInputStream = new FileInputStream(file);
				fileChannel = fileInputStream.getChannel();
				fileSize = fileChannel.size();
				PnLog.d(TAG, "getFileSize()--> SD中obb文件大小：" + fileSize);
				PnLog.d(TAG, "getFileSize()--> 结束获取文件大小");
			} else {
				PnLog.d(TAG, "getFileSize()--> file doesn't exist or is not a file");
			}
		} catch (IOException e) {
			PnLog.d(TAG, "getFileSize()--> 获得文件大小异常");
			e.printStackTrace();
		} finally {
			// 关闭FileChannel
			if (fileChannel != null) {
				try {
					fileChannel.close();
					PnLog.d(TAG, "getFileSize()--> fileChannel close");
				} catch (IOException e) {
					PnLog.d(TAG, "getFileSize()--> fileChannel close has exception!");
					e.printStackTrace();
				}
			}
		}
		return fileSize;
	}

	/**
	 * 获取文件
	 * 
	 * @param filePath
	 *            路径
	 * @return File
	 */
	private static File getFile(String filePath) {
		PnLog.d(TAG, "*** getFile() ***");

		if (TextUtils.isEmpty(filePath)) {
			PnLog.d(TAG, "getFile()-->文件路径是空值！");
			return null;
		}

		File file = new File(filePath);
		if (file.exists() && file.isFile()) {
			PnLog.d(TAG, "getFile()-->文件存在");
			return file;
		} else {
			PnLog.d(TAG, "getFile()-->文件不存在！");
		}

		PnLog.d(TAG, "*** getFile() *** end");
		return null;
	}

	/**
	 * 计算文件的MD5
	 */
	private static String getFileMD5String(File file) {
		PnLog.d(TAG, "*** getFileMD5String() ***");
		if (file == null || !file.exists()) {
			PnLog.d(TAG, "getFileMD5String()-->传递的file 不存在！");
			return "";
		}

		String fileMD5String = "";
		try {
			PnLog.d(TAG, "getFileMD5String()--> 开始解析");

			MessageDigest digest = MessageDigest.getInstance("MD5");

			InputStream inputStream = new FileInputStream(file);

			byte[] buffer = new byte[1024];
			int len;
			while ((len = inputStream.read(buffer, 0, 1024)) > 0) {
				digest.update(buffer, 0, len);
			}

			inputStream.close();

			PnLog.d(TAG, "getFileMD5String()--> 结束解析");

			fileMD5String = CometUtility.bytesToHexString(digest.digest());
		} catch (IOException e) {
			PnLog.d(TAG, "getFileMD5String()--> IOException e:");
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			PnLog.d(TAG, "getFileMD5String()--> NoSuchAlgorithmException e:");
			e.printStackTrace();
		}

		return fileMD5String;
	}

	/**
	 * Null or empty input gives null, not "". Otherwise each byte becomes two lowercase hex
	 * digits, padded with a zero, so {0x0F, (byte) 0xA0} becomes "0fa0".
	 */
	public static String bytesToHexString(byte[] src) {
		StringBuilder stringBuilder = new StringBuilder("");
		if (src == null || src.length <= 0) {
			return null;
		}

		for (int i = 0; i < src.length; i++) {
			// Masking with 0xFF maps a negative byte into 0-255, so (byte) 0xA0 gives 160 and "a0"
			// instead of the sign-extended "ffffffa0".
			int v = src[i] & 0xFF;
			String hv = Integer.toHexString(v);
			if (hv.length() < 2) {
				stringBuilder.append(0);
			}
			stringBuilder.append(hv);
		}
		return stringBuilder.toString();
	}
}
