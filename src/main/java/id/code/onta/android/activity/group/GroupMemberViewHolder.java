/*
 * Shows a group member's profile in a ProfileDialog and adds a role tag above it. Group admins
 * also get management buttons below it. Button taps go to an OnMemberActionListener, along with
 * the member's list position. The group must be bound through bindGroupMember before the bottom
 * view is built, because createBottomView reads it.
 */
package id.code.onta.android.activity.group;

import android.view.LayoutInflater;
import android.view.View;

import id.code.commons.android.model.Session;
import id.code.commons.android.e.JsonRequest;
import id.code.onta.android.R;
import id.code.onta.android.activity.profile.ProfileDialog;
import id.code.onta.android.binding.DialogProfileGroupMemberBinding;
import id.code.onta.android.model.group.GroupModel;
import id.code.onta.android.model.user.UserModel;

class GroupMemberViewHolder extends ProfileDialog
{

    /**
     * Replaced on each bindGroupMember call; createBottomView reads it to decide whether admin
     * controls appear.
     */
    private GroupModel group;
    private final OnMemberActionListener listener;


    GroupMemberViewHolder(JsonRequest.RequestHost host, OnMemberActionListener listener)
    {
        super(host);
        this.listener = listener;
    }


    void bindGroupMember(int position, GroupModel group, UserModel member)
    {
        // Stored before show(...) so the group is already set if show builds the top and bottom
        // views.
        this.group = group;
        show(position, member);
    }


    @Override
    protected View createTopView(LayoutInflater inflater)
    {
        // A member whose isVisible() is true gets the owner tag; otherwise an admin gets the admin
        // tag; anyone else gets no top view (null).
        if(getUser().isVisible())
        {
            return inflater.inflate(R.layout.view_tag_owner, null);
        }else if(getUser().isAdmin())
        {
            return inflater.inflate(R.layout.view_tag_admin, null);
        }

        return null;
    }


    @Override
    protected View createBottomView(LayoutInflater inflater)
    {
        // Controls appear only when the group is active, the viewer is an admin of it, and the
        // shown member is not the owner, so the owner can never be kicked or demoted here.
        if(group.isActive() && group.isAdmin() && !(group.getOwnerUserId() == getUser().getId()))
        {
            final DialogProfileGroupMemberBinding dialogMemberBinding = DialogProfileGroupMemberBinding.inflate(inflater);

            // Labelled leaveGroup when the shown member is the signed-in Session user, else
            // kickMember.
            dialogMemberBinding.secondButton.setText(getUser().getId() == Session.getInstance(getHost().getContext()).getId() ? R.string.leaveGroup : R.string.kickMember);

            // Toggles the label from the member's current role: an admin is offered removal,
            // anyone else promotion.
            dialogMemberBinding.firstButton.setText(getUser().isAdmin() ? R.string.removeAdmin : R.string.setAdmin);
            dialogMemberBinding.setHandler(this);

            return dialogMemberBinding.getRoot();
        }

        return null;
    }


    @Override
    public void onCommandExecuted(View view)
    {
        // The base dialog handles the tap first; only the kick and admin button ids are then
        // forwarded, with the bound position and user.
        super.onCommandExecuted(view);

        if(view.getId() == R.id.btnKick)
        {
            listener.onKickMember(getPosition(), getUser());
        }else if(view.getId() == R.id.btnAdmin)
        {
            listener.onSetAdminMember(getPosition(), getUser());
        }
    }


    interface OnMemberActionListener
    {

        void onKickMember(int position, UserModel member);

        void onSetAdminMember(int position, UserModel member);
    }


}
