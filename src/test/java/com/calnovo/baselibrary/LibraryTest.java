/*
 * Exercises the base library's utility calls under Robolectric with native graphics. The calls
 * covered are step-count string padding and summing, age and BMI arithmetic, locale to database
 * language mapping, JPEG compression, package manager queries, thumbnail decoding, asynchronous
 * image loading, a download cut off midway and a shell command with long output. Small helpers
 * build expected step strings, compute the current ten-minute UTC slot, register fake packages,
 * write PNG files into a per-test temporary folder and measure pixel error. Every test that loads
 * images first points AsynImageLoader's static cache directory at a fresh temporary folder.
 */
package com.calnovo.baselibrary;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.calnovo.baselibrary.util.AsynImageLoader;
import com.calnovo.baselibrary.util.BitmapCache;
import com.calnovo.baselibrary.util.CommandUtil;
import com.calnovo.baselibrary.util.DateFormatUtil;
import com.calnovo.baselibrary.util.HealthAppsUtil;
import com.calnovo.baselibrary.util.HealthUtil;
import com.calnovo.baselibrary.util.ImageUtils;
import com.calnovo.baselibrary.util.LanguageUtils;
import com.calnovo.baselibrary.util.PackageManagerUtil;
import com.norvorix.ecg.Screens;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;

/** The rules the base library's public calls compute. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LibraryTest {

    /**
     * Gives each test its own directory, removed afterwards; it holds the saved PNGs and the image
     * cache directories.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The application Robolectric builds from the app's manifest, so package and language queries
     * see the real app's values.
     */
    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Builds an expected step string: first, a comma, then gaps copies of "-1,", then last as
     * given. For example, fields(5, 2, "6,") gives "5,-1,-1,6,". Callers put any trailing comma
     * inside last.
     */
    static String fields(Object first, int gaps, Object last) {
        StringBuilder sb = new StringBuilder().append(first).append(',');
        for (int i = 0; i < gaps; i++) sb.append("-1,");
        return sb.append(last).toString();
    }

    static int slotNowUtc() {
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // One-based ten-minute slot of the UTC day: 13:47 gives 13 * 6 + 4 + 1 = 83, and 23:59
        // gives 144, the largest value.
        return c.get(Calendar.HOUR_OF_DAY) * 6 + c.get(Calendar.MINUTE) / 10 + 1;
    }

    @Test
    public void stepStringsSumWithoutGaps() {
        // The -1 gap markers stay in the parsed list, and the trailing comma adds no empty field.
        assertEquals(Arrays.asList(5, -1, 7), HealthAppsUtil.getStepCount("5,-1,7,"));
        // The sum skips gaps, so 5 + 7 = 12, and an empty string sums to 0.
        assertEquals(12, HealthAppsUtil.getStepCountSum("5,-1,7,"));
        assertEquals(0, HealthAppsUtil.getStepCountSum(""));
    }

    @Test
    public void stepStringsPadMissedTenMinuteSlotsAndAddToTheCurrentOne() {
        // whole day: 144 slots, the update in the last, the missed ones -1
        String day = HealthAppsUtil.fixCountStr("5,7", 3, false);
        // "5,7," is two fields, fields(-1, 140, "3,") adds 141 gaps and the update 3, for 2 + 141
        // + 1 = 144 fields.
        assertEquals("5,7," + fields(-1, 140, "3,"), day);
        assertEquals(144, HealthAppsUtil.getStepCount(day).size());
        // A string that already holds all 144 slots comes back unchanged, and the new update 9 is
        // not placed.
        assertEquals(day, HealthAppsUtil.fixCountStr(day, 9, false));
        // nothing stored yet: the update still goes in the last slot
        assertEquals(fields(-1, 142, "3,"), HealthAppsUtil.fixCountStr("", 3, false));
        // the current slot already there: the update is added to it (a gap counts as 0)
        assertEquals(day.substring(0, day.length() - 2) + "12", HealthAppsUtil.buildCountStr(day, 9, true, false));
        String full = day.substring(0, day.length() - 2) + "-1";
        // full ends ",-1,-1". Adding 4 to the last field treats its -1 as 0, giving ",-1,4", while
        // the gap before it stays -1.
        assertTrue(HealthAppsUtil.buildCountStr(full, 4, true, false).endsWith(",-1,4"));
        // up to now: one field per ten minutes of the day so far
        int slot = slotNowUtc();
        // The slot is read before and after the call, and the test is skipped if a ten-minute
        // boundary passed in between.
        String now = HealthAppsUtil.buildStepCountStr("5", 6, true);
        assumeTrue(slot == slotNowUtc());
        // The stored "5" is slot 1. In slot 1 the update is added to it (5 + 6 = 11). Otherwise
        // slot - 2 gaps separate 5 and 6, so slot 4 expects "5,-1,-1,6,".
        assertEquals(slot == 1 ? "11" : fields(5, slot - 2, "6,"), now);
    }

    @Test
    public void ageCountsFullYearsUpToTheBirthday() throws Exception {
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        // On February 29 setting another year would roll the date over, so the test is skipped
        // that day.
        assumeTrue(!(c.get(Calendar.MONTH) == Calendar.FEBRUARY && c.get(Calendar.DAY_OF_MONTH) == 29));
        c.set(Calendar.YEAR, 2000); // a leap year: its day numbers after February are one higher
        // The birthday falls today, so it counts as reached, and the age is exactly the difference
        // in years.
        assertEquals(year - 2000, HealthUtil.getAgeNumByBirthdate(DateFormatUtil.df.format(c.getTime())));
        c.set(Calendar.YEAR, year - 30);
        c.add(Calendar.DAY_OF_MONTH, 1);
        // Thirty years ago tomorrow: the birthday is not yet reached, so only 29 full years count.
        assertEquals(29, HealthUtil.getAgeNumByBirthdate(DateFormatUtil.df.format(c.getTime())));
        c.set(Calendar.YEAR, year + 1);
        // A birthdate in the future gives 0, not a negative age.
        assertEquals(0, HealthUtil.getAgeNumByBirthdate(DateFormatUtil.df.format(c.getTime())));
        assertEquals(0, HealthUtil.getAgeNumByBirthdate("not a date"));
        // Unparsable text and null both give 0 rather than throwing.
        assertEquals(0, HealthUtil.getAgeNumByBirthdate(null));
        // The month and day of the given date are kept, and the year becomes the current year
        // minus the age.
        assertEquals((year - 30) + "-05-20", HealthUtil.reckonBirthdateByAge(30, DateFormatUtil.df.parse("1990-05-20")));
    }

    @Test
    public void bmiIsWeightOverHeightSquaredToOneDecimal() {
        // 65 / (1.70 * 1.70) = 22.49..., kept to one decimal as 22.5.
        assertEquals(22.5f, HealthUtil.calculateBMI(170, 65f), 0f);
        // A zero height gives 0 rather than an infinite BMI.
        assertEquals(0f, HealthUtil.calculateBMI(0, 65f), 0f);
        // Only one decimal place is kept, so 3.14 becomes 3.1.
        assertEquals(3.1f, HealthUtil.getFloatOneDemi(3.14f), 0f);
    }

    @Test
    public void localesMapToDbLanguageValuesAndBack() {
        assertEquals(LanguageUtils.LANGUAGE_DB_CHINA, LanguageUtils.localeToDBEnumValue(Locale.CHINESE));
        assertEquals(LanguageUtils.LANGUAGE_DB_CHINA, LanguageUtils.localeToDBEnumValue(Locale.SIMPLIFIED_CHINESE));
        assertEquals(LanguageUtils.LANGUAGE_DB_TW, LanguageUtils.localeToDBEnumValue(Locale.TAIWAN));
        // Chinese with the Hong Kong region is neither the simplified nor the Taiwan value, so it
        // falls back to English, like any other locale.
        assertEquals(LanguageUtils.LANGUAGE_DB_ENGLISH, LanguageUtils.localeToDBEnumValue(new Locale("zh", "HK")));
        assertEquals(LanguageUtils.LANGUAGE_DB_ENGLISH, LanguageUtils.localeToDBEnumValue(Locale.FRANCE));
        assertEquals(Locale.CHINA, LanguageUtils.dbLanguageEnumValueToLocale(LanguageUtils.LANGUAGE_DB_CHINA));
        assertEquals(Locale.TAIWAN, LanguageUtils.dbLanguageEnumValueToLocale(LanguageUtils.LANGUAGE_DB_TW));
        assertEquals(Locale.ENGLISH, LanguageUtils.dbLanguageEnumValueToLocale(LanguageUtils.LANGUAGE_DB_ENGLISH));
        // A value that matches no database constant maps back to English.
        assertEquals(Locale.ENGLISH, LanguageUtils.dbLanguageEnumValueToLocale(9));
    }

    /**
     * The resource qualifiers set the app's configuration to simplified Chinese, and
     * getAppLanguageLocale reads that configuration.
     */
    @Test
    @Config(qualifiers = "zh-rCN")
    public void displayIsChineseForSimplifiedChineseOnly() {
        assertEquals(Locale.CHINA, LanguageUtils.getAppLanguageLocale(app()));
        assertTrue(LanguageUtils.isDisplayCN(app()));
        // Chinese without a region counts as simplified Chinese, but the Taiwan region does not.
        assertTrue(LanguageUtils.isDisplayCN(Locale.CHINESE));
        assertFalse(LanguageUtils.isDisplayCN(Locale.TAIWAN));
        assertFalse(LanguageUtils.isDisplayCN(Locale.US));
    }

    @Test
    public void compressionLowersJpegQualityUntilTheBoundIsMet() {
        // A diagonal gradient plus noise from a fixed seed makes the JPEG size repeatable and hard
        // to compress. The brightest value is (199 + 199) / 2 + 49 = 248, within 0..255.
        Bitmap b = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        Random r = new Random(1);
        for (int x = 0; x < 200; x++) for (int y = 0; y < 200; y++) {
            int v = (x + y) / 2 + r.nextInt(50);
            b.setPixel(x, y, Color.rgb(v, v, v));
        }
        // The second argument is the size bound. 10000 is met at once, while 8 forces lower
        // quality.
        Bitmap loose = ImageUtils.compressImage(b, 10000);
        Bitmap tight = ImageUtils.compressImage(b, 8);
        // Compression lowers quality only, so the dimensions stay 200 by 200.
        assertEquals(200, tight.getWidth());
        assertTrue(error(b, tight) > 10 * error(b, loose)); // 8 KB takes quality 70, 10000 KB keeps 100
        assertNull(ImageUtils.compressImage(b, 0)); // no quality gets it under 1 KB
    }

    /**
     * Sums the absolute blue-channel differences pixel by pixel. The test images are grey, so blue
     * stands for every channel. b must be at least as large as a.
     */
    static long error(Bitmap a, Bitmap b) {
        long e = 0;
        for (int x = 0; x < a.getWidth(); x++)
            for (int y = 0; y < a.getHeight(); y++) e += Math.abs(Color.blue(a.getPixel(x, y)) - Color.blue(b.getPixel(x, y)));
        return e;
    }

    @Test
    public void packageInfoComesFromTheManifest() {
        // Version name, version code and icon come from the app's manifest as Robolectric merges
        // it.
        assertEquals("1.0.7", PackageManagerUtil.getVersionName(app()));
        assertEquals(Integer.valueOf(8), PackageManagerUtil.getVersionCode(app()));
        assertEquals(com.norvorix.ecg.R.mipmap.ic_launcher, PackageManagerUtil.getAppIcon(app()));
        // A meta-data key the manifest lacks gives an empty string.
        assertEquals("", PackageManagerUtil.getAppMetaDataString(app(), "JPUSH_APPKEY"));
        // A null context gives version code 0 instead of throwing.
        assertEquals(Integer.valueOf(0), PackageManagerUtil.getVersionCode(null));
    }

    @Test
    public void installedPackagesSkipUnchangedSystemAppsAndLaunchByName() {
        install("com.example.system", ApplicationInfo.FLAG_SYSTEM);
        install("com.example.updated", ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP);
        List<String> names = new ArrayList<>();
        for (PackageInfo p : PackageManagerUtil.getNonSystemApplicationLs(app())) names.add(p.packageName);
        assertTrue(names.contains(app().getPackageName()));
        assertTrue(names.contains("com.example.updated"));
        // A system app without the updated flag is left out, while an updated system app and the
        // app itself stay in the list.
        assertFalse(names.contains("com.example.system"));
        // The name match ignores case, so the upper-cased own package is still found as installed.
        assertTrue(PackageManagerUtil.isApkInstalled(app(), app().getPackageName().toUpperCase(Locale.ROOT)));
        assertFalse(PackageManagerUtil.launchApk(app(), "com.example.none"));
        assertFalse(PackageManagerUtil.launchApk(app(), "com.example.updated")); // no launcher activity
        // For the app itself the launcher activity exists, and Robolectric records the start for
        // the check below.
        assertTrue(PackageManagerUtil.launchApk(app(), app().getPackageName()));
        Intent started = shadowOf(app()).getNextStartedActivity();
        assertEquals("com.norvorix.ecg.SplashActivity", started.getComponent().getClassName());
    }

    /**
     * Registers a package with the given ApplicationInfo flags in Robolectric's package manager.
     * It declares no activities, so it has no launcher entry.
     */
    static void install(String name, int flags) {
        PackageInfo p = new PackageInfo();
        p.packageName = name;
        p.applicationInfo = new ApplicationInfo();
        p.applicationInfo.packageName = name;
        p.applicationInfo.flags = flags;
        shadowOf(app().getPackageManager()).installPackage(p);
    }

    /**
     * Writes the bitmap as lossless PNG into the temporary folder and returns its path. The .bin
     * names used by callers mean decoding depends on the file contents.
     */
    String save(Bitmap b, String name) throws Exception {
        File f = new File(tmp.getRoot(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f.getPath();
    }

    @Test
    public void thumbnailsDecodeWithinTheirLimit() throws Exception {
        AsynImageLoader.setCacheDir(tmp.newFolder().getPath());
        String big = save(Bitmap.createBitmap(1000, 800, Bitmap.Config.ARGB_8888), "big.bin");
        // 1000 pixels are shrunk to 125, which is 1000 divided by 8.
        assertEquals(125, BitmapCache.revitionImageSize(big).getWidth());
        // With a 128 limit the halvings of 1000 run 500, 250, 125, and 125 is the first not above
        // 128.
        assertEquals(125, new AsynImageLoader().loadLimitSizeImageFromNet("file:" + big, 128).getWidth());
        // Counts this process's open file descriptors through /proc, so the check works only on
        // Linux.
        int open = new File("/proc/self/fd").list().length;
        for (int i = 0; i < 20; i++) BitmapCache.revitionImageSize(big);
        // Twenty decodes adding fewer than 10 descriptors shows each input stream is closed. The
        // slack allows for unrelated descriptors.
        assertTrue(new File("/proc/self/fd").list().length < open + 10); // each file closed
    }

    @Test
    public void netLoaderCallsBackWithoutAView() throws Exception {
        AsynImageLoader.setCacheDir(tmp.newFolder().getPath());
        String file = save(Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888), "picture.bin");
        List<Bitmap> got = new ArrayList<>();
        // With a null view the bitmap reaches only the callback. Loading is asynchronous, so the
        // test polls until the list fills.
        new AsynImageLoader().loadDrawableFromNet(null, "file:" + file, (view, url, bmp) -> got.add(bmp));
        Screens.waitFor(() -> !got.isEmpty());
        assertEquals(40, got.get(0).getWidth());
    }

    @Test
    public void downloadCutOffMidwayLeavesNoCacheFile() throws Exception {
        File dir = tmp.newFolder();
        AsynImageLoader.setCacheDir(dir.getPath());
        // Port 0 picks a free port, and the server listens on loopback only, with a backlog of 1.
        ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        new Thread(() -> {
            try (Socket s = server.accept()) {
                InputStream in = s.getInputStream();
                // Reads until the blank line ending the request headers. n counts how much of
                // "\r\n\r\n" has matched so far and resets to 0 on a mismatch.
                for (int n = 0, c; n < 4 && (c = in.read()) >= 0; ) n = c == "\r\n\r\n".charAt(n) ? n + 1 : 0;
                // Sends one 16-byte (0x10) chunk and then closes without the final zero-length
                // chunk, so the body ends midway.
                s.getOutputStream().write(("HTTP/1.1 200 OK\r\nContent-Type: application/octet-stream\r\n"
                        + "Transfer-Encoding: chunked\r\n\r\n10\r\n0123456789abcdef\r\n").getBytes());
            } catch (Exception ignored) {
            }
        }).start();
        // The broken body makes the loader return null instead of a bitmap.
        assertNull(new AsynImageLoader().loadImageFromNet("http://127.0.0.1:" + server.getLocalPort() + "/p.png"));
        server.close();
        // The partial download must not stay in the cache directory.
        assertEquals(0, dir.list().length);
    }

    @Test(timeout = 20000)
    public void commandsWithLongOutputRunToTheirEnd() {
        // The command writes a million bytes. If its output were not read as it is produced, the
        // pipe would fill and the process would block, and the 20-second timeout turns that into a
        // failure.
        assertTrue(CommandUtil.runCommand("head -c 1000000 /dev/zero"));
    }
}
