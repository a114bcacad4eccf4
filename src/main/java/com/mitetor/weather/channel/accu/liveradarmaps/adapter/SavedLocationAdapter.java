/*
 * Lists saved addresses and deletes them in two modes. Outside edit mode each row shows a delete
 * icon that opens a confirm dialog for that row, and a row tap goes to OnItemClickListener. In
 * edit mode the icon is hidden, and taps toggle the row's formatted address in selectedAddresses,
 * highlighting the selected rows. Confirming the dialog deletes either the one item by position or
 * every selected address by its text, then calls OnDataChangedListener.onDataChanged. Because
 * selection is keyed by formatted address text, rows with the same text select together.
 */
package com.mitetor.weather.channel.accu.liveradarmaps.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mitetor.weather.channel.accu.liveradarmaps.database.Preference;
import com.mitetor.weather.channel.accu.liveradarmaps.models.location.Address;
import com.mitetor.weather.channel.accu.liveradarmaps.pro.R;
import com.mitetor.weather.channel.accu.liveradarmaps.weather.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class SavedLocationAdapter extends RecyclerView.Adapter<SavedLocationAdapter.LocationViewHolder> {
    private boolean editMode = false;
    private Context context;
    private OnDataChangedListener changeListener;
    private OnItemClickListener listener;
    private ArrayList<Address> addresses = new ArrayList<>();
    /**
     * Holds formatted address strings, not positions. toggleSelection never adds the same string
     * twice.
     */
    private List<String> selectedAddresses = new ArrayList<>();

    public SavedLocationAdapter(Context context, ArrayList<Address> addresses, boolean editMode, OnItemClickListener listener, OnDataChangedListener changeListener) {
        this.context = context;
        this.addresses = addresses;
        this.editMode = editMode;
        this.listener = listener;
        this.changeListener = changeListener;
    }

    @Override
    public int getItemCount() {
        return addresses.size();
    }

    /**
     * Delete all selected Items
     */
    private void deleteSelected() {
        // Each string is removed from Preference by its formatted address. The selection is then
        // cleared before onDataChanged runs, so the listener sees an empty selection.
        for (int i = 0; i < selectedAddresses.size(); i++)
            Preference.removeAddressInDB(context, selectedAddresses.get(i));
        selectedAddresses.clear();
        changeListener.onDataChanged();
    }

    public boolean isSelectionEmpty() {
        return selectedAddresses.isEmpty();
    }

    @Override
    public LocationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_location, parent, false);
        return new LocationViewHolder(itemView);
    }

    /**
     * Delete single item at position
     */
    private void deleteItem(int position) {
        // The in-memory list and the stored data are both removed at the same index, which needs
        // the two to be in the same order. notifyItemRangeChanged rebinds the rows after the
        // removed one so their click handlers capture their new positions; removing index 1 of 4
        // leaves 3 rows, and those from index 1 on are rebound.
        addresses.remove(position);
        Preference.removeDataBase(context, position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, addresses.size());
        changeListener.onDataChanged();
    }

    public List<String> getSelectedAddresses() {
        return selectedAddresses;
    }

    /**
     * Replaces the list by reference, so later toggles and clears act on the caller's list.
     */
    public void setSelectedAddresses(List<String> selectedAddresses) {
        this.selectedAddresses = selectedAddresses;
    }

    /**
     * Switching mode in either direction drops the selection and rebinds every row to show or hide
     * its delete icon.
     */
    public void setEditMode(boolean isDeleteMode) {
        this.editMode = isDeleteMode;
        selectedAddresses.clear();
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(LocationViewHolder holder, final int position) {
        // The background is reset to the transparent color first because a recycled row may still
        // carry the selection color.
        holder.container.setBackgroundColor(Color.parseColor("#00000000"));
        if (editMode) {
            holder.deleteIcon.setVisibility(View.GONE);
            if (selectedAddresses.contains(addresses.get(position).getFormatted_address())) {
                holder.container.setBackgroundColor(Color.parseColor("#81BEF7"));
            }
        } else {
            holder.deleteIcon.setVisibility(View.VISIBLE);
        }
        holder.addressText.setText(addresses.get(position).getFormatted_address());
        holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDeleteDialog(position);
            }
        });
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // editMode is read when the tap happens, not when the row was bound, so a mode
                // change applies even before the rows are rebound.
                if (editMode) {
                    toggleSelection(addresses.get(position).getFormatted_address());
                } else {
                    listener.onItemClick(view, position, false);
                }
            }
        });
    }

    /**
     * Tapping a selected address deselects it, and tapping an unselected one selects it.
     * notifyDataSetChanged then redraws every row so the highlight follows the selection.
     */
    private void toggleSelection(String address) {
        if (selectedAddresses.contains(address)) {
            selectedAddresses.remove(address);
        } else {
            selectedAddresses.add(address);
        }
        notifyDataSetChanged();
    }

    /**
     * Show confirm dialog before deleting the Item at Position,
     * or all selected Items in edit mode
     *
     * @param position of Item
     */
    public void showDeleteDialog(final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.dialog_delete_address);
        builder.setMessage(R.string.dialog_msg_delete_address);
        builder.setPositiveButton(R.string.dialog_button_delete, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // The mode at the moment the button is pressed decides what is deleted. In edit
                // mode the position is ignored and the whole selection is deleted.
                if (editMode)
                    deleteSelected();
                else
                    deleteItem(position);
            }
        });
        // Cancel adds nothing beyond the dialog's own dismissal.
        builder.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

            }
        });
        builder.show();
    }


    public interface OnDataChangedListener {
        void onDataChanged();
    }

    /**
     * Static, unlike the other adapters' holders, so it keeps no reference to the adapter.
     */
    public static class LocationViewHolder extends RecyclerView.ViewHolder {
        private TextView addressText;
        private ImageView deleteIcon;
        private LinearLayout container;

        public LocationViewHolder(View itemView) {
            super(itemView);
            addressText = (TextView) itemView.findViewById(R.id.tvInfoLocation);
            deleteIcon = (ImageView) itemView.findViewById(R.id.ivDelete);
            container = (LinearLayout) itemView.findViewById(R.id.ll_my_location);
        }
    }
}
