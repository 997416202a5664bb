/*
 * Shows a form that creates a new group, or edits the group passed in the intent, with the layout
 * bound straight to a GroupModel. Tapping save checks the name, asks for confirmation when an
 * existing group is being switched to inactive, and then sends a POST or a PUT. On success it
 * hands the saved group and the picked photo path to GroupPhotoUploadService, returns the group as
 * the activity result and closes. Photos come from a gallery picker or a camera picker that report
 * back through onFilePicked. Only the latest picked file is kept, and it is deleted on destroy
 * unless a save succeeded.
 */
package id.code.onta.android.activity.group;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import id.code.commons.android.activity.BindingActivity;
import id.code.commons.android.network.RequestManager;
import id.code.commons.android.e.JsonRequest;
import id.code.commons.android.util.DialogUtils;
import id.code.commons.android.util.ImagePicker;
import id.code.commons.android.util.StorageUtils;
import id.code.commons.android.util.StringUtils;
import id.code.onta.android.App;
import id.code.onta.android.R;
import id.code.onta.android.binding.GroupFormBinding;
import id.code.onta.android.component.GlideModule;
import id.code.onta.android.component.RemoteConfig;
import id.code.onta.android.component.service.GroupPhotoUploadService;
import id.code.onta.android.model.ApiResponse;
import id.code.onta.android.model.group.GroupModel;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupCreateActivity extends BindingActivity<GroupFormBinding> implements ImagePicker.PickerCallback {
    /**
     * True only when a group arrived in the intent; it chooses PUT over POST and adds the group id
     * to the URL.
     */
    private boolean isEditing;
    private GroupModel group;
    /**
     * The most recently picked image; any earlier pick is deleted in onFilePicked when a new one
     * replaces it.
     */
    private File photoFile;
    /**
     * Set only after a successful save, so onDestroy leaves the photo alone once its path has been
     * passed to moveToUpload.
     */
    private boolean photoSaved;
    private ImagePicker galleryPermissionRequest;
    private ImagePicker cameraPermissionRequest;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_group_create;
    }

    @Override
    public void onViewReady(Bundle savedInstanceState) {
        // The extra key is the class simple name, the same key GroupDetailActivity uses when it
        // starts editing and when it reads the result.
        group = super.getIntent().getParcelableExtra(GroupModel.class.getSimpleName());
        // A new group starts as public and active, and its active toggle is hidden, so the
        // deactivation check in onCommandExecuted can only fire for an existing group.
        if(group == null) {
            group = new GroupModel();
            group.setPublicGroup(true);
            group.setActive(true);
            super.getBinding().activeLayout.setVisibility(View.GONE);
        } else {
            GlideModule.loadImageNoTransform(super.getBinding().avatar, group.getProfilePicture());
            super.getBinding().saveButton.setText(R.string.save);
            setTitle(R.string.editGroup);
            isEditing = true;
        }
        group.setRequestId(System.currentTimeMillis());

        setDisplayHomeAsUpEnabled(true);
        super.getBinding().setGroup(group);
        super.getBinding().setCommand(this);

        // Initialize media picker
        galleryPermissionRequest = ImagePicker.createGalleryPicker(this, this, 3)
                .setRationaleMessage(R.string.permission_gallery_rationale)
                .setDeniedMessage(R.string.permission_gallery_required)
                .setPermissionRequestCode(1)
                .setLoadingMessage(R.string.loading)
                .setMaxSize(RemoteConfig.getInstance().getImageDimension())
                .setShowProgress(true)
                .setResize(true);
        // Mirrors the gallery picker but uses its own codes (permission 2, activity 4 against 1
        // and 3), with the same size limit from RemoteConfig and resizing turned on.
        cameraPermissionRequest = ImagePicker.createCameraPicker(this, this, 4)
                .setRationaleMessage(R.string.permission_camera_rationale)
                .setDeniedMessage(R.string.permission_camera_required)
                .setPermissionRequestCode(2)
                .setLoadingMessage(R.string.loading)
                .setMaxSize(RemoteConfig.getInstance().getImageDimension())
                .setShowProgress(true)
                .setResize(true);
    }

    @Override
    public void onCommandExecuted(View v) {
        // The checks run in order: blank name, then trimmed length against the resource minimum,
        // then the deactivation prompt. For example, if the minimum were 3, the name " ab " trims
        // to "ab" with length 2 and is rejected before any request is made.
        if(v.getId() == R.id.btnSave) {
            if(StringUtils.isBlank(group.getName())) {
                super.getBinding().nameInput.setError(super.getString(R.string.errorNameMustBeFilled));
                Snackbar.make(super.getBinding().getRoot(), R.string.errorNameMustBeFilled, Snackbar.LENGTH_SHORT).show();
            } else if(group.getName().trim().length() < super.getResources().getInteger(R.integer.groupNameMinLength)) {
                super.getBinding().nameInput.setError(super.getString(R.string.errorNameTooShort));
                Snackbar.make(super.getBinding().getRoot(), R.string.errorNameTooShort, Snackbar.LENGTH_SHORT).show();
            } else if(group.getId() != 0L && !group.isActive()) {
                new AlertDialog.Builder(this).setTitle(R.string.deactivateGroup)
                        .setMessage(R.string.deactivateGroupConfirmation)
                        .setNegativeButton(R.string.cancel, null)
                        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                saveGroup();
                            }
                        })
                        .show();
            } else {
                saveGroup();
            }
        } else if(v.getId() == R.id.btnTakeMedia) {
            cameraPermissionRequest.start();
        } else if(v.getId() == R.id.btnChooseMedia) {
            galleryPermissionRequest.start();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The request code is not checked here; each callback goes to both pickers and then to the
        // base class.
        galleryPermissionRequest.onRequestPermissionsResult(requestCode, permissions, grantResults);
        cameraPermissionRequest.onRequestPermissionsResult(requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        galleryPermissionRequest.onActivityResult(requestCode, resultCode, data);
        cameraPermissionRequest.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onFilePicked(ImagePicker picker, File file) {
        // The new file is shown as the preview, and the previous file is deleted before the field
        // is replaced, so at most one picked file is kept.
        GlideModule.loadImageNoCache(super.getBinding().avatar, file.getAbsolutePath());
        StorageUtils.deleteCacheFile(this, photoFile);
        photoFile = file;
    }

    @Override
    public void onPickError(ImagePicker picker, Exception e) {
        App.logError("captureGroupPhoto", e, true);
        DialogUtils.showError(getContext(), App.getErrorMessage(e));
    }

    private void saveGroup() {
        // Editing sends PUT to the group's own URL; creating sends POST to the collection URL.
        int method = isEditing ? Request.Method.PUT : Request.Method.POST;
        // The listener closes over this dialog and dismisses it on both the success path and the
        // error path.
        ProgressDialog dialog = DialogUtils.showProgressDialog(this);
        String url = "https://service.example/backend/api/mobile/v1/groups"
                + (isEditing ? "/" + group.getId() : "");
        JsonRequest<GroupModel> request = new JsonRequest<GroupModel>(this, method, url, "createGroup", group, new JsonRequest.ResponseListener<GroupModel>() {
            @Override
            public void onSuccess(JsonRequest request, GroupModel response) {
                onGroupSaved(request, response);
            }

            @Override
            public GroupModel parseResponse(JsonRequest request, JSONObject response) throws JSONException, VolleyError {
                return parseGroup(request, response);
            }

            public GroupModel parseGroup(JsonRequest request, JSONObject json) throws JSONException, VolleyError {
                // The response envelope's data object is parsed into a fresh GroupModel; the
                // detail screen reads an array instead.
                return new GroupModel(new ApiResponse(json).getDataObject());
            }

            // The parameter shadows the field, so the server's copy is the one sent to the upload
            // service and returned as the result.
            public void onGroupSaved(JsonRequest request, GroupModel group) {
                // The upload service is started even when no photo was picked, in which case null
                // is passed to moveToUpload.
                group.setProfilePicture(App.getInstance().moveToUpload(photoFile == null ? null : photoFile.getAbsolutePath()));
                startService(new Intent(getContext(), GroupPhotoUploadService.class).putExtra(GroupModel.class.getSimpleName(), group));
                // GroupDetailActivity reads this extra in its onActivityResult to refresh its own
                // model.
                setResult(Activity.RESULT_OK, new Intent().putExtra(GroupModel.class.getSimpleName(), group));
                DialogUtils.dismissDialog(dialog);
                // Set before finish, so onDestroy does not delete a photo that has already been
                // handed off for upload.
                photoSaved = true;
                finish();
            }

            @Override
            public void onError(JsonRequest request, VolleyError error) {
                ApiResponse res = ApiResponse.fromVolleyError(error);
                // Dismissed before both branches, so the progress dialog never stays open after a
                // failure.
                DialogUtils.dismissDialog(dialog);
                // 10002: a group with this name already exists
                if(res != null && res.getStatusCode() == 10002) {
                    DialogUtils.showError(getContext(), R.string.errorDuplicateGroupName);
                } else {
                    App.logError(request.getLogTag(), error, false);
                    DialogUtils.showError(getContext(), App.getErrorMessage(error));
                }
            }
        });
        RequestManager.add(request);
    }

    @Override
    protected void onDestroy() {
        // Any picked photo is discarded when the screen closes without a successful save, for
        // example after Back or after a failed request.
        if(!photoSaved && photoFile != null) {
            StorageUtils.deleteCacheFile(this, photoFile);
        }
        super.onDestroy();
    }
}
