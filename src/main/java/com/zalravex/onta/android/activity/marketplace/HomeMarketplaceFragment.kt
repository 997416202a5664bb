/*
 * Builds the marketplace home tab: a four-column category grid and a horizontal list of popular
 * services. Tapping an item opens ServiceListByCategoryActivity with the category, or
 * ServiceDetailActivity with the service id. Banners, categories and popular services are loaded
 * through the host's HomeListener, both when the view is created under the shared initialLoad flag
 * and on pull-to-refresh. Both adapters start empty and are exposed read-only so the host can
 * supply their data.
 */
package com.zalravex.onta.android.activity.marketplace

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.zalravex.onta.android.activity.BaseFragment
import com.zalravex.onta.android.activity.marketplace.home.CategoryAdapter
import com.zalravex.onta.android.activity.marketplace.home.PopularServiceAdapter
import com.zalravex.onta.android.activity.marketplace.home.ServiceListByCategoryActivity
import com.zalravex.onta.android.activity.marketplace.servicedetail.ServiceDetailActivity
import com.zalravex.onta.android.model.CategoryModelImpl
import id.code.onta.android.R
import kotlinx.android.synthetic.main.fragment_home_marketplace.*

class HomeMarketplaceFragment : BaseFragment(),
    CategoryAdapter.CategoryClickListener,
    PopularServiceAdapter.OnServiceClickListener {

    companion object {
        fun newInstance(title: String, page: Int, listener: HomeListener) =
            HomeMarketplaceFragment().apply {
                // Replaced in onAttach by the host context, which must implement HomeListener.
                this.listener = listener
                arguments = Bundle().apply {
                    putString("title", title)
                    putInt("page", page)
                }
            }
        /**
         * Kept in the companion object, so one value is shared by every instance instead of being
         * stored per fragment. It gates the loads in onViewCreated.
         */
        private var initialLoad = true
    }

    private var refreshEnabled: Boolean = true
    private var title: String? = null
    private var page: Int? = null
    // Nullable and cleared in onDetach, so calls made through ?. after detaching do nothing.
    private var listener: HomeListener? = null

    override fun onCategoryClick(category: CategoryModelImpl) {
        // putExtra accepts the model only because CategoryModelImpl is Parcelable or Serializable,
        // and the receiving activity reads it under the key "category".
        startActivity(
            Intent(context, ServiceListByCategoryActivity::class.java)
            .putExtra("category", category)
        )
    }

    // The parameter is a service id, not a model, and it travels under the "serviceId" key.
    override fun onPopularServiceClick(service: Long) {
        val intent = Intent(context, ServiceDetailActivity::class.java)
        intent.putExtra("serviceId", service)
        startActivity(intent)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            title = it.getString("title")
            page = it.getInt("page")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_home_marketplace, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        rv_category.layoutManager = GridLayoutManager(context, 4)
        // The adapter is null only if the fragment has no context at this point, in which case the
        // grid has no adapter.
        categoryAdapter =
                context?.let {
                    CategoryAdapter(
                        it,
                        arrayListOf(),
                        this
                    )
                }

        rv_category.adapter = categoryAdapter
        // Lets RecyclerView skip size recalculation, since the grid's dimensions do not depend on
        // how many categories the adapter holds.
        rv_category.setHasFixedSize(true)

        rv_popular.layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        popularAdapter =
            context?.let {
                PopularServiceAdapter(
                    arrayListOf(),
                    this,
                    it
                )
            }

        rv_popular.adapter = popularAdapter

        if (initialLoad) {
            listener?.loadBanners()
            listener?.loadCategories()
            listener?.loadPopularServices()
        }

        sr_home_marketplace.setOnRefreshListener {
            // The spinner is hidden at once, before any load finishes, because nothing in this
            // fragment ends the refresh later.
            sr_home_marketplace.isRefreshing = false
            listener?.loadCategories()
            listener?.loadPopularServices()
            listener?.loadBanners()
        }

    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // Attaching to a context that does not implement HomeListener throws, so the host must
        // provide all three load methods.
        if (context is HomeListener) {
            listener = context
        } else {
            throw RuntimeException("$context must implement OnFragmentInteractionListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    interface HomeListener {
        fun loadCategories()
        fun loadPopularServices()
        fun loadBanners()
    }

    // Created in onViewCreated with empty lists; the host fills it, and only this fragment may
    // replace it.
    var categoryAdapter: CategoryAdapter? = null
        private set

    var popularAdapter: PopularServiceAdapter? = null
        private set
}
