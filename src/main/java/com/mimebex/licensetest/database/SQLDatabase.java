package com.mimebex.licensetest.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.mimebex.licensetest.GlobalValues;

/**
 * Holds the studentdb, detaildb and bluetoothdb tables in hs_license.mDB and keeps one open
 * SQLiteDatabase in mDB for all calls.
 */
public class SQLDatabase extends SQLiteOpenHelper {
	//////////////////////// studentdb//////////////////////////////
	private static final String CREATEDB_STUDENT_TABLE =
			"CREATE TABLE if not exists studentdb(" +
					"_id INTEGER PRIMARY KEY AUTOINCREMENT," +			//1
					"datetime TEXT," +									//2
					"student_no TEXT," +								//3
					"student_name TEXT," +								//4
					"student_jumin TEXT," +								//5
					"student_type TEXT," +								//6
					"jumsu TEXT," +										//7
					"test_no TEXT," +									//8
					"judge TEXT," +										//9
					"ms_temp TEXT," +									//10
					"ms_temp_one TEXT," +								//11
					"ms_temp_two TEXT," +								//12
					"ms_temp_three TEXT" +								//13
					");";
	private static final String DROP_STUDENT_TABLE="DROP TABLE IF EXISTS studentdb";
	//////////////////////// detaildb/////////////////////////////
	private static final String CREATEDB_DETAIL_TABLE =
			"CREATE TABLE if not exists detaildb(" +
					"_id INTEGER PRIMARY KEY AUTOINCREMENT," +	//1
					"datetime TEXT," +							//2
					"student_no TEXT," +						//3
					"test_no TEXT," +							//4
					"content TEXT," +							//5
					"content_gamjeom_jumsu TEXT," +				//6
					"hakmok TEXT," +							//7
					"minus TEXT," +								//8
					"event_time TEXT," +						//9
					"total_jumsu TEXT," +						//10
					"course_no TEXT," +							//11
					"derail_no TEXT," +							//12
					"judge TEXT," +								//13
					"bigo TEXT," +								//14
					"detail_temp TEXT," +						//15
					"detail_temp_one TEXT," +					//16
					"detail_temp_two TEXT," +					//17
					"detail_temp_three TEXT" +					//18
					");";
	private static final String DROP_DETAIL_TABLE="DROP TABLE IF EXISTS detaildb";
	//////////////////////// bluetoothdb/////////////////////
	private static final String CREATEDB_BLUETOOTH_TABLE =
			"CREATE TABLE if not exists bluetoothdb(" +
					"_id INTEGER PRIMARY KEY AUTOINCREMENT," +	//1
					"car_no TEXT," +							//2
					"bluetooth_no TEXT" +						//3
					");";
	private static final String DROP_BLUETOOTH_TABLE="DROP TABLE IF EXISTS bluetoothdb";
	///////////////////////////////////////////////////////////
	private SQLiteDatabase mDB = null;
	public SQLDatabase(Context context) {
		// Raising this version from 1 runs onUpgrade, which drops all three tables along with
		// their rows.
		super(context, "hs_license.mDB", null, 1);
	}
	@Override
	public void onCreate(SQLiteDatabase db) {
	}
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL(DROP_STUDENT_TABLE);
		db.execSQL(DROP_DETAIL_TABLE);
		db.execSQL(DROP_BLUETOOTH_TABLE);
		// onCreate is empty, so the dropped tables come back only when a later select or insert
		// calls CreateTable.
		onCreate(db);
	}
	/**
	 * DB를 생성한다.
	 */
	private void CreateTable(){
		mDB.execSQL(CREATEDB_STUDENT_TABLE);
		mDB.execSQL(CREATEDB_DETAIL_TABLE);
		mDB.execSQL(CREATEDB_BLUETOOTH_TABLE);
	}
	/**
	 * DB를 오픈한다.이미 열려져 있다면, 그냥 true 리턴한다.
	 * @return 오픈 성공시 true를 return 실패시 false를 return한다.
	 */
	private boolean OpenDB(){
		boolean	bOpen = false;
		try {
			// The writable database is opened on the first call, and again after CloseDB, and then
			// reused, so later calls return true without touching it.
			if(mDB==null) mDB = getWritableDatabase();
			bOpen = true;
		}catch(SQLiteException ex){}
		return bOpen;
	}
	/**
	 * DB를 닫는다.
	 */
	public void CloseDB(){
		// Cleared, so a later call opens the database again.
		if(mDB!=null) { mDB.close(); mDB = null; }
	}
	/**
	 * sql문을 실행한다.
	 * @param sql : 실행할 sql문을 넣어준다.
	 * @return 결과 값의 cursor를 리턴한다.
	 */
	public Cursor SqlSelectDB(String  sql){
		Cursor mCur = null;
		if(OpenDB()){
			// Tables are created here on each select and insert rather than in onCreate, which is
			// why every CREATE uses "if not exists".
			CreateTable();
			mCur = mDB.rawQuery(sql, null);
			// The cursor is already on the first row when returned; with no rows getCount is 0 and
			// no column may be read.
			mCur.moveToFirst();
		}
		return mCur;
	}
	public void DropTable(String _tbl){
		if(OpenDB()){
			// Any SQL text is executed, not only DROP statements, and CreateTable is not called
			// first.
			mDB.execSQL(_tbl);
		}
	}
	/**
	 * 해당 테이블에 입력받은 값들을 입력한다.
	 * @param _tblName : 입력할 테이블을 넣는다.
	 * @param values : 입력할 값들을 넣어준다.(ContentValues)
	 */
	public void InputTable(String _tblName, ContentValues values){
		if(values!=null){
			if(OpenDB()){
				CreateTable();
				mDB.insert(_tblName, null, values);
			}
		}
	}
	/**
	 * 디비의 값들을 수정한다.
	 * @param _tblName : 수정할 디비 이름을 넣는다.
	 * @param values : 수정할 값들을 넣는다.
	 * @param id : 수정할 값의 인덱스를 넣는다.
	 */
	public void UpdateTable(String _tblName, ContentValues values, int id){
		if(values!=null){
			if(OpenDB()){
				// id is an int, so the WHERE text holds only digits.
				mDB.update(_tblName, values, "_id = " + id, null);
			}
		}
	}

	public void SetBluetooth(){
		ContentValues mValues = null;
		int iCount = 0;
		mValues = new ContentValues();
		// 작은따옴표를 이스케이프하여 쿼리에 넣는다.
		String sCarNo = String.valueOf(GlobalValues.getInstance().sCarNo).replace("'", "''");
		String sQuery = "Select * from bluetoothdb where car_no = '"+sCarNo+"'";
		Cursor mCur = SqlSelectDB(sQuery);
		iCount = mCur.getCount();
		if(iCount>0){
			// Column 0 is _id; only the first matching row is deleted, so older duplicates stay.
			int index = Integer.parseInt(mCur.getString(0));
			sQuery = "DELETE FROM bluetoothdb where _id = " + index;
			mDB.execSQL(sQuery);
		}
		mCur.close();
		// The unescaped car number is stored because ContentValues values are bound, not spliced
		// into SQL.
		mValues.put("car_no", GlobalValues.getInstance().sCarNo);
		mValues.put("bluetooth_no", GlobalValues.getInstance().sBluetoothAddress);
		InputTable("bluetoothdb", mValues);
	}
}
