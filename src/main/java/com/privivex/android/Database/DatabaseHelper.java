/*
 * Keeps the app's local SQLite store through OrmLite. One shared helper builds the venue, event,
 * ticket type, ticket, scan info, event filter and alert tables, and hands out lazily cached DAOs.
 * Screens are answered with raw SQL whose rows are mapped by passing each row's column strings, in
 * select order, to a model constructor. Ticket lists are read a page at a time with LIMIT and
 * OFFSET. Scans waiting to be sent sit in the scan info table until fetchSyncDataFromDb reads a
 * batch and clearSentScanStatus deletes the sent ids; isSyncDone reports when that table is empty.
 * Failures are caught and printed, so callers get null, false or a partial list instead of an
 * exception.
 */
package com.privivex.android.Database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.commonsware.cwac.wakeful.WakefulIntentService;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RawRowMapper;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.privivex.android.DAOModel.AlertEnableEventDAOModel;
import com.privivex.android.DAOModel.EventDAOModel;
import com.privivex.android.DAOModel.EventFilterIDDAOModel;
import com.privivex.android.DAOModel.ScanInfoDAOModel;
import com.privivex.android.DAOModel.TicketDAOModel;
import com.privivex.android.DAOModel.TicketTypeDAOModel;
import com.privivex.android.DAOModel.VenueDAOModel;
import com.privivex.android.Model.EventInfoModel;
import com.privivex.android.Model.EventModel;
import com.privivex.android.Model.SyncStatusModel;
import com.privivex.android.Model.TicketAlertModel;
import com.privivex.android.Model.TicketModel;
import com.privivex.android.Model.TicketTypeModel;
import com.privivex.android.R;
import com.privivex.android.Service.AppListener;
import com.privivex.android.Utilities.AppConstant;
import com.privivex.android.Utilities.AppUtilities;
import com.privivex.android.Utilities.Constant;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Extends OrmLite's Android open helper, so the framework calls onCreate once for a new database
 * file and onUpgrade when the stored version is older than the version passed to super.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

	/**
	 * Static, so one helper and its cached DAOs serve the whole process once the first caller has
	 * created it.
	 */
	private static DatabaseHelper databaseHelperInstance = null;
	private Context mContext;

	// Get the instance of this class (singleton pattern)
	public static DatabaseHelper getDatabaseHelperInstance(Context context) {
		// Only the first call builds the helper, so the context kept in mContext is the one from
		// that first call; contexts passed later are ignored.
		if (databaseHelperInstance == null)
            databaseHelperInstance = new DatabaseHelper(context);
		return databaseHelperInstance;
	}

	// Constructor
	private DatabaseHelper(Context context) {
        // The database name and version both come from Constant, and raising the version is what
        // makes onUpgrade run. A null cursor factory means the platform's default cursors.
        super(context, Constant.DATABASE_NAME, null, Constant.DATABASE_VERSION);
        // Kept for onUpgrade (preferences and alarm scheduling), for getEventInfo (string
        // resources) and for the lookup in UpdateEvent.
        mContext=context;
    }

	// Method to clear the selected tables; the event filter and alert tables
	// are always cleared
	public void clearTables(boolean removeVenue, boolean removeEvent, boolean removeTicketType, boolean removeTicket) {
		try {
			
			// Each flag clears only its own table. The table stays in place and only its rows go.
			// The scan info table is never cleared here, so scans not yet synced survive.
			if (removeVenue)
				TableUtils.clearTable(getConnectionSource(), VenueDAOModel.class);
			if(removeEvent)
				TableUtils.clearTable(getConnectionSource(), EventDAOModel.class);
			if(removeTicketType)
				TableUtils.clearTable(getConnectionSource(), TicketTypeDAOModel.class);
			if(removeTicket)
				TableUtils.clearTable(getConnectionSource(), TicketDAOModel.class);
			TableUtils.clearTable(getConnectionSource(), EventFilterIDDAOModel.class);
			TableUtils.clearTable(getConnectionSource(), AlertEnableEventDAOModel.class);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// Method to clear the venue and/or event tables
	public void clearEvents(boolean removeVenue, boolean removeEvent, boolean removeTicketType, boolean removeTicket) {
		try {

			// Unlike clearTables, this leaves the event filter and alert rows untouched.
			if (removeVenue)
				TableUtils.clearTable(getConnectionSource(),	VenueDAOModel.class);
			if(removeEvent)
				TableUtils.clearTable(getConnectionSource(), EventDAOModel.class);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}



	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {

		try {
			// Tables are created one after another, so an SQLException on one skips all the tables
			// after it. The exception is only printed.
			TableUtils.createTable(connectionSource, VenueDAOModel.class);
			TableUtils.createTable(connectionSource, EventDAOModel.class);
			TableUtils.createTable(connectionSource, TicketTypeDAOModel.class);
			TableUtils.createTable(connectionSource, TicketDAOModel.class);
			TableUtils.createTable(connectionSource, ScanInfoDAOModel.class);
			TableUtils.createTable(connectionSource, EventFilterIDDAOModel.class);
			TableUtils.createTable(connectionSource, AlertEnableEventDAOModel.class);

		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {

		try {
			// Both log calls only print the default preferences and their contents before the
			// rebuild; nothing is read back from them.
			AppUtilities.showLogs("DatabaseHelper", "-----getDefaultSharedPreferences|"+ PreferenceManager.getDefaultSharedPreferences(mContext));

			AppUtilities.showLogs("DatabaseHelper", "-----pref values|"+PreferenceManager.getDefaultSharedPreferences(mContext).getAll());



			// The true argument tells OrmLite to ignore errors such as a missing table. Only these
			// four tables are dropped and rebuilt, so rows in scan info, event filter and alert
			// tables survive a version change, while venues, events, ticket types and tickets are
			// lost and must be fetched again.
			TableUtils.dropTable(connectionSource,VenueDAOModel.class,true);
			TableUtils.dropTable(connectionSource,EventDAOModel.class,true);
			TableUtils.dropTable(connectionSource,TicketTypeDAOModel.class,true);
			TableUtils.dropTable(connectionSource,TicketDAOModel.class,true);

			TableUtils.createTable(connectionSource, VenueDAOModel.class);
			TableUtils.createTable(connectionSource, EventDAOModel.class);
			TableUtils.createTable(connectionSource, TicketTypeDAOModel.class);
			TableUtils.createTable(connectionSource, TicketDAOModel.class);


			// After the tables are rebuilt, the alarms are scheduled again through the wakeful
			// service with AppListener as the listener, passing false as the third argument.
			WakefulIntentService.scheduleAlarms(new AppListener(), mContext, false);



		} catch (SQLException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Cached DAO. It is created on the first call to getVenueDao and reused after that.
	 */
	private Dao<VenueDAOModel, String> venueDAOModels;

	// Helper method to fetch the VenueDAOModel Dao object
	/**
	 * 
	 * @return Dao<VenueDAOModel, String>
	 */
	public Dao<VenueDAOModel, String> getVenueDao() {

		try {

			// If getDao throws, the field stays null, null is returned, and the next call tries
			// again. The other DAO getters below follow the same pattern.
			if (venueDAOModels == null)
				venueDAOModels = getDao(VenueDAOModel.class);
		} catch (SQLException e) {
			e.printStackTrace();

		}

		return venueDAOModels;
	}

	private Dao<EventDAOModel, String> eventDAOModels;

	// Helper method to fetch the EventDAOModel Dao object
	/**
	 * 
	 * @return Dao<EventDAOModel, String>
	 */
	public Dao<EventDAOModel, String> getEventDao() {

		try {
			if (eventDAOModels == null)
				eventDAOModels = getDao(EventDAOModel.class);
		} catch (SQLException e) {
			e.printStackTrace();

		}

		return eventDAOModels;
	}

	private Dao<TicketTypeDAOModel, String> ticketTypeDao;

	/**
	 * 
	 * @return Dao<TicketTypeDAOModel, String>
	 */
	public Dao<TicketTypeDAOModel, String> getTicketTypeDao() {

		try {
			if (ticketTypeDao == null)
				ticketTypeDao = getDao(TicketTypeDAOModel.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return ticketTypeDao;
	}

	/**
	 * The ticket list methods also assign this field from getTicketDao, which hands back the same
	 * cached object.
	 */
	private Dao<TicketDAOModel, String> ticketDao;

	/**
	 * 
	 * @return Dao<TicketDAOModel, String>
	 */
	public Dao<TicketDAOModel, String> getTicketDao() {

		try {
			if (ticketDao == null)
				ticketDao = getDao(TicketDAOModel.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return ticketDao;
	}


	/**
	 * DAO for queued scans. fetchSyncDataFromDb reads from it and clearSentScanStatus deletes from
	 * it.
	 */
	private Dao<ScanInfoDAOModel, String> scanInfoDao;

	/**
	 *
	 * @return Dao<ScanInfoDAOModel, String>
	 */
	public Dao<ScanInfoDAOModel, String> getScanInfoDao() {

		try {
			if (scanInfoDao == null)
				scanInfoDao = getDao(ScanInfoDAOModel.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return scanInfoDao;
	}

	/**
	 * DAO for the stored ticket type filter of each venue and date pair, which getEventFilterID
	 * reads and UpdateEvent writes.
	 */
	private Dao<EventFilterIDDAOModel, String> eventFilterIDDao;

	/**
	 *
	 * @return Dao<EventFilterIDDAOModel, String>
	 */
	public Dao<EventFilterIDDAOModel, String> getEventFilterIDDao() {

		try {
			if (eventFilterIDDao == null)
				eventFilterIDDao = getDao(EventFilterIDDAOModel.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return eventFilterIDDao;
	}

	/**
	 * DAO for alert rows. A row with a given dateID makes isAlertEnabled return true for that
	 * date.
	 */
	private Dao<AlertEnableEventDAOModel, String> alertEnableEventDao;

    public Dao<AlertEnableEventDAOModel, String> getAlertEnableEventDao() {
        try {
            if (alertEnableEventDao == null)
                alertEnableEventDao = getDao(AlertEnableEventDAOModel.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return alertEnableEventDao;
    }

	// Method to check whether the event table contains any value
	/**
	 * containsValueForEventTable
	 * 
	 * @return boolean (returns true if there is a value in the table, false
	 *         otherwise)
	 */
	public boolean containsValueForEventTable() {

		boolean isContainingValue = false;

		try {

			// An aggregate without GROUP BY returns exactly one row, so moveToFirst succeeds even
			// on an empty table and count is 0, which gives false. Any exception also gives false.
			String query = "SELECT count(*) FROM Event ";
			Cursor cursor = getReadableDatabase().rawQuery(query, null);
			cursor.moveToFirst();
			int count = cursor.getInt(0);
			AppUtilities.showLogs("DatabaseHelper", "---containsValueForEventTable|" + count + "---query|" + query);

			cursor.close();

			if (count > 0)
				isContainingValue = true;

		} catch (Exception e) {
			e.printStackTrace();
			isContainingValue = false;
		}

		return isContainingValue;

	}

	/**
	 * getEventList
	 * 
	 * @return List<EventModel>
	 */

	public List<EventModel> getEventList()// method to get all the events'
											// details
	{
		List<EventModel> mAllEvents = null;
		try {

			eventDAOModels = getEventDao();
			// An inner join, so an event whose venue_id has no venue row is left out. Rows are
			// sorted by start time, earliest first. The ten columns reach EventModel in this
			// order: venue name at index 0 through the event's venue_id at index 9.
			String queryStatement="select venue.name, venue.suspension_status, p.event_title1, p.event_title2, p.event_title3, "
				+"p.show_end_datetime, p.show_start_datetime, p.scan_time, p.date_id, p.venue_id from venue, Event p "
				+"where venue.venue_id = p.venue_id order by p.show_start_datetime ASC";

			GenericRawResults<EventModel> rawResults = eventDAOModels.queryRaw(queryStatement,new RawRowMapper<EventModel>() {
				@Override
				public EventModel mapRow(final String[] columnNames, final String[] resultColumns) throws SQLException {
					return new EventModel(resultColumns);
				}
			});

			// getResults reads every row into memory before the results are closed. No rows gives
			// an empty list, while an exception leaves the method returning null.
			mAllEvents = rawResults.getResults();
			rawResults.close();

		} catch (Exception e) {
			e.printStackTrace();
		}

		return mAllEvents;

	}

	public List<TicketTypeModel> getTicketType(String dateId) {

		List<TicketTypeModel> mTicketDetails = null;

		try {
		
		
			// DISTINCT applies to the whole selected row, so one name with two ids yields two
			// entries. TicketTypeModel receives the name at index 0 and the id at index 1.
			String query = "select Distinct(name), id" + " from TicketType where date_id = \"" + dateId + "\"";
			query = query.trim();

			GenericRawResults<TicketTypeModel> rawResults = getTicketTypeDao().queryRaw(query ,
					new RawRowMapper<TicketTypeModel>() {
						@Override
						public TicketTypeModel mapRow(final String[] columnNames, final String[] resultColumns)
								throws SQLException {
							return new TicketTypeModel(resultColumns);
						}
					});

			mTicketDetails = rawResults.getResults();

			rawResults.close();

		} catch (Exception e) {
			e.printStackTrace();
		}

		return mTicketDetails;

	}

	/**
	 * containsValue
	 * 
	 * @param date_id
	 * @param venue_id
	 * @return boolean (returns true if there is a value in the table, false
	 *         otherwise)
	 */
	public boolean containsValue(String date_id, String venue_id) {

		boolean isContainingValue = false;

		try {

			// Counts the tickets for one date and venue pair, so false means nothing is stored for
			// that pair yet. An exception also gives false.
			String query = "SELECT count(*) FROM Ticket where date_id = \"" + date_id + "\" AND venue_id = \"" + venue_id + "\" ";
			Cursor cursor = getReadableDatabase().rawQuery(query, null);
			cursor.moveToFirst();
			int count = cursor.getInt(0);
			AppUtilities.showLogs("DatabaseHelper", "---count|" + count + "---query|" + query);
			cursor.close();

			if (count > 0)
				isContainingValue = true;

		} catch (Exception e) {
			e.printStackTrace();
			isContainingValue = false;
		}

		return isContainingValue;

	}

	/**
	 * getTicketList
	 * 
	 * @param date_id
	 * @param venue_id
	 * @param offset
	 * @param limit
	 * @return List<TicketModel>
	 */

	public List<TicketModel> getTicketList(String date_id, String venue_id, int offset, int limit) {
		List<TicketModel> mTicketDetails = null;

		ticketDao = getTicketDao();

		try {

			String query = "";
			// The first page leaves out OFFSET. Later pages add it, for example limit 20 with
			// offset 40 returns rows 41 to 60 in name order. Tickets with no Event row for the
			// same date and venue are left out by the join.
			if (offset == 0) {

				// The 22 columns must stay in this order for TicketModel: the ticket columns take
				// indexes 0 to 17, and the event's scan_num, scan_time, show_start_datetime and
				// show_end_datetime take 18 to 21. COLLATE NOCASE sorts names ignoring ASCII case,
				// so "adam" and "Adam" sit together.
				query = "select t.barcode, t.barcode_encoded, t.date_id, t.name," + " t.last_datetime,"
						+ " t.payment_status, t.scan_count, t.scan_status, t.section_id, t.section_name,"
						+ " t.ticket, t.ticketSearch, t.type_id," + " t.venue_id, t._id, t.row_name,"
						+ " t.seat_num, t.type_name, p.scan_num" + " , p.scan_time, p.show_start_datetime, p.show_end_datetime"
						+ " from Ticket t, Event p" + " where t.date_id = " + "\"" + date_id + "\""
					        	+ " AND t.venue_id = " + "\"" + venue_id + "\""
								+ " " + " AND t.date_id = p.date_id And t.venue_id = p.venue_id "
								+ " AND t.date_id = p.date_id "
								+ " order by t.name COLLATE NOCASE LIMIT " + limit;

			} else {
				query = "select t.barcode, t.barcode_encoded, t.date_id, t.name, t.last_datetime, t.payment_status, t.scan_count,"
						+ " t.scan_status, t.section_id, t.section_name, t.ticket, t.ticketSearch,"
						+ " t.type_id," + " t.venue_id, t._id, t.row_name, t.seat_num, t.type_name,"
						+ " p.scan_num" + " , p.scan_time, p.show_start_datetime, p.show_end_datetime"
						+ " from Ticket t, Event p" + "  where t.date_id = " + "\"" + date_id + "\""
						+ " AND t.venue_id = " + "\"" + venue_id + "\""
						+ " " + " AND t.date_id = p.date_id And t.venue_id = p.venue_id "
						+ " AND t.date_id = p.date_id "
						+ " order by t.name COLLATE NOCASE LIMIT " + limit + " offset " + offset;
			}

			query = query.trim();

			GenericRawResults<TicketModel> rawResults = ticketDao.queryRaw(query ,
					new RawRowMapper<TicketModel>() {
						@Override
						public TicketModel mapRow(final String[] columnNames, final String[] resultColumns)
								throws SQLException {
							return new TicketModel(resultColumns);
						}
					});

			// An empty list means no tickets match or the offset is past the end. A failed query
			// leaves the method returning null.
			mTicketDetails = rawResults.getResults();

			rawResults.close();

		} catch (Exception e) {
			e.printStackTrace();
		}

		return mTicketDetails;
	}

	/**
	 * getFilteredTicketList
	 *
	 * @param date_id
	 * @param venue_id
	 * @param value comma separated ticket type ids
	 * @param offset
	 * @param limit
	 * @return List<TicketModel>
	 */

	public List<TicketModel> getFilteredTicketList(String date_id, String venue_id, String value, int offset, int limit) {
		List<TicketModel> mTicketDetails = null;

		ticketDao = getTicketDao();

		try {

			String query = "";
			// value goes straight into IN (...), so the caller passes numbers joined by commas,
			// for example "3,5", which gives IN (3,5). An empty value gives IN (), which SQLite
			// accepts and which matches nothing.
			if (offset == 0) {

				query = "select t.barcode, t.barcode_encoded, t.date_id, t.name, t.last_datetime, "
						+ " t.payment_status, t.scan_count, t.scan_status, t.section_id, t.section_name, "
						+ " t.ticket, t.ticketSearch, t.type_id,"
						+ "t.venue_id, t._id, t.row_name, t.seat_num, t.type_name, e.scan_num"
						+ " , e.scan_time, e.show_start_datetime, e.show_end_datetime"
						+ "  from Ticket t , Event e" + "   where t.date_id = " + "\""
						+ date_id + "\"" + " AND t.venue_id = " + "\"" + venue_id + "\""
						+ " And t.type_id " + "IN (" + value + ")"
                        + " AND t.date_id = e.date_id And t.venue_id = e.venue_id"
						+ "  order by t.name COLLATE NOCASE LIMIT "
						+ limit;

			} else {
				query = "select  t.barcode, t.barcode_encoded, t.date_id, t.name," + " t.last_datetime,"
						+ " t.payment_status, t.scan_count, t.scan_status, t.section_id, t.section_name,"
						+ " t.ticket, t.ticketSearch, t.type_id,"
						+ "t.venue_id, t._id, t.row_name," + " t.seat_num, t.type_name, e.scan_num"
						+ " , e.scan_time, e.show_start_datetime, e.show_end_datetime"
						+ "  from Ticket t , Event e"
						+ " where t.date_id = " + "\"" + date_id + "\""
						+ " AND t.venue_id = " + "\"" + venue_id + "\"" + " And t.type_id " + "IN (" + value
				  + ")" + " AND t.date_id = e.date_id And t.venue_id = e.venue_id"
                  +"  order by t.name COLLATE NOCASE LIMIT " + limit + " offset " + offset;
			}
			// The query is logged in full, ids included, before it runs.
			AppUtilities.showLogs("DatabaseHelper", "----------query|"+query);
			query = query.trim();

			GenericRawResults<TicketModel> rawResults = ticketDao.queryRaw(query,
					new RawRowMapper<TicketModel>() {
						@Override
						public TicketModel mapRow(final String[] columnNames, final String[] resultColumns)
								throws SQLException {
							return new TicketModel(resultColumns);
						}
					});

			mTicketDetails = rawResults.getResults();

			rawResults.close();

		} catch (Exception e) {
			e.printStackTrace();
		}

		return mTicketDetails;
	}

	/**
	 * fetchSearchTicketList
	 * 
	 * @param date_id
	 * @param venue_id
	 * @param searchText
	 * @param value comma separated ticket type ids, empty for all types
	 * @param offset
	 * @param limit
	 * @return List<TicketModel>
	 */

	public List<TicketModel> fetchSearchTicketList(String date_id, String venue_id, String searchText, String value, int offset, int limit) {

		List<TicketModel> mTicketDetails = null;

		ticketDao = getTicketDao();

		try {

			String query = "";
			// There are four query variants: the first page or a later page, each with or without
			// a type filter. TextUtils.isEmpty treats both null and "" as no filter, so every
			// ticket type is searched.
			if (offset == 0) {
				if (TextUtils.isEmpty(value)) 
				{
					// The search text is the only bound parameter, filling the single ? in front
					// of the LIKE. The date, venue and type ids are still spliced in as text.
					query = "select t.barcode, t.barcode_encoded, t.date_id, t.name,"
							+ " t.last_datetime," + " t.payment_status," + " t.scan_count,"
							+ " t.scan_status, t.section_id, t.section_name,"
							+ " t.ticket, t.ticketSearch, t.type_id,"
							+ " t.venue_id, t._id, " + "t.row_name,"
							+ " t.seat_num, t.type_name, " 
                            + "e.scan_num"
                            + " , e.scan_time, e.show_start_datetime, e.show_end_datetime"
							+ " from Ticket t, Event e "
							+ " WHERE t.date_id = \"" + date_id + "\""
							+ " AND t.venue_id = \"" + venue_id + "\""
							+ " And t.venue_id = e.venue_id And t.venue_id = e.venue_id"
							+ " AND t.ticketSearch LIKE ?"
							+ " AND t.date_id = e.date_id"
							+ " order by t.name " + " COLLATE NOCASE LIMIT " + limit;
				}
				else
				{
					query = "select t.barcode, t.barcode_encoded, t.date_id, t.name, t.last_datetime, t.payment_status, t.scan_count,"
							+ " t.scan_status, t.section_id, t.section_name,"
							+ " t.ticket, t.ticketSearch, t.type_id,"
							+ " t.venue_id, t._id, t.row_name, t.seat_num, t.type_name, "
							+ "e.scan_num" 
                            + " , e.scan_time, e.show_start_datetime, e.show_end_datetime"
							+ "  from Ticket t, Event e "
							+ " WHERE t.date_id = \"" + date_id + "\""
							+ " AND  t.type_id " + " IN (" + value + ")"
							+ " And t.venue_id = e.venue_id And t.venue_id = e.venue_id"
							+ " AND t.venue_id = \"" + venue_id + "\""
							+ " AND t.ticketSearch LIKE ?"
							+ "  AND t.date_id = e.date_id"
							+ " ORDER BY t.name " + " COLLATE NOCASE LIMIT "
							+ limit;
				   }
             }      else
		          {
					if (TextUtils.isEmpty(value)) 
				    {
						query = "select t.barcode, t.barcode_encoded, t.date_id, t.name, t.last_datetime,"
								+ " t.payment_status, t.scan_count, t.scan_status, t.section_id, t.section_name,"
								+ " t.ticket, t.ticketSearch, t.type_id,"
								+ " t.venue_id, t._id, t.row_name, t.seat_num, t.type_name, " + "e.scan_num"
                                + " , e.scan_time, e.show_start_datetime, e.show_end_datetime"
								+ "  from Ticket t, Event e  "
								+ " WHERE t.date_id = \"" + date_id + "\""
								+ " AND t.venue_id = \"" + venue_id + "\""
								+ " "+ "" + " And t.venue_id = e.venue_id And t.venue_id = e.venue_id"
								+ " AND t.ticketSearch LIKE ?"
								+ " AND t.date_id = e.date_id"
								+ " ORDER BY t.name "
								+ " COLLATE NOCASE LIMIT " + limit
								+ " offset " + offset;
					} else {
						query = "select t.barcode, t.barcode_encoded, t.date_id, t.name, t.last_datetime," +
                                " t.payment_status, t.scan_count, t.scan_status, t.section_id, t.section_name,"
                                + " t.ticket, t.ticketSearch, t.type_id,"
                                + " t.venue_id, t._id, t.row_name, t.seat_num, t.type_name," +
                                " e.scan_num"
                                + " , e.scan_time, e.show_start_datetime, e.show_end_datetime"
                                + "  from Ticket t, Event e "
                                + " WHERE t.date_id = \"" + date_id + "\""
                                + " AND  t.type_id" + "  IN (" + value +")"
                                + " And t.venue_id = e.venue_id And t.venue_id = e.venue_id"
                                + " AND t.date_id = e.date_id"
                                + " AND t.venue_id = \""+ venue_id + "\""
                                + "  AND t.ticketSearch LIKE ?"
                                + "  ORDER BY t.name " 
								+ " COLLATE NOCASE LIMIT " + limit + " offset " + offset;
					   }
				  }

			// Trimming only removes outer spaces, and the doubled spaces inside the SQL do not
			// change its meaning.
			query = query.trim();
			AppUtilities.showLogs("DatabaseHelper", "-----fetchSearchTicketList--offset|"+offset+"---query|"+query);
			// The search text is bound as an argument instead of being spliced into the SQL
			GenericRawResults<TicketModel> rawResults = ticketDao.queryRaw(query,
					new RawRowMapper<TicketModel>() {
						@Override
						public TicketModel mapRow(final String[] columnNames,
								final String[] resultColumns)
								throws SQLException {
							return new TicketModel(resultColumns);
						}
					}, "%" + searchText + "%");

			mTicketDetails = rawResults.getResults();

			rawResults.close();

		} catch (Exception e) {
			e.printStackTrace();
		}

		return mTicketDetails;

	}

	// method to get a page of the event's tickets, paginated by
	// AppConstant.paginationItemCount
	/**
	 * 
	 * @param date_id
	 * @param venue_id
	 * @param offset
	 * @return List<TicketModel>
	 */

	public List<TicketModel> getTicketListAfterScanUnscan(String date_id, String venue_id, int offset) {
		List<TicketModel> mTicketDetails = null;

		ticketDao = getTicketDao();

		try {

			String query = "";
			// Same query as getTicketList, but the page size is fixed at
			// AppConstant.paginationItemCount instead of being passed in.
			if (offset == 0) {

				query = "select t.barcode, t.barcode_encoded, t.date_id, t.name,"
						+ " t.last_datetime," + " t.payment_status," + " t.scan_count,"
						+ " t.scan_status, t.section_id, t.section_name,"
						+ " t.ticket, t.ticketSearch, t.type_id,"
						+ "t.venue_id, t._id, t.row_name,"
						+ " t.seat_num, t.type_name, p.scan_num"
						+ " , p.scan_time, p.show_start_datetime, p.show_end_datetime"
						+ "   from Ticket t, Event p"
						+ "   where t.date_id = " + "\"" + date_id + "\""
				  		+ " AND t.venue_id = " + "\"" + venue_id + "\""
						+ " " + " AND t.date_id = p.date_id And t.venue_id = p.venue_id "
						+ " AND t.date_id = p.date_id"
						+ "  order by t.name COLLATE NOCASE LIMIT "
						+ AppConstant.paginationItemCount;

			} else {
				query = "select t.barcode, t.barcode_encoded, t.date_id, t.name," + " t.last_datetime,"
						+ " t.payment_status, t.scan_count, t.scan_status, t.section_id, t.section_name,"
						+ " t.ticket, t.ticketSearch, t.type_id,"
						+ "t.venue_id, t._id, t.row_name,"
						+ " t.seat_num, t.type_name, p.scan_num"
						+ " , p.scan_time, p.show_start_datetime, p.show_end_datetime"
						+ "  from Ticket t, Event p"
						+ "   where t.date_id = " + "\"" + date_id + "\""
						+ " AND t.venue_id = " + "\"" + venue_id + "\""
						+ " " + " AND t.date_id = p.date_id And t.venue_id = p.venue_id "
						+ " AND t.date_id = p.date_id"
						+ "  order by t.name COLLATE NOCASE LIMIT "
						+ AppConstant.paginationItemCount
						+ " offset "
						+ offset;
			}

			query = query.trim();

			AppUtilities.showLogs("DatabaseHelper", "------getTicketListAfterScan----query|"+query);
			GenericRawResults<TicketModel> rawResults = ticketDao.queryRaw(query ,
					new RawRowMapper<TicketModel>() {
						@Override
						public TicketModel mapRow(final String[] columnNames, final String[] resultColumns)
								throws SQLException {
							return new TicketModel(resultColumns);
						}
					});

			// The whole page is read before closing. An exception gives null, and no rows gives an
			// empty list.
			mTicketDetails = rawResults.getResults();

			rawResults.close();

		} catch (Exception e) {
			e.printStackTrace();
		}

		return mTicketDetails;
	}

	// method to get a particular ticket by its encoded barcode
	/**
	 * 
	 * @param barcode_encoded
	 * @param venue_id
	 * @param date_id
	 * @return TicketModel, or null if none is found
	 */

	public TicketModel getTicketByQrCode(String barcode_encoded,
			String venue_id, String date_id) {

		TicketModel ticketModel = null;

		try {

			// All three values are bound, in the order barcode_encoded, date_id, venue_id to match
			// the three ? marks. Table names are case-insensitive in SQLite, so "ticket" is the
			// same table as "Ticket".
			String query = "select t.barcode, t.barcode_encoded, t.date_id, t.name,"
					+ " t.last_datetime,"
					+ " t.payment_status, t.scan_count, t.scan_status, t.section_id, t.section_name,"
					+ " t.ticket, t.ticketSearch, t.type_id,"
					+ "t.venue_id, t._id, t.row_name,"
					+ " t.seat_num, t.type_name, p.scan_num"
					+ " , p.scan_time, p.show_start_datetime , p.show_end_datetime"
					+ " from ticket t , Event p"
					+ "  where t.barcode_encoded = ?"
					+ " AND t.date_id = ?"
					+ " AND t.venue_id = ?"
					+ " " + " AND t.date_id = p.date_id "
					+ " And t.venue_id = p.venue_id";

			query = query.trim();

			AppUtilities.showLogs("DatabaseHelper",
					"------getTicketByQrCode----query|" + query);

			GenericRawResults<TicketModel> rawResults = getTicketDao().queryRaw(
					query, new RawRowMapper<TicketModel>() {
						@Override
						public TicketModel mapRow(
								final String[] columnNames,
								final String[] resultColumns)
								throws SQLException {
							return new TicketModel(resultColumns);
						}
					}, barcode_encoded, date_id, venue_id);

			// With no match, get(0) throws IndexOutOfBoundsException, which is caught and logged,
			// so the method returns null. If several rows match, the first is taken, and without
			// ORDER BY that row is not fixed.
			ticketModel = rawResults.getResults().get(0);

		} catch (Exception e) {
			AppUtilities.showLogs("DatabaseHelper",
					"-----getTicketByQrCode----e|" + e);
			e.printStackTrace();
		}

		return ticketModel;

	}

	// method to update the event last sync timestamp and ticket counts
	/**
	 * updateEventData
	 * 
	 * @param date_id
	 * @param last_sync_timestamp
	 * @param ticketsLimit
	 * @param ticketsBooked
	 */

	public void updateEventData(String date_id, String last_sync_timestamp,
			String ticketsLimit, String ticketsBooked) {

		try {

			UpdateBuilder<EventDAOModel, String> updateBuilder = getEventDao()
					.updateBuilder();

			// The filter is on date_id alone, so every Event row with this date is updated,
			// whatever its venue. All three values are stored as the strings passed in.
			updateBuilder.where().eq("date_id", date_id);
			updateBuilder.updateColumnValue("lastSyncTimestamp",
					last_sync_timestamp);

			updateBuilder.updateColumnValue("ticketsLimit", ticketsLimit);
			updateBuilder.updateColumnValue("ticketsBooked", ticketsBooked);

			// update() runs one UPDATE for the three columns together, so they change as one
			// statement.
			updateBuilder.update();

		} catch (SQLException e) {
			e.printStackTrace();
		}

	}

	// method to get the last sync timestamp of an event
	/**
	 * getLastTimeStamp
	 * 
	 * @param date_id
	 * @return lastTimeStamp - String
	 */
	public String getLastTimeStamp(String date_id)
	{

		String lastTimeStamp = null;
		try {

			String query = "SELECT lastSyncTimestamp FROM Event where date_id = \""
					+ date_id + "\"";

			// With no row for the date, moveToFirst returns false and getString throws, which is
			// caught, so the method returns null. A stored NULL also comes back as null.
			Cursor cursor = getReadableDatabase().rawQuery(query, null);

			cursor.moveToFirst();

			lastTimeStamp = cursor.getString(0);
			cursor.close();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return lastTimeStamp;
	}

	// method to update the scan count of a ticket
	/**
	 * updateScanCount
	 * 
	 * @param barcode_encoded
	 * @param scan_count
	 */

	public void updateScanCount(String barcode_encoded, String scan_count) {

		try {
			AppUtilities.showLogs("DatabaseHelper",
					"--updateScanCount--barcodeEncoded|" + barcode_encoded
					+ "-----scanCount|" + scan_count);

			UpdateBuilder<TicketDAOModel, String> updateBuilder = getTicketDao()
					.updateBuilder();

			// Matches on barcode_encoded across all events, so every ticket sharing that encoded
			// barcode gets the new count.
			updateBuilder.where().eq("barcode_encoded", barcode_encoded);
			updateBuilder.updateColumnValue("scan_count", scan_count);
			updateBuilder.update();

		} catch (SQLException e) {
			AppUtilities.showLogs("DatabaseHelper", "----updateScanCount|"
					+ scan_count);
			e.printStackTrace();
		}

	}

	// method to check whether a ticket with the given barcode exists

	/**
	 * 
	 * @param barcode
	 * @return boolean valid when the item is available in the database
	 */
		public boolean checkForTicket(String barcode) {

		boolean isValidItem = false;

		try
		{
			// Checks the plain barcode column, not barcode_encoded, and across every event and
			// venue. The barcode is bound rather than spliced in.
			String query="select count (*) from Ticket where barcode = ?";
			Cursor cursor = getReadableDatabase().rawQuery(query, new String[] { barcode });
			cursor.moveToFirst();
			int count = cursor.getInt(0);
			
			cursor.close();

			if (count > 0)
				isValidItem = true;

		} catch (Exception e) {
			e.printStackTrace();
			isValidItem = false;
		}
		
		return isValidItem;
	}

	// method to check the ticket scan permission
	/**
	 * 
	 * @param date_id
	 * @return boolean valid when the user has the permission to scan tickets
	 */
	public boolean checkForTicketScanPermission(String date_id) {

		boolean isPermission = false;

		try {

			// Reads the scan flag of the venue that owns the event for this date. Permission needs
			// the flag to read as the integer 1. SQLite turns non-numeric text into 0, and with no
			// row getInt throws, which gives false through the catch.
			String query = "select v.scan from Venue v" + " where v.venue_id IN"

					+ " (select p.venue_id from Event p where p.date_id = "
					+ "\"" + date_id + "\"" + " )";

			Cursor cursor = getReadableDatabase().rawQuery(query, null);

			cursor.moveToFirst();
			// Despite its name, count holds the scan flag of the first returned venue, not a row
			// count.
			int count = cursor.getInt(0);

			cursor.close();

			if (count == 1)
				isPermission = true;

		} catch (Exception e) {
			e.printStackTrace();
			// The early return gives the same false that the method's default would give.
			return false;
		}
		
		return isPermission;
	}

	// method to check the ticket unscan permission
	/**
	 * checkForTicketUnscanPermission
	 * 
	 * @param date_id
	 * @return boolean
	 */
	public boolean checkForTicketUnscanPermission(String date_id) {

		boolean isPermission = false;

		try {

			// Same check as checkForTicketScanPermission, but it reads the unscan column. Here an
			// exception falls through to the default false instead of returning early.
			String query = "select v.unscan from Venue v" + " where v.venue_id IN"

					+ " (select p.venue_id from Event p where p.date_id = "
					+ "\"" + date_id + "\"" + " )";

			Cursor cursor = getReadableDatabase().rawQuery(query, null);

			cursor.moveToFirst();
			int count = cursor.getInt(0);

			cursor.close();

			if (count == 1)
				isPermission = true;

		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return isPermission;
	}

	// method to get the filter Name;
	/**
	 * 
	 * @param date_id
	 * @param type_id
	 * @return String name
	 */
	public String checkForFilter(String date_id, String type_id) {

		String strFilterName = null;

		try {

			String query = "select name from ticketType "
					+ " where date_id = " + "\"" + date_id + "\""
					+ " and id = " + "\"" + type_id + "\"";

			Cursor cursor = getReadableDatabase().rawQuery(query, null);
			// Guarding moveToFirst means a missing type just leaves the name null instead of
			// throwing.
			if (cursor.moveToFirst()) {
				strFilterName = cursor.getString(0);
			}

			cursor.close();

		} catch (Exception e) {
			e.printStackTrace();
		}

		return strFilterName;
	}

	// method to get the scanning alert of a ticket type
	/**
	 * 
	 * @param date_id
	 * @param type_id
	 * @return TicketAlertModel
	 */
	public TicketAlertModel checkForScanAlert(String date_id, String type_id) {

		TicketAlertModel ticketAlertModel=null;

		try {

			// TicketAlertModel receives scanning_alert at index 0 and name at index 1.
			String query = "select scanning_alert, name from ticketType "
					+ " where date_id = " + "\"" + date_id + "\""
					+ " and id = " + "\"" + type_id + "\"";
			query = query.trim();

			GenericRawResults<TicketAlertModel> rawResultsTypeData = getTicketTypeDao()
					.queryRaw(query, new RawRowMapper<TicketAlertModel>() {
						@Override
						public TicketAlertModel mapRow(
								final String[] columnNames,
								final String[] resultColumns)
								throws SQLException {
							return new TicketAlertModel(resultColumns);
						}
					});

			  // getFirstResult gives null when the type has no row for the date, so callers get
			  // null both for no match and for a failure.
			  ticketAlertModel = rawResultsTypeData
					.getFirstResult();

		} catch (Exception e) {
			e.printStackTrace();
		}
		
        return ticketAlertModel; 
	}

	/**
	 *  isSyncDone
	 *
	 * @return boolean true when no scan info is waiting to be synced
	 */

	public boolean isSyncDone() {
		boolean isSyncDone=false;
		try {
			// Rows in scanInfo are scans still waiting to be sent, so an empty table means
			// everything is synced.
			String query = "select count(*) from scanInfo";
			Cursor cursor = getReadableDatabase().rawQuery(query, null);
			cursor.moveToFirst();
			int count = cursor.getInt(0);
			cursor.close();
			if(count<=0){
				isSyncDone=true;
			}
		} catch (Exception e) {
		}
		return isSyncDone;
	}



	/**
	 * for fetching data for synching
	 *
	 * @param noOfFetch number of records to be fetched
	 * @return List<SyncStatusModel>
	 */

	public List<SyncStatusModel> fetchSyncDataFromDb(int noOfFetch) {

		try {
			// The batch size goes into LIMIT: 0 returns no rows, and in SQLite a negative limit
			// means no limit. Without ORDER BY, which queued rows come first is not fixed.
			// SyncStatusModel receives barcode, logTimestamp, _id and scanStatus in that order.
			String query = "select barcode, logTimestamp, _id, scanStatus from scanInfo LIMIT " + noOfFetch;


			GenericRawResults<SyncStatusModel> rawResultsTypeData = getScanInfoDao()
					.queryRaw(query, new RawRowMapper<SyncStatusModel>() {
						@Override
						public SyncStatusModel mapRow(
								final String[] columnNames,
								final String[] resultColumns)
								throws SQLException {
							return new SyncStatusModel(resultColumns);
						}
					});

            return rawResultsTypeData.getResults();

		}catch (Exception e) {
			e.printStackTrace();
		}

		// Only reached after an exception, so null means the read failed, while an empty list
		// means nothing is queued.
		return null;
	}

	/*
	 * for clearing records after a successful sync request
	 * 
	 * @param String scanInfoIds - the string with ids to be deleted
	 */
	public void clearSentScanStatus(String scanInfoIds) {

		try {
			DeleteBuilder<ScanInfoDAOModel, String> deleteBuilder = getScanInfoDao()
					.deleteBuilder();

			// The ids come joined as "4 , 7 , 9": each is matched on its own.
			deleteBuilder.where().in("_id", (Object[]) scanInfoIds.split(" , "));
			// The cast hands the split strings to in() as separate values. A string without the "
			// , " separator becomes one id. Ids not in the table are ignored, and a null argument
			// throws inside the try, so nothing is deleted.
			deleteBuilder.delete();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String getEventFilterID(String venueID, String dateID) {
		String filterId = null;
		try {
			String query = "select filterID from  EventFilteredID"
					+ " where venueID = " + "\"" + venueID + "\"" + " and dateID = "
					+ "\"" + dateID + "\"";
			Cursor cursor = getReadableDatabase().rawQuery(query, null);
			// Checking the row count first avoids an exception on moveToFirst. A missing row
			// returns null straight away.
			if ((cursor != null) && (cursor.getCount() > 0)) {
				cursor.moveToFirst();
				filterId = cursor.getString(0);
			} else {
				filterId = null;
				if (cursor != null)
					cursor.close();
				return filterId;
			}
			cursor.close();
		} catch (Exception e) {
		}
		return filterId;
	}

	public void UpdateEvent(String venueId, String dateId, String value) {
        try {
            String storedFilterId = getEventFilterID(venueId, dateId);
            AppUtilities.showLogs("DatabaseHelper", "--------UpdateEvent-value|" + storedFilterId);
            // null or "" from the lookup counts as no stored filter, so a new row is written
            // through createOrUpdate.
            if (TextUtils.isEmpty(storedFilterId)) {
                DatabaseHelper.getDatabaseHelperInstance(mContext)
                        .getEventFilterIDDao()
                        .createOrUpdate(
                                new EventFilterIDDAOModel(venueId, dateId, value));
            } else {
                UpdateBuilder<EventFilterIDDAOModel, String> updateBuilder = getEventFilterIDDao().updateBuilder();
                // This branch matches on dateID only, so every filter row for that date is
                // updated, whatever its venue.
                updateBuilder.where().eq("dateID", dateId);
                updateBuilder.updateColumnValue("filterID", value);
                updateBuilder.update();
            }
        } catch (Exception e) {
         AppUtilities.showLogs("DatabaseHelper", "--------UpdateEvent-error|" + e);
        }
    }

	public ArrayList<EventInfoModel> getEventInfo(String dateId, Boolean isForSeparateList) {

		ArrayList<EventInfoModel> mEventInfo = new ArrayList<EventInfoModel>();
		String query = "";
		
		try {
			// A SUM without GROUP BY always yields one row. When no ticket joins, every column in
			// that row is NULL, which the isNull check below handles. Columns: 0 is ticketsBooked,
			// 1 is ticketsLimit, 2 is the summed scan_count and 3 is scan_num.
			query = "select e.ticketsBooked, e.ticketsLimit, sum(t.scan_count)" +
					"as scan_count, e.scan_num from Event e, ticket t " 
                    +"where e.date_id = " + "\"" + dateId + "\"" + " " 
                    +"AND t.date_id = e.date_id"; 
			
			Cursor cursor = getReadableDatabase().rawQuery(query, null);
			
			if (cursor.moveToFirst()) {
				String syncStatus = "";
				// The sync status row is added first and is returned whether or not
				// isForSeparateList is set.
				if (getDatabaseHelperInstance(mContext).isSyncDone()) {
					syncStatus = mContext.getString(R.string.sync_status_in_sync_text);
				} else {
					syncStatus = mContext.getString(R.string.sync_status_pending_text);
				}
				
				EventInfoModel eventInfo = new EventInfoModel();
				eventInfo.label = mContext.getString(R.string.sync_status_text);
				eventInfo.value = syncStatus;
				mEventInfo.add(eventInfo);
				// With no tickets stored the aggregate row holds only nulls: nothing to count.
				if (cursor.isNull(0)) {
					cursor.close();
					return mEventInfo;
				}

				EventInfoModel bookings = new EventInfoModel();
				bookings.label = mContext.getString(R.string.bookings_text);
				// For example 150 booked with a limit of 200 shows "150 / 200".
				bookings.value = cursor.getString(0) +" / "+ cursor.getString(1);
				if (isForSeparateList) mEventInfo.add(bookings);
				
				EventInfoModel scanPerTicket = new EventInfoModel();
				scanPerTicket.label = mContext.getString(R.string.scan_per_ticket);
				scanPerTicket.value = "" + cursor.getString(3);
				if (isForSeparateList) mEventInfo.add(scanPerTicket);
				
				// The scan ceiling is scans per ticket times tickets booked, for example 2 × 150 =
				// 300, shown as "87 / 300" if 87 scans are summed. Text that is not a number
				// throws NumberFormatException, so the whole method returns null.
				int maxAllowed = (Integer.parseInt(cursor.getString(3))
								* Integer.parseInt(cursor.getString(0)));

				EventInfoModel scans = new EventInfoModel();
				scans.label = mContext.getString(R.string.scans_text);
				scans.value = cursor.getString(2) +" / "+ maxAllowed;
				if (isForSeparateList) mEventInfo.add(scans);
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace(); 
			return null;
		}
		
		return mEventInfo;
	}

	public ArrayList<EventInfoModel> getBookedTicketCount(String dateId, Boolean isForSeparateList, boolean isSyncStatusOnly) {
		ArrayList<EventInfoModel> mBookedTicketCount = new ArrayList<EventInfoModel>();
		try {

			if (isSyncStatusOnly) {
				EventInfoModel eventTitle = new EventInfoModel();
				eventTitle.label = mContext.getString(R.string.event_status);
				eventTitle.isTitle = true;
				mBookedTicketCount.add(eventTitle);

				// If getEventInfo returns null, this copy throws, the catch below prints it, and
				// the list built so far is returned, here holding just the title.
				ArrayList<EventInfoModel> eventInfoList = new ArrayList<EventInfoModel>(getEventInfo(dateId, isForSeparateList));

				for (EventInfoModel infoRow : eventInfoList) {
				 	// Keeps only the sync status row and drops the bookings and scan rows.
				 	if(mContext.getString(R.string.sync_status_text).equals(infoRow.label)){
						mBookedTicketCount.add(infoRow);	
					}
				}
			}
			else
			{
					// When isForSeparateList is false, getEventInfo returns only the sync row,
					// which is filtered out, and every other add is skipped. The result is an
					// empty list, although the queries still run.
					EventInfoModel eventTitle = new EventInfoModel();
					eventTitle.label = mContext.getString(R.string.scan_report);
					eventTitle.isTitle = true;
					if (isForSeparateList)
						mBookedTicketCount.add(eventTitle);

					ArrayList<EventInfoModel> eventInfoList = new ArrayList<EventInfoModel>(getEventInfo(dateId, isForSeparateList));

					for (EventInfoModel infoRow : eventInfoList) {
						if(!mContext.getString(R.string.sync_status_text).equals(infoRow.label)){
							mBookedTicketCount.add(infoRow);
						}
					}

					EventInfoModel ticketTypesTitle = new EventInfoModel();
					ticketTypesTitle.label = mContext.getString(R.string.ticket_types_total_booked);
					ticketTypesTitle.isTitle = true;
					
					if (isForSeparateList)
						mBookedTicketCount.add(ticketTypesTitle);

					// A null list makes the loop throw, which is caught, and the rows added so far
					// are returned.
					List<TicketTypeModel> mTicketTypes = getTicketType(dateId);

					for (int i = 0; i < mTicketTypes.size(); i++) {

						// One COUNT query runs per ticket type. The id and date are spliced in
						// without quotes, so they compare as numbers. COUNT(ticket) counts only
						// rows whose ticket column is not NULL.
						String query = "select COUNT  (ticket) from ticket "
								+ "where type_id =" + mTicketTypes.get(i).id
								+ " and date_id = " + dateId;

						Cursor cursor = getReadableDatabase().rawQuery(query,
								null);
						cursor.moveToFirst();
						EventInfoModel eventInfo = new EventInfoModel();
						// The label is the type's name field from TicketTypeModel, and the value
						// is the count read back as text.
						eventInfo.label = mTicketTypes.get(i).type;
						eventInfo.value = cursor.getString(0);
						if (isForSeparateList)
							mBookedTicketCount.add(eventInfo);

						cursor.close();
					      }
				      }
			
			} catch (Exception e) {
			e.printStackTrace();
		}
		return mBookedTicketCount;
	}

	public boolean isAlertEnabled(String date_id) {

		boolean isContainingValue = false;
		try {
			// One or more alert rows for the date means alerts are on. An exception gives false.
			String query = "SELECT count(*) FROM AlertEnableEvent where dateID = \""+ date_id + "\" ";
			Cursor cursor = getReadableDatabase().rawQuery(query, null);
			cursor.moveToFirst();
			int count = cursor.getInt(0);
			AppUtilities.showLogs("DatabaseHelper", "--IsAlertEnabled-count|"+ count + "---query|" + query);
			cursor.close();
			if (count > 0)	isContainingValue = true;
		} catch (Exception e) {
			e.printStackTrace();
			isContainingValue = false;
		}
		return isContainingValue;
	}

    public void deleteEventAlertDateId(String dateId) {
        try {
            DeleteBuilder<AlertEnableEventDAOModel, String> deleteBuilder = getAlertEnableEventDao()
                    .deleteBuilder();
            // in() with a single value acts like eq(), so every alert row for the date is removed
            // and isAlertEnabled turns false for it.
            deleteBuilder.where().in("dateID", dateId);
            deleteBuilder.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
