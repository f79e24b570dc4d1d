/*
 * Shows a product's option groups as an expandable list: each group is a ProductItemOptions with a
 * bold label, and its children are that group's option items, each with a name, an optional price
 * and a checkbox or radio button. Groups and children are both read straight from the group list
 * taken in the constructor. Option type 1 renders checkboxes and type 2 radio buttons, and each
 * control's checked state mirrors the item's selected flag rather than being kept in the adapter.
 */
package com.torremex.www.geox.addToBasket;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatRadioButton;

import com.torremex.www.geox.R;
import com.torremex.www.geox.items.AddToBasketNetworkItems;
import com.torremex.www.geox.items.AddToBasketNetworkItems.OptionItems;
import com.torremex.www.geox.items.AddToBasketNetworkItems.ProductItemOptions;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public class AddItemsToBasketWithOptionsAdapter extends BaseExpandableListAdapter {

    private Context context;
    /**
     * Groups, indexed by groupPosition; every getter here resolves through this list.
     */
    private List<ProductItemOptions> _listDataHeader; // header titles
    /**
     * Filled by the constructor and replaced by set_listDataChild; row building reads options from
     * the group list instead.
     */
    private List<OptionItems> _listDataChild = new ArrayList<>();

    public AddItemsToBasketWithOptionsAdapter(Context context, AddToBasketNetworkItems addToBasketNetworkItems) {
        this.context = context;
        this._listDataHeader = addToBasketNetworkItems.getProductItemOptions();
        // OptionItems is an inner class, so creating one needs an enclosing
        // AddToBasketNetworkItems instance; this local one exists only for that.
        AddToBasketNetworkItems items = new AddToBasketNetworkItems();
        OptionItems optionItems = items.new OptionItems();
        for (int j = 0; j < addToBasketNetworkItems.getProductItemOptions().size(); j++) {
            for (int i = 0; i < this._listDataHeader.get(j).getOptionItems().size(); i ++){
                optionItems.setProductOptionItemId(addToBasketNetworkItems.getProductItemOptions().get(j).
                        getOptionItems().get(i).getProductOptionItemId());
                optionItems.setName(addToBasketNetworkItems.getProductItemOptions().get(j).
                        getOptionItems().get(i).getName());
                optionItems.setPrice(addToBasketNetworkItems.getProductItemOptions().get(j).
                        getOptionItems().get(i).getPrice());
                optionItems.setIsSelected(addToBasketNetworkItems.getProductItemOptions().get(j).
                        getOptionItems().get(i).getIsSelected());
            }
            // One entry is inserted per group at the group's index, so with three groups the list
            // ends with three entries.
            this._listDataChild.add(j,optionItems );
        }
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return this._listDataHeader.get(groupPosition).getOptionItems().get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are positions within the group, consistent with hasStableIds returning false.
        return childPosition;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {

        final OptionItems optionItem = (OptionItems) getChild(groupPosition, childPosition);
        ProductItemOptions productItemOptions = (ProductItemOptions) getGroup(groupPosition);
        ChildViewHolder viewHolder;

        // Only new rows inflate checkbox_layout and look up their views; recycled ones reuse the
        // holder from the tag.
        if (convertView == null) {
            viewHolder = new ChildViewHolder();
            convertView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).
                    inflate(R.layout.checkbox_layout, parent, false);
            viewHolder.checkTitle = convertView
                    .findViewById(R.id.checkTitle);
            viewHolder.checkPrice = convertView.findViewById(R.id.checkPrice);
            viewHolder.checkBox = convertView.findViewById(R.id.checkBox);
            viewHolder.radioButton  = convertView.findViewById(R.id.radioButton);
            convertView.setTag(viewHolder);
        }else {
            viewHolder = (ChildViewHolder) convertView.getTag();
        }

        viewHolder.checkTitle.setText(optionItem.getName());
        // A zero price hides the price with INVISIBLE, which keeps its space in the layout, unlike
        // GONE.
        if (optionItem.getPrice() == 0)
            viewHolder.checkPrice.setVisibility(View.INVISIBLE);
        else {
            viewHolder.checkPrice.setVisibility(View.VISIBLE);
            // Uses the default locale with exactly two decimals, so 3.5 shows as 3.50 and, in an
            // English locale, 1234.5 as 1,234.50.
            NumberFormat format=NumberFormat.getInstance();
            format.setMaximumFractionDigits(2);
            format.setMinimumFractionDigits(2);
            String value=format.format(optionItem.getPrice());
            Log.e("value","" + value);
            viewHolder.checkPrice.setText("" + value);
        }

        // Non-focusable controls leave focus with the row, so the list still reports child clicks.
        viewHolder.checkBox.setFocusable(false);
        viewHolder.radioButton.setFocusable(false);
        Log.e("child.getIsSelected()","groupPosition = "+groupPosition+" childPosition = "+
                childPosition + " " + optionItem.getIsSelected());
        // Only types 1 and 2 change the controls; any other type leaves both as the layout or the
        // recycled row set them.
        if (productItemOptions.getOptionType() == 1){
            viewHolder.checkBox.setVisibility(View.VISIBLE);
            viewHolder.radioButton.setVisibility(View.GONE);
            // The check state is set on every bind so a recycled row does not keep the previous
            // option's tick.
            if (optionItem.getIsSelected())
                viewHolder.checkBox.setChecked(true);
            else
                viewHolder.checkBox.setChecked(false);
        }else if (productItemOptions.getOptionType() == 2){
            viewHolder.checkBox.setVisibility(View.GONE);
            viewHolder.radioButton.setVisibility(View.VISIBLE);
            if (optionItem.getIsSelected())
                viewHolder.radioButton.setChecked(true);
            else
                viewHolder.radioButton.setChecked(false);
        }
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return this._listDataHeader.get(groupPosition).getOptionItems().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this._listDataHeader.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return this._listDataHeader.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    /**
     * Swaps the child list and asks the list to redraw; visible rows are then rebuilt from the
     * group list.
     */
    public void set_listDataChild(List<OptionItems> optionItems) {
        _listDataChild = optionItems;
        notifyDataSetChanged();
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        super.registerDataSetObserver(observer);
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        ProductItemOptions optionGroup = (ProductItemOptions) getGroup(groupPosition);
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Group rows are inflated without a parent and have no holder, so the label is looked
            // up again on each bind.
            convertView = infalInflater.inflate(R.layout.list_group, null);
        }
        TextView lblListHeader = convertView
                .findViewById(R.id.textView2);
        lblListHeader.setTypeface(null, Typeface.BOLD);
        lblListHeader.setText(optionGroup.getOptionLable());
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning true lets child rows receive selection and click events.
        return true;
    }

    /**
     * Holds one child row's views; both controls exist in every row and visibility decides which
     * one shows.
     */
    private class ChildViewHolder {
        TextView checkTitle;
        TextView checkPrice;
        AppCompatCheckBox checkBox;
        AppCompatRadioButton radioButton;
    }


}
