/* Stand-in for svc.amfs.parameter.maintenance. */
package svc.amfs.parameter.maintenance.model;

public interface ParameterMaintenanceGroup {
    long getParameterMaintenanceGroupId();
}
