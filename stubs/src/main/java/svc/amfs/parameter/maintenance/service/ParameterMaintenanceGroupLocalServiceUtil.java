/* Stand-in for svc.amfs.parameter.maintenance. */
package svc.amfs.parameter.maintenance.service;

import svc.amfs.parameter.maintenance.model.ParameterMaintenanceGroup;

public class ParameterMaintenanceGroupLocalServiceUtil {

    public static ParameterMaintenanceGroup findByCode(String code) {
        return () -> Long.parseLong(System.getProperty("parameterGroup." + code));
    }
}
