/* Stand-in for svc.amfs.product. */
package svc.amfs.product.service;

import com.liferay.petra.function.transform.TransformUtil;
import com.liferay.portal.kernel.util.StringUtil;

import java.util.List;

import svc.amfs.product.model.FormMapping;

public class FormMappingLocalServiceUtil {

    public static List<FormMapping> findByPlanCode(String planCode) {
        return TransformUtil.transformToList(StringUtil.split(System.getProperty("plan." + planCode)), formCode -> () -> formCode);
    }
}
