/*
 * Shows categories in a RecyclerView, one row per CategoryModelImpl, with an image loaded by Glide
 * and the category name. onCreateViewHolder inflates a row, onBindViewHolder hands the item at
 * that position to the holder's bind, and bind routes a tap on the whole row to the
 * CategoryClickListener given to the constructor.
 */
package com.zalravex.onta.android.activity.marketplace.home

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.zalravex.onta.android.model.CategoryModelImpl
import id.code.onta.android.R

/**
 * categoryViewList is read directly for the count and for every bind, so a caller that changes it
 * must notify the adapter itself.
 */
class CategoryAdapter(val context: Context, var categoryViewList: MutableList<CategoryModelImpl>, private val onItemClickListener: CategoryClickListener) : RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder>() {


    override fun getItemCount(): Int {
        return categoryViewList.size
    }

    override fun onBindViewHolder(holder: CategoryViewHolder, position: Int) {
        holder.bind(categoryViewList[position], onItemClickListener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoryViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.layout_module_view,
                        parent, false)
        return CategoryViewHolder(view)
    }

    inner class CategoryViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Views are looked up and the click handler is replaced on every bind, so a recycled row
         * always reports the item most recently bound to it.
         */
        fun bind(categoryModelImpl: CategoryModelImpl, onItemClickListener: CategoryClickListener){
            val ivModuleImage = itemView.findViewById<ImageView>(R.id.iv_module_logo)
            val tvModuleName = itemView.findViewById<TextView>(R.id.tv_module_name)
            Glide.with(context).load(categoryModelImpl.imageUrl).fitCenter().into(ivModuleImage)
            tvModuleName.text = categoryModelImpl.name
            itemView.setOnClickListener{
                onItemClickListener.onCategoryClick(categoryModelImpl)
            }
        }
    }

    interface CategoryClickListener{
        fun onCategoryClick(category: CategoryModelImpl)
    }


}
