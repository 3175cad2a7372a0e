/* Stand-in for api.common.amfscp.util. */
package api.common.amfscp.util;

import com.liferay.portal.kernel.util.PortalUtil;

import java.util.UUID;

import javax.portlet.PortletRequest;
import javax.servlet.http.HttpSession;

public class CSRFValidationUtil {

    public static String authToken(PortletRequest request) {
        HttpSession session = PortalUtil.getHttpServletRequest(request).getSession();
        if (session.getAttribute("authToken") == null) {
            session.setAttribute("authToken", UUID.randomUUID().toString());
        }
        return (String) session.getAttribute("authToken");
    }
}
