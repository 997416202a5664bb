/*
 * Feeds an expandable list with one row per entry of groupList and, under each, the strings that
 * childList maps to that group's name. Both getChildrenCount and getChild resolve children through
 * that same name lookup, so a group whose name is not a key shows no children and no indicator.
 * Every group and child row is inflated anew on each call, filled from the model and returned, and
 * ids are simply positions.
 */
package com.zalravex.onta.android.activity.marketplace.home

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import android.widget.ImageView
import android.widget.TextView
import com.zalravex.onta.android.model.GroupMenuModel
import id.code.onta.android.R

class GroupMenuAdapter(
    private val context: Context,
    var groupList: List<GroupMenuModel>,
    var childList: Map<String, List<String>>
) : BaseExpandableListAdapter() {

    override fun getChild(groupPosition: Int, childPosition: Int): String {
        // Looks up the group's name in childList; with a group named A mapped to [x, y],
        // getChild(0, 1) gives y, and a name with no entry in the map gives an empty string.
        return childList[groupList[groupPosition].name]?.get(childPosition) ?: ""
    }

    override fun getGroup(groupPosition: Int): Any {
        return groupList[groupPosition]
    }

    override fun getGroupView(
        groupPosition: Int,
        isExpanded: Boolean,
        convertView: View?,
        parent: ViewGroup?
    ): View {
        val groupModel = getGroup(groupPosition) as GroupMenuModel
        val layoutInflater =
            context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view =
            layoutInflater.inflate(R.layout.expandable_list_view_group_item, null)

        val ivIndicator =
            view.findViewById(R.id.iv_indicator) as ImageView
        // A group with no children hides the arrow; otherwise the icon follows the expanded state.
        if (getChildrenCount(groupPosition) < 1) {
            ivIndicator.visibility = View.GONE
        } else {
            ivIndicator.setImageResource(if (isExpanded) R.drawable.ic_expand_less else R.drawable.ic_expand_more)
        }

        val tvGroup = view.findViewById(R.id.tv_group) as TextView
        tvGroup.text = groupModel.name

        // The label is only written for flagged groups; other rows keep whatever the layout
        // defines for tv_group_new.
        if (groupModel.isNew) {
            val tvNew = view.findViewById<TextView>(R.id.tv_group_new)
            tvNew.text = "New"
        }

        return view
    }

    override fun getChildrenCount(groupPosition: Int): Int {
        return childList[groupList[groupPosition].name]?.size ?: 0
    }

    override fun getChildId(groupPosition: Int, childPosition: Int): Long {
        return childPosition.toLong()
    }

    override fun getChildView(
        groupPosition: Int,
        childPosition: Int,
        isLastChild: Boolean,
        convertView: View?,
        parent: ViewGroup?
    ): View {
        val childText = getChild(groupPosition, childPosition)
        val layoutInflater =
            context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view =
            layoutInflater.inflate(R.layout.expandable_list_view_child_item, null)

        val tvChild = view.findViewById(R.id.tv_child) as TextView
        tvChild.text = childText
        return view
    }

    override fun getGroupCount(): Int {
        return groupList.size
    }

    /**
     * Ids mirror positions, so group 3 has id 3.
     */
    override fun getGroupId(groupPosition: Int): Long {
        return groupPosition.toLong()
    }

    override fun hasStableIds(): Boolean {
        return true
    }

    override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean {
        return true
    }
}
