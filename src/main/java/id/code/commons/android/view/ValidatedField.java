/*
 * Declares what a validated input exposes: a validate call taking a force flag, the required flag,
 * its text and error, an error set from a resource id, icon visibility and read-only mode.
 */
package id.code.commons.android.view;

public interface ValidatedField {
    boolean validate(boolean force);
    boolean isRequired();
    String getText();
    String getError();
    void setError(int errorResId);
    void setIconVisible(boolean visible);
    void setReadOnly(boolean readOnly);
}
