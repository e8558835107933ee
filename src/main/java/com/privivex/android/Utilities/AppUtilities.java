/*
 * Static helpers used across the app: error-level logging behind a constant flag, dp/px
 * conversion, device checks, date parsing and formatting, an alert sound with vibration, storage
 * and RAM figures, and a feedback email. sendFeedbackMail pulls the storage, RAM and power-saver
 * helpers into its debug block, and formatSize turns their byte counts into text. getCalender
 * relies on getDateFormat to pick a layout that can read the given string, then parses the string
 * again with that layout.
 */
package com.privivex.android.Utilities;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.ActivityManager.MemoryInfo;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.PowerManager;
import android.os.StatFs;
import android.os.Vibrator;
import android.util.Log;
import android.widget.Toast;

import com.privivex.android.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Class convert dp to px and other Utilities
 *
 */
public class AppUtilities
{
	private static final String ERROR = "Error";

	/**
	 * Writes at error level, and only when AppConstant.showLogs is true; otherwise the message is
	 * dropped.
	 */
	public static void showLogs(String tag, String message)
	{
		if (AppConstant.showLogs)
			Log.e(tag, message);
	}

	/**
	 * Method to convert px to dp
	 *
	 * @param context
	 * @param px
	 * @return
	 */
	public static int dpFromPx(Context context, final int px)
	{
		// The cast truncates: with density 2.75, 100 px is 36.36, returned as 36 dp.
		return (int) (px / context.getResources().getDisplayMetrics().density);
	}

	/**
	 * Method to convert dp to px
	 *
	 * @param context
	 * @param dp
	 * @return
	 */
	public static int pxFromDp(Context context, final int dp)
	{
		// Truncates too: 10 dp at density 2.75 is 27.5, returned as 27 px.
		return (int) (dp * context.getResources().getDisplayMetrics().density);
	}

	/**
	 * Method to check whether device camera is available or not.
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isCameraAvailable(Context context)
	{
		// if device support camera?
		if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA))
		{
			return true;
		} else
		{
			return false;
		}
	}

	/**
	 * Method to check whether device is connected to any network or not.
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isConnectionAvailable(Context context)
	{
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
		// A null NetworkInfo means there is no active network; a network that is still connecting
		// counts as available.
		if (netInfo != null && netInfo.isConnectedOrConnecting())
		{
			return true;
		}
		return false;
	}

	public static void sendFeedbackMail(final Context context,String connectedDeviceList,String powerPercent)
	{
		try
		{
			final Intent emailIntent = new Intent(Intent.ACTION_SEND);
			// The message/rfc822 type limits the chooser to apps that handle email.
			emailIntent.setType("message/rfc822");
			// The body is the prompt text followed by a debug block. getPackageInfo can throw
			// NameNotFoundException, which lands in the catch and shows the error toast, as does
			// any other failure while the intent is built or launched.
			String message = "Your suggestions are valueable to us.\nWrite down the points you want to see/improve in the application.\n\n\n\n\n\n\n\n\n\n\n\n"
					+ "=====DEBUG INFO===== \n"
					+ "Build : "
					+ Build.VERSION.SDK_INT
					+ "\n"
					+ "App Version :"
					+ context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName
					+ "\n"
					+ "Locale : "
					+ context.getResources().getConfiguration().locale
					+ "\n"
					+ "Language : "
					+ Locale.getDefault().getDisplayLanguage()
					+ "\n"
					+ "Device : "
					+ Build.DEVICE
					+ "\n"
					+ "Build ID : "
					+ Build.ID
					+ "\n"
					+ "Model : "
					+ Build.MODEL
					+ "\n"
					+ "Brand :"
					+ Build.MANUFACTURER
					+ "\n"
					+ "SDK :"
					+ Build.VERSION.CODENAME
					+ "\n"
					+ "RELEASE :"
					+ Build.VERSION.RELEASE
					+ "\n"
					+ "INCREMENTAL :"
					+ Build.VERSION.INCREMENTAL
					+ "\n"
					+ "Internal Storage : " + formatSize(getAvailableInternalMemorySize()) + "/" + formatSize(getTotalInternalMemorySize())
					+ "\n"
					+ "Memory Size : " + formatSize(getRAMSize(context))
					+ "\n"
					+ "Power Percent : " + powerPercent
					+ "\n"
					+ "Power Saver Mode : " + powerSaverMode(context) // power save mode
					+ "\n"
					 + connectedDeviceList;

			
			
			// AppConstant.useHardCodded picks the fixed recipient over the one in string
			// resources.
			if(AppConstant.useHardCodded)
			{
				emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{ "feedback@mail.example"});
			}else
			{
				emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{ context.getString(R.string.feedback_email_id) });
			}


			emailIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.feedback_email_subject));
			emailIntent.putExtra(Intent.EXTRA_TEXT, message);

			context.startActivity(Intent.createChooser(emailIntent, "Send mail..."));

		} catch (Exception e)
		{
			Toast.makeText(context, " " + context.getString(R.string.email_send_error), Toast.LENGTH_SHORT).show();
			return;
		}

	}


	/**
	 * Returns the parsed date in a Calendar of the default zone. Returns null when no layout in
	 * getDateFormat can read the string, and also when the string is null.
	 */
	@SuppressLint("SimpleDateFormat")
	public static Calendar getCalender(String date)
	{
		try
		{
			Calendar calendar = Calendar.getInstance();
			SimpleDateFormat simpleDateFormat = AppUtilities.getDateFormat(date);

			// If every layout failed, getDateFormat returns the last one it tried, so this parse
			// throws and the method returns null.
			Date parsedDate = simpleDateFormat.parse(date);
			calendar.setTime(parsedDate);
			showLogs("TicketCheck","---getCalender---getCalender|" + parsedDate+"---date|"+date);

			return calendar;

		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Tries three layouts in order, each with an English locale and the UTC zone, and returns the
	 * first one that parses the string. Text in "yyyy-MM-dd HH:mm:ss" form stops at the first
	 * layout, while text with a day name and a zone falls through to a later one. If none fits,
	 * the last layout is returned, never null.
	 */
	@SuppressLint("SimpleDateFormat")
	public static SimpleDateFormat getDateFormat(String date)
	{
		SimpleDateFormat simpleDateFormat = null;
		String formatStrings[] = {"yyyy-MM-dd HH:mm:ss", "EEE MMM dd HH:mm:ss zzzz yyyy", "EEE MMM dd HH:mm:ss Z yyyy"};

		for (String formatString : formatStrings) {
			try {
				showLogs("AppUtilities", "--getDateFormat-----formatString|" + formatString);
				simpleDateFormat = new SimpleDateFormat(formatString, Locale.ENGLISH);
				simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

				showLogs("AppUtilities", "------simpleDateFormat.getTimeZone()|" + simpleDateFormat.getTimeZone().getID() + "------TimeZone.getDefault()|" + TimeZone.getDefault().getID());

				// A layout that does not read the date throws here, and the next one is tried.
				simpleDateFormat.parse(date);
				// Stops at the first layout that parsed, leaving simpleDateFormat pointing at it.
				break;

			} catch (Exception error) {
				showLogs("AppUtilities", "--getDateFormat-----error|" + error);
			}
		}
		return simpleDateFormat;
	}

	/**
	 * Reads only the yyyy-MM-dd HH:mm:ss layout, taken as UTC; returns null when parsing fails.
	 */
	public static Date getDateFromString(String date)
	{
		Date parsedDate = null;
		SimpleDateFormat simpleDateFormat;
		try
		{
			simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
			simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
			parsedDate = simpleDateFormat.parse(date);
			showLogs("AppUtilities","-----getDateFromString--parsedDate|"+parsedDate);

			return parsedDate;

		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return parsedDate;
	}

	public static String getStringFromFullDate(Date date)
	{
		// Uses the default locale and zone: day, full month name and year, then 12-hour time with
		// AM/PM.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd MMMM yyyy, hh:mm a");

		return simpleDateFormat.format(date);
	}

	public static String getStringFromNormalDate(Date date)
	{
		// Formats only the date part, in the default zone.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");

		return simpleDateFormat.format(date);
	}

	/**
	 * Both formatters keep the default zone, because the setTimeZone call sets the same zone ID
	 * back. The round trip therefore returns the current instant with milliseconds cut off, or
	 * null if parsing fails.
	 */
	@SuppressLint("SimpleDateFormat")
	public static Calendar getCurrentTimeInUTC()
	{
		try
		{
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MMM-dd HH:mm:ss", Locale.ENGLISH);
			showLogs("AppUtilities","---------Time Zone|"+formatter.getTimeZone());
			formatter.setTimeZone(TimeZone.getTimeZone(formatter.getTimeZone().getID()));

			String dateInString = formatter.format(new Date());
			SimpleDateFormat formatter2 = new SimpleDateFormat("yyyy-MMM-dd HH:mm:ss", Locale.ENGLISH);
			Date date = formatter2.parse(dateInString);

			Calendar calendar = Calendar.getInstance();
			calendar.setTime(date);
			return calendar;

		} catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Plays the named asset file once and vibrates for one second. When AppConstant.isTestRun is
	 * set, the player is released without playing. Any failure, such as a missing asset, is
	 * printed and the player is released.
	 */
	public static void ringAndVibrate(Context context, String fileName)
	{
		MediaPlayer mPlayer = null;
		try
		{
			mPlayer = new MediaPlayer();
			Vibrator vib = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

			// The offset and length select this asset's bytes inside the descriptor that openFd
			// returns.
			AssetFileDescriptor afd = context.getAssets().openFd(fileName);
			mPlayer.reset();
			mPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());

			if(!AppConstant.isTestRun)
			{
				mPlayer.prepare();
				mPlayer.start();
			}
			else
			{
				mPlayer.release();
			}

			// A started player releases itself only after playback completes.
			mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
			{

				@Override
				public void onCompletion(MediaPlayer mp)
				{
					mp.release();
				}
			});

			// The vibration runs for 1000 ms whether or not the sound played.
			vib.vibrate(1000);

		} catch (Exception e)
		{
			e.printStackTrace();
			if (mPlayer != null) mPlayer.release();
		}
	}

	/**
	 * @return whether external storage is mounted
	 */
	public static boolean externalMemoryAvailable()
	{
		// Only MEDIA_MOUNTED passes, so storage mounted read-only counts as unavailable.
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	/**
	 * @return Internal memory available in bytes
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	public static long getAvailableInternalMemorySize() {
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize, availableBlocks;
		// The long getters exist from API 18; older releases fall back to the int versions.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
		{
			blockSize = stat.getBlockSizeLong();
			availableBlocks = stat.getAvailableBlocksLong();
		}
		else
		{
			blockSize = stat.getBlockSize();
			availableBlocks = stat.getAvailableBlocks();
		}
		// Free bytes are the blocks available to the app times the block size; 1,000,000 blocks of
		// 4096 bytes give 4,096,000,000 bytes.
		return availableBlocks * blockSize;
	}

	/**
	 * @return Total internal memory in bytes
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	public static long getTotalInternalMemorySize() {
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize, availableBlocks;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
		{
			blockSize = stat.getBlockSizeLong();
			availableBlocks = stat.getBlockCountLong();
		}
		else
		{
			blockSize = stat.getBlockSize();
			availableBlocks = stat.getBlockCount();
		}
		// Total bytes are all blocks times the block size; availableBlocks holds the total block
		// count here.
		return availableBlocks * blockSize;
	}


	/**
	 * return available RAM in bytes
	 * @return
	 */
	public static long getRAMSize(Context context)
	{
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		MemoryInfo memoryInfo = new MemoryInfo();
		activityManager.getMemoryInfo(memoryInfo);

		// availMem is the RAM that is currently free, not the device's total memory.
		return memoryInfo.availMem;

	}

	/**
	 * Scales bytes to KB and then to MB by integer division, stops at MB, and inserts thousands
	 * commas. For example, 5,368,709,120 bytes becomes 5,242,880 KB, then 5,120 MB, giving
	 * "5,120MB"; 512 gives "512" with no suffix.
	 */
	public static String formatSize(long size)
	{
		String suffix = null;

		if (size >= 1024)
		{
			suffix = "KB";
			size /= 1024;
			if (size >= 1024)
			{
				suffix = "MB";
				size /= 1024;
			}
		}

		StringBuilder resultBuffer = new StringBuilder(Long.toString(size));

		// Commas go in from the right every three digits; an offset of 0 ends the loop, so there
		// is never a leading comma.
		int commaOffset = resultBuffer.length() - 3;
		while (commaOffset > 0)
		{
			resultBuffer.insert(commaOffset, ',');
			commaOffset -= 3;
		}

		if (suffix != null) resultBuffer.append(suffix);
		return resultBuffer.toString();
	}

	public static boolean powerSaverMode(Context context)
	{
		PowerManager powerManager = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
		boolean isPowerSaveMode = false;
		int apiLevel = Build.VERSION.SDK_INT;
		// isPowerSaveMode exists from API 21; older devices report false.
		if(apiLevel >= Build.VERSION_CODES.LOLLIPOP) isPowerSaveMode = powerManager.isPowerSaveMode();

		return isPowerSaveMode;
	}

	/**
	 * This phone's Bluetooth address and its paired (bonded) devices, for the scanner list:
	 * index 0 is the address (String), index 1 an ArrayList of "name address" entries, so each
	 * entry ends in a space and the 17-character address. Null when there is no Bluetooth.
	 */
	public static Object[] getBluetoothConnectedDevice(Context context)
	{
		BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (bluetoothAdapter == null)
			return null;

		ArrayList<String> devices = new ArrayList<String>();
		// getBondedDevices lists paired devices whether or not they are currently connected.
		for (BluetoothDevice device : bluetoothAdapter.getBondedDevices())
			devices.add(device.getName() + " " + device.getAddress());

		return new Object[] { bluetoothAdapter.getAddress(), devices };
	}

}
