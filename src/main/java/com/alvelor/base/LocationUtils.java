/*
 * Copies selected folders out of the APK's assets into a local folder at most once per version
 * code, and marks success by writing that version into res_version.dat there.
 * JuageVersionAndProcess reads the marker, and CopyAssets checks it before copying and writes it
 * only after every entry is written. The other methods are small helpers: free space on the data
 * and external volumes, writing text under the game's document folder, reading a packed asset as
 * text, and a device-derived id. copy, readString and writeFile are the shared stream helpers, and
 * text is read and written as UTF-8.
 */
package com.alvelor.base;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.cocos2dx.lib.Cocos2dxHelper;

/**
 * Files and storage: copies the APK's assets out once per versionCode, and reads packed files.
 */
public class LocationUtils {

	/* 记录已拷贝资源的版本号 */
	private static final String VERSION_FILE = "res_version.dat";

	/**
	 * Receives copy progress as a whole percent from 0 to 100.
	 */
	public interface CopyStatus {
		void OnCopyProgressChanged(int nProgress);
	}

	/**
	 * True when the resources in strAssetPath are not those of nVersionCode, so a copy is needed.
	 */
	public static boolean JuageVersionAndProcess(String strAssetPath, int nVersionCode) {
		// A missing or unreadable marker lands in the catch and counts as out of date, so a first
		// start always copies.
		try (InputStream in = new FileInputStream(new File(strAssetPath, VERSION_FILE))) {
			// trim lets a marker with trailing whitespace or a newline still match.
			return !String.valueOf(nVersionCode).equals(readString(in).trim());
		} catch (IOException e) {
			return true;
		}
	}

	/**
	 * Copies every entry under assets/<flag> of the zip strApkPath ("" for all of assets/) to
	 * strDestPath, then records nVersionCode there.
	 */
	public static boolean CopyAssets(String strApkPath, String strDestPath, String[] strFlags, int nVersionCode, CopyStatus status) {
		// When the same version is already recorded there is nothing to copy, and this still
		// counts as success.
		if (!JuageVersionAndProcess(strDestPath, nVersionCode)) {
			return true;
		}
		try (ZipFile zip = new ZipFile(strApkPath)) {
			List<ZipEntry> lstEntry = new ArrayList<ZipEntry>();
			Enumeration<? extends ZipEntry> entries = zip.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				for (String strFlag : strFlags) {
					String strPrefix = "assets/" + strFlag;
					// An empty flag matches every file entry under any path. Otherwise the name
					// must equal assets/<flag> or lie below assets/<flag>/, so with flag res,
					// assets/resx.txt is skipped. Directory entries are never taken, because their
					// folders come from mkdirs below.
					if (!entry.isDirectory() && (strFlag.equals("") || entry.getName().equals(strPrefix)
							|| entry.getName().startsWith(strPrefix + "/"))) {
						lstEntry.add(entry);
						// The break adds an entry only once even when two flags match it.
						break;
					}
				}
			}
			for (int i = 0; i < lstEntry.size(); i++) {
				ZipEntry entry = lstEntry.get(i);
				// Removes the assets/ prefix, so assets/src/m/b.lua lands at <dest>/src/m/b.lua.
				File file = new File(strDestPath, entry.getName().substring("assets/".length()));
				file.getParentFile().mkdirs();
				try (InputStream in = zip.getInputStream(entry); OutputStream out = new FileOutputStream(file)) {
					copy(in, out);
				}
				// Percent after each file, by integer division: with 3 files it gives 33, 66 and
				// 100.
				status.OnCopyProgressChanged((i + 1) * 100 / lstEntry.size());
			}
			// With no matching entries the loop reports nothing, so 100 is sent once here.
			if (lstEntry.isEmpty()) {
				status.OnCopyProgressChanged(100);
			}
			// The marker is written last, so a copy that throws leaves no marker and the next
			// start copies again.
			writeFile(new File(strDestPath, VERSION_FILE), String.valueOf(nVersionCode));
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	public static long getAvailableExternalMemorySize() {
		return getAvailableSize(Environment.getExternalStorageDirectory());
	}

	public static long getAvailableInternalMemorySize() {
		return getAvailableSize(Environment.getDataDirectory());
	}

	@SuppressWarnings("deprecation")
	private static long getAvailableSize(File dir) {
		StatFs stat = new StatFs(dir.getPath());
		// The cast to long before multiplying keeps blocks times block size from overflowing int
		// on large volumes.
		return (long) stat.getAvailableBlocks() * stat.getBlockSize();
	}

	public static void wirteLocalInfo(String strInfo, String strDir, String strFileName) {
		try {
			// strDir is joined onto the document path with no separator added, and write errors
			// are only printed.
			writeFile(new File(Cocos2dxHelper.getExternalDocPath() + strDir + "/" + strFileName), strInfo);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/* 读取APK中的文件,没有时返回"" */
	public static String getStringFromPack(String strFile, Context ctx) {
		try (InputStream in = ctx.getAssets().open(strFile)) {
			return readString(in);
		} catch (IOException e) {
			return "";
		}
	}

	/* 由设备信息生成的伪唯一ID,同一设备结果相同 */
	public static String UniquePsuedoId() {
		String strDevice = Build.BOARD + Build.BRAND + Build.DEVICE + Build.HARDWARE + Build.MANUFACTURER
				+ Build.MODEL + Build.PRODUCT + Build.FINGERPRINT;
		// nameUUIDFromBytes gives a name-based UUID, so the same build fields always yield the
		// same id.
		return UUID.nameUUIDFromBytes(strDevice.getBytes()).toString();
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		int nRead;
		// The loop ends when read returns -1 at end of stream.
		while ((nRead = in.read(buffer)) > 0) {
			out.write(buffer, 0, nRead);
		}
	}

	private static String readString(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		copy(in, out);
		return out.toString("UTF-8");
	}

	private static void writeFile(File file, String strData) throws IOException {
		file.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(file)) {
			out.write(strData.getBytes("UTF-8"));
		}
	}
}
