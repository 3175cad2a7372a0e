/*
 * Constant names under which the form detail portlet is registered and listed in the portal.
 */
package web.amfscp.form.detail.constants;

public class FormDetailPortletKeys {
    public static final String FORMDETAIL = "formDetailPortlet";
    public static final String DISPLAY_NAME = "Form Detail";
    public static final String CATEGORY = "AMFSCP Form Detail";
}
