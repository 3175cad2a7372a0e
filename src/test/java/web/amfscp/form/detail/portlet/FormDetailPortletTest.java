/*
 * Starts the stub portal once with the sample data, then requests the form-detail page over HTTP
 * with different plan codes and checks the HTML for the expected form links or the "No form"
 * message.
 */
package web.amfscp.form.detail.portlet;

import static org.junit.Assert.assertTrue;

import java.net.URL;

import org.junit.BeforeClass;
import org.junit.Test;

import portal.PortalHost;

public class FormDetailPortletTest {

    private static String pageURL;

    @BeforeClass
    public static void startPortal() throws Exception {
        // Port 0 makes Tomcat bind a free port, which getLocalPort reports; the trailing "?" lets
        // get append a query directly.
        pageURL = "http://localhost:" + PortalHost.start("stubs/sample-data.properties", 0).getConnector().getLocalPort() + "/form-detail/web/amfs?";
    }

    @Test
    public void testBothFormsOfPlan() throws Exception {
        String page = get("planCode=UL01&polisNo=POL123");
        // In the pattern, (?s) lets .* span lines, group 1 captures the portlet id and each \1
        // requires that id in every parameter name, %1$s repeats the page name in the encoded
        // redirect, and %% yields a literal %.
        String link = "(?s).*\"/group/amfs/%s\\?p_p_id=(%s)&p_p_lifecycle=1&_\\1_javax.portlet.action=%%2Fsubmit_policy&_\\1_authToken=[-\\w]+&_\\1_redirectUrl=http\\S+%%2Fgroup%%2Famfs%%2F%1$s&_\\1_policyNo=POL123\".*";
        assertTrue(page.matches(String.format(link, "topup-lumpsum", "amfscp_topuplumpsum_web_portlet")));
        assertTrue(page.matches(String.format(link, "switching", "amfscp_pos_switching_web_portlet")));
    }

    @Test
    public void testPolicyNoFromCurrentURL() throws Exception {
        String page = get("planCode=UL02&_formDetailPortlet_polisNo=P9&x=1");
        assertTrue(page.contains("policyNo=P9\">Top Up") && !page.contains("Switching"));
    }

    @Test
    public void testNoFormAvailable() throws Exception {
        // Both an empty query and an unknown plan code must produce the "No form" message.
        assertTrue(get("").contains("No form") && get("planCode=XX").contains("No form"));
        String page = get("planCode=UL03");
        assertTrue(page.contains("Switching Redirection") && !page.contains("Top Up"));
    }

    private static String get(String query) throws Exception {
        return new String(new URL(pageURL + query).openStream().readAllBytes());
    }
}
