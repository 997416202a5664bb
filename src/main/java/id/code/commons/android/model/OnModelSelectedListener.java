package id.code.commons.android.model;

/**
 * Receives a selected model together with the int which passed by the caller.
 */
public interface OnModelSelectedListener<M extends Model> {
    void onModelSelected(int which, M model);
}
