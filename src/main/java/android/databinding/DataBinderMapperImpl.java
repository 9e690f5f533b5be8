/*
 * Maps Android data binding layout resource ids and root-view tags to concrete binding classes in
 * both directions. The data binding library passes a layout id and an inflated root view to
 * getDataBinder, which reads the view's tag and builds the binding class that matches both.
 * getLayoutId goes the other way and turns a tag string back into its layout id, so the library
 * can then call getDataBinder with that id. The two methods must agree: each tag accepted by
 * getDataBinder also has a case in getLayoutId that returns the same layout id. The class keeps no
 * state between calls.
 */
package android.databinding;

import android.view.View;

import com.michaelflisar.cosy.R;
import com.michaelflisar.cosy.databinding.ActivityContactInfo2BindingImpl;
import com.michaelflisar.cosy.databinding.ActivityContactInfo2BindingPortImpl;
import com.michaelflisar.cosy.databinding.ActivityFeedbackBinding;
import com.michaelflisar.cosy.databinding.ActivityFriendInfoBinding;
import com.michaelflisar.cosy.databinding.ActivityInfoBinding;
import com.michaelflisar.cosy.databinding.ActivityListBinding;
import com.michaelflisar.cosy.databinding.ActivityMainBinding;
import com.michaelflisar.cosy.databinding.ActivityParseHomepageBinding;
import com.michaelflisar.cosy.databinding.ActivityReportBinding;
import com.michaelflisar.cosy.databinding.ActivitySettingsLayoutBinding;
import com.michaelflisar.cosy.databinding.BottomSheetImportBinding;
import com.michaelflisar.cosy.databinding.DialogAddFriendBinding;
import com.michaelflisar.cosy.databinding.DialogAdvancedSettings4Binding;
import com.michaelflisar.cosy.databinding.DialogContactImageBinding;
import com.michaelflisar.cosy.databinding.DialogImportRootInfoBinding;
import com.michaelflisar.cosy.databinding.DialogReuseHistoryBinding;
import com.michaelflisar.cosy.databinding.MiFragmentSimpleSlideBindingImpl;
import com.michaelflisar.cosy.databinding.MiFragmentSimpleSlideBindingLandImpl;
import com.michaelflisar.cosy.databinding.MiFragmentSimpleSlideScrollableBindingImpl;
import com.michaelflisar.cosy.databinding.MiFragmentSimpleSlideScrollableBindingLandImpl;
import com.michaelflisar.cosy.databinding.RowContactBinding;
import com.michaelflisar.cosy.databinding.RowHeaderBinding;
import com.michaelflisar.cosy.databinding.RowHeaderSimilBinding;
import com.michaelflisar.cosy.databinding.RowHistoryImageBinding;
import com.michaelflisar.cosy.databinding.RowMainInfoBinding;
import com.michaelflisar.cosy.databinding.RowMyProfileInfo2Binding;
import com.michaelflisar.cosy.databinding.RowPhoneNumberBinding;
import com.michaelflisar.cosy.databinding.RowSimilBinding;
import com.michaelflisar.cosy.databinding.RowSimilContactBinding;
import com.michaelflisar.cosy.databinding.RowTutorialBinding;
import com.michaelflisar.cosy.databinding.ViewButtonAddBinding;
import com.michaelflisar.cosy.databinding.ViewButtonSubtractBinding;
import com.michaelflisar.cosy.databinding.ViewFilterToolbarBindingImpl;
import com.michaelflisar.cosy.databinding.ViewFilterToolbarBindingPortImpl;
import com.michaelflisar.cosy.databinding.ViewRowNumberPickerBinding;

/**
 * Stateless mapper, so one instance can serve any number of lookups. For a layout with two
 * resource variants, the layout id alone cannot choose the binding class; the root view's tag
 * string decides which one is built.
 */
class DataBinderMapperImpl extends DataBinderMapper {

  /**
   * Nothing to set up, because every lookup depends only on its arguments.
   */
  public DataBinderMapperImpl() {
  }

  /**
   * Returns the binding for one root view. The first choice is made on layoutId, the second on the
   * view's tag. A known layout with a missing tag throws RuntimeException, and a known layout with
   * an unmatched tag throws IllegalArgumentException. An unknown layout id returns null and does
   * not throw, so callers must handle null.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
    // Case labels must be compile-time constants, so the R.layout fields used here have to be
    // constant ints in this module's R class.
    switch(layoutId) {
      case R.layout.activity_contact_info2: {
        // The tag is read fresh on every call; the binding classes themselves do not provide it.
        // It holds the resource-qualified layout name, for example
        // "layout/activity_contact_info2_0".
        final Object tag = view.getTag();
        // The tag is checked for null first, so a view inflated without a tag fails with a clear
        // message rather than falling through to the "invalid tag" error.
        if(tag == null) {
          throw new RuntimeException("view must have a tag");
        }
        // equals is called on the string literal, not on the tag, so a tag of any Object type is
        // allowed here. A tag that is not a String never matches and ends in the
        // IllegalArgumentException below.
        if ("layout/activity_contact_info2_0".equals(tag)) {
          return new ActivityContactInfo2BindingImpl(bindingComponent, view);
        }
        // activity_contact_info2 has a port-qualified variant with its own binding class. A view
        // tagged "layout-port/activity_contact_info2_0" gets ActivityContactInfo2BindingPortImpl,
        // while the default folder's tag gets ActivityContactInfo2BindingImpl.
        if ("layout-port/activity_contact_info2_0".equals(tag)) {
          return new ActivityContactInfo2BindingPortImpl(bindingComponent, view);
        }
        // Reached when the layout id is known but the tag names neither variant, for example a
        // view from another layout passed with this id. The received tag is included in the
        // message to help trace the mismatch.
        throw new IllegalArgumentException("The tag for activity_contact_info2 is invalid. Received: " + tag);
      }
      // From here on, most layouts have only one variant, so exactly one tag string is accepted
      // and the concrete binding class has no Impl suffix.
      case  R.layout.activity_feedback: {
        final Object tag = view.getTag();
        if(tag == null) {
          throw new RuntimeException("view must have a tag");
        }
        if ("layout/activity_feedback_0".equals(tag)) {
          return new ActivityFeedbackBinding(bindingComponent, view);
        }
        throw new IllegalArgumentException("The tag for activity_feedback is invalid. Received: " + tag);
      }
      case  R.layout.activity_friend_info: {
        final Object tag = view.getTag();
        if(tag == null) {
          throw new RuntimeException("view must have a tag");
        }
        if ("layout/activity_friend_info_0".equals(tag)) {
          return new ActivityFriendInfoBinding(bindingComponent, view);
        }
        throw new IllegalArgumentException("The tag for activity_friend_info is invalid. Received: " + tag);
      }
      case  R.layout.activity_info: {
        final Object tag = view.getTag();
        if(tag == null) {
          throw new RuntimeException("view must have a tag");
        }
        if ("layout/activity_info_0".equals(tag)) {
          return new ActivityInfoBinding(bindingComponent, view);
        }
        throw new IllegalArgumentException("The tag for activity_info is invalid. Received: " + tag);
      }
      case  R.layout.activity_list: {
        final Object tag = view.getTag();
        if(tag == null) {
          throw new RuntimeException("view must have a tag");
        }
        if ("layout/activity_list_0".equals(tag)) {
          return new ActivityListBinding(bindingComponent, view);
        }
        throw new IllegalArgumentException("The tag for activity_list is invalid. Received: " + tag);
      }
      case  R.layout.activity_main: {
        final Object tag = view.getTag();
        if(tag == null) {
          throw new RuntimeException("view must have a tag");
        }
        if ("layout/activity_main_0".equals(tag)) {
          return new ActivityMainBinding(bindingComponent, view);
        }
        throw new IllegalArgumentException("The tag for activity_main is invalid. Received: " + tag);
      }
      case  R.layout.activity_parse_homepage: {
        final Object tag = view.getTag();
        if(tag == null) {
          throw new RuntimeException("view must have a tag");
        }
        if ("layout/activity_parse_homepage_0".equals(tag)) {
          return new ActivityParseHomepageBinding(bindingComponent, view);
        }
        throw new IllegalArgumentException("The tag for activity_parse_homepage is invalid. Received: " + tag);
      }
      case  R.layout.activity_report: {
        final Object tag = view.getTag();
        if(tag == null) {
          throw new RuntimeException("view must have a tag");
        }
        if ("layout/activity_report_0".equals(tag)) {
          return new ActivityReportBinding(bindingComponent, view);
        }
        throw new IllegalArgumentException("The tag for activity_report is invalid. Received: " + tag);
      }
      case  R.layout.activity_settings_layout: {
        final Object tag = view.getTag();
        if(tag == null) {
          throw new RuntimeException("view must have a tag");
        }
        if ("layout/activity_settings_layout_0".equals(tag)) {
          return new ActivitySettingsLayoutBinding(bindingComponent, view);
        }
        throw new IllegalArgumentException("The tag for activity_settings_layout is invalid. Received: " + tag);
      }
      case  R.layout.bottom_sheet_import: {
        final Object tag = view.getTag();
        if(tag == null) {
          throw new RuntimeException("view must have a tag");
        }
        if ("layout/bottom_sheet_import_0".equals(tag)) {
          return new BottomSheetImportBinding(bindingComponent, view);
        }
        throw new IllegalArgumentException("The tag for bottom_sheet_import is invalid. Received: " + tag);
      }
      case  R.layout.dialog_add_friend: {
        final Object tag = view.getTag();
        if(tag == null) {
          throw new RuntimeException("view must have a tag");
        }
        if ("layout/dialog_add_friend_0".equals(tag)) {
          return new DialogAddFriendBinding(bindingComponent, view);
        }
        throw new IllegalArgumentException("The tag for dialog_add_friend is invalid. Received: " + tag);
      }
      case  R.layout.dialog_advanced_settings4: {
        final Object tag = view.getTag();
        if(tag == null) {
          throw new RuntimeException("view must have a tag");
        }
        if ("layout/dialog_advanced_settings4_0".equals(tag)) {
          return new DialogAdvancedSettings4Binding(bindingComponent, view);
        }
        throw new IllegalArgumentException("The tag for dialog_advanced_settings4 is invalid. Received: " + tag);
      }
      // A second case with two variants: the default folder builds
      // MiFragmentSimpleSlideBindingImpl and the land folder builds
      // MiFragmentSimpleSlideBindingLandImpl.
      case  R.layout.mi_fragment_simple_slide: {
        final Object tag = view.getTag();
        if(tag == null) {
          throw new RuntimeException("view must have a tag");
        }
        if ("layout/mi_fragment_simple_slide_0".equals(tag)) {
          return new MiFragmentSimpleSlideBindingImpl(bindingComponent, view);
        }
        // With layoutId = R.layout.mi_fragment_simple_slide and tag
        // "layout-land/mi_fragment_simple_slide_0", the first test fails and this one matches, so
        // the land binding is returned.
        if ("layout-land/mi_fragment_simple_slide_0".equals(tag)) {
          return new MiFragmentSimpleSlideBindingLandImpl(bindingComponent, view);
        }
        throw new IllegalArgumentException("The tag for mi_fragment_simple_slide is invalid. Received: " + tag);
      }
      // Here the land variant is tested before the default one. Order does not matter, because
      // each test is an exact string equality and the two tags cannot both match.
      case  R.layout.mi_fragment_simple_slide_scrollable: {
        final Object tag = view.getTag();
        if(tag == null) {
          throw new RuntimeException("view must have a tag");
        }
        if ("layout-land/mi_fragment_simple_slide_scrollable_0".equals(tag)) {
          return new MiFragmentSimpleSlideScrollableBindingLandImpl(bindingComponent, view);
        }
        if ("layout/mi_fragment_simple_slide_scrollable_0".equals(tag)) {
          return new MiFragmentSimpleSlideScrollableBindingImpl(bindingComponent, view);
        }
        // This message, like the others, names the layout by its resource name and not by its
        // numeric id.
        throw new IllegalArgumentException("The tag for mi_fragment_simple_slide_scrollable is invalid. Received: " + tag);
      }
      case  R.layout.row_contact: {
        final Object tag = view.getTag();
        if(tag == null) {
          throw new RuntimeException("view must have a tag");
        }
        if ("layout/row_contact_0".equals(tag)) {
          return new RowContactBinding(bindingComponent, view);
        }
        throw new IllegalArgumentException("The tag for row_contact is invalid. Received: " + tag);
      }
      case  R.layout.row_header: {
        final Object tag = view.getTag();
        if(tag == null) {
          throw new RuntimeException("view must have a tag");
        }
        if ("layout/row_header_0".equals(tag)) {
          return new RowHeaderBinding(bindingComponent, view);
        }
        throw new IllegalArgumentException("The tag for row_header is invalid. Received: " + tag);
      }
      case  R.layout.row_header_simil: {
        final Object tag = view.getTag();
        if(tag == null) {
          throw new RuntimeException("view must have a tag");
        }
        if ("layout/row_header_simil_0".equals(tag)) {
          return new RowHeaderSimilBinding(bindingComponent, view);
        }
        throw new IllegalArgumentException("The tag for row_header_simil is invalid. Received: " + tag);
      }
      case  R.layout.row_history_image: {
        final Object tag = view.getTag();
        if(tag == null) {
          throw new RuntimeException("view must have a tag");
        }
        if ("layout/row_history_image_0".equals(tag)) {
          return new RowHistoryImageBinding(bindingComponent, view);
        }
        throw new IllegalArgumentException("The tag for row_history_image is invalid. Received: " + tag);
      }
      case  R.layout.row_main_info: {
        final Object tag = view.getTag();
        if(tag == null) {
          throw new RuntimeException("view must have a tag");
        }
        if ("layout/row_main_info_0".equals(tag)) {
          return new RowMainInfoBinding(bindingComponent, view);
        }
        throw new IllegalArgumentException("The tag for row_main_info is invalid. Received: " + tag);
      }
      case  R.layout.row_my_profile_info2: {
        final Object tag = view.getTag();
        if(tag == null) {
          throw new RuntimeException("view must have a tag");
        }
        if ("layout/row_my_profile_info2_0".equals(tag)) {
          return new RowMyProfileInfo2Binding(bindingComponent, view);
        }
        throw new IllegalArgumentException("The tag for row_my_profile_info2 is invalid. Received: " + tag);
      }
      case  R.layout.row_phone_number: {
        final Object tag = view.getTag();
        if(tag == null) {
          throw new RuntimeException("view must have a tag");
        }
        if ("layout/row_phone_number_0".equals(tag)) {
          return new RowPhoneNumberBinding(bindingComponent, view);
        }
        throw new IllegalArgumentException("The tag for row_phone_number is invalid. Received: " + tag);
      }
      case  R.layout.row_simil: {
        final Object tag = view.getTag();
        if(tag == null) {
          throw new RuntimeException("view must have a tag");
        }
        if ("layout/row_simil_0".equals(tag)) {
          return new RowSimilBinding(bindingComponent, view);
        }
        throw new IllegalArgumentException("The tag for row_simil is invalid. Received: " + tag);
      }
      case  R.layout.row_simil_contact: {
        final Object tag = view.getTag();
        if(tag == null) {
          throw new RuntimeException("view must have a tag");
        }
        if ("layout/row_simil_contact_0".equals(tag)) {
          return new RowSimilContactBinding(bindingComponent, view);
        }
        throw new IllegalArgumentException("The tag for row_simil_contact is invalid. Received: " + tag);
      }
      case  R.layout.row_tutorial: {
        final Object tag = view.getTag();
        if(tag == null) {
          throw new RuntimeException("view must have a tag");
        }
        if ("layout/row_tutorial_0".equals(tag)) {
          return new RowTutorialBinding(bindingComponent, view);
        }
        throw new IllegalArgumentException("The tag for row_tutorial is invalid. Received: " + tag);
      }
      case  R.layout.view_button_add: {
        final Object tag = view.getTag();
        if(tag == null) {
          throw new RuntimeException("view must have a tag");
        }
        if ("layout/view_button_add_0".equals(tag)) {
          return new ViewButtonAddBinding(bindingComponent, view);
        }
        throw new IllegalArgumentException("The tag for view_button_add is invalid. Received: " + tag);
      }
      case  R.layout.view_button_subtract: {
        final Object tag = view.getTag();
        if(tag == null) {
          throw new RuntimeException("view must have a tag");
        }
        if ("layout/view_button_subtract_0".equals(tag)) {
          return new ViewButtonSubtractBinding(bindingComponent, view);
        }
        throw new IllegalArgumentException("The tag for view_button_subtract is invalid. Received: " + tag);
      }
      // view_filter_toolbar also has a default and a port variant, and each maps to its own Impl
      // class.
      case  R.layout.view_filter_toolbar: {
        final Object tag = view.getTag();
        if(tag == null) {
          throw new RuntimeException("view must have a tag");
        }
        if ("layout/view_filter_toolbar_0".equals(tag)) {
          return new ViewFilterToolbarBindingImpl(bindingComponent, view);
        }
        // Only the port-qualified tag reaches ViewFilterToolbarBindingPortImpl; a land-qualified
        // tag for this layout is not accepted and falls to the exception below.
        if ("layout-port/view_filter_toolbar_0".equals(tag)) {
          return new ViewFilterToolbarBindingPortImpl(bindingComponent, view);
        }
        throw new IllegalArgumentException("The tag for view_filter_toolbar is invalid. Received: " + tag);
      }
      // Case order has no effect on which branch runs, because a switch jumps straight to the
      // matching id. New layouts can go in any position, but their ids must stay distinct.
      case  R.layout.dialog_contact_image: {
        final Object tag = view.getTag();
        if(tag == null) {
          throw new RuntimeException("view must have a tag");
        }
        if ("layout/dialog_contact_image_0".equals(tag)) {
          return new DialogContactImageBinding(bindingComponent, view);
        }
        throw new IllegalArgumentException("The tag for dialog_contact_image is invalid. Received: " + tag);
      }
      case  R.layout.dialog_import_root_info: {
        final Object tag = view.getTag();
        if(tag == null) {
          throw new RuntimeException("view must have a tag");
        }
        if ("layout/dialog_import_root_info_0".equals(tag)) {
          return new DialogImportRootInfoBinding(bindingComponent, view);
        }
        throw new IllegalArgumentException("The tag for dialog_import_root_info is invalid. Received: " + tag);
      }
      case  R.layout.dialog_reuse_history: {
        final Object tag = view.getTag();
        if(tag == null) {
          throw new RuntimeException("view must have a tag");
        }
        if ("layout/dialog_reuse_history_0".equals(tag)) {
          return new DialogReuseHistoryBinding(bindingComponent, view);
        }
        throw new IllegalArgumentException("The tag for dialog_reuse_history is invalid. Received: " + tag);
      }
      // The tag test here follows the same pattern as every other case: the tag must be non-null,
      // and then it must equal one of the listed strings exactly.
      case  R.layout.view_row_number_picker: {
        final Object tag = view.getTag();
        if(tag == null) {
          throw new RuntimeException("view must have a tag");
        }
        if ("layout/view_row_number_picker_0".equals(tag)) {
          return new ViewRowNumberPickerBinding(bindingComponent, view);
        }
        throw new IllegalArgumentException("The tag for view_row_number_picker is invalid. Received: " + tag);
      }
    }
    // Reached only when layoutId matches no case. Returning null signals that this mapper does not
    // know the layout.
    return null;
  }

  /**
   * This overload for layouts with several root views returns null for every layout id. Callers
   * passing an array of views get no binding from this mapper, whatever the views or their tags.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
    return null;
  }

  /**
   * Reverse lookup from a root-view tag to its layout resource id, used before getDataBinder when
   * only the view is at hand. A null tag and any unknown string both return 0.
   */
  @Override
  public int getLayoutId(String tag) {
    // The null check must come first: a switch on a null String throws NullPointerException, so
    // without it a view with no tag would crash here.
    if (tag == null) {
      return 0;
    }
    // A String switch matches by hashCode and then equals, so matching is exact and
    // case-sensitive. A tag with extra whitespace or a different suffix falls to the default
    // branch and yields 0.
    switch(tag) {
      case "layout/view_row_number_picker_0":
        return R.layout.view_row_number_picker;
      case "layout/view_button_add_0":
        return R.layout.view_button_add;
      case "layout/bottom_sheet_import_0":
        return R.layout.bottom_sheet_import;
      case "layout/row_header_0":
        return R.layout.row_header;
      case "layout/row_my_profile_info2_0":
        return R.layout.row_my_profile_info2;
      case "layout/activity_friend_info_0":
        return R.layout.activity_friend_info;
      case "layout/activity_report_0":
        return R.layout.activity_report;
      case "layout/dialog_advanced_settings4_0":
        return R.layout.dialog_advanced_settings4;
      case "layout/row_phone_number_0":
        return R.layout.row_phone_number;
      case "layout/dialog_reuse_history_0":
        return R.layout.dialog_reuse_history;
      // A qualified tag maps to the same id as its unqualified one. Both
      // "layout-port/view_filter_toolbar_0" and "layout/view_filter_toolbar_0" give
      // R.layout.view_filter_toolbar, and getDataBinder then uses the tag again to pick the port
      // or default binding.
      case "layout-port/view_filter_toolbar_0":
        return R.layout.view_filter_toolbar;
      case "layout/dialog_import_root_info_0":
        return R.layout.dialog_import_root_info;
      case "layout/activity_settings_layout_0":
        return R.layout.activity_settings_layout;
      case "layout/view_button_subtract_0":
        return R.layout.view_button_subtract;
      case "layout/row_simil_0":
        return R.layout.row_simil;
      case "layout/row_simil_contact_0":
        return R.layout.row_simil_contact;
      // Worked case: the tag "layout-land/mi_fragment_simple_slide_0" returns
      // R.layout.mi_fragment_simple_slide. Passing that id and the same view to getDataBinder then
      // returns MiFragmentSimpleSlideBindingLandImpl.
      case "layout-land/mi_fragment_simple_slide_0":
        return R.layout.mi_fragment_simple_slide;
      // The default-folder tag of the same layout returns the same id; the variant is recovered
      // later from the tag alone.
      case "layout/mi_fragment_simple_slide_0":
        return R.layout.mi_fragment_simple_slide;
      case "layout/activity_feedback_0":
        return R.layout.activity_feedback;
      case "layout/activity_info_0":
        return R.layout.activity_info;
      case "layout/row_history_image_0":
        return R.layout.row_history_image;
      case "layout/dialog_add_friend_0":
        return R.layout.dialog_add_friend;
      case "layout/activity_list_0":
        return R.layout.activity_list;
      case "layout/activity_main_0":
        return R.layout.activity_main;
      case "layout/row_contact_0":
        return R.layout.row_contact;
      case "layout/dialog_contact_image_0":
        return R.layout.dialog_contact_image;
      case "layout/row_tutorial_0":
        return R.layout.row_tutorial;
      // The land tag of the scrollable slide layout maps to the same id as the default tag further
      // down, so a new variant needs a case in both methods.
      case "layout-land/mi_fragment_simple_slide_scrollable_0":
        return R.layout.mi_fragment_simple_slide_scrollable;
      case "layout/row_header_simil_0":
        return R.layout.row_header_simil;
      case "layout/view_filter_toolbar_0":
        return R.layout.view_filter_toolbar;
      case "layout/activity_parse_homepage_0":
        return R.layout.activity_parse_homepage;
      case "layout/mi_fragment_simple_slide_scrollable_0":
        return R.layout.mi_fragment_simple_slide_scrollable;
      case "layout/activity_contact_info2_0":
        return R.layout.activity_contact_info2;
      case "layout/row_main_info_0":
        return R.layout.row_main_info;
      // The port variant of activity_contact_info2 shares its layout id with the default tag
      // above. Removing either case would make getLayoutId return 0 for views inflated from that
      // folder.
      case "layout-port/activity_contact_info2_0":
        return R.layout.activity_contact_info2;
      // Unknown tags break out of the switch instead of returning, which leaves the single return
      // of 0 below as the not-found result.
      default:
        break;
    }
    // 0 is the not-found value for both a null tag and an unknown tag, so callers must treat 0 as
    // no layout and not pass it on as a real id.
    return 0;
  }
}
