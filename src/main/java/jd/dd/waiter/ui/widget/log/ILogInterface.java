/*
 * Lets a view supply click-log fields at runtime and receive a hook with the outgoing
 * ClickInterfaceParam.
 */
package jd.dd.waiter.ui.widget.log;

import android.view.View;

import com.weltetia.jdma.minterface.ClickInterfaceParam;

public interface ILogInterface {
	String logEventId(View view);

	String logPageName(View view);

	String logTargetPage(View view);

	String logParamsExt(View view);

	void onLogWillSend(View view, ClickInterfaceParam param);
}
