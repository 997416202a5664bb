/*
 * Builds a member-search form in a bound fragment: a member type from a spinner, plus lists of
 * cities, countries, languages, interests and business types chosen in separate picker activities.
 * Each picker is started with startActivityForResult and the current list as its initial result.
 * onActivityResult stores the returned list, redraws that list's chips and writes the derived
 * values into the filter. Chip close buttons remove items from the list the chips were built from,
 * and the search button recomputes the list-based filter fields before opening the results screen
 * with the filter.
 */
package id.code.onta.android.activity.profile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import id.code.commons.android.CommandHandler;
import id.code.commons.android.activity.BindingFragment;
import id.code.commons.android.adapter.ArrayTextAdapter;
import id.code.commons.android.util.CollectionUtils;
import id.code.onta.android.App;
import id.code.onta.android.R;
import id.code.onta.android.activity.SearchUserActivity;
import id.code.onta.android.binding.RemovableTagBinding;
import id.code.onta.android.binding.UserSearchFilterBinding;
import id.code.onta.android.model.CityModel;
import id.code.onta.android.model.CountryModel;
import id.code.onta.android.model.NamedModel;
import id.code.onta.android.model.user.UserSearchFilterModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ProfileSearchFilter extends BindingFragment<UserSearchFilterBinding> implements AdapterView.OnItemSelectedListener {
    /**
     * Maps spinner labels to member type codes. LinkedHashMap keeps insertion order, so the
     * spinner lists the labels in the order they are put.
     */
    private Map<String, Integer> travelerTypes;
    /**
     * Created fresh in onViewReady and given to the binding; every handler in this fragment writes
     * into this one instance.
     */
    private UserSearchFilterModel filter;
    /**
     * Null until a picker returns. The search handler and the chip helpers receive the lists as
     * they are, possibly null.
     */
    private ArrayList<CityModel> cities;
    private ArrayList<CountryModel> countries;
    private ArrayList<NamedModel> languages;
    private ArrayList<NamedModel> interests;
    private ArrayList<NamedModel> businesses;

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.searchMember);
    }

    @Override
    public void onViewReady(Bundle savedInstanceState) {
        super.getBinding().setCommand(this);
        // The same instance is passed to the binding and kept in the field, so the layout and the
        // handlers share one filter.
        super.getBinding().setFilterModel(filter = new UserSearchFilterModel());

        ((UserSearchFilterBinding) getBinding()).memberTypeSpinner.setOnItemSelectedListener(this);

        // member types
        travelerTypes = new LinkedHashMap<>();

        // The blank label maps to null, so selecting it sets the member type to null.
        travelerTypes.put("", null);
        travelerTypes.put(getString(R.string.traveler), 0);
        travelerTypes.put(getString(R.string.tourLeader), 1);
        travelerTypes.put(getString(R.string.localGuide), 2);
        travelerTypes.put(getString(R.string.vendor), 3);

        ((UserSearchFilterBinding) getBinding()).memberTypeSpinner.setAdapter(new ArrayTextAdapter(R.layout.item_text_spinner,
                android.R.layout.simple_list_item_1, travelerTypes.keySet().toArray(new String[travelerTypes.size()])));
    }

    @Override
    public void onCommandExecuted(View view) {
        final List<Object> objects;
        final RemovableTagBinding tagBinding;

        // Requests started here use codes 1, 2, 3, 4 and 10, each matched by the same case in
        // onActivityResult.
        switch (view.getId()) {
            // remove the tag chip and its item from the backing list
            case R.id.btnClose:
                // Relies on tags: the button's tag must be a RemovableTagBinding and the chip
                // root's tag the backing list, or these casts fail.
                tagBinding = (RemovableTagBinding) view.getTag();
                objects = (List<Object>) tagBinding.getRoot().getTag();
                ((ViewGroup) tagBinding.getRoot().getParent()).removeView(tagBinding.getRoot());
                // Only the backing list changes here; the filter fields are recomputed from the
                // lists when search is pressed.
                objects.remove(tagBinding.getItem());
                // Clearing the handler detaches the removed chip from this fragment.
                tagBinding.setCommand((CommandHandler) null);
                break;
            case R.id.btnSearch:
                // Only the first city is used as the domicile city; a null or empty list gives
                // null.
                filter.setDomicileCity(CollectionUtils.isEmpty(cities) ? null : cities.get(0).getName());
                filter.setVisitedCountries(ProfileSetupActivity.toCountryNames(countries));
                filter.setDomicileCountryCodes(ProfileSetupActivity.toCityNames(cities));
                filter.setSpokenLanguages(ProfileSetupActivity.toIdArray(languages));
                filter.setInterests(ProfileSetupActivity.toIdArray(interests));
                filter.setBusinessTypes(ProfileSetupActivity.toIdArray(businesses));

                // Logged with no parameters before the results screen opens.
                App.getInstance().getAnalytics().logEvent("search_member", null);

                startActivity(new Intent(getContext(), SearchUserActivity.class)
                        .putExtra(UserSearchFilterModel.class.getSimpleName(), filter));
                break;
            case R.id.txtHometown:
                // The current list goes to the picker as its initial result, so earlier picks come
                // back preselected.
                startActivityForResult(new Intent(getContext(), ProfileSearchCityDomicileActivity.class)
                        .putExtra("extra.title", getString(R.string.hometownDomicile))
                        .putExtra("extra.initial.result", cities), 1);
                break;
            case R.id.txtCountry:
                startActivityForResult(new Intent(getContext(), ProfileSearchCountryVisitedActivity.class)
                        .putExtra("extra.title", getString(R.string.countryVisited))
                        .putExtra("extra.initial.result", countries), 2);
                break;
            case R.id.txtLanguage:
                startActivityForResult(new Intent(getContext(), ProfileSearchLanguageSpokenActivity.class)
                        .putExtra("extra.initial.result", languages), 3);
                break;
            case R.id.txtInterest:
                startActivityForResult(new Intent(getContext(), ProfileSearchInterestActivity.class)
                        .putExtra("extra.initial.result", interests), 4);
                break;
            case R.id.txtBusiness:
                startActivityForResult(new Intent(getContext(), ProfileSearchBusinessActivity.class)
                        .putExtra("extra.initial.result", businesses), 10);
                break;
            default:
                Log.i("Something Went Wrong", "onCommandExecuted in ProfileSearchFilterFragment ");
                break;

        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results that are not OK are ignored, so each list keeps its earlier value.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1:
                    // The city picker returns a single result rather than a list.
                    final CityModel result = data.getParcelableExtra("extra.search.result.single");

                    if (result != null) {
                        // A returned city replaces the list with a one-item list. If none is
                        // returned, the existing list is cleared in place, so a later search finds
                        // it empty.
                        cities = new ArrayList<>(Collections.singletonList(result));
                        filter.setDomicileCity(result.getName());
                    } else {
                        if (cities != null) {
                            cities.clear();
                        }

                        filter.setDomicileCity(null);
                    }

                    // The chips are redrawn in both branches, so clearing the city also removes
                    // its chip.
                    filter.setDomicileCountryCodes(ProfileSetupActivity.populateCityChips(((UserSearchFilterBinding) getBinding()).layoutDomicile,
                            cities, this));

                    break;
                case 2:
                    // Multiple picks replace the list outright; a missing extra leaves the field
                    // null.
                    countries = data.getParcelableArrayListExtra("extra.search.result.multiple");
                    filter.setVisitedCountries(ProfileSetupActivity.populateCountryChips(((UserSearchFilterBinding) getBinding()).layoutCountries,
                            countries, this));
                    break;
                case 3:
                    languages = data.getParcelableArrayListExtra("extra.search.result.multiple");
                    filter.setSpokenLanguages(ProfileSetupActivity.populateNamedChips(((UserSearchFilterBinding) getBinding()).layoutLanguage,
                            languages, this));
                    break;
                case 4:
                    interests = data.getParcelableArrayListExtra("extra.search.result.multiple");
                    filter.setInterests(ProfileSetupActivity.populateNamedChips(((UserSearchFilterBinding) getBinding()).layoutInterest,
                            interests, this));
                    break;
                case 10:
                    businesses = data.getParcelableArrayListExtra("extra.search.result.multiple");
                    filter.setBusinessTypes(ProfileSetupActivity.populateNamedChips(((UserSearchFilterBinding) getBinding()).layoutBusinessType,
                            businesses, this));

                    break;
                default:
                    Log.i("Something Went Wrong", "onActivityResult in ProfileSearchFilterFragment ");
                    break;

            }
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The spinner items are the map's keys, so the label looks up its code; for example, the
        // tour leader label gives 1.
        final String selected = (String) parent.getItemAtPosition(position);
        final Integer memberType = travelerTypes.get(selected);

        filter.setMemberType(memberType);
    }

    /**
     * Leaves the filter's member type unchanged.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_search_user_filter;
    }
}
