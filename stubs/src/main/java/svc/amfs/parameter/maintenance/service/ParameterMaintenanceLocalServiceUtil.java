/* Stand-in for svc.amfs.parameter.maintenance. */
package svc.amfs.parameter.maintenance.service;

import com.liferay.portal.kernel.exception.NoSuchModelException;

import svc.amfs.parameter.maintenance.model.ParameterMaintenance;

public class ParameterMaintenanceLocalServiceUtil {

    public static ParameterMaintenance findByCode(long parameterMaintenanceGroupId, long groupId, String code) throws NoSuchModelException {
        String paramValue = System.getProperty("parameter." + parameterMaintenanceGroupId + "." + groupId + "." + code);
        if (paramValue == null) {
            throw new NoSuchModelException("No parameter " + code);
        }
        return () -> paramValue;
    }
}
