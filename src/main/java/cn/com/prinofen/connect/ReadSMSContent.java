/*
 * Activity that, on creation, queries the SMS inbox for the newest received message from one fixed
 * address after a fixed time. It logs that message's address and body under the "sms" tag and sets
 * no layout.
 */
package cn.com.prinofen.connect;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

public class ReadSMSContent extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Uri inboxUri = Uri.parse("content://sms/inbox");
		String[] projection = new String[] { "type", "body", "date", "address" };
		long lastTime = 1305043200000L;
		String where = "date>" + lastTime + " and type==1 and address=" +
				"1252010000000000";


		Cursor cur = getContentResolver().query(inboxUri, projection, where, null,
				"date desc");
		// Only the first row is read, which is the newest given the date-descending sort; an empty
		// result logs nothing.
		if (cur.moveToNext()) {
			cur.getInt(cur.getColumnIndex("type"));
			String address = cur.getString(cur.getColumnIndex("address"));
			String messageBody = cur.getString(cur.getColumnIndex("body"));
			Log.d("sms", address + "<--->" + messageBody);
		}
		cur.close();

	}

	@Override
	public final void onDataChanged(int from) {

	}

}
