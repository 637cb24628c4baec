package com.garbero.whatsappautoreply.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garbero.whatsappautoreply.R;
import com.garbero.whatsappautoreply.model.Status;

import java.util.ArrayList;

/**
 * Shows the reply messages as rows with a checkbox. It holds the caller's list, so changes the
 * caller makes show up after a notify call.
 */
public class OnOffAdapter extends RecyclerView.Adapter<OnOffAdapter.ViewHolder> {

    private ArrayList<Status> mData;
    private LayoutInflater mInflater;
    private ItemClickListener mClickListener;

    // data is passed into the constructor
    public OnOffAdapter(Context context, ArrayList<Status> data) {
        this.mInflater = LayoutInflater.from(context);
        this.mData = data;
    }

    // inflates the row layout from xml when needed
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.custom_recycler, parent, false);
        return new ViewHolder(view);
    }

    // binds the data to the views in each row
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Status status = mData.get(position);
        holder.titleTextView.setText(status.title);
        holder.detailTextView.setText(status.message);

        // Sets the checkbox both ways because row views are recycled and would otherwise keep an
        // old row's state.
        if(status.isChecked) {
            holder.checkBox.setChecked(true);
        }
        else {
            holder.checkBox.setChecked(false);
        }


    }

    // total number of rows
    @Override
    public int getItemCount() {
        return mData.size();
    }


    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView titleTextView;
        TextView detailTextView;
        CheckBox checkBox;

        ViewHolder(View itemView) {
            super(itemView);

            titleTextView = itemView.findViewById(R.id.recyclerView_row_titleTextView);
            detailTextView = itemView.findViewById(R.id.recyclerView_row_detailTextView);
            checkBox = itemView.findViewById(R.id.recyclerView_row_checkBox);
            itemView.setOnClickListener(this);
            // Clicking the checkbox and clicking the row both call the same listener, so either
            // one selects the row.
            checkBox.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The position is NO_POSITION (-1) while the rows are laid out again; such a click
            // is not passed on.
            if (mClickListener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                mClickListener.onItemClick(view, getAdapterPosition());
            }
        }
    }

    // convenience method for getting data at click position
    public Status getItem(int id) {
        return mData.get(id);
    }

    // allows clicks events to be caught
    public void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    // parent activity will implement this method to respond to click events
    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }
}
