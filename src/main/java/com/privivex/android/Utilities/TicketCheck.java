/*
 * Runs the checks made before a single ticket is scanned or unscanned. These are database lookups
 * by barcode, date ID and type ID, a comparison of the ticket's scan count against its allowed
 * scans, and timing checks against the show's start and end. The database checks need the
 * two-argument constructor, because the no-argument one leaves both fields null.
 * ticketAlertNotification and the timing checks show dialogs and report back, through the callback
 * or their return value, whether the scan should go ahead.
 */
package com.privivex.android.Utilities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.privivex.android.Database.DatabaseHelper;
import com.privivex.android.Interface.IScanTicketCallback;
import com.privivex.android.Model.TicketAlertModel;
import com.privivex.android.Model.TicketModel;
import com.privivex.android.R;

import java.util.Calendar;

public class TicketCheck {

	/**
	 * Both fields are set only by the two-argument constructor.
	 */
	DatabaseHelper databaseHelper;
	TicketModel ticketModel;

	public TicketCheck(Context context, TicketModel ticketModel) {
		this.databaseHelper = DatabaseHelper.getDatabaseHelperInstance(context);
		this.ticketModel = ticketModel;
	}

	/**
	 * Leaves both fields null, so only methods that don't touch them, such as
	 * ticketAlertNotification, work on this instance.
	 */
	public TicketCheck() {

	}


	// check the ticket is already scan or not..
	public boolean checkForTicket() {
		return this.databaseHelper.checkForTicket(ticketModel.barcode);
	}

	/**
	 * Scan and unscan rights are looked up per date ID, not per ticket.
	 */
	public boolean checkRootLevelScanPermission() {
		return this.databaseHelper
				.checkForTicketScanPermission(ticketModel.date_id);
	}

	public boolean checkRootLevelUnscanPermission() {
		return this.databaseHelper
				.checkForTicketUnscanPermission(ticketModel.date_id);
	}

	// check for filter if any
	public String checkForFilter() {
		// Keyed by both date ID and ticket type ID.
		return this.databaseHelper.checkForFilter(ticketModel.date_id,
				ticketModel.type_id);
	}

	// compare the ticket scanned so far is less than number of times allowed to
	// scan.
	public boolean checkScanPermission() {

		// scan_num and scan_count are numeric strings; text that is not a whole number throws
		// NumberFormatException out of this method.
		int scanNum = Integer.valueOf(ticketModel.scan_num.trim());
		int scanCount = Integer.valueOf(ticketModel.scan_count.trim());

		// A scan_num of -1 always allows a scan; otherwise a scan is allowed while scanCount <
		// scanNum, and the last test covers the middle one. For example, 2 scans of 3 passes and 3
		// of 3 does not.
		if (scanNum == -1
				|| (scanCount > 0 && scanCount < scanNum)
				|| (scanCount < scanNum)) {
			return true;
		}

		return false;
	}

	// compare the ticket scan count
	public boolean checkUnscanPermission() {
		int scanNum = Integer.valueOf(ticketModel.scan_num.trim());
		int scanCount = Integer.valueOf(ticketModel.scan_count.trim());

		// Unscan needs at least one recorded scan and a limit other than -1. Count 1 with limit 3
		// passes, count 0 fails, and any count with limit -1 fails.
		if ((scanCount > 0 && scanCount < scanNum) || (scanCount > 0)) {

			if (scanNum != -1)
				return true;
		}

		return false;
	}

	// get the alert in dialog box if the scaned ticket is having alert msg
	public TicketAlertModel checkForScanAlert() {

		return this.databaseHelper.checkForScanAlert(ticketModel.date_id,
				ticketModel.type_id);
	}

	// alert dialog to ask whether to scan or not
	public void ticketAlertNotification(final Context context, final IScanTicketCallback scanTicketCallback, final Object callbackObject, String message)
	{


		// Shows a custom-layout dialog with the message placed into a string resource. Each button
		// passes the user's choice to the callback, with callbackObject handed back unchanged, and
		// then closes the dialog.
		final AlertDialog.Builder alert = new AlertDialog.Builder(context);
		LayoutInflater inflater = LayoutInflater.from(context);
		final View alertView = inflater.inflate(R.layout.view_ticket_identification_alert_dialog, null, false);

		final TextView notificationMessage = alertView.findViewById(R.id.message__textview_ticketAlert);
		notificationMessage.setText(context.getString(R.string.ticket_identification_alert_message, message));

		alert.setView(alertView);
		// The dialog is created before the listeners are set, so each click handler can dismiss
		// it.
		final AlertDialog alertTicket = alert.create();

		View scanButton = alertView.findViewById(R.id.scan_button);
		scanButton.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View view)
			{
				// The callback is optional; when it is null, the button only closes the dialog.
				if (scanTicketCallback != null)
					scanTicketCallback.isUserWantsToScanTicket(true, callbackObject);

				alertTicket.dismiss();
			}
		});

		View cancelButton = alertView.findViewById(R.id.cancel_button);
		cancelButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{

				if (scanTicketCallback != null)
					scanTicketCallback.isUserWantsToScanTicket(false, callbackObject);

				alertTicket.dismiss();
			}
		});
		alertTicket.show();
	}

	 /**
	  * Returns true and shows an alert when the end time is earlier than now. It also returns
	  * true, with no alert, if either time comes back null: calling getTime on null throws, and
	  * the catch treats that as finished.
	  */
	 public boolean isEventFinished(Context context,String showEndTime)
	 {
		 try
		 {
				//call on either of scan/unscan tapping access control
				Calendar currentDate=AppUtilities.getCurrentTimeInUTC();
				Calendar endTimeCalendar=AppUtilities.getCalender(showEndTime);

				AppUtilities.showLogs("TicketCheck","---isEventFinished---current|"+currentDate.getTime()+"----endTimeCalendar|"+endTimeCalendar.getTime());

				// Equal times are not "before", so an event ending exactly now is still open.
				if (endTimeCalendar.before(currentDate) )
				{
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
					alertDialogBuilder.setMessage(" " + context.getText(R.string.scan_unscan_event_finish_error));
					alertDialogBuilder.setPositiveButton("" + context.getText(R.string.okay_text), new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							dialog.dismiss();
						}
					});

					AlertDialog alertDialog = alertDialogBuilder.create();
					alertDialog.show();


					return true;
				}

		  }
		 catch (Exception e)
		  {
				e.printStackTrace();
				return true;
		  }
		 return false;
	 }

	 /**
	  * Returns true when scanning must wait: either isEventFinished reported the event over, or
	  * now is earlier than the start minus scanStartBuffer seconds, and then a dialog shows the
	  * time left. Returns false when scanning may go ahead, and also when something throws, such
	  * as a non-numeric buffer. The subtraction changes showStartTime in place.
	  */
	 public boolean hasRemainingTime(Context context,Calendar showStartTime,String scanStartBuffer,String showEndTime)
	 {
		 try
		 {
			//call on either of scan/unscan tapping access control
			Calendar current=AppUtilities.getCurrentTimeInUTC();
			AppUtilities.showLogs("TicketCheck","----b4 adding scan time----showStartTime|"+showStartTime.getTime()+"-scanStartTime|"+scanStartBuffer);

			// An empty showEndTime falls back to the end time stored on the ticket, which needs
			// the two-argument constructor.
			if (TextUtils.isEmpty(showEndTime))
			{
				if(isEventFinished(context,this.ticketModel.showEndTime)) return true;
			}else
			{
				if (isEventFinished(context,showEndTime))
					return true; // Cannot scan if the event is already finished
			}

			// scanning opens scanStartBuffer seconds before the show starts
			showStartTime.add(Calendar.SECOND, -Integer.valueOf(scanStartBuffer));
			AppUtilities.showLogs("TicketCheck","----after adding scan time----showStartTime|"+showStartTime.getTime()+"--current|"+current.getTime());

			if (current.before(showStartTime))
			{
				// diff is whole seconds, and minutes, hours, days and weeks are each total counts,
				// not remainders. For example, 3 h 25 min 10 s is 12,310 s, which gives 205
				// minutes, 3 hours and 0 days.
				long diff = (showStartTime.getTimeInMillis() - current.getTimeInMillis()) / 1000;

				long minutes = diff / 60;
				long hours = minutes / 60;
				long days = hours / 24;
				long weeks = days / 7;

				AppUtilities.showLogs("TicketCheck","--minutes|"+minutes+"--hours|"+hours+"--days|"+days+"--weeks|"+weeks);

				String remainingTime = null;

				// The largest unit that is at least 1 wins, checked from weeks down. If diff is 0
				// seconds, no branch matches and remainingTime stays null.
				if (weeks == 1) {
					remainingTime = weeks + " " + context.getString(R.string.week_text);

				} else if(weeks >= 2)
				{
					remainingTime = weeks + " " + context.getString(R.string.weeks_text);

				} else if(days == 1)
				{
					remainingTime = days + " " + context.getString(R.string.day_text);

				} else if(days >= 2)
				{
					remainingTime = days + " " + context.getString(R.string.days_text);

				} else if(hours == 1)
				{
					remainingTime = hours + " " + context.getString(R.string.hour_text);

					if (minutes > 1)
					{
						// Minutes left past the whole hour: 85 minutes gives 1 hour and 25
						// minutes.
						remainingTime = context.getString(R.string.hour_and_minute_text, hours ,minutes - 60 * hours);
					}

				} else if(hours >= 2)
				{
					remainingTime = hours + " " + context.getString(R.string.hours_text);

					if (minutes > 1)
					{
						// The same split; 205 minutes with 3 hours gives 25 extra minutes.
						remainingTime = context.getString(R.string.hours_and_minute_text, hours ,minutes - 60 * hours);
					}

				} else if(minutes == 1)
				{
					remainingTime =  minutes + " " + context.getString(R.string.minute_text);

				} else if(minutes >= 2)
				{
					remainingTime = minutes  + " " + context.getString(R.string.minutes_text);

				} else if(diff == 1)
				{
					remainingTime = diff + " " + context.getString(R.string.second_text);

				} else if(diff >= 2)
				{
					remainingTime = diff + " " + context.getString(R.string.seconds_text);
				}

				String notifyMessage = context.getString(R.string.scanning_begine_text) + " " + remainingTime;

				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
				alertDialogBuilder.setMessage(" " + notifyMessage);
				alertDialogBuilder.setPositiveButton("" + context.getText(R.string.okay_text), new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
					}
				});

				AlertDialog alertDialog = alertDialogBuilder.create();
				alertDialog.show();

				return true;

			} else
			{
				return false;
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}

		return false;
	 }


}
