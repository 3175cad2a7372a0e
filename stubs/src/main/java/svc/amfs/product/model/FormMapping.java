/* Stand-in for svc.amfs.product. */
package svc.amfs.product.model;

public interface FormMapping {
    String getFormCode();
}
