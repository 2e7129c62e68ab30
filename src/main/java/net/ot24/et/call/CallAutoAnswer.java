package net.ot24.et.call;

import android.annotation.TargetApi;
import android.app.Instrumentation;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Toast;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import net.ot24.et.db.EtSetting;
import cc.freecall.ipcall.util.Contract;
import net.ot24.et.utils.D;
import cc.freecall.ipcall.util.Exceptions;
import net.ot24.et.utils.Runtimes;
import cc.freecall.ipcall.util.Strings;

/**
 * Singleton that waits for an incoming call, answers it after a short delay once it rings, and
 * reports a timeout or an answer through AutoAnswerListener.
 */
public class CallAutoAnswer {
	private static CallAutoAnswer autoAnswer;
	private AutoAnswerListener mAutoAnswerListener;
	private CallListener mCallListener;
	/**
	 * new Handler() binds to the Looper of the thread that creates the singleton, so the first
	 * getInstance call must come from a Looper thread.
	 */
	private Handler mHandler = new Handler();//监测来电超时Handler
	private Handler answerHandle = new Handler();//处理接听间隔
	static final String CALLINTENT = "android.intent.action.PHONE_STATE";
	CallAnswerer mCallAnswerer;
	private String callAnswerMode = EtSetting.getCallAnswerMode();//自动接听模式 normal 正常 quick 快速
	private int callAnswerDuration = ANSWER_DURATION_NORMAL;
	static final int ANSWERCOUNTMAX = 1;
	static final int ANSWER_DURATION_QUICK = 70;
	static final int ANSWER_DURATION_NORMAL = 1700;
	private Context mContext;

	//监测来电超时Runnable
	private Runnable timeOutRunnable = new Runnable() {
		// The receiver is dropped before the callback, so a call that rings after the timeout is
		// not answered.
		@Override
		public void run() {
			unRegisterCallListener();
			mAutoAnswerListener.onListenTimeOut();
		}
	};
	//接听来电Runnable
	Runnable answerRunnable = new Runnable() {
		@Override
		public void run() {
			answerWhenRinging();
		}
	};

	private CallAutoAnswer(Context context) {
		// The singleton outlives any Activity, so only the application context is kept, and the
		// receiver is registered on it.
		mContext = context.getApplicationContext();
	}

	/**
	 * 获取实例，此类为单例
	 *
	 * @param context context
	 * @return CallAutoAnswer
	 */
	public synchronized static CallAutoAnswer getInstance(Context context) {
		// Only the first caller's context is used; later contexts are ignored.
		if (autoAnswer == null) {
			autoAnswer = new CallAutoAnswer(context);
		}
		return autoAnswer;
	}

	/**
	 * 开始监听来电
	 *
	 * @param listener AutoAnswerListener
	 * @param time     监听超时时长 单位秒
	 */
	public void listenAndAnswer(AutoAnswerListener listener, int time) {
		Contract.require(listener != null, "listener == null");
		mAutoAnswerListener = listener;
		//开始监听来电超时Runnable
		mHandler.removeCallbacks(timeOutRunnable);
		// time is in seconds, so 30 becomes 30000 ms; removing first means a repeated call
		// restarts the timer instead of adding a second one.
		mHandler.postDelayed(timeOutRunnable, time * 1000);
		registerCallListener();
	}

	/**
	 * 取消监听来电以及超时
	 */
	public void removeListen() {
		// Every pending callback on mHandler is cleared, and mHandler only ever holds the timeout.
		mHandler.removeCallbacksAndMessages(null);
		answerHandle.removeCallbacks(answerRunnable);
		unRegisterCallListener();
	}

	private void registerCallListener() {
		// Unregistering first means repeated listenAndAnswer calls never leave two receivers
		// registered.
		unRegisterCallListener();
		if (mCallListener == null) {
			mCallListener = new CallListener();
			mContext.registerReceiver(mCallListener, new IntentFilter(CALLINTENT));
		}
	}

	/**
	 * Timeout, IDLE and answer all reach here, and nulling the field keeps unregisterReceiver from
	 * running twice for one receiver.
	 */
	private synchronized void unRegisterCallListener() {
		if (mCallListener != null) {
			mContext.unregisterReceiver(mCallListener);
			mCallListener = null;
		}
	}

	/**
	 * 振铃接听
	 */
	private void answerWhenRinging() {
		// Stop listening before answering, so the IDLE broadcast after the call ends does not
		// report onCallAnswered a second time.
		unRegisterCallListener();
		answerIncomingCall();
	}

	/**
	 * 接听来电
	 */
	private void answerIncomingCall() {
		if (mCallAnswerer == null) {
			mCallAnswerer = new CallAnswerer();
		}
		// answer() swallows every failure, so onCallAnswered fires even when no method picked up
		// the call.
		mCallAnswerer.answer();
		if (mAutoAnswerListener != null) {
			mAutoAnswerListener.onCallAnswered();
		}

	}

	/**
	 * 来电接听回调
	 */
	public interface AutoAnswerListener {
		/**
		 * 监听来电超时回调
		 */
		void onListenTimeOut();

		/**
		 * 来电接听回调
		 */
		void onCallAnswered();
	}

	/**
	 * 来电监听广播
	 */
	class CallListener extends BroadcastReceiver {
		public CallListener() {
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// The state is read from TelephonyManager, not from the broadcast extras.
			TelephonyManager tm = (TelephonyManager) mContext
					.getSystemService(Context.TELEPHONY_SERVICE);
			switch (tm.getCallState()) {
			case TelephonyManager.CALL_STATE_IDLE:
				// Going idle before the delay runs out cancels the pending answer but still
				// reports onCallAnswered.
				answerHandle.removeCallbacks(answerRunnable);
				//如果已经拨打出去,或接听
				unRegisterCallListener();
				//返回来电接听状态
				if (mAutoAnswerListener != null) {
					mAutoAnswerListener.onCallAnswered();
				}
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:

				break;
			case TelephonyManager.CALL_STATE_RINGING:
				// The mode is read again on every ring, so a settings change takes effect without
				// a new singleton: "quick" gives 70 ms and any other value 1700 ms.
				if (Strings.equals("quick", EtSetting.getCallAnswerMode())) {
					callAnswerDuration = ANSWER_DURATION_QUICK;
				} else {
					callAnswerDuration = ANSWER_DURATION_NORMAL;
				}

				// Once the phone rings the timeout no longer applies, and only IDLE or the answer
				// ends listening.
				mHandler.removeCallbacks(timeOutRunnable);
				answerHandle.postDelayed(answerRunnable, callAnswerDuration);
				break;
			default:
				;
			}
		}
	}

	class CallAnswerer {

		/**
		 * Tries the answer methods in order, falling through to the next only when one throws.
		 */
		public void answer() {
			D.i("Build.VERSION.SDK_INT:" + Build.VERSION.SDK_INT);
			// Below API 9 the reflective ITelephony call is tried first, and any exception there
			// falls back to the broadcast chain.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
				try {
					tryAnswer();
				} catch (Exception e) {
					onHandleIntent();
				}
			} else {
				onHandleIntent();
			}
		}

		/**
		 * 接听
		 */
		protected void onHandleIntent() {
			Log.i("see", "onHandleIntent");

			// A broadcast that is delivered but ignored counts as success, so a later method runs
			// only when an earlier one throws.
			try {
				Log.i("see", "answerRingingCall");
				answerRingingCall();
			} catch (Exception e) {
				try {
					Log.i("see", "answerPhoneHeadsethook");
					answerPhoneHeadsethook();
				} catch (Exception e1) {
					try {
						Log.i("see", "answer");
						answers();
					} catch (Exception e2) {
						// The toast is shown only after all three methods have thrown.
						Toast.makeText(mContext, "\u60a8\u7684\u624b\u673a\u4e0d\u80fd\u81ea\u52a8\u63a5\u542c\uff0c\u8bf7\u60a8\u624b\u52a8\u63a5\u542c", Toast.LENGTH_LONG).show();
					}
				}
			}
		}

		private void answers() throws Exception {
			Instrumentation inst = new Instrumentation();
			// sendPointerSync throws when called on the main application thread, and any throw
			// here ends in the toast.
			inst.sendPointerSync(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
					MotionEvent.ACTION_DOWN, 40, 230, 0));
			inst.sendPointerSync(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
					MotionEvent.ACTION_UP, 40, 230, 0));
		}

		private void answerPhoneHeadsethook() throws Exception {
			Intent buttonDown = new Intent(Intent.ACTION_MEDIA_BUTTON);
			buttonDown.putExtra(Intent.EXTRA_KEY_EVENT,
					new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK));
			mContext.sendOrderedBroadcast(buttonDown, "android.permission.CALL_PRIVILEGED");

			Intent buttonUp = new Intent(Intent.ACTION_MEDIA_BUTTON);
			buttonUp.putExtra(Intent.EXTRA_KEY_EVENT,
					new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK));
			mContext.sendOrderedBroadcast(buttonUp, "android.permission.CALL_PRIVILEGED");
		}

		private void answerRingingCall() throws Exception {
			// A wired headset with a microphone is reported plugged in (state 1) before the hook
			// press, then unplugged (state 0) afterwards. Each broadcast reaches only dynamically
			// registered receivers holding CALL_PRIVILEGED.
			Intent headsetPlugIntent = new Intent(Intent.ACTION_HEADSET_PLUG);
			headsetPlugIntent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
			headsetPlugIntent.putExtra("state", 1);
			headsetPlugIntent.putExtra("microphone", 1);
			headsetPlugIntent.putExtra("name", "Headset");
			mContext.sendOrderedBroadcast(headsetPlugIntent, "android.permission.CALL_PRIVILEGED");

			Intent buttonDown = new Intent(Intent.ACTION_MEDIA_BUTTON);
			buttonDown.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK));
			mContext.sendOrderedBroadcast(buttonDown, "android.permission.CALL_PRIVILEGED");

			Intent buttonUp = new Intent(Intent.ACTION_MEDIA_BUTTON);
			buttonUp.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK));
			mContext.sendOrderedBroadcast(buttonUp, "android.permission.CALL_PRIVILEGED");

			Intent headsetUnplugIntent = new Intent(Intent.ACTION_HEADSET_PLUG);
			headsetUnplugIntent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
			headsetUnplugIntent.putExtra("state", 0);
			headsetUnplugIntent.putExtra("microphone", 1);
			headsetUnplugIntent.putExtra("name", "Headset");
			mContext.sendOrderedBroadcast(headsetUnplugIntent, "android.permission.CALL_PRIVILEGED");
		}

		private void testAnswer() {
			try {
				Intent headsetPlugIntent = new Intent(Intent.ACTION_HEADSET_PLUG);
				headsetPlugIntent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
				headsetPlugIntent.putExtra("state", 1);
				headsetPlugIntent.putExtra("microphone", 1);
				headsetPlugIntent.putExtra("name", "Headset");
				mContext.sendOrderedBroadcast(headsetPlugIntent, "android.permission.CALL_PRIVILEGED");

				Intent buttonDown = new Intent(Intent.ACTION_MEDIA_BUTTON);
				buttonDown.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK));
				mContext.sendOrderedBroadcast(buttonDown, "android.permission.CALL_PRIVILEGED");

				Intent buttonUp = new Intent(Intent.ACTION_MEDIA_BUTTON);
				buttonUp.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK));
				mContext.sendOrderedBroadcast(buttonUp, "android.permission.CALL_PRIVILEGED");

				Intent headsetUnplugIntent = new Intent(Intent.ACTION_HEADSET_PLUG);
				headsetUnplugIntent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
				headsetUnplugIntent.putExtra("state", 0);
				headsetUnplugIntent.putExtra("microphone", 1);
				headsetUnplugIntent.putExtra("name", "Headset");
				mContext.sendOrderedBroadcast(headsetUnplugIntent, "android.permission.CALL_PRIVILEGED");
			} catch (Exception e) {
				Log.i("see", "77");
				Exceptions.ignore(e);
			}
		}

		@TargetApi(Build.VERSION_CODES.ECLAIR)
		boolean isWiredHeadsetOn() {
			AudioManager audios = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
			return audios.isWiredHeadsetOn();
		}

		void answerPhoneDirect(Context context) {
			if (getCallState() == TelephonyManager.CALL_STATE_RINGING) {
				Log.i("see", "88");
				sendKeycode(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK);
				sendKeycode(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK);
			}
		}

		void answerPhoneHeadsethook(Context context) {
			// Simulate a press of the headset button to pick up the call
			try {
				Log.i("see", "444");
				Intent intent_in = new Intent(Intent.ACTION_HEADSET_PLUG);
				intent_in.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
				intent_in.putExtra("state", 1);
				intent_in.putExtra("microphone", 1);
				intent_in.putExtra("name", "Headset");
				mContext.sendOrderedBroadcast(intent_in, "android.permission.CALL_PRIVILEGED");
				Log.i("see", "66");
				// The ringing check sits between the plug and unplug broadcasts, so the unplug is
				// sent even if the call has already ended.
				if (getCallState() == TelephonyManager.CALL_STATE_RINGING) {
					sendKeycode(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK);
					sendKeycode(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK);
				}
				Intent intent_out = new Intent(Intent.ACTION_HEADSET_PLUG);
				intent_out.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
				intent_out.putExtra("state", 0);
				intent_out.putExtra("microphone", 1);
				intent_out.putExtra("name", "Headset");
				mContext.sendOrderedBroadcast(intent_out, "android.permission.CALL_PRIVILEGED");
			} catch (Exception e) {
				Log.i("see", "77");
				Exceptions.ignore(e);
			}
		}

		private void sendKeycode(int keyAction, int keyCode) {
			Intent i = new Intent(Intent.ACTION_MEDIA_BUTTON);
			KeyEvent keyEvent = new KeyEvent(SystemClock.uptimeMillis(), 0l, keyAction, keyCode, 0, 0, 0, 226, 8);
			// This key is the same string as Intent.EXTRA_KEY_EVENT.
			i.putExtra("android.intent.extra.KEY_EVENT", keyEvent);
			mContext.sendOrderedBroadcast(i, "android.permission.CALL_PRIVILEGED");
		}

		private int getCallState() {
			TelephonyManager mTelephonyMgr = (TelephonyManager) Runtimes.getContext()
					.getSystemService(Context.TELEPHONY_SERVICE);
			return mTelephonyMgr.getCallState();
		}

		void tryAnswer() throws SecurityException, NoSuchMethodException, IllegalArgumentException,
				IllegalAccessException, InvocationTargetException {
			TelephonyManager mManager =
					(TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
			// getITelephony is not public, so it is looked up with getDeclaredMethod and made
			// accessible; failures surface as the declared reflection exceptions.
			Method fGetITelephony = mManager.getClass().getDeclaredMethod("getITelephony");
			fGetITelephony.setAccessible(true);
			Object mTelephony = fGetITelephony.invoke(mManager);
			Class cTelephony = mTelephony.getClass();
			Method fAnswarRingingCall = cTelephony.getMethod("answerRingingCall");
			fAnswarRingingCall.setAccessible(true);
			fAnswarRingingCall.invoke(mTelephony);
		}
	}


}
