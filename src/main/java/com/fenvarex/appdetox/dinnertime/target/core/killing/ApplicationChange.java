/*
 * Contract for an application change: the affected application plus its conversion to a
 * ClientEvent.
 */
package com.fenvarex.appdetox.dinnertime.target.core.killing;

import com.fenvarex.shared.objectmodel.LHApplication;
import com.fenvarex.shared.parcel.ClientEvent;

public interface ApplicationChange {

	LHApplication getApplication();

	ClientEvent toClientEvent();
}
