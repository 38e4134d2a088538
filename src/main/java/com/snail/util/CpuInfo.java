package com.snail.util;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;

/**
 * CPU use of one process and of the whole device, from /proc, over the time since the last call
 * (since start-up on the first call).
 */
public class CpuInfo {

	private int pid;
	private long lastProcess = 0;
	private long lastTotal = 0;
	private long lastIdle = 0;

	public CpuInfo(int pid, String uid) {
		this.pid = pid;
	}

	/**
	 * [process %, total %] as strings, or an empty list when /proc cannot be read.
	 */
	public ArrayList<String> getCpuRatioInfo() {
		ArrayList<String> ratio = new ArrayList<String>();
		try {
			// utime and stime are fields 14 and 15 of /proc/<pid>/stat; the name before ") " may hold spaces
			String stat = readLine("/proc/" + pid + "/stat");
			// Cutting after ") " makes fields[0] the state (field 3), so field 14 lands in
			// fields[11].
			String[] fields = stat.substring(stat.lastIndexOf(')') + 2).split("\\s+");
			long process = Long.parseLong(fields[11]) + Long.parseLong(fields[12]);
			// the "cpu" line of /proc/stat: user nice system idle iowait irq softirq ...
			String[] cpu = readLine("/proc/stat").split("\\s+");
			long total = 0;
			// Starts at 1 to skip the "cpu" label; every later column adds to the total.
			for (int i = 1; i < cpu.length; i++) {
				total += Long.parseLong(cpu[i]);
			}
			// cpu[4] is the idle column, the fourth number after the label.
			long idle = Long.parseLong(cpu[4]);
			long dTotal = total - lastTotal;
			// On the first call the last values are 0, so the ratios cover the time since boot.
			// Two calls within one tick give dTotal 0 and an empty list.
			if (dTotal > 0) {
				ratio.add(String.valueOf((process - lastProcess) * 100f / dTotal));
				// dTotal 200 with idle up 150 gives (200 - 150) * 100 / 200 = 25%.
				ratio.add(String.valueOf((dTotal - (idle - lastIdle)) * 100f / dTotal));
			}
			lastProcess = process;
			lastTotal = total;
			lastIdle = idle;
		} catch (Exception e) {
			LogUtil.d("TAG", "getCpuRatioInfo error " + e);
		}
		return ratio;
	}

	private static String readLine(String path) throws Exception {
		BufferedReader br = new BufferedReader(new FileReader(path));
		try {
			return br.readLine();
		} finally {
			br.close();
		}
	}
}
