/*
 * Fills the phone type and carrier of a GeneralDynamicInformation from TelephonyManager and leaves
 * its other fields untouched.
 */
package com.fenvarex.appdetox.sdk.core.reader;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;

import com.fenvarex.appdetox.sdk.device.ErrorLog;
import com.fenvarex.appdetox.sdk.core.reader.model.GeneralDynamicInformation;
import com.fenvarex.appdetox.sdk.core.reader.model.PhoneType;

public final class PhoneInfoReader {
	private static final String TAG = PhoneInfoReader.class.getName();

	public Boolean cachedPhoneType = null;
	public boolean enabled = false;

	public PhoneInfoReader(final boolean enabled) {
		this.enabled = enabled;
	}

	public static void readPhoneInfo(final Context ctx, final GeneralDynamicInformation
			dynamicInfo) {
		// Any Throwable while querying the service is logged, and fields already set stay in
		// place.
		try {
			final TelephonyManager manager = (TelephonyManager)ctx.getSystemService(Context
					.TELEPHONY_SERVICE);
			// For any type other than GSM or CDMA, both fields keep what they held, by default
			// NONE and "unknown".
			final int type = manager.getPhoneType();

			if (type == TelephonyManager.PHONE_TYPE_GSM) {
				dynamicInfo.phoneType = PhoneType.GSM;

				String opName = manager.getNetworkOperatorName();

				if ((opName == null) || (opName.length() <= 0)) {
					opName = "unknown";
				}

				dynamicInfo.carrier = opName;
			} else if (type == TelephonyManager.PHONE_TYPE_CDMA) {
				dynamicInfo.phoneType = PhoneType.CDMA;

				final CdmaCellLocation cdma = (CdmaCellLocation)manager.getCellLocation();
				// The CDMA carrier is the system, network and base station ids joined by colons,
				// so 4, 2 and 100 give "4:2:100".
				dynamicInfo.carrier = Integer.toString(cdma.getSystemId()) + ":" + Integer.toString
						(cdma.getNetworkId()) + ":" + Integer.toString
						(cdma.getBaseStationId());
			}
		} catch (final Throwable t) {
			ErrorLog.logError(t);
		}
	}
}
