/*
 * Base for call services: keeps the context passed at construction in a public field and leaves
 * placing the call to groupCall.
 */
package net.ot24.et.etinterface;

import android.content.Context;

import java.util.List;

/**
 * 呼叫（Et.Call），默认实现为 net.ot24.et.call.EtCallBaseImpl
 */
public abstract class EtCall {

	/**
	 * 呼叫策略，以序号（ordinal）交给宿主的呼叫服务；取值由宿主与其呼叫服务约定，本项目中没有调用方用到
	 */
	public enum CallTactics {
	}

	public Context mContext;

	public EtCall(Context context) {
		mContext = context;
	}

	/**
	 * @param num 号码，一个或多个
	 * @param callfrom 呼叫来源
	 */
	public abstract void groupCall(List<String> num, CallTactics callTactics, boolean isVideo, String callfrom);
}
