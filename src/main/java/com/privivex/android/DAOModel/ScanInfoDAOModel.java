package com.privivex.android.DAOModel;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.privivex.android.Utilities.AppUtilities;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * This Model Class has the information of a scan. We save the Barcode and its scan status and scan Time.
 */
@DatabaseTable(tableName = "scanInfo")
public class ScanInfoDAOModel {

    @DatabaseField(generatedId = true, allowGeneratedIdInsert = true)
    public int _id;

    @DatabaseField
    public String logTimestamp;

    @DatabaseField
    public String barcode;

    @DatabaseField
    public int scanStatus;

    public ScanInfoDAOModel() {
    }

    /**
     * scanStatus is stored as the int passed in, with no check on its value.
     */
    public ScanInfoDAOModel(String barcode, Date dateTime, int scanStatus) {
        this.barcode = barcode;
        /* the timestamp is stored in GMT */
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        // The formatter is set to GMT, so the stored text is UTC whatever the device zone. For
        // example, 14:30:00 on a UTC+2 device is stored as 12:30:00.
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        this.logTimestamp = simpleDateFormat.format(dateTime);
        this.scanStatus = scanStatus;
        AppUtilities.showLogs("ScanInfoDAOModel", "-----------dateTime|" + dateTime + "--------logTimestamp|" + logTimestamp);
    }
}
