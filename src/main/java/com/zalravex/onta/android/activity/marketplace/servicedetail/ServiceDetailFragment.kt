/*
 * Shows the detail section of one marketplace service, choosing a layout and a binding routine by
 * its category id. newInstance packs the service model and category into the fragment's arguments,
 * and onCreate unpacks them. onCreateView then inflates the tour, transport, document or
 * virtual-guide layout for that category, and onViewCreated wires the matching pricing link and
 * fills the fields. The host context becomes the OnPricingRequestListener in onAttach and is
 * released in onDetach; each pricing click hands the same service model back to it.
 */
package com.zalravex.onta.android.activity.marketplace.servicedetail

import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import com.zalravex.onta.android.activity.marketplace.ServiceCategory
import com.zalravex.onta.android.dialog.Formatter
import com.zalravex.onta.android.network.responses.responseModels.ServiceDetailResponseModelImpl

import id.code.onta.android.R
import id.code.onta.android.component.GlideModule

class ServiceDetailFragment : Fragment() {

    /**
     * Host activity set in onAttach and cleared in onDetach, so a pricing click after detach does
     * nothing.
     */
    private var listener: OnPricingRequestListener? = null
    /**
     * Assigned only in onCreate from the arguments; reading it on a fragment built without
     * newInstance arguments throws, because the lateinit was never set.
     */
    private lateinit var serviceDetail: ServiceDetailResponseModelImpl
    /**
     * Stays -1 when there are no arguments, which sends onCreateView to the virtual-guide layout
     * and makes onViewCreated wire nothing.
     */
    private var category = -1


    companion object {
        /**
         * These argument keys must match the ones onCreate reads; Android rebuilds the fragment
         * from its arguments after a configuration change or process death.
         */
        fun newInstance(ontaServiceSpec : ServiceDetailResponseModelImpl, category: Int) =
                ServiceDetailFragment().apply {
                    arguments = Bundle().apply {
                        putParcelable("ontaServiceTourSpec", ontaServiceSpec)
                        putInt("category", category)
                    }
                }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            serviceDetail = it.getParcelable("ontaServiceTourSpec")
            category = it.getInt("category")
        }
    }



    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Categories share layouts: tour, excursion and adventure tour use the tour layout, the
        // three transport categories the transport layout, and passport and visa the document
        // layout. Any other id, including the -1 default, falls to the virtual-guide layout.
        when (category) {
            ServiceCategory.TOUR.id -> {
                return inflater.inflate(R.layout.fragment_tour, container, false)
            }
            ServiceCategory.EXCURSION.id, ServiceCategory.ADVENTURETOUR.id -> {
                return inflater.inflate(R.layout.fragment_tour, container, false)
            }
            ServiceCategory.TRANSPORTRENTAL.id -> {
                return inflater.inflate(R.layout.fragment_transport_rental, container, false)
            }
            ServiceCategory.TRANSPORTDRIVER.id -> {
                return inflater.inflate(R.layout.fragment_transport_rental, container, false)
            }
            ServiceCategory.TRANSPORTDRIVERGUIDE.id -> {
                return inflater.inflate(R.layout.fragment_transport_rental, container, false)
            }
            ServiceCategory.PASSPORT.id -> {
                return inflater.inflate(R.layout.fragment_document, container, false)
            }
            ServiceCategory.TOURISTVISA.id -> {
                return inflater.inflate(R.layout.fragment_document, container, false)
            }
            else -> {
                return inflater.inflate(R.layout.fragment_virtual_guide, container, false)
            }
        }
    }

    /**
     * Fills the tour layout's quota, departure date and flight fields; the quota is the pax string
     * resource formatted with the count as text.
     */
    private fun bindTourData() {
        // view!! holds here because this is only called from onViewCreated, after onCreateView
        // returned the layout.
        // The service's quota is held in bedrooms and its flight details in address.
        view!!.findViewById<TextView>(R.id.tv_quota).text = getString(R.string.pax, serviceDetail.detailInfo.bedrooms.toString())
        view!!.findViewById<TextView>(R.id.tv_departure_date).text= serviceDetail.startDate
        view!!.findViewById<TextView>(R.id.tv_flight_details).text= serviceDetail.detailInfo.address
    }

    /**
     * Fills the transport layout; only the driver-and-guide category shows the spoken-languages
     * row, while rental and driver-only hide the whole row with GONE so it takes no space.
     */
    private fun bindTransportData() {
        Log.d("bindDataForTransport" , "category == transportRental: ${category == ServiceCategory.TRANSPORTRENTAL.id}")

        if (category == ServiceCategory.TRANSPORTDRIVERGUIDE.id) {
            // slug holds the spoken languages, joined with commas.
            view!!.findViewById<TextView>(R.id.tv_language_spoken_text).text = serviceDetail.detailInfo.slug
        }else {
            view!!.findViewById<LinearLayout>(R.id.ll_language_spoken).visibility = View.GONE
        }
        view!!.findViewById<TextView>(R.id.tv_transport_type_txt).text = serviceDetail.vehicleCode
        view!!.findViewById<TextView>(R.id.tv_seats_text).text = serviceDetail.seats.toString()
        // extraTime is shown as a currency amount through the shared Formatter instance.
        view!!.findViewById<TextView>(R.id.tv_extra_time_text).text = Formatter.getInstance().formatCurrency(serviceDetail.extraTime)
        serviceDetail.prices?.forEach{
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The ids looked up here belong to the layout chosen in onCreateView, so each branch must
        // keep the same category grouping; otherwise findViewById returns null and the call on it
        // throws. Document categories only get their pricing link, with no fields bound.
        when (category) {
            ServiceCategory.TOUR.id, ServiceCategory.EXCURSION.id, ServiceCategory.ADVENTURETOUR.id -> {
                GlideModule.setEndDrawable(view.findViewById(R.id.tv_see_pricing), R.drawable.ic_arrow_right_blue)
                // Each click passes the loaded service model to the host; the safe call skips it
                // once the fragment is detached.
                view.findViewById<TextView>(R.id.tv_see_pricing).setOnClickListener {
                    listener?.onPricingRequested(serviceDetail)
                }
                bindTourData()
            }
            ServiceCategory.TRANSPORTRENTAL.id, ServiceCategory.TRANSPORTDRIVER.id,ServiceCategory.TRANSPORTDRIVERGUIDE.id -> {
                GlideModule.setEndDrawable(view.findViewById(R.id.tv_see_pricing_transport), R.drawable.ic_arrow_right_blue)
                view.findViewById<TextView>(R.id.tv_see_pricing_transport).setOnClickListener {
                    listener?.onPricingRequested(serviceDetail)
                }
                bindTransportData()
            }
            ServiceCategory.PASSPORT.id, ServiceCategory.TOURISTVISA.id -> {
                GlideModule.setEndDrawable(view.findViewById(R.id.tv_see_pricing_document), R.drawable.ic_arrow_right_blue)
                view.findViewById<TextView>(R.id.tv_see_pricing_document).setOnClickListener {
                    listener?.onPricingRequested(serviceDetail)
                }
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Attaching to a host that lacks the interface throws, so this fragment can only live in
        // an activity that handles pricing requests.
        if (context is OnPricingRequestListener) {
            listener = context
        } else {
            throw RuntimeException("$context must implement OnFragmentInteractionListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        // Dropping the reference stops the fragment from holding the activity after detach.
        listener = null
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Implemented by the host activity; receives the service whose pricing the user asked to see.
     */
    interface OnPricingRequestListener {
        fun onPricingRequested(serviceDetail : ServiceDetailResponseModelImpl)
    }
}
