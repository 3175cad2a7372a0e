/* Stand-in for api.common.amfscp.util. */
package api.common.amfscp.util;

import com.liferay.portal.kernel.theme.ThemeDisplay;
import com.liferay.portal.kernel.util.WebKeys;

import javax.portlet.PortletRequest;

public class SiteURLUtil {

    public static String getBasePath(PortletRequest request, boolean privateLayout) {
        ThemeDisplay themeDisplay = (ThemeDisplay) request.getAttribute(WebKeys.THEME_DISPLAY);
        return themeDisplay.getPortalURL() + (privateLayout ? themeDisplay.getPathFriendlyURLPrivateGroup() : themeDisplay.getPathFriendlyURLPublic()) + themeDisplay.getScopeGroup().getFriendlyURL();
    }
}
