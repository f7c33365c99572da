/*
 * Keeps the client's local SQLite store in three tables: one settings row for the device and
 * client, one row per registered app with an optional token blob and two flags, and a list of
 * server endpoints. The constructor opens a writable connection at once, and every method works on
 * that shared handle until close or closeDatabase releases it. BaseInfomation, AppInfomation and
 * AomServerInfo carry rows between callers and the tables. In the first two, -1 or null in a field
 * means not set, so writes skip it and the column keeps its stored value or the schema default.
 * Most app-table methods then re-read the whole table to log its rows.
 */
package com.skt.skaf.OA00199800;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.math.BigInteger;
import java.util.ArrayList;

public class AOMDBManager extends SQLiteOpenHelper {

	//Database Table name
	private static final String BASEINFO_TABLE = "AOMBaseInfo";
	private static final String APPINFO_TABLE = "AOMAppInfo";
	private static final String AOMSERVERINFO_TABLE = "AOMServerInfo";

	// Database Base Field
	public static final String PHONE_NUMBER = "phone_number";
	public static final String IMSI = "imsi";
	public static final String AOC_ID = "aoc_id";
	public static final String USE_AOM = "use_aom";
	public static final String USE_3G = "use_3g";
	public static final String DEV_MODE = "dev_mode";
	public static final String LOG_LEVEL = "enableLog";
	public static final String AAS_DOMAIN = "aas_domain";
	public static final String NO_POPUP_CHECKED = "no_popup_checked";
	
	// Database App Field
	public static final String APP_ID = "app_id";
	public static final String PKG_NAME = "pkg_name";
	public static final String TOKEN = "token";
	public static final String ENABLED = "enabled";
	public static final String HIDDEN = "hidden";
	
	// Server Info Field
	public static final String SERVER_IP = "ip";
	public static final String SERVER_PORT = "port";
	public static final String SERVER_TYPE = "type";	
	
	private static final String DB_NAME = "aom.db";
	/**
	 * Schema version passed to SQLiteOpenHelper; raising it makes the helper call onUpgrade on
	 * existing databases, so a change here needs a matching step there.
	 */
	private static final int VERSION = 4;
	private static final String LOGTAG = "AOMC";
	
	private AOMClientManager m_manager = null;
	
	/**
	 * Writable connection opened in the constructor and shared by every method; once it is closed
	 * through close or closeDatabase, further calls on it throw.
	 */
	private SQLiteDatabase m_aomDB = null;
	

	/**
	 * Settings table; this class keeps it to one row, because setBaseInfomation inserts only when
	 * getBaseInfomation finds nothing and otherwise updates without a WHERE clause.
	 */
	private static final String CREATE_BASEINFO_TABLE =
        "CREATE TABLE " + BASEINFO_TABLE + " (" +
        PHONE_NUMBER + " text," +
        IMSI + " text," +
        AOC_ID + " text," +
        USE_AOM + " integer default 1," +
        USE_3G + " integer default 1," +
        DEV_MODE + " integer default 0," +
        LOG_LEVEL + " integer default 0," +
        AAS_DOMAIN + " text, " +
        NO_POPUP_CHECKED + " integer default 1)";
	
	/**
	 * One row per app; app_id and pkg_name are NOT NULL, so an insert lacking either returns -1.
	 * Nothing in the schema stops two rows with the same app_id.
	 */
	private static final String CREATE_APPINFO_TABLE =
        "CREATE TABLE " + APPINFO_TABLE + " (" +
        APP_ID + " text not null," +
        PKG_NAME + " text not null," +
        TOKEN + " blob," +
        ENABLED + " integer default 1," +
        HIDDEN + " integer default 0)";

	/**
	 * Server endpoints; ip must be present, while port and type fall back to 0 and 1 when
	 * setAOMServerInfo leaves them out.
	 */
	private static final String CREATE_AOMSERVERINFO_TABLE =
        "CREATE TABLE " + AOMSERVERINFO_TABLE + " (" +	          
        SERVER_IP + " text not null," +  
        SERVER_PORT + " integer default 0," +
        SERVER_TYPE + " integer default 1)";

	/**
	 * Adds the hidden column to an app table that lacks it; onCreate already includes the column,
	 * so this runs only through onUpgrade.
	 */
	private static final String ALTER_APPINFO_TABLE_VER4 =
        "ALTER TABLE " + APPINFO_TABLE + " ADD " + HIDDEN + " integer default 0";

    /**
     * getWritableDatabase runs onCreate or onUpgrade as needed before returning, so the tables
     * exist before any other method uses m_aomDB.
     */
    public AOMDBManager(AOMClientManager manager) {
        super(manager.getApplicationContext(), DB_NAME, null, VERSION);
        m_manager = manager;
        m_aomDB = this.getWritableDatabase();
    }
    
    /**
     * Closes only the shared connection and leaves the helper open; close closes both.
     */
    public void closeDatabase() {    	
    	m_aomDB.close();
    }
    
	/**
	 * Runs once, when the database file is first created, and builds all three tables at the
	 * current schema.
	 */
	@Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_BASEINFO_TABLE);
        db.execSQL(CREATE_APPINFO_TABLE);
        db.execSQL(CREATE_AOMSERVERINFO_TABLE);
    }

    /**
     * Brings an older database up to version 4 by adding the hidden column to the app table.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL(ALTER_APPINFO_TABLE_VER4);
    }
    
    /**
     * Closes the shared connection first, then lets SQLiteOpenHelper close its own.
     */
    @Override
    public synchronized void close() {
    	m_aomDB.close();
    	super.close();
    }
    
    @Override
    public void finalize() throws Throwable {
    	this.close();
    	super.finalize();
    }
    
    // BaseInfo Methods
    
    public boolean setBaseInfomation(BaseInfomation info) {
    	// Builds a partial row from the fields that are set: a string only if not null, an int
    	// only if not -1. For example, an object with only useAom set to 0 changes just use_aom
    	// and leaves the other columns as stored. An existing row is updated, otherwise one is
    	// inserted. False means the update touched no row, the insert returned -1, or an exception
    	// was caught.
    	AOMLog.d( LOGTAG, "IN setBaseInfomation : AOMDBManager" );
    	boolean result = true;
    	ContentValues cv = new ContentValues();    
    	try {
	    	
	    	if (info.getPhoneNumber() != null) {
				cv.put(PHONE_NUMBER, info.getPhoneNumber());
	    	}
	    	if (info.getImsi() != null) {
	    		cv.put(IMSI, info.getImsi());
	    	}
	    	if (info.getAocId() != null) {
	    		cv.put(AOC_ID, info.getAocId());
	    	}
	    	if (info.getUseAom() != -1) {
	    		cv.put(USE_AOM, info.getUseAom());
	    	}
	    	if (info.getUse3G() != -1) {
	    		cv.put(USE_3G, info.getUse3G());
	    	}
	    	if (info.getDevMode() != -1) {
	    		cv.put(DEV_MODE, info.getDevMode());
	    	}
	    	if (info.getLogLevel() != -1) {
	    		cv.put(LOG_LEVEL, info.getLogLevel());
	    	}
	    	if (info.getAASDomain() != null) {
	    		cv.put(AAS_DOMAIN, info.getAASDomain());
	    	}
	    	if (info.getNoPopupChecked() != -1) {
	    		cv.put(NO_POPUP_CHECKED, info.getNoPopupChecked());
	    	}	    	
	    	
	    	// if base info record exist, only update.
			if (getBaseInfomation() != null) {     
				// With no WHERE clause every row is updated, which here is the single settings
				// row.
				int resultTemp = m_aomDB.update(BASEINFO_TABLE, cv, null, null);
				if (resultTemp <= 0) {					
					result = false;
				}
			} else {		
				long resultTemp = m_aomDB.insert(BASEINFO_TABLE, null, cv);
				if (resultTemp == -1) { 
					result = false;
				}
			}		    	
    	}
    	catch(Exception e) {
    		AOMLog.e( LOGTAG, "setBaseInfomation Failed : " + (AOMLog.PrintException(e)) + " : setBaseInfomation : AOMDBManager" );
    		return false;
    	}
    	
		return result;
    }
    
    /**
     * Reads only the first row and returns null when the table is empty or reading fails. Empty
     * strings are treated like NULL, so those fields stay null, while each int column is copied as
     * stored.
     */
    public BaseInfomation getBaseInfomation() {  
    	AOMLog.d( LOGTAG, "IN getBaseInfomation : AOMDBManager" );
    	int useAom = -1;
    	String strTemp = null;    	
    	BaseInfomation info = new BaseInfomation();
        String columns[] = 
        	new String[] { PHONE_NUMBER, IMSI, AOC_ID, USE_AOM, USE_3G, DEV_MODE, LOG_LEVEL, AAS_DOMAIN, NO_POPUP_CHECKED };
        Cursor c = m_aomDB.query(BASEINFO_TABLE, columns, null, null, null, null, null);
        
		if (c.moveToFirst() == false) {
			AOMLog.w( LOGTAG, "No Record in Baseinfo. : getBaseInfomation : AOMDBManager" );
			c.close();
			return null;
		}

        try
        {
	    	int phoneNumberIdx = c.getColumnIndex(PHONE_NUMBER);
	    	int imsiIdx = c.getColumnIndex(IMSI);
	    	int aocIdIdx = c.getColumnIndex(AOC_ID);
	    	int useAomIdx = c.getColumnIndex(USE_AOM);
	    	int use3GIdx = c.getColumnIndex(USE_3G);
	    	int devModeIdx = c.getColumnIndex(DEV_MODE);
	    	int logLevelIdx = c.getColumnIndex(LOG_LEVEL);
	    	int aasDomainIdx = c.getColumnIndex(AAS_DOMAIN);
	    	int noPopupCheckedIdx = c.getColumnIndex(NO_POPUP_CHECKED);
        	// The do-while(false) body runs exactly once, so any later rows are ignored.
        	do
            {            	
	    		strTemp = c.getString(phoneNumberIdx);
	    		if (strTemp != null && strTemp.length() > 0) {
	    			info.setPhoneNumber(strTemp);
	    		}
	    		strTemp = c.getString(imsiIdx);
	    		if (strTemp != null && strTemp.length() > 0) {
	    			info.setImsi(strTemp);
	    		}		    		
	    		strTemp = c.getString(aocIdIdx);
	    		if (strTemp != null && strTemp.length() > 0) {
	    			info.setAocId(strTemp);
	    		}
	    		useAom = c.getInt(useAomIdx);
	    		info.setUseAom(useAom);
	    		useAom = c.getInt(use3GIdx);
	    		info.setUse3G(useAom);
	    		useAom = c.getInt(devModeIdx);
	    		info.setDevMode(useAom);	    		
	    		useAom = c.getInt(logLevelIdx);
	    		info.setLogLevel(useAom);
	    		strTemp = c.getString(aasDomainIdx);
	    		if (strTemp != null && strTemp.length() > 0) {
	    			info.setAASDomain(strTemp);
	    		}
	    		useAom = c.getInt(noPopupCheckedIdx);
	    		info.setNoPopupChecked(useAom);
            }
            while(false);
        }
        catch(Exception e)
        {
        	AOMLog.e( LOGTAG, "getBaseInfomation : " + (AOMLog.PrintException(e)) + " : AOMDBManager" );
        	c.close();
        	return null;
        }
        c.close();
		return info;
    }
    
    // AppInfo Methods
    
    public long addAppInfomation(AppInfomation info) {
    	// Inserts one row from the fields that are set, skipping null strings and -1 flags, so
    	// enabled and hidden take their defaults 1 and 0. Returns the new row ID, or -1 when the
    	// insert fails, for example because appId or pkgName was null.
    	AOMLog.d( LOGTAG, "IN [appId : " + info.getAppId() + ", pkgName : " + info.getPkgName() + "] addAppInfomation : AOMDBManager" );
    	long resultTemp;
    	ContentValues cv = new ContentValues();
    	
    	if (info.getAppId() != null) {	     
	    	cv.put(APP_ID, info.getAppId()); 
    	}	    	
    	if (info.getPkgName() != null) {	     
	    	cv.put(PKG_NAME, info.getPkgName());
    	}    	
    	if (info.getToken() != null) {	     
	    	cv.put(TOKEN, info.getToken()); 
    	}
    	if (info.getUsePN() != -1) {
	    	cv.put(ENABLED, info.getUsePN());
    	}
    	if (info.getHidden() != -1) {
	    	cv.put(HIDDEN, info.getHidden());
    	}
    	try {   		
        	resultTemp = m_aomDB.insert(APPINFO_TABLE, null, cv);        	
        	// for debug
        	getAppInfomationList();
    	}
    	catch(Exception e) {
    		AOMLog.e( LOGTAG, "Fail to insert AppInfo! AppId : " + info.getAppId() + " : addAppInfomation : AOMDBManager" );
			resultTemp = -1;
    	}
    	
    	return resultTemp;
    }   
    
    /**
     * Matches rows by the object's appId and overwrites only the fields that are set, so every row
     * sharing that appId changes. Returns false when no row matched.
     */
    public boolean updateAppInfomation(AppInfomation info) {
    	ContentValues cv = new ContentValues();
    	
    	if (info.getAppId() != null) {	     
	    	cv.put(APP_ID, info.getAppId()); 
    	}	    	
    	if (info.getPkgName() != null) {	     
	    	cv.put(PKG_NAME, info.getPkgName());
    	}    	
    	if (info.getToken() != null) {	     
	    	cv.put(TOKEN, info.getToken()); 
    	}
    	if (info.getUsePN() != -1) {
	    	cv.put(ENABLED, info.getUsePN());
    	}
    	if (info.getHidden() != -1) {
	    	cv.put(HIDDEN, info.getHidden());
    	}
    	String args[] = new String[] { info.getAppId() };
    	int resultTemp = m_aomDB.update(APPINFO_TABLE, cv, APP_ID + "=?", args);
    	
    	// for debug
    	getAppInfomationList();
    	
		if (resultTemp <=0) {
			return false;
		}
        return true;
    }
    
    /**
     * Sets one column named by class_of_key, which goes into the SQL text, while the value is
     * bound. For the token column the string is stored as its bytes in the platform default
     * charset. An empty string stores NULL instead, so getTokenAppCount stops counting that app. A
     * null appId drops the WHERE clause, so every app row changes.
     */
    public boolean updateAppInfomation(String class_of_key, String value, String appId) {
    	String query = "UPDATE " + APPINFO_TABLE + " SET " + class_of_key + "=";
    	ArrayList<Object> bindArgs = new ArrayList<Object>();

    	if (class_of_key.equals(TOKEN) == true) {
    		if (value.length() > 0) {
    			query += "?";
    			bindArgs.add(value.getBytes());
    		} else {
    			query += "null";
    		}   		
    	} else {
    		query += "?";
    		// Other columns get the value as text; SQLite's integer affinity turns numeric text
    		// such as "1" into 1. String.valueOf turns a null value into the text "null".
    		bindArgs.add(String.valueOf(value));
    	}
    	if (appId != null) {
    		query += " where " + APP_ID + "=?";
    		bindArgs.add(appId);
    	}
    	
		try {
			m_aomDB.execSQL(query, bindArgs.toArray());
		}
		catch (Exception e) {
			AOMLog.e( LOGTAG, "Fail to Exec Query! query = \"" + query + "\" : updateAppInfomation : AOMDBManager" );
			return false;
		}
		
    	// for debug    	
    	getAppInfomationList();
    	
		return true;
    }
            
    /**
     * Finds rows where the column named by class_of_key equals value and builds an object from the
     * first match only; returns null when none matches. A bound text argument compared with an
     * integer column takes numeric affinity, so ("enabled", "1") finds enabled apps.
     * String.valueOf makes a null value search for the text "null".
     */
    public AppInfomation getAppInfomation(String class_of_key, String value) {
    	AppInfomation infomation;
        Cursor c;
    	AOMLog.d( LOGTAG, "getAppInfomation called" );
        String query = "SELECT * FROM " + APPINFO_TABLE + " WHERE " + class_of_key + "=?";        
        c = m_aomDB.rawQuery(query, new String[] { String.valueOf(value) });
        
		if (c.moveToFirst() == false) {
			AOMLog.e( LOGTAG, "No Appinfo where " + class_of_key + " = " + value + " : getAppInfomation : AOMDBManager" );
			c.close();
			return null;
		}
		
    	int appIdIdx = c.getColumnIndex(APP_ID);
    	int pkgNameIdx = c.getColumnIndex(PKG_NAME);
    	int tokenIdx = c.getColumnIndex(TOKEN);
    	int enabledIdx = c.getColumnIndex(ENABLED);
    	int hiddenIdx = c.getColumnIndex(HIDDEN);
    	byte[] token = null;
    	// The token stays null when the column is NULL, which is how AppInfomation marks no token.
    	if (c.getBlob(tokenIdx) != null) {
    		token = c.getBlob(tokenIdx);    		
    	}
    	
    	infomation = new AppInfomation(c.getString(appIdIdx),
    								   c.getString(pkgNameIdx),
    								   token,
    								   c.getInt(enabledIdx),
    								   c.getInt(hiddenIdx));
		c.close();
    	
    	// for debug
    	getAppInfomationList();
    	
        return infomation;
    }
    
    /**
     * Deletes the rows whose class_of_key column equals value, or every app row when class_of_key
     * is null. Returns false when nothing was removed, which includes an empty table.
     */
    public boolean deleteAppInfomation(String class_of_key, String value) {
    	AOMLog.d( LOGTAG, "IN [key: " + class_of_key + ", value: " + value + "] deleteAppInfomation : AOMDBManager" );
    	int resultTemp;
    	String appBindingToken[] = new String[] { value };
    	if( class_of_key != null ) {
    		resultTemp = m_aomDB.delete(APPINFO_TABLE, class_of_key + "=?", appBindingToken);
    	} else {
    		resultTemp = m_aomDB.delete(APPINFO_TABLE, null, null);
    	}
    	
    	// for debug
		getAppInfomationList();

		if (resultTemp <= 0) {
			return false;
		}
        return true;
    }
    
    /**
     * Returns every app row in query order and logs each as id, package and hex token. An empty
     * table gives null rather than an empty list, so callers must check for null.
     */
    public ArrayList<AppInfomation> getAppInfomationList() {
    	String[] argus = null;
    	String selection = null;
        Cursor c = m_aomDB.query(
        		APPINFO_TABLE, argus, selection, argus, null, null, null);
    	AppInfomation infomation;
    	ArrayList<AppInfomation> list = new ArrayList<AppInfomation>();

		AOMLog.d( LOGTAG, "IN getAppInfomationList : AOMDBManager" );
		AOMLog.d( LOGTAG, "=============================================================" );
		if (c.getCount() <= 0) {
			AOMLog.d( LOGTAG, "No Application registered" );
			AOMLog.d( LOGTAG, "=============================================================" );

			c.close();

			return null;
		}
		
    	if(c.moveToFirst())
    	{
    		try
    		{
    	    	int i = 0;
    	    	int appIdIdx = c.getColumnIndex(APP_ID);
    	    	int pkgNameIdx = c.getColumnIndex(PKG_NAME);
    	    	int tokenIdx = c.getColumnIndex(TOKEN);
    	    	int enabledIdx = c.getColumnIndex(ENABLED);
    	    	int hiddenIdx = c.getColumnIndex(HIDDEN);
    	    	byte[] token;
    	    	String strTokenBuffer;
            	do
                {
                	if (i++ > 0) {
                		AOMLog.d( LOGTAG, "-------------------------------------------------------------" );
                	}
                	strTokenBuffer = "";
                	token = null;
                	// The hex is a signed BigInteger: bytes {0x01, 0x0A} print as "10a", and
                	// {0xFF} prints as "-1". A zero-length blob makes the constructor throw, and
                	// the catch then returns the rows gathered so far.
                	if (c.getBlob(tokenIdx) != null) {
                		token = c.getBlob(tokenIdx);
                		strTokenBuffer = new BigInteger(token).toString(16);
                	}
                	
                	infomation = new AppInfomation(c.getString(appIdIdx),
                								   c.getString(pkgNameIdx),
                								   token,
                								   c.getInt(enabledIdx),
                								   c.getInt(hiddenIdx));
                	list.add(infomation);
                	
					AOMLog.d( LOGTAG, c.getString(appIdIdx) + "\t" +
								 	  c.getString(pkgNameIdx) + "\t\t" +
									  strTokenBuffer );
					
                } while(c.moveToNext());
    		}
    		catch (Exception e) {
    			AOMLog.e( LOGTAG, "Fail to getApplicationInfoList. " + AOMLog.PrintException(e) );
    		}
    	}

    	AOMLog.d( LOGTAG, "=============================================================" );
    	c.close();
    	
    	return list;
    }
    
	/**
	 * Counts all app rows, with or without a token; an empty table gives 0.
	 */
	public int getRegisteredAppCount() {
		
		int count;
    	Cursor c = m_aomDB.query(APPINFO_TABLE, null, null, null, null, null, null);

		count = c.getCount();
		
    	c.close();
    	
    	return count;
		
	}
    
	/**
	 * Counts app rows whose token is not NULL. If stepping fails, the count reached so far is
	 * returned.
	 */
	public int getTokenAppCount() {
		
		int count = 0;
    	Cursor c = m_aomDB.query(APPINFO_TABLE, null, null, null, null, null, null);
    	
    	AOMLog.d( LOGTAG, "IN getTokenAppCount : AOMDBManager" );
    	AOMLog.d( LOGTAG, "=============================================================" );
    	if( c.getCount() <= 0 )
		{
    		AOMLog.d( LOGTAG, "No Application registered" );
    		AOMLog.d( LOGTAG, "=============================================================" );
		
    		c.close();
		
    		return count;
		}
		
		if( c.moveToFirst() )
    	{
    		try
    		{
    	    	int tokenIdx = c.getColumnIndex(TOKEN);
    	    	do
                {
                	if( c.getBlob( tokenIdx ) != null )
                	{
                		count++;
                	}
                } while( c.moveToNext() );
    		}
    		catch( Exception e )
    		{
    			AOMLog.e( LOGTAG, "Fail to getApplicationInfoList. " + AOMLog.PrintException( e ) );
    		}
    	}
		
    	AOMLog.d( LOGTAG, "=============================================================" );
    	c.close();
		
    	return count;
		
	}
    
	
	//// AOMServerInfo
	public boolean setAOMServerInfo(ArrayList<AASQueryManager.AomServerInfo> infoList)
	{

		// Replaces the whole server list: the table is emptied first, then each entry is inserted
		// in list order. A null list leaves the table empty and returns true. An empty IP is left
		// out of the row, and because ip is NOT NULL that insert fails and false is returned;
		// entries inserted before it remain. Port or type at or below 0 falls back to the defaults
		// 0 and 1.
		AOMLog.d( LOGTAG, "IN setAOMServerInfo : AOMDBManager" );
	    boolean result = true;
	    ContentValues cv = new ContentValues();    
	    
	    try 
	    {
    		deleteAOMServerInfo();
	    	if(infoList != null )
	    	{
	    		int count = infoList.size();
		 		for( int i = 0; i < count; i++ )
		 		{
		 			AASQueryManager.AomServerInfo info = infoList.get( i );
					// The same ContentValues is reused, so it must be cleared, or a field skipped
					// in this entry would keep the previous entry's value.
					cv.clear();
					AOMLog.d( LOGTAG, "AOMServerInfo at " + Integer.toString( i ) + " ===================== : setAOMServerInfo : AOMDBManager" );
					AOMLog.d( LOGTAG, "Server IP   : " + info.strIP );
					AOMLog.d( LOGTAG, "Server Port : " + Integer.toString( info.port ) );
					AOMLog.d( LOGTAG, "Server Type : " + Integer.toString( info.type ) );
					
					if( info.strIP.length() > 0 )
			    	{
						cv.put( SERVER_IP, info.strIP );
			    	}
	
					if( info.port > 0 )
			    	{
						cv.put( SERVER_PORT, info.port );
			    	}
					
					if( info.type > 0 )
			    	{
						cv.put( SERVER_TYPE, info.type );
			    	}
					
					long resultTemp = m_aomDB.insert(AOMSERVERINFO_TABLE, null, cv);
					if( resultTemp == -1 )
			    	{ 
						AOMLog.e( LOGTAG, "!!!!!!! Fail to insert Server Info to DB! : setAOMServerInfo : AOMDBManager" );
						return false;
			    	}					
		 			
					AOMLog.d( LOGTAG, "======================================== : setAOMServerInfo : AOMDBManager" );

		 		}
	    	}
	    	
	    } catch( Exception e ) {
    		
    		AOMLog.e( LOGTAG, "setBaseInfomation Failed : " + (AOMLog.PrintException(e)) + " : setAOMServerInfo : AOMDBManager" );
    		return false;
	    }
		return result;
	}	

    /**
     * Returns null for an empty table, otherwise every stored endpoint. A read failure returns the
     * entries gathered before it.
     */
    public ArrayList<AASQueryManager.AomServerInfo> getAOMServerInfo() {  
    	AOMLog.d( LOGTAG, "IN getAOMServerInfo : AOMDBManager" );

    	ArrayList<AASQueryManager.AomServerInfo> result = null;	
        String columns[] = 
        	new String[] { SERVER_IP, SERVER_PORT, SERVER_TYPE };
        Cursor c = m_aomDB.query(AOMSERVERINFO_TABLE, columns, null, null, null, null, null);
        
		if (c.moveToFirst() == false) {			
			AOMLog.w( LOGTAG, "No Record in AomServerInfo Table. : getAOMServerInfo : AOMDBManager" );
			c.close();			
			return result;
		}

		result = new ArrayList<AASQueryManager.AomServerInfo>();
		if( c.moveToFirst() )
    	{
    		try
    		{
    	    	int infoIpIdx = c.getColumnIndex( SERVER_IP );
    	    	int infoPortIdx = c.getColumnIndex( SERVER_PORT );
    	    	int infoTypeIdx = c.getColumnIndex( SERVER_TYPE );
    	    	do
                {
    		    	AASQueryManager.AomServerInfo info = new AASQueryManager.AomServerInfo(c.getString(infoIpIdx),
					   								   c.getInt(infoPortIdx),
					   								   c.getInt(infoTypeIdx));
    	    		result.add( info );
                } while( c.moveToNext() );
    		}
    		catch (Exception e)
    		{
    			AOMLog.e( LOGTAG, "Fail to getApplicationInfoList. " + AOMLog.PrintException(e) + " : getAOMServerInfo : AOMDBManager" );
    		}
    	}
        			
    	c.close();
    	
    	return result;
    }
    
    /**
     * Removes every server row and returns how many were deleted.
     */
    public int deleteAOMServerInfo()
    {
    	AOMLog.d( LOGTAG, "IN deleteAOMSErverInfo : AOMDBManager" );
    	int result = m_aomDB.delete(AOMSERVERINFO_TABLE, null, null);
    	if( result < 0 )
		{
    		AOMLog.e( LOGTAG, "Fail to Delete AOM Server Informations. : deleteAOMServerInfo : AOMDBManager" );
		}
    	
    	return result;    	
    }
    
    /**
     * Drops and recreates all three tables at the current schema, leaving them empty. The schema
     * version does not change, so onUpgrade is not triggered. Does nothing when no connection is
     * held.
     */
    public void clearDatabase() {
    	if( m_aomDB != null )
    	{
    		m_aomDB.execSQL("DROP TABLE IF EXISTS " + BASEINFO_TABLE);
    		m_aomDB.execSQL("DROP TABLE IF EXISTS " + APPINFO_TABLE);
    		m_aomDB.execSQL("DROP TABLE IF EXISTS " + AOMSERVERINFO_TABLE);
	        m_aomDB.execSQL(CREATE_BASEINFO_TABLE);
	        m_aomDB.execSQL(CREATE_APPINFO_TABLE);
	        m_aomDB.execSQL(CREATE_AOMSERVERINFO_TABLE);	
    	}    	
    }
    
    /**
     * Holds one settings row; -1 in an int field and null in a string field mean not set, and
     * setBaseInfomation skips them. As an inner class it is created through an AOMDBManager
     * instance, as getBaseInfomation does.
     */
    public class BaseInfomation {
    	public static final String DELIMITER = "||";
    	private String m_phoneNumber = null;
    	private String m_imsi = null; 
    	private String m_aocId = null;
    	private int m_useAom = -1;
    	private int m_use3g = -1;
    	private int m_devMode = -1;
    	private int m_LogLevel = -1;
    	private String m_aasDomain = null;
    	private int m_noPopupChecked= -1;
    	
    	public BaseInfomation() {
    		
    	}
    	
    	public BaseInfomation(String phoneNumber, String imsi, String aocId, int useAom, int use3g, int devMode, int enableLog, String aasDomain, int noPopupChecked) {
    		m_phoneNumber = phoneNumber;
    		m_imsi = imsi;
    		m_aocId = aocId;
    		m_useAom = useAom;
    		m_use3g = use3g;
    		m_devMode = devMode;
    		m_LogLevel = enableLog;
    		m_aasDomain = aasDomain;
    		m_noPopupChecked = noPopupChecked;
    	}
    	
    	public void setPhoneNumber(String phoneNumber) {
    		m_phoneNumber = phoneNumber;
    	}
    	
    	public String getPhoneNumber() {
    		return m_phoneNumber;
    	}
    	
    	public void setImsi(String imsi) {
    		m_imsi = imsi;
    	}
    	
    	public String getImsi() {
    		return m_imsi;
    	}
    	    	
    	public void setAocId(String aomcId) {
    		AOMLog.d( LOGTAG, "IN setAocId : " + aomcId + " AOMDBManager" );
    		m_aocId = aomcId;
    	}
    	
    	public String getAocId() {
    		return m_aocId;
    	}
    	
    	public void setUseAom(int use) {
    		m_useAom = use;
    	}
    	
    	public int getUseAom() {
    		return m_useAom;
    	}
    	
    	public void setUse3G(int use) {
    		m_use3g = use;
    	}
    	
    	public int getUse3G() {
    		return m_use3g;
    	}
    	
    	public void setDevMode(int devMode) {
    		m_devMode = devMode;
    	}
    	
    	public int getDevMode() {
    		return m_devMode;
    	}
    	
    	public void setLogLevel(int onoff) {
    		m_LogLevel = onoff;
    	}
    	
    	public int getLogLevel() {
    		return m_LogLevel;
    	}
    	
    	public void setAASDomain(String domain) {
    		m_aasDomain = domain;
    	}
    	
    	public String getAASDomain() {
    		return m_aasDomain;
    	}
    	
    	public void setNoPopupChecked(int checked) {
    		m_noPopupChecked  = checked;
    	}
    	
    	public int getNoPopupChecked() {
    		return m_noPopupChecked;
    	}    	
    	
    	/**
    	 * Joins all nine fields with "||" and prints unset ones as they are: an object with only
    	 * useAom 1 gives "null||null||null||1||-1||-1||-1||null||-1".
    	 */
    	@Override
    	public String toString() {
    		String result;
    		result = m_phoneNumber + DELIMITER
    		       + m_imsi + DELIMITER
    		       + m_aocId + DELIMITER
    		       + m_useAom + DELIMITER
    		       + m_use3g + DELIMITER
    		       + m_devMode + DELIMITER
    		       + m_LogLevel + DELIMITER
    		       + m_aasDomain + DELIMITER
    		       + m_noPopupChecked;
    		return result;
    	}
    	
    }
    
    /**
     * Carries one app row; -1 flags and null strings mean not set for the add and update methods.
     */
    public class AppInfomation {
    	public static final String DELIMITER = "||";
    	private String m_appId = null;
    	private String m_pkgName = null;
    	private byte[] m_token = null;
    	private int m_usePN = -1;
    	private int m_hidden = -1;
    	
    	public AppInfomation() {
    		
    	}
    	
    	public AppInfomation(String appId, String pkgName, byte[] token, int usePN, int hidden) {
    		m_appId = appId;    		
    		m_pkgName = pkgName;
    		m_token = token;
    		m_usePN = usePN;
    		m_hidden = hidden;
    	}

    	public void setAppId(String appId) {
    		m_appId = appId;
    	}
    	
    	public String getAppId() {
    		return m_appId;
    	}
    	
    	public void setPkgName(String pkgName) {
    		m_pkgName = pkgName;
    	}
    	
    	public String getPkgName() {
    		return m_pkgName;
    	}
    	
    	/**
    	 * A null token is ignored, so this setter cannot clear a token; storing NULL goes through
    	 * updateAppInfomation with the token column and an empty value.
    	 */
    	public void setToken(byte[] token) {
    		if (token != null) {
    			m_token = token;
    		}
    	}
    	
    	public byte[] getToken() {
    		return m_token;
    	}
    	
    	public void setUsePN(int use) {
    		m_usePN = use;
    	}
    	
    	public int getUsePN() {
    		return m_usePN;
    	}
    	
    	public void setHidden(int hidden) {
    		m_hidden = hidden;
    	}
    	
    	public int getHidden() {
    		return m_hidden;
    	}
    	
    	@Override
    	public String toString() {
    		String result;
    		// Joins package, enabled flag, token and hidden with "||". The token is a byte array,
    		// so it appears in Java's default Object form rather than as its bytes.
    		result = m_pkgName + DELIMITER
    		       + new Integer(m_usePN).toString() + DELIMITER
    		       + m_token + DELIMITER
    		       + m_hidden;
    		return result;
    	}
    }
    
    /**
     * Holds one endpoint and converts to and from AASQueryManager.AomServerInfo, the form the
     * server-info table methods take and return. Port -1 and type 0 mark an object built without
     * values.
     */
    public class AomServerInfo
    {
    	private String m_serverIp = null;
    	private int m_serverPort = -1;
    	private int m_serverType = 0;
    	
    	public AomServerInfo()
    	{
    		
    	}
    	
    	public AomServerInfo( String ip, int port, int type )
    	{
    		m_serverIp = ip;    		
    		m_serverPort = port;
    		m_serverType = type;
    	}
    	
    	public AomServerInfo( AASQueryManager.AomServerInfo info )
    	{
    		m_serverIp = info.strIP;
    		m_serverPort = info.port;
    		m_serverType = info.type;
    	}
    	
    	public void setServerIp( String ip )
    	{
    		m_serverIp = ip;
    	}
    	
    	public String getServerIp()
    	{
    		return m_serverIp;
    	}
    	
    	public void setServerPort( int port )
    	{
    		m_serverPort = port;
    	}
    	
    	public int getServerPort()
    	{
    		return m_serverPort;
    	}
    	
    	public void setServerType( int type )
    	{
    		m_serverType = type;
    	}
    	
    	public int getServerType()
    	{
    		return m_serverType;
    	}
    	
    	/**
    	 * Returns a new object on each call, so changing it leaves this one as it is.
    	 */
    	public AASQueryManager.AomServerInfo getServerInfo()
    	{
    		AASQueryManager.AomServerInfo info = new AASQueryManager.AomServerInfo( m_serverIp, m_serverPort, m_serverType );
    		return info;
    	}
    }
    
}
