/*
 * Maps layout ids to binding objects and tags back to layout ids, using one table kept twice.
 * getDataBinder takes a view and a layout id, checks that the view's tag is the exact
 * "layout/<name>_0" string for that id, and returns a new binding of the class paired with it.
 * getLayoutId runs the same pairing backwards, from a tag string to its layout id. Both switches
 * hold the same 68 pairs in the same order, and no binding class appears in two cases. A tag
 * turned into an id by getLayoutId and then passed with its view to getDataBinder yields a binding
 * only while both sides agree. No state is kept between calls, and the class is package-private,
 * so only code in android.databinding can reach it.
 */
package android.databinding;

import android.view.View;

import id.code.onta.android.R;
import id.code.onta.android.binding.AdvertisementHeaderBinding;
import id.code.onta.android.binding.AutoplaySettingBinding;
import id.code.onta.android.binding.ChangePasswordBinding;
import id.code.onta.android.binding.ContactBinding;
import id.code.onta.android.binding.ContactFormBinding;
import id.code.onta.android.binding.DialogProfileGroupMemberBinding;
import id.code.onta.android.binding.DialogRegistrationStep1Binding;
import id.code.onta.android.binding.DialogRegistrationStep2Binding;
import id.code.onta.android.binding.DrawerBinding;
import id.code.onta.android.binding.DrawerTitleBinding;
import id.code.onta.android.binding.FrameContainerBinding;
import id.code.onta.android.binding.GroupDetailBinding;
import id.code.onta.android.binding.HomeFragmentBinding;
import id.code.onta.android.binding.GroupFormBinding;
import id.code.onta.android.binding.GroupHeaderBinding;
import id.code.onta.android.binding.GroupItemBinding;
import id.code.onta.android.binding.InboxItemBinding;
import id.code.onta.android.binding.LanguageBinding;
import id.code.onta.android.binding.MediaChooseDialogBinding;
import id.code.onta.android.binding.MenuTitleBinding2;
import id.code.onta.android.binding.MenuTitleBinding;
import id.code.onta.android.binding.MenuTitleEditBinding;
import id.code.onta.android.binding.MessageListBinding;
import id.code.onta.android.binding.PartnerChatMessageBinding;
import id.code.onta.android.binding.PhotoSlideBinding;
import id.code.onta.android.binding.PrivacySettingsBinding;
import id.code.onta.android.binding.ProfileBinding;
import id.code.onta.android.binding.ProfileDetailBinding;
import id.code.onta.android.binding.ProfileDialogBinding;
import id.code.onta.android.binding.ProfileEditBinding2;
import id.code.onta.android.binding.ProfileEditBinding;
import id.code.onta.android.binding.ProfileVendorSetupBinding;
import id.code.onta.android.binding.RecyclerErrorBinding;
import id.code.onta.android.binding.RecyclerListBinding;
import id.code.onta.android.binding.RefreshableListBinding;
import id.code.onta.android.binding.RemovableTagBinding;
import id.code.onta.android.binding.ReportDialogBinding;
import id.code.onta.android.binding.SearchListBinding2;
import id.code.onta.android.binding.SearchListBinding3;
import id.code.onta.android.binding.SearchListBinding;
import id.code.onta.android.binding.SelectableItemBinding;
import id.code.onta.android.binding.SelfChatMessageBinding;
import id.code.onta.android.binding.TabPagerBinding;
import id.code.onta.android.binding.TimelineHeaderBinding;
import id.code.onta.android.binding.TimelineMediaBinding;
import id.code.onta.android.binding.TimelineMediaPostBinding;
import id.code.onta.android.binding.TimelinePostAltBinding;
import id.code.onta.android.binding.TimelinePostBinding2;
import id.code.onta.android.binding.TimelinePostBinding3;
import id.code.onta.android.binding.TimelinePostBinding;
import id.code.onta.android.binding.TimelinePostCommentBinding;
import id.code.onta.android.binding.TimelinePostItemBinding;
import id.code.onta.android.binding.TimelinePostMediaBinding;
import id.code.onta.android.binding.TimelineTextBinding;
import id.code.onta.android.binding.TypeItemBinding;
import id.code.onta.android.binding.UserAvailabilityBinding;
import id.code.onta.android.binding.UserCardBinding;
import id.code.onta.android.binding.UserChatBinding;
import id.code.onta.android.binding.UserGroupItemBinding;
import id.code.onta.android.binding.UserItemBinding;
import id.code.onta.android.binding.UserLocationBinding;
import id.code.onta.android.binding.UserSearchFilterBinding;
import id.code.onta.android.binding.UserVisibilityBinding;
import id.code.onta.android.binding.ViewPagerBinding;
import id.code.onta.android.binding.WebContentBinding;
import id.code.onta.android.binding.WebContentBinding2;
import id.code.onta.android.binding.YouNeedBinding;
import id.code.onta.android.binding.YouNeedDetailBinding;

/**
 * What com.android.databinding:library:1.3.1 calls (DataBindingUtil, ViewDataBinding): made per app
 * by the data binding compiler in 1.x. Maps each data-binding layout of res/layout to its binding
 * class in id.code.onta.android.binding. The layouts are written already stripped: their root
 * carries the tag "layout/<name>_0" and their bound views "binding_N".
 */
class DataBinderMapper {
    /** Read by ViewDataBinding's static initializer: 14 or more keeps bindings in View.setTag(R.id.dataBinding, ...). */
    static final int TARGET_MIN_SDK = 21;

    /**
     * Returns a fresh binding for one inflated view, or null when layoutId matches none of the 68
     * cases. The tag works as a second key: a known id with the wrong tag is an error, not a miss,
     * so the two failures look different to the caller. Worked example: layoutId item_group with a
     * view tagged "layout/item_group_0" yields a new GroupItemBinding. The same view passed with
     * item_inbox throws "The tag for item_inbox is invalid. Received: layout/item_group_0". An id
     * outside the table returns null, and the tag is never compared.
     */
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        // The tag is read once, before the switch, so every case compares against the same value.
        // A null view fails here with a NullPointerException whatever the layoutId is. The tag is
        // held as Object because a view tag can be any object. A tag that is not a String fails
        // every equals test below, since String.equals returns false for non-String arguments.
        final Object tag = view.getTag();
        // Java rejects duplicate case labels, so each layout id constant below has a distinct
        // value and selects exactly one branch; the order of the cases does not change any result.
        // Every case ends in either a return or a throw, so no case falls through into the next
        // one's tag check.
        switch (layoutId) {
            // MainActivity, HomeFragment, ProfileVendorSetupActivity
            case R.layout.activity_home:
                // The literal is the receiver of equals, so a view with no tag (null) makes the
                // test false instead of throwing, and control reaches the throw below. The match
                // is exact and case-sensitive, so "layout/activity_home_1" and
                // "Layout/activity_home_0" are both rejected. This literal must stay identical to
                // the string that getLayoutId maps back to activity_home.
                if ("layout/activity_home_0".equals(tag)) {
                    // A new binding is constructed on every matching call, and this method keeps
                    // no record of earlier ones. Two calls with the same view and id therefore
                    // return two separate instances. The constructor receives only the component
                    // and the view from here.
                    return new DrawerBinding(component, view);
                }
                // Reached when the id is known but the tag differs, for example when a view
                // inflated from another layout is passed with this id. String concatenation
                // renders a null tag as "null" and any other tag through its toString, so the
                // message shows what was actually found on the view.
                throw new IllegalArgumentException("The tag for activity_home is invalid. Received: " + tag);
            case R.layout.fragment_home:
                if ("layout/fragment_home_0".equals(tag)) {
                    return new HomeFragmentBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for fragment_home is invalid. Received: " + tag);
            case R.layout.activity_profile_vendor_setup:
                if ("layout/activity_profile_vendor_setup_0".equals(tag)) {
                    return new ProfileVendorSetupBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for activity_profile_vendor_setup is invalid. Received: " + tag);
            case R.layout.activity_change_password:
                if ("layout/activity_change_password_0".equals(tag)) {
                    return new ChangePasswordBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for activity_change_password is invalid. Received: " + tag);
            case R.layout.activity_chat_conversation:
                if ("layout/activity_chat_conversation_0".equals(tag)) {
                    return new MessageListBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for activity_chat_conversation is invalid. Received: " + tag);
            case R.layout.activity_filter_map:
                if ("layout/activity_filter_map_0".equals(tag)) {
                    // activity_filter_map, activity_search and fragment_tab_timeline each have
                    // their own class here: SearchListBinding2, SearchListBinding3 and
                    // SearchListBinding. The numeric suffix is part of the class name only and
                    // does not follow the order of the cases, so check the table for which class a
                    // layout yields.
                    return new SearchListBinding2(component, view);
                }
                throw new IllegalArgumentException("The tag for activity_filter_map is invalid. Received: " + tag);
            case R.layout.activity_group_create:
                if ("layout/activity_group_create_0".equals(tag)) {
                    return new GroupFormBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for activity_group_create is invalid. Received: " + tag);
            case R.layout.activity_group_detail:
                if ("layout/activity_group_detail_0".equals(tag)) {
                    return new GroupDetailBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for activity_group_detail is invalid. Received: " + tag);
            case R.layout.activity_language_setting:
                if ("layout/activity_language_setting_0".equals(tag)) {
                    return new LanguageBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for activity_language_setting is invalid. Received: " + tag);
            case R.layout.activity_password_reset:
                if ("layout/activity_password_reset_0".equals(tag)) {
                    // The pairing comes from this table, not from matching names.
                    // activity_password_reset yields ProfileEditBinding, activity_profile_setup
                    // yields ProfileEditBinding2, and fragment_login yields ProfileBinding. Look
                    // up the case before assuming which class a given layout produces.
                    return new ProfileEditBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for activity_password_reset is invalid. Received: " + tag);
            case R.layout.activity_profile_setup:
                if ("layout/activity_profile_setup_0".equals(tag)) {
                    return new ProfileEditBinding2(component, view);
                }
                throw new IllegalArgumentException("The tag for activity_profile_setup is invalid. Received: " + tag);
            case R.layout.activity_profile_setup_privacy_setting:
                if ("layout/activity_profile_setup_privacy_setting_0".equals(tag)) {
                    return new PrivacySettingsBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for activity_profile_setup_privacy_setting is invalid. Received: " + tag);
            case R.layout.activity_recycler:
                if ("layout/activity_recycler_0".equals(tag)) {
                    return new RecyclerListBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for activity_recycler is invalid. Received: " + tag);
            case R.layout.activity_registration:
                if ("layout/activity_registration_0".equals(tag)) {
                    return new ContactFormBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for activity_registration is invalid. Received: " + tag);
            case R.layout.activity_search:
                if ("layout/activity_search_0".equals(tag)) {
                    return new SearchListBinding3(component, view);
                }
                throw new IllegalArgumentException("The tag for activity_search is invalid. Received: " + tag);
            case R.layout.activity_timeline_create:
                if ("layout/activity_timeline_create_0".equals(tag)) {
                    return new TimelinePostBinding3(component, view);
                }
                throw new IllegalArgumentException("The tag for activity_timeline_create is invalid. Received: " + tag);
            case R.layout.activity_timeline_photo_screen:
                if ("layout/activity_timeline_photo_screen_0".equals(tag)) {
                    return new ViewPagerBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for activity_timeline_photo_screen is invalid. Received: " + tag);
            // activity_you_need, fragment_you_need, item_you_need and item_you_need_detail share a
            // name stem but map to four different classes: RefreshableListBinding,
            // RecyclerErrorBinding, YouNeedBinding and YouNeedDetailBinding. Because tags are
            // compared whole, a view from one of these layouts passed with another's id throws
            // rather than being accepted.
            case R.layout.activity_you_need:
                if ("layout/activity_you_need_0".equals(tag)) {
                    return new RefreshableListBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for activity_you_need is invalid. Received: " + tag);
            // The cases are mostly grouped by layout name prefix (activity_, dialog_, fragment_,
            // item_, marker_, view_) for reading only. The switch dispatches on value, so a new
            // layout can go anywhere in it, provided its tag string matches the one added to
            // getLayoutId.
            case R.layout.dialog_media_choose:
                if ("layout/dialog_media_choose_0".equals(tag)) {
                    return new MediaChooseDialogBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for dialog_media_choose is invalid. Received: " + tag);
            case R.layout.dialog_profile:
                if ("layout/dialog_profile_0".equals(tag)) {
                    return new ProfileDialogBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for dialog_profile is invalid. Received: " + tag);
            case R.layout.dialog_profile_group_member:
                if ("layout/dialog_profile_group_member_0".equals(tag)) {
                    return new DialogProfileGroupMemberBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for dialog_profile_group_member is invalid. Received: " + tag);
            case R.layout.dialog_registration_step1:
                // step1 and step2 have separate ids and tags. A view inflated from
                // dialog_registration_step2 passed with the step1 id fails this test, because
                // "layout/dialog_registration_step2_0" differs from the step1 literal. It
                // therefore throws instead of returning DialogRegistrationStep1Binding.
                if ("layout/dialog_registration_step1_0".equals(tag)) {
                    return new DialogRegistrationStep1Binding(component, view);
                }
                throw new IllegalArgumentException("The tag for dialog_registration_step1 is invalid. Received: " + tag);
            case R.layout.dialog_registration_step2:
                if ("layout/dialog_registration_step2_0".equals(tag)) {
                    return new DialogRegistrationStep2Binding(component, view);
                }
                throw new IllegalArgumentException("The tag for dialog_registration_step2 is invalid. Received: " + tag);
            case R.layout.dialog_report:
                if ("layout/dialog_report_0".equals(tag)) {
                    return new ReportDialogBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for dialog_report is invalid. Received: " + tag);
            case R.layout.fragment_agreement:
                if ("layout/fragment_agreement_0".equals(tag)) {
                    return new WebContentBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for fragment_agreement is invalid. Received: " + tag);
            case R.layout.fragment_contact_us:
                if ("layout/fragment_contact_us_0".equals(tag)) {
                    return new ContactBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for fragment_contact_us is invalid. Received: " + tag);
            case R.layout.fragment_login:
                if ("layout/fragment_login_0".equals(tag)) {
                    return new ProfileBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for fragment_login is invalid. Received: " + tag);
            case R.layout.fragment_search_user_filter:
                if ("layout/fragment_search_user_filter_0".equals(tag)) {
                    return new UserSearchFilterBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for fragment_search_user_filter is invalid. Received: " + tag);
            case R.layout.fragment_setting:
                if ("layout/fragment_setting_0".equals(tag)) {
                    return new AutoplaySettingBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for fragment_setting is invalid. Received: " + tag);
            case R.layout.fragment_tab:
                // Whole-string comparison keeps fragment_tab apart from
                // fragment_tab_profile_detail even though their tags share the start
                // "layout/fragment_tab_". A view tagged "layout/fragment_tab_profile_detail_0"
                // passed with this id throws; it does not match by prefix.
                if ("layout/fragment_tab_0".equals(tag)) {
                    return new TabPagerBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for fragment_tab is invalid. Received: " + tag);
            case R.layout.fragment_tab_profile_detail:
                if ("layout/fragment_tab_profile_detail_0".equals(tag)) {
                    return new ProfileDetailBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for fragment_tab_profile_detail is invalid. Received: " + tag);
            case R.layout.fragment_tab_timeline:
                if ("layout/fragment_tab_timeline_0".equals(tag)) {
                    return new SearchListBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for fragment_tab_timeline is invalid. Received: " + tag);
            // fragment_agreement and fragment_web_view map to WebContentBinding and
            // WebContentBinding2 respectively. They are separate pairs with separate tags, so the
            // class a view gets depends only on which of the two ids is passed alongside a
            // matching tag.
            case R.layout.fragment_web_view:
                if ("layout/fragment_web_view_0".equals(tag)) {
                    return new WebContentBinding2(component, view);
                }
                throw new IllegalArgumentException("The tag for fragment_web_view is invalid. Received: " + tag);
            case R.layout.fragment_you_need:
                if ("layout/fragment_you_need_0".equals(tag)) {
                    return new RecyclerErrorBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for fragment_you_need is invalid. Received: " + tag);
            // The five item_chat_ layouts map to five distinct classes. Worked example: a row
            // inflated from item_chat_self, whose tag is "layout/item_chat_self_0", passed with
            // the item_chat_partner id throws "The tag for item_chat_partner is invalid. Received:
            // layout/item_chat_self_0".
            case R.layout.item_chat_blank:
                if ("layout/item_chat_blank_0".equals(tag)) {
                    return new FrameContainerBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for item_chat_blank is invalid. Received: " + tag);
            case R.layout.item_chat_date:
                if ("layout/item_chat_date_0".equals(tag)) {
                    return new MenuTitleBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for item_chat_date is invalid. Received: " + tag);
            case R.layout.item_chat_partner:
                if ("layout/item_chat_partner_0".equals(tag)) {
                    return new PartnerChatMessageBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for item_chat_partner is invalid. Received: " + tag);
            case R.layout.item_chat_self:
                if ("layout/item_chat_self_0".equals(tag)) {
                    return new SelfChatMessageBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for item_chat_self is invalid. Received: " + tag);
            case R.layout.item_chat_user:
                if ("layout/item_chat_user_0".equals(tag)) {
                    return new UserChatBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for item_chat_user is invalid. Received: " + tag);
            case R.layout.item_group:
                if ("layout/item_group_0".equals(tag)) {
                    return new GroupItemBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for item_group is invalid. Received: " + tag);
            case R.layout.item_inbox:
                if ("layout/item_inbox_0".equals(tag)) {
                    return new InboxItemBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for item_inbox is invalid. Received: " + tag);
            case R.layout.item_member_group:
                if ("layout/item_member_group_0".equals(tag)) {
                    return new UserItemBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for item_member_group is invalid. Received: " + tag);
            case R.layout.item_search:
                if ("layout/item_search_0".equals(tag)) {
                    return new SelectableItemBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for item_search is invalid. Received: " + tag);
            case R.layout.item_search_member:
                if ("layout/item_search_member_0".equals(tag)) {
                    return new UserCardBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for item_search_member is invalid. Received: " + tag);
            case R.layout.item_sponsored_post_content:
                if ("layout/item_sponsored_post_content_0".equals(tag)) {
                    return new AdvertisementHeaderBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for item_sponsored_post_content is invalid. Received: " + tag);
            case R.layout.item_timeline_media:
                if ("layout/item_timeline_media_0".equals(tag)) {
                    return new TimelineMediaBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for item_timeline_media is invalid. Received: " + tag);
            case R.layout.item_timeline_post_action:
                if ("layout/item_timeline_post_action_0".equals(tag)) {
                    return new TimelinePostItemBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for item_timeline_post_action is invalid. Received: " + tag);
            case R.layout.item_timeline_post_comment:
                // The exact match matters where names nest. A view tagged
                // "layout/item_timeline_post_comment_create_0" passed with the
                // item_timeline_post_comment id throws here, because the literal must equal the
                // whole tag and not just its start. Only the create id leads to
                // MenuTitleEditBinding.
                if ("layout/item_timeline_post_comment_0".equals(tag)) {
                    return new TimelinePostCommentBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for item_timeline_post_comment is invalid. Received: " + tag);
            case R.layout.item_timeline_post_comment_create:
                if ("layout/item_timeline_post_comment_create_0".equals(tag)) {
                    return new MenuTitleEditBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for item_timeline_post_comment_create is invalid. Received: " + tag);
            // item_chat_date and this layout map to MenuTitleBinding and MenuTitleBinding2. The
            // two classes are distinct entries, so each needs its own layout id and tag; neither
            // layout's view is accepted under the other's id.
            case R.layout.item_timeline_post_comment_load_more:
                if ("layout/item_timeline_post_comment_load_more_0".equals(tag)) {
                    return new MenuTitleBinding2(component, view);
                }
                throw new IllegalArgumentException("The tag for item_timeline_post_comment_load_more is invalid. Received: " + tag);
            case R.layout.item_timeline_post_content_multiple:
                if ("layout/item_timeline_post_content_multiple_0".equals(tag)) {
                    return new TimelinePostMediaBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for item_timeline_post_content_multiple is invalid. Received: " + tag);
            case R.layout.item_timeline_post_content_none:
                if ("layout/item_timeline_post_content_none_0".equals(tag)) {
                    return new TimelineTextBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for item_timeline_post_content_none is invalid. Received: " + tag);
            case R.layout.item_timeline_post_content_single:
                if ("layout/item_timeline_post_content_single_0".equals(tag)) {
                    return new TimelineMediaPostBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for item_timeline_post_content_single is invalid. Received: " + tag);
            case R.layout.item_timeline_post_header:
                if ("layout/item_timeline_post_header_0".equals(tag)) {
                    return new TimelineHeaderBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for item_timeline_post_header is invalid. Received: " + tag);
            case R.layout.item_timeline_post_multiple:
                if ("layout/item_timeline_post_multiple_0".equals(tag)) {
                    return new TimelinePostBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for item_timeline_post_multiple is invalid. Received: " + tag);
            case R.layout.item_timeline_post_none:
                if ("layout/item_timeline_post_none_0".equals(tag)) {
                    return new TimelinePostAltBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for item_timeline_post_none is invalid. Received: " + tag);
            // item_timeline_post_single (TimelinePostBinding2) and
            // item_timeline_post_content_single (TimelineMediaPostBinding) differ only by the
            // "content_" part of the name. The same holds for the multiple and none variants, so
            // six timeline post layouts resolve to six different classes.
            case R.layout.item_timeline_post_single:
                if ("layout/item_timeline_post_single_0".equals(tag)) {
                    return new TimelinePostBinding2(component, view);
                }
                throw new IllegalArgumentException("The tag for item_timeline_post_single is invalid. Received: " + tag);
            case R.layout.item_user_group:
                if ("layout/item_user_group_0".equals(tag)) {
                    return new UserGroupItemBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for item_user_group is invalid. Received: " + tag);
            case R.layout.item_user_location:
                if ("layout/item_user_location_0".equals(tag)) {
                    return new UserLocationBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for item_user_location is invalid. Received: " + tag);
            case R.layout.item_you_need:
                if ("layout/item_you_need_0".equals(tag)) {
                    return new YouNeedBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for item_you_need is invalid. Received: " + tag);
            case R.layout.item_you_need_detail:
                if ("layout/item_you_need_detail_0".equals(tag)) {
                    return new YouNeedDetailBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for item_you_need_detail is invalid. Received: " + tag);
            case R.layout.marker_map:
                if ("layout/marker_map_0".equals(tag)) {
                    return new TypeItemBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for marker_map is invalid. Received: " + tag);
            case R.layout.view_drawer_title:
                if ("layout/view_drawer_title_0".equals(tag)) {
                    return new DrawerTitleBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for view_drawer_title is invalid. Received: " + tag);
            case R.layout.view_group_header:
                if ("layout/view_group_header_0".equals(tag)) {
                    return new GroupHeaderBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for view_group_header is invalid. Received: " + tag);
            case R.layout.view_photo_screen_slide:
                if ("layout/view_photo_screen_slide_0".equals(tag)) {
                    return new PhotoSlideBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for view_photo_screen_slide is invalid. Received: " + tag);
            // view_tag_admin, view_tag_owner and view_tag_removable are matched independently, to
            // UserVisibilityBinding, UserAvailabilityBinding and RemovableTagBinding. A view
            // inflated from one of them cannot be bound as another, since the name part of its tag
            // differs.
            case R.layout.view_tag_admin:
                if ("layout/view_tag_admin_0".equals(tag)) {
                    return new UserVisibilityBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for view_tag_admin is invalid. Received: " + tag);
            case R.layout.view_tag_owner:
                if ("layout/view_tag_owner_0".equals(tag)) {
                    return new UserAvailabilityBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for view_tag_owner is invalid. Received: " + tag);
            case R.layout.view_tag_removable:
                if ("layout/view_tag_removable_0".equals(tag)) {
                    return new RemovableTagBinding(component, view);
                }
                // The last case needs its throw as much as the others. Without it, a mismatched
                // tag would leave the switch and return null, making a known layout with a bad tag
                // look the same as an unknown layout id.
                throw new IllegalArgumentException("The tag for view_tag_removable is invalid. Received: " + tag);
        }
        // Only ids that match no case reach this line, because every case returns or throws. Null
        // here tells the caller the id is not in this table. That is distinct from the
        // IllegalArgumentException raised for a known id with the wrong tag.
        return null;
    }

    /** No mapped layout has a merge root or several roots. */
    ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        // Returns null for any array and any id, including a null or empty array, without reading
        // any view. The single-view overload above is the only path in this class that constructs
        // a binding.
        return null;
    }

    /**
     * Inverse of the single-view getDataBinder: maps a root tag to the layout id whose case there
     * accepts it, or to 0. For example, "layout/fragment_tab_0" yields the fragment_tab id, and
     * passing that id with the same view to getDataBinder returns a TabPagerBinding.
     * "layout/fragment_tab" without the suffix, or a bound-view tag such as "binding_3", yields 0.
     */
    int getLayoutId(String tag) {
        // A switch on a null String throws NullPointerException, so null is turned into 0 before
        // the switch. As a result, callers see the same 0 for a missing tag as for an unknown one.
        if (tag == null) {
            return 0;
        }
        // String cases are matched with equals: exact, case-sensitive and untrimmed, so "
        // layout/item_group_0" with a leading space returns 0. Java forbids two equal labels, so
        // each tag maps to one id, and case order does not affect results. Each string must be
        // character for character the literal tested in the matching getDataBinder case.
        switch (tag) {
            // Entries follow the same order as the cases of getDataBinder, starting with
            // activity_home, so the two tables can be compared line by line when one of them is
            // edited.
            case "layout/activity_home_0":
                return R.layout.activity_home;
            case "layout/fragment_home_0":
                return R.layout.fragment_home;
            case "layout/activity_profile_vendor_setup_0":
                return R.layout.activity_profile_vendor_setup;
            case "layout/activity_change_password_0":
                return R.layout.activity_change_password;
            case "layout/activity_chat_conversation_0":
                return R.layout.activity_chat_conversation;
            case "layout/activity_filter_map_0":
                return R.layout.activity_filter_map;
            case "layout/activity_group_create_0":
                return R.layout.activity_group_create;
            case "layout/activity_group_detail_0":
                return R.layout.activity_group_detail;
            case "layout/activity_language_setting_0":
                return R.layout.activity_language_setting;
            case "layout/activity_password_reset_0":
                return R.layout.activity_password_reset;
            case "layout/activity_profile_setup_0":
                return R.layout.activity_profile_setup;
            case "layout/activity_profile_setup_privacy_setting_0":
                return R.layout.activity_profile_setup_privacy_setting;
            case "layout/activity_recycler_0":
                return R.layout.activity_recycler;
            case "layout/activity_registration_0":
                return R.layout.activity_registration;
            case "layout/activity_search_0":
                return R.layout.activity_search;
            case "layout/activity_timeline_create_0":
                return R.layout.activity_timeline_create;
            case "layout/activity_timeline_photo_screen_0":
                return R.layout.activity_timeline_photo_screen;
            case "layout/activity_you_need_0":
                return R.layout.activity_you_need;
            case "layout/dialog_media_choose_0":
                return R.layout.dialog_media_choose;
            case "layout/dialog_profile_0":
                return R.layout.dialog_profile;
            case "layout/dialog_profile_group_member_0":
                return R.layout.dialog_profile_group_member;
            case "layout/dialog_registration_step1_0":
                return R.layout.dialog_registration_step1;
            case "layout/dialog_registration_step2_0":
                return R.layout.dialog_registration_step2;
            case "layout/dialog_report_0":
                return R.layout.dialog_report;
            case "layout/fragment_agreement_0":
                return R.layout.fragment_agreement;
            case "layout/fragment_contact_us_0":
                return R.layout.fragment_contact_us;
            case "layout/fragment_login_0":
                return R.layout.fragment_login;
            case "layout/fragment_search_user_filter_0":
                return R.layout.fragment_search_user_filter;
            case "layout/fragment_setting_0":
                return R.layout.fragment_setting;
            case "layout/fragment_tab_0":
                return R.layout.fragment_tab;
            case "layout/fragment_tab_profile_detail_0":
                return R.layout.fragment_tab_profile_detail;
            case "layout/fragment_tab_timeline_0":
                return R.layout.fragment_tab_timeline;
            case "layout/fragment_web_view_0":
                return R.layout.fragment_web_view;
            case "layout/fragment_you_need_0":
                return R.layout.fragment_you_need;
            case "layout/item_chat_blank_0":
                return R.layout.item_chat_blank;
            case "layout/item_chat_date_0":
                return R.layout.item_chat_date;
            case "layout/item_chat_partner_0":
                return R.layout.item_chat_partner;
            case "layout/item_chat_self_0":
                return R.layout.item_chat_self;
            case "layout/item_chat_user_0":
                return R.layout.item_chat_user;
            case "layout/item_group_0":
                return R.layout.item_group;
            case "layout/item_inbox_0":
                return R.layout.item_inbox;
            case "layout/item_member_group_0":
                return R.layout.item_member_group;
            case "layout/item_search_0":
                return R.layout.item_search;
            case "layout/item_search_member_0":
                return R.layout.item_search_member;
            case "layout/item_sponsored_post_content_0":
                return R.layout.item_sponsored_post_content;
            case "layout/item_timeline_media_0":
                return R.layout.item_timeline_media;
            case "layout/item_timeline_post_action_0":
                return R.layout.item_timeline_post_action;
            case "layout/item_timeline_post_comment_0":
                return R.layout.item_timeline_post_comment;
            case "layout/item_timeline_post_comment_create_0":
                return R.layout.item_timeline_post_comment_create;
            case "layout/item_timeline_post_comment_load_more_0":
                return R.layout.item_timeline_post_comment_load_more;
            case "layout/item_timeline_post_content_multiple_0":
                return R.layout.item_timeline_post_content_multiple;
            case "layout/item_timeline_post_content_none_0":
                return R.layout.item_timeline_post_content_none;
            case "layout/item_timeline_post_content_single_0":
                return R.layout.item_timeline_post_content_single;
            case "layout/item_timeline_post_header_0":
                return R.layout.item_timeline_post_header;
            case "layout/item_timeline_post_multiple_0":
                return R.layout.item_timeline_post_multiple;
            case "layout/item_timeline_post_none_0":
                return R.layout.item_timeline_post_none;
            case "layout/item_timeline_post_single_0":
                return R.layout.item_timeline_post_single;
            case "layout/item_user_group_0":
                return R.layout.item_user_group;
            case "layout/item_user_location_0":
                return R.layout.item_user_location;
            case "layout/item_you_need_0":
                return R.layout.item_you_need;
            case "layout/item_you_need_detail_0":
                return R.layout.item_you_need_detail;
            case "layout/marker_map_0":
                return R.layout.marker_map;
            case "layout/view_drawer_title_0":
                return R.layout.view_drawer_title;
            case "layout/view_group_header_0":
                return R.layout.view_group_header;
            case "layout/view_photo_screen_slide_0":
                return R.layout.view_photo_screen_slide;
            case "layout/view_tag_admin_0":
                return R.layout.view_tag_admin;
            case "layout/view_tag_owner_0":
                return R.layout.view_tag_owner;
            // This is the last pair. A new layout needs a line here with the same string as its
            // new getDataBinder case; otherwise a tag read from such a view maps to 0 and never
            // reaches its binding class.
            case "layout/view_tag_removable_0":
                return R.layout.view_tag_removable;
        }
        // Unknown non-null tags end here, and 0 is returned instead of an exception, so the caller
        // has to check for it. 0 stays an unambiguous "no layout" answer only as long as none of
        // the layout id constants above equals 0.
        return 0;
    }

    /** The bindings hold their BR ids as numbers; there is no BR class to name them. */
    String convertBrIdToString(int id) {
        // Returns null for every id, including 0 and negative values. No id is ever turned into a
        // name here, so any text built from the result shows null rather than a field name.
        return null;
    }
}
