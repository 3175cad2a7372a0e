/* Stand-in for the Liferay portal. */
package portal;

import com.liferay.petra.function.UnsafeFunction;
import com.liferay.portal.kernel.exception.NoSuchLayoutException;
import com.liferay.portal.kernel.model.*;
import com.liferay.portal.kernel.module.util.SystemBundleProvider;
import com.liferay.portal.kernel.portlet.*;
import com.liferay.portal.kernel.service.*;
import com.liferay.portal.kernel.theme.ThemeDisplay;
import com.liferay.portal.kernel.util.*;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.net.URLEncoder;
import java.util.Map;

import javax.portlet.*;
import javax.portlet.Portlet;
import javax.servlet.ServletException;
import javax.servlet.http.*;

import org.apache.catalina.Context;
import org.apache.catalina.startup.Tomcat;
import org.apache.felix.framework.Felix;
import org.osgi.framework.Bundle;

public class PortalHost extends HttpServlet implements SystemBundleProvider {

    private static Felix felix;

    private static Portlet portlet;

    public static void main(String[] args) throws Exception {
        start(args.length > 0 ? args[0] : "stubs/sample-data.properties", Integer.getInteger("port", 8080)).getServer().await();
    }

    public static Tomcat start(String dataFile, int port) throws Exception {
        System.getProperties().load(new FileReader(dataFile));
        PropsUtil.setProps(proxy(Map.of(), Props.class));
        new PortalUtil().setPortal(proxy(Map.of(
            "getHttpServletRequest", a -> ((LiferayPortletRequest) a[0]).getHttpServletRequest(),
            "getOriginalServletRequest", a -> a[0]), Portal.class));
        // The group's friendly URL comes from the system property "site.<groupId>", and an unknown
        // id gives a group with a null URL, whereas Liferay reads groups from its database and
        // throws NoSuchGroupException.
        GroupLocalServiceUtil.setService(proxy(Map.of(
            "getGroup", a -> proxy(Map.of("getFriendlyURL", a2 -> System.getProperty("site." + a[0])), Group.class)), GroupLocalService.class));
        LayoutLocalServiceUtil.setService(proxy(Map.of("getFriendlyURLLayout", a -> {
            String typeSettings = System.getProperty(((boolean) a[1] ? "privateLayout." : "publicLayout.") + a[0] + a[2]);
            if (typeSettings == null) {
                throw new NoSuchLayoutException("No layout " + a[2]);
            }
            return proxy(Map.of(
                "getGroupId", a2 -> a[0],
                "getFriendlyURL", a2 -> a[2],
                "getTypeSettingsProperty", a2 -> UnicodePropertiesBuilder.fastLoad(typeSettings).build().getProperty((String) a2[0])), Layout.class);
        }), LayoutLocalService.class));
        new PortletURLFactoryUtil().setPortletURLFactory(proxy(Map.of("create", a -> {
            Layout layout = (Layout) a[2];
            StringBuilder url = new StringBuilder("/group" + System.getProperty("site." + layout.getGroupId()) + layout.getFriendlyURL() + "?p_p_id=" + a[1] + "&p_p_lifecycle=1");
            Object actionParameters = proxy(Map.of("setValue", a2 -> {
                url.append("&_" + a[1] + "_" + a2[0] + "=" + URLEncoder.encode((String) a2[1], "UTF-8"));
                return null;
            }), MutableActionParameters.class);
            return proxy(Map.of("getActionParameters", a2 -> actionParameters, "toString", a2 -> url.toString()), LiferayPortletURL.class, ActionURL.class);
        }), PortletURLFactory.class));
        PortletLocalServiceUtil.setService(proxy(Map.of("getPortletApp", a -> proxy(Map.of("isWARFile", a2 -> true), PortletApp.class)), PortletLocalService.class));

        Tomcat tomcat = new Tomcat();
        tomcat.setBaseDir("target/tomcat");
        tomcat.getConnector().setPort(port);
        Context context = tomcat.addWebapp("/form-detail", new File("target/classes").getAbsolutePath());
        context.setParentClassLoader(PortalHost.class.getClassLoader());
        portlet = (Portlet) Class.forName("web.amfscp.form.detail.portlet.FormDetailPortlet").getDeclaredConstructor().newInstance();
        Tomcat.addServlet(context, "page", new PortalHost());
        context.addServletMappingDecoded("/web/*", "page");
        tomcat.start();
        felix = new Felix(Map.of("org.osgi.framework.storage", "target/felix"));
        felix.start();
        PortletContext portletContext = proxy(Map.of(
            "getPortletContextName", a -> "form-detail",
            "getResourcePaths", a -> context.getServletContext().getResourcePaths((String) a[0]),
            "getRequestDispatcher", a -> proxy(Map.of("include", a2 -> {
                context.getServletContext().getRequestDispatcher((String) a[0]).include(((LiferayPortletRequest) a2[0]).getHttpServletRequest(), ((LiferayPortletResponse) a2[1]).getHttpServletResponse());
                return null;
            }), PortletRequestDispatcher.class)), PortletContext.class);
        portlet.init(proxy(Map.of(
            "getPortletId", a -> "formDetailPortlet",
            "getPortletName", a -> "formDetailPortlet",
            "getInitParameter", a -> Map.of("template-path", "/", "view-template", "/view.jsp").get(a[0]),
            "getPortletContext", a -> portletContext), LiferayPortletConfig.class));
        return tomcat;
    }

    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
        ThemeDisplay themeDisplay = new ThemeDisplay();
        // Every request gets scope group 20121, where Liferay derives the scope group from the
        // requested site.
        themeDisplay.setScopeGroupId(20121);
        themeDisplay.setPortalURL("http://" + request.getHeader("Host"));
        themeDisplay.setPathFriendlyURLPrivateGroup("/group");
        themeDisplay.setURLCurrent(request.getRequestURI() + "?" + request.getQueryString());
        request.setAttribute(WebKeys.THEME_DISPLAY, themeDisplay);
        try {
            portlet.render(proxy(Map.of(
                "getAttribute", a -> request.getAttribute((String) a[0]),
                "setAttribute", a -> {
                    request.setAttribute((String) a[0], a[1]);
                    return null;
                },
                "getHttpServletRequest", a -> request,
                "getPortletMode", a -> PortletMode.VIEW,
                "getWindowState", a -> WindowState.NORMAL), RenderRequest.class, LiferayPortletRequest.class),
                proxy(Map.of("getNamespace", a -> "_formDetailPortlet_", "getHttpServletResponse", a -> response), RenderResponse.class, LiferayPortletResponse.class));
        } catch (PortletException portletException) {
            throw new ServletException(portletException);
        }
    }

    @Override
    public Bundle getSystemBundle() {
        return felix;
    }

    private static <T> T proxy(Map<String, UnsafeFunction<Object[], Object, Exception>> answers, Class<?>... interfaces) {
        // A method missing from answers returns null here, including toString, equals and
        // hashCode, where Liferay's real objects do work; an unmapped method with a primitive
        // return type makes the proxy throw NullPointerException.
        return (T) Proxy.newProxyInstance(PortalHost.class.getClassLoader(), interfaces, (proxy, method, args) -> answers.getOrDefault(method.getName(), a -> null).apply(args));
    }
}
