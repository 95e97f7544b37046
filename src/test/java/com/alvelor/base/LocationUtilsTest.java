/*
 * Runs LocationUtils against a small zip built in a temporary folder. It holds files under
 * assets/res, assets/src and assets/other, a look-alike assets/resx.txt, and one entry outside
 * assets/. The tests check which entries each flag selects, the progress reported, that the
 * version marker stops a second copy and that a failed copy records none, plus the empty answer
 * for a missing packed file.
 */
package com.alvelor.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The copy of the APK's assets that start-up rests on, and the packed-file read.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationUtilsTest {

	@Rule
	public TemporaryFolder mTemp = new TemporaryFolder();

	/**
	 * Collects every progress percent reported, in order, across all copies in a test.
	 */
	private final List<Integer> mProgress = new ArrayList<Integer>();
	private final LocationUtils.CopyStatus mStatus = new LocationUtils.CopyStatus() {
		@Override
		public void OnCopyProgressChanged(int nProgress) {
			mProgress.add(nProgress);
		}
	};

	private String apk() throws Exception {
		File apk = mTemp.newFile("game.apk");
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
			for (String strName : new String[] { "assets/res/a.txt", "assets/src/m/b.lua", "assets/other/c.txt",
					"assets/resx.txt", "res/drawable/icon.png" }) {
				zip.putNextEntry(new ZipEntry(strName));
				// Each entry's content is its own name, so a copied file can be matched to its
				// source entry.
				zip.write(strName.getBytes("UTF-8"));
				zip.closeEntry();
			}
		}
		return apk.getPath();
	}

	private static boolean has(File dest, String strPath) {
		return new File(dest, strPath).isFile();
	}

	@Test
	public void copyTakesFlaggedFoldersOncePerVersion() throws Exception {
		File dest = new File(mTemp.getRoot(), "res");
		assertTrue(LocationUtils.JuageVersionAndProcess(dest.getPath(), 5));
		assertTrue(LocationUtils.CopyAssets(apk(), dest.getPath(), new String[] { "res", "src" }, 5, mStatus));

		assertEquals("assets/src/m/b.lua", new String(Files.readAllBytes(new File(dest, "src/m/b.lua").toPath()), "UTF-8"));
		assertTrue(has(dest, "res/a.txt"));
		assertFalse(has(dest, "other/c.txt"));
		assertFalse(has(dest, "resx.txt"));
		// Two matching files give 1*100/2 = 50, then 100.
		assertEquals("[50, 100]", mProgress.toString());
		assertFalse(LocationUtils.JuageVersionAndProcess(dest.getPath(), 5));
		assertTrue(LocationUtils.JuageVersionAndProcess(dest.getPath(), 6));

		new File(dest, "res/a.txt").delete();
		// Same version after a file was deleted: the marker makes CopyAssets return at once, so
		// the file stays gone and no progress is added.
		assertTrue(LocationUtils.CopyAssets(new File(mTemp.getRoot(), "game.apk").getPath(), dest.getPath(), new String[] { "res" }, 5, mStatus));
		assertFalse(has(dest, "res/a.txt"));
		assertEquals(2, mProgress.size());
	}

	@Test
	public void emptyFlagCopiesAllAssets() throws Exception {
		File dest = new File(mTemp.getRoot(), "all");
		assertTrue(LocationUtils.CopyAssets(apk(), dest.getPath(), new String[] { "" }, 1, mStatus));
		assertTrue(has(dest, "res/a.txt") && has(dest, "src/m/b.lua") && has(dest, "other/c.txt") && has(dest, "resx.txt"));
		// res/drawable/icon.png lies outside assets/, so even the empty flag skips it.
		assertFalse(has(dest, "drawable/icon.png"));
		assertEquals(100, (int) mProgress.get(mProgress.size() - 1));
	}

	@Test
	public void failedCopyReturnsFalseAndRecordsNoVersion() throws Exception {
		File dest = new File(mTemp.getRoot(), "res");
		// With no zip at this path ZipFile throws, so CopyAssets returns false and writes no
		// marker.
		assertFalse(LocationUtils.CopyAssets(new File(mTemp.getRoot(), "none.apk").getPath(), dest.getPath(),
				new String[] { "res" }, 5, mStatus));
		assertTrue(LocationUtils.JuageVersionAndProcess(dest.getPath(), 5));
	}

	@Test
	public void missingPackedFileReadsEmpty() {
		// The test application packs no such asset, so the failed open gives an empty string.
		assertEquals("", LocationUtils.getStringFromPack("ini/misc.ini", RuntimeEnvironment.getApplication()));
	}
}
