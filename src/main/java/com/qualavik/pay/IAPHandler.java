/*
 * Shows the string carried in a message's obj as a long toast over the given activity, for the
 * init-finished, payment-success and payment-failure codes only; other codes are ignored. Messages
 * are handled on the looper of the thread that created the handler.
 */
package com.qualavik.pay;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

public class IAPHandler extends Handler {
	public final static int INIT_FINISH = 10000;
	public final static int BILL_FINISH = 10001;
	public final static int QUERY_FINISH = 10002;
	public final static int UNSUB_FINISH = 10003;
	public final static int PAY_SUCCESS = 10004;
	public final static int PAY_FAILED = 10005;

	private Activity _context;

	public IAPHandler(Activity context) {
		_context = context;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);

		switch (msg.what) {
		case INIT_FINISH:
			initShow((String) msg.obj);
			break;
		case PAY_SUCCESS:
			initShow((String) msg.obj);
			break;
		case PAY_FAILED:
			initShow((String) msg.obj);
			break;
		}
	}

	private void initShow(String result) {
		Toast.makeText(_context, result, Toast.LENGTH_LONG).show();
	}

}
