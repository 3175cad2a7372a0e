/*
 * Renders a page that offers links to follow-up forms for a plan. On each render it reads a plan
 * code and a policy number from the original HTTP request and looks up the form mappings for that
 * plan. For each known form code it turns a configured page URL into an action URL aimed at the
 * portlet placed on that page. It stores each URL with its own "exist" flag, plus an overall
 * flagExist, as request attributes, then lets the MVC base class dispatch to view.jsp. Failures
 * are logged, and the view is still rendered.
 */
package web.amfscp.form.detail.portlet;

import api.common.amfscp.util.CSRFValidationUtil;
import api.common.amfscp.util.SiteURLUtil;

import com.liferay.portal.kernel.log.Log;
import com.liferay.portal.kernel.log.LogFactoryUtil;
import com.liferay.portal.kernel.model.Layout;
import com.liferay.portal.kernel.portlet.LiferayPortletMode;
import com.liferay.portal.kernel.portlet.PortletURLFactoryUtil;
import com.liferay.portal.kernel.portlet.bridges.mvc.MVCPortlet;
import com.liferay.portal.kernel.service.LayoutLocalServiceUtil;
import com.liferay.portal.kernel.theme.ThemeDisplay;
import com.liferay.portal.kernel.util.HtmlUtil;
import com.liferay.portal.kernel.util.PortalUtil;
import com.liferay.portal.kernel.util.Validator;
import com.liferay.portal.kernel.util.WebKeys;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.portlet.ActionURL;
import javax.portlet.Portlet;
import javax.portlet.PortletException;
import javax.portlet.PortletRequest;
import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;
import javax.servlet.http.HttpServletRequest;

import org.osgi.service.component.annotations.Component;

import svc.amfs.parameter.maintenance.model.ParameterMaintenanceGroup;
import svc.amfs.parameter.maintenance.service.ParameterMaintenanceGroupLocalServiceUtil;
import svc.amfs.parameter.maintenance.service.ParameterMaintenanceLocalServiceUtil;
import svc.amfs.product.model.FormMapping;
import svc.amfs.product.service.FormMappingLocalServiceUtil;

import web.amfscp.form.detail.constants.FormDetailPortletKeys;

/**
 * Registered as a non-instanceable portlet for the power-user and user roles, with view.jsp as its
 * default view.
 */
@Component(
        immediate = true,
        property = {
                "com.liferay.portlet.display-category=" + FormDetailPortletKeys.CATEGORY,
                "com.liferay.portlet.header-portlet-css=/css/main.css",
                "com.liferay.portlet.instanceable=false",
                "javax.portlet.display-name=" + FormDetailPortletKeys.DISPLAY_NAME,
                "javax.portlet.init-param.template-path=/",
                "javax.portlet.init-param.view-template=/view.jsp",
                "javax.portlet.name=" + FormDetailPortletKeys.FORMDETAIL,
                "javax.portlet.resource-bundle=content.Language",
                "javax.portlet.version=3.0",
                "javax.portlet.security-role-ref=power-user,user"
        },
        service = Portlet.class
)
public class FormDetailPortlet extends MVCPortlet {

    private static Log log = LogFactoryUtil.getLog(FormDetailPortlet.class);

    // Every attribute must be set before super.render, because view.jsp is dispatched from there
    // and reads them.
    @Override
    public void render(RenderRequest renderRequest, RenderResponse renderResponse)
            throws IOException, PortletException {
        try {
            log.info("=== Form Detail Portlet Start ===");
            // The scope group from the theme display is used for every parameter and layout lookup
            // below.
            ThemeDisplay themeDisplay = (ThemeDisplay) renderRequest.getAttribute(WebKeys.THEME_DISPLAY);
            long groupId = themeDisplay.getScopeGroupId();
            boolean flagExist = false;

            // The original servlet request carries the raw query parameters, including ones not
            // namespaced to this portlet, such as planCode.
            HttpServletRequest request = PortalUtil.getOriginalServletRequest(PortalUtil.getHttpServletRequest(renderRequest));
            String planCode = request.getParameter("planCode");
            // A polisNo query parameter wins; otherwise the number is parsed out of the current
            // URL, and an empty string results if neither is found.
            String policyNo = getPolicyNo(request.getParameter("polisNo"), themeDisplay.getURLCurrent());
            log.info("planCode : " + planCode);
            log.info("policyNo : " + policyNo);

            // Without a plan code no lookup happens and flagExist is never set on the request, so
            // it is absent rather than false.
            if (Validator.isNotNull(planCode)) {
                List<FormMapping> fm = FormMappingLocalServiceUtil.findByPlanCode(planCode);

                if (fm.size() > 0) {
                    log.info("formMapping planCode " + planCode + " exist");
                    // The URL parameter group is fetched once and reused for the lookup of every
                    // mapping.
                    ParameterMaintenanceGroup pg = ParameterMaintenanceGroupLocalServiceUtil.findByCode("FORM_MAPPING_PRODUCT_URL");
                    for (FormMapping temp : fm) {
                        String url = "";
                        String actionURL = "";
                        // Only two form codes produce a link, and all others are skipped. Two
                        // mappings with the same code write the same attributes, so the last one
                        // wins.
                        switch (temp.getFormCode()) {
                            case "FORM_TOPUP_LUMPSUM":
                                // The parameter value is the page URL that generateUrlForm
                                // resolves against this site's layouts.
                                url = ParameterMaintenanceLocalServiceUtil.findByCode(pg.getParameterMaintenanceGroupId(), groupId, "FORM_TOPUP_LUMPSUM_URL").getParamValue();
                                actionURL = generateUrlForm(renderRequest, url, groupId, policyNo, "amfscp_topuplumpsum_web_portlet", "/submit_policy", new HashMap<>());
                                log.info("actionUrl : " + actionURL);
                                // The JSP can test this flag on its own, apart from the URL, which
                                // is empty if URL generation failed.
                                renderRequest.setAttribute("flag_FORM_TOPUP_LUMPSUM_URL", "exist");
                                renderRequest.setAttribute("FORM_TOPUP_LUMPSUM_URL", actionURL);
                                flagExist = true;
                                break;
                            case "FORM_SWITCHING_REDIRECTION":
                                url = ParameterMaintenanceLocalServiceUtil.findByCode(pg.getParameterMaintenanceGroupId(), groupId, "FORM_SWITCHING_REDIRECTION_URL").getParamValue();
                                actionURL = generateUrlForm(renderRequest, url, groupId, policyNo, "amfscp_pos_switching_web_portlet", "/submit_policy", new HashMap<>());
                                log.info("actionUrl : " + actionURL);
                                renderRequest.setAttribute("flag_FORM_SWITCHING_REDIRECTION_URL", "exist");
                                renderRequest.setAttribute("FORM_SWITCHING_REDIRECTION_URL", actionURL);
                                flagExist = true;
                                break;
                            default:
                                break;
                        }
                    }
                }
                // True when at least one mapping had a known form code; false for an empty mapping
                // list or when every code is unknown.
                renderRequest.setAttribute("flagExist", flagExist);
            }
            log.info("=== Form Detail Portlet End ===");
        } catch (Exception e) {
            // Only the message is logged, and attributes set before the failure stay on the
            // request.
            log.error("Error While Rendering Form Detail Portlet : " + e.getLocalizedMessage());
        }
        // Also runs after a failure, so the view always renders, possibly without any links.
        super.render(renderRequest, renderResponse);
    }

    private static String getPolicyNo(String policyNo, String urlCurrent) {
        String result = "";
        try {
            if (Validator.isNotNull(policyNo)) {
                result = policyNo;
            } else {
                if (urlCurrent.contains("_polisNo")) {
                    // The offset 9 skips the eight characters of "_polisNo" plus the next one,
                    // normally "=". For "...&_p_polisNo=123&x=1", rest is "123&x=1" and the value
                    // is "123".
                    String rest = urlCurrent.substring(urlCurrent.indexOf("_polisNo") + 9);
                    // the value runs to the next parameter or to the end of the URL
                    int end = rest.indexOf("&");
                    result = end >= 0 ? rest.substring(0, end) : rest;
                }
            }
        } catch (Exception e) {

        }
        // Any exception, such as a null urlCurrent, leaves the empty string.
        return result;
    }

    // Builds an action URL for the portlet in column-1 of the page at url. It carries actionName,
    // a CSRF token, an escaped redirect back to that page and the policy number, and each map
    // entry is added as a render parameter. An empty string is returned if any step throws.
    private static String generateUrlForm(RenderRequest renderRequest, String url, long groupId, String policyNo, String portletId, String actionName, Map<String, String> map) {
        String result = "";
        // The token comes from the current request so the target action can check it.
        String authToken = CSRFValidationUtil.authToken(renderRequest);

        try {
            // The true argument selects the private layout set, so url must name a private page of
            // the group.
            Layout layout = LayoutLocalServiceUtil.getFriendlyURLLayout(groupId, true, url);
            layout.getEmbeddedPortlets();
            // The column-1 type setting names the portlet instance that the action URL is
            // addressed to.
            String portletInstanceName = layout.getTypeSettingsProperty("column-1");

            // The redirect target is the full site path of the same page.
            String redirectURL = SiteURLUtil.getBasePath(renderRequest, true).concat(url);

            ActionURL actionURL = (ActionURL) PortletURLFactoryUtil.create(renderRequest, portletInstanceName, layout, PortletRequest.ACTION_PHASE);
            actionURL.setPortletMode(LiferayPortletMode.VIEW);

            // The action name selects the handler in the target portlet that will receive the
            // policy number.
            actionURL.getActionParameters().setValue("javax.portlet.action", actionName);
            actionURL.getActionParameters().setValue("authToken", authToken);
            actionURL.getActionParameters().setValue("redirectUrl", HtmlUtil.escape(redirectURL));

            actionURL.getActionParameters().setValue("policyNo", policyNo);
            for (Map.Entry<String, String> entry : map.entrySet()) {
                actionURL.getRenderParameters().setValue(entry.getKey(), entry.getValue());
            }

            // Strips every "_priv_r_p" occurrence from the serialized URL, which renames any
            // private render parameters it carries.
            result = actionURL.toString().replace("_priv_r_p", "");
        } catch (Exception e) {
        }
        // Empty when the layout lookup or URL creation threw.
        return result;
    }

}
