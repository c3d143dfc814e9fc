/*
 * Reads static device facts: CPU fields from /proc/cpuinfo, total RAM in bytes from /proc/meminfo,
 * the app's package name, and total sizes of the data and external storage volumes. The file
 * readers scan line by line and close the reader in finally. They log any error instead of
 * throwing and return what they had gathered or their default.
 */
package com.fenvarex.appdetox.sdk.core.reader;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Environment;
import android.os.StatFs;

import com.fenvarex.appdetox.sdk.device.ErrorLog;
import com.fenvarex.util.IoUtils;
import com.fenvarex.appdetox.deviceinfo.CpuInformation;
import com.fenvarex.appdetox.deviceinfo.GeneralStaticInformation;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class SystemInfoReader {
	private static final String TAG = SystemInfoReader.class.getName();
	/**
	 * Applied to a trimmed, lowercased line, group 1 takes the first run of digits after the colon
	 * and group 2 takes the unit at the very end.
	 */
	private static final Pattern memTotalPattern =
			Pattern.compile("^memtotal.*:\\D*(\\d+).*(kb|mb|gb)$");

	public GeneralStaticInformation staticInfo = null;

	public static CpuInformation readCpuInfo() {
		final CpuInformation cpuInfo = new CpuInformation();
		final File file = new File("/proc/cpuinfo");

		if (file.exists()) {
			BufferedReader reader = null;

			try {
				String value;

				reader = new BufferedReader(new FileReader(file));

				while (true) {
					final String rawLine = reader.readLine();

					if (rawLine == null) {
						break;
					} else {
						final String line = rawLine.trim();
						final String lowerLine = line.toLowerCase();
						final int colPos = line.lastIndexOf(":");

						// The value is the trimmed text after the last colon; a line with no
						// colon, a leading colon or a trailing colon yields "unknown".
						if ((colPos > 0) && (colPos < line.length() - 1)) {
							value = line.substring(colPos + 1).trim();
						} else {
							value = "unknown";
						}

						// Each pattern must match the whole lowercased line and needs at least one
						// character after a colon. Later lines overwrite earlier ones, so with
						// several processor blocks the last block's values remain. For example,
						// "CPU part : 0xc09" sets part to "0xc09".
						if (lowerLine.matches("^processor.*:.+")) {
							cpuInfo.name = value;
						} else if (lowerLine.matches("^cpu.*implementer.*:.+")) {
							cpuInfo.implementer = value;
						} else if (lowerLine.matches("^cpu.*architecture.*:.+")) {
							cpuInfo.architecture = value;
						} else if (lowerLine.matches("^cpu.*variant.*:.+")) {
							cpuInfo.variant = value;
						} else if (lowerLine.matches("^cpu.*part.*:.+")) {
							cpuInfo.part = value;
						} else if (lowerLine.matches("^cpu.*revision.*:.+")) {
							cpuInfo.revision = value;
						} else if (lowerLine.matches("^serial.*:.+")) {
							cpuInfo.serial = value;
						}
					}
				}
			} catch (final Throwable t) {
				ErrorLog.logError(t);
			} finally {
				IoUtils.closeQuietly(reader);
			}
		}

		return cpuInfo;
	}

	public static String getPackageName(final Context ctx) {
		final ApplicationInfo ai = ctx.getApplicationInfo();

		if (ai == null) {
			return "unknown";
		} else {
			return ai.packageName;
		}
	}

	public static long readMemTotal() {
		// -1 means not found: the file is missing, no line matches, or parseLong throws before the
		// assignment.
		long ret = -1L;
		final File file = new File("/proc/meminfo");

		if (file.exists()) {
			BufferedReader reader = null;

			try {
				reader = new BufferedReader(new FileReader(file));

				while (true) {
					final String rawLine = reader.readLine();

					if (rawLine == null) {
						break;
					} else {
						final String line = rawLine.trim().toLowerCase();
						final Matcher memTotalMatcher = memTotalPattern.matcher(line);

						if (memTotalMatcher.matches()) {
							final String val = memTotalMatcher.group(1).trim();
							final String unit = memTotalMatcher.group(2).trim();

							if ((val.length() > 0) && (unit.length() > 0)) {
								// "MemTotal: 3891004 kB" gives 3891004 × 1024 = 3984388096 bytes,
								// and the loop stops at this first match.
								ret = Long.parseLong(val);

								if (unit.equals("kb")) {
									ret *= 1024L;
								} else if (unit.equals("mb")) {
									ret *= (1024L * 1024L);
								} else if (unit.equals("gb")) {
									ret *= (1024L * 1024L * 1024L);
								}

								break;
							}
						}
					}
				}
			} catch (final Throwable t) {
				ErrorLog.logError(t);
			} finally {
				IoUtils.closeQuietly(reader);
			}
		}

		return ret;
	}

	public static long getDataStorageBytes() {
		final StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
		// This is total capacity, not free space. getBlockSize returns an int that is widened to
		// long here, so a product such as 4096 × 6000000 = 24576000000 fits.
		final long blockSize = stat.getBlockSize();
		final long count = stat.getBlockCount();

		return count * blockSize;
	}

	public static boolean isExternalStorageMounted() {
		final String state = Environment.getExternalStorageState();

		// Only read-write mounts count; a read-only mount reports a different state and returns
		// false.
		return state.equals(Environment.MEDIA_MOUNTED);
	}

	public static long getExternalStorageBytes() {
		// Makes no mounted check of its own; isExternalStorageMounted is a separate call.
		final StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		final long blockSize = stat.getBlockSize();
		final long count = stat.getBlockCount();

		return (count * blockSize);
	}
}
