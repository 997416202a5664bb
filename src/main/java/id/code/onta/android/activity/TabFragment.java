/*
 * Contract with one method, goToTop, that reports its outcome as a boolean.
 */
package id.code.onta.android.activity;

public interface TabFragment {

    boolean goToTop();

}
