/*
 * Gathers device, network, storage, CPU and memory facts for the running app and reports them,
 * along with helpers for installing an APK from assets, placing calls and comparing versions.
 * Every method is static and reads through the application context from SnailApp. The
 * connectivity, notification and telephony services are looked up on first use and kept in static
 * fields. The reporting path runs through postMobile2, which takes CPU shares from the CpuInfo
 * built by infoInit, memory from ActivityManager, battery values from Const.Prefs and per-UID
 * traffic deltas kept in lastRxBytes and lastTxBytes, then passes a form-style body to
 * HttpUtil.post. infoInit has to run before getPidCpu or postMobile2, since both read cpuInfo.
 */
package com.snail.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.snail.SnailApp;
import com.snail.receiver.BatteryBroadcastReceiver;
import com.snail.statistic.register.EncryptUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Holds only static members; the public static fields are shared state that the reporting methods
 * read and overwrite between calls.
 */
public class SnailUtil {
	
	/**
	 * Filled only by openWifiGetMacAddress, possibly later from its background thread;
	 * getMacAddress neither reads nor sets it, because it uses a local of the same name.
	 */
	public static String macAddress = null;
	/**
	 * Zero means no baseline yet: postMobile2 then only records the current counters and does not
	 * post.
	 */
	public static long lastRxBytes = 0;//上次记录的进程接收字节数
	public static long lastTxBytes = 0;//上次记录的进程发送字节数
	/**
	 * Service handles are fetched on first use and reused; telephonyManager is shared by the phone
	 * number, IMEI, SIM serial, provider and LTE methods.
	 */
	private static ConnectivityManager connManager;
	private static NotificationManager noticeManager;
	private static TelephonyManager telephonyManager;
	public static int pid;//当前进程id
	public static int uid;//当前进程uid
	/**
	 * Created by infoInit; getPidCpu dereferences it without a null check.
	 */
	public static CpuInfo cpuInfo;//CPU信息
	/**
	 * Last CPU shares accepted by postMobile2; a reading outside the open range 0 to 100 leaves
	 * the previous value, so the report repeats it.
	 */
	public static float upCpu=0;
	public static float upAllcpu=0;
	
	/**
	 * Installs a GlobalExceptionHandler for every thread that has no handler of its own; url and
	 * projectName are passed to it as given.
	 */
	public static void setExceptionCatcher(String url,String projectName) {
		Thread.setDefaultUncaughtExceptionHandler(new GlobalExceptionHandler(url, projectName));
	}
	
	public static void showBattery(){
		// Each call registers a new receiver, so calling it twice gives two receivers; the battery
		// broadcast is sticky, so a receiver gets the current state right after registering.
		SnailApp.getContext().registerReceiver(new BatteryBroadcastReceiver(), new IntentFilter("android.intent.action.BATTERY_CHANGED"));   
	}
	
	/**
	 * Reads the int low byte first, as getIPAddress passes it from WifiInfo; for example
	 * 0x0101A8C0 gives 192.168.1.1.
	 */
	public static String intToIP(int ipAddress) {
		//低位字节在前
		StringBuilder sb=new StringBuilder();
		sb.append(ipAddress & 0xff).append(".");
		// The shift binds tighter than the mask, so each line shifts first and then keeps one
		// byte; on the top byte the mask also drops the sign bits that >> brings in.
		sb.append(ipAddress >> 8 & 0xff).append(".");
		sb.append(ipAddress >> 16 & 0xff).append(".");
		sb.append(ipAddress >> 24 & 0xff);
		return sb.toString();
	}
	
	// 判断SD卡是否已挂载
	public static boolean isMountedSDCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
	
	/**
	 * 创建目录
	 * 
	 */
	public static String getDirPath(String pathName) {
		// Builds the path under the external storage root and creates any missing parent folders;
		// the path is returned whether or not mkdirs succeeds.
		String path = Environment.getExternalStorageDirectory().getPath() + "/" + pathName;
		File fileFolder = new File(path);
		if (!fileFolder.exists()) {
			fileFolder.mkdirs();
		}

		return path;
	}
	
	public static NotificationManager getNoticeManager() {
		if (noticeManager == null) {
			noticeManager = (NotificationManager) SnailApp.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
		}
		return noticeManager;
	}
	
	//获取当前msdn
	public static String getPhoneNumber() {
		// Returns an empty string when the lookup or the call throws; otherwise the value passes
		// through unchanged, including null when no number is available.
		String number = "";
		try {
			if (null == telephonyManager) {
				telephonyManager = (TelephonyManager) SnailApp.getContext().getSystemService(Context.TELEPHONY_SERVICE);
			}
			number = telephonyManager.getLine1Number();
		} catch (Exception e) {
			
		}
		return number;
	}
	
	//获取当前IMEI
	public static String getIMEICode() {
		// Same lookup-and-fallback pattern as getPhoneNumber: empty on any exception, otherwise
		// whatever getDeviceId returns.
		String code = "";
		try {
			if (null == telephonyManager) {
				telephonyManager = (TelephonyManager) SnailApp.getContext().getSystemService(Context.TELEPHONY_SERVICE);
			}
			code = telephonyManager.getDeviceId();
		} catch (Exception e) {
			
		}
		return code;
	}
	
	//获取SIM卡序列号
	public static String getSimSerial() {
		// Same pattern again: empty on any exception, otherwise the SIM serial as reported, which
		// may be null.
		String simSerial = "";
		try {
			if (null == telephonyManager) {
				telephonyManager = (TelephonyManager) SnailApp.getContext().getSystemService(Context.TELEPHONY_SERVICE);
			}
			simSerial = telephonyManager.getSimSerialNumber();
		} catch (Exception e) {
			
		}
		return simSerial;
	}
	
	//依次尝试SIM卡序列号、手机号、IMEI、MAC地址生成设备标识，都不可用时返回"0"
	public static String getUUID() {
		
		// Each candidate must be non-empty and longer than 10 characters before
		// EncryptUtils.encode is applied; a shorter or absent value drops to the next source. For
		// example, with no SIM serial and no line number but a 15-digit IMEI, the result is the
		// encoded IMEI.
		String uuid = "0";
		
		String simSerial = getSimSerial();
		if (simSerial == "") {
			simSerial = "";
		} else {
			simSerial = getSimSerial();
		}
		
		
		if (!TextUtils.isEmpty(simSerial) && simSerial.length() > 10) {
			Log.d("TAG", "simserial is " + simSerial);
			uuid = EncryptUtils.encode(simSerial);
			Log.d("TAG", "encoded uuid is " + uuid);
		} else {
			
			String phoneNumber = getPhoneNumber();
			if (phoneNumber == "") {
				phoneNumber = "";
			} else {
				phoneNumber = getPhoneNumber();
			}
			
			Log.d("TAG", "phoneNumber is " + phoneNumber);
			
			if (!TextUtils.isEmpty(phoneNumber) && phoneNumber.length() > 10) {
				uuid = EncryptUtils.encode(phoneNumber);
				Log.d("TAG", "encoded uuid is " + uuid);
			} else {
				
				String imei = getIMEICode();
				if (imei == "") {
					imei = "";
				} else {
					imei = getIMEICode();
				}
				
				if (!TextUtils.isEmpty(imei) && imei.length() > 10) {
					Log.d("TAG", "imei is " + imei);
					uuid = EncryptUtils.encode(imei);
					Log.d("TAG", "encoded uuid is " + uuid);
				} else {
					String mac = getMacAddress();
					Log.d("TAG", "mac is " + mac);
					// A MAC in the usual colon form has 17 characters, so it passes the length
					// test whenever WifiInfo reports one.
					if (!TextUtils.isEmpty(mac) && mac.length() > 10) {
						uuid = EncryptUtils.encode(mac);
						Log.d("TAG", "encoded uuid is " + uuid);
					}
				}
				
			}
			
		}
		return uuid;
	}
	
	/**
	 * 获取设备当前运营商
	 * 
	 * @return 0=未知，1=联通，2=移动，3=电信
	 */
	public static String getProviderName() {
		// Starting empty lets a failed lookup fall through to "0". Only the first five digits are
		// compared; any other prefix, or a null or empty IMSI, gives "0".
		String IMSI = "";
		try {
			if (null == telephonyManager) {
				telephonyManager = (TelephonyManager) SnailApp.getContext().getSystemService(Context.TELEPHONY_SERVICE);
			}
			IMSI = telephonyManager.getSubscriberId();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if (!TextUtils.isEmpty(IMSI)) {
			if (IMSI.startsWith("46000") || IMSI.startsWith("46002")) {
				return "2";
			} else if (IMSI.startsWith("46001")) {
				return "1";
			} else if (IMSI.startsWith("46003")) {
				return "3";
			}
		}
		return "0";
	}
	
	public static boolean isPhoneNumberValid(String phoneNumber) {
		// The pattern is compiled on every call. It accepts 11 digits starting 13, 15 or 18, or a
		// number starting with 0 plus two more digits and then 8 digits, or 0 plus three more
		// digits and then 7 or 8 digits. The number part may follow a hyphen, and a hyphen with 1
		// to 4 digits may end it; for example 010-12345678 matches. A null argument makes matcher
		// throw.
		Pattern p = Pattern.compile("((^(13|15|18)[0-9]{9}$)|(^0[1,2]{1}\\d{1}-?\\d{8}$)|(^0[3-9]{1}\\d{2}-?\\d{7,8}$)|(^0[1,2]{1}\\d{1}-?\\d{8}-(\\d{1,4})$)|(^0[3-9]{1}\\d{2}-?\\d{7,8}-(\\d{1,4})$))");
		Matcher m = p.matcher(phoneNumber);
		return m.matches();
	}
	
	public static int getHeight(Context context) {
		// The context must be an Activity or the cast throws ClassCastException; the size is read
		// from the default display.
		return ((Activity) context).getWindowManager().getDefaultDisplay().getHeight();
	}
	
	public static int getWidth(Context context) {
		return ((Activity) context).getWindowManager().getDefaultDisplay().getWidth();
	}
	
	// 获取当前SDK版本号
	public static String getsdkVersion() {
		// Returns Const.sdkVersion as stored; nothing is read from the device.
		return Const.sdkVersion;
	}
	
	// 获取当前SD卡剩余容量
	public static long getRestSDCardSpace() {
		// -1 means the size could not be read; otherwise it is the number of bytes this app can
		// use on external storage.
		long usable = -1;
		
		try {
			File sdcard = new File(Environment.getExternalStorageDirectory().getPath());
			usable = sdcard.getUsableSpace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return usable;
	}
	
	// 获取当前SD卡总容量
	
	public static long getTotalSDCardSpace() {
		
		long total = -1;
		
		try {
			
			File sdcard = new File(Environment.getExternalStorageDirectory().getPath());
			total = sdcard.getTotalSpace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return total;
	}
	
	//获取应用详细信息
	
	public static String getAppPackage() {
		return SnailApp.getContext().getPackageName();
	}
	
	/**
	 * Never returns null: an empty or null package list yields an empty list, and both branches
	 * return the same list object.
	 */
	public static List<String> getAppPackageList() {
		List<String> packageList = new ArrayList<String>();
		PackageManager manager = SnailApp.getContext().getPackageManager();
		List<PackageInfo> packageInfo = manager.getInstalledPackages(0);
		
		if (null != packageInfo && packageInfo.size() > 0) {
			for (PackageInfo packageItem : packageInfo) {
				packageList.add(packageItem.packageName);
			}
			return packageList;
		} else {
			return packageList;
		}
	}
	
	//获取应用版本
	
	public static String getAppVersion() {
		String versionName = "";
		try {
			
			// Empty string if the lookup throws; versionName can itself be null when the manifest
			// sets none.
			versionName = SnailApp.getContext().getPackageManager().getPackageInfo(SnailApp.getContext().getPackageName(), 0).versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionName;
	}
	
	// 判断是否联网
	public static boolean isNetworkAvailable() {
		// True only when an active network exists and is both available and connected; any
		// exception gives false.
		boolean isNetAvail = false;
		try {
			
			if (null == connManager) {
				connManager = (ConnectivityManager) SnailApp.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
			}
			NetworkInfo netInfo = connManager.getActiveNetworkInfo();
			if (null != netInfo && netInfo.isAvailable() && netInfo.isConnected()) {
				isNetAvail = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return isNetAvail;
	}
	
	//判断网络连接类型：1=WIFI，0=移动网络，-1=其他或无连接
	
	public static int getNetWorkType(Context context) {
		// Other active types, such as ethernet, leave -1, as do a null service or no active
		// network.
		int networkType = -1;
		try {
			ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (null != conn) {
				NetworkInfo netInfo = conn.getActiveNetworkInfo();
				if (null != netInfo) {
					if (netInfo.getType() == ConnectivityManager.TYPE_WIFI) {
						return 1;
					} else if (netInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
						return 0;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return networkType;
	}
	
	public static int getResId(String name, String defType) {
		// Returns 0 when this app's package has no resource of that name and type.
		return SnailApp.getContext().getResources().getIdentifier(name, defType, SnailApp.getContext().getPackageName());
	}
	
	/**
	 * path selects the volume: 0 is external storage, 1 the data partition, 2 a fixed secondary
	 * card path. Any other value leaves sitePath null, so StatFs fails and null is returned. The
	 * result is in whole megabytes; for example, 4096-byte blocks times 1,000,000 blocks gives
	 * 3906.
	 */
	public static String getAllMemorySize(int path) {
		String spaceMemory = null;
		try {
			String sitePath = null;
			switch (path) {
			case 0:
				sitePath = Environment.getExternalStorageDirectory().getPath();
				break;
			case 1:
				sitePath = Environment.getDataDirectory().getPath();
				break;
			case 2:
				sitePath = "/storage/sdcard1";
				break;
			
			default:
				break;
			}
			
			StatFs sf = new StatFs(sitePath);

			long blockSize = sf.getBlockSize();
			long allBlocks = sf.getBlockCount();// 获取SDCard上BLOCK总数

			// Multiplying before dividing keeps the fractional megabyte until the final division;
			// the product is taken in long arithmetic.
			long size = blockSize * allBlocks / 1024 / 1024;

			spaceMemory = String.valueOf(size);

		} catch (Exception e) {
			Log.e("TAG", "getAllMemorySize is Error " + e);
		}
		return spaceMemory;
	}
	
	/**
	 * Same path selection and megabyte truncation as getAllMemorySize, but counts only the blocks
	 * available to this app.
	 */
	public static String getAvailableMemory(int path) {
		String spaceMemory = null;
		try {
			String sitePath = null;
			switch (path) {
			case 0:
				sitePath = Environment.getExternalStorageDirectory().getPath();
				break;
			case 1:
				sitePath = Environment.getDataDirectory().getPath();
				break;
			case 2:
				sitePath = "/storage/sdcard1";
				break;
			default:
				break;
			}
			
			StatFs sf = new StatFs(sitePath);
			long blockSize = sf.getBlockSize();
			long blocks = sf.getAvailableBlocks();

			long size = blockSize * blocks / 1024 / 1024;
			spaceMemory = String.valueOf(size);

		} catch (Exception e) {
			Log.e("TAG", "getAvailableMemory is Error " + e);
		}
		return spaceMemory;
	}
	

	/**
	 * Returns system-wide available RAM in kilobytes, truncated; for example, availMem of
	 * 1,572,864,000 bytes gives 1,536,000.
	 */
	public static long getFreeMemorySize(ActivityManager am) {

		// 搞到MemoryInfo对象
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();

		am.getMemoryInfo(mi);// 获取剩余内存

		Log.d("TAG", "FreeMemory Size is " + mi.availMem / 1024 + "KB");
		return (mi.availMem / 1024);
	}
	
	/**
	 * 安装app
	 */
	public static void installApp(final Activity act, final String fileName) {
		// The copy runs on a new thread so asset and file I/O stay off the caller's thread; the
		// toast is posted back through runOnUiThread.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				AssetManager assetManager = act.getAssets();
				InputStream inputStream = null;
				FileOutputStream fosfrom = null;
				File file = null;
				
				try {
					if (!isMountedSDCard()) {
						act.runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								Toast.makeText(act, "请插入SD卡", Toast.LENGTH_SHORT).show();
							}
						});
						return;
					}
					inputStream = assetManager.open(fileName);
					String path = getDirPath("Download");
					// Collapses a doubled slash, for example when fileName itself begins with one.
					path = (path + "/" + fileName).replace("//", "/");
					file = new File(path);
					String sourMD5 = "";
					
					// A new file is filled straight away; an existing one is kept only if its MD5
					// equals the asset's.
					if ((!file.exists())) {
						file.createNewFile();
						fosfrom = new FileOutputStream(file);
						
					} else {
						String fileMD5 = MD5Helper.getFileMD5(file);
						// Hashing reads the asset stream to its end, so the asset is opened again
						// before it is copied.
						sourMD5 = MD5Helper.getInputStreamMD5(inputStream);
						if (!fileMD5.equals(sourMD5)) {
							inputStream = assetManager.open(fileName);
							file.delete();
							file.createNewFile();
							fosfrom = new FileOutputStream(file);
						} else {
							// A matching file is reused: fosfrom stays null, so the copy loop
							// below is skipped and the install still starts.
							inputStream = null;
						}
						
						Log.d("TAG", "file md5 is " + fileMD5);
						Log.d("TAG", "sour md5 is " + sourMD5);
					}
					
					// 文件已存在且MD5一致时无需复制
					if (fosfrom != null) {
						// Copies in 1 KB chunks until read returns -1, writing only the bytes
						// actually read.
						byte[] b = new byte[1024];
						int len = 0;
						
						while ((len = inputStream.read(b)) != -1) {
							fosfrom.write(b, 0, len);
						}
						fosfrom.flush();
					}
					
				} catch (Exception e) {
					LogUtil.e("TAG", e.getMessage(), e);
					// A copy cut short is not offered to the installer, and is copied again next time.
					if (file != null) {
						file.delete();
					}
				} finally {
					if (inputStream != null) {
						try {
							inputStream.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (fosfrom != null) {
						try {
							fosfrom.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				
				// Reached after a copy and also when an up-to-date file already existed. A failed
				// copy deleted the file, and the no-SD-card return never gets here, so neither
				// starts an install. The package-archive MIME type sends the view intent to the
				// system installer, and FLAG_ACTIVITY_NEW_TASK lets it start from this background
				// thread.
				if ((file != null) && (file.exists())) {
					Uri uri = Uri.fromFile(file);
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setDataAndType(uri, "application/vnd.android.package-archive");
					act.startActivity(intent);
				}
			}
		})
		.start();
	}
	
	
	/**
	 * Returns the Wi-Fi MAC as WifiInfo reports it, or an empty string if the lookup throws.
	 */
	public static String getMacAddress() {
		
		String macAddress = "";
		try {
			//获取wifi服务
			WifiManager wifiManager = (WifiManager) SnailApp.getContext().getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			
			if (null != wifiInfo) {
				macAddress = wifiInfo.getMacAddress();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return macAddress;
	}
	
	public static String getIPAddress() {
		String address = "";
		try {
			// 获取wifi服务
			WifiManager wifiManager = (WifiManager) SnailApp.getContext().getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			if (null != wifiInfo) {
				// getIpAddress gives 0 when Wi-Fi has no address, which intToIP turns into
				// 0.0.0.0.
				address = intToIP(wifiInfo.getIpAddress());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return address;
	}
	
	/**
	 * Stores the MAC in the static field. If none is reported and Wi-Fi is off, a background
	 * thread turns Wi-Fi on, polls until a MAC appears, logs it and turns Wi-Fi off again. The
	 * method returns before that, so macAddress may be set later. If Wi-Fi is already on but no
	 * MAC is reported, nothing more happens.
	 */
	public static void openWifiGetMacAddress() {
		final WifiManager wifi = (WifiManager) SnailApp.getContext().getSystemService(Context.WIFI_SERVICE);
		if (null != wifi) {
			
			macAddress = wifi.getConnectionInfo().getMacAddress();
			if (null == macAddress) {
				if (!wifi.isWifiEnabled()) {
					new Thread() {
						public void run() {
							wifi.setWifiEnabled(true);
							// The loop has no limit: it ends only when a non-null MAC is read,
							// checking every 500 ms.
							while (true) {
								macAddress = wifi.getConnectionInfo().getMacAddress();
								
								if (null != macAddress) {
									break;
								}
								try {
									Thread.sleep(500);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
							
							Log.d("TAG", "My MAC IS " + macAddress);
							wifi.setWifiEnabled(false);
						}
					}
					.start();
				}
			}
			
		}
	}
	
	public static long getRunningAppProcessInfo(ActivityManager am) {
		// Only this process's pid is passed in, so index 0 is its entry; total PSS is in
		// kilobytes.
		android.os.Debug.MemoryInfo[] memInfo = am.getProcessMemoryInfo(new int[] { android.os.Process.myPid() });
		int memory = memInfo[0].getTotalPss();
		Log.d("TAG", "memory Size is " + memory + "KB");
		return memory;
	}
	
	// 获取CPU核数
	
	public static int getNumCores() {
		// Starting at 1 means a failed listing, including a null array from listFiles, still
		// reports one core.
		int cpu = 1;
		try {
			// Private Class to display only CPU devices in the directory listing
			class CpuFilter implements FileFilter {
				@Override
				public boolean accept(File pathname) {
					// Check if filename is "cpu", followed by a single digit
					// number
					if (Pattern.matches("cpu[0-9]", pathname.getName())) {
						return true;
					}
					return false;
				}
			}
			
			// Enumerate all devices matching the filter
			File dir = new File("/sys/devices/system/cpu/");
			File[] files = dir.listFiles(new CpuFilter());
			Log.d("TAG", "CPU\u3000is " + files.length + "核");
			cpu = files.length;
			
		} catch (Exception e) {
			
		}
		return cpu;
	}
	
	// 获取CPU最大频率（单位KHZ）
	// "/system/bin/cat" 命令行
	
	// "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq" 存储最大频率的文件的路径
	
	public static String getMaxCpuFreq() {
		String result = "";
		ProcessBuilder cmd;
		try {
			// Runs cat as a child process and reads its output in 24-byte chunks; trim removes the
			// trailing newline. An IOException gives N/A.
			String[] args = { "/system/bin/cat", "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq" };
			cmd = new ProcessBuilder(args);
			Process process = cmd.start();
			InputStream in = process.getInputStream();
			byte[] re = new byte[24];
			while (in.read(re) != -1) {
				result = result + new String(re);
			}
			in.close();
		} catch (IOException ex) {
			ex.printStackTrace();
			result = "N/A";
		}
		return result.trim();
	}
	
	// 获取CPU最小频率（单位KHZ）
	public static String getMinCpuFreq() {
		String result = "";
		ProcessBuilder cmd;
		try {
			// Same as getMaxCpuFreq, for cpu0's minimum-frequency file.
			String[] args = { "/system/bin/cat", "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_min_freq" };
			cmd = new ProcessBuilder(args);
			Process process = cmd.start();
			InputStream in = process.getInputStream();
			byte[] re = new byte[24];
			while (in.read(re) != -1) {
				result = result + new String(re);
			}
			in.close();
		} catch (IOException ex) {
			ex.printStackTrace();
			result = "N/A";
		}
		return result.trim();
	}
	
	// 实时获取CPU当前频率（单位KHZ）
	public static String getCurCpuFreq() {
		String result = "N/A";
		FileReader fr = null;
		BufferedReader br = null;
		try {
			// Reads cpu0's current scaling frequency straight from sysfs. N/A remains if the file
			// cannot be opened or read. An empty file makes readLine return null, and the
			// NullPointerException from trim propagates to the caller.
			fr = new FileReader("/sys/devices/system/cpu/cpu0/cpufreq/scaling_cur_freq");
			br = new BufferedReader(fr);
			String text = br.readLine();
			result = text.trim();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				// Closing the BufferedReader also closes the FileReader it wraps.
				if (br != null) {
					br.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return result;
	}
	
	// 获取CPU名字
	public static String getCpuName() {
		FileReader fr = null;
		BufferedReader br = null;
		try {
			String[] cpuInfo;
			fr = new FileReader("/proc/cpuinfo");
			br = new BufferedReader(fr);
			// Uses only the first line: for a line such as "Processor : X", splitting at the colon
			// and the spaces after it yields X. Null is returned only after an I/O failure.
			String text = br.readLine();
			cpuInfo = text.split(":\\s+", 2);
			return cpuInfo[1];
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (br != null) {
					br.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	public static String[] getPidCpu() {
		//返回PID对于进程所占用CPU的百分比
		String[] cpu=new String[2];
		// Element 0 is this process's share and element 1 the overall share, both as strings from
		// CpuInfo; an empty list leaves both elements null.
		ArrayList<String> cpuRatio=cpuInfo.getCpuRatioInfo();
		if(cpuRatio.isEmpty()==false){
			Log.d("TAG", "占用CPU:"+cpuRatio.get(0)+"%,总体CPU:"+cpuRatio.get(1)+"%");
			cpu[0]=cpuRatio.get(0);
			cpu[1]=cpuRatio.get(1);
		}
		return cpu;
	}
	
	public static void infoInit(){
		// Captures this process's pid and uid and builds the CpuInfo that getPidCpu samples.
		pid=android.os.Process.myPid();
		uid=android.os.Process.myUid();
		cpuInfo=new CpuInfo(pid, Integer.toString(uid));
		
	}
	
	public static void postMobile2(ActivityManager am,String Url,String projectName,String fps,HttpUtil.HttpCallbackListener listener){
		try {
			// The body is act=add followed by mac, projectName, cpu, cpuAll, memory, memoryFree,
			// fps, temperature, electricity, fluxUp, fluxDown and time, joined with &. Any
			// exception, including one from getPidCpu before infoInit, is caught and printed, and
			// nothing is sent.
			StringBuilder sb=new StringBuilder();
			sb.append("act=add&");
			String mac="mac="+SnailUtil.getMacAddress()+"&";
			sb.append(mac);//mac地址
			projectName="projectName="+projectName+"&";
			sb.append(projectName);//项目名称
			float cpu=0f;
			float allCpu=0f;
			
			String[] cpuRatio=SnailUtil.getPidCpu();//获取CPU占比值
			// A null share skips parsing and leaves both values at 0, so upCpu and upAllcpu keep
			// their last values.
			if(!"".equals(cpuRatio[0])&&(cpuRatio[0]!=null)){
				 cpu=Float.parseFloat(cpuRatio[0]);
				 allCpu=Float.parseFloat(cpuRatio[1]);
				}
			
			// For example, a reading of 12.5 replaces upCpu, while 0 or 100 leave it as it was.
			if(cpu>0&&cpu<100){//cpu值合法性判断
				upCpu=cpu;
			}
			if(allCpu>0&&allCpu<100){
				upAllcpu=allCpu;
			}
			 
			String cpuParam="cpu="+upCpu+"&";
			sb.append(cpuParam);
			String cpuAllParam="cpuAll="+upAllcpu+"&";
			sb.append(cpuAllParam);//cpu占用率
			long memory=getRunningAppProcessInfo(am);//获取运行时应用占用内存
			String memoryParam="memory="+memory+"&";//运行内存大小
			sb.append(memoryParam);
			long freeMemory=getFreeMemorySize(am);//获取剩余内存大小
			String freeMemoryParam="memoryFree="+freeMemory+"&";
			sb.append(freeMemoryParam);
			fps="fps="+fps+"&";
			sb.append(fps);//fps帧率数据
			String temperature="temperature="+Const.Prefs.battery+"&";//温度
			sb.append(temperature);
			String electricity="electricity="+Const.Prefs.curPower+"&";//电量
			sb.append(electricity);
			
			int uid=android.os.Process.myUid();
			
			long rxCurrent=TrafficStats.getUidRxBytes(uid);//当前Uid接收字节数
			long txCurrent=TrafficStats.getUidTxBytes(uid);//当前Uid发送字节数
			
			long uploaded=0,downloaded=0;
			// Traffic is the difference since the previous call; for example, tx of 1500 now
			// against 1000 last time gives fluxUp=500. On the first call both stay 0.
			if(lastRxBytes!=0){//计算此时间内的流量
				uploaded=txCurrent-lastTxBytes;//上传流量
				downloaded=rxCurrent-lastRxBytes;//下载流量
				Log.d("TAG", "上传的流量 == "+uploaded);
				Log.d("TAG", "下载的流量 == "+downloaded);
				
			}
			
			String up="fluxUp="+uploaded+"&";
			sb.append(up);//流量
			
			String down="fluxDown="+downloaded+"&";
			sb.append(down);//流量
			
			SimpleDateFormat formatter=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
			String nowTime="time="+formatter.format(new Date());
			sb.append(nowTime);
			
			Log.d("TAG", "postMobile sb is "+sb.toString());
			// The first call only records the baseline, so every sample that is posted covers a
			// real interval between two calls.
			if(lastRxBytes!=0){
				HttpUtil.post(Url, sb.toString(),listener);
			}
			lastRxBytes=rxCurrent;//记录上次流量
			lastTxBytes=txCurrent;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 版本比较 version2大返回true
	 * 
	 */
	
	public static boolean isBigVersion(String version1, String version2) {
		boolean isBig = false;
		try {
			// Compares dot-separated parts numerically from the left and stops at the first
			// difference. For example, 1.2.3 against 1.3.0 is true at the second part, and 1.10
			// against 1.9 is false. Equal versions, different part counts such as 1.2 against
			// 1.2.1, and non-numeric parts all give false.
			String[] versiction1Strs = version1.split("\\.");
			String[] versiction2Strs = version2.split("\\.");
			if (versiction1Strs.length == versiction2Strs.length) {
				for (int i = 0; i < versiction2Strs.length; i++) {
					if (Integer.valueOf(versiction1Strs[i]) < Integer.valueOf(versiction2Strs[i])) {
						isBig = true;
						break;
					} else if (Integer.valueOf(versiction1Strs[i]) > Integer.valueOf(versiction2Strs[i])) {
						break;
					}
				}
			}
		} catch (Exception e) {
		}
		
		return isBig;
	}
	
	public static boolean isInstalled(String pkgName) {
		
		// Checks membership in the full installed-package list; a null or empty name gives false.
		if (!TextUtils.isEmpty(pkgName)) {
			List<String> pkgList = getAppPackageList();
			if (!pkgList.contains(pkgName)) {
				return false;
			} else {
				return true;
			}
		} else {
			return false;
		}
	}
	
	/**
	 * @param pkgName
	 * @param version
	 *            预备安装应用的版本号
	 * @return 是否安装,true表示已安装，并且没有小于version。
	 */
	public static boolean isInstalled(String pkgName, String version) {
		boolean returnFlag = false;
		// True only when the package is installed and its versionName equals version or is newer
		// by isBigVersion. For example, asking for 2.0 with 2.1 installed gives true, and with 1.9
		// installed gives false; a failed lookup gives false.
		if (!TextUtils.isEmpty(pkgName) && !TextUtils.isEmpty(version)) {
			List<String> pkgList = getAppPackageList();
			if (!pkgList.contains(pkgName)) {
				return false;
			} else {
				try {
					PackageInfo packageInfo = SnailApp.getContext().getPackageManager().getPackageInfo(pkgName, 0);
					String installedVersion = packageInfo.versionName;
					LogUtil.d("TAG", "installedVersion is " + installedVersion);
					if (version.equals(installedVersion) || isBigVersion(version, installedVersion)) {
						returnFlag = true;
					} else {
						return returnFlag;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return returnFlag;
	}
	
	/**
	 * 判断当前网络是否为4G(LTE)
	 * 
	 */
	public static boolean isFourG() {
		try {
			if (null == telephonyManager) {
				telephonyManager = (TelephonyManager) SnailApp.getContext().getSystemService(Context.TELEPHONY_SERVICE);
			}
			// Reads the current mobile data network type only; Wi-Fi use does not change it.
			return telephonyManager.getNetworkType() == TelephonyManager.NETWORK_TYPE_LTE;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	public static void ActionCall(Activity act, String phoneNumber) {
		try {
			// Dials straight away with ACTION_CALL. A refused start, such as one without the
			// CALL_PHONE permission, is caught and logged with the number.
			Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNumber));
			act.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
			Log.d("TAG", "拔打号码错误 " + phoneNumber);
		}
	}

	/**
	 * 获取当前正在运行的已安装应用包名列表
	 * 
	 */

	public static List<String> getRunningNowPackages(ActivityManager am) {
		List<String> pkgList = new ArrayList<String>();
		
		Context context = SnailApp.getContext();
		PackageManager pm = context.getPackageManager();
		// Installed apps are sorted by display name first, so the result follows that order and
		// lists each app at most once.
		List<ApplicationInfo> appInfoList = pm.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
		
		Collections.sort(appInfoList, new ApplicationInfo.DisplayNameComparator(pm));
		
		Map<String, ActivityManager.RunningAppProcessInfo> runningMap = new HashMap<String, ActivityManager.RunningAppProcessInfo>();
		
		List<ActivityManager.RunningAppProcessInfo> runningList = am.getRunningAppProcesses();
		for (ActivityManager.RunningAppProcessInfo appProcess : runningList) {
			// Every package of every running process becomes a key; a package shared by several
			// processes keeps the last process, and only the keys are used below.
			for (String pkg : appProcess.pkgList) {
				runningMap.put(pkg, appProcess);
			}
		}
		for (ApplicationInfo appInfo : appInfoList) {
			if (runningMap.containsKey(appInfo.packageName)) {
				pkgList.add(appInfo.packageName);
			}
		}
		
		return pkgList;
		
	}

}
